/*
 * Locks the device a set time after the screen goes off, and only while the "Start" setting equals
 * "Yes" (case ignored). When the screen turns off outside a call, a CountDownTimer of "TimeLock"
 * milliseconds starts, and its finish calls launchLockScreen. That method closes any open
 * ILockMainActivity, marks the general lock service as locked or starts it, and opens a new lock
 * activity. Turning the screen on cancels the pending timer. Boot broadcasts start
 * LockScreenService and lock at once, and a call-state listener registered on the first accepted
 * broadcast keeps inCall current.
 */
package app.alert.notification.lockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.alert.notification.lockscreen.ultils.ILockMainActivity;

import unnamed.PrefsHelper;

public class LockScreenIntentReceiver extends BroadcastReceiver {

    /**
     * Saved by onReceive and used later by launchLockScreen, which runs from the timer after
     * onReceive has returned.
     */
    private Context context;
    /**
     * Written by PhoneCallListener and read on screen off. It is true while ringing or off hook
     * and false when idle.
     */
    private boolean inCall = false;
    /**
     * Only the latest timer is kept, so the cancel on screen on reaches only that one.
     */
    private CountDownTimer lockTimer;

    public class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    Log.d("DEBUG", "IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.d("DEBUG", "OFFHOOK");
                    inCall = true;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    inCall = true;
                    Log.d("DEBUG", "RINGING");
                    break;
            }
        }
    }

    private PhoneCallListener phoneListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before anything else, including registering the call listener, unless "Start" is
        // "yes" in any letter case.
        if (context == null || !PrefsHelper.getString(context, "Start").equalsIgnoreCase("Yes"))
            return;

        this.context = context;
        // One listener per receiver: it keeps inCall current for every later broadcast.
        if (phoneListener == null) {
            phoneListener = new PhoneCallListener();
            TelephonyManager telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // bat dau dem thoi gian
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
            Log.d("CountDownTimer", "ACTION_SCREEN_OFF");
            if (!inCall) {
                // Parsed as milliseconds because CountDownTimer takes milliseconds, so "5000"
                // locks five seconds after screen off. The 1000 ms interval only drives the empty
                // onTick.
                int timeLock = Integer.parseInt(PrefsHelper.getString(this.context, "TimeLock"));
                this.context = context;
                lockTimer = new CountDownTimer(timeLock, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        launchLockScreen();
                    }
                }.start();
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {
            Log.d("CountDownTimer", "ACTION_SCREEN_ON");
            // Turning the screen on before the delay runs out cancels the lock, also when a call
            // turned it on.
            if (lockTimer != null) { // huy bo countdowntimer
                lockTimer.cancel();
            }
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            // After a restart nothing else starts the service that arms the screen-off lock.
            context.startService(new Intent(context, LockScreenService.class));
            launchLockScreen();
        } else if (intent.getAction().equalsIgnoreCase("android.intent.action.QUICKBOOT_POWERON")) {
            // The quick-boot power-on action is handled exactly like a normal boot.
            context.startService(new Intent(context, LockScreenService.class));
            launchLockScreen();
        }
    }

    /**
     * Requires this.context to have been set by an earlier onReceive. The open lock activity is
     * closed first, so the start below always creates a fresh instance.
     */
    private void launchLockScreen() {
        if (ILockMainActivity.getInstance() != null) {
            ILockMainActivity.getInstance().closeLockScreen();
        }
        if (GenneralLockScreenService.getInstance() != null) {
            GenneralLockScreenService.getInstance().setLockState(true);
        } else {
            // If the general service is not running, it is started instead of being told to lock.
            context.startService(new Intent(context, GenneralLockScreenService.class));
        }

        Intent in = new Intent(context, ILockMainActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver or service context,
        // not from an activity.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
