package livescore.model;

import com.google.gson.annotations.SerializedName;

/**
 * An error the server reports inside the response envelope.
 */
public class NesineApiError {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
