/*
 * Base for parsed list items; holds the bid that Gson reads from the JSON key BID.
 */
package livescore.model;

import com.google.gson.annotations.SerializedName;

public class ListEvent {
    @SerializedName("BID")
    protected int bid;

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCurrent(long cur) {
    }
}
