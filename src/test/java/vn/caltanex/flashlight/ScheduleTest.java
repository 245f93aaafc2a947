/*
 * Covers the weekly flash schedule end to end: ScheduledActivity reads and writes it through
 * FlashlightUtils, Save turns each checked day into two weekly alarms aimed at BootReceiver,
 * firing those alarms switches the torch and updates an open MainActivity, and a boot broadcast
 * sets the saved schedule again. The helpers open the screen, set times through its 24-hour
 * picker, press Save by its label and read alarms back keyed by their SCHEDULED_ID extra. Each
 * test must store the Application from Device.setUp in app before alarms() is called. Ids are the
 * day number times ten, plus 0 for on and 1 for off.
 */
package vn.caltanex.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.presentations.activities.ScheduledActivity;
import vn.caltanex.flashlight.utils.FlashlightUtils;
import vn.caltanex.flashlight.utils.receivers.BootReceiver;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Application app;
    private ScheduledActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(ScheduledActivity.class).setup().get();
    }

    private boolean checked(int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Tapping the field opens a TimePickerDialog; once it is checked to be in 24-hour view, the
     * time is set and OK pressed, which the tests expect to write zero-padded HH:mm, e.g. 7 and 30
     * give "07:30".
     */
    private void pick(int field, int hour, int minute) {
        Device.tap(activity.findViewById(field));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(hour, minute);
        Device.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * Finds the Save control by its label text anywhere in the window and taps the first match.
     */
    private void save() {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.text_save),
                View.FIND_VIEWS_WITH_TEXT);
        Device.tap(found.get(0));
    }

    /** The alarms set, by the SCHEDULED_ID that each hands BootReceiver. */
    private Map<Integer, ScheduledAlarm> alarms() {
        Map<Integer, ScheduledAlarm> alarms = new TreeMap<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(BootReceiver.class.getName(), intent.getComponent().getClassName());
            // A missing extra gives key 0; the TreeMap keeps keys sorted so tests compare them as
            // an ordered list, and two alarms with one id would leave only the last.
            alarms.put(intent.getIntExtra("SCHEDULED_ID", 0), alarm);
        }
        return alarms;
    }

    /** Weekly at day, hour:minute, next within the coming week. */
    private static void assertWeekly(ScheduledAlarm alarm, int day, int hour, int minute) {
        long now = System.currentTimeMillis();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // An interval of seven days marks the alarm as repeating weekly; a one-shot alarm would
        // fail here.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(Arrays.asList(day, hour, minute),
                Arrays.asList(at.get(Calendar.DAY_OF_WEEK), at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
    }

    @Test
    public void opensWithSavedTimesAndDays() {
        app = Device.setUp(true, true);
        // The days string holds Calendar.DAY_OF_WEEK numbers joined by "|": "2|6|1" is Monday,
        // Friday and Sunday, which are the toggles expected to be checked.
        FlashlightUtils.saveSchedule(app, true, FlashlightUtils.timeToMillis(7, 30),
                FlashlightUtils.timeToMillis(19, 5), "2|6|1");
        open();

        assertEquals("07:30", ((EditText) activity.findViewById(R.id.ed_turn_on_at)).getText().toString());
        assertEquals("19:05", ((EditText) activity.findViewById(R.id.ed_turn_off_at)).getText().toString());
        assertTrue(checked(R.id.toggle_monday) && checked(R.id.toggle_friday) && checked(R.id.toggle_sunday));
        assertFalse(checked(R.id.toggle_tuesday) || checked(R.id.toggle_wednesday)
                || checked(R.id.toggle_thursday) || checked(R.id.toggle_saturday));
    }

    @Test
    public void timeFieldsTakeThePickedTime() {
        app = Device.setUp(true, true);
        open();

        pick(R.id.ed_turn_on_at, 7, 30);
        pick(R.id.ed_turn_off_at, 22, 5);
        assertEquals("07:30", ((EditText) activity.findViewById(R.id.ed_turn_on_at)).getText().toString());
        assertEquals("22:05", ((EditText) activity.findViewById(R.id.ed_turn_off_at)).getText().toString());
    }

    @Test
    public void saveWithATimeMissingMarksItAndSavesNothing() {
        app = Device.setUp(true, true);
        open();
        // Only the off time and Monday are given, so Save must flag the empty on-time field alone
        // and leave the off-time field without an error.
        pick(R.id.ed_turn_off_at, 22, 0);
        Device.tap(activity.findViewById(R.id.toggle_monday));

        save();
        assertEquals(activity.getString(R.string.text_validate_empty),
                ((TextInputLayout) activity.findViewById(R.id.wg_turn_on_at)).getError().toString());
        assertNull(((TextInputLayout) activity.findViewById(R.id.wg_turn_off_at)).getError());
        // Robolectric starts each test with empty preferences, so an empty days string shows that
        // Save stored nothing.
        assertEquals("", FlashlightUtils.loadSchedule(app).getDays());
        assertTrue(alarms().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void saveReplacesAlarmsWithWeeklyOnesForCheckedDays() {
        app = Device.setUp(true, true);
        FlashlightUtils.saveSchedule(app, true, FlashlightUtils.timeToMillis(6, 0),
                FlashlightUtils.timeToMillis(7, 0), "4");
        // Alarms 40 and 41 are Wednesday's on and off from the old schedule "4"; the key list
        // asserted below shows that Save cancels them.
        FlashlightUtils.scheduleAlarm(app, System.currentTimeMillis() + 1000, 40);
        FlashlightUtils.scheduleAlarm(app, System.currentTimeMillis() + 2000, 41);
        open();
        pick(R.id.ed_turn_on_at, 7, 30);
        pick(R.id.ed_turn_off_at, 22, 5);
        // Wednesday starts checked from the saved "4", so this tap unchecks it; Monday and Sunday
        // end up checked, giving alarms 20, 21, 10 and 11 and the days "2|1", Monday listed before
        // Sunday.
        Device.tap(activity.findViewById(R.id.toggle_wednesday));
        Device.tap(activity.findViewById(R.id.toggle_monday));
        Device.tap(activity.findViewById(R.id.toggle_sunday));

        save();
        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(Arrays.asList(10, 11, 20, 21), new ArrayList<>(alarms.keySet()));
        assertWeekly(alarms.get(20), Calendar.MONDAY, 7, 30);
        assertWeekly(alarms.get(21), Calendar.MONDAY, 22, 5);
        assertWeekly(alarms.get(10), Calendar.SUNDAY, 7, 30);
        assertWeekly(alarms.get(11), Calendar.SUNDAY, 22, 5);
        assertEquals("2|1", FlashlightUtils.loadSchedule(app).getDays());
        assertEquals(activity.getString(R.string.text_scheduled_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Reopening shows Monday and Sunday checked, so tapping both leaves no day; Save then
        // cancels every alarm, stores "0" rather than an empty string and shows the plain saved
        // toast instead of the scheduled one.
        open();
        Device.tap(activity.findViewById(R.id.toggle_monday));
        Device.tap(activity.findViewById(R.id.toggle_sunday));
        save();
        assertTrue(alarms().isEmpty());
        assertEquals("0", FlashlightUtils.loadSchedule(app).getDays());
        assertEquals(activity.getString(R.string.text_save_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firedAlarmsSwitchTheTorchAndTheOpenScreenFollows() {
        app = Device.setUp(true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageButton button = main.findViewById(R.id.btn_switch);
        Device.idle(80);
        // Both alarms are due now, but they only fire when the test fires them below, in its own
        // order: 21, Monday's off, first, then 20, Monday's on.
        FlashlightUtils.scheduleAlarm(app, System.currentTimeMillis(), 21);
        FlashlightUtils.scheduleAlarm(app, System.currentTimeMillis(), 20);
        Map<Integer, ScheduledAlarm> alarms = alarms();

        // fireAlarm sends the alarm's saved PendingIntent; idling lets BootReceiver run and the
        // open main screen update its icon.
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarms.get(21));
        Device.idle(0);
        assertFalse(Device.torch());
        assertEquals(R.drawable.ic_off, Device.icon(button));
        assertEquals(app.getString(R.string.text_turned_off_flashlight), ShadowToast.getTextOfLatestToast());

        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarms.get(20));
        Device.idle(0);
        assertTrue(Device.torch());
        assertEquals(R.drawable.ic_on, Device.icon(button));
        assertEquals(app.getString(R.string.text_turned_on_flashlight), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootSetsTheSavedScheduleAgain() {
        app = Device.setUp(true, true);
        // setPackage limits the broadcast to this app; the query checks that the manifest routes
        // BOOT_COMPLETED to BootReceiver and that the app holds the permission to receive it.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertEquals(BootReceiver.class.getName(), receivers.get(0).activityInfo.name);
        assertEquals(PackageManager.PERMISSION_GRANTED,
                app.getPackageManager().checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, app.getPackageName()));

        app.sendBroadcast(boot);
        Device.idle(0);
        assertTrue("nothing saved, nothing set", alarms().isEmpty());

        // "3|7" is Tuesday and Saturday, so the boot should set alarms 30, 31, 70 and 71 at these
        // times.
        FlashlightUtils.saveSchedule(app, true, FlashlightUtils.timeToMillis(6, 15),
                FlashlightUtils.timeToMillis(23, 45), "3|7");
        app.sendBroadcast(boot);
        Device.idle(0);
        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(Arrays.asList(30, 31, 70, 71), new ArrayList<>(alarms.keySet()));
        assertWeekly(alarms.get(30), Calendar.TUESDAY, 6, 15);
        assertWeekly(alarms.get(31), Calendar.TUESDAY, 23, 45);
        assertWeekly(alarms.get(70), Calendar.SATURDAY, 6, 15);
        assertWeekly(alarms.get(71), Calendar.SATURDAY, 23, 45);
    }
}
