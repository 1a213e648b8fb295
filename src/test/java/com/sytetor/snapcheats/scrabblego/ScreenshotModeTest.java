/*
 * Robolectric tests that drive screenshot mode end to end: the title screen's snap button, the
 * overlay service and its window, the media-store watcher, shake capture and the
 * capture-permission screen. Helpers register a launchable game and click through the title
 * screen. Each test then builds the service itself, because Robolectric only records a started
 * service without creating it. The overlay is taken as the newest view the shadow window manager
 * holds. Clicks idle the main looper so that posted UI changes land before any assertion. The
 * shadow application's queues of started activities and services are consumed in order, so each
 * read takes the next entry.
 */
package com.sytetor.snapcheats.scrabblego;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sytetor.snapcheats.scrabblego.launcher.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The game as a user has it installed: a package with a launcher activity. */
    private void installGame() {
        // Registers an activity under the game's package with a MAIN/LAUNCHER filter, so a launch
        // lookup for that package finds it; without this the title screen takes the not-installed
        // path.
        ComponentName game = new ComponentName(GameLauncher.getGamePackageName(), "Game");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, filter);
    }

    /** A user with storage permission taps "snap to game" on the title screen. */
    private ActivityController<TitleActivity> snapToGame() {
        // Granted before the activity is built, so the permission already holds when the title
        // screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
        // Runs tasks posted during setup, so the click lands on a fully started screen.
        shadowOf(getMainLooper()).idle();
        title.get().findViewById(R.id.textview_switch).performClick();
        return title;
    }

    private View overlayView() {
        WindowManager wm = (WindowManager) app.getSystemService(Application.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
        // The service adds its overlay after any earlier windows, so the last entry is taken.
        return views.get(views.size() - 1);
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling for a second also runs tasks delayed up to that long, not only the pending ones.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void snapToGameStartsServiceAndGameUnderAnOverlayThatHidesShowsInstructsAndExits() {
        installGame();
        ActivityController<TitleActivity> title = snapToGame();
        // startService only queues the intent here; the service is created by hand below.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GameLauncher.getGamePackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // create() alone runs onCreate, which is where the overlay is added and isRunning turns
        // true.
        ServiceController<OverlayService> controller = Robolectric.buildService(OverlayService.class).create();
        assertTrue(OverlayService.isRunning());
        View overlay = overlayView();
        shadowOf(getMainLooper()).idle();
        View level = overlay.findViewById(R.id.overlay_level_layout);
        View hidden = overlay.findViewById(R.id.overlay_hidden_layout);
        click(overlay, R.id.button_hide);
        // Hiding uses GONE for the level layout, while showing uses INVISIBLE for the hidden one;
        // both states are asserted exactly.
        assertEquals(View.GONE, level.getVisibility());
        assertEquals(View.VISIBLE, hidden.getVisibility());
        click(overlay, R.id.button_show);
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(View.INVISIBLE, hidden.getVisibility());

        // This device has no home key: power + volume down first, power + home after "didn't work"
        ImageView instructions = overlay.findViewById(R.id.imageview_screenshot_instructions);
        click(overlay, R.id.button_how);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_screenshot_instructions).getVisibility());
        // getCreatedFromResId reports which drawable resource the image was loaded from.
        assertEquals(R.drawable.take_a_screenshot_01, shadowOf(instructions.getDrawable()).getCreatedFromResId());
        click(overlay, R.id.button_didnt_work);
        assertEquals(R.drawable.take_a_screenshot_02, shadowOf(instructions.getDrawable()).getCreatedFromResId());
        // The second step hides "didn't work", so no third image can be requested.
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.button_didnt_work).getVisibility());
        click(overlay, R.id.button_hide_instructions);
        assertEquals(View.GONE, overlay.findViewById(R.id.layout_screenshot_instructions).getVisibility());

        click(overlay, R.id.button_exit);
        // isStoppedBySelf only records stopSelf; destroy still has to be driven through the
        // controller.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // isRunning turns false only once onDestroy has run.
        assertFalse(OverlayService.isRunning());
        assertFalse(overlay.isAttachedToWindow());

        // Coming back to the title screen stops screenshot mode too
        while (shadowOf(app).getNextStoppedService() != null) {
            // the stops of earlier resumes
        }
        // The loop above drains stops recorded by earlier resumes, so the stop read next comes
        // from this resume alone.
        title.pause().resume();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void gameNotInstalledTellsTheUserAndStartsNothing() {
        // No installGame here, so the launch lookup finds nothing.
        snapToGame();
        assertEquals(app.getString(R.string.game_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newScreenshotWhileRunningOpensTheAssistantOnIt() {
        // The media store: its newest image comes first
        final Object[][] newest = new Object[1][];
        // Replaces the provider for the media authority; query ignores all its arguments and
        // returns the single row last put in newest[0].
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor images = new MatrixCursor(new String[]{"_id", "bucket_display_name", "date_added"});
                images.addRow(newest[0]);
                return images;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Robolectric.buildService(OverlayService.class).create();
        // date_added is in seconds, hence the division of the millisecond clock by 1000.
        long now = System.currentTimeMillis() / 1000;

        newest[0] = new Object[]{41, "Camera", now};
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        // A new image in the Camera bucket starts nothing; only the Screenshots bucket does.
        assertNull(shadowOf(app).getNextStartedActivity());

        newest[0] = new Object[]{42, "Screenshots", now};
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        Intent assist = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
        // The key is the external images content URI with the row's _id, 42, appended.
        assertEquals("content://media/external/images/media/42", assist.getStringExtra("screenshot_key"));
    }

    @Test
    public void shakeWithCaptureGrantedOpensTheAssistantOnTheScreen() throws Exception {
        installGame();
        // With shake on, the snap button routes through the capture-permission screen instead of
        // starting the game directly.
        AppPreferences.setShakeForScreenshot(app, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Application.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        snapToGame();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenshotPermissionActivity.class.getName(), start.getComponent().getClassName());
        // Built from the recorded intent; during setup it asks for capture through
        // startActivityForResult.
        Activity asking = Robolectric.buildActivity(ScreenshotPermissionActivity.class, start).setup().get();
        Intent ask = shadowOf(asking).getNextStartedActivityForResult().intent;
        // The system's grant carries a projection token
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // A granted result that carries the projection binder under the system's extra key.
        shadowOf(asking).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtras(token));
        assertTrue(asking.isFinishing());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GameLauncher.getGamePackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Cleared so the next null check sees only activities started by shakes.
        shadowOf(app).clearNextStartedActivities();

        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        // Robolectric mirrors no screen into the capture's virtual display: the test draws the frame
        // the display would, into the same surface.
        Surface surface = ReflectionHelpers.<ImageReader>getField(service, "imageReader").getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        shadowOf(getMainLooper()).idle();

        // A reading of gravity alone along z is not a shake, so nothing opens.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, SensorManager.GRAVITY_EARTH}).build());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second shake a second later, on the same unchanged frame, opens the same picture again
        for (int shake = 0; shake < 2; shake++) {
            // Each pass adds 30 m/s² on x on top of gravity, and each pass must start
            // AssistActivity.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{30, 0, SensorManager.GRAVITY_EARTH}).build());
            Intent assist = shadowOf(app).getNextStartedActivity();
            assertEquals(AssistActivity.class.getName(), assist.getComponent().getClassName());
            Uri saved = Uri.parse(assist.getStringExtra("screenshot_key"));
            Bitmap shot = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(saved));
            // The centre pixel being blue shows that the saved image is the frame drawn into the
            // surface.
            assertEquals(Color.BLUE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void refusedCaptureTurnsShakeOff() {
        AppPreferences.setShakeForScreenshot(app, true);
        Intent start = new Intent(app, ScreenshotPermissionActivity.class).putExtra("switch_to_game", false);
        Activity asking = Robolectric.buildActivity(ScreenshotPermissionActivity.class, start).setup().get();
        // A cancelled result with no data, as the system returns on refusal.
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(AppPreferences.isShakeForScreenshot(app));
        assertTrue(asking.isFinishing());
        // Refusal with switch_to_game false starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
