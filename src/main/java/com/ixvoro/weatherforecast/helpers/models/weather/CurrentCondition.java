package com.ixvoro.weatherforecast.helpers.models.weather;

import com.google.gson.annotations.SerializedName;

public class CurrentCondition {
    @SerializedName("temp_C")
    private String tempC;
    @SerializedName("FeelsLikeC")
    private String feelsLikeC;
    @SerializedName("weatherCode")
    private String weatherCode;
    @SerializedName("windspeedKmph")
    private String windspeedKmph;
    @SerializedName("winddirDegree")
    private String winddirDegree;
    @SerializedName("winddir16Point")
    private String winddir16Point;
    @SerializedName("humidity")
    private String humidity;
    @SerializedName("uvIndex")
    private String uvIndex;
    @SerializedName("pressure")
    private String pressure;
    @SerializedName("visibility")
    private String visibility;

    public String getTempC() {
        return tempC;
    }

    public String getFeelsLikeC() {
        return feelsLikeC;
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

    public String getWinddir16Point() {
        return winddir16Point;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public String getPressure() {
        return pressure;
    }

    public String getVisibility() {
        return visibility;
    }
}
