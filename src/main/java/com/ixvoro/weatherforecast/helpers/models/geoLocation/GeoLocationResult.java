package com.ixvoro.weatherforecast.helpers.models.geoLocation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GeoLocationResult {
    @SerializedName("suggestions")
    private List<Suggestion> suggestions;

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
