package services.socket.model.events;

import com.google.gson.annotations.SerializedName;

import livescore.model.ListEvent;

/**
 * A basketball score change with the game clock, which may be missing.
 */
public class EventBasketScore extends ListEvent {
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
