package com.ixvoro.weatherforecast.helpers.models.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Data {
    @SerializedName("current_condition")
    private List<CurrentCondition> currentCondition;
    @SerializedName("weather")
    private List<Weather> weather;

    public List<CurrentCondition> getCurrentCondition() {
        return currentCondition;
    }

    public List<Weather> getWeather() {
        return weather;
    }
}
