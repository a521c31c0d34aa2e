/*
 * Tags which data provider a record came from with the int keys 0 to 3. fromKey maps a key back to
 * its constant and gives UNDEFIEND for 0 or for any key that matches none.
 */
package livescore.model.enumerations;

import com.google.gson.annotations.SerializedName;

public enum ProviderType {

    @SerializedName("0")
    UNDEFIEND(0),
    @SerializedName("1")
    BETRADAR(1),
    @SerializedName("2")
    BROADAGE(2),
    @SerializedName("3")
    BETRADARLIVESCOUT(3);

    private final int value;

    public int getValue() {
        return value;
    }

    ProviderType(int value) {
        this.value = value;
    }

    public static ProviderType fromKey(int key){

        for(ProviderType item:  ProviderType.values()){
            if(item.getValue() == key){
                return item;
            }
        }
        return UNDEFIEND;
    }
}
