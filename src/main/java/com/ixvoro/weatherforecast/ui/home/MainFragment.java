/*
 * Shows the current weather for one place and hosts a two-page pager of forecast fragments. A
 * place comes from one of two sources: typed search text that returns suggestions (clicking one
 * resolves its id to coordinates), or device location fixes that the Geocoder turns into a label.
 * Both sources end in initWeather. initWeather either reuses the JSON cached in shared preferences
 * or fetches new JSON and caches it, and then showWeather fills the views on the UI thread. The
 * preference keys "location", "latitude", "longitude", "last_update" and "selected_location" carry
 * this state between runs. Order matters: onCreate builds the suggestion adapter, onCreateView
 * binds the views that showWeather writes, and the weather reload starts only once the options
 * menu is prepared.
 */
package com.ixvoro.weatherforecast.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.ixvoro.weatherforecast.R;
import com.ixvoro.weatherforecast.helpers.ApiResponse;
import com.ixvoro.weatherforecast.helpers.ImageHelper;
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.ixvoro.weatherforecast.helpers.WebApiHelper;
import com.ixvoro.weatherforecast.helpers.models.geoCode.GeoCodeResult;
import com.ixvoro.weatherforecast.helpers.models.geoLocation.GeoLocationResult;
import com.ixvoro.weatherforecast.helpers.models.geoLocation.Suggestion;
import com.ixvoro.weatherforecast.helpers.models.weather.CurrentCondition;
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult;
import com.ixvoro.weatherforecast.ui.services.ForegroundService;
import com.ixvoro.weatherforecast.ui.weather.WeatherDaysFragment;
import com.ixvoro.weatherforecast.ui.weather.WeatherFourteenFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationListener so that this fragment receives the fixes that initLocationManager
 * registers for and that onPause unregisters.
 */
