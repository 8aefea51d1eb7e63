package com.ixvoro.weatherforecast.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixvoro.weatherforecast.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the place and weather services. Each request runs off the main thread and its answer comes
 * back on the main thread.
 */
public class WebApiHelper {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WebApiHelper(Context context) {
        mContext = context;
    }

    public void searchGeoLocation(String query, ApiResponse apiResponse) {
        get(mContext.getString(R.string.url_suggest, encode(query)), apiResponse);
    }

    public void getCoordinates(String locationId, ApiResponse apiResponse) {
        get(mContext.getString(R.string.url_geocode, encode(locationId)), apiResponse);
    }

    /**
     * Asks for 14 days of forecast at the given coordinates.
     */
    public void getWeathers(double latitude, double longitude, ApiResponse apiResponse) {
        get(mContext.getString(R.string.url_weather, String.valueOf(latitude), String.valueOf(longitude)), apiResponse);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void get(final String url, final ApiResponse apiResponse) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        int code = connection.getResponseCode();
                        InputStream stream = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                        final String body = read(stream);
                        if (code < 400) {
                            post(apiResponse, true, body);
                        } else {
                            post(apiResponse, false, "HTTP " + code + ": " + body);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    post(apiResponse, false, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void post(final ApiResponse apiResponse, final boolean success, final String data) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    apiResponse.response(data);
                } else {
                    apiResponse.error(data);
                }
            }
        });
    }

    private static String read(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        stream.close();
        return out.toString("UTF-8");
    }
}
