package com.ixvoro.weatherforecast.helpers;

import android.content.Context;
import android.widget.ImageView;

public class ImageHelper {
    /** Turns the image to the wind's direction, given in degrees. */
    public static void setImageWindDirection(Context context, String winddirDegree, ImageView imageView) {
        imageView.setRotation(Float.parseFloat(winddirDegree));
    }
}
