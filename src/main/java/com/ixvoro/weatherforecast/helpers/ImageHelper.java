package com.ixvoro.weatherforecast.helpers;

import android.content.Context;
import android.widget.ImageView;

public class ImageHelper {
    /**
     * Turns the image to the wind's direction, given in degrees; a missing value leaves it as it
     * is.
     */
    public static void setImageWindDirection(Context context, String winddirDegree, ImageView imageView) {
        if (winddirDegree == null) {
            return;
        }
        imageView.setRotation(Float.parseFloat(winddirDegree));
    }
}
