package com.ixvoro.weatherforecast.helpers.models.geoCode;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class View {
    @SerializedName("Result")
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }
}
