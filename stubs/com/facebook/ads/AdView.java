// Stand-in for Audience Network (no ad service is reachable here): a banner view that draws nothing.
// A load answers later, on the main looper: an error with no fill, unless a test has set
// InterstitialAd.fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (InterstitialAd.fill) {
                adListener.onAdLoaded(this);
            } else {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }
}
