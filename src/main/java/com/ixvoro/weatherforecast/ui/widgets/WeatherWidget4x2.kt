/*
 * Draws the 4x2 home-screen weather widget. It shows the current temperature, condition, wind and
 * humidity, plus day names, high/low temperatures and icons for today and the next two days. The
 * flow matches the 4x1 widget: clamp the transparency setting, set the click target and
 * background, and wire the refresh button. It then draws from the cached JSON reply under
 * "location" if that is under an hour old; otherwise it fetches with WebApiHelper and stores the
 * reply with a "last_update" timestamp. Both widgets use the same cache keys, so a reply fetched
 * by either one is reused by the other within the hour. Fetch failures are reported with a toast
 * posted through a main-looper Handler.
 */
package com.ixvoro.weatherforecast.ui.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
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
class WeatherWidget4x2 : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget4x2(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * Any intent with extras redraws every 4x2 instance. The refresh button's "update" extra
     * ensures its broadcast qualifies.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.extras != null) {
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // This string must equal this class's full name, or no widget IDs are found.
            val thisAppWidget = ComponentName(
                context.packageName,
                "com.ixvoro.weatherforecast.ui.widgets.WeatherWidget4x2"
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

fun updateAppWidget4x2(
    context: Context, appWidgetManager: AppWidgetManager,
    appWidgetId: Int
) {

    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

    var transparencySetting = sharedPref.getInt("widget_transparency_4_2", 20)

    // Clamps the setting to 10..100, with 20 as the default; for example, 0 becomes 10. It uses
    // its own key, so each widget size keeps a separate setting.
    if (transparencySetting < 10) transparencySetting = 10
    if (transparencySetting > 100) transparencySetting = 100

    val views: RemoteViews = RemoteViews(context.packageName, R.layout.weather_widget4x2)

    // Tapping anywhere on the main layout opens SplashActivity.
    val pendingIntent: PendingIntent =
        Intent(context, SplashActivity::class.java).let { intent ->
            PendingIntent.getActivity(context, 0, intent, 0)
        }

    // Set on Click
    views.setOnClickPendingIntent(R.id.relative_main, pendingIntent)

    // Set Background
    views.setInt(
        R.id.relative_main, "setBackgroundColor", Color.parseColor(
            ColorHelper.addTransparencyForBlack(transparencySetting)
        )
    )

    initWidgetUpdateButton(context, views, appWidgetManager, appWidgetId)

    // The button wiring has already pushed these views. So the background and click targets still
    // appear if updateWidget returns early because no location is stored.
    updateWidget(context, views, appWidgetManager, appWidgetId)

}

private fun updateWidget(context: Context, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

    val latitude = SharedPreferencesUtil.read(context, "latitude")
    val longitude = SharedPreferencesUtil.read(context, "longitude")

    // A stored value of 0 counts as never fetched and forces a request.
    val lastUpdate = SharedPreferencesUtil.readLong(context, "last_update")

    // use the cached data if it was updated in the last hour, otherwise fetch it again
    if(lastUpdate != 0L && Date().time - lastUpdate < DateUtils.HOUR_IN_MILLIS) {
        // "location" holds the raw JSON reply, not a place name.
        updateWeather(context, remoteViews, appWidgetManager, appWidgetId, SharedPreferencesUtil.read(context, "location"))
    } else {
        updateFromApi(context, latitude, longitude, remoteViews, appWidgetManager, appWidgetId)
    }
}

private fun updateFromApi(context: Context, latitude: String, longitude: String, remoteViews: RemoteViews,
                          appWidgetManager: AppWidgetManager, appWidgetId: Int) {

    // Before any location has been chosen there are no coordinates to ask for.
    if (latitude.isEmpty()) return

    // The toast is posted to the main looper, so it is created on the main thread whichever thread
    // calls error. The message's contents are ignored.
    val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            Toast.makeText(context, R.string.unhandled_error, Toast.LENGTH_LONG).show()
        }
    }

    WebApiHelper(context).getWeathers(latitude.toDouble(), longitude.toDouble(), object : ApiResponse {
        override fun response(resp: String?) {
            // An empty reply has nothing to draw or cache, so it is handled as a failed request.
            if (resp.isNullOrEmpty()) return error("")
            // Drawing before caching means a reply that throws during parsing or drawing is not
            // stored. In that case the next update fetches again.
            updateWeather(context, remoteViews, appWidgetManager, appWidgetId, resp)

            SharedPreferencesUtil.write(context, "location", resp)
            SharedPreferencesUtil.writeLong(context, "last_update", Date().time)
        }

        override fun error(err: String) {
            mHandler.obtainMessage(1, "").sendToTarget()
        }
    })

}

