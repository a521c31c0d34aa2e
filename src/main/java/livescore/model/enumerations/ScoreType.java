/*
 * Classifies which score a value represents, from the current score to half time, ordinary time,
 * quarters and overtime, each keyed by an int from 0 to 8.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum ScoreType {
    @SerializedName("0")
    UNDEFIEND(0),
    @SerializedName("1")
    CURRENT(1),
    @SerializedName("2")
    HALF_TIME(2),
    @SerializedName("3")
    ORDINARY_TIME(3),
    @SerializedName("4")
    FIRST_QUARTER(4),
    @SerializedName("5")
    SECOND_QUARTER(5),
    @SerializedName("6")
    THIRD_QUARTER(6),
    @SerializedName("7")
    FOURTH_QUARTER(7),
    @SerializedName("8")
    OVERTIME(8);

    private final int value;

    ScoreType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Walks values() in order and returns the matching constant. For example, 4 gives
     * FIRST_QUARTER, while 9 gives UNDEFIEND.
     */
    public static ScoreType fromKey(int key) {

        for (ScoreType item : ScoreType.values()) {

            if (item.getValue() == key) {
                return item;
            }
        }
        return UNDEFIEND;
    }
}
