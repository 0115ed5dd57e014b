package app.alert.notification.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import unnamed.BaseActivity;
import unnamed.LockController;
import unnamed.PrefsHelper;

/**
 * Settings screen opened by StartActivity's Next. It turns the lock on and off, sets, changes and
 * removes the passcode, opens the wallpaper grid, and writes the "Yes"/"No" preferences that the
 * lock screen reads. What it shows is read again from the preferences whenever it resumes, so it
 * follows what the passcode screens stored.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private Switch lockSwitch;
    private Switch vibrateSwitch;
    private Switch soundSwitch;
    private Switch clock24Switch;
    private Button setPinButton;
    private Button changePinButton;
    private Button removePinButton;
    private Button wallpaperButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lockSwitch = (Switch) findViewById(R.id.sw_main_lock);
        vibrateSwitch = (Switch) findViewById(R.id.sw_main_vibrate);
        soundSwitch = (Switch) findViewById(R.id.sw_main_sound);
        clock24Switch = (Switch) findViewById(R.id.sw_main_clock24);
        setPinButton = (Button) findViewById(R.id.btn_main_set_pin);
        changePinButton = (Button) findViewById(R.id.btn_main_change_pin);
        removePinButton = (Button) findViewById(R.id.btn_main_remove_pin);
        wallpaperButton = (Button) findViewById(R.id.btn_main_wallpaper);
        for (View v : new View[]{lockSwitch, vibrateSwitch, soundSwitch, clock24Switch,
                setPinButton, changePinButton, removePinButton, wallpaperButton}) {
            v.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean hasPasscode = isYes("SetPasscode");
        lockSwitch.setChecked(isYes("Start"));
        setPinButton.setVisibility(hasPasscode ? View.GONE : View.VISIBLE);
        changePinButton.setVisibility(hasPasscode ? View.VISIBLE : View.GONE);
        removePinButton.setVisibility(hasPasscode ? View.VISIBLE : View.GONE);
        vibrateSwitch.setChecked(isYes("Vibrate"));
        soundSwitch.setChecked(isYes("Screen_Sound"));
        // "No" is the 24-hour clock; any other value keeps the 12-hour one.
        clock24Switch.setChecked(PrefsHelper.getString(this, "TimeFormat").equalsIgnoreCase("No"));
    }

    @Override
    public void onClick(View v) {
        if (v == lockSwitch) {
            if (lockSwitch.isChecked()) {
                turnLockOn();
            } else {
                turnLockOff();
            }
        } else if (v == setPinButton) {
            startActivityForResult(new Intent(this, SetPinActivity.class), 11);
        } else if (v == changePinButton) {
            startCheckPin("change_pin");
        } else if (v == removePinButton) {
            startCheckPin("question_pin");
        } else if (v == wallpaperButton) {
            startActivity(new Intent(this, SetWallpagerActivity.class));
        } else if (v == vibrateSwitch) {
            PrefsHelper.putString(this, "Vibrate", vibrateSwitch.isChecked() ? "Yes" : "No");
        } else if (v == soundSwitch) {
            PrefsHelper.putString(this, "Screen_Sound", soundSwitch.isChecked() ? "Yes" : "No");
        } else if (v == clock24Switch) {
            PrefsHelper.putString(this, "TimeFormat", clock24Switch.isChecked() ? "No" : "Yes");
        }
    }

    private void turnLockOn() {
        PrefsHelper.putString(this, "Start", "Yes");
        // The lock screen takes only "No" as "no passcode", while a passcode never set reads "0".
        if (PrefsHelper.getString(this, "SetPasscode").equals("0")) {
            PrefsHelper.putString(this, "SetPasscode", "No");
        }
        LockController.from(this).start();
    }

    /**
     * With a passcode, CheckPinActivity asks for it and turns the lock off itself; onResume then
     * shows the outcome.
     */
    private void turnLockOff() {
        if (isYes("SetPasscode")) {
            startCheckPin("enable_lock");
        } else {
            PrefsHelper.putString(this, "Start", "No");
            LockController.from(this).stop();
        }
    }

    private void startCheckPin(String mode) {
        Intent intent = new Intent(this, CheckPinActivity.class);
        intent.putExtra(mode, true);
        startActivityForResult(intent, 11);
    }

    private boolean isYes(String key) {
        return PrefsHelper.getString(this, key).equalsIgnoreCase("Yes");
    }
}
