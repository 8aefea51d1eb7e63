package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

public class GeoCodeResult {
    @SerializedName("Response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
