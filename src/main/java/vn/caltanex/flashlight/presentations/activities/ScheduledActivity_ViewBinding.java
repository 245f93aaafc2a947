/*
 * Binds ScheduledActivity's views. Each time field, its TextInputLayout and the seven day toggles
 * are looked up by id, cast to their types and written into the activity's fields. Clicks on the
 * back icon go to target.onClick through DebouncingOnClickListener. The lookups fail if a required
 * id is missing from the layout. unbind sets every one of these fields to null, removes the back
 * listener, and throws if called a second time.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import vn.caltanex.flashlight.R;

public class ScheduledActivity_ViewBinding implements Unbinder {
    private ScheduledActivity target;

    private View imBackView;

    public ScheduledActivity_ViewBinding(final ScheduledActivity target, View source) {
        this.target = target;
        // These fields must be set before onCreate uses them, which is why ButterKnife.bind comes
        // right after setContentView in the activity.
        target.edTurnOnAt = Utils.findRequiredViewAsType(source, R.id.ed_turn_on_at, "field 'edTurnOnAt'", EditText.class);
        target.edTurnOffAt = Utils.findRequiredViewAsType(source, R.id.ed_turn_off_at, "field 'edTurnOffAt'", EditText.class);
        target.widgetTurnOnAt = Utils.findRequiredViewAsType(source, R.id.wg_turn_on_at, "field 'widgetTurnOnAt'", TextInputLayout.class);
        target.widgetTurnOffAt = Utils.findRequiredViewAsType(source, R.id.wg_turn_off_at, "field 'widgetTurnOffAt'", TextInputLayout.class);
        target.toggleButtonMo = Utils.findRequiredViewAsType(source, R.id.toggle_monday, "field 'toggleButtonMo'", ToggleButton.class);
        target.toggleButtonTu = Utils.findRequiredViewAsType(source, R.id.toggle_tuesday, "field 'toggleButtonTu'", ToggleButton.class);
        target.toggleButtonWe = Utils.findRequiredViewAsType(source, R.id.toggle_wednesday, "field 'toggleButtonWe'", ToggleButton.class);
        target.toggleButtonTh = Utils.findRequiredViewAsType(source, R.id.toggle_thursday, "field 'toggleButtonTh'", ToggleButton.class);
        target.toggleButtonFr = Utils.findRequiredViewAsType(source, R.id.toggle_friday, "field 'toggleButtonFr'", ToggleButton.class);
        target.toggleButtonSa = Utils.findRequiredViewAsType(source, R.id.toggle_saturday, "field 'toggleButtonSa'", ToggleButton.class);
        target.toggleButtonSu = Utils.findRequiredViewAsType(source, R.id.toggle_sunday, "field 'toggleButtonSu'", ToggleButton.class);

        View view;
        // Only the back icon's view is kept, because it is the only view given a listener here.
        view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
        imBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        ScheduledActivity target = this.target;
        // Clearing target before the fields makes a repeated unbind fail with
        // IllegalStateException instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.edTurnOnAt = null;
        target.edTurnOffAt = null;
        target.widgetTurnOnAt = null;
        target.widgetTurnOffAt = null;
        target.toggleButtonMo = null;
        target.toggleButtonTu = null;
        target.toggleButtonWe = null;
        target.toggleButtonTh = null;
        target.toggleButtonFr = null;
        target.toggleButtonSa = null;
        target.toggleButtonSu = null;

        imBackView.setOnClickListener(null);
        imBackView = null;
    }
}
