/*
 * Shows a four-digit PIN pad over a background image and checks the entry against an expected
 * passcode that depends on the launching intent's extras. setContentView calls onContentChanged,
 * which binds the views and click listeners, and only after that does initState load the
 * background and pick the mode and the expected passcode. Each key press goes through onClick to
 * appendDigit, which extends enteredPin and lets updateDots fill one dot, and the fourth digit
 * triggers checkPin. A match writes the preferences for its mode, sets result 11 and finishes. A
 * mismatch shakes the pad, vibrates and clears the entry.
 */
package app.alert.notification.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.notification.lockscreen.customviews.CustomShapeNum;
import app.alert.notification.lockscreen.layouts.PasscodeScreenLayout;

import unnamed.ImageIdLoader;
import unnamed.LockController;
import unnamed.PrefsHelper;
import unnamed.ResourceImageLoader;
import unnamed.VibrationHelper;

public class CheckPinActivity extends Activity implements View.OnClickListener {
    private Button btnActivitySetcpasscodeNum0;
    private CustomShapeNum btnActivitySetcpasscodeNum1;
    private CustomShapeNum btnActivitySetcpasscodeNum2;
    private CustomShapeNum btnActivitySetcpasscodeNum3;
    private CustomShapeNum btnActivitySetcpasscodeNum4;
    private CustomShapeNum btnActivitySetcpasscodeNum5;
    private CustomShapeNum btnActivitySetcpasscodeNum6;
    private CustomShapeNum btnActivitySetcpasscodeNum7;
    private CustomShapeNum btnActivitySetcpasscodeNum8;
    private CustomShapeNum btnActivitySetcpasscodeNum9;
    /**
     * Set when the intent carries enable_lock, but checkPin reads the extra from the intent again
     * rather than this flag.
     */
    private boolean enableLock = false;
    /**
     * Digits typed so far, from zero to four characters, reset to "" after a mismatch.
     */
    private String enteredPin = "";
    private ImageView imgActivitySetcpasscodeBackground;
    private ImageView imgActivitySetcpasscodeDot1;
    private ImageView imgActivitySetcpasscodeDot2;
    private ImageView imgActivitySetcpasscodeDot3;
    private ImageView imgActivitySetcpasscodeDot4;
    private Intent intent;
    /**
     * Expected PIN, read from the "Passcode" preference in the question, enable and change modes
     * and from the intent extra otherwise. If that extra is missing it is null and never matches,
     * since equalsIgnoreCase(null) returns false.
     */
    private String passcode = "";
    /**
     * True when a correct entry should remove the stored passcode rather than confirm or verify
     * it.
     */
    private boolean questionPin = false;
    private RelativeLayout rllActivitySetcpasscodePass;
    private TextView txvActivityPasscodeCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_checkpin_activity);

        // Runs after setContentView has already triggered onContentChanged, so the background view
        // is bound before either loader callback uses it.
        initState();
    }

    private void initState() {
        // "0" selects the bundled default background
        if (PrefsHelper.getString(this, "imageid").equalsIgnoreCase("0")) {
            // The bitmap arrives through the callback and becomes the background drawable, the
            // same way as in the ImageIdLoader branch.
            ResourceImageLoader loader = new ResourceImageLoader(this, new ResourceImageLoader.Callback() {
                @Override
                public void onImageLoaded(Bitmap bm) {
                    imgActivitySetcpasscodeBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
                }
            });
            loader.execute(R.drawable.icon_bg_lockscreen);
        } else {
            // Any value other than "0" is passed to ImageIdLoader as an image id.
            String imageid = PrefsHelper.getString(this, "imageid");
            ImageIdLoader loader =
                    new ImageIdLoader(this, new ImageIdLoader.Callback() {
                        @Override
                        public void onImageLoaded(Bitmap bm) {
                            imgActivitySetcpasscodeBackground.setBackgroundDrawable(new BitmapDrawable(getResources(), bm));
                        }
                    });
            loader.execute(imageid);
        }
        // The extras are tested in a fixed order: question_pin wins over enable_lock, which wins
        // over change_pin. With none of them set, the activity confirms a passcode handed in by
        // the caller.
        this.intent = getIntent();
        if (this.intent.getBooleanExtra("question_pin", false)) {
            this.questionPin = true;
            this.passcode = PrefsHelper.getString(this, "Passcode");
        } else if (this.intent.getBooleanExtra("enable_lock", false)) {
            this.enableLock = true;
            this.passcode = PrefsHelper.getString(this, "Passcode");
        } else if (this.intent.getBooleanExtra("change_pin", false)) {
            this.passcode = PrefsHelper.getString(this, "Passcode");
        } else {
            this.questionPin = false;
            this.passcode = getIntent().getStringExtra("Passcode");
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Activity calls onContentChanged when setContentView installs the layout, so every lookup
        // and listener below is in place before onCreate continues.
        this.rllActivitySetcpasscodePass = findViewById(R.id.rll_activity_setcpasscode_pass);
        this.imgActivitySetcpasscodeBackground = (ImageView) findViewById(R.id.img_activity_setcpasscode_background);
        this.imgActivitySetcpasscodeDot1 = (ImageView) findViewById(R.id.img_activity_setcpasscode_dot1);
        this.imgActivitySetcpasscodeDot2 = (ImageView) findViewById(R.id.img_activity_setcpasscode_dot2);
        this.imgActivitySetcpasscodeDot3 = (ImageView) findViewById(R.id.img_activity_setcpasscode_dot3);
        this.imgActivitySetcpasscodeDot4 = (ImageView) findViewById(R.id.img_activity_setcpasscode_dot4);
        this.btnActivitySetcpasscodeNum1 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num1);
        this.btnActivitySetcpasscodeNum2 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num2);
        this.btnActivitySetcpasscodeNum3 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num3);
        this.btnActivitySetcpasscodeNum4 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num4);
        this.btnActivitySetcpasscodeNum5 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num5);
        this.btnActivitySetcpasscodeNum6 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num6);
        this.btnActivitySetcpasscodeNum7 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num7);
        this.btnActivitySetcpasscodeNum8 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num8);
        this.btnActivitySetcpasscodeNum9 = (CustomShapeNum) findViewById(R.id.btn_activity_setcpasscode_num9);
        this.btnActivitySetcpasscodeNum0 = (Button) findViewById(R.id.btn_activity_setcpasscode_num0);
        this.txvActivityPasscodeCancel = (TextView) findViewById(R.id.txv_activity_setcpasscode_cancel);
        this.btnActivitySetcpasscodeNum1.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum2.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum3.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum4.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum5.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum6.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum7.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum8.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum9.setOnClickListener(this);
        this.btnActivitySetcpasscodeNum0.setOnClickListener(this);
        this.txvActivityPasscodeCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares view identity with the bound keys. Any other view that reaches this listener is
        // ignored.
        if (v == this.btnActivitySetcpasscodeNum1) {
            appendDigit("1");
        } else if (v == this.btnActivitySetcpasscodeNum2) {
            appendDigit("2");
        } else if (v == this.btnActivitySetcpasscodeNum3) {
            appendDigit("3");
        } else if (v == this.btnActivitySetcpasscodeNum4) {
            appendDigit("4");
        } else if (v == this.btnActivitySetcpasscodeNum5) {
            appendDigit("5");
        } else if (v == this.btnActivitySetcpasscodeNum6) {
            appendDigit("6");
        } else if (v == this.btnActivitySetcpasscodeNum7) {
            appendDigit("7");
        } else if (v == this.btnActivitySetcpasscodeNum8) {
            appendDigit("8");
        } else if (v == this.btnActivitySetcpasscodeNum9) {
            appendDigit("9");
        } else if (v == this.btnActivitySetcpasscodeNum0) {
            appendDigit("0");
        } else if (v == this.txvActivityPasscodeCancel) {
            cancel();
        }
    }

    /**
     * Each length paints only one dot, so correct display relies on digits arriving one at a time.
     * For example, typing "1" and then "2" fills dot1 and then dot2. Length 0 repaints all four as
     * empty, which is how a reset clears them.
     */
    private void updateDots(String digits) {
        if (digits.length() == 0) {
            Bitmap btm = ((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.shape_circle_pin)).getBitmap();
            this.imgActivitySetcpasscodeDot1.setImageBitmap(btm);
            this.imgActivitySetcpasscodeDot2.setImageBitmap(btm);
            this.imgActivitySetcpasscodeDot3.setImageBitmap(btm);
            this.imgActivitySetcpasscodeDot4.setImageBitmap(btm);
        }
        if (digits.length() == 1) {
            this.imgActivitySetcpasscodeDot1.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (digits.length() == 2) {
            this.imgActivitySetcpasscodeDot2.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (digits.length() == 3) {
            this.imgActivitySetcpasscodeDot3.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (digits.length() == 4) {
            this.imgActivitySetcpasscodeDot4.setImageBitmap(((BitmapDrawable) getResources()
                    .getDrawable(R.drawable.input_number)).getBitmap());
            // The check starts only after the fourth dot is painted, so the full entry is visible
            // when the pad shakes or the screen closes.
            checkPin();
        }
    }

    public void appendDigit(String digit) {
        // A length above 3 means four digits are already held, so further taps only show a toast
        // and never grow the entry past four.
        if (this.enteredPin.length() > 3) {
            Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
        } else {
            this.enteredPin += digit;
            updateDots(this.enteredPin);
        }
    }

    /**
     * Follows the same mode order as initState. The digit-only strings make the case-insensitive
     * comparisons the same as exact ones. Every matching branch returns, so any mismatch falls
     * through to the shake and reset at the end.
     */
    public void checkPin() {
        if (this.questionPin) {
            if (this.enteredPin.equalsIgnoreCase(this.passcode)) {
                // A correct PIN in question mode overwrites Passcode with "No", marks no passcode
                // set, records Start as "Yes" and starts the lock controller.
                PrefsHelper.putString(this, "SetPasscode", "No");
                PrefsHelper.putString(this, "Passcode", "No");
                PrefsHelper.putString(this, "Start", "Yes");
                LockController.from(this).start();
                // The passcode screen may have no live instance, so it is refreshed only when one
                // exists. The same check appears in the other branches.
                if (PasscodeScreenLayout.getInstance() != null) {
                    PasscodeScreenLayout.getInstance().updateVisibility();
                }
                Toast.makeText(this, getResources().getString(R.string.pass_removed), Toast.LENGTH_SHORT).show();
                // Result 11 marks success for the caller and is shared by the three branches that
                // finish in place.
                setResult(11, getIntent());
                finish();
                return;
            }
        } else if (this.intent.getBooleanExtra("change_pin", false)) {
            if (this.enteredPin.equalsIgnoreCase(this.passcode)) {
                // In change mode, verifying the old PIN opens SetPinActivity and finishes without
                // setting a result.
                startActivity(new Intent(this, SetPinActivity.class));
                finish();
                return;
            }
        } else if (this.intent.getBooleanExtra("enable_lock", false)) {
            if (this.enteredPin.equalsIgnoreCase(this.passcode)) {
                // With enable_lock, a correct PIN stops the lock controller, clears ISLOCK and
                // Start, and marks the passcode as not set and CheckPassCodeToUnLock as "Yes".
                PrefsHelper.putString(this, "Start", "No");
                LockController.from(this).stop();
                PrefsHelper.putBoolean("ISLOCK", false);

                if (PasscodeScreenLayout.getInstance() != null) {
                    PasscodeScreenLayout.getInstance().updateVisibility();
                }
                PrefsHelper.putString(this, "SetPasscode", "No");
                PrefsHelper.putString(this, "CheckPassCodeToUnLock", "Yes");
                setResult(11, getIntent());
                finish();
                return;
            }
        } else if (this.enteredPin.equalsIgnoreCase(this.passcode)) {
            // In confirmation mode, the entry equals the passcode passed in, so it is stored as
            // the Passcode preference and marked set.
            PrefsHelper.putString(this, "SetPasscode", "Yes");
            PrefsHelper.putString(this, "Passcode", this.enteredPin);
            if (PasscodeScreenLayout.getInstance() != null) {
                PasscodeScreenLayout.getInstance().updateVisibility();
            }
            setResult(11, getIntent());
            finish();
            return;
        }
        // Reached by a mismatch in any mode. Clearing enteredPin and calling updateDots with ""
        // empties all four dots for a new attempt.
        shakeView(this, this.rllActivitySetcpasscodePass);
        this.enteredPin = "";
        updateDots(this.enteredPin);
    }

    public void cancel() {
        // Result 10 reports the cancel text tap, separate from a back press.
        setResult(10, getIntent());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Result 12 lets the caller tell a back press apart from a cancel (10) and a success (11).
        setResult(12, getIntent());
        finish();
    }

    private void shakeView(Context context, View view) {
        // Plays the anim_shake animation on the given view and vibrates through VibrationHelper as
        // feedback for a wrong PIN.
        view.startAnimation(AnimationUtils.loadAnimation(context,
                R.anim.anim_shake));
        VibrationHelper.vibrate(context);
    }
}
