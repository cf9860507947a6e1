package handling;

import android.content.Context;
import android.view.View;

/**
 * One ad network: interstitials and banners. The runnables set here are run by the subclasses when
 * an interstitial fails or closes, and when a banner fails.
 */
public abstract class HandlerAbstractClass {
    protected Context context;
    protected String INTERSTITIAL_ID;
    protected String BANNER_ID;
    protected Runnable onErrorInterstitialRunnable=null;
    protected Runnable onCloseInterstitialRunnable=null;
    protected Runnable onBannerFailedRunnable=null;

    public HandlerAbstractClass(Context context, String interstitial_ID, String banner_ID) {
        this.context=context;
        INTERSTITIAL_ID=interstitial_ID;
        BANNER_ID=banner_ID;
    }
    public void setOnInterstitialErrorRunnable(Runnable onError){
        onErrorInterstitialRunnable=onError;
    }
    public void setOnCloseInterstitialRunnable(Runnable onClose){
        onCloseInterstitialRunnable=onClose;
    }
    public void setOnBannerFailedRunnable(Runnable onBannerFailed){
        onBannerFailedRunnable=onBannerFailed;
    }
    public abstract void showInterstitial();
    public abstract View showBanner(View adViewOld);
    public abstract void cacheInterstitial();
}
