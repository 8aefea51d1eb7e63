/*
 * Runs a 4x3 home-screen weather widget. Each update builds a RemoteViews with a tap-to-open
 * action, a black background with a set transparency and a refresh button, then fills it with
 * current conditions and a three-day outlook. The weather JSON comes from a copy cached in shared
 * preferences when it is under an hour old, or else from a web request whose reply is then cached
 * with a timestamp. The refresh button broadcasts back to this provider, whose onReceive treats
 * any intent with extras as a request to redraw every instance.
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
class WeatherWidget4x3 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            // Each id gets its own newly built RemoteViews and its own data pass.
            updateAppWidget4x3(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val extras = intent.extras
        // The refresh button's intent carries an "update" extra but no widget ids, so the ids of
        // every placed instance of this provider are looked up here.
        if (extras != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(
                ComponentName(
                    context.packageName,
                    WeatherWidget4x3::class.java.name
                )
            )
            onUpdate(context, appWidgetManager, appWidgetIds)
        }
    }

    override fun onEnabled(context: Context) {
    }

    override fun onDisabled(context: Context) {
    }
}

fun updateAppWidget4x3(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val settings = PreferenceManager.getDefaultSharedPreferences(context)
    // The stored value is clamped to 10..100 with a default of 20, so a stored 5 becomes 10 and
    // 150 becomes 100.
    var transparencyColor = settings.getInt("widget_transparency_4_3", 20)
    if (transparencyColor < 10) {
        transparencyColor = 10
    }
    if (transparencyColor > 100) {
        transparencyColor = 100
    }
    // Tapping anywhere on the widget body opens SplashActivity.
    val pendingIntent = PendingIntent.getActivity(context, 0, Intent(context, SplashActivity::class.java), 0)

    val views = RemoteViews(context.packageName, R.layout.weather_widget4x3)
    views.setOnClickPendingIntent(R.id.relative_main, pendingIntent)
    views.setInt(R.id.relative_main, "setBackgroundColor", Color.parseColor(ColorHelper.addTransparencyForBlack(transparencyColor)))
    // The button is wired and pushed before the data pass, because that pass may finish later in a
    // network callback or may never draw at all.
    initWidgetUpdateButton(context, views, appWidgetManager, appWidgetId)
    updateWidget(context, views, appWidgetManager, appWidgetId)
}

/**
 * Chooses between the cached JSON and a new request. A last_update of 0 means nothing has been
 * cached yet. A fetch made 30 minutes ago gives 1,800,000 ms, which is less than 3,600,000, so the
 * cache is used.
 */
private fun updateWidget(context: Context, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    val latitude = SharedPreferencesUtil.read(context, "latitude")
    val longitude = SharedPreferencesUtil.read(context, "longitude")

    // Reuse the cached response if it was fetched less than an hour ago
    if (SharedPreferencesUtil.readLong(context, "last_update") != 0L && (Date().time - SharedPreferencesUtil.readLong(context, "last_update")) < DateUtils.HOUR_IN_MILLIS) {
        val json = SharedPreferencesUtil.read(context, "location")
        updateWeather(context, remoteViews, appWidgetManager, appWidgetId, json)
    } else {
        updateFromApi(context, latitude, longitude, remoteViews, appWidgetManager, appWidgetId)
    }
}

private fun updateFromApi(context: Context, latitude: String, longitude: String, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    // Before any location has been chosen there are no coordinates to ask for.
    if (latitude.isEmpty()) return
    // The coordinates are stored as strings and parsed here, so they must hold numeric text.
    WebApiHelper(context).getWeathers(latitude.toDouble(), longitude.toDouble(), object : ApiResponse {
        override fun response(resp: String?) {
            // An empty reply has nothing to draw or cache, so it is handled as a failed request.
            if (resp.isNullOrEmpty()) return error("")
            // The reply is drawn first and then stored with the current time, so later passes
            // within the hour reuse it without a request.
            updateWeather(context, remoteViews, appWidgetManager, appWidgetId, resp)
            SharedPreferencesUtil.write(context, "location", resp)
            SharedPreferencesUtil.writeLong(context, "last_update", Date().time)
        }

        override fun error(err: String) {
            // A failure only shows a toast. The widget keeps what it last showed, and nothing is
            // cached, so the next update tries again.
            Toast.makeText(context, R.string.unhandled_error, Toast.LENGTH_LONG).show()
        }
    })
}

