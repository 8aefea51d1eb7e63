/*
 * Draws the 4x1 home-screen weather widget, which shows the current temperature, condition text
 * and icon, humidity and a redraw time for the stored location. onUpdate builds fresh RemoteViews
 * for each widget ID, then sets the click target and background, wires the refresh button, and
 * either redraws from the cached JSON reply or asks WebApiHelper for a new one. A fetched reply is
 * stored in SharedPreferences under "location", with its time under "last_update", and is reused
 * for an hour. The refresh button broadcasts back to this provider, and onReceive then redraws
 * every instance.
 */
package com.ixvoro.weatherforecast.ui.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.format.DateUtils
import android.widget.RemoteViews
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.ixvoro.weatherforecast.R
import com.ixvoro.weatherforecast.SplashActivity
import com.ixvoro.weatherforecast.helpers.ApiResponse
import com.ixvoro.weatherforecast.helpers.ColorHelper
import com.ixvoro.weatherforecast.helpers.DateUtil
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil
import com.ixvoro.weatherforecast.helpers.WebApiHelper
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult
import com.google.gson.Gson

import java.util.Date

/**
 * Implementation of App Widget functionality.
 */
class WeatherWidget4x1 : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            context.updateAppWidget4x1(appWidgetManager, appWidgetId)
        }
    }

    /**
     * Calls super first so the framework's normal dispatch still runs. After that, any intent that
     * carries extras redraws every instance of this provider, not only the IDs named in the
     * intent. The refresh button's broadcast qualifies because of its "update" extra.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.extras != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // The class name string must match this class's full name, or getAppWidgetIds finds no
            // widgets and nothing is redrawn.
            val thisAppWidget = ComponentName(
                context.packageName,
                "com.ixvoro.weatherforecast.ui.widgets.WeatherWidget4x1"
            )
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }
}

internal fun Context.updateAppWidget4x1(
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
    // Construct the RemoteViews object
    var transparent = sharedPrefs.getInt("widget_transparency_4_1", 20)
    // Keeps the setting within 10..100, with 20 as the default when unset. For example, 5 becomes
    // 10 and 150 becomes 100.
    if (transparent < 10)
        transparent = 10
    if (transparent > 100)
        transparent = 100
    val views = RemoteViews(packageName, R.layout.weather_widget4x1)


    views.setOnClickPendingIntent(
        R.id.relative_main,
        PendingIntent.getActivity(
            this, 0,
            Intent(this, SplashActivity::class.java), 0
        )
    )
    // Color.parseColor throws IllegalArgumentException if ColorHelper returns a string it cannot
    // read.
    views.setInt(
        R.id.relative_main, "setBackgroundColor",
        Color.parseColor(ColorHelper.addTransparencyForBlack(transparent))
    )
    // Initialize the click listener widgets
    initWidgetUpdateButton(views, appWidgetManager, appWidgetId)
    // initWidgetUpdateButton has already pushed these views once. So the background and click
    // targets appear even when updateWidget draws nothing because no location is stored.
    updateWidget(views, appWidgetManager, appWidgetId)
}

private fun Context.updateWidget(
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    val latitude = SharedPreferencesUtil.read(this, "latitude")
    val longitude = SharedPreferencesUtil.read(this, "longitude")

    // Fetches when the timestamp is 0 or the cached reply is an hour or more old. A reply saved 59
    // minutes ago is redrawn from cache, while one saved 60 minutes ago triggers a request.
    if (SharedPreferencesUtil.readLong(
            this,
            "last_update"
        ) == 0L || Date().time - SharedPreferencesUtil.readLong(
            this,
            "last_update"
        ) >= DateUtils.HOUR_IN_MILLIS
    ) {
        updateFromApi(latitude, longitude, remoteViews, appWidgetManager, appWidgetId)
    } else {
        // "location" holds the raw JSON weather reply, not a place name; the name comes from
        // "selected_location".
        val data = SharedPreferencesUtil.read(this, "location")
        updateWeather(remoteViews, appWidgetManager, appWidgetId, data)
    }
}

private fun Context.updateFromApi(
    latitude: String,
    longitude: String,
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Before any location has been chosen there are no coordinates to ask for.
    if (latitude.isEmpty()) return
    WebApiHelper(this)
        .getWeathers(latitude.toDouble(), longitude.toDouble(), object : ApiResponse {
            override fun response(resp: String?) {
                // An empty reply has nothing to draw or cache, so it is handled as a failed request.
                if (resp.isNullOrEmpty()) return error("")
                // Drawing comes before caching, so a reply that throws while being parsed or drawn
                // is neither stored nor timestamped. The next update then tries the network again.
                updateWeather(remoteViews, appWidgetManager, appWidgetId, resp)
                SharedPreferencesUtil.write(
                        this@updateFromApi,
                    "location",
                    resp
                )
                SharedPreferencesUtil.writeLong(
                        this@updateFromApi,
                    "last_update",
                    Date().time
                )
            }

            // The error text is ignored. The views keep whatever they last showed.
            override fun error(err: String) {
                Toast.makeText(
                        this@updateFromApi,
                    R.string.unhandled_error,
                    Toast.LENGTH_LONG
                ).show()
            }
        })
}

private fun Context.updateWeather(
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int,
    data: String?
) {
    // Needs at least one currentCondition entry. The condition text and icon are found by name:
    // "d_" plus the weather code, so code 200 gives "d_200". getIdentifier returns 0 when no such
    // resource exists.
    val result = Gson().fromJson(data, WeatherResult::class.java)

    remoteViews.setTextViewText(
        R.id.txt_location,
        SharedPreferencesUtil.read(this, "selected_location")
    )
    remoteViews.setTextViewText(
        R.id.txt_degree,
        getString(R.string.txt_celsius_hint, result.data.currentCondition[0].tempC)
    )
    remoteViews.setTextViewText(
        R.id.txt_weather_status,
        getString(resources.getIdentifier("d_" + result.data.currentCondition[0].weatherCode, "string", packageName))
    )
    remoteViews.setTextViewText(R.id.txt_max_status, String.format("%s ℃", result.data.currentCondition[0].tempC))
    // "%%" prints a literal percent sign before the value, so humidity 65 shows as "%65".
    remoteViews.setTextViewText(R.id.txt_degree_status, String.format("%%%s", result.data.currentCondition[0].humidity))
    // Shows the time of this redraw, which for a cached reply is not the fetch time.
    remoteViews.setTextViewText(
        R.id.txt_weather_update,
        getString(R.string.time_update, DateUtil.convertDate(Date(), "HH:mm:ss"))
    )
    remoteViews.setImageViewResource(
        R.id.img_main,
        resources.getIdentifier("d_" + result.data.currentCondition[0].weatherCode, "mipmap", packageName)
    )

    // Instruct the widget manager to update the widget
    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}

private fun Context.initWidgetUpdateButton(
    remoteViews: RemoteViews,
    appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {
    // Targets this provider with the update action. The "update" extra is what makes onReceive see
    // non-null extras.
    val intent = Intent(this, WeatherWidget4x1::class.java)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    intent.putExtra("update", 1)
    // Request code 0 with FLAG_UPDATE_CURRENT means all 4x1 instances share one PendingIntent, and
    // its extras are replaced each time.
    remoteViews.setOnClickPendingIntent(
        R.id.img_refresh_weather,
        PendingIntent.getBroadcast(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    )
    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}
