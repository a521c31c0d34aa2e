package livescore.model;

import com.google.gson.annotations.SerializedName;

import livescore.model.enumerations.SportType;

/**
 * Body of the finished-results request: one day, as yyyy-MM-dd, and one sport.
 */
public class MatchResultRequest {
    @SerializedName("date")
    private String date;
    @SerializedName("sportType")
    private SportType sportType;

    public MatchResultRequest(String date, SportType sportType) {
        this.date = date;
        this.sportType = sportType;
    }
}
