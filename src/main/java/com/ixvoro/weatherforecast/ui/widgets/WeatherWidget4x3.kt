package com.ixvoro.weatherforecast.ui.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * Implementation of App Widget functionality.
 */
class WeatherWidget4x3 : AppWidgetProvider() {
    /**
     * Each widget id is refreshed on its own.
     */
    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * The superclass call handles the standard widget actions first; any intent that carries
     * extras then refreshes every instance of this widget, including the refresh-button broadcast.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val extras = intent.extras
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
