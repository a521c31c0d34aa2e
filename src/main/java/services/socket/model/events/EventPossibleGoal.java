package services.socket.model.events;

import com.google.gson.annotations.SerializedName;

import livescore.model.ListEvent;
import livescore.model.enumerations.TeamSideType;

/**
 * A goal that is not confirmed yet, for one side; a goal cancel may take it back.
 */
public class EventPossibleGoal extends ListEvent {
    @SerializedName("TS")
    private TeamSideType teamSide;

    public TeamSideType getTeamSide() {
        return teamSide;
    }
}
