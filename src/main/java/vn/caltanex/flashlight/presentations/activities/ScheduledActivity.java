/*
 * Edits the weekly flashlight schedule: an on time, an off time and a set of weekdays. onCreate
 * fills the time fields and day toggles from FlashlightUtils.loadSchedule. Each time field opens a
 * 24-hour picker that writes into the shared turnOnTime or turnOffTime calendar. save checks that
 * both fields have text, cancels the alarms of the previously stored days, and schedules an on
 * alarm and an off alarm for each checked day. It then stores the times and a bar-separated day
 * string with saveSchedule. Day numbers follow the Calendar constants, Sunday 1 through Saturday
 * 7, both in the stored string and in the alarm request codes.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.Calendar;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.model.ScheduleSettings;
import vn.caltanex.flashlight.utils.FlashlightUtils;

public class ScheduledActivity extends AppCompatActivity {

    @BindView(R.id.wg_turn_on_at)
    TextInputLayout widgetTurnOnAt;
    @BindView(R.id.wg_turn_off_at)
    TextInputLayout widgetTurnOffAt;
    @BindView(R.id.ed_turn_on_at)
    EditText edTurnOnAt;
    @BindView(R.id.ed_turn_off_at)
    EditText edTurnOffAt;

    @BindView(R.id.toggle_monday)
    ToggleButton toggleButtonMo;
    @BindView(R.id.toggle_tuesday)
    ToggleButton toggleButtonTu;
    @BindView(R.id.toggle_wednesday)
    ToggleButton toggleButtonWe;
    @BindView(R.id.toggle_thursday)
    ToggleButton toggleButtonTh;
    @BindView(R.id.toggle_friday)
    ToggleButton toggleButtonFr;
    @BindView(R.id.toggle_saturday)
    ToggleButton toggleButtonSa;
    @BindView(R.id.toggle_sunday)
    ToggleButton toggleButtonSu;

    private StartAppAd ad = new StartAppAd(this);
    /**
     * Both calendars start at the current moment. Only their hour and minute are read later, by
     * computeTriggerTime and by save when it stores the times.
     */
    Calendar turnOnTime = Calendar.getInstance();
    Calendar turnOffTime = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlashlightUtils.applyLanguage(this);
        StartAppSDK.init(this, getString(R.string.text_startapp_id), true);

        setContentView(R.layout.activity_scheduled);
        ButterKnife.bind(this);

        // Each field's picker is bound to that field's own calendar, so the on and off times never
        // share state.
        edTurnOnAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(turnOnTime, edTurnOnAt);
            }
        });
        edTurnOffAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(turnOffTime, edTurnOffAt);
            }
        });

        // Any failure while loading, such as a day entry that is not an integer, shows a general
        // error toast. Toggles checked before the failure stay checked.
        try {
            ScheduleSettings settings = FlashlightUtils.loadSchedule(getApplicationContext());

            long startTime = settings.getStartTime();
            // A stored time of zero or less is treated as unset and leaves the field empty, which
            // validateInputs then rejects on save.
            if (startTime > 0) {
                turnOnTime.setTimeInMillis(startTime);
                edTurnOnAt.setText(FlashlightUtils.formatTime(turnOnTime.getTimeInMillis()));
            }

            long endTime = settings.getEndTime();
            if (endTime > 0) {
                turnOffTime.setTimeInMillis(endTime);
                edTurnOffAt.setText(FlashlightUtils.formatTime(turnOffTime.getTimeInMillis()));
            }

            String days = settings.getDays();

            // Both "" and "0" mean no days. Otherwise the string is split on a literal bar,
            // escaped because split takes a regex, and each number is matched against the Calendar
            // day constants, so "2|6" checks Monday and Friday.
            if (!"".equals(days) && !"0".equals(days)) {
                String[] daysArr = days.split("\\|");
                for (int i = 0; i < daysArr.length; i++) {
                    if (Integer.parseInt(daysArr[i]) == Calendar.MONDAY) {
                        toggleButtonMo.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.TUESDAY) {
                        toggleButtonTu.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.WEDNESDAY) {
                        toggleButtonWe.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.THURSDAY) {
                        toggleButtonTh.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.FRIDAY) {
                        toggleButtonFr.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.SATURDAY) {
                        toggleButtonSa.setChecked(true);
                    }
                    if (Integer.parseInt(daysArr[i]) == Calendar.SUNDAY) {
                        toggleButtonSu.setChecked(true);
                    }
                }
            }
        } catch (Exception ex) {
            FlashlightUtils.showLongToastRes(getApplicationContext(), R.string.text_general_error);
        }
        // The ad is shown whether or not loading failed, and any ad error is ignored.
        try {
            ad.showAd();
        } catch (Exception ex) {
            // nothing to do here
        }
    }

    @Override
    public void onBackPressed() {
        // The ad gets the back press before the default handling finishes the activity.
        ad.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        ad.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ad.onPause();
    }

    @OnClick(R.id.im_back)
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                // The back icon goes through onBackPressed, so it takes the same ad path as the
                // system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing changes when validation fails. Inside the try, any exception shows a general error
     * toast and returns before the second ad call, leaving the activity open; alarms already
     * cancelled or scheduled by then stay that way.
     */
    public void save(View view) {
        // Validate user inputs
        if (!validateInputs()) {
            return;
        }
        try {
            ScheduleSettings settings = FlashlightUtils.loadSchedule(this);
            String days = settings.getDays();
            // A request code is the day number followed by 0 for on or 1 for off. A stored "2|6"
            // therefore cancels codes 20, 21, 60 and 61 before new alarms are set; "0" means no
            // alarms were stored.
            if (!"0".equals(days)) {
                // delete old schedule
                String[] daysArr = days.split("\\|");
                for (int i = 0; i < daysArr.length; i++) {
                    FlashlightUtils.cancelAlarm(getApplicationContext(), Integer.parseInt(daysArr[i] + "0"));
                    FlashlightUtils.cancelAlarm(getApplicationContext(), Integer.parseInt(daysArr[i] + "1"));
                }
            }

            // Collects each checked day followed by a bar, Monday through Saturday first and
            // Sunday last, so Monday plus Sunday gives "2|1|".
            StringBuilder builder = new StringBuilder();

            if (toggleButtonMo.isChecked()) {
                builder.append("2|");

                // Monday's on alarm uses request code 20 and its off alarm uses 21, matching the
                // codes cancelled above. Every day below follows the same pattern, for example
                // Sunday with 10 and 11.
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.MONDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.MONDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.MONDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.MONDAY + "1"));
            }

            if (toggleButtonTu.isChecked()) {
                builder.append("3|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.TUESDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.TUESDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.TUESDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.TUESDAY + "1"));
            }

            if (toggleButtonWe.isChecked()) {
                builder.append("4|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.WEDNESDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.WEDNESDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.WEDNESDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.WEDNESDAY + "1"));
            }

            if (toggleButtonTh.isChecked()) {
                builder.append("5|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.THURSDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.THURSDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.THURSDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.THURSDAY + "1"));
            }

            if (toggleButtonFr.isChecked()) {
                builder.append("6|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.FRIDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.FRIDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.FRIDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.FRIDAY + "1"));
            }

            if (toggleButtonSa.isChecked()) {
                builder.append("7|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.SATURDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.SATURDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.SATURDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.SATURDAY + "1"));
            }

            if (toggleButtonSu.isChecked()) {
                builder.append("1|");

                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.SUNDAY, this.turnOnTime),
                        Integer.parseInt(Calendar.SUNDAY + "0"));
                FlashlightUtils.scheduleAlarm(getApplicationContext(),
                        this.computeTriggerTime(Calendar.SUNDAY, this.turnOffTime),
                        Integer.parseInt(Calendar.SUNDAY + "1"));
            }

            // A checked day leaves at least two characters, so the trailing bar is dropped and
            // "2|1|" becomes "2|1". With no day checked the builder is empty: "0" is stored, no
            // alarm is set, and the plain save message is shown.
            int message = R.string.text_scheduled_success;
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            } else {
                message = R.string.text_save_successfully;

                builder.append("0");
            }

            // Only the hour and minute of each calendar are stored, converted by
            // FlashlightUtils.timeToMillis. The enabled flag is always written as true.
            long startTime = FlashlightUtils.timeToMillis(turnOnTime.get(Calendar.HOUR_OF_DAY), turnOnTime.get(Calendar.MINUTE));
            long endTime = FlashlightUtils.timeToMillis(turnOffTime.get(Calendar.HOUR_OF_DAY), turnOffTime.get(Calendar.MINUTE));

            FlashlightUtils.saveSchedule(getApplicationContext(), true, startTime, endTime, builder.toString());
            FlashlightUtils.showShortToastRes(getApplicationContext(), message);

            // The activity finishes before the ad is shown. The ad call below is reached only when
            // saving succeeded.
            this.finish();
        } catch (Exception ex) {
            FlashlightUtils.showShortToastRes(getApplicationContext(), R.string.text_general_error);
            return;
        }

        try {
            ad.showAd();
        } catch (Exception ex) {
            // nothing to do here
        }
    }

    /**
     * Validate user inputs before saving
     *
     * @return True if all inputs are valid
     */
    private boolean validateInputs() {
        boolean valid = true;

        // Errors from an earlier attempt are cleared first, so a field corrected since then no
        // longer shows one.
        this.widgetTurnOnAt.setError(null);
        this.widgetTurnOnAt.setErrorEnabled(false);
        this.widgetTurnOffAt.setError(null);
        this.widgetTurnOffAt.setErrorEnabled(false);

        // Only the text is checked, not the calendars. A field stays empty until the picker sets
        // it or a stored time is loaded into it.
        if (TextUtils.isEmpty(this.edTurnOnAt.getText().toString().trim())) {
            this.widgetTurnOnAt.setErrorEnabled(true);
            this.widgetTurnOnAt.setError(getString(R.string.text_validate_empty));
            valid = false;
        }

        if (TextUtils.isEmpty(this.edTurnOffAt.getText().toString().trim())) {
            this.widgetTurnOffAt.setErrorEnabled(true);
            this.widgetTurnOffAt.setError(getString(R.string.text_validate_empty));
            valid = false;
        }

        // Focus goes to the first empty field, with the on time checked before the off time.
        if (!valid) {
            if (this.widgetTurnOnAt.isErrorEnabled()) {
                this.edTurnOnAt.requestFocus();
            } else if (this.widgetTurnOffAt.isErrorEnabled()) {
                this.edTurnOffAt.requestFocus();
            }
        }

        return valid;
    }

    /**
     * Compute a scheduled time for a specific {@code dayOfWeek}.
     *
     * @param dayOfWeek The trigger day of week
     * @param time      The trigger time
     * @return The trigger time
     */
    private long computeTriggerTime(int dayOfWeek, Calendar time) {
        // Starts from now and moves to the given weekday within the current Calendar week, keeping
        // only the hour and minute of time. For example, Monday with 07:30 gives this week's
        // Monday at 07:30:00.000, which is passed to nextWeekIfPast, and that call's result is
        // returned.
        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        trigger.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        trigger.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        trigger.set(Calendar.SECOND, 0);
        trigger.set(Calendar.MILLISECOND, 0);

        return FlashlightUtils.nextWeekIfPast(trigger);
    }


    /**
     * Show a time picker to the user.
     *
     * @param calendar  The calendar
     * @param inputText The input text field
     */
    private void showTimePicker(final Calendar calendar, final EditText inputText) {
        // The picker opens at the calendar's hour and minute, which is the current time until a
        // time has been picked or loaded.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        TimePickerDialog picker = new TimePickerDialog(ScheduledActivity.this, R.style.dialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The final true above selects 24-hour mode. Setting a time changes the shared
                // calendar in place, zeroes its seconds and milliseconds, and shows it in the
                // field through formatTime.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                inputText.setText(FlashlightUtils.formatTime(calendar.getTimeInMillis()));
            }
        }, hour, min, true);
        picker.show();
    }
}
