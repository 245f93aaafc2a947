/*
 * Prepares the Robolectric host for each test and offers helpers that tests call after it. setUp
 * must come first, before any activity is built: it sets the flash feature, adds camera "0", may
 * grant CAMERA, resets the shared sound list and moves the clock on. idle and tap drive the main
 * looper, and torch, icon and sound read results back from the shadows.
 */
package vn.caltanex.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets the Robolectric host up as a phone: a flash, one camera, the camera permission, the two
 * toggle sounds, and a clock that has run for a while.
 */
final class Device {
    /** The sounds played since setUp, in order. */
    static final List<DataSource> sounds = new ArrayList<>();
    /** ClickThrottle's last tap outlives a test, while the host's clock starts again in each. */
    private static long uptime = 10_000;

    static Application setUp(boolean flash, boolean cameraPermission) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        // Camera "0" is the one torch() reads; a test that wants no camera removes it after setUp.
        shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        if (cameraPermission) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        sounds.clear();
        // Every MediaPlayer given a data source asks this provider, so the list records the sounds
        // in the order they were set up to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        // Each setUp adds 100 s, giving 110 000 in the first test and 210 000 in the next, so a
        // test's first tap always lies far past any earlier test's last tap.
        uptime += 100_000;
        SystemClock.setCurrentTimeMillis(uptime);
        return app;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap lets the looper run, as a device does: butterknife re-enables clicks from there. */
    static void tap(View view) {
        view.performClick();
        idle(0);
    }

    static DataSource sound(int rawId) {
        // The host names a player made by MediaPlayer.create after its resource.
        return DataSource.toDataSource("android.resource://vn.caltanex.flashlight/" + rawId);
    }

    static CameraManager cameraManager() {
        return RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
    }

    static boolean torch() {
        try {
            return shadowOf(cameraManager()).getTorchMode("0");
        } catch (NullPointerException neverSwitched) {
            return false;
        }
    }

    static int icon(ImageView view) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so an icon compares
        // directly with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
