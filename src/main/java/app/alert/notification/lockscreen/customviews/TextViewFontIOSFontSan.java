/*
 * A text view that uses the fontsan font from the app assets instead of the bold font; every
 * constructor applies it after the superclass has set up the view.
 */
package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewFontIOSFontSan extends TextView {
    public TextViewFontIOSFontSan(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    public TextViewFontIOSFontSan(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public TextViewFontIOSFontSan(Context context) {
        super(context);
        setType(context);
    }

    /**
     * Reads fonts/fontsan.otf into a new Typeface for each instance, with no caching, so the asset
     * must be present under that path for the view to be built.
     */
    private void setType(Context context) {
        Typeface fontsan = Typeface.createFromAsset(context.getAssets(), "fonts/fontsan.otf");
        this.setTypeface(fontsan);
    }
}
