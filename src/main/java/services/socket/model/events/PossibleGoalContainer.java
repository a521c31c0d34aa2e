package services.socket.model.events;

import livescore.model.enumerations.TeamSideType;

/**
 * Remembers a possible goal that was added to a match, so that a goal cancel can take it back:
 * the match, the side that scored and that side's score before the goal.
 */
public class PossibleGoalContainer {
    private final int bid;
    private final TeamSideType teamSideType;
    private final int score;

    public PossibleGoalContainer(int bid, TeamSideType teamSideType, int score) {
        this.bid = bid;
        this.teamSideType = teamSideType;
        this.score = score;
    }

    public TeamSideType getTeamSideType() {
        return teamSideType;
    }
}
