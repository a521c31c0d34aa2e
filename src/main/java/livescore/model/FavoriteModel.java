/*
 * Identifies a favorite match by bid and sport type, with an optional barcode that stays null
 * until setBarcode is called.
 */
package livescore.model;

import livescore.model.enumerations.SportType;

public class FavoriteModel {
    private int bid;
    private SportType sportType;
    private String barcode;

    public FavoriteModel(int bid, SportType sportType) {
        this.bid = bid;
        this.sportType = sportType;
    }

    public int getBid() {
        return bid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public SportType getSportType() {
        return sportType;
    }

    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Equality compares only bid, and hashCode returns bid, so two favorites with the same bid
     * count as equal in sets and in list lookups even when their sport types or barcodes differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FavoriteModel that = (FavoriteModel) o;
        return bid == that.bid;
    }

    @Override
    public int hashCode() {
        return bid;
    }

}
