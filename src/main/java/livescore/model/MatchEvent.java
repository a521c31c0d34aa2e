/*
 * One event within a match, parsed by Gson from short JSON keys: its id, type, team side, minute
 * text, and the player name fields, including the in and out players. LiveScoreMatch finds,
 * updates and removes these by eventId.
 */
package livescore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import livescore.model.enumerations.EventType;
import livescore.model.enumerations.TeamSideType;

public class MatchEvent extends ListEvent implements Serializable {

    /**
     * Key that LiveScoreMatch uses to match incoming events with stored ones. It is separate from
     * the bid inherited from ListEvent.
     */
    @SerializedName("EID")
    private int eventId;
    @SerializedName("T")
    private EventType eventType;
    @SerializedName("PIN")
    private String playerIn;
    @SerializedName("POUT")
    private String playerOut;
    /**
     * Minute kept as text exactly as received, so it can hold values that are not plain numbers.
     */
    @SerializedName("M")
    private String eventMinute;
    @SerializedName("TS")
    private TeamSideType teamSide;
    @SerializedName("P")
    private String player;
    @SerializedName("MID")
    private int matchId;

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public String getPlayerIn() {
        return playerIn;
    }

    public void setPlayerIn(String playerIn) {
        this.playerIn = playerIn;
    }

    public String getPlayerOut() {
        return playerOut;
    }

    public void setPlayerOut(String playerOut) {
        this.playerOut = playerOut;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    /**
     * For display: never returns null, because a null or empty minute becomes an empty string.
     */
    public String getEventMinute() {
        if (eventMinute != null && eventMinute.length() > 0)
            return eventMinute;
        return "";
    }

    public void setEventMinute(String eventMinute) {
        this.eventMinute = eventMinute;
    }

    public TeamSideType getTeamSide() {
        return teamSide;
    }

    public void setTeamSide(TeamSideType teamSide) {
        this.teamSide = teamSide;
    }

    public int getMatchId() {
        return matchId;
    }

    public void setMatchId(int matchId) {
        this.matchId = matchId;
    }

    /**
     * Returns the stored minute unchanged, including null, so that LiveScoreMatch.updateMatchEvent
     * can copy it without turning null into an empty string.
     */
    public String getEventMinuteRaw() {
        return eventMinute;
    }
}
