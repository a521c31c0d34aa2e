/*
 * Marks which side a team plays on: HOME under key 1 and AWAY under key 2. fromKey resolves keys,
 * with UNDEFINED covering 0 and everything else.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum TeamSideType {

    @SerializedName("0")
    UNDEFINED(0),
    @SerializedName("1")
    HOME(1),
    @SerializedName("2")
    AWAY(2);

    private final int value;

    public int getValue() {
        return value;
    }

    TeamSideType(int value) {
        this.value = value;
    }

    public static TeamSideType fromKey(int key) {

        for (TeamSideType item : TeamSideType.values()) {
            if (item.getValue() == key) {
                return item;
            }
        }

        return UNDEFINED;
    }
}
