/*
 * A radio button that takes the bold font from the app assets; each of its constructors applies
 * the font after the superclass has set up the view.
 */
package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CustomRadioIOS extends RadioButton {

    public CustomRadioIOS(Context context) {
        super(context);
        setTypefont(context);
    }

    public CustomRadioIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefont(context);
    }

    public CustomRadioIOS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypefont(context);
    }

    /**
     * Loads fonts/bold-font.ttf into a fresh Typeface for every radio button built, nothing is
     * cached, so each instance reads the asset again and that path must exist.
     */
    private void setTypefont(Context context) {
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        this.setTypeface(boldFont);
    }
}
