package app.alert.notification.lockscreen.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background image of the lock screen. The service hands it the wallpaper bitmap, which fills the
 * view cropped to its centre.
 */
public class ProgressBlurViewInLockScreen extends ImageView {
    public ProgressBlurViewInLockScreen(Context context) {
        super(context);
    }

    public ProgressBlurViewInLockScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapBackground(Bitmap bitmap) {
        setScaleType(ScaleType.CENTER_CROP);
        setImageBitmap(bitmap);
    }
}
