/*
 * Process-wide tap throttle: a tap counts only if enough time has passed since the last accepted
 * one, tracked in a single static timestamp.
 */
package vn.caltanex.flashlight.utils;

import android.os.SystemClock;

public abstract class ClickThrottle {

    private static long lastClickTime;

    public static boolean isRapidTap() {
        return isRapidTapWithin(300);
    }

    /**
     * With interval 300 and taps at 1000 and 1200 ms, the second is rejected and leaves the stamp
     * at 1000, so a tap at 1350 passes.
     */
    public static boolean isRapidTapWithin(long debounceInterval) {
        if (SystemClock.elapsedRealtime() - lastClickTime < debounceInterval)
            return true;
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }
}
