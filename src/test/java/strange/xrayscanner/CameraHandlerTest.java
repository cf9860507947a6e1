/*
 * Tests CameraHandler's torch switching with Robolectric's camera shadow, reading the flash mode
 * back through a fresh Camera.open. Switching runs on threads the handler starts, so tests poll
 * isFlashOn or join the new threads before asserting. Shadow classes make the camera fail to open
 * or answer slowly, to cover failure and call order.
 */
package strange.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** The torch, through the legacy Camera API on a background thread. */
@RunWith(RobolectricTestRunner.class)
public class CameraHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A phone whose camera is held by another app. */
    @Implements(Camera.class)
    public static class BusyCamera {
        @Implementation
        protected static Camera open() {
            // Throwing from open gives the failure the framework reports when the camera cannot be
            // reached.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** A camera slow to answer, so that a later thread can overtake an earlier one. */
    @Implements(Camera.class)
    public static class SlowCamera extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            try {
                // The 200 ms delay on each parameter read gives the off thread time to overtake
                // the on thread started before it.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the interrupted thread can still see it.
                Thread.currentThread().interrupt();
            }
            return super.getParameters();
        }
    }

    private static boolean awaitFlash(CameraHandler handler, boolean on) throws InterruptedException {
        // Polls up to 50 times at 10 ms, about half a second, and returns the state even if it
        // never matched, leaving the verdict to the caller.
        for (int i = 0; i < 50 && handler.isFlashOn() != on; i++) {
            Thread.sleep(10);
        }
        return handler.isFlashOn();
    }

    @Test
    public void torchTurnsOnAndOff() throws Exception {
        // The handler checks the flash feature; the third test leaves it unset and the torch stays
        // off.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraHandler handler = new CameraHandler(context);

        handler.turnOnFlash();
        assertTrue(awaitFlash(handler, true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());

        handler.turnOffFlash();
        assertFalse(awaitFlash(handler, false));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open().getParameters().getFlashMode());
    }

    @Test
    @Config(shadows = SlowCamera.class)
    public void offRightAfterOnLeavesTheTorchOff() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraHandler handler = new CameraHandler(context);
        // Threads alive now; any new ones after the two calls are the handler's and are joined for
        // up to five seconds each.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        handler.turnOnFlash();
        handler.turnOffFlash();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread)) {
                thread.join(5000);
            }
        }
        assertFalse(handler.isFlashOn());
        // assertNotEquals accepts any mode but torch, so the last call must win whichever thread
        // finishes first.
        assertNotEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
    }

    @Test
    public void withoutFlashTheTorchStaysOff() throws Exception {
        CameraHandler handler = new CameraHandler(context);
        handler.turnOnFlash();
        // No flash feature is declared, so isFlashOn stays false through the whole wait.
        assertFalse(awaitFlash(handler, true));
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void whenTheCameraCannotOpenTheTorchStaysOff() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraHandler handler = new CameraHandler(context);
        handler.turnOnFlash();
        // Opening throws, so the torch never lights and no error escapes the handler's thread.
        assertFalse(awaitFlash(handler, true));
    }
}
