/*
 * Lists the supported sports by int key from 0 to 5, where 0 is the UNDIFEND placeholder.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum SportType {

    @SerializedName("0")
    UNDIFEND(0),
    @SerializedName("1")
    FOOTBALL(1),
    @SerializedName("2")
    BASKETBALL(2),
    @SerializedName("3")
    VOLLEYBALL(3),
    @SerializedName("4")
    HANDBALL(4),
    @SerializedName("5")
    TENNIS(5);

    private final int value;

    public int getValue() {
        return value;
    }

    SportType(int value) {
        this.value = value;
    }

    /**
     * Returns the constant whose value is key. 5 gives TENNIS, and any key above 5 or below 0
     * gives UNDIFEND.
     */
    public static SportType fromKey(int key) {

        for (SportType item : SportType.values()) {
            if (item.getValue() == key) {
                return item;
            }
        }
        return UNDIFEND;
    }

}
