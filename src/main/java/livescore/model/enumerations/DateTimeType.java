/*
 * Enumerates the kinds of match timestamps, each tied to a fixed int key from 0 to 10. fromKey
 * resolves a key back to its constant, with UNDEFINED as the fallback for unknown keys.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum DateTimeType {

    @SerializedName("0")
    UNDEFINED(0),
    @SerializedName("1")
    FIRST_HALF_START_DATE(1),
    @SerializedName("2")
    FIRST_HALF_END_DATE(2),
    @SerializedName("3")
    SECOND_HALF_START_DATE(3),
    @SerializedName("4")
    SECOND_HALF_END_DATE(4),
    @SerializedName("5")
    OVER_TIME_FIRST_HALF_START_DATE(5),
    @SerializedName("6")
    OVER_TIME_FIRST_HALF_END_DATE(6),
    @SerializedName("7")
    OVER_TIME_SECOND_HALF_START_DATE(7),
    @SerializedName("8")
    OVER_TIME_SECOND_HALF_END_DATE(8),
    @SerializedName("9")
    GAME_STARTED(9),
    @SerializedName("10")
    GAME_ENDED(10);

    private final int value;

    DateTimeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first whose value equals key. For
     * example, 5 returns OVER_TIME_FIRST_HALF_START_DATE and 11 returns UNDEFINED.
     */
    public static DateTimeType fromKey(int key) {

        for (DateTimeType item : DateTimeType.values()) {

            if (item.getValue() == key) {
                return item;
            }
        }
        return UNDEFINED;
    }

}
