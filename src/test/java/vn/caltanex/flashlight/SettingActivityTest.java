/*
 * Exercises SettingActivity as reached from the main screen: the sound switch, the language flags,
 * share, rate, the schedule row and back. open() runs Device.setUp, starts MainActivity, lets the
 * torch come on, taps the settings icon and builds SettingActivity from the intent that tap
 * started. Both activities stay in fields, so a test can check effects on the main screen too.
 * click taps a view and takes whatever activity the settings screen started, or null.
 */
package vn.caltanex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import vn.caltanex.flashlight.model.types.Language;
import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.presentations.activities.ScheduledActivity;
import vn.caltanex.flashlight.presentations.activities.SettingActivity;
import vn.caltanex.flashlight.utils.FlashlightUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String STORE = "play.google.com/store/apps/details?id=vn.caltanex.flashlight";

    private MainActivity main;
    private SettingActivity settings;

    /** Opens the settings as the main screen's im_settings does. */
    private Application open() {
        Application app = Device.setUp(true, true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting 80 ms lets the main screen light the torch, so the first flash tap in a test
        // turns it off.
        Device.idle(80);
        Device.tap(main.findViewById(R.id.im_settings));
        settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        return app;
    }

    private Intent click(int id) {
        Device.tap(settings.findViewById(id));
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void soundSwitchSavesIconAndSilencesToggles() {
        open();
        Switch sound = settings.findViewById(R.id.sw_sound);
        ImageView icon = settings.findViewById(R.id.im_sound);
        View flash = main.findViewById(R.id.btn_switch);
        assertTrue(sound.isChecked());

        // setChecked runs the switch's listener without a tap, which saves the choice and swaps
        // the icon at once.
        sound.setChecked(false);
        assertFalse(FlashlightUtils.isSoundEnabled(settings));
        assertEquals(R.drawable.ic_volume_off, Device.icon(icon));
        // The list is cleared so only the coming tap's sounds count, and 300 ms pass so that tap
        // is not throttled.
        Device.sounds.clear();
        Device.idle(300);
        Device.tap(flash);
        assertFalse(Device.torch());
        assertEquals(Collections.emptyList(), Device.sounds);

        // With sound back on, the next accepted tap lights the torch again and plays only the on
        // sound.
        sound.setChecked(true);
        assertEquals(R.drawable.ic_volume_up, Device.icon(icon));
        Device.idle(300);
        Device.tap(flash);
        assertEquals(Collections.singletonList(Device.sound(R.raw.on)), Device.sounds);
    }

    @Test
    public void otherFlagAsksThenRestartsMainInThatLanguage() {
        open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.im_en_check).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.im_vi_check).getVisibility());

        // The screen starts in English, so tapping the Vietnamese flag asks for confirmation;
        // Cancel keeps English and starts nothing.
        Device.tap(settings.findViewById(R.id.ln_flag_vi));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.text_confirm_change_language), shadowOf(dialog).getMessage().toString());
        Device.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(Language.English, FlashlightUtils.getLanguage(settings));
        assertNull(shadowOf(settings).getNextStartedActivity());

        Device.tap(settings.findViewById(R.id.ln_flag_vi));
        Device.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Language.Vietnamese, FlashlightUtils.getLanguage(settings));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking keeps only these two bits, so other flags on the intent don't matter; both
        // together clear the old task, so the main screen starts anew.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, restart.getFlags() & flags);

        // Building MainActivity from that intent shows the stored language takes effect: the
        // settings icon's text comes out in Vietnamese.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("Cài đặt", ((TextView) restarted.findViewById(R.id.im_settings)).getText().toString());
    }

    @Test
    public void shareOffersIntroAndStoreLinkThroughChooser() {
        open();
        Intent chooser = click(R.id.ln_share_app);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(settings.getString(R.string.text_app_info_share_choose_title),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is a newline, the intro, a blank line, the http store page and a blank
        // line.
        assertEquals("\n" + settings.getString(R.string.text_app_info_share_intro) + "\n\nhttp://" + STORE + "\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensMarketOrElseTheWebStore() {
        Application app = open();
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so rate
        // must choose a target that an installed activity handles.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("web", "Browser"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("web", "Browser"),
                filter(Intent.ACTION_VIEW, "http"));

        // With only a browser registered, rate falls back to the web page; once a market handler
        // is added, the market link is chosen.
        assertEquals(Uri.parse("http://" + STORE), click(R.id.ln_rate_app).getData());

        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("store", "Market"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("store", "Market"),
                filter(Intent.ACTION_VIEW, "market"));
        assertEquals(Uri.parse("market://details?id=vn.caltanex.flashlight"), click(R.id.ln_rate_app).getData());
    }

    /**
     * CATEGORY_DEFAULT is required because startActivity adds it to implicit intents, and a filter
     * without it matches none of them.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void scheduleRowOpensScheduleAndBackCloses() {
        open();
        assertEquals(ScheduledActivity.class.getName(), click(R.id.ln_schedule).getComponent().getClassName());

        click(R.id.im_back);
        assertTrue(settings.isFinishing());
    }
}
