/*
 * Puts the decimal transparency value before six zeros, for example 50 gives "#50000000".
 */
package com.ixvoro.weatherforecast.helpers;

public class ColorHelper {
    public static String addTransparencyForBlack(int transparency) {
        return "#" + transparency + "000000";
    }
}
