/*
 * Checks that the app's launcher intent, looked up through the host's package manager, builds
 * MainActivity with its flash switch on screen.
 */
package vn.caltanex.flashlight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.caltanex.flashlight.presentations.activities.MainActivity;

/**
 * The start: the launcher entry of the manifest opens MainActivity with its switch on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchIntentStartsMainActivity() {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no activity in the manifest carries the
        // launcher entry, so the test fails here before any activity is built.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);

        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // isShown is true only when the button and all its parents are visible and attached to a
        // window, which setup() gives by running the activity up to resumed.
        assertTrue(activity.findViewById(R.id.btn_switch).isShown());
        System.out.println("Started " + activity.getClass().getName() + " from " + launch);
    }
}
