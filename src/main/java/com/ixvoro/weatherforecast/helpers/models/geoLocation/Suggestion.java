package com.ixvoro.weatherforecast.helpers.models.geoLocation;

import com.google.gson.annotations.SerializedName;

public class Suggestion {
    @SerializedName("label")
    private String label;
    @SerializedName("locationId")
    private String locationId;

    public String getLabel() {
        return label;
    }

    public String getLocationId() {
        return locationId;
    }
}
