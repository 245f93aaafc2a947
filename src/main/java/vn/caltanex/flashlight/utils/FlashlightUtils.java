/*
 * Static helpers for the app: switching the torch, playing toggle sounds, and storing sound,
 * language and schedule settings in SharedPreferences. They also build dialogs, set weekly alarms,
 * do time math and show toasts. From Android 6.0 the torch goes through CameraManager. Below that
 * it uses one cached legacy Camera with its parameters, opened lazily and held until
 * releaseCamera. The static camera, parameters and media player are shared by every caller. Alarms
 * send broadcasts to BootReceiver keyed by an id that cancelAlarm must repeat.
 */
package vn.caltanex.flashlight.utils;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.callbacks.DialogListener;
import vn.caltanex.flashlight.model.ScheduleSettings;
import vn.caltanex.flashlight.model.types.DialogType;
import vn.caltanex.flashlight.model.types.Language;
import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.presentations.dialogs.AppAlertDialogBuilder;
import vn.caltanex.flashlight.utils.receivers.BootReceiver;

public class FlashlightUtils {
    /**
     * Legacy camera and its parameters, filled by openCamera for the pre-6.0 torch path.
     */
    private static Camera camera;
    private static Camera.Parameters cameraParams;
    private static MediaPlayer mediaPlayer;

    /**
     * Opens the camera once and caches its parameters; later calls reuse them until releaseCamera
     * clears the camera.
     */
    public static void openCamera(){
        if(camera == null){
            camera = Camera.open();
            cameraParams = camera.getParameters();
        }
    }

    /**
     * Stops the preview and releases the camera, then also releases any media player.
     */
    public static void releaseCamera(){
        if(camera != null){
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public static void releaseMediaPlayer(){
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Does nothing when sound is off. Otherwise it plays the off or on clip, and the player
     * releases itself when the clip ends. Each call replaces the shared player field.
     */
    public static void playToggleSound(final Context context, boolean isTurnOff){
        if(!FlashlightUtils.isSoundEnabled(context)) {
            return;
        }

        if(isTurnOff){
            mediaPlayer = MediaPlayer.create(context, R.raw.off);
        }
        else {
            mediaPlayer = MediaPlayer.create(context, R.raw.on);
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });

        mediaPlayer.start();
    }

    /**
     * The sound plays first. Any exception from the camera calls releases the camera and shows an
     * error toast.
     */
    public static void turnOnFlash(final Context context){
        try {
            playToggleSound(context, false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                if(cm != null){
                    // Uses the first camera id listed; an empty list throws, which the catch below
                    // handles.
                    String cameraId = cm.getCameraIdList()[0];
                    cm.setTorchMode(cameraId, true);
                }
            }
            else {
                // Torch mode on the legacy camera lights only while the preview runs, so the
                // preview is started after the parameters are set.
                openCamera();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
            }
        } catch (Exception e) {
            releaseCamera();
            e.printStackTrace();
            FlashlightUtils.showLongToast(context, context.getString(R.string.text_error_cannot_turn_on));
        }
    }

    public static void turnOffFlash(Context context){
        try {
            playToggleSound(context, true);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                CameraManager cm = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
                if(cm != null){
                    String cameraId = cm.getCameraIdList()[0];
                    cm.setTorchMode(cameraId, false);
                }
            }
            else {
                openCamera();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                // Stops the preview but keeps the camera open until releaseCamera.
                camera.stopPreview();
            }
        } catch (Exception e) {
            releaseCamera();
            e.printStackTrace();
            FlashlightUtils.showLongToast(context, context.getString(R.string.text_error_cannot_turn_off));
        }
    }

    public static void setSoundEnabled(Context context, boolean isEnable){
        // Commit writes synchronously before returning.
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_SOUND", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PREF_SOUND", isEnable);
        editor.commit();
    }