/**
 * Parses the JSON with Gson. It reads currentCondition[0] and the first three weather entries, so
 * the JSON must hold at least that many. The clock, date and update time shown come from the
 * device at draw time.
 */
private fun updateWeather(context: Context, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, json: String?) {

    val weatherResult = Gson().fromJson(json, WeatherResult::class.java)

    remoteViews.setTextViewText(R.id.txt_hour, DateUtil.convertDate(Date(), "HH:mm"))
    remoteViews.setTextViewText(R.id.txt_date, DateUtil.convertDate(Date(), "dd MMMM yyyy EEEE"))
    remoteViews.setTextViewText(R.id.txt_location, SharedPreferencesUtil.read(context, "selected_location"))
    remoteViews.setTextViewText(R.id.txt_degree, context.getString(R.string.txt_celsius_hint, weatherResult.data.currentCondition[0].tempC))
    remoteViews.setTextViewText(R.id.txt_wind_direction, "${weatherResult.data.currentCondition[0].windspeedKmph} KMH (${weatherResult.data.currentCondition[0].winddir16Point})")
    // The status text is looked up by resource name: weather code X selects the string resource
    // named d_X. The icons below use the same name in mipmap.
    remoteViews.setTextViewText(R.id.txt_weather_status, context.getString(context.resources.getIdentifier("d_" + (weatherResult.data.currentCondition[0].weatherCode), "string", context.packageName)))

    remoteViews.setTextViewText(R.id.txt_temp, String.format("%s \u2103", weatherResult.data.currentCondition[0].tempC))
    remoteViews.setTextViewText(R.id.txt_wind, String.format("%s KMH", weatherResult.data.currentCondition[0].windspeedKmph))
    // "%%" prints a literal percent before the value, so 65 is shown as "%65".
    remoteViews.setTextViewText(R.id.txt_hum, String.format("%%%s", weatherResult.data.currentCondition[0].humidity))

    // Day labels are today, +1 and +2 days, which line up with weather[0], weather[1] and
    // weather[2] below.
    remoteViews.setTextViewText(R.id.txt_day1, DateUtil.convertDate(Date(), "EEEE"))
    remoteViews.setTextViewText(R.id.txt_day2, DateUtil.convertDate(DateUtil.addDays(1), "EEEE"))
    remoteViews.setTextViewText(R.id.txt_day3, DateUtil.convertDate(DateUtil.addDays(2), "EEEE"))

    remoteViews.setTextViewText(R.id.txt_day1_celsius, String.format("%s / %s \u2103", weatherResult.data.weather[0].maxtempC, weatherResult.data.weather[0].mintempC))
    remoteViews.setTextViewText(R.id.txt_day2_celsius, String.format("%s / %s \u2103", weatherResult.data.weather[1].maxtempC, weatherResult.data.weather[1].mintempC))
    remoteViews.setTextViewText(R.id.txt_day3_celsius, String.format("%s / %s \u2103", weatherResult.data.weather[2].maxtempC, weatherResult.data.weather[2].mintempC))

    remoteViews.setTextViewText(R.id.txt_weather_update, context.getString(R.string.time_update, DateUtil.convertDate(Date(), "HH:mm:ss")));

    remoteViews.setImageViewResource(R.id.img_main, context.resources.getIdentifier("d_" + (weatherResult.data.currentCondition[0].weatherCode), "mipmap", context.packageName))
    // Each day's icon comes from the first hourly entry of that day.
    remoteViews.setImageViewResource(R.id.img_status_day1, context.resources.getIdentifier("d_" + (weatherResult.data.weather[0].hourly[0].weatherCode), "mipmap", context.packageName))
    remoteViews.setImageViewResource(R.id.img_status_day2, context.resources.getIdentifier("d_" + (weatherResult.data.weather[1].hourly[0].weatherCode), "mipmap", context.packageName))
    remoteViews.setImageViewResource(R.id.img_status_day3, context.resources.getIdentifier("d_" + (weatherResult.data.weather[2].hourly[0].weatherCode), "mipmap", context.packageName))

    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}

private fun initWidgetUpdateButton(context: Context, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    // The intent is sent straight to this provider with the update action, so onReceive gets it
    // along with its extras.
    val updateIntent = Intent(context, WeatherWidget4x3::class.java)
    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    updateIntent.putExtra("update", 1)

    // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one broadcast
    // PendingIntent.
    val pendingIntentReload = PendingIntent.getBroadcast(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
    remoteViews.setOnClickPendingIntent(R.id.img_refresh_weather, pendingIntentReload)

    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}
