// Stand-in for Audience Network (no ad service is reachable here). A load answers later, on the
// main looper: an error with no fill, unless a test has set fill (banners too). Showing a loaded
// ad answers displayed, then dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static boolean fill = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        handler.post(() -> {
            loaded = fill;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onInterstitialDisplayed(this);
                adListener.onInterstitialDismissed(this);
            }
        });
    }
}
