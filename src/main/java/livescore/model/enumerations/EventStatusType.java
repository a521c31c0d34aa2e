/*
 * Lists the states a match can be in across sports, such as halves, periods, quarters, sets, extra
 * time, penalties and interruptions, each with a unique int key from 0 to 36. The deserializer
 * reads this key from JSON and fromKey matches against it. The @SerializedName text repeats the
 * same key for Gson's own enum handling. Unknown keys resolve to UNDEFINED.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum EventStatusType {
    @SerializedName("0")
    UNDEFINED(0),
    @SerializedName("1")
    NOTSTARTED(1),
    @SerializedName("2")
    FIRSTHALF(2),
    @SerializedName("3")
    HALFTIME(3),
    @SerializedName("4")
    SECONDHALF(4),
    @SerializedName("5")
    FINISHED(5),
    @SerializedName("6")
    FIRST_PERIOD(6),
    @SerializedName("7")
    SECOND_PERIDOD(7),
    @SerializedName("8")
    THIRD_PERIOD(8),
    @SerializedName("9")
    FOURTH_PERIOD(9),
    @SerializedName("10")
    FIFTH_PERIOD(10),
    @SerializedName("11")
    FIRST_QUARTER(11),
    @SerializedName("12")
    SECOND_QUARTER(12),
    @SerializedName("13")
    THIRD_QUARTER(13),
    @SerializedName("14")
    FOURTH_QUARTER(14),
    @SerializedName("15")
    POSTPONED(15),
    @SerializedName("16")
    OVERTIME(16),
    @SerializedName("17")
    CANCELED(17),
    @SerializedName("18")
    PAUSE(18),
    @SerializedName("19")
    PENALTIES(19),
    @SerializedName("20")
    EXTRA_TIME_FIST_HALF(20),
    @SerializedName("21")
    EXTRA_TIME_SECOND_HALF(21),
    @SerializedName("22")
    FINISHED_AET(22),
    @SerializedName("23")
    INTERRUPTED(23),
    @SerializedName("24")
    FINISHED_AP(24),
    @SerializedName("25")
    WAITING_FOR_EXTRA_TIME(25),
    @SerializedName("26")
    WAITING_FOR_PENALTY(26),
    @SerializedName("27")
    ABONDONED(27),
    @SerializedName("28")
    EXTRA_TIME_HALF_TIME(28),
    @SerializedName("29")
    FIRST_SET(29),
    @SerializedName("30")
    SECOND_SET(30),
    @SerializedName("31")
    THIRD_SET(31),
    @SerializedName("32")
    FOURTH_SET(32),
    @SerializedName("33")
    FIFTH_SET(33),
    @SerializedName("34")
    GOLDEN_SET(34),
    @SerializedName("35")
    FINISHED_GOLDEN_SET(35),
    @SerializedName("36")
    START_DELAYED(36);

    /**
     * Wire key for the constant. The keys run from 0 to 36 with no gaps or repeats, so each key
     * names exactly one constant.
     */
    private final int value;

    public int getValue() {
        return value;
    }

    EventStatusType(int value) {
        this.value = value;
    }

    /**
     * Linear search over values(), which returns a fresh array on each call. 19 yields PENALTIES,
     * and 37 or -1 yields UNDEFINED instead of null.
     */
    public static EventStatusType fromKey(int key) {

        for (EventStatusType item : EventStatusType.values()) {

            if (item.getValue() == key) {
                return item;
            }
        }

        return UNDEFINED;
    }
}
