/*
 * AlertDialog.Builder subclass whose only constructor takes a theme resource id along with the
 * context.
 */
package vn.caltanex.flashlight.presentations.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class AppAlertDialogBuilder extends AlertDialog.Builder {
    public AppAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
