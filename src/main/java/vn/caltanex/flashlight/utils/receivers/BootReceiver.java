/*
 * Handles two kinds of broadcast. After boot completion it reloads the saved flashlight schedule,
 * keeps only the hour and minute of its start and end times, and saves it again. It then
 * re-registers alarms for each scheduled day. Any other intent is treated as a fired alarm, and
 * the parity of its SCHEDULED_ID decides whether the flashlight is turned on or off.
 */
package vn.caltanex.flashlight.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.model.ScheduleSettings;
import vn.caltanex.flashlight.utils.FlashlightUtils;

/**
 * Restart scheduler after device reboot.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            // Rescheduling after reboot
            String action = intent.getAction();
            // Boot completion only restores the schedule and returns without touching the
            // flashlight.
            if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                ScheduleSettings scheduleSettings = FlashlightUtils.loadSchedule(context);
                String days = scheduleSettings.getDays();
                long startTime = scheduleSettings.getStartTime();
                long endTime = scheduleSettings.getEndTime();
                // A non-positive time or days equal to "0" means no schedule is stored, so nothing
                // is rescheduled.
                if (startTime <= 0 || endTime <= 0 || "0".equals(scheduleSettings.getDays())) {
                    return;
                }

                Calendar calStartTime = Calendar.getInstance();
                calStartTime.setTimeInMillis(startTime);
                Calendar calEndTime = Calendar.getInstance();
                calEndTime.setTimeInMillis(endTime);
                // Only the hour and minute of each stored time are kept, rebuilt through
                // timeToMillis before saving and scheduling.
                startTime = FlashlightUtils.timeToMillis(calStartTime.get(Calendar.HOUR_OF_DAY), calStartTime.get(Calendar.MINUTE));
                endTime = FlashlightUtils.timeToMillis(calEndTime.get(Calendar.HOUR_OF_DAY), calEndTime.get(Calendar.MINUTE));
                FlashlightUtils.saveSchedule(context, true, startTime, endTime, days);

                // Days are pipe-separated numbers, and each day gets two alarms whose id appends 0
                // for start and 1 for end, so "2|5" yields ids 20, 21, 50 and 51: even ids turn
                // the light on and odd ids turn it off.
                String[] daysArr = days.split("\\|");
                for (int i = 0; i < daysArr.length; i++) {
                    int day = Integer.parseInt(daysArr[i]);
                    FlashlightUtils.scheduleAlarm(context, FlashlightUtils.nextDayTime(startTime, day), Integer.parseInt(daysArr[i] + "0"));
                    FlashlightUtils.scheduleAlarm(context, FlashlightUtils.nextDayTime(endTime, day), Integer.parseInt(daysArr[i] + "1"));
                }

                return;
            }

            Bundle bundle = intent.getExtras();
            int scheduledId = bundle.getInt("SCHEDULED_ID");
            // Bundle.getInt returns 0 for a missing key, so intents without a positive id are
            // ignored.
            if (scheduledId <= 0) {
                return;
            }

            // Even ids turn the flashlight on, odd ids turn it off
            if (scheduledId % 2 == 0) {
                FlashlightUtils.turnOnFlash(context);
                context.sendBroadcast(new Intent("vn.caltanex.flashlight.ON_RECEIVER"));
                FlashlightUtils.showLongToastRes(context, R.string.text_turned_on_flashlight);
            } else {
                FlashlightUtils.turnOffFlash(context);
                context.sendBroadcast(new Intent("vn.caltanex.flashlight.OFF_RECEIVER"));
                FlashlightUtils.showLongToastRes(context, R.string.text_turned_off_flashlight);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in either branch ends here with a generic error toast.
            FlashlightUtils.showLongToastRes(context, R.string.text_general_error);
        }
    }
}
