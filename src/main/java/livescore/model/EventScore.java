package livescore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import livescore.model.enumerations.ScoreType;

/**
 * One score of a match, such as the current, half-time or a quarter score. A match keeps at most
 * one score of each type.
 */
public class EventScore extends ListEvent implements Serializable {
    @SerializedName("T")
    private ScoreType type;
    @SerializedName("H")
    private int home;
    @SerializedName("A")
    private int away;

    public ScoreType getType() {
        return type;
    }

    public void setType(ScoreType type) {
        this.type = type;
    }

    public int getHome() {
        return home;
    }

    public void setHome(int home) {
        this.home = home;
    }

    public int getAway() {
        return away;
    }

    public void setAway(int away) {
        this.away = away;
    }
}
