/*
 * A button that swaps its typeface for the bold font in the app assets, applied by every
 * constructor right after the superclass has finished setting up the view.
 */
package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButtonIOS extends Button {

    public CustomButtonIOS(Context context) {
        super(context);
        setType(context);
    }

    public CustomButtonIOS(Context context, AttributeSet attrs) {
        super(context, attrs);
        setType(context);
    }

    public CustomButtonIOS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(context);
    }

    /**
     * Builds a new Typeface from fonts/bold-font.ttf each time a button is created, with no
     * caching, so the asset must be packaged at that path.
     */
    private void setType(Context context) {
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold-font.ttf");
        this.setTypeface(boldFont);
    }
}
