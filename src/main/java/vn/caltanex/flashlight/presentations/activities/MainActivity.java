/*
 * Runs the flashlight screen: a switch button toggles the torch and a settings icon opens
 * SettingActivity. On create it checks for a camera flash, asks for the camera permission when
 * needed and, once the permission is granted, turns the torch on after a short delay. A device
 * without a flash gets a warning dialog that finishes the activity on confirm. isTorchOn holds the
 * screen's state: turnOn and turnOff change it only after FlashlightUtils returns without error,
 * while two broadcast receivers set it directly so the button image stays in step. The receivers
 * are registered in onCreate and unregistered in onDestroy, which also switches the torch off and
 * releases the camera and media player.
 */
package vn.caltanex.flashlight.presentations.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import vn.caltanex.flashlight.R;
import vn.caltanex.flashlight.callbacks.DialogListener;
import vn.caltanex.flashlight.model.types.DialogType;
import vn.caltanex.flashlight.utils.ClickThrottle;
import vn.caltanex.flashlight.utils.FlashlightUtils;
import vn.caltanex.flashlight.utils.receivers.FlashlightOffReceiver;
import vn.caltanex.flashlight.utils.receivers.FlashlightOnReceiver;

public class MainActivity extends AppCompatActivity {

    @BindView(R.id.btn_switch)
    ImageButton btnSwitch;

    private boolean hasFlash;
    /**
     * True while the torch is taken to be on; the click handler reads it to choose turnOn or
     * turnOff, and updateButtonImage reads it to pick the icon.
     */
    private boolean isTorchOn;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, so that results for
     * other requests are ignored.
     */
    final int cameraRequestCode = 22101;

    private StartAppAd ad = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlashlightUtils.applyLanguage(this);
        StartAppSDK.init(this, getString(R.string.text_startapp_id), true);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The receiver and filter fields are initialized at construction, so they already exist
        // here even though they are declared at the end of the class.
        registerReceiver(this.onReceiver, this.onFilter);
        registerReceiver(this.offReceiver, this.offFilter);

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash) {
            requestCameraPermission();
        } else {
            FlashlightUtils.showDialog(MainActivity.this, getString(R.string.text_error_device_not_support),
                    DialogType.Warning, new DialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
        }
    }

    @OnClick({R.id.btn_switch, R.id.im_settings})
    void onClick(View v) {
        // Each button returns early when ClickThrottle.isRapidTap() reports true. Otherwise the
        // switch flips between turnOff and turnOn according to isTorchOn.
        switch (v.getId()) {
            case R.id.btn_switch:
                if (ClickThrottle.isRapidTap()) {
                    return;
                }

                if (isTorchOn) {
                    turnOff();
                } else {
                    turnOn();
                }
                break;
            case R.id.im_settings:
                if (ClickThrottle.isRapidTap()) {
                    return;
                }

                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.onReceiver);
        unregisterReceiver(this.offReceiver);

        // The torch is switched off before the release calls, so FlashlightUtils turns the flash
        // off while its camera is still held. turnOff does nothing if the torch is already off.
        turnOff();

        FlashlightUtils.releaseCamera();
        FlashlightUtils.releaseMediaPlayer();
    }


    @Override
    protected void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override

    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ad.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts at 0, so the first back press always shows the exit hint.
     */
    long lastBackPressTime = 0;
    Toast toast = null;

    // A second back press within 3 seconds closes the activity
    @Override
    public void onBackPressed() {
        // Exit needs a second press within 3000 ms. After a press at 10000 ms, a press at 11500 ms
        // exits, because 10000 is not below 8500. A press at 14000 ms shows the hint again and
        // resets the time.
        if (this.lastBackPressTime < System.currentTimeMillis() - 3000) {
            this.toast = Toast.makeText(this, getString(R.string.text_back_to_exit), Toast.LENGTH_LONG);
            this.toast.show();
            this.lastBackPressTime = System.currentTimeMillis();
        } else {
            // On exit the ad receives the back press, the hint toast is cancelled so it does not
            // outlive the screen, and the activity finishes.
            ad.onBackPressed();
            StartAppAd.onBackPressed(this);

            if (toast != null) toast.cancel();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            // An empty grantResults counts as a denial. A denial shows a dialog: confirm asks for
            // the permission again and dismiss finishes the activity.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                turnOnWithErrorHandling();
            } else {
                FlashlightUtils.showDialog(MainActivity.this, getString(R.string.text_need_to_accept_permission),
                        DialogType.Confirm, new DialogListener() {
                            @Override
                            public void onConfirm() {
                                requestCameraPermission();
                            }

                            @Override
                            public void onDismiss() {
                                finish();
                            }
                        });
            }
        }
    }

    private void requestCameraPermission() {
        // Below API 23 the camera permission is granted at install, so the torch is turned on
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
            } else {
                turnOnWithErrorHandling();
            }
        } else {
            turnOnWithErrorHandling();
        }
    }

    private void turnOnWithErrorHandling() {
        try {
            turnOnDelayed();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            // A failure here offers the same retry-or-leave dialog as a denied permission.
            FlashlightUtils.showDialog(MainActivity.this, getString(R.string.text_access_camera_failed),
                    DialogType.Confirm, new DialogListener() {
                        @Override
                        public void onConfirm() {
                            requestCameraPermission();
                        }

                        @Override
                        public void onDismiss() {
                            finish();
                        }
                    });
        }
    }

    private void turnOnDelayed() {
        // Posts turnOn to run after 80 ms through a Handler on the calling thread's looper. The
        // callers shown here run on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                turnOn();
            }
        }, 80);
    }

    private void turnOn() {
        try {
            // The guard makes repeated calls harmless. On failure the flag and the image stay
            // unchanged and a short toast reports the error.
            if (!this.isTorchOn) {
                FlashlightUtils.turnOnFlash(MainActivity.this);

                this.isTorchOn = true;
                updateButtonImage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(MainActivity.this, getString(R.string.text_error_cannot_turn_on), Toast.LENGTH_SHORT).show();
        }
    }

    private void turnOff() {
        try {
            if (this.isTorchOn) {
                FlashlightUtils.turnOffFlash(MainActivity.this);

                this.isTorchOn = false;
                updateButtonImage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(MainActivity.this, getString(R.string.text_error_cannot_turn_off), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Needs btnSwitch to be bound, so it must not run before ButterKnife.bind in onCreate.
     */
    private void updateButtonImage() {
        if (this.isTorchOn) {
            btnSwitch.setImageResource(R.drawable.ic_on);
        } else {
            btnSwitch.setImageResource(R.drawable.ic_off);
        }
    }

    /**
     * Sets only the flag and the image, without calling FlashlightUtils, so an ON broadcast
     * updates the screen's state but not the torch. It does nothing if the flag is already set.
     */
    FlashlightOnReceiver onReceiver = new FlashlightOnReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isTorchOn) {
                isTorchOn = true;

                updateButtonImage();
            }
        }
    };

    /**
     * Each receiver reacts only to its own custom action string, ON here and OFF below.
     */
    IntentFilter onFilter = new IntentFilter("vn.caltanex.flashlight.ON_RECEIVER");

    FlashlightOffReceiver offReceiver = new FlashlightOffReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isTorchOn) {
                isTorchOn = false;

                updateButtonImage();
            }
        }
    };

    IntentFilter offFilter = new IntentFilter("vn.caltanex.flashlight.OFF_RECEIVER");
}