    /**
     * Sound counts as on when nothing was ever saved.
     */
    public static boolean isSoundEnabled(Context context){
        return context.getSharedPreferences("PREF_SOUND", Context.MODE_PRIVATE).getBoolean("PREF_SOUND", true);
    }

    public static void saveLanguage(Context context, Language language){
        SharedPreferences.Editor editor = context.getSharedPreferences("PREF_LANGUAGE", Context.MODE_PRIVATE).edit();
        // Stored as the language's int code, which getLanguage reads back through
        // Language.fromCode.
        editor.putInt("PREF_LANGUAGE", language.getCode());
        editor.commit();
    }

    public static Language getLanguage(Context context){
        int languageCode = context.getSharedPreferences("PREF_LANGUAGE", Context.MODE_PRIVATE).
                getInt("PREF_LANGUAGE", -1);

        // A value of -1 means no choice was saved yet. The device language then picks Vietnamese
        // for vi and English otherwise, and that pick is saved, so later calls keep it even if the
        // device language changes. For example, a vi-VN device reports vi and stores Vietnamese.
        if(languageCode == -1){
            String deviceLanguage = Locale.getDefault().getLanguage();
            languageCode = Language.English.getCode();
            if(deviceLanguage.equalsIgnoreCase("vi")){
                languageCode = Language.Vietnamese.getCode();
            }

            saveLanguage(context, Language.fromCode(languageCode));
        }

        return Language.fromCode(languageCode);
    }

    // Locale code of the saved language; anything but Vietnamese falls back to English
    public static String getLanguageCode(Context context){
        Language language = FlashlightUtils.getLanguage(context);
        switch (language){
            case Vietnamese:
                return "vi";
            default:
                return "en";
        }
    }

