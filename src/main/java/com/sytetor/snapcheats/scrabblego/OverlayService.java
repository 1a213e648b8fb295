package com.sytetor.snapcheats.scrabblego;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.sytetor.snapcheats.scrabblego.util.OverlayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screenshot mode: runs while the game is played. It shows ScreenshotOverlay in an overlay window
 * and opens AssistActivity for each new screenshot, whether taken with the device's buttons or, with
 * shake for screenshot on and a capture permission handed over, by shaking the device.
 */
public class OverlayService extends Service implements SensorEventListener {
    private static final String CHANNEL_ID = "screenshot_mode";
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long SHAKE_INTERVAL_MS = 1000;

    private static boolean running = false;
    /**
     * The granted screen capture request's result, waiting for the next start of the service.
     */
    private static Intent capturePermission = null;

    private ScreenshotOverlay overlay;
    private ContentObserver screenshotObserver;
    /**
     * Images added before the service started (seconds, as MediaStore's DATE_ADDED) are not new.
     */
    private long startTime;
    private long lastScreenshotId = -1;

    private SensorManager sensorManager;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;
    /**
     * The screen's latest frame, kept until the next one arrives.
     */
    private Image latestFrame;
    private long lastShakeTime = -SHAKE_INTERVAL_MS;

    /**
     * @return Whether screenshot mode is running
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Hands a granted screen capture over to the next start of the service.
     *
     * @param data The result data of the screen capture request
     */
    public static void setCapturePermission(Intent data) {
        capturePermission = data;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        startTime = System.currentTimeMillis() / 1000;

        // Placed like ScreenshotOverlay places the exit/hide layout.
        overlay = new ScreenshotOverlay(this);
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, 0, OverlayUtils.getTopOffset(this),
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        getWindowManager().addView(overlay.getOverlayView(), layoutParams);

        screenshotObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                checkForNewScreenshot();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver);

        if (AppPreferences.isShakeForScreenshot(this) && capturePermission != null) {
            startShakeCapture();
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        getContentResolver().unregisterContentObserver(screenshotObserver);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            virtualDisplay.release();
            imageReader.close();
            projection.stop();
        }
        getWindowManager().removeView(overlay.getOverlayView());
        overlay.release();
        super.onDestroy();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * Opens the assistant on the newest image if it is a screenshot added since the service started.
     */
    private void checkForNewScreenshot() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            long id = cursor.getLong(0);
            // The media store reports one new image several times.
            if (id == lastScreenshotId || cursor.getLong(2) < startTime || !"Screenshots".equalsIgnoreCase(cursor.getString(1))) {
                return;
            }
            lastScreenshotId = id;
            openAssistant(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
    }

    private void openAssistant(Uri screenshotUri) {
        Intent intent = new Intent(this, AssistActivity.class);
        intent.putExtra("screenshot_key", screenshotUri.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Mirrors the screen into an image reader and listens to the accelerometer. Screen capture needs
     * a foreground service, with a notification.
     */
    private void startShakeCapture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.shake_notification_title), NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.overlay_toggle)
                .setContentTitle(getString(R.string.shake_notification_title))
                .build());

        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        projection = projectionManager.getMediaProjection(Activity.RESULT_OK, capturePermission);
        // A capture permission serves one projection only.
        capturePermission = null;
        projection.registerCallback(new MediaProjection.Callback() {
        }, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        imageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image frame = reader.acquireNextImage();
                if (frame != null) {
                    if (latestFrame != null) {
                        latestFrame.close();
                    }
                    latestFrame = frame;
                }
            }
        }, new Handler(Looper.getMainLooper()));
        virtualDisplay = projection.createVirtualDisplay("screenshot", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * A shake is an acceleration past the threshold, at most one a second.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        long now = SystemClock.elapsedRealtime();
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime >= SHAKE_INTERVAL_MS) {
            lastShakeTime = now;
            captureScreen();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Saves the screen's latest frame as an image and opens the assistant on it.
     */
    private void captureScreen() {
        if (latestFrame == null) {
            return;
        }
        Image.Plane plane = latestFrame.getPlanes()[0];
        // Rows may be padded past the image's width.
        Bitmap bitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), latestFrame.getHeight(), Bitmap.Config.ARGB_8888);
        // The kept frame may be copied again at the next shake: read its buffer from the start.
        bitmap.copyPixelsFromBuffer(plane.getBuffer().rewind());
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, latestFrame.getWidth(), latestFrame.getHeight());

        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return;
        }
        openAssistant(Uri.fromFile(file));
    }
}
