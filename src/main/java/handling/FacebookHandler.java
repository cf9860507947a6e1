/*
 * Serves Facebook Audience Network interstitial and banner ads through the same handler interface
 * as the AdMob handler. Unlike that handler, the constructor starts an interstitial load at once,
 * so the first showInterstitial may already find an ad ready. showInterstitial shows a loaded ad
 * right away, or begins a fresh load and shows the ad when it arrives. Dismissal reloads and then
 * runs the close runnable, and errors run the error runnable. showBanner replaces an attached
 * placeholder with a 320 by 50 banner.
 */
package handling;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.socks.library.KLog;

public class FacebookHandler extends HandlerAbstractClass {
    /**
     * Kept between calls so showInterstitial can check isAdLoaded, and replaced by each
     * cacheInterstitial.
     */
    private InterstitialAd interstitialAd;
    public FacebookHandler(Context context, String interstitial_ID, String banner_ID) {
        super(context, interstitial_ID, banner_ID);
        // Loading here means the held interstitial is already set by the time the constructor
        // returns.
        cacheInterstitial();
    }

    @Override
    public View showBanner(View adViewOld) {
        AdView adView=new AdView(context,BANNER_ID, AdSize.BANNER_320_50);
        RelativeLayout.LayoutParams adParams;
        ViewGroup vg;

        // The swap works as in the AdMob handler: only an attached placeholder is replaced,
        // otherwise null is returned and nothing loads.
        vg=(ViewGroup)adViewOld.getParent();
        if (vg!=null){
            int id=adViewOld.getId();
            adParams=(RelativeLayout.LayoutParams)adViewOld.getLayoutParams();
            // The cast assumes a RelativeLayout parent; the old layout rules are kept, but the
            // height wraps the banner.
            adParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            adView.setLayoutParams(adParams);
            int index = vg.indexOfChild(adViewOld);
            vg.removeView(adViewOld);
            adView.setId(id);
            vg.addView(adView,index);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Errors go to the failure runnable, which BackfillHandler uses to pass the
                    // slot to its second handler.
                    onBannerFailedRunnable.run();
                }
                @Override
                public void onAdLoaded(Ad ad) {}
                @Override
                public void onAdClicked(Ad ad) {}
            });
            adView.loadAd();
        }
        else{
            adView=null;
        }
        return adView;
    }

    @Override
    public void showInterstitial() {
        KLog.i("facebook interstitial");
        if(interstitialAd!=null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
            // The listener is attached after show(); on dismissal it starts the next load before
            // the close runnable runs, so a reload is already under way.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if(onErrorInterstitialRunnable!=null)
                        onErrorInterstitialRunnable.run();
                    KLog.i("onError");
                }
                @Override
                public void onAdLoaded(Ad ad) {
                    KLog.i("onAdLoaded");
                }
                @Override
                public void onAdClicked(Ad ad) {
                }
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    cacheInterstitial();
                    if(onCloseInterstitialRunnable!=null)
                        onCloseInterstitialRunnable.run();
                    KLog.i("onInterstitialDismissed");
                }
            });
        }
        else {
            // Nothing has loaded, so this drops the pending object and starts again; the listener
            // shows the ad once it loads instead of waiting for another call.
            cacheInterstitial();
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    if(onErrorInterstitialRunnable!=null)
                        onErrorInterstitialRunnable.run();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    cacheInterstitial();
                    if(onCloseInterstitialRunnable!=null)
                        onCloseInterstitialRunnable.run();
                    Log.i("test","onColseFacebook");
                }
            });
        }


    }

    @Override
    public void cacheInterstitial() {
        // Each call creates a new object, which drops the previous one together with its listener;
        // loadAd starts the request and returns.
        interstitialAd=new InterstitialAd(context,INTERSTITIAL_ID);
        interstitialAd.loadAd();
    }


}
