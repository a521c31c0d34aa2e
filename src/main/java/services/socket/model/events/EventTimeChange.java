package services.socket.model.events;

import com.google.gson.annotations.SerializedName;

import livescore.model.ListEvent;

/**
 * A new game clock for a basketball match.
 */
public class EventTimeChange extends ListEvent {
    @SerializedName("MT")
    private String matchTime;

    public String getMatchTime() {
        return matchTime;
    }
}
