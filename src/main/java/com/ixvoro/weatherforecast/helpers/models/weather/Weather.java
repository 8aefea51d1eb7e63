package com.ixvoro.weatherforecast.helpers.models.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Weather {
    @SerializedName("date")
    private String date;
    @SerializedName("maxtempC")
    private String maxtempC;
    @SerializedName("mintempC")
    private String mintempC;
    @SerializedName("hourly")
    private List<Hourly> hourly;

    public String getDate() {
        return date;
    }

    public String getMaxtempC() {
        return maxtempC;
    }

    public String getMintempC() {
        return mintempC;
    }

    public List<Hourly> getHourly() {
        return hourly;
    }
}
