/*
 * Runs a four-digit PIN entry pad. Each keypad click appends one digit to the passcode field, and
 * updateDots fills the matching indicator. The fourth digit launches CheckPinActivity with the
 * entered code for confirmation. Result codes 10 and 11 from that screen are passed unchanged to
 * this screen's own caller before it closes. Pressing back also returns 10, after setting the
 * "FromSetPinActivity" preference, and the background image is picked from the "imageid"
 * preference and loaded asynchronously.
 */
package app.alert.notification.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.notification.lockscreen.customviews.CustomShapeNum;

import unnamed.ImageIdLoader;
import unnamed.ResourceImageLoader;
import unnamed.PrefsHelper;

public class SetPinActivity extends Activity implements View.OnClickListener {
    private ImageView dot4;
    private ImageView dot3;
    private ImageView dot2;
    private ImageView dot1;
    private TextView passcodeText;
    private Button zeroButton;
    private CustomShapeNum nineButton;
    private CustomShapeNum eightButton;
    private CustomShapeNum sevenButton;
    private CustomShapeNum sixButton;
    private CustomShapeNum fiveButton;
    private CustomShapeNum fourButton;
    private CustomShapeNum threeButton;
    private CustomShapeNum twoButton;
    private CustomShapeNum oneButton;
    private ImageView backgroundImage;
    /**
     * Holds the digits typed so far and never grows past four characters, because appendDigit
     * refuses a fifth; only clearPasscode resets it to empty.
     */
    private String passcode = "";
    private TextView clearText;


