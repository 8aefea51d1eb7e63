/*
 * Shows a themed splash screen that loads an interstitial ad and then moves on to the main screen.
 * onCreate applies the splash theme and starts the ad load. The listener shows the ad as soon as
 * it loads. Closing the ad or a failed load both call openMainActivity, which hands off to
 * startMainActivity.
 */
package com.ixvoro.weatherforecast;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the window is created with it.
        setTheme(R.style.SplashScreenTheme);
        super.onCreate(savedInstanceState);
        initInterstitialAd();

    }

    // Initialize AdMob Interstitial Ad
    private void initInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
        // Only onAdClosed and onAdFailedToLoad leave this screen, so the splash stays until one of
        // them fires.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                openMainActivity();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                openMainActivity();
            }
        });
    }

    private void openMainActivity() {
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish drops the splash from the back stack, so pressing Back on the main screen does
        // not return here.
        finish();
    }
}
