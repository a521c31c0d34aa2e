package livescore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import livescore.model.enumerations.DateTimeType;

/**
 * A dated moment of a match, such as the start of a half. The value is the server's date text.
 */
public class MatchDateTime extends ListEvent implements Serializable {
    @SerializedName("T")
    private DateTimeType type;
    @SerializedName("V")
    private String value;

    public DateTimeType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
