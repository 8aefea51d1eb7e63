package com.ixvoro.weatherforecast.helpers.models.weather;

import com.google.gson.annotations.SerializedName;

public class Hourly {
    @SerializedName("time")
    private String time;
    @SerializedName("tempC")
    private String tempC;
    @SerializedName("weatherCode")
    private String weatherCode;
    @SerializedName("windspeedKmph")
    private String windspeedKmph;
    @SerializedName("winddirDegree")
    private String winddirDegree;
    @SerializedName("humidity")
    private String humidity;

    public String getTime() {
        return time;
    }

    public String getTempC() {
        return tempC;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    public String getWindspeedKmph() {
        return windspeedKmph;
    }

    public String getWinddirDegree() {
        return winddirDegree;
    }

    public String getHumidity() {
        return humidity;
    }
}
