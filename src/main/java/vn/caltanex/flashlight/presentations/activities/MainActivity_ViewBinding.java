/*
 * Binds MainActivity's views. It stores the switch button in target.btnSwitch and sends clicks on
 * both the switch and the settings icon to target.onClick through DebouncingOnClickListener.
 * unbind reverses this and can run only once.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.caltanex.flashlight.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View btnSwitchView;
    private View imSettingsView;

    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method that need this view, for the failure
        // raised when the id is missing. The view is then cast to ImageButton.
        view = Utils.findRequiredView(source, R.id.btn_switch, "field 'btnSwitch' and method 'onClick'");
        target.btnSwitch = Utils.castView(view, R.id.btn_switch, "field 'btnSwitch'", ImageButton.class);
        // Both views are kept so that unbind can remove their click listeners.
        this.btnSwitchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.im_settings, "method 'onClick'");
        this.imSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target is cleared first, so a second unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.btnSwitch = null;

        this.btnSwitchView.setOnClickListener(null);
        this.btnSwitchView = null;
        this.imSettingsView.setOnClickListener(null);
        this.imSettingsView = null;
    }
}
