/*
 * SeekBarPreference subclass with only a context constructor and no behavior of its own.
 */
package com.ixvoro.weatherforecast.themes;

import android.content.Context;

import androidx.preference.SeekBarPreference;

public class CustomSeekBar extends SeekBarPreference {

    public CustomSeekBar(Context context) {
        super(context);
    }

}
