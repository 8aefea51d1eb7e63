package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Response {
    @SerializedName("View")
    private List<View> view;

    public List<View> getView() {
        return view;
    }
}
