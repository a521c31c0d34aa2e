package services.socket.model.events;

import com.google.gson.annotations.SerializedName;

import livescore.model.ListEvent;

/**
 * A goal: the match's new current score and its running time.
 */
public class EventScoreChange extends ListEvent {
    @SerializedName("H")
    private int homeScore;
    @SerializedName("A")
    private int awayScore;
    @SerializedName("MT")
    private String matchTime;

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public String getMatchTime() {
        return matchTime;
    }
}
