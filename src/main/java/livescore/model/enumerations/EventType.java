/*
 * Names the kinds of in-match incidents, such as goals, cards, substitutions and penalties, keyed
 * by the ints 0 to 9 that EventTypeDeserializer reads from JSON.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum EventType {

    @SerializedName("0")
    UNDEFIEND(0),
    @SerializedName("1")
    GOAL(1),
    @SerializedName("2")
    OWNGOAL(2),
    @SerializedName("3")
    PENALTY(3),
    @SerializedName("4")
    HEADING(4),
    @SerializedName("5")
    YELLOW(5),
    @SerializedName("6")
    YELLOWRED(6),
    @SerializedName("7")
    RED(7),
    @SerializedName("8")
    SUBSTITUTION(8),
    @SerializedName("9")
    MISSEDPENALTY(9);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant whose value equals key, or UNDEFIEND if none does. Because keys 0 to 9
     * are unique, key 6 resolves only to YELLOWRED.
     */
    public static EventType fromKey(int key) {

        for (EventType item : EventType.values()) {

            if (item.getValue() == key) {
                return item;
            }
        }
        return UNDEFIEND;
    }
}
