/*
 * Home-screen widget with one button that toggles the torch. The button fires a broadcast with a
 * custom action back to this provider. onReceive handles that action by throttling taps, checking
 * for flash hardware and camera permission, and switching the icon. It then pushes the widget
 * update and switches the flash. Any other broadcast goes to the parent and then redraws the icon
 * from the current state. The on/off state is held in a static field because a new provider
 * instance handles each broadcast.
 */
package vn.caltanex.flashlight.presentations.widgets;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.presentations.activities.MainActivity;
import vn.caltanex.flashlight.utils.ClickThrottle;
import vn.caltanex.flashlight.utils.FlashlightUtils;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Private, so only toggles made through this widget change it.
     */
    private static boolean isFlashOn = false;
    private boolean flashSupported;

    /**
     * Same action and request code every time, so FLAG_UPDATE_CURRENT keeps reusing one broadcast
     * PendingIntent.
     */
    private static PendingIntent buildToggleIntent(Context context){
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("vn.caltanex.flashlight.WIDGET_BROADCAST_ACTION");
        return PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Applies the views to every instance of this widget through its component name.
     */
    private static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Each update sends fresh RemoteViews that replace the layout, so the click intent has to
        // be attached again every time.
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        rv.setOnClickPendingIntent(R.id.btn_widget_switch, buildToggleIntent(context));
        pushWidgetUpdate(context, rv);
        super.onUpdate(context, manager, appWidgetIds);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        rv.setOnClickPendingIntent(R.id.btn_widget_switch, buildToggleIntent(context));

        if (!intent.getAction().equals("vn.caltanex.flashlight.WIDGET_BROADCAST_ACTION")) {
            // Not the toggle action: let the parent run onUpdate and the other callbacks, then
            // refresh the widget with the icon for the current state
            super.onReceive(context, intent);
            rv.setImageViewResource(R.id.btn_widget_switch, isFlashOn ? R.drawable.ic_on : R.drawable.ic_off);
            pushWidgetUpdate(context.getApplicationContext(), rv);
            return;
        }

        // Taps within 300 ms of the last accepted one are dropped; see ClickThrottle.
        if (ClickThrottle.isRapidTap()) {
            return;
        }

        flashSupported = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        if(!flashSupported){
            FlashlightUtils.showShortToast(context,
                    context.getString(R.string.text_widget_error_device_not_support));
            return;
        }

        // From Android 6.0 the camera permission is checked at runtime. Without it the user gets a
        // toast, and one second later MainActivity opens in a new, cleared task. NEW_TASK is
        // needed because this context is not an activity.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                FlashlightUtils.showLongToast(context,
                        context.getString(R.string.text_widget_require_permission));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    }
                }, 1000);
                return;
            }
        }

        // The icon shows the new state before the flash is switched; for example, with the flash
        // off, the icon changes to ic_on.
        if(isFlashOn){
            rv.setImageViewResource(R.id.btn_widget_switch, R.drawable.ic_off);
        }
        else {
            rv.setImageViewResource(R.id.btn_widget_switch, R.drawable.ic_on);
        }

        pushWidgetUpdate(context.getApplicationContext(), rv);

        if(isFlashOn){
            FlashlightUtils.turnOffFlash(context);
            isFlashOn = false;
        }
        else {
            // Turning on runs 50 ms later on the main thread, while the stored state flips to on
            // at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FlashlightUtils.turnOnFlash(context);
                }
            }, 50);
            isFlashOn = true;
        }

        super.onReceive(context, intent);
    }
}
