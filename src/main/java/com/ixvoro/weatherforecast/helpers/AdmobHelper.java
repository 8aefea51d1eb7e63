/*
 * Static helpers that load AdMob ads, using the ad unit id and banner view id from resources.
 * showInterstitialAds builds a one-off interstitial and shows it as soon as it loads, and does
 * nothing on close or failure. showAdmob starts a load on the activity's banner view, hides the
 * view, and shows it again only once an ad has loaded.
 */
package com.ixvoro.weatherforecast.helpers;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvoro.weatherforecast.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobHelper {
    public static void showInterstitialAds(Context context) {
        final InterstitialAd mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getResources().getString(R.string.ad_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitial.loadAd(adRequest);
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitial.show();
            }
        });
    }

    public static void showAdmob(AppCompatActivity appCompatActivity) {
        // The activity's layout must already contain a view with id adView, because loadAd is
        // called on the result without a null check.
        final AdView mAdView = appCompatActivity.findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());
        // The view is hidden right after the load starts, so an empty banner takes no space; a
        // failed load leaves it hidden.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
}
