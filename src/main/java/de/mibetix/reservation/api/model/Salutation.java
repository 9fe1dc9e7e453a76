/*
 * Holds one salutation entry that Gson maps from hyphenated keys; toString returns the name, which
 * an ArrayAdapter shows as the row text.
 */
package de.mibetix.reservation.api.model;

import com.google.gson.annotations.SerializedName;

public class Salutation {

    @SerializedName("salutation-no")
    public Integer salutationNo;

    @SerializedName("salutation-nm")
    public String salutationNm;

    @Override
    public String toString() {
        return this.salutationNm;
    }
}
