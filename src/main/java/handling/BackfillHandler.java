/*
 * Chains two ad handlers so that the second takes over when the first fails. The constructor wires
 * an interstitial error of the first handler to show the second handler's interstitial. A banner
 * failure of the first passes the view it inserted to the second, which replaces that view in
 * turn.
 */
package handling;

import android.content.Context;
import android.view.View;

import com.socks.library.KLog;

public class BackfillHandler {
    private HandlerAbstractClass adHandler1=null;
    private HandlerAbstractClass adHandler2=null;
    public BackfillHandler(Context context,HandlerAbstractClass handler1,HandlerAbstractClass handler2) {
        adHandler1=handler1;
        adHandler2=handler2;
        // The first handler is required; the second may be null, and a failure then goes no
        // further.
        adHandler1.setOnInterstitialErrorRunnable(
            new Runnable() {
                @Override
                public void run() {
                    if(adHandler2!=null)
                        adHandler2.showInterstitial();
                }
            }
        );
    }
    public void cacheInterstitial(){
        adHandler1.cacheInterstitial();
        if(adHandler2!=null)
            adHandler2.cacheInterstitial();
    }
    public void showInterstital(){
        KLog.i("interstitial");
        adHandler1.showInterstitial();
    }
    public void showBanner(View adView){
        final View newAdView=adHandler1.showBanner(adView);
        // The runnable captures the view the first handler returned, so the second handler
        // replaces that banner and not the original placeholder.
        adHandler1.setOnBannerFailedRunnable(
            new Runnable() {
                @Override
                public void run() {
                    if(adHandler2!=null) {
                        adHandler2.showBanner(newAdView);
                    }
                }
            }

        );
    }
    public void setOnCloseInterstitialListener(Runnable onClose){
        adHandler1.setOnCloseInterstitialRunnable(onClose);
        if(adHandler2!=null)
            adHandler2.setOnCloseInterstitialRunnable(onClose);
    }
}
