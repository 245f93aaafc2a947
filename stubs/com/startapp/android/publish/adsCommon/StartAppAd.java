// Stand-in for the StartApp ad SDK, which is not served: only the members the app calls, and no
// ad is ever loaded or shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void showAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    public static void onBackPressed(Context context) {
    }
}
