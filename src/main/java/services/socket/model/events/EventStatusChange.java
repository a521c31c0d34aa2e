/*
 * Socket payload for a status change, read by Gson from short keys: the new status, its short and
 * long display texts, and the dated moment the new period began.
 */
package services.socket.model.events;

import com.google.gson.annotations.SerializedName;

import livescore.model.ListEvent;
import livescore.model.MatchDateTime;
import livescore.model.enumerations.EventStatusType;

/**
 * A match moves to a new status; the date time tells when the new period began.
 */
public class EventStatusChange extends ListEvent {
    @SerializedName("S")
    private EventStatusType status;
    @SerializedName("ST")
    private String statusText;
    @SerializedName("STL")
    private String statusTextLong;
    /**
     * Gson leaves this null when the message has no MDT key.
     */
    @SerializedName("MDT")
    private MatchDateTime matchDateTime;

    public EventStatusType getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getStatusTextLong() {
        return statusTextLong;
    }

    public MatchDateTime getMatchDateTime() {
        return matchDateTime;
    }
}
