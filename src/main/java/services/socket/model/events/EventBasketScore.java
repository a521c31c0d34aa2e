package services.socket.model.events;

/**
 * A basketball score change with the game clock, which may be missing.
 */
public class EventBasketScore extends EventScoreChange {
}
