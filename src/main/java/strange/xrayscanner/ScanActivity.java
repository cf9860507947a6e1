/*
 * Shows a chosen body-part picture and slides it sideways as the device moves, using the
 * accelerometer's x reading. While a movement is under way, a looping sound plays and the torch is
 * on. Each sensor event first goes to handleAccelerometerThresholdExceeded, which starts or stops
 * these effects, and then moves the image by one pixel toward the side the reading points to. The
 * scroll range is worked out on the first scroll, once the view has its laid-out size. onPause and
 * onDestroy stop the effects and release the player and camera.
 */
package strange.xrayscanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.github.jimcoven.view.JCropImageView;
import com.socks.library.KLog;

public class ScanActivity extends Activity implements SensorEventListener {

    /**
     * Pixels moved per sensor event.
     */
    private final int SCROLL_DISTANCE = 1;
    /**
     * Compared with the x acceleration, which Android reports in m/s².
     */
    private final double ACCELEROMETER_THRESHOLD = 1.8;
    /**
     * Zero means the scale is not worked out yet, and scrollImage recomputes it on each call until
     * it is nonzero.
     */
    private float scale = 0;
    private JCropImageView scanImage;
    private MediaPlayer scanMediaPlayer;
    private float lastX = 0;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private boolean effectsOn = false;
    private CameraHandler cameraHandler;
    /**
     * The image can scroll from scrollX 0, its start, down to -maxScroll.
     */
    private float maxScroll;


    private float finalWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        scanImage = findViewById(R.id.image_view);

        Intent i = getIntent();
        // With no extra the left hand is shown; a value outside 1 to 5 keeps whatever image the
        // layout sets.
        int body_part = i.getIntExtra("extra", 1);
        switch (body_part) {
            case 1:
                scanImage.setImageResource(R.drawable.hand_left);
                break;
            case 2:
                scanImage.setImageResource(R.drawable.hand_right);
                break;
            case 3:
                scanImage.setImageResource(R.drawable.head);
                break;
            case 4:
                scanImage.setImageResource(R.drawable.foot_left);
                break;
            case 5:
                scanImage.setImageResource(R.drawable.foot_right);
                break;
        }

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            // get the accelerometer
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            // the device lacks an accelerometer
            Toast.makeText(this, "Ops! Something went wrong.", Toast.LENGTH_LONG).show();
        }

        // Looping lets the sound last for the whole movement; it is paused, not stopped, so
        // start() resumes it.
        scanMediaPlayer = MediaPlayer.create(this,R.raw.scan_sound);
        scanMediaPlayer.setLooping(true);

        cameraHandler = new CameraHandler(this);

        // Unscaled width; scrollImage replaces it with the width after scaling.
        finalWidth = scanImage.getDrawable().getIntrinsicWidth();

        sensorManager.registerListener(this, accelerometer,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The accelerometer is heard only while the screen shows; onResume registers it again. A
        // scan movement under way stops here, and the next one starts its sound and torch again.
        sensorManager.unregisterListener(this);
        if(effectsOn){
            scanMediaPlayer.pause();
            cameraHandler.turnOffFlash();
            effectsOn = false;
        }
        // The torch is switched off on another thread, so isFlashOn can still be true just after
        // the call above; the worker acts only while the torch is on, so this extra request
        // changes nothing further.
        if(cameraHandler.isFlashOn()){
            cameraHandler.turnOffFlash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are released after onPause has already paused the player and asked for the torch to
        // be turned off.
        scanMediaPlayer.release();
        cameraHandler.release();
        // onPause has already unregistered this listener; unregistering again here does no harm.
        sensorManager.unregisterListener(this);
    }

    /**
     * Positive values move scrollX toward 0, and negative values move it toward -maxScroll.
     * Example: with view height 1000, drawable 800×500, and view width 1080, scale is 2,
     * finalWidth is 1600 and maxScroll is 515.
     */
    private void scrollImage(int value) {
        // This is done here, not in onCreate, because the view has no height before layout; a 0
        // height gives scale 0, and the value is tried again on the next call.
        if (scale == 0) {
            scale = (float) scanImage.getHeight() / scanImage.getDrawable().getIntrinsicHeight();
            KLog.i(scale + " scale");
            KLog.i(scanImage.getHeight());
            KLog.i(scanImage.getDrawable().getIntrinsicHeight());
            finalWidth = scanImage.getDrawable().getIntrinsicWidth() * scale;
            // Stops 5 pixels short of the image's far edge.
            maxScroll = (finalWidth - scanImage.getWidth()) - 5;
        }
        if (value < 0) {
            if (scanImage.getScrollX() > -maxScroll)
                scanImage.scrollBy(value, 0);
        } else {
            // Only moves while scrollX is below 0, so the image never passes its start.
            if (scanImage.getScrollX() < 0)
                scanImage.scrollBy(value, 0);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Effects are updated from the position before this event's scroll; the returned flag is
        // not read here.
        handleAccelerometerThresholdExceeded(event);

        if (event.values[0] > ACCELEROMETER_THRESHOLD) {
            //LEFT
            scrollImage(SCROLL_DISTANCE);
        } else if (event.values[0] < -ACCELEROMETER_THRESHOLD) {
            //RIGHT
            scrollImage(-SCROLL_DISTANCE);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Starts effects when |x| rises past the threshold from at or below it, and stops them when it
     * falls back below, or when the image is at either end. Example: lastX 0.5 and a reading of
     * -2.1 start them and return true; a next reading of 1.0 then stops them.
     */
    private boolean handleAccelerometerThresholdExceeded(SensorEvent event) {

        // Before the first scroll, maxScroll is 0, so any scrollX counts as an end here once
        // effects are on.
        if (scanImage.getScrollX() >= 0 && effectsOn) {
            KLog.d("SCAN STOP");
            scanMediaPlayer.pause();
            cameraHandler.turnOffFlash();
            effectsOn = false;
        } else if (scanImage.getScrollX() <= -maxScroll && effectsOn) {
            KLog.d("SCAN STOP");
            scanMediaPlayer.pause();
            cameraHandler.turnOffFlash();
            effectsOn = false;
        } else {

            float actualX = Math.abs(event.values[0]);
            float oldLastX = Math.abs(lastX);

            // Updated only in this branch, so while effects are on at an end the previous reading
            // is kept.
            lastX = event.values[0];


            if (Math.abs(oldLastX) <= ACCELEROMETER_THRESHOLD) { //If last motion speed is below ACCELEROMETER_THRESHOLD
                if (actualX > ACCELEROMETER_THRESHOLD && !effectsOn) { //If actual speed is above ACCELEROMETER_THRESHOLD
                    KLog.d("SCAN START");
                    scanMediaPlayer.start();
                    cameraHandler.turnOnFlash();
                    effectsOn = true;
                }
                return actualX > ACCELEROMETER_THRESHOLD;
            } else {
                if (actualX < ACCELEROMETER_THRESHOLD && effectsOn) { //If actual speed is below ACCELEROMETER_THRESHOLD
                    KLog.d("SCAN STOP");
                    scanMediaPlayer.pause();
                    cameraHandler.turnOffFlash();
                    effectsOn = false;
                }
                return actualX < ACCELEROMETER_THRESHOLD;
            }
        }
        // Reached only at an end after the effects were stopped.
        return true;
    }
}
