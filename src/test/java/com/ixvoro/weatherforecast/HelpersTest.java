/*
 * Robolectric tests that call the helper utilities directly: date reformatting, wind-direction
 * text, reading a missing asset, and a JSON round trip through the preference store. They also
 * check that each weather code listed has both a text and an icon resource named "d_" plus the
 * code.
 */
package com.ixvoro.weatherforecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.ixvoro.weatherforecast.helpers.AssetsHelper;
import com.ixvoro.weatherforecast.helpers.DateUtil;
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.ixvoro.weatherforecast.helpers.WeatherWindDirectionHelper;
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersWithoutCallersWorkAsWritten() {
        Application app = RuntimeEnvironment.getApplication();
        // The date part is turned around to day/month/year and the time is dropped, so "2020-03-05
        // 14:30:00" gives "05/03/2020".
        assertEquals("05/03/2020", DateUtil.convertToTurkishOnlyDate("2020-03-05 14:30:00"));
        // Input that cannot be parsed comes back unchanged instead of throwing.
        assertEquals("not a date", DateUtil.convertToTurkishOnlyDate("not a date"));
        assertEquals("SSW", WeatherWindDirectionHelper.convertWinddirDirection("SSW"));
        // A missing asset reads as an empty string, not null or an exception.
        assertEquals("", AssetsHelper.read(app, "missing.json"));

        SharedPreferencesUtil.write(app, "location", "{\"data\":{\"current_condition\":[{\"temp_C\":\"21\"}]}}");
        WeatherResult result = SharedPreferencesUtil.convertJson(app, "location", WeatherResult.class);
        assertEquals("21", result.getData().getCurrentCondition().get(0).getTempC());
    }

    @Test
    public void everyWeatherCodeOfTheServiceHasItsTextAndIcon() {
        Application app = RuntimeEnvironment.getApplication();
        String codes = "113 116 119 122 143 176 179 182 185 200 227 230 248 260 263 266 281 284 293 296 299 302 305 308"
                + " 311 314 317 320 323 326 329 332 335 338 350 353 356 359 362 365 368 371 374 377 386 389 392 395";
        for (String code : codes.split(" ")) {
            for (String type : new String[]{"string", "mipmap"}) {
                // getIdentifier returns 0 when no resource has that name and type, so a code
                // lacking either its string or its mipmap fails here; the message names the code
                // and type.
                assertNotEquals(code + " " + type, 0, app.getResources().getIdentifier("d_" + code, type, app.getPackageName()));
            }
        }
    }
}
