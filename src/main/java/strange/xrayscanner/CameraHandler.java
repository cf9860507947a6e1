/*
 * Switches the camera torch through the old Camera API. The constructor records whether a flash
 * exists and opens the camera once. turnOnFlash and turnOffFlash each hand their work to a new
 * thread, and that thread locks the handler before it sets the flash mode and starts or stops the
 * preview. release closes the camera under the same lock.
 */
package strange.xrayscanner;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraHandler {

    private Camera camera;
    private boolean isFlashOn;
    /**
     * Written by callers without the lock and read by the workers inside it, so a late worker sees
     * the newest request and skips an outdated one.
     */
    private volatile boolean flashWanted;
    private boolean hasFlash;
    Camera.Parameters params;
    Context context;

    public CameraHandler(Context context){
        this.context = context;
        hasFlash = context.getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // If opening fails, camera stays null and every later flash request and release does
        // nothing.
        getCamera();
    }

    public synchronized void release(){
        if(camera != null){
            camera.release();
            camera = null;
        }
    }

    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                // If this call throws, camera is open but params stays null, and the workers then
                // return without touching the camera.
                params = camera.getParameters();
            } catch (RuntimeException e) {

            }
        }
    }

    /**
     * Each call starts a new thread. isFlashOn is set only after the parameters are applied, so
     * isFlashOn() can still report false just after this returns. The threads take turns and act
     * only on the last call made, so an off right after an on leaves the torch off.
     */
    public void turnOnFlash(){
        if(hasFlash) {
            flashWanted = true;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (CameraHandler.this) {
                        if (flashWanted && !isFlashOn && camera != null) {
                            // A null here means getCamera could not read the parameters, so the
                            // torch is left as it is.
                            if (params == null) {
                                return;
                            }
                            // Parameters are read again here instead of reusing the stored copy,
                            // so settings changed since opening are kept.
                            params =  camera.getParameters();
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(params);
                            camera.startPreview();
                            isFlashOn = true;
                        }
                    }
                }
            });
            t.start();
        }
    }

    public void turnOffFlash(){
        flashWanted = false;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (CameraHandler.this) {
                    // Unlike turnOnFlash, the hasFlash check is made on the worker thread, so a
                    // thread starts even on a device without a flash.
                    if (hasFlash && !flashWanted && isFlashOn && camera != null) {
                        if (params == null) {
                            return;
                        }
                        params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                        isFlashOn = false;
                    }
                }
            }
        });
        t.start();
    }

    public boolean isFlashOn(){
        return isFlashOn;
    }

}
