/*
 * Runs the wind direction string through replacements of N, W, S and E, each with the same letter.
 */
package com.ixvoro.weatherforecast.helpers;

public class WeatherWindDirectionHelper {
    public static String convertWinddirDirection(String wind_str) {
        return wind_str.replace("N", "N")
                .replace("W", "W")
                .replace("S", "S")
                .replace("E", "E");
    }
}
