/*
 * Identifies kinds of live update messages by the int keys 1 to 13. Unlike the other lookups here,
 * no constant holds 0, and fromKey gives null rather than a fallback for an unknown key.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum MessageType {

    @SerializedName("1")
    STATUS_CHANGE(1),
    @SerializedName("2")
    GOAL(2),
    @SerializedName("3")
    POSSIBLE_GOAL(3),
    @SerializedName("4")
    NEW_MATCH(4),
    @SerializedName("5")
    MATCH_EVENT(5),
    @SerializedName("6")
    SCORE_ADDED(6),
    @SerializedName("7")
    BASKET(7),
    @SerializedName("8")
    GOAL_CANCEL(8),
    @SerializedName("9")
    TIME_CHANGE(9),
    @SerializedName("10")
    EVENT_CHANGE(10),
    @SerializedName("11")
    SCORE_UPDATE(11),
    @SerializedName("12")
    CANCEL_EVENT(12),
    @SerializedName("13")
    START_TIME_CHANGE(13);

    private final int value;

    public int getValue() {
        return value;
    }

    MessageType(int value) {
        this.value = value;
    }

    // Returns null when no message type has the given key
    public static MessageType fromKey(int key){
        // Callers must check the result for null: key 0 or 14 falls through the loop, while 7
        // returns BASKET.
        for (MessageType item :MessageType.values()){
            if(item.value == key){
                return item;
            }
        }
        return null;
    }

}
