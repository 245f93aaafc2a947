/*
 * Callback with a single dismiss event, which DialogListener extends with onConfirm.
 */
package vn.caltanex.flashlight.callbacks;

public interface DismissListener {
    void onDismiss();
}