private fun updateWeather(context: Context, remoteViews: RemoteViews, appWidgetManager: AppWidgetManager,
                          appWidgetId: Int, json: String?) {
    // Needs currentCondition[0], plus weather[0] to weather[2] with at least one hourly entry
    // each. Fewer entries throw IndexOutOfBoundsException before updateAppWidget is reached.
    val weatherResult = Gson().fromJson(json, WeatherResult::class.java)

    remoteViews.setTextViewText(R.id.txt_location, SharedPreferencesUtil.read(context, "selected_location"))
    remoteViews.setTextViewText(
        R.id.txt_degree,
        context.getString(R.string.txt_celsius_hint, weatherResult.data.currentCondition[0].tempC)
    )
    remoteViews.setTextViewText(
        R.id.txt_wind_direction,
        weatherResult.data.currentCondition[0].windspeedKmph.toString() + " KMH (" + weatherResult.data.currentCondition[0].winddir16Point + ")"
    )


    // The resource name is "d_" plus the code. getIdentifier returns 0 when no string matches, and
    // getString(0) throws Resources.NotFoundException.
    remoteViews.setTextViewText(
        R.id.txt_weather_status,
        context.getString(context.resources.getIdentifier("d_" + weatherResult.data.currentCondition[0].weatherCode, "string", context.packageName))
    )


    remoteViews.setTextViewText(
        R.id.txt_degree,
        String.format(
            "%s \u2103",
            weatherResult.data.currentCondition[0].tempC
        )
    )


    remoteViews.setTextViewText(
        R.id.txt_wind_direction,
        String.format("%s KMH", weatherResult.data.currentCondition[0].windspeedKmph)
    )
    // "%%" is a literal percent sign, so humidity 65 shows as "%65".
    remoteViews.setTextViewText(
        R.id.txt_humidity,
        String.format("%%%s", weatherResult.data.currentCondition[0].humidity)
    )



    // The three day labels line up with weather[0], weather[1] and weather[2]. They are today,
    // then DateUtil.addDays(1) and addDays(2), each formatted with pattern "EEEE".
    remoteViews.setTextViewText(R.id.txt_day1, DateUtil.convertDate(
        Date(),
        "EEEE"
    ))
    remoteViews.setTextViewText(R.id.txt_day2, DateUtil.convertDate(
        DateUtil.addDays(1),
        "EEEE"
    ))
    remoteViews.setTextViewText(R.id.txt_day3, DateUtil.convertDate(
        DateUtil.addDays(2),
        "EEEE"
    ))

    // Max comes first, then min; for example, 24 and 15 give "24 / 15 ℃".
    remoteViews.setTextViewText(
        R.id.txt_day1_celsius,
        String.format(
            "%s / %s \u2103",
            weatherResult.data.weather[0].maxtempC,
            weatherResult.data.weather[0].mintempC
        )
    )

    remoteViews.setTextViewText(
        R.id.txt_day2_celsius,
        String.format(
            "%s / %s \u2103",
            weatherResult.data.weather[1].maxtempC,
            weatherResult.data.weather[1].mintempC
        )
    )

    remoteViews.setTextViewText(
        R.id.txt_day3_celsius,
        String.format(
            "%s / %s \u2103",
            weatherResult.data.weather[2].maxtempC,
            weatherResult.data.weather[2].mintempC
        )
    )

    // This is the time of this redraw, so a cached reply shows the current time, not the fetch
    // time.
    remoteViews.setTextViewText(
        R.id.txt_weather_update, context.getString(
            R.string.time_update,
            DateUtil.convertDate(Date(), "HH:mm:ss")
        )
    )


    remoteViews.setImageViewResource(
        R.id.img_main, context.resources.getIdentifier(
            "d_" + weatherResult.data.currentCondition[0].weatherCode,
            "mipmap",
            context.packageName
        )
    )
    // Each forecast icon uses the weather code of that day's first hourly entry. It is found as a
    // mipmap named "d_" plus the code.
    remoteViews.setImageViewResource(
        R.id.img_status_day1, context.resources.getIdentifier(
            "d_" + weatherResult.data.weather.get(0).hourly.get(0).weatherCode,
            "mipmap",
            context.packageName
        )
    )
    remoteViews.setImageViewResource(
        R.id.img_status_day2, context.resources.getIdentifier(
            "d_" + weatherResult.data.weather.get(1).hourly.get(0).weatherCode,
            "mipmap",
            context.packageName
        )
    )
    remoteViews.setImageViewResource(
        R.id.img_status_day3, context.resources.getIdentifier(
            "d_" + weatherResult.data.weather.get(2).hourly.get(0).weatherCode,
            "mipmap",
            context.packageName
        )
    )


    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}

private fun initWidgetUpdateButton(context: Context, remoteViews: RemoteViews,
                                   appWidgetManager: AppWidgetManager, appWidgetId: Int) {
    // The explicit target and update action bring the tap back to this provider. The extra makes
    // its extras non-null.
    val updateIntent = Intent(context, WeatherWidget4x2::class.java)
    updateIntent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    updateIntent.putExtra("update", 1)

    // Request code 0 with FLAG_UPDATE_CURRENT gives every 4x2 instance the same PendingIntent, and
    // its extras are replaced on each call.
    remoteViews.setOnClickPendingIntent(
        R.id.img_refresh_weather, PendingIntent.getBroadcast(
            context, 0, updateIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        ))

    // Pushes the button wiring immediately, before any weather data is drawn.
    appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
}
