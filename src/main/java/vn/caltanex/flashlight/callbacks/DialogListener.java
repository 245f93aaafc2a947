/*
 * Dialog callback that adds a confirm action to the inherited dismiss callback.
 */
package vn.caltanex.flashlight.callbacks;

public interface DialogListener extends DismissListener {
    void onConfirm();
}