public class MainFragment extends Fragment implements LocationListener {
    /**
     * Request code passed by both permission request paths and matched in
     * onRequestPermissionsResult; any value works as long as these stay equal.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION=99;
    private ImageView mImageStatus, mImageWind, mImageWindDirection, mImageShowHideDetails;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearMain;
    private TextView mCurrentTempAsString, mCurrentFeelsLikeString, mCurrentFeelsLikeStringRow, mCurrentTemp, mWindDirection, mWindValue;
    private TextView mDetailHumidity, mDetailUvIndex, mDetailWindSpeed, mDetailPressure, mDetailVisibility;
    private TextView mTextShowHideDetails;
    private SearchView mSearchView;
    /**
     * Created in onCreate with no cursor, attached to the search view in onPrepareOptionsMenu, and
     * given a new cursor each time populateAdapter receives results.
     */
    private SimpleCursorAdapter mAdapter;
    private TableLayout mTableShowHideDetails;
    /**
     * Built in onViewCreated; showWeather calls notifyDataSetChanged on it so that both forecast
     * pages are recreated after each display.
     */
    private WeatherPagerAdapter weatherPagerAdapter;
    /**
     * Null until initLocationManager runs, which is why onPause checks it before removing updates.
     */
    private LocationManager locationManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the "label" column is bound to the row's text1 view; "locationId" stays hidden in
        // the cursor and is read back when a suggestion is clicked.
        final String[] from = new String[] {"label"};
        final int[] to = new int[] {android.R.id.text1};
        // Starts with a null cursor; populateAdapter later swaps in MatrixCursors through
        // changeCursor, which also closes the previous cursor.
        mAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.custom_simple_list_item_1,
                null,
                from,
                to,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        mImageStatus = root.findViewById(R.id.img_status);
        mProgressBar = root.findViewById(R.id.progress_bar);
        mImageWind = root.findViewById(R.id.img_wind);
        // The wind image starts spinning as soon as the view exists, whether or not any weather
        // has loaded yet.
        applyRotateToImage(mImageWind);
        mImageWindDirection = root.findViewById(R.id.img_wind_direction);
        mCurrentTempAsString = root.findViewById(R.id.txt_current_temp_as_string);
        mCurrentFeelsLikeString = root.findViewById(R.id.txt_current_feels_like);
        mCurrentFeelsLikeStringRow = root.findViewById(R.id.txt_weather_detail_feels_like_temp);
        mCurrentTemp = root.findViewById(R.id.txt_current_temp);
        mWindDirection = root.findViewById(R.id.txt_wind_direction);
        mWindValue = root.findViewById(R.id.txt_wind_value);
        mDetailHumidity = root.findViewById(R.id.txt_weather_detail_humidity);
        mDetailUvIndex = root.findViewById(R.id.txt_weather_detail_uv_index);
        mDetailWindSpeed = root.findViewById(R.id.txt_weather_detail_wind_speed);
        mDetailPressure = root.findViewById(R.id.txt_weather_detail_pressure);
        mDetailVisibility = root.findViewById(R.id.txt_weather_detail_visibility);
        mTextShowHideDetails = root.findViewById(R.id.txt_show_hide_details);
        mImageShowHideDetails = root.findViewById(R.id.img_show_hide_details);
        final RelativeLayout mRelativeShowHideDetails = root.findViewById(R.id.relative_show_hide_details);
        mTableShowHideDetails = root.findViewById(R.id.table_details);
        // Each tap flips the details table between GONE and VISIBLE and swaps the label and arrow
        // to match. Only GONE counts as hidden, so a table that is INVISIBLE would be switched to
        // GONE.
        mRelativeShowHideDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTableShowHideDetails.getVisibility()==View.GONE){
                    mTableShowHideDetails.setVisibility(View.VISIBLE);
                    mTextShowHideDetails.setText(R.string.show_hide_details_hide);
                    mImageShowHideDetails.setImageResource(R.mipmap.yukari_yesil_ok);
                }else{
                    mTableShowHideDetails.setVisibility(View.GONE);
                    mTextShowHideDetails.setText(R.string.show_hide_details_show);
                    mImageShowHideDetails.setImageResource(R.mipmap.asagi_yesil_ok);
                }
            }
        });
        // When the fragment has no context, the argument commands and the visibility setup below
        // are skipped.
        if(getContext()==null){
            return root;
        }
        // Launch arguments act as commands. "gps" starts the location flow on every view creation
        // while the argument remains set; "share" opens the share sheet once and is then removed.
        if(getArguments()!=null){
            Bundle bundle = getArguments();
            if(bundle!=null && bundle.containsKey("gps")){
                checkLocationPermission();
            }
            if(bundle!=null && bundle.containsKey("share")){
                // getArguments returns the same Bundle on each call, so removing the key here is
                // what keeps a later view creation from sharing again.
                bundle.remove("share");
                shareApp();
            }
        }
        mLinearMain = root.findViewById(R.id.linear_main);
        // An empty "location" means no weather JSON has been cached yet, so the spinner shows
        // until initWeather delivers data. Otherwise the last content layout is shown at once
        // while a reload may follow.
        if(SharedPreferencesUtil.read(getContext(), "location").isEmpty()){
            mLinearMain.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }else{
            mLinearMain.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        return root;
    }
    /**
     * Sends an ACTION_SEND plain-text intent made of the app name followed by a store listing link
     * built from the package name; for package "a.b" the text ends with "id=a.b". The intent is
     * started directly, without a chooser.
     */
    private void shareApp(){
        if(getContext()==null){
            return;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String text = getString(R.string.app_name);
        text+= String.format(" https://play.google.com/store/apps/details?id=%s", getContext().getPackageName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    /**
     * Takes one of three paths. If the permission is already granted, location updates start at
     * once. If the system asks for a rationale, a dialog explains it and its OK button requests
     * the permission through the activity. Otherwise the fragment requests the permission itself,
     * so the result comes to this fragment's onRequestPermissionsResult.
     */
    private void checkLocationPermission(){
        if(getActivity()==null || getContext()==null){
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                // The dialog has only a positive button, so closing it any other way leaves the
                // permission unrequested.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        MY_PERMISSIONS_REQUEST_LOCATION);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }else{
            initLocationManager();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(getActivity()==null){
            return;
        }
        // Only the location request code is handled. An empty grantResults array, as happens when
        // the request is interrupted, starts nothing. Index 0 is the only entry read because
        // exactly one permission is requested.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
                        initLocationManager();
                    }
                }
                return;
            }
        }
    }
    /**
     * getBestProvider with empty Criteria and enabledOnly set to true returns null when no
     * provider is enabled, and then no updates are registered. Otherwise both the network and GPS
     * providers are registered with a minimum time of 50,000,000 ms and a minimum distance of 100
     * m. The GPS check below runs regardless of that branch.
     */
    private void initLocationManager(){
        // Requires an attached fragment. The callers reach this only after checking getContext or
        // getActivity.
        locationManager = (LocationManager)getContext().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, true);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && bestProvider != null) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 50000000, 100, this);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 50000000, 100, this);
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }
    /**
     * Builds a dialog that can't be dismissed by back or outside taps. Yes opens the system
     * location source settings; No only closes the dialog. Neither button registers updates again.
     */
    private void buildAlertMessageNoGps() {
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.gps_is_disabled))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    public void onResume() {
        // Location updates that onPause removed are not registered again here; they come back only
        // when initLocationManager runs.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getActivity()==null){
            return;
        }
        // removeUpdates unregisters this listener from both providers at once.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED ) {
            if(locationManager!=null) {
                locationManager.removeUpdates(this);
            }
        }
    }
    private void applyRotateToImage(ImageView view) {
        // Rotates 1800 degrees (five turns) about the view centre over 8000 ms. With a linear
        // interpolator and infinite repeats, the speed stays a constant 225 degrees per second.
        RotateAnimation animation = new RotateAnimation(0f,1800,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setDuration(8000);//Put desired duration per anim cycle here, in milliseconds
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }
    /**
     * Must run on the UI thread; every caller posts it through runOnUiThread. Reads the first
     * entry of the current-condition list and writes every label and image from it.
     */
    private void showWeather(WeatherResult weatherResult){
        if(getContext()==null){
            return;
        }
        mProgressBar.setVisibility(View.GONE);
        mLinearMain.setVisibility(View.VISIBLE);
        // Because getItemPosition returns POSITION_NONE, this recreates both forecast pages
        // instead of reusing the existing fragments.
        if(weatherPagerAdapter!=null){
            weatherPagerAdapter.notifyDataSetChanged();
        }
        CurrentCondition mainCurrentCondition = weatherResult.getData().getCurrentCondition().get(0);
        // Builds the resource name from the weather code: a code of 116 looks up the string
        // "d_116", and the icon below looks up the mipmap with the same name. getIdentifier
        // returns 0 when no resource has that name.
        int identifier = getResources().getIdentifier("d_"+mainCurrentCondition.getWeatherCode(), "string", getContext().getPackageName());
        mCurrentTempAsString.setText(getString(identifier));
        mCurrentFeelsLikeString.setText(getString(R.string.txt_current_feels_like_string, mainCurrentCondition.getFeelsLikeC()));
        mCurrentFeelsLikeStringRow.setText(getString(R.string.weather_detail_label_feels_like_temp_hint, mainCurrentCondition.getFeelsLikeC()));
        mCurrentTemp.setText(getString(R.string.txt_current_temp_hint, mainCurrentCondition.getTempC()));
        try {
            // The catch means a failed icon lookup keeps the previous image instead of ending the
            // update.
            int drawableIdentifierStatus = getResources().getIdentifier("d_" + weatherResult.getData().getCurrentCondition().get(0).getWeatherCode(), "mipmap", getContext().getPackageName());
            mImageStatus.setImageResource(drawableIdentifierStatus);
        }catch (Exception ignored){}
        mImageWind.setImageResource(R.mipmap.ruzgar_gulu);
        mImageWindDirection.setImageResource(R.mipmap.ruzgar_gulu);
        mWindDirection.setText(getWindDirection(mainCurrentCondition.getWinddir16Point()));
        mWindValue.setText(getString(R.string.txt_wind_value_hint, mainCurrentCondition.getWindspeedKmph()));
        ImageHelper.setImageWindDirection(getContext(), mainCurrentCondition.getWinddirDegree(), mImageWindDirection);
        mDetailHumidity.setText(getString(R.string.weather_detail_label_humidity_hint, mainCurrentCondition.getHumidity()));
        mDetailUvIndex.setText(getString(R.string.weather_detail_label_uv_index_hint, mainCurrentCondition.getUvIndex()));
        mDetailWindSpeed.setText(getString(R.string.weather_detail_label_wind_speed_hint, mainCurrentCondition.getWindspeedKmph()));
        mDetailPressure.setText(getString(R.string.weather_detail_pressure_hint, mainCurrentCondition.getPressure()));
        mDetailVisibility.setText(getString(R.string.weather_detail_label_visibility_hint, mainCurrentCondition.getVisibility()));
        if(mLinearMain.getVisibility()!=View.VISIBLE){
            mLinearMain.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The preference defaults to true when it was never set, so the service starts after each
        // display unless the user turned the option off. A repeated startService call on a running
        // service delivers onStartCommand again rather than creating a second instance.
        boolean showNotificationBar = sharedPref.getBoolean("show_notification_bar", true);
        if(showNotificationBar) {
            Intent fg = new Intent(getContext(), ForegroundService.class);
            getContext().startService(fg);
        }
    }
    /**
     * Maps only the eight one- and two-letter compass codes to fixed English words. Three-letter
     * 16-point codes such as "NNE", and any other value, return "" and leave the label blank.
     */
    private String getWindDirection(String code){
        String strWindDirection = "";
        switch (code){
            case "N":
                strWindDirection="North";
                break;
            case "S":
                strWindDirection="South";
                break;
            case "E":
                strWindDirection="East";
                break;
            case "W":
                strWindDirection="West";
                break;
            case "SE":
                strWindDirection="South East";
                break;
            case "SW":
                strWindDirection="South West";
                break;
            case "NE":
                strWindDirection="North East";
                break;
            case "NW":
                strWindDirection="North West";
                break;
        }
        return strWindDirection;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Uses the child fragment manager so that the pages belong to this fragment and are
        // restored with it. setupWithViewPager takes the tab titles from getPageTitle.
        weatherPagerAdapter = new WeatherPagerAdapter(getChildFragmentManager());
        ViewPager viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(weatherPagerAdapter);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the menu here leads to onCreateOptionsMenu and onPrepareOptionsMenu; the search
        // view and the weather reload for stored coordinates depend on those calls.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(item);
        mSearchView.setSuggestionsAdapter(mAdapter);
        mSearchView.setBackgroundResource(R.drawable.searchview_rounded);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.setIconifiedByDefault(false);
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The maximum width is the full screen width in pixels less 350 px; on a 1080 px wide
        // screen it is 730 px.
        mSearchView.setMaxWidth(width-350);
        // Restores the label last written by a suggestion click or by geocoding a fix.
        mSearchView.setQuery(SharedPreferencesUtil.read(getContext(), "selected_location"), false);
        String latitude = SharedPreferencesUtil.read(getContext(), "latitude");
        String longitude = SharedPreferencesUtil.read(getContext(), "longitude");
        // Only latitude is tested because initWeather writes latitude and longitude together, so a
        // non-empty latitude implies a stored longitude.
        if(!latitude.isEmpty()) {
            initWeather(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {
                // Returning true marks the selection as handled, so the search view does not
                // rewrite the query from the highlighted row.
                return true;
            }
            @Override
            public boolean onSuggestionClick(int i) {
                // getItem returns the adapter's cursor moved to row i, so both columns are read
                // from the clicked row. The label is saved before the coordinate lookup, so it is
                // kept even if that lookup fails.
                final Cursor cursor = (Cursor) mAdapter.getItem(i);
                String selectedLocation = cursor.getString(cursor.getColumnIndex("label"));
                SharedPreferencesUtil.write(getContext(), "selected_location", selectedLocation);
                String locationId = cursor.getString(cursor.getColumnIndex("locationId"));
                if(getContext()==null) return true;
                WebApiHelper webApiHelper = new WebApiHelper(getContext());
                // A second request resolves the location id to coordinates, which are taken from
                // the first result of the first view. initWeather posts its own UI work, so this
                // callback may run on any thread.
                webApiHelper.getCoordinates(locationId, new ApiResponse() {
                    @Override
                    public void response(String data) {
                        GeoCodeResult geoCodeResult = new Gson().fromJson(data, GeoCodeResult.class);
                        // Gson returns null for null or empty input, and that case takes the same
                        // error path as a failed request.
                        if(geoCodeResult==null){
                            error(data);
                            return;
                        }
                        double latitude = geoCodeResult.getResponse().getView().get(0).getResult().get(0).getLocation().getDisplayPosition().getLatitude();
                        double longitude = geoCodeResult.getResponse().getView().get(0).getResult().get(0).getLocation().getDisplayPosition().getLongitude();
                        initWeather(latitude, longitude);
                    }

                    @Override
                    public void error(String data) {
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showError();
                                }
                            });
                        }
                    }
                });
                // Submitting with the label also calls onQueryTextChange, so a new suggestion
                // search runs for that label.
                mSearchView.setQuery(selectedLocation, true);
                return true;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit (String query) {
                // Returning false leaves the submit to the search view's default handling.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every text change; populateAdapter ignores text shorter than three
                // characters.
                populateAdapter(newText);
                return false;
            }
        });
    }
    private void initWeather(final double latitude, final double longitude){
        // This can run from network or location callbacks that are not on the UI thread, so the
        // view changes go through runOnUiThread. The spinner stays visible until showWeather or an
        // error replaces it. A reply that arrives after the fragment has left its activity is
        // dropped.
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner replaces the content here; showWeather or the error callback
                // reverses this.
                mLinearMain.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        });
        // Compares with String.valueOf, so a stored "41.0" matches 41.0. Any change in the double,
        // however small, counts as a new location.
        boolean locationRequest = !SharedPreferencesUtil.read(getActivity(), "latitude").equals(String.valueOf(latitude)) ||
                !SharedPreferencesUtil.read(getActivity(), "longitude").equals(String.valueOf(longitude));
        // Served from the cache only when three things hold: a stored timestamp exists (0 means
        // never fetched), it is under one hour old (3,600,000 ms), and the
        // coordinates match the stored ones. A stamp written at 10:00 still serves cached data at
        // 10:59, but a different location refetches at once.
        if(SharedPreferencesUtil.readLong(getActivity(), "last_update")!=0 && new Date().getTime()- SharedPreferencesUtil.readLong(getActivity(), "last_update") < DateUtils.HOUR_IN_MILLIS && !locationRequest){
            // The cached JSON is parsed on the calling thread, and only the display is posted to
            // the UI thread.
            final String location = SharedPreferencesUtil.read(getActivity(), "location");
            final WeatherResult weatherResult = new Gson().fromJson(location, WeatherResult.class);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWeather(weatherResult);
                }
            });
        }else {
            // Runs when the cache is missing, older than an hour, or for other coordinates.
            WebApiHelper webApiHelper = new WebApiHelper(getContext());
            webApiHelper.getWeathers(latitude, longitude, new ApiResponse() {
                @Override
                public void response(String data) {
                    // A reply that arrives after the fragment is detached is ignored, and nothing
                    // is stored.
                    if(getContext()!=null && getActivity()!=null) {
                        if (data != null && !data.isEmpty()) {
                            final WeatherResult weatherResult = new Gson().fromJson(data, WeatherResult.class);
                            // The raw JSON, the coordinates and then the timestamp are written.
                            // The last three are what the cache test above reads on the next call.
                            SharedPreferencesUtil.write(getContext(), "location", data);
                            SharedPreferencesUtil.write(getContext(), "latitude", String.valueOf(latitude));
                            SharedPreferencesUtil.write(getContext(), "longitude", String.valueOf(longitude));
                            SharedPreferencesUtil.writeLong(getContext(), "last_update", new Date().getTime());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWeather(weatherResult);
                                }
                            });
                        }else {
                            // An empty or null reply falls back to the last stored JSON rather
                            // than showing an error, unless no fetch has written "location" yet.
                            if(SharedPreferencesUtil.read(getContext(), "location").isEmpty()){
                                error(data);
                                return;
                            }
                            // The fallback shows whatever JSON is stored. The stored coordinates
                            // and timestamp still belong to the fetch that wrote it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String location = SharedPreferencesUtil.read(getContext(), "location");
                                    final WeatherResult weatherResult = new Gson().fromJson(location, WeatherResult.class);
                                    showWeather(weatherResult);
                                }
                            });
                        }
                    }
                }

                @Override
                public void error(String data) {
                    if(getActivity()!=null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                                mLinearMain.setVisibility(View.VISIBLE);
                                showError();
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Needs at least three characters: "abc" starts a search and "ab" does not. The rows use the
     * list index as _id. A null parse result yields an empty cursor, which clears the suggestions.
     * The cursor is filled on the callback's thread and swapped in on the UI thread.
     */
    private void populateAdapter(String query) {
        if(query.length()<3){
            return;
        }
        if(getContext()==null || getActivity()==null){
            return;
        }
        // CursorAdapter requires the _ID column; "label" and "locationId" are the columns the
        // adapter and the click handler read.
        final MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "label", "locationId"});
        WebApiHelper webApiHelper = new WebApiHelper(getContext());
        webApiHelper.searchGeoLocation(query, new ApiResponse() {
            @Override
            public void response(String data) {
                GeoLocationResult geoLocationResult = new Gson().fromJson(data, GeoLocationResult.class);
                List<Suggestion> suggestionList = geoLocationResult==null ? Collections.<Suggestion>emptyList() : geoLocationResult.getSuggestions();
                for (int i = 0; i < suggestionList.size(); i++) {
                    cursor.addRow(new Object[]{i, suggestionList.get(i).getLabel(), suggestionList.get(i).getLocationId()});
                }
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // changeCursor closes the cursor it replaces, so each search result
                            // set is released when the next one arrives.
                            mAdapter.changeCursor(cursor);
                        }
                    });
                }
            }

            @Override
            public void error(String data) {
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showError();
                        }
                    });
                }
            }
        });
    }
    /**
     * Every failure in this fragment shows this one generic toast.
     */
    private void showError() {
        if(getContext()!=null){
            Toast.makeText(getContext(), R.string.unhandled_error, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        // A fix that arrives before the menu has created the search view is dropped, because the
        // label is written into that view.
        if(getContext()==null || mSearchView==null){
            return;
        }
        try {
            // getFromLocation does blocking I/O on the thread that delivers the fix. Asking for
            // one result limits the list to at most one address.
            List<Address> address = new Geocoder(getContext(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A single geocoded address becomes the label, shown as "country, admin area". A
            // Geocoder IOException loads no weather and shows the error.
            if (address.size() > 0) {
                // The label joins country and admin area with a comma, such as "France,
                // Île-de-France". The same string is saved and shown in the search view.
                SharedPreferencesUtil.write(getContext(), "selected_location", address.get(0).getCountryName()+", "+address.get(0).getAdminArea());
                mSearchView.setQuery(address.get(0).getCountryName()+", "+address.get(0).getAdminArea(), false);
                initWeather(location.getLatitude(), location.getLongitude());
            }
        }catch (IOException e){
            showError();
        }
    }

    /**
     * Provider status changes and enable/disable events are ignored; onLocationChanged is the only
     * callback here that acts.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Holds two pages. Page 0 is WeatherFourteenFragment with argument 1 (i + 1 when i is 0), and
     * page 1 is WeatherDaysFragment, also with argument 1. FragmentStatePagerAdapter destroys
     * off-screen pages and keeps only their saved state.
     */
    public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
        public WeatherPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public @NonNull Fragment getItem(int i) {
            if(i==0) {
                return WeatherFourteenFragment.newInstance(i + 1);
            }else{
                return WeatherDaysFragment.newInstance(1);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and recreate both pages,
            // which is how showWeather refreshes them.
            return POSITION_NONE;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions other than 0 get the hours title, matching the count of two pages.
            if(position==0){
                return getString(R.string.fourteen_days);
            }else {
                return getString(R.string.hours);
            }
        }
    }

}
