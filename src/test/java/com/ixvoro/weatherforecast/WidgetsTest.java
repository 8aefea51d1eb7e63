/*
 * Robolectric tests that drive the three widget providers through the shadow AppWidgetManager,
 * with the local StandInServer answering their fetches. Each test creates widget instances, waits
 * with AppDriver.idleUntil until a preference changes or a toast appears, and then checks the
 * drawn views, the "last_update" stamp or the toast. The cached forecast under "location" is the
 * common ground: widgets write it after a fetch, and assertDrawsCache takes its expected values
 * from that same JSON, so no fixed weather numbers are needed. setUp writes a chosen place with
 * coordinates, which the tests rely on unless they blank them.
 */
package com.ixvoro.weatherforecast;

import static com.ixvoro.weatherforecast.AppDriver.idleUntil;
import static com.ixvoro.weatherforecast.AppDriver.withEmptyReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.ixvoro.weatherforecast.helpers.models.weather.CurrentCondition;
import com.ixvoro.weatherforecast.helpers.models.weather.Weather;
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult;
import com.ixvoro.weatherforecast.ui.widgets.WeatherWidget4x1;
import com.ixvoro.weatherforecast.ui.widgets.WeatherWidget4x2;
import com.ixvoro.weatherforecast.ui.widgets.WeatherWidget4x3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * WIDGETS and LAYOUTS are parallel arrays, with index i pairing a provider with its layout, so
     * a new widget needs an entry in both at the same position.
     */
    private static final List<Class<? extends AppWidgetProvider>> WIDGETS =
            List.of(WeatherWidget4x1.class, WeatherWidget4x2.class, WeatherWidget4x3.class);
    private static final int[] LAYOUTS = {R.layout.weather_widget4x1, R.layout.weather_widget4x2, R.layout.weather_widget4x3};
    /**
     * Computed once when the class loads, this stamp is two hours old; the first test writes it so
     * that a newer value proves a fetch happened.
     */
    private static final long TWO_HOURS_AGO = System.currentTimeMillis() - 2 * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * createWidget instantiates the provider with the given layout, and getViewFor returns the
     * view the provider last drew for that widget id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void setUp() {
        StandInServer.start();
        // These coordinates equal the Tokyo entry in StandInServer's place table, and non-empty
        // coordinates are what let the widgets fetch at all (see widgetsWaitForAChosenPlace).
        SharedPreferencesUtil.write(app, "selected_location", "Japan, Tokyo, Tokyo");
        SharedPreferencesUtil.write(app, "latitude", "35.68");
        SharedPreferencesUtil.write(app, "longitude", "139.69");
    }

    private String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Expected texts are rebuilt from the cache, e.g. temp_C "21" must show as "21 ℃" and the
     * status text is the string resource "d_" plus the current weather code.
     */
    private void assertDrawsCache(View widget) {
        WeatherResult result = new Gson().fromJson(SharedPreferencesUtil.read(app, "location"), WeatherResult.class);
        CurrentCondition now = result.getData().getCurrentCondition().get(0);
        assertEquals(SharedPreferencesUtil.read(app, "selected_location"), text(widget, R.id.txt_location));
        assertEquals(now.getTempC() + " ℃", text(widget, R.id.txt_degree));
        String code = "d_" + now.getWeatherCode();
        assertEquals(app.getString(app.getResources().getIdentifier(code, "string", app.getPackageName())), text(widget, R.id.txt_weather_status));
        // The icon is checked by the resource id its drawable was created from, which must be the
        // "d_" mipmap for the current code.
        assertEquals(app.getResources().getIdentifier(code, "mipmap", app.getPackageName()),
                shadowOf(((ImageView) widget.findViewById(R.id.img_main)).getDrawable()).getCreatedFromResId());
        // Only layouts that have a third-day field are checked for the forecast range, wind and
        // humidity; index 2 of the weather list is the third day.
        if (widget.findViewById(R.id.txt_day3_celsius) != null) {
            Weather third = result.getData().getWeather().get(2);
            assertEquals(third.getMaxtempC() + " / " + third.getMintempC() + " ℃", text(widget, R.id.txt_day3_celsius));
            // Layouts name the wind field either txt_wind or txt_wind_direction, so whichever
            // exists is read; humidity shows with the percent sign in front, e.g. "%70".
            assertEquals(now.getWindspeedKmph() + " KMH", text(widget, widget.findViewById(R.id.txt_wind) != null ? R.id.txt_wind : R.id.txt_wind_direction));
            assertEquals("%" + now.getHumidity(), text(widget, widget.findViewById(R.id.txt_hum) != null ? R.id.txt_hum : R.id.txt_humidity));
        }
    }

    @Test
    public void eachWidgetFetchesAnOldForecastAndDrawsAFreshOneFromTheCache() {
        // Stored before any 4x1 widget is drawn; the check at the end expects a background of
        // #50000000, with this 50 in the alpha position.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widget_transparency_4_1", 50).commit();
        for (int i = 0; i < WIDGETS.size(); i++) {
            // Each pass empties the cache and backdates the stamp, so every provider must do its
            // own fetch instead of drawing what the previous pass left.
            SharedPreferencesUtil.write(app, "location", "");
            SharedPreferencesUtil.writeLong(app, "last_update", TWO_HOURS_AGO);
            int id = widgets.createWidget(WIDGETS.get(i), LAYOUTS[i]);
            idleUntil(() -> SharedPreferencesUtil.readLong(app, "last_update") > TWO_HOURS_AGO);
            assertDrawsCache(widgets.getViewFor(id));

            // With a fresh cache and the server stopped, the second instance can only draw from
            // the cache, and the changed place name must show up; no toast is expected, so no
            // failed fetch may be attempted.
            SharedPreferencesUtil.write(app, "selected_location", "Cached " + i);
            StandInServer.stop();
            try {
                View cached = widgets.getViewFor(widgets.createWidget(WIDGETS.get(i), LAYOUTS[i]));
                assertDrawsCache(cached);
                assertNull(ShadowToast.getLatestToast());
            } finally {
                // Restarted in finally so later passes and tests still have a server even when an
                // assertion above fails.
                StandInServer.start();
            }
        }
        // A widget created after the loop must apply the stored transparency to its root
        // background.
        View first = widgets.getViewFor(widgets.createWidget(WeatherWidget4x1.class, R.layout.weather_widget4x1));
        assertEquals(Color.parseColor("#50000000"), ((ColorDrawable) first.findViewById(R.id.relative_main).getBackground()).getColor());
    }

    /**
     * Toasts are reset per widget so each wait sees only that widget's error. last_update must
     * stay 0 afterwards, because a failed or empty fetch may not stamp the cache.
     */
    private void assertEachWidgetShowsTheError() {
        for (int i = 0; i < WIDGETS.size(); i++) {
            ShadowToast.reset();
            widgets.createWidget(WIDGETS.get(i), LAYOUTS[i]);
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.unhandled_error), ShadowToast.getTextOfLatestToast());
            assertEquals(0, SharedPreferencesUtil.readLong(app, "last_update"));
        }
    }

    @Test
    public void eachWidgetShowsTheErrorWhenTheFetchFailsOrAnswersNothing() {
        // With the server stopped the fetch cannot connect; the second pass below runs the same
        // checks inside withEmptyReplies, which is the "answers nothing" case of this test.
        StandInServer.stop();
        try {
            assertEachWidgetShowsTheError();
        } finally {
            StandInServer.start();
        }
        withEmptyReplies(this::assertEachWidgetShowsTheError);
    }

    @Test
    public void widgetsWaitForAChosenPlace() {
        // Blank coordinates mean no place has been chosen, so after any pending work runs there
        // must be neither an error toast nor a fetch stamp.
        SharedPreferencesUtil.write(app, "latitude", "");
        SharedPreferencesUtil.write(app, "longitude", "");
        for (int i = 0; i < WIDGETS.size(); i++) {
            widgets.createWidget(WIDGETS.get(i), LAYOUTS[i]);
        }
        idleUntil(() -> true);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, SharedPreferencesUtil.readLong(app, "last_update"));
    }

    @Test
    public void refreshUpdatesEveryInstanceAndATapOpensTheApp() {
        SharedPreferencesUtil.write(app, "location", "");
        for (int i = 0; i < WIDGETS.size(); i++) {
            // Two instances of the same provider: a refresh tapped on the first must redraw the
            // second as well.
            int[] ids = widgets.createWidgets(WIDGETS.get(i), LAYOUTS[i], 2);
            // Waits for the first fetch; the stamp then stays non-zero, so on later passes this
            // wait ends at once.
            idleUntil(() -> SharedPreferencesUtil.readLong(app, "last_update") != 0);
            SharedPreferencesUtil.write(app, "selected_location", "Refreshed " + i);
            widgets.getViewFor(ids[0]).findViewById(R.id.img_refresh_weather).performClick();
            idleUntil(() -> true);
            assertEquals("Refreshed " + i, text(widgets.getViewFor(ids[1]), R.id.txt_location));

            // Tapping the root view must start SplashActivity.
            widgets.getViewFor(ids[1]).findViewById(R.id.relative_main).performClick();
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
