package com.ixvoro.weatherforecast.helpers.models.weather;

import com.google.gson.annotations.SerializedName;

public class WeatherResult {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
