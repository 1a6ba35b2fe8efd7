/*
 * Holds one suggestion as Gson reads it; toString gives the description, so anything that shows
 * the object as text shows the suggestion.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/** One address suggestion of an address search: its text and the id that fetches its details. */
public class Prediction {
    private String description;
    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return description;
    }
}