    /**
     * setContentView triggers onContentChanged, so every view field is bound before loadBackground
     * touches backgroundImage.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setpin_activity);
        loadBackground();
    }


    /**
     * Binds every view and routes the ten digit keys and the clear label to onClick; each id must
     * exist in the layout, or the setOnClickListener calls throw on a null view.
     */
    public void onContentChanged() {
        super.onContentChanged();
        this.backgroundImage = (ImageView) findViewById(R.id.img_activity_setpasscode_background);
        this.passcodeText = (TextView) findViewById(R.id.txv_activity_setpasscode_pass);
        this.dot1 = (ImageView) findViewById(R.id.img_activity_setpasscode_dot1);
        this.dot2 = (ImageView) findViewById(R.id.img_activity_setpasscode_dot2);
        this.dot3 = (ImageView) findViewById(R.id.img_activity_setpasscode_dot3);
        this.dot4 = (ImageView) findViewById(R.id.img_activity_setpasscode_dot4);
        this.oneButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num1);
        this.twoButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num2);
        this.threeButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num3);
        this.fourButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num4);
        this.fiveButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num5);
        this.sixButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num6);
        this.sevenButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num7);
        this.eightButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num8);
        this.nineButton = (CustomShapeNum) findViewById(R.id.btn_activity_setpasscode_num9);
        this.zeroButton = (Button) findViewById(R.id.btn_activity_setpasscode_num0);
        this.clearText = (TextView) findViewById(R.id.txv_activity_setpasscode_clear);
        this.oneButton.setOnClickListener(this);
        this.twoButton.setOnClickListener(this);
        this.threeButton.setOnClickListener(this);
        this.fourButton.setOnClickListener(this);
        this.fiveButton.setOnClickListener(this);
        this.sixButton.setOnClickListener(this);
        this.sevenButton.setOnClickListener(this);
        this.eightButton.setOnClickListener(this);
        this.nineButton.setOnClickListener(this);
        this.zeroButton.setOnClickListener(this);
        this.clearText.setOnClickListener(this);
    }

    /**
     * Views are matched by identity, so each key maps to exactly one digit string, and a click
     * from any other view does nothing.
     */
    public void onClick(View view) {
        if (view == this.oneButton) {
            appendDigit("1");
        } else if (view == this.twoButton) {
            appendDigit("2");
        } else if (view == this.threeButton) {
            appendDigit("3");
        } else if (view == this.fourButton) {
            appendDigit("4");
        } else if (view == this.fiveButton) {
            appendDigit("5");
        } else if (view == this.sixButton) {
            appendDigit("6");
        } else if (view == this.sevenButton) {
            appendDigit("7");
        } else if (view == this.eightButton) {
            appendDigit("8");
        } else if (view == this.nineButton) {
            appendDigit("9");
        } else if (view == this.zeroButton) {
            appendDigit("0");
        } else if (view == this.clearText) {
            clearPasscode();
        }

    }


    /**
     * Fills only the dot at position pass.length() and relies on earlier calls to have filled the
     * lower ones: for "12" only dot2 changes here, since dot1 was filled when "1" was typed. An
     * empty passcode resets all four dots to the hollow circle, and reaching length four hands off
     * to goToCheckPin.
     */
    private void updateDots(String pass) {
        if (pass.length() == 0) {
            // One decoded bitmap is shared by all four dots.
            Bitmap bc = ((BitmapDrawable) getResources().getDrawable(R.drawable.shape_circle_pin)).getBitmap();
            this.dot1.setImageBitmap(bc);
            this.dot2.setImageBitmap(bc);
            this.dot3.setImageBitmap(bc);
            this.dot4.setImageBitmap(bc);
        }
        if (pass.length() == 1) {
            this.dot1.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (pass.length() == 2) {
            this.dot2.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (pass.length() == 3) {
            this.dot3.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
        }
        if (pass.length() == 4) {
            this.dot4.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.input_number)).getBitmap());
            goToCheckPin();
        }
    }

    public void appendDigit(String digit) {
        // A length above three means four digits are already held, so a fifth press only shows the
        // toast and leaves the passcode and dots unchanged.
        if (this.passcode.length() > 3) {
            Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
            return;
        }
        this.passcode += digit;
        updateDots(this.passcode);
    }

    /**
     * Clearing is also the only way to type again after CheckPinActivity returns a code other than
     * 10 or 11, since the held passcode stays at four digits.
     */
    public void clearPasscode() {
        this.passcode = "";
        updateDots(this.passcode);
    }

    /**
     * updateDots calls this only once the length is four, so from there the else branch is always
     * taken; the toast branch serves a caller with a shorter code.
     */
    public void goToCheckPin() {
        if (passcode.length() < 4) {
            Toast.makeText(this, getResources().getString(R.string.Digit_Only_4), Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(this, CheckPinActivity.class);
            // The confirmation screen gets the first entry under the "Passcode" extra; request
            // code 11 is never checked when the result comes back.
            i.putExtra("Passcode", this.passcode);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(i, 11);
        }
    }


    @Override
    public void onBackPressed() {
        // Back reports result 10, the same code onActivityResult forwards when CheckPinActivity
        // returns 10, after recording in preferences that this screen was left by back.
        PrefsHelper.putString(this, "FromSetPinActivity", "Yes");
        setResult(10, getIntent());
        finish();
    }

    private void loadBackground() {
        // "0" in "imageid" selects the bundled background; any other value goes to ImageIdLoader.
        // getString must not return null here.
        if (PrefsHelper.getString(this, "imageid").equalsIgnoreCase("0")) {
            // Both loaders hand the bitmap to a callback, which sets it as the view's background
            // rather than its image content.
            new ResourceImageLoader(this, new ResourceImageLoader.Callback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }).execute(R.drawable.icon_bg_lockscreen);
        } else {
            final String imgid = PrefsHelper.getString(this, "imageid");
            new ImageIdLoader(this, new ImageIdLoader.Callback() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    backgroundImage.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }).execute(imgid);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code decides the outcome. Codes 10 and 11 are forwarded with the
        // original launching intent as data and end this screen. Any other code, such as a cancel,
        // leaves the pad open with its current digits.
        if (resultCode == 10) {
            setResult(10, getIntent());
            finish();
        } else if (resultCode == 11) {
            setResult(11, getIntent());
            finish();
        }
    }
}
