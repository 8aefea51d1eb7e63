package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

public class DisplayPosition {
    @SerializedName("Latitude")
    private double latitude;
    @SerializedName("Longitude")
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
