/*
 * Tests the home-screen widget: its manifest entry and provider info, the toggle broadcast that
 * WidgetProvider handles, and what happens without flash or permission. The Launcher shadow keeps
 * the last RemoteViews the app pushes, and widgetButton inflates them into a new FrameLayout on
 * each call, so every read shows the latest push. toggle sends the action to the provider
 * directly, while widgetButtonTogglesTheTorch reaches it by tapping the inflated button.
 */
package vn.caltanex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.presentations.widgets.WidgetProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest {
    /**
     * The action WidgetProvider reacts to; toggle() sends it to that class explicitly.
     */
    private static final String TOGGLE = "vn.caltanex.flashlight.WIDGET_BROADCAST_ACTION";

    /** The home screen: keeps what the app pushes to its widget by ComponentName, which Robolectric drops. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Static, so it outlives a test until the app pushes new views; a test reads it only after
         * its own update or toggle.
         */
        static RemoteViews shown;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            shown = views;
        }
    }

    private static ImageButton widgetButton(Application app) {
        // apply inflates a new view tree on each call, so the button must be fetched again after
        // every tap to see the new icon.
        return Launcher.shown.apply(app, new FrameLayout(app)).findViewById(R.id.btn_widget_switch);
    }

    private static void toggle(Application app) {
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction(TOGGLE));
        Device.idle(0);
    }

    @Test
    public void manifestRegistersTheWidgetWithItsLayout() throws Exception {
        Application app = Device.setUp(true, true);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        ActivityInfo receiver = app.getPackageManager()
                .queryBroadcastReceivers(update, PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(WidgetProvider.class.getName(), receiver.name);

        XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the document start and any text up to the root element, whose attributes are read
        // next.
        while (info.next() != XmlResourceParser.START_TAG) { }
        assertEquals(R.layout.widget_layout,
                info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
    }

    @Test
    public void widgetButtonTogglesTheTorch() {
        Application app = Device.setUp(true, true);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()));
        Device.idle(0);

        Device.tap(widgetButton(app));
        assertFalse("on 50 ms later", Device.torch());
        // The torch comes on 50 ms after the tap, not at once.
        Device.idle(50);
        assertTrue(Device.torch());
        assertEquals(R.drawable.ic_on, Device.icon(widgetButton(app)));

        // 300 ms pass before the next tap, clear of the click throttle.
        Device.idle(300);
        Device.tap(widgetButton(app));
        assertFalse(Device.torch());
        assertEquals(R.drawable.ic_off, Device.icon(widgetButton(app)));
    }

    @Test
    public void withoutFlashItOnlyTellsSo() {
        Application app = Device.setUp(false, true);
        toggle(app);
        // The 50 ms wait gives any delayed turn-on time to run, so the torch staying off is shown
        // and not just early.
        Device.idle(50);

        assertEquals(app.getString(R.string.text_widget_error_device_not_support), ShadowToast.getTextOfLatestToast());
        assertFalse(Device.torch());
    }

    @Test
    public void withoutPermissionTellsThenOpensMainScreen() {
        Application app = Device.setUp(true, false);
        toggle(app);

        assertEquals(app.getString(R.string.text_widget_require_permission), ShadowToast.getTextOfLatestToast());
        // The main screen opens exactly 1000 ms after the toast: nothing at 999 ms, the start at
        // 1000.
        Device.idle(999);
        assertNull(shadowOf(app).getNextStartedActivity());
        Device.idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Device.torch());
    }
}
