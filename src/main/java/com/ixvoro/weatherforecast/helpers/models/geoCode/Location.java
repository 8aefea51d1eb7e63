package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

public class Location {
    @SerializedName("DisplayPosition")
    private DisplayPosition displayPosition;

    public DisplayPosition getDisplayPosition() {
        return displayPosition;
    }
}
