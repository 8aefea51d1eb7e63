package com.ixvoro.weatherforecast;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.ixvoro.weatherforecast.AppDriver.idleUntil;
import static com.ixvoro.weatherforecast.AppDriver.launch;
import static com.ixvoro.weatherforecast.AppDriver.pick;
import static com.ixvoro.weatherforecast.AppDriver.searchAndPick;
import static com.ixvoro.weatherforecast.AppDriver.searchView;
import static com.ixvoro.weatherforecast.AppDriver.text;
import static com.ixvoro.weatherforecast.AppDriver.withEmptyReplies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.ixvoro.weatherforecast.helpers.models.weather.CurrentCondition;
import com.ixvoro.weatherforecast.helpers.models.weather.Hourly;
import com.ixvoro.weatherforecast.helpers.models.weather.Weather;
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult;
import com.ixvoro.weatherforecast.ui.services.ForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void setUp() {
        StandInServer.start();
    }

    private static CurrentCondition now(Context context) {
        WeatherResult result = new Gson().fromJson(SharedPreferencesUtil.read(context, "location"), WeatherResult.class);
        return result.getData().getCurrentCondition().get(0);
    }

    private static String status(Context context, String code) {
        return context.getString(context.getResources().getIdentifier("d_" + code, "string", context.getPackageName()));
    }

    @Test
    public void launcherOpensTheMainScreenWaitingForWeather() {
        MainActivity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linear_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(main.getString(R.string.search_hint), searchView(main).getQueryHint().toString());
    }

    @Test
    public void pickingASuggestionShowsAndCachesItsWeather() {
        MainActivity main = launch();
        SearchView search = searchView(main);
        search.setQuery("ist", false);
        idleUntil(() -> search.getSuggestionsAdapter().getCount() == 2);
        assertEquals("Turkey, Istanbul, Besiktas", ((Cursor) search.getSuggestionsAdapter().getItem(1)).getString(1));
        searchAndPick(main, "ist");
        assertEquals("Turkey, Istanbul, Kadikoy", SharedPreferencesUtil.read(main, "selected_location"));
        assertEquals("40.99", SharedPreferencesUtil.read(main, "latitude"));
        assertEquals("29.03", SharedPreferencesUtil.read(main, "longitude"));
        CurrentCondition now = now(main);
        assertEquals(main.getString(R.string.txt_current_temp_hint, now.getTempC()), text(main, R.id.txt_current_temp));
        assertEquals(status(main, now.getWeatherCode()), text(main, R.id.txt_current_temp_as_string));
        assertEquals(main.getString(R.string.txt_current_feels_like_string, now.getFeelsLikeC()), text(main, R.id.txt_current_feels_like));
        assertEquals(main.getString(R.string.txt_wind_value_hint, now.getWindspeedKmph()), text(main, R.id.txt_wind_value));
        Map<String, String> names = Map.of("N", "North", "S", "South", "E", "East", "W", "West",
                "NE", "North East", "NW", "North West", "SE", "South East", "SW", "South West");
        assertEquals(names.getOrDefault(now.getWinddir16Point(), ""), text(main, R.id.txt_wind_direction));
        assertEquals(Float.parseFloat(now.getWinddirDegree()), main.findViewById(R.id.img_wind_direction).getRotation(), 0f);
        assertEquals(main.getString(R.string.weather_detail_pressure_hint, now.getPressure()), text(main, R.id.txt_weather_detail_pressure));
        assertEquals(main.getString(R.string.weather_detail_label_humidity_hint, now.getHumidity()), text(main, R.id.txt_weather_detail_humidity));
        int icon = main.getResources().getIdentifier("d_" + now.getWeatherCode(), "mipmap", main.getPackageName());
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheScreenBeforeTheCoordinatesArriveLoadsNothing() throws Exception {
        MainActivity main = launch();
        pick(main, "Ankara");
        shadowOf(main).clickMenuItem(R.id.action_share);
        Thread.sleep(500);
        idleUntil(() -> true);
        assertEquals(0, SharedPreferencesUtil.readLong(main, "last_update"));
    }

    @Test
    public void forecastIsReusedWithinTheHourOnly() {
        searchAndPick(launch(), "Berlin");
        StandInServer.stop();
        try {
            MainActivity again = launch();
            idleUntil(() -> again.findViewById(R.id.linear_main).getVisibility() == View.VISIBLE);
            assertEquals(again.getString(R.string.txt_current_temp_hint, now(again).getTempC()), text(again, R.id.txt_current_temp));
            assertNull(ShadowToast.getLatestToast());

            SharedPreferencesUtil.writeLong(again, "last_update", System.currentTimeMillis() - 61 * 60 * 1000);
            MainActivity stale = launch();
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(again.getString(R.string.unhandled_error), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, stale.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, stale.findViewById(R.id.linear_main).getVisibility());
        } finally {
            StandInServer.start();
        }
    }

    @Test
    public void queriesUnderThreeLettersSendNothingAndAFailedSearchShowsTheError() throws Exception {
        MainActivity main = launch();
        StandInServer.stop();
        try {
            SearchView search = searchView(main);
            search.setQuery("is", false);
            Thread.sleep(300);
            idleUntil(() -> true);
            assertNull(ShadowToast.getLatestToast());

            search.setQuery("ist", false);
            idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.unhandled_error), ShadowToast.getTextOfLatestToast());
            assertNull(search.getSuggestionsAdapter().getCursor());
        } finally {
            StandInServer.start();
        }
        withEmptyReplies(() -> {
            SearchView search = searchView(main);
            search.setQuery("ank", false);
            idleUntil(() -> search.getSuggestionsAdapter().getCursor() != null);
            assertEquals(0, search.getSuggestionsAdapter().getCount());
        });
    }

    @Test
    public void detailsRowShowsAndHidesTheTable() {
        MainActivity main = launch();
        searchAndPick(main, "London");
        View row = main.findViewById(R.id.relative_show_hide_details);
        ImageView arrow = main.findViewById(R.id.img_show_hide_details);
        row.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.table_details).getVisibility());
        assertEquals(main.getString(R.string.show_hide_details_hide), text(main, R.id.txt_show_hide_details));
        assertEquals(R.mipmap.yukari_yesil_ok, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.table_details).getVisibility());
        assertEquals(main.getString(R.string.show_hide_details_show), text(main, R.id.txt_show_hide_details));
        assertEquals(R.mipmap.asagi_yesil_ok, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tabsListTheFourteenDaysAndTheHours() {
        MainActivity main = launch();
        searchAndPick(main, "Tokyo");
        WeatherResult result = new Gson().fromJson(SharedPreferencesUtil.read(main, "location"), WeatherResult.class);
        Weather today = result.getData().getWeather().get(0);
        ViewPager pager = main.findViewById(R.id.pager);
        RecyclerView days = (RecyclerView) pager.getChildAt(0);
        assertEquals(14, days.getChildCount());
        assertEquals(today.getMaxtempC() + " ℃", ((TextView) days.getChildAt(0).findViewById(R.id.txt_celsius_max)).getText().toString());

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(main.getString(R.string.hours), ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        RecyclerView hours = (RecyclerView) pager.getChildAt(0);
        assertEquals(today.getHourly().size(), hours.getChildCount());
        Hourly nine = today.getHourly().get(3);
        View row = hours.getChildAt(3);
        assertEquals("09:00", ((TextView) row.findViewById(R.id.txt_day)).getText().toString());
        assertEquals(nine.getTempC() + " ℃", ((TextView) row.findViewById(R.id.txt_celsius_max)).getText().toString());
        assertEquals(status(main, nine.getWeatherCode()), ((TextView) row.findViewById(R.id.txt_weather_text)).getText().toString());
        assertEquals(nine.getWindspeedKmph() + " KMH", ((TextView) row.findViewById(R.id.txt_wind_speed)).getText().toString());
    }

    /** The platform's geocoder, which has no data here, for one place. */
    @Implements(Geocoder.class)
    public static class IstanbulGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryName("Turkey");
            address.setAdminArea("Istanbul");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = IstanbulGeocoder.class)
    public void myLocationLoadsTheWeatherOfTheFix() {
        MainActivity main = launch();
        LocationManager locationManager = main.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).clickMenuItem(R.id.action_my_location);
        idleUntil(() -> true);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(99, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.01);
        fix.setLongitude(28.98);
        shadowOf(locationManager).simulateLocation(fix);
        idleUntil(() -> SharedPreferencesUtil.readLong(main, "last_update") != 0
                && main.findViewById(R.id.linear_main).getVisibility() == View.VISIBLE);
        assertEquals("Turkey, Istanbul", searchView(main).getQuery().toString());
        assertEquals("41.01", SharedPreferencesUtil.read(main, "latitude"));
        assertEquals(main.getString(R.string.txt_current_temp_hint, now(main).getTempC()), text(main, R.id.txt_current_temp));
    }

    @Test
    @Config(shadows = IstanbulGeocoder.class)
    public void anEmptyFirstForecastShowsTheError() {
        MainActivity main = launch();
        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager locationManager = main.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(main).clickMenuItem(R.id.action_my_location);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.01);
        fix.setLongitude(28.98);
        withEmptyReplies(() -> {
            shadowOf(locationManager).simulateLocation(fix);
            idleUntil(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals(main.getString(R.string.unhandled_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_main).getVisibility());
    }

    @Test
    public void myLocationExplainsThePermissionAndOffersTheGpsSettings() {
        MainActivity main = launch();
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        shadowOf(main).clickMenuItem(R.id.action_my_location);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.title_location_permission), shadowOf(rationale).getTitle().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(main.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(main.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(main).clickMenuItem(R.id.action_my_location);
        AlertDialog gpsOff = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.gps_is_disabled), shadowOf(gpsOff).getMessage().toString());
        shadowOf(main).clearNextStartedActivities();
        gpsOff.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOpensTheShareSheetWithTheStoreLink() {
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(main.getString(R.string.app_name)));
        assertTrue(text, text.endsWith("details?id=com.ixvoro.weatherforecast"));
    }

    @Test
    public void notificationShowsTheCachedWeather() {
        MainActivity main = launch();
        searchAndPick(main, "Cairo");
        Intent started = shadowOf(main.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        CurrentCondition now = now(main);
        assertEquals("Egypt, Cairo, Cairo", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(main.getString(R.string.txt_celsius_hint, now.getTempC()) + " " + status(main, now.getWeatherCode()),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void notificationSwitchedOffStartsNoService() {
        MainActivity main = launch();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("show_notification_bar", false).commit();
        searchAndPick(main, "Cairo");
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }
}
