/*
 * Broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is ignored.
 */
package vn.caltanex.flashlight.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashlightOffReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
