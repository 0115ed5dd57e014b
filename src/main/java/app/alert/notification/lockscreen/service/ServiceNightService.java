package app.alert.notification.lockscreen.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Night shift: while this service runs, a warm translucent filter window covers the whole screen.
 * It neither takes focus nor touches, so everything below keeps working. The control page starts
 * and stops it.
 */

public class ServiceNightService extends Service {
    /**
     * Amber at about 30% alpha.
     */
    private static final int FILTER_COLOR = 0x4DFF8C00;
    private WindowManager windowManager = null;
    private View filterView = null;

    /**
     * Adds the filter window. If the window cannot be added (for example without the overlay
     * permission) the error is only printed and onDestroy has nothing to remove.
     */
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        filterView = new View(this);
        filterView.setBackgroundColor(FILTER_COLOR);
        try {
            windowManager.addView(filterView, params);
        } catch (Exception e) {
            e.printStackTrace();
            filterView = null;
        }
    }

    public void onDestroy() {
        if (filterView != null) {
            windowManager.removeView(filterView);
            filterView = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
