package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

public class Result {
    @SerializedName("Location")
    private Location location;

    public Location getLocation() {
        return location;
    }
}
