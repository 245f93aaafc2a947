/*
 * Drives MainActivity on the phone that Device sets up: the switch with its throttle, icon and
 * sounds, the permission and no-flash dialogs, double back to exit, the on and off broadcasts, the
 * settings icon and teardown. Each test calls Device.setUp before building the activity, since
 * flash support and permission are read while it starts. Timed steps such as the torch coming on
 * 80 ms after start are reached by moving the main looper on with Device.idle.
 */
package vn.caltanex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.presentations.activities.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Takes the newest AlertDialog, checks that it is showing with the text of messageId, resolved
     * in the dialog's own context, and returns it so the test can press one of its buttons.
     */
    private static AlertDialog dialogWith(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void switchTogglesTorchWithSoundAndIcon() {
        Device.setUp(true, true);
        MainActivity activity = start().get();
        ImageButton button = activity.findViewById(R.id.btn_switch);
        // The torch comes on by itself 80 ms after start, so the first tap below turns it off.
        Device.idle(80);
        assertTrue(Device.torch());
        assertEquals(R.drawable.ic_on, Device.icon(button));

        Device.tap(button);
        assertFalse(Device.torch());
        assertEquals(R.drawable.ic_off, Device.icon(button));
        // Only 100 ms separate this tap from the accepted one, which is inside the 300 ms window,
        // so it is dropped.
        Device.idle(100);
        Device.tap(button);
        assertFalse("a second tap within 300 ms does nothing", Device.torch());

        // Another 300 ms puts the next tap 400 ms after the last accepted one, past the window, so
        // it turns the torch back on.
        Device.idle(300);
        Device.tap(button);
        assertTrue(Device.torch());
        assertEquals(R.drawable.ic_on, Device.icon(button));
        // Only accepted taps play a sound: on at start, off on the first tap, on on the third; the
        // dropped tap adds nothing.
        assertEquals(Arrays.asList(Device.sound(R.raw.on), Device.sound(R.raw.off), Device.sound(R.raw.on)),
                Device.sounds);
    }

    @Test
    public void deniedPermissionAsksAgainOnOkAndClosesOnCancel() {
        Device.setUp(true, false);
        MainActivity activity = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // Robolectric never answers a permission request, so the test hands the result to the
        // activity itself, with the same request code and permissions it asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Device.tap(dialogWith(R.string.text_need_to_accept_permission).getButton(DialogInterface.BUTTON_POSITIVE));
        // A different request object shows that OK asked for the permission again rather than
        // closing.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.isFinishing());

        // A second denial brings the same dialog back, and this time Cancel finishes the activity
        // without ever lighting the torch.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Device.tap(dialogWith(R.string.text_need_to_accept_permission).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertFalse(Device.torch());
    }

    @Test
    public void grantedPermissionTurnsTorchOnAfter80Ms() {
        Device.setUp(true, false);
        MainActivity activity = start().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // 79 ms leaves the torch off and the 80th ms turns it on, which pins the delay after a
        // grant to exactly 80 ms.
        Device.idle(79);
        assertFalse(Device.torch());
        Device.idle(1);
        assertTrue(Device.torch());
    }

    @Test
    public void deviceWithoutFlashWarnsAndClosesOnOk() {
        Device.setUp(false, true);
        MainActivity activity = start().get();

        Device.tap(dialogWith(R.string.text_error_device_not_support).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertFalse(Device.torch());
    }

    @Test
    @Config(instrumentedPackages = "vn.caltanex.flashlight") // its System.currentTimeMillis() follows the host clock
    public void backTwiceWithinThreeSecondsCloses() {
        Device.setUp(true, true);
        MainActivity activity = start().get();
        String hint = activity.getString(R.string.text_back_to_exit);

        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // 3.5 s is past the 3 s window, so this press only counts as a new first press; the press
        // after a further 2.5 s falls inside the window and finishes the activity.
        Device.idle(3500);
        activity.onBackPressed();
        assertFalse("a press after 3 s only shows the hint again", activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        Device.idle(2500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashSwitchedElsewhereMovesOnlyTheIcon() {
        Device.setUp(true, true);
        MainActivity activity = start().get();
        ImageButton button = activity.findViewById(R.id.btn_switch);
        Device.idle(80);

        // The two broadcasts change only the icon: after the OFF one the button shows ic_off while
        // the torch, lit at 80 ms, stays on.
        activity.sendBroadcast(new Intent("vn.caltanex.flashlight.OFF_RECEIVER"));
        Device.idle(0);
        assertEquals(R.drawable.ic_off, Device.icon(button));
        assertTrue(Device.torch());

        activity.sendBroadcast(new Intent("vn.caltanex.flashlight.ON_RECEIVER"));
        Device.idle(0);
        assertEquals(R.drawable.ic_on, Device.icon(button));
    }

    @Test
    public void settingsIconOpensSettings() {
        Device.setUp(true, true);
        MainActivity activity = start().get();

        Device.tap(activity.findViewById(R.id.im_settings));
        // getNextStartedActivity hands back the intent the tap started without running that
        // activity, so only its target class is checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void leavingTheScreenTurnsTheTorchOff() {
        Device.setUp(true, true);
        ActivityController<MainActivity> controller = start();
        Device.idle(80);
        assertTrue(Device.torch());

        // Pause, stop and destroy run together here, so the test shows the torch is off after them
        // but not which step turns it off.
        controller.pause().stop().destroy();
        assertFalse(Device.torch());
    }

    @Test
    public void noCameraListedShowsErrorAndKeepsRunning() {
        Device.setUp(true, true);
        // Removing camera "0" after setUp leaves the camera manager with none by the time the
        // activity tries to switch on at 80 ms.
        shadowOf(Device.cameraManager()).removeCamera("0");
        MainActivity activity = start().get();
        Device.idle(80);

        assertEquals(activity.getString(R.string.text_error_cannot_turn_on), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
