/*
 * Lists the dialog kinds, each paired with a fixed integer value.
 */
package vn.caltanex.flashlight.model.types;

public enum DialogType {

    Info(0), Warning(1), Error(2), Confirm(3);

    private int value;

    DialogType(int value) {
        this.value = value;
    }
}
