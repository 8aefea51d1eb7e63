package com.ixvoro.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Drives the app as its user does: from the launcher, through the search field. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main thread until the condition holds; requests answer from other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity and follows it to the activity it opens. */
    public static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static SearchView searchView(Activity activity) {
        return (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
    }

    /** Types the query and taps the first suggestion. */
    public static void pick(Activity activity, String query) {
        SearchView search = searchView(activity);
        search.setQuery(query, false);
        idleUntil(() -> search.getSuggestionsAdapter().getCount() > 0);
        AutoCompleteTextView field = search.findViewById(activity.getResources().getIdentifier("search_src_text", "id", "android"));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Types the query, taps the first suggestion and waits until its weather is shown. */
    public static void searchAndPick(Activity activity, String query) {
        pick(activity, query);
        idleUntil(() -> SharedPreferencesUtil.readLong(activity, "last_update") != 0
                && activity.findViewById(R.id.linear_main).getVisibility() == View.VISIBLE);
    }

    /** Runs the step while every service answers 200 with an empty body. */
    public static void withEmptyReplies(Runnable step) {
        StandInServer.stop();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            step.run();
        } finally {
            server.stop(0);
            StandInServer.start();
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