    /**
     * Sets both the JVM default locale and the resources configuration. Callers run it before
     * inflating views so strings load in that language, as SettingActivity does.
     */
    public static void applyLanguage(Context context){
        Locale locale = new Locale(getLanguageCode(context));
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    public static void showDialog(Context context, String message, DialogType type, final DialogListener listener){
        // The tint listener is set before show because it works from the show event.
        final AlertDialog dialog = createDialog(context, message, type, listener).create();

        FlashlightUtils.tintDialogButtons(dialog);

        dialog.show();
    }

    /**
     * Buttons exist only once the dialog shows, so the colors are set in an OnShowListener; a null
     * dialog is ignored.
     */
    public static void tintDialogButtons(final AlertDialog dialog){
        if(dialog == null) {
            return;
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#666666"));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#009a9a"));
            }
        });
    }

    /**
     * Every type gets OK, which calls onConfirm; only Confirm adds Cancel, which calls onDismiss.
     * The dialog cannot be cancelled by back or outside taps, so a button is the only way to close
     * it. With a null listener both buttons just close it.
     */
    public static AppAlertDialogBuilder createDialog(Context context, String message, DialogType type, final DialogListener listener){
        AppAlertDialogBuilder alertDialogBuilder = new AppAlertDialogBuilder(context, R.style.dialogTheme);
        String title = "";
        int icon = 0;

        switch (type){
            case Info:
                title = context.getString(R.string.text_dialog_title_info);
                icon = R.drawable.ic_info;
                break;

            case Warning:
                title = context.getString(R.string.text_dialog_title_warning);
                icon = R.drawable.ic_warning;
                break;

            case Error:
                title = context.getString(R.string.text_dialog_title_error);
                icon = R.drawable.ic_error;
                break;

            case Confirm:
                title = context.getString(R.string.text_dialog_title_confirm);
                icon = R.drawable.ic_confirm;

                alertDialogBuilder.setNegativeButton(context.getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
                break;
        }

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(icon);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.text_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        return alertDialogBuilder;
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        context.startActivity(intent);
    }

    public static void saveSchedule(Context mainContext,
                                    boolean enable,
                                    long turnOnTime,
                                    long turnOffTime,
                                    String days){
        // Commits synchronously, so a loadSchedule call right after sees the new values.
        SharedPreferences.Editor editor = mainContext.getSharedPreferences("PREF_SCHEDULED", Context.MODE_PRIVATE).edit();
        editor.putBoolean("SCHEDULE_MODE_IS_ENABLE", enable);
        editor.putLong("SCHEDULE_TURN_ON_AT", turnOnTime);
        editor.putLong("SCHEDULE_TURN_OFF_AT", turnOffTime);
        editor.putString("SCHEDULE_DAYS", days);
        editor.commit();
    }

    public static ScheduleSettings loadSchedule(Context mainContext){
        SharedPreferences prefs = mainContext.getSharedPreferences("PREF_SCHEDULED", Context.MODE_PRIVATE);

        // When nothing was saved, the schedule is off, both times are 0 and days is empty.
        boolean isScheduleEnable = prefs.getBoolean("SCHEDULE_MODE_IS_ENABLE", false);
        long scheduleOnTime = prefs.getLong("SCHEDULE_TURN_ON_AT", 0);
        long scheduleOffTime = prefs.getLong("SCHEDULE_TURN_OFF_AT", 0);
        String days = prefs.getString("SCHEDULE_DAYS", "");

        return new ScheduleSettings(isScheduleEnable, scheduleOnTime, scheduleOffTime, days);
    }

    /**
     * The id is both the PendingIntent request code and the SCHEDULED_ID extra, so each id keeps
     * its own alarm. It wakes the device and repeats every seven days from time.
     */
    public static void scheduleAlarm(Context context, long time, int id){
        Intent intent = new Intent(context, BootReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putInt("SCHEDULED_ID", id);
        intent.putExtras(bundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                time,
                AlarmManager.INTERVAL_DAY * 7,
                pendingIntent);
    }

    /**
     * Rebuilds the same component and request code. Extras are not part of PendingIntent matching,
     * so this finds the alarm set by scheduleAlarm with that id.
     */
    public static void cancelAlarm(Context context, int id) {
        Intent intent = new Intent(context, BootReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    // Moves the time to the given weekday, one week later if that moment has already passed
    public static long nextDayTime(long time, int dayOfWeek){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        // For example, a Wednesday 07:30 time with Calendar.MONDAY moves to Monday 07:30 of the
        // same week as the default locale defines it. If that is before now, it becomes the
        // following Monday.
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);

        Calendar cNow = Calendar.getInstance();
        if(c.getTimeInMillis() < cNow.getTimeInMillis()){
            c.add(Calendar.DAY_OF_YEAR, 7);
        }

        return c.getTimeInMillis();
    }

    /**
     * Changes the given Calendar itself as well as returning its time. It adds one week only, so a
     * time more than a week back stays in the past.
     */
    public static long nextWeekIfPast(Calendar time) {
        Calendar cNow = Calendar.getInstance();
        if(time.getTimeInMillis() < cNow.getTimeInMillis()){
            time.add(Calendar.DAY_OF_YEAR, 7);
        }

        return time.getTimeInMillis();
    }

    /**
     * Today's date at hour:minute with seconds and milliseconds zeroed, which may already be past;
     * for example, 7 and 30 give today at 07:30:00.000.
     */
    public static long timeToMillis(int hour, int minute){
        Calendar cal = Calendar.getInstance();

        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    public static String formatTime(long timeInMilliSecond) {
        return formatTimeWithPattern(timeInMilliSecond, "HH:mm");
    }

    /**
     * Formats in the default locale, which applyLanguage can change. formatTime uses 24-hour
     * HH:mm, so 7:05 pm gives 19:05.
     */
    public static String formatTimeWithPattern(long timeInMilliSeconds, String pattern){
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMilliSeconds);

        final SimpleDateFormat timeFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return timeFormat.format(cal.getTime());
    }

    public static void showLongToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The Res variants take a string resource id instead of text.
     */
    public static void showLongToastRes(Context context, int messageResId){
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastRes(Context context, int messageResId){
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }
}
