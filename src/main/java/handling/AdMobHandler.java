/*
 * Serves AdMob interstitial and banner ads through the shared handler interface. cacheInterstitial
 * replaces the held interstitial with a fresh one and starts its request. showInterstitial either
 * shows an ad that has already loaded or starts a new load and shows the ad when it arrives. Both
 * paths reload after the ad closes and pass load failures and closes to the runnables kept in the
 * base class. showBanner swaps a placeholder view in its parent for a new banner.
 */
package handling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobHandler extends HandlerAbstractClass {
    /**
     * Stays null until the first cacheInterstitial, because the constructor loads nothing, and is
     * replaced by every later call.
     */
    private InterstitialAd interstitialAd;

    public AdMobHandler(Context context, String interstitial_ID, String banner_ID) {
        super(context, interstitial_ID, banner_ID);
    }

    @Override
    public void showInterstitial(){
        if(interstitialAd!=null && interstitialAd.isLoaded()){
            interstitialAd.show();
            // The listener is attached after show(), and its onAdClosed reloads, so the next
            // showInterstitial can take this branch at once.
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if(onErrorInterstitialRunnable!=null)
                        onErrorInterstitialRunnable.run();
                }
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    cacheInterstitial();
                    if(onCloseInterstitialRunnable!=null)
                        onCloseInterstitialRunnable.run();
                }
            });
        }
        else{
            // No ad is ready, so a new request starts, and this listener shows the ad as soon as
            // it loads; each call in this state begins another load and replaces the held ad.
            cacheInterstitial();
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    interstitialAd.show();
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if(onErrorInterstitialRunnable!=null)
                        onErrorInterstitialRunnable.run();
                }
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    cacheInterstitial();
                    if(onCloseInterstitialRunnable!=null)
                        onCloseInterstitialRunnable.run();
                }
            });
        }
    }
    @Override
    public View showBanner(View adViewOld) {
        AdView adView=new AdView(context);
        adView.setAdUnitId(BANNER_ID);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout.LayoutParams adParams;
        ViewGroup vg;

        // Only an attached placeholder is replaced; a detached one gives back null and no request
        // is made.
        vg=(ViewGroup)adViewOld.getParent();
        if (vg!=null){
            int id=adViewOld.getId();
            // The cast requires the placeholder to sit in a RelativeLayout; its layout rules are
            // reused with the height set to wrap the banner.
            adParams=(RelativeLayout.LayoutParams)adViewOld.getLayoutParams();
            adParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            adView.setLayoutParams(adParams);
            // The index is read before removal so the banner goes back at the same position, and
            // copying the id keeps any rules that refer to it working.
            int index = vg.indexOfChild(adViewOld);
            vg.removeView(adViewOld);
            adView.setId(id);
            vg.addView(adView,index);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // BackfillHandler uses this runnable to hand the same slot to its second
                    // handler.
                    if(onBannerFailedRunnable!=null)
                        onBannerFailedRunnable.run();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else{
            adView=null;
        }
        return adView;
    }
    @Override
    public void cacheInterstitial(){
        interstitialAd=new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
        AdRequest adRequest=new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
