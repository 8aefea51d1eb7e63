package com.ixvoro.weatherforecast;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixvoro.weatherforecast.helpers.AdmobHelper;
import com.ixvoro.weatherforecast.helpers.AssetsHelper;
import com.ixvoro.weatherforecast.helpers.DateUtil;
import com.ixvoro.weatherforecast.helpers.SharedPreferencesUtil;
import com.ixvoro.weatherforecast.helpers.WeatherWindDirectionHelper;
import com.ixvoro.weatherforecast.helpers.models.weather.WeatherResult;
import com.ixvoro.weatherforecast.themes.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void helpersWithoutCallersWorkAsWritten() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("05/03/2020", DateUtil.convertToTurkishOnlyDate("2020-03-05 14:30:00"));
        assertEquals("not a date", DateUtil.convertToTurkishOnlyDate("not a date"));
        assertEquals("SSW", WeatherWindDirectionHelper.convertWinddirDirection("SSW"));
        assertEquals("", AssetsHelper.read(app, "missing.json"));

        SharedPreferencesUtil.write(app, "location", "{\"data\":{\"current_condition\":[{\"temp_C\":\"21\"}]}}");
        WeatherResult result = SharedPreferencesUtil.convertJson(app, "location", WeatherResult.class);
        assertEquals("21", result.getData().getCurrentCondition().get(0).getTempC());

        AdmobHelper.showInterstitialAds(app);
        AppDriver.idleUntil(() -> true);
        new CustomSeekBar(app);
    }
}
