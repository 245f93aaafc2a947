/*
 * Settings screen that loads the saved sound flag and language, shows them, and writes changes
 * straight back through FlashlightUtils preferences. A language change goes through a confirm
 * dialog. On confirm it saves the choice and restarts MainActivity in a fresh task, so every
 * screen picks up the new locale. Clicks on the back, schedule, share and rate rows all arrive
 * through one onClick that routes by view id. A StartAppAd object shows an ad on create and is
 * handed the matching back, resume and pause events.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.startapp.android.publish.adsCommon.StartAppAd;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.callbacks.DialogListener;
import vn.caltanex.flashlight.model.types.DialogType;
import vn.caltanex.flashlight.model.types.Language;
import vn.caltanex.flashlight.utils.FlashlightUtils;

public class SettingActivity extends AppCompatActivity {
    @BindView(R.id.im_sound)ImageView imSound;
    @BindView(R.id.sw_sound)Switch swSound;
    @BindView(R.id.ln_flag_vi)LinearLayout lnFlagVi;
    @BindView(R.id.ln_flag_usa)LinearLayout lnFlagUsa;
    @BindView(R.id.im_vi_check)ImageView imgViCheck;
    @BindView(R.id.im_en_check)ImageView imgEnCheck;

    /**
     * Created with this activity during field setup; the lifecycle overrides below forward to it
     * so it follows this screen's state.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView so the layout's strings are resolved in the saved
        // language rather than the previous locale.
        FlashlightUtils.applyLanguage(this);
        setContentView(R.layout.activity_setting);
        // Binding needs the inflated layout, so it has to follow setContentView; the fields are
        // null before this.
        ButterKnife.bind(this);

        final Language language = FlashlightUtils.getLanguage(this);

        updateLanguageFlags(language);

        final boolean isSoundEnable = FlashlightUtils.isSoundEnabled(this);
        // The saved state is applied before the listener is attached, so restoring it neither
        // writes the same value back nor calls the listener.
        swSound.setChecked(isSoundEnable);

        updateSoundIcon(isSoundEnable);

        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle is stored at once, and the icon follows the new value.
                FlashlightUtils.setSoundEnabled(SettingActivity.this, isChecked);
                updateSoundIcon(isChecked);
            }
        });

        try{
            startAppAd.showAd();
        }
        catch (Exception ex){}
    }

    /**
     * Routes the four views wired by the binding class by id; a view whose id is not listed here
     * does nothing.
     */
    @OnClick({R.id.im_back, R.id.ln_schedule, R.id.ln_share_app, R.id.ln_rate_app})
    void onClick(View view){
        int id = view.getId();
        if(id == R.id.im_back) {
            onBackPressed();
        }
        else if(id == R.id.ln_schedule){
            Intent intent = new Intent(this, ScheduledActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.ln_share_app) {
            shareApp();
        }
        else if (id == R.id.ln_rate_app) {
            openRateApp();
        }
    }

    @Override
    public void onBackPressed() {
        // The ad object sees the back press first, then super finishes the screen.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    private void updateSoundIcon(boolean isSoundEnable) {
        imSound.setImageResource(isSoundEnable ? R.drawable.ic_volume_up : R.drawable.ic_volume_off);
    }

    /**
     * Only OK saves the language and restarts from MainActivity; Cancel reaches the empty
     * onDismiss and leaves the setting unchanged.
     */
    private void confirmLanguageChange(final Language language){
        FlashlightUtils.showDialog(this,
                getString(R.string.text_confirm_change_language),
                DialogType.Confirm, new DialogListener() {
                    @Override
                    public void onConfirm() {
                        FlashlightUtils.saveLanguage(SettingActivity.this, language);
                        FlashlightUtils.openMainActivity(SettingActivity.this);
                    }

                    @Override
                    public void onDismiss() { }
        });
    }

    /**
     * Puts the check mark on the current language and gives only the other flag a click handler,
     * so tapping the current flag does nothing. Any value other than English takes the Vietnamese
     * branch.
     */
    private void updateLanguageFlags(Language language) {
       if(language == Language.English){
           imgViCheck.setVisibility(View.GONE);
           imgEnCheck.setVisibility(View.VISIBLE);
           lnFlagUsa.setOnClickListener(null);
           lnFlagVi.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   confirmLanguageChange(Language.Vietnamese);
               }
           });
       }
       else {
           imgViCheck.setVisibility(View.VISIBLE);
           imgEnCheck.setVisibility(View.GONE);
           lnFlagVi.setOnClickListener(null);
           lnFlagUsa.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   confirmLanguageChange(Language.English);
               }
           });
       }
    }

    private void openRateApp(){
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // Opens the store as its own task entry that is not kept in the back stack after the user
        // leaves it.
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Shares plain text made of an intro line and the web store link through a chooser; any
     * failure is only logged.
     */
    private void shareApp(){
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, String.format("\n%s\n\n%s\n\n",
                    getString(R.string.text_app_info_share_intro),
                    "http://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(Intent.createChooser(intent, getString(R.string.text_app_info_share_choose_title)));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
