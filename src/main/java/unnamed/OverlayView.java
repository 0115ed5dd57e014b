package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A thin full-width window kept on screen while a system app runs in front of the lock screen.
 * It is not focusable, so the app behind it gets the input. Back reaches it as a key event on its
 * view; Home is seen through ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey", whose receiver is
 * registered only while the overlay is shown.
 */
public class OverlayView {
    private final Context context;
    private final WindowManager windowManager;
    private final View view;
    private OverlayListener listener;
    private boolean shown = false;

    private final BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                    && "homekey".equals(intent.getStringExtra("reason")) && listener != null) {
                listener.onHomePressed();
            }
        }
    };

    public OverlayView(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new View(context);
        // Back is reported once per press, when the key is released.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
                        listener.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the overlay window and starts listening for Home. A second call while shown does
     * nothing.
     */
    public void show() {
        if (shown) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, 1, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager.addView(view, params);
        context.registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shown = true;
    }

    /**
     * Removes the window and the Home receiver. Does nothing when not shown.
     */
    public void hide() {
        if (!shown) {
            return;
        }
        shown = false;
        context.unregisterReceiver(homeReceiver);
        windowManager.removeView(view);
    }
}
