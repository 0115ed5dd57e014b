/*
 * A text view whose constructors all replace the typeface with the bold font from the app assets,
 * once the superclass constructor has run.
 */
package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontIOS extends TextView {
    public TextViewFontIOS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    public TextViewFontIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewFontIOS(Context context) {
        super(context);
        setType(context);
    }

    /**
     * Each new text view creates its own Typeface from fonts/bold-font.ttf, with no caching; the
     * font file must be packaged under that asset path.
     */
    private void setType(Context context) {
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        this.setTypeface(boldFont);
    }
}
