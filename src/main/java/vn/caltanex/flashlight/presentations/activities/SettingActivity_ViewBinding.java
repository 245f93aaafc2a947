/*
 * Binds SettingActivity's view fields to the layout by id and sends four clickable views to its
 * onClick; ButterKnife.bind in that activity creates it. The click views are kept in fields so
 * unbind can detach their listeners later. Clearing target makes a second unbind fail instead of
 * running twice.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import vn.caltanex.flashlight.R;

public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private SettingActivity target;

  private View backView;

  private View shareAppView;

  private View rateAppView;

  private View scheduleView;

  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is missing or the view has
    // another type, so a layout mismatch shows up as soon as the screen opens.
    target.lnFlagVi = Utils.findRequiredViewAsType(source, R.id.ln_flag_vi, "field 'lnFlagVi'", LinearLayout.class);
    target.lnFlagUsa = Utils.findRequiredViewAsType(source, R.id.ln_flag_usa, "field 'lnFlagUsa'", LinearLayout.class);
    target.imgViCheck = Utils.findRequiredViewAsType(source, R.id.im_vi_check, "field 'imgViCheck'", ImageView.class);
    target.imgEnCheck = Utils.findRequiredViewAsType(source, R.id.im_en_check, "field 'imgEnCheck'", ImageView.class);
    target.swSound = Utils.findRequiredViewAsType(source, R.id.sw_sound, "field 'swSound'", Switch.class);
    target.imSound = Utils.findRequiredViewAsType(source, R.id.im_sound, "field 'imSound'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.im_back, "method 'onClick'");
    backView = view;
    // All four click views use the library's debouncing listener and call the same target method,
    // passing the tapped view so onClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_share_app, "method 'onClick'");
    shareAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_rate_app, "method 'onClick'");
    rateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ln_schedule, "method 'onClick'");
    scheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled and listeners removed so the views and the activity stop referencing each
    // other.
    target.lnFlagVi = null;
    target.lnFlagUsa = null;
    target.imgViCheck = null;
    target.imgEnCheck = null;
    target.swSound = null;
    target.imSound = null;

    backView.setOnClickListener(null);
    backView = null;
    shareAppView.setOnClickListener(null);
    shareAppView = null;
    rateAppView.setOnClickListener(null);
    rateAppView = null;
    scheduleView.setOnClickListener(null);
    scheduleView = null;
  }
}
