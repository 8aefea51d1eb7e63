/*
 * Wraps the app's private SharedPreferences file, which is named after the package. It stores
 * strings and longs, and reads a stored JSON string back as an object through Gson. Writes use
 * apply, so they change memory at once and are saved to disk in the background. The string and
 * long helpers treat a null context as a no-op. Reads then return an empty string or 0, the same
 * defaults used for missing keys.
 */
package com.ixvoro.weatherforecast.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPreferencesUtil {
    public static void write(Context mContext, String key, String value) {
        if (mContext == null) {
            return;
        }
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    public static String read(Context mContext, String key) {
        if (mContext == null) {
            return "";
        }
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    /**
     * This method has no null-context check. A missing key passes null to Gson, which returns null
     * for the object.
     */
    public static <T> T convertJson(Context context, String key, Class<T> clazz) {
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString(key, null);
        return gson.fromJson(json, clazz);
    }

    public static void writeLong(Context mContext, String key, long value) {
        if (mContext == null) {
            return;
        }
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).apply();
    }

    public static long readLong(Context mContext, String key) {
        if (mContext == null) {
            return 0;
        }
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }
}
