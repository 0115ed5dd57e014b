/*
 * Launches a system app over the lock screen, or toggles the torch, according to the "key_start"
 * extra. Before each launch it hides the lock service's view, shows an OverlayView, and starts the
 * app with a request code. The overlay's home and back handlers make the lock view visible again
 * and close this activity. onActivityResult uses the code it gets back either to show the lock
 * view again (emergency dialer) or to relock and finish (codes 200 to 204). Torch state and the
 * camera live in static fields, so they outlast any single instance.
 */
package app.alert.notification.lockscreen.ultils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.layouts.ControlPage0Layout;
import app.alert.notification.lockscreen.layouts.LockScreenLayout;
import app.alert.notification.lockscreen.layouts.MusicPage1Layout;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.OverlayListener;
import unnamed.OverlayView;
import unnamed.PrefsHelper;

public class ControllOrStartSystemActivity extends Activity {
    private OverlayView overlay;
    /**
     * Set in onCreate and cleared in dismiss, so other code can reach the running instance.
     */
    private static ControllOrStartSystemActivity instance = null;

    public static ControllOrStartSystemActivity getInstance() {
        return instance;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        overlay = new OverlayView(this);
        // Home and back both do the same thing: show the lock view again and close, but only when
        // the general service is running.
        overlay.setListener(new OverlayListener() {
            @Override
            public void onHomePressed() {
                GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
                if (mService != null) {
                    try {
                        mService.setVisible(true);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBackPressed() {
                GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
                if (mService != null) {
                    try {
                        mService.setVisible(true);
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Runs after the overlay exists, because every start method calls overlay.show().
        handleStartExtra();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When "VIEWSERVICE_RUNNING" is "No", this closes whatever the request code is, before any
        // code-specific handling.
        if (PrefsHelper.getString(this, "VIEWSERVICE_RUNNING").equalsIgnoreCase("No")) {
            dismiss();
        } else if (requestCode == 12) {
            // returned from the emergency dialer
            GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
            if (mService != null) {
                try {
                    mService.setVisible(true);
                    // After the dialer the lock view returns and the overlay hides, but the
                    // activity stays open.
                    overlay.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 200 || requestCode == 201 ||
                requestCode == 202 || requestCode == 203
                || requestCode == 204) {
            // returned from camera, calculator, alarm, music player or airplane settings
            GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
            if (mService != null) {
                try {
                    // Marks the lock as active before closing, so returning from these apps brings
                    // back the locked state.
                    mService.setLockState(true);
                    overlay.hide();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleStartExtra() {
        Intent intent = getIntent();
        // Values are matched ignoring case, and "filghtmode" must be sent with that exact
        // spelling. A missing or unknown value launches nothing and leaves the activity open.
        String name = intent.getStringExtra("key_start");
        if (name != null) {
            if (name.equalsIgnoreCase("calculator"))
                startCalculator();
            else if (name.equalsIgnoreCase("alarm"))
                startAlarm();
            else if (name.equalsIgnoreCase("camera"))
                startCamera();
            else if (name.equalsIgnoreCase("emergency"))
                startEmergencyDialer();
            else if (name.equalsIgnoreCase("flash"))
                toggleFlash();
            else if (name.equalsIgnoreCase("music"))
                startMusicPlayer();
            else if (name.equalsIgnoreCase("filghtmode")) {
                startAirplaneSettings();
            }
        }

        try {
            // Makes the control-page buttons and album art clickable again. If either layout
            // instance is null, the exception is printed and the remaining calls are skipped.
            ControlPage0Layout.getInstance().flashImage.setClickable(true);
            ControlPage0Layout.getInstance().calculatorImage.setClickable(true);
            ControlPage0Layout.getInstance().timerImage.setClickable(true);
            ControlPage0Layout.getInstance().cameraImage.setClickable(true);
            ControlPage0Layout.getInstance().airplaneCheckBox.setClickable(true);
            MusicPage1Layout.getInstance().albumArt.setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the overlay once and drops it, then finishes and clears the static instance.
     */
    public void dismiss() {
        try {
            if (overlay != null) {
                overlay.hide();
                overlay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
        instance = null;
    }

    /**
     * Each start method follows the same order: hide the lock view, show the overlay, then
     * startActivityForResult with its own code (here 202). Any exception is only logged.
     */
    public void startAlarm() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            try {
                mService.setVisible(false);
                overlay.show();
                Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 202);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * When no dialer answers the action, the lock screen is shown again and this activity closes.
     */
    public void startEmergencyDialer() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            mService.setVisible(false);
            overlay.show();
            // This dialer action may have no handler, which is why ActivityNotFoundException is
            // caught below.
            Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
            try {
                startActivityForResult(intent, 12);
            } catch (ActivityNotFoundException e) {
                mService.setVisible(true);
                dismiss();
            }
        }
    }

    public void startCamera() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            try {
                mService.setVisible(false);
                overlay.show();
                // Releases the lock screen's own camera first, so the camera app can open the
                // device.
                if (LockScreenLayout.getInstance().camera != null) {
                    LockScreenLayout.getInstance().camera.release();
                    LockScreenLayout.getInstance().camera = null;
                }
                Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // SINGLE_TOP reuses the target activity if it is already at the top; code 200
                // sends the result to the relock branch.
                startActivityForResult(intent, 200);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void startAirplaneSettings() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            try {
                mService.setVisible(false);
                overlay.show();
                Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 204);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void startMusicPlayer() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            try {
                mService.setVisible(false);
                overlay.show();
                Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 203);
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    public void startCalculator() {
        GenneralLockScreenService mService = GenneralLockScreenService.getInstance();
        if (mService != null) {
            try {
                mService.setVisible(false);
                overlay.show();
                // Picks the first installed package whose lowercased name contains "calcul"; for
                // example, "com.android.calculator2" matches. The break keeps at most one entry.
                // With no match, nothing is launched. A package with no launch intent gives null
                // here, and the resulting exception is logged.
                List<HashMap<String, Object>> infoList = new ArrayList<HashMap<String, Object>>();
                PackageManager pm = getPackageManager();
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (PackageInfo pi : packages) {
                    boolean check = pi.packageName.toLowerCase()
                            .contains("calcul");
                    if (check == true) {
                        HashMap<String, Object> mapInfo = new HashMap<String, Object>();
                        mapInfo.put("appName", pi.applicationInfo.loadLabel(pm));
                        mapInfo.put("packageName", pi.packageName);
                        infoList.add(mapInfo);
                        break;
                    }
                }
                if (infoList.size() > 0) {
                    Intent launchIntent;
                    launchIntent = pm.getLaunchIntentForPackage((String) infoList.get(0).get("packageName"));
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(launchIntent, 201);
                }
            } catch (Exception e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Opens the camera if needed and switches the torch, only when the device reports a flash
     * feature.
     */
    public void toggleFlash() {
        if (ensureFlash(this)) {
            openCamera();
            // Needs ControlPage0Layout to exist, because its flash image is the button whose icon
            // gets updated.
            updateFlashButton(ControlPage0Layout.getInstance().flashImage, R.drawable.flash_on, R.drawable.flash_off);
        }
    }

    /**
     * flashOn, camera and cameraParams are static and shared by every instance, so a later
     * instance can switch off the torch that an earlier one switched on.
     */
    private boolean flashSupported;
    static Camera.Parameters cameraParams;
    private static Camera camera;
    private static boolean flashOn;

    /**
     * Opens the camera when none is open; turnFlashOff releases it. A RuntimeException is logged
     * and leaves camera null, and then turnFlashOn returns without any change.
     */
    public static void openCamera() {
        if (camera == null) {
            try {
                // Camera.open() opens the first back-facing camera. Its parameters are cached so
                // turnFlashOn and turnFlashOff can test that the camera is ready.
                camera = Camera.open();
                cameraParams = camera.getParameters();
            } catch (RuntimeException e) {
                Log.e("", "", e);
            }
        }
    }

    /**
     * Stores the result in flashSupported as well as returning it, boxed as a Boolean.
     */
    public Boolean checkFlashSupport(Context context) {
        flashSupported = context.getApplicationContext().getPackageManager()
                .hasSystemFeature("android.hardware.camera.flash");
        return flashSupported;
    }

    /**
     * Shows a short "no flash!" toast and returns false when the device lacks the flash feature.
     */
    public boolean ensureFlash(Context context) {
        if (!checkFlashSupport(context)) {
            Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public void updateFlashButton(final ImageView flashButton, int onIconId,
                                  int offIconId) {
        // The static flashOn flag decides the direction, so each call flips the torch.
        if (flashOn) {
            turnFlashOff(flashButton, onIconId, offIconId);
        } else {
            turnFlashOn(flashButton, onIconId, offIconId);
        }
    }

    /**
     * Needs both camera and cameraParams. Without them nothing changes and flashOn stays true.
     * Releasing and nulling the camera frees it for other apps and makes the next openCamera open
     * it again.
     */
    private void turnFlashOff(ImageView flashButton, int onIconId, int offIconId) {
        if (flashOn) { // if flash is On
            if (camera != null && cameraParams != null) { // if there's a camera with params
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // and turn off the flash
                camera.setParameters(cameraParams);
                camera.stopPreview(); // preview stops
                camera.release(); // and the camera is free for other apps
                camera = null;
                flashOn = false;
                setFlashIcon(flashButton, onIconId, offIconId);
            }
        }
    }

    /**
     * Shows the icon that matches flashOn after the change.
     */
    private void setFlashIcon(ImageView flashButton, int onIconId,
                              int offIconId) {
        // button icon change
        if (flashOn)
            flashButton.setImageResource(onIconId);
        else
            flashButton.setImageResource(offIconId);
    }

    /**
     * Returns without change when openCamera failed. Parameters are re-read so the torch mode is
     * applied to the camera's current settings.
     */
    private void turnFlashOn(ImageView flashButton, int onIconId, int offIconId) {
        if (!flashOn) {
            if (camera == null || cameraParams == null) { // if there's no camera with params
                return;
            }
            cameraParams = camera.getParameters();
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // set the flash mode into the params
            camera.setParameters(cameraParams);
            camera.startPreview();
            flashOn = true;
            setFlashIcon(flashButton, onIconId, offIconId);
        }
    }

}
