/* Stand-in for the Mobile Ads SDK (not served here): a request; no ad is ever served here. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    /** Reports a failed load (no fill) to the listener set by then, after the loadAd call returns. */
    static void failLater(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) {
                listener.get().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
