/*
 * Shows the lock screen layout as a full-screen activity above the keyguard. Its window flags let
 * it appear over a locked device and dismiss the keyguard. Window animations and transitions are
 * turned off so it appears and closes at once. A static instance lets the screen-off receiver
 * close the current activity before starting a new one. On resume it closes itself when
 * "VIEWSERVICE_RUNNING" is "No".
 */
package app.alert.notification.lockscreen.ultils;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.alert.notification.lockscreen.R;

import unnamed.BaseActivity;
import unnamed.PrefsHelper;

public class ILockMainActivity extends BaseActivity {

    private final String tag = "ILockMainActivity";
    /**
     * Cleared by closeLockScreen, or by onDestroy only while it still points to this activity.
     * That way an older instance being destroyed late cannot clear a newer one.
     */
    private static ILockMainActivity instance = null;
    public static ILockMainActivity getInstance(){
        return instance;
    }
    private RelativeLayout mainLayout = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        win.setWindowAnimations(0);
        WindowManager.LayoutParams win_params = win.getAttributes();
        // OR keeps the window's existing flags and adds show-when-locked and dismiss-keyguard.
        win_params.flags = win_params.flags
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        win.setAttributes(win_params);
        instance = this;
        initUi();
    }

    private void initUi(){
        Log.d("thunt","initLockScreenUi");
        setContentView(R.layout.activity_lock_screen);
        mainLayout = (RelativeLayout)findViewById(R.id.lockscreen_main_layout);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Logs each touch, then dispatches it normally.
        Log.d("thunt","dispatchTouchEvent");
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removes the open transition together with the zero window animations set in onCreate.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PrefsHelper.getString(this, "VIEWSERVICE_RUNNING").equalsIgnoreCase("No")) {
           closeLockScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public void closeLockScreen(){
        // Cleared before finish, so getInstance returns null at once, before onDestroy runs.
        instance = null;
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
