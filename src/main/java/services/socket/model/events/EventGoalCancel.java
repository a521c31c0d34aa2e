package services.socket.model.events;

import livescore.model.ListEvent;

/**
 * Takes back the possible goal of the match with this bid.
 */
public class EventGoalCancel extends ListEvent {
}
