/* Stand-in for the Mobile Ads SDK (not served here): never has an ad, so every load fails. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(() -> mAdListener);
    }

    public void show() {
        // Never reached: no ad loads here.
    }
}
