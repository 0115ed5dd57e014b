/*
 * Shows a four-digit passcode keypad on the lock screen and unlocks it when the entry matches the
 * stored passcode. create inflates the view into static fields, and show attaches it to the
 * container, adjusts margins when overlays are allowed and sets the toggle layout's visibility
 * from "SetPasscode". One click listener routes digit keys to appendDigit, which grows the
 * passcode string and calls updateDots. At four digits, updateDots compares the entry with the
 * stored "Passcode". A match plays an optional sound, resets the entry, clears the service's lock
 * state and closes the lock activity; a mismatch shakes the dots, vibrates and resets.
 */
package app.alert.notification.lockscreen.layouts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.customviews.CustomButtonIOS;
import app.alert.notification.lockscreen.customviews.CustomShapeNum;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;

import unnamed.DisplayUtils;
import unnamed.PrefsHelper;
import unnamed.ServiceUtils;
import unnamed.VibrationHelper;

public class PasscodeScreenLayout extends RelativeLayout {
    /**
     * Static fields shared by every instance; create overwrites them, and show, hide and the
     * preference reads depend on them.
     */
    public static Context context;
    public static PasscodeScreenLayout instance;
    public static ViewGroup container;
    private CustomShapeNum button1;
    private CustomShapeNum button2;
    private CustomShapeNum button3;
    private CustomShapeNum button4;
    private CustomShapeNum button5;
    private CustomShapeNum button6;
    private CustomShapeNum button7;
    private CustomShapeNum button8;
    private CustomShapeNum button9;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;
    private ImageView dot4;
    private RelativeLayout passcodeToggleLayout;
    private RelativeLayout showPasscodeLayout;
    private RelativeLayout dotLayout;
    private TextView enterPasscodeText;
    private CustomButtonIOS zeroButton;
    private TextView clearText;
    private TextView emergencyText;
    private Handler handler = new Handler();
    /**
     * Matches by object identity against the fields filled in onFinishInflate, so a view outside
     * those twelve does nothing.
     */
    public View.OnClickListener keypadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == button1) {
                appendDigit("1");
            } else if (v == button2) {
                appendDigit("2");
            } else if (v == button3) {
                appendDigit("3");
            } else if (v == button4) {
                appendDigit("4");
            } else if (v == button5) {
                appendDigit("5");
            } else if (v == button6) {
                appendDigit("6");
            } else if (v == button7) {
                appendDigit("7");
            } else if (v == button8) {
                appendDigit("8");
            } else if (v == button9) {
                appendDigit("9");
            } else if (v == zeroButton) {
                appendDigit("0");
            } else if (v == clearText) {
                clearInput();
            } else if (v == emergencyText) {
                openEmergency();
            }
        }
    };
    /**
     * The digits entered so far, zero to four characters; it is emptied after each four-digit
     * attempt or by Clear.
     */
    private String passcode = "";

    public PasscodeScreenLayout(Context context) {
        super(context);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasscodeScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static PasscodeScreenLayout create(Context context, ViewGroup container) {
        PasscodeScreenLayout.context = context;
        PasscodeScreenLayout.container = container;
        PasscodeScreenLayout view = (PasscodeScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_setpin, container, false);
        instance = view;
        return view;
    }

    public static PasscodeScreenLayout getInstance() {
        return instance;
    }

    public void updateVisibility() {
        // The values "No" and "0", in any case, hide the toggle layout; any other stored value
        // shows it.
        if (PrefsHelper.getString(context, "SetPasscode").equalsIgnoreCase("No")
                || PrefsHelper.getString(context, "SetPasscode").equalsIgnoreCase("0")) {
            passcodeToggleLayout.setVisibility(View.GONE);
        } else {
            passcodeToggleLayout.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        attach();
        requestFocus();
        requestLayout();
    }

    public void hide() {
        container.removeView(this);
        clearFocus();
    }

    private void attach() {
        // Dereferences the service singleton, so the service instance must exist before show is
        // called.
        boolean isCanDrawOverLays = ServiceUtils.canDrawOverlays(context, GenneralLockScreenService.getInstance().windowManager);
        if (isCanDrawOverLays) {


            RelativeLayout.LayoutParams paramsEmergency = (RelativeLayout.LayoutParams) emergencyText.getLayoutParams();
            // 35 dp is converted to pixels for the bottom margins of the emergency and clear
            // labels. These margins only change when overlays are allowed; otherwise the XML
            // margins stay.
            paramsEmergency.bottomMargin = (int) DisplayUtils.dpToPx(context, 35);
            emergencyText.setLayoutParams(paramsEmergency);

            RelativeLayout.LayoutParams paramsClear = (RelativeLayout.LayoutParams) clearText.getLayoutParams();
            paramsClear.bottomMargin = (int) DisplayUtils.dpToPx(context, 35);
            clearText.setLayoutParams(paramsClear);
        }
        container.addView(this);
        // Runs on every attach, so a changed "SetPasscode" preference shows up the next time the
        // screen is shown.
        updateVisibility();
    }

    public void appendDigit(String number) {
        // Four digits are already entered. The entry is only cleared when the posted check in
        // updateDots runs, so a press before then is rejected with a toast.
        if (passcode.length() > 3) {
            Toast.makeText(context, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, "12" plus "3" becomes "123", and updateDots then fills dot3.
        passcode += number;
        updateDots(passcode);
        if (PrefsHelper.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {
            // A key press uses the key-press vibration; clearInput and a wrong entry use the plain
            // one.
            VibrationHelper.vibrateKeyPress(context);
        }
    }

    private void clearInput() {
        passcode = "";
        updateDots(passcode);
        if (PrefsHelper.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {
            VibrationHelper.vibrate(context);
        }
    }

    /**
     * Same pattern as the album-art click in the music page: it reuses the running activity, or
     * starts it with an "emergency" extra and FLAG_ACTIVITY_NEW_TASK.
     */
    private void openEmergency() {
        if (ControllOrStartSystemActivity.getInstance() != null) {
            ControllOrStartSystemActivity.getInstance().startEmergencyDialer();
        } else {
            Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("key_start", "emergency");
            context.startActivity(intent);
        }
    }

    /**
     * Posts the update to the handler. Inside, the Thread's run() is called directly rather than
     * start(), so the body runs on the handler's thread and no new thread is created.
     */
    private void updateDots(final String passcode) {

        handler.post(new Runnable() {
            @Override
            public void run() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the empty case resets all four dots. Otherwise just the dot for the
                        // current length is filled and earlier dots keep their state, so "12"
                        // changes only dot2.
                        if (passcode.length() == 0) {
                            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.shape_circle_pin)).getBitmap();
                            dot1.setImageBitmap(bitmap);
                            dot2.setImageBitmap(bitmap);
                            dot3.setImageBitmap(bitmap);
                            dot4.setImageBitmap(bitmap);
                        }
                        if (passcode.length() == 1) {
                            dot1.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
                        }
                        if (passcode.length() == 2) {
                            dot2.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
                        }
                        if (passcode.length() == 3) {
                            dot3.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
                        }
                        if (passcode.length() == 4) {
                            dot4.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
                            // Compares the field, ignoring case, with the stored "Passcode"
                            // preference; only a four-character entry reaches this check.
                            if (PasscodeScreenLayout.this.passcode.equalsIgnoreCase(PrefsHelper.getString(context, "Passcode"))) {
                                if (PrefsHelper.getString(context, "Screen_Sound").equalsIgnoreCase("Yes")) {
                                    MediaPlayer player = MediaPlayer.create(PasscodeScreenLayout.this.context, R.raw.screen_sound);
                                    // MediaPlayer.create returns null when the player cannot be
                                    // created; the completion listener releases the player after
                                    // one playback.
                                    if (player != null) {
                                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                mp.release();
                                            }
                                        });
                                        player.start();
                                    }
                                }
                                // Resetting and calling updateDots with an empty string posts
                                // another update that clears all four dots.
                                PasscodeScreenLayout.this.passcode = "";
                                updateDots(PasscodeScreenLayout.this.passcode);
                                // Both singletons are null-checked; if neither exists, the entry
                                // resets but the lock screen stays.
                                if (GenneralLockScreenService.getInstance() != null) {
                                    GenneralLockScreenService.getInstance().setLockState(false);
                                }
                                if (ILockMainActivity.getInstance() != null) {
                                    ILockMainActivity.getInstance().closeLockScreen();
                                }

                            } else {
                                try {
                                    // shakeView always vibrates, so a wrong entry with Vibrate
                                    // "Yes" vibrates twice.
                                    shakeView(context, showPasscodeLayout);
                                    if (PrefsHelper.getString(context, "Vibrate").equalsIgnoreCase("Yes")) {

                                        VibrationHelper.vibrate(context);
                                    }
                                    PasscodeScreenLayout.this.passcode = "";
                                    updateDots(PasscodeScreenLayout.this.passcode);
                                } catch (Exception e) {
                                    // Failures while signalling a wrong passcode are ignored
                                }

                            }

                        }
                    }
                }).run();
            }
        });
    }

    /**
     * The shake animation runs on the given view, followed by an unconditional vibration.
     */
    private void shakeView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake));
        VibrationHelper.vibrate(context);
    }


    /**
     * Runs after XML inflation, so the lookups below are done before create returns the view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        passcodeToggleLayout = (RelativeLayout) findViewById(R.id.rlt_layout_passcode_showhide);
        showPasscodeLayout = (RelativeLayout) findViewById(R.id.rlt_layout_show_passcode_pass);
        dotLayout = (RelativeLayout) findViewById(R.id.rlt_lout_dot);
        enterPasscodeText = (TextView) findViewById(R.id.tv_layout_enter_passcode);

        dot1 = (ImageView) findViewById(R.id.img_layout_passcode_shape1);
        dot2 = (ImageView) findViewById(R.id.img_layout_passcode_shape2);
        dot3 = (ImageView) findViewById(R.id.img_layout_passcode_shape3);
        dot4 = (ImageView) findViewById(R.id.img_layout_passcode_shape4);

        button1 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number1);
        button2 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number2);
        button3 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number3);
        button4 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number4);
        button5 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number5);
        button6 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number6);
        button7 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number7);
        button8 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number8);
        button9 = (CustomShapeNum) findViewById(R.id.btn_layout_passcode_number9);
        zeroButton = (CustomButtonIOS) findViewById(R.id.btn_layout_passcode_number0);
        emergencyText = (TextView) findViewById(R.id.txv_layout_passcode_emergency);
        clearText = (TextView) findViewById(R.id.txv_layout_passcode_clear);


        // Every key, plus the Clear and Emergency labels, shares the one listener, which tells
        // them apart by identity.
        button1.setOnClickListener(keypadClickListener);
        button2.setOnClickListener(keypadClickListener);
        button3.setOnClickListener(keypadClickListener);
        button4.setOnClickListener(keypadClickListener);
        button5.setOnClickListener(keypadClickListener);
        button6.setOnClickListener(keypadClickListener);
        button7.setOnClickListener(keypadClickListener);
        button8.setOnClickListener(keypadClickListener);
        button9.setOnClickListener(keypadClickListener);
        zeroButton.setOnClickListener(keypadClickListener);

        emergencyText.setOnClickListener(keypadClickListener);
        clearText.setOnClickListener(keypadClickListener);
    }
}
