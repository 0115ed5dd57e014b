/*
 * Holds the lock screen's camera area, built through the static create factory, which inflates
 * camera_layout_default and keeps the view, the context and the parent in static fields.
 * launchCamera asks a running ControllOrStartSystemActivity to start the camera, or else starts
 * that activity itself with a camera request. appContext is set only in create, so create must run
 * before launchCamera takes the fallback path.
 */
package app.alert.notification.lockscreen.layouts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;

public class CameraLockScreenDefault extends RelativeLayout {
    /**
     * Singleton instance.
     */
    public static CameraLockScreenDefault instance;
    /**
     * Reference to the context.
     */
    public static Context appContext;
    /**
     * Reference to the view that contains this one.
     */
    public static ViewGroup parentView;

    public CameraLockScreenDefault(Context context) {
        super(context);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraLockScreenDefault(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null until create has run; each later create call replaces the stored view.
     */
    public static CameraLockScreenDefault getInstance() {
        return instance;
    }

    public static CameraLockScreenDefault create(final Context context,
                                                 ViewGroup parent) {
        appContext = context;
        parentView = parent;

        // Inflate the layout...
        LayoutInflater li = LayoutInflater.from(context);
        // The view is inflated but not attached to parent, so the caller must add it; the cast
        // needs the layout's root to be this class.
        instance = (CameraLockScreenDefault) li.inflate(
                R.layout.camera_layout_default, parent, false);

        return instance;
    }

    public void removeFocus() {
        this.clearFocus();
    }

    public void launchCamera() {
        if (ControllOrStartSystemActivity.getInstance() != null) {
            ControllOrStartSystemActivity.getInstance().startCamera();
        } else {
            Intent cameraIntent = new Intent(appContext,
                    ControllOrStartSystemActivity.class);
            // Needed because appContext may not be an Activity, and starting an activity from such
            // a context requires a new task.
            cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes "camera" under "key_start" for the started activity to read.
            cameraIntent.putExtra("key_start", "camera");
            appContext.startActivity(cameraIntent);
        }
    }
}
