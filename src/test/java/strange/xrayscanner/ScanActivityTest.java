/*
 * Tests ScanActivity with the phone's parts supplied through Robolectric shadows: a 1000 ms sound
 * for every MediaPlayer, an accelerometer added before each launch, and a camera flash feature.
 * The intent extra picks the scan image. Accelerometer events scroll the image one pixel each and,
 * when the tilt is strong enough, play a looping sound and light the torch. Lifecycle tests check
 * that pause, resume and destroy stop and release the player, camera and sensor listener.
 */
package strange.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The scan screen; the test gives only the phone's part: accelerometer, sound, flash. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private MediaPlayer player;

    @Before
    public void givePhone() {
        // Every data source reports a 1000 ms duration and no preparation delay, so the activity's
        // player can be created and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Captures the player the activity creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private ActivityController<ScanActivity> start(Intent intent) {
        // Added at each launch; the toast test builds the activity without start, so no
        // accelerometer exists there.
        sensors.addSensor(accelerometer);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    private static Intent withExtra(int extra) {
        return new Intent().putExtra("extra", extra);
    }

    private static int imageOf(ScanActivity activity) {
        ImageView view = activity.findViewById(R.id.image_view);
        // Images are compared by the resource id each drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void tilt(float x) {
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
    }

    /**
     * Scroll range the image allows: the image width scaled to the view's height, less the view's
     * width and 5 px. E.g. scale 2, width 400, view 500: 800 - 500 - 5 = 295.
     */
    private static float maxScroll(View view) {
        ImageView image = (ImageView) view;
        float scale = (float) image.getHeight() / image.getDrawable().getIntrinsicHeight();
        return image.getDrawable().getIntrinsicWidth() * scale - image.getWidth() - 5;
    }

    private static String flashMode() {
        // Reads the torch state through a fresh open of the camera.
        return Camera.open().getParameters().getFlashMode();
    }

    private static void awaitFlash(String mode) throws InterruptedException {
        // Polls up to two seconds, since the torch switches on a background thread.
        for (int i = 0; i < 200 && !mode.equals(flashMode()); i++) {
            Thread.sleep(10);
        }
        assertEquals(mode, flashMode());
    }

    @Test
    public void launcherOpensFullScreenAndTheExtraPicksTheImage() {
        // The launcher intent carries no extra and shows hand_left; extra 3 shows head, and 9
        // falls back to the launcher icon.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ScanActivity activity = start(launcher).get();
        assertEquals(R.drawable.hand_left, imageOf(activity));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(R.drawable.head, imageOf(start(withExtra(3)).get()));
        assertEquals(R.mipmap.ic_launcher, imageOf(start(withExtra(9)).get()));
    }

    @Test
    public void tiltScrollsOnePixelAnEventBetweenTheBounds() {
        ScanActivity activity = start(withExtra(1)).get();
        View image = activity.findViewById(R.id.image_view);
        float maxScroll = maxScroll(image);
        assertTrue(maxScroll > 0);

        // Tilts of 1 and 3 at the start leave the scroll at 0; a tilt of -3 moves it to -1, so
        // negative x scrolls towards negative scrollX and 0 is one bound.
        tilt(1);
        tilt(3);
        assertEquals(0, image.getScrollX());
        tilt(-3);
        assertEquals(-1, image.getScrollX());
        // Extra events past the range stop at minus the ceiling of maxScroll, e.g. 294.4 gives
        // -295.
        for (int i = 0; i < maxScroll + 10; i++) {
            tilt(-3);
        }
        assertEquals(-(int) Math.ceil(maxScroll), image.getScrollX());
        // Positive tilts scroll back and stop at 0.
        for (int i = 0; i < maxScroll + 10; i++) {
            tilt(3);
        }
        assertEquals(0, image.getScrollX());
    }

    @Test
    public void soundAndTorchRunWhileTiltIsPastTheThresholdAndStopAtABound() throws Exception {
        ScanActivity activity = start(withExtra(2)).get();
        // The sound is set to loop before any tilt.
        assertTrue(player.isLooping());

        tilt(-3);
        assertTrue(player.isPlaying());
        awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
        // A tilt of 1 is too weak to scroll, so sound and torch stop while the image holds its
        // place.
        tilt(1);
        assertFalse(player.isPlaying());
        awaitFlash(Camera.Parameters.FLASH_MODE_OFF);

        tilt(-3);
        assertTrue(player.isPlaying());
        awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
        float maxScroll = maxScroll(activity.findViewById(R.id.image_view));
        // One event more than the range reaches the bound, where sound and torch stop although the
        // tilt remains.
        for (int i = 0; i < maxScroll + 1; i++) {
            tilt(-3);
        }
        assertFalse(player.isPlaying());
        awaitFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    @Test
    public void pauseStopsSoundTorchAndSensorTillResumeAndDestroyReleasesEverything() throws Exception {
        ActivityController<ScanActivity> controller = start(withExtra(4));
        ScanActivity activity = controller.get();
        // A tilt of 3 lights the torch here too.
        tilt(3);
        awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);

        controller.pause();
        assertFalse(player.isPlaying());
        assertFalse(sensors.hasListener(activity));
        awaitFlash(Camera.Parameters.FLASH_MODE_OFF);
        controller.resume();
        assertTrue(sensors.hasListener(activity));

        // Read before destroy, so the camera can be checked as released afterwards.
        CameraHandler cameraHandler = ReflectionHelpers.getField(activity, "cameraHandler");
        Camera camera = ReflectionHelpers.getField(cameraHandler, "camera");
        controller.pause().stop().destroy();
        // END is the state a MediaPlayer enters once released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(sensors.hasListener(activity));
    }

    @Test
    public void withoutAccelerometerTheScreenOpensWithAToast() {
        // Built without start, so no accelerometer is registered; the image still loads and a
        // toast reports the failure.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, withExtra(5)).setup().get();
        assertEquals(R.drawable.foot_right, imageOf(activity));
        assertEquals("Ops! Something went wrong.", ShadowToast.getTextOfLatestToast());
    }
}
