/*
 * Robolectric tests for the AdMob, Facebook and backfill handlers, run against ad classes whose
 * loads answer later on the main looper and fill only when a test sets their static fill flag.
 * Each test builds a handler, hooks counting callbacks through listen, runs queued main-looper
 * work with idle or runOneTask and checks the counts. Banner tests also check that the returned
 * view takes the place of a placeholder inside a three-child layout.
 */
package handling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad handlers through the ad stand-ins, set to fill or not here. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger closed = new AtomicInteger();
    private final AtomicInteger failed = new AtomicInteger();
    private RelativeLayout parent;
    private View placeholder;

    @Before
    public void noFill() {
        // Both fill flags are static and outlive a test, so each test starts with no fill and opts
        // in.
        com.google.android.gms.ads.InterstitialAd.fill = false;
        com.facebook.ads.InterstitialAd.fill = false;
        // The placeholder sits between two other views, so the checks can tell that the banner
        // took index 1 without shifting its neighbours.
        parent = new RelativeLayout(context);
        parent.addView(new View(context));
        placeholder = new View(context);
        placeholder.setId(42);
        parent.addView(placeholder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90));
        parent.addView(new View(context));
    }

    private static void idle() {
        // Load and show answers are posted to the main looper, so nothing reaches the callbacks
        // until queued messages are run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends HandlerAbstractClass> T listen(T handler) {
        // Interstitial errors and banner failures share one counter, so failed cannot tell them
        // apart.
        handler.setOnCloseInterstitialRunnable(closed::incrementAndGet);
        handler.setOnInterstitialErrorRunnable(failed::incrementAndGet);
        handler.setOnBannerFailedRunnable(failed::incrementAndGet);
        return handler;
    }

    /**
     * Passes only if the banner sits at the placeholder's index with the child count unchanged,
     * and takes its id 42 and its very layout params object, whose height is now WRAP_CONTENT
     * instead of the placeholder's 90.
     */
    private void assertReplaced(View banner, Class<?> type) {
        assertTrue(type.isInstance(banner));
        assertSame(banner, parent.getChildAt(1));
        assertEquals(3, parent.getChildCount());
        assertEquals(42, banner.getId());
        assertSame(placeholder.getLayoutParams(), banner.getLayoutParams());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);
    }

    @Test
    public void adMobInterstitialShowsOnLoadClosesRecachesOrFails() {
        // With no fill, the load error reaches the error callback once the looper runs, counting
        // one failure.
        listen(new AdMobHandler(context, "i", "b")).showInterstitial();
        idle();
        assertEquals(1, failed.get());

        com.google.android.gms.ads.InterstitialAd.fill = true;
        AdMobHandler handler = listen(new AdMobHandler(context, "i", "b"));
        handler.showInterstitial();
        idle();
        assertEquals(1, closed.get());
        // Only one task runs here, so the test expects the second show to close without waiting on
        // a new load, relying on the ad cached again after the first close.
        handler.showInterstitial();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, closed.get());
    }

    @Test
    public void adMobBannerReplacesThePlaceholderAndReportsFailure() {
        AdMobHandler handler = listen(new AdMobHandler(context, "i", "b"));
        // The failure of the banner load is reported only after idle runs.
        assertReplaced(handler.showBanner(placeholder), com.google.android.gms.ads.AdView.class);
        idle();
        assertEquals(1, failed.get());
        // A view with no parent is expected to give null.
        assertNull(handler.showBanner(new View(context)));
    }

    @Test
    public void facebookInterstitialIsCachedOnConstructionAndShowsAtOnce() {
        // The load begun by the constructor answers during idle, after listen has already set the
        // callbacks.
        FacebookHandler handler = listen(new FacebookHandler(context, "i", "b"));
        idle();
        handler.showInterstitial();
        idle();
        assertEquals(1, failed.get());

        com.facebook.ads.InterstitialAd.fill = true;
        handler = listen(new FacebookHandler(context, "i", "b"));
        idle();
        // With fill, the ad is loaded before show, so show posts displayed and dismissed as one
        // task, which is enough to count a close.
        handler.showInterstitial();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, closed.get());
    }

    @Test
    public void facebookBannerReplacesThePlaceholderAndReportsFailure() {
        FacebookHandler handler = listen(new FacebookHandler(context, "i", "b"));
        assertReplaced(handler.showBanner(placeholder), com.facebook.ads.AdView.class);
        idle();
        assertEquals(1, failed.get());
        assertNull(handler.showBanner(new View(context)));
    }

    @Test
    public void backfillShowsTheSecondNetworkWhenTheFirstHasNoFill() {
        // Only Facebook fills here, so the AdMob first choice fails and the close must come from
        // the Facebook ad; the first idle lets the Facebook cache load.
        com.facebook.ads.InterstitialAd.fill = true;
        BackfillHandler adMobFirst = new BackfillHandler(context,
                new AdMobHandler(context, "i", "b"), new FacebookHandler(context, "i", "b"));
        adMobFirst.setOnCloseInterstitialListener(closed::incrementAndGet);
        idle();
        adMobFirst.showInterstital();
        idle();
        assertEquals(1, closed.get());

        com.facebook.ads.InterstitialAd.fill = false;
        com.google.android.gms.ads.InterstitialAd.fill = true;
        BackfillHandler facebookFirst = new BackfillHandler(context,
                new FacebookHandler(context, "i", "b"), new AdMobHandler(context, "i", "b"));
        facebookFirst.setOnCloseInterstitialListener(closed::incrementAndGet);
        // With Facebook first, the test calls cacheInterstitial itself before showing, and AdMob
        // is the one that fills.
        facebookFirst.cacheInterstitial();
        idle();
        facebookFirst.showInterstital();
        idle();
        assertEquals(2, closed.get());

        // The returned view is not checked; after idle, the Facebook banner's failure is expected
        // to have put an AdMob banner at the placeholder's index.
        facebookFirst.showBanner(placeholder);
        idle();
        assertReplaced(parent.getChildAt(1), com.google.android.gms.ads.AdView.class);
    }
}
