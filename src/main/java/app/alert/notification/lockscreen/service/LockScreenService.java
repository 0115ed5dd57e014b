/*
 * Keeps a screen-state receiver alive for as long as the lock feature is on. In onCreate it reads
 * "ISLOCK", and if that is true it creates a LockScreenIntentReceiver, disables the system
 * keyguard through a KeyguardLock, and registers the receiver at runtime for screen on/off and
 * boot actions. onDestroy unregisters the receiver and re-enables the keyguard, while shutdown
 * unregisters it and clears the static instance. START_STICKY asks the system to recreate the
 * service after it is killed.
 */
package app.alert.notification.lockscreen.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import unnamed.PrefsHelper;

/**
 * Service that registers the receiver for the Screen on and Screen Off broadcast,
 * which starts the lockscreen Activity.
 */

public class LockScreenService extends Service {
    /**
     * Set in onCreate and cleared only by shutdown, not by onDestroy.
     */
    public static LockScreenService instance = null;
    private BroadcastReceiver receiver = null;
    private KeyguardManager.KeyguardLock keyguardLock = null;
    private KeyguardManager keyguardManager = null;
    private boolean locked;
    public static LockScreenService getInstance() {
        return instance;
    }

    /**
     * true registers the receiver for four actions. false unregisters it and sets it to null, so a
     * second false call does nothing.
     */
    private void registerScreenReceiver(boolean value) {
        if (value) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_BOOT_COMPLETED);
            filter.addAction("android.intent.action.QUICKBOOT_POWERON");
            registerReceiver(receiver, filter);
        } else {
            if (receiver != null)
                unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void onCreate() {
        instance = this;
        // init must come before getBoolean, which is called without a context.
        PrefsHelper.init(this);
        locked = PrefsHelper.getBoolean("ISLOCK");
        Log.d("thunt","---Constant.ISLOCK = " + locked);
        if (locked) {
            receiver = new LockScreenIntentReceiver();
            configureKeyguard();
            toggleKeyguard(false);
            registerScreenReceiver(true);
        }else{
            Log.d("thunt","ISLOCK = false");
        }
        super.onCreate();
    }

    private void configureKeyguard() {
        if (keyguardManager != null)
            keyguardManager = null;
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager != null) {
            if (keyguardLock != null) {
                keyguardLock = null;
            }
            keyguardLock = keyguardManager.newKeyguardLock("IN");
        }
    }

    /**
     * true re-enables the system keyguard and false disables it; both act on the lock made by
     * configureKeyguard.
     */
    private void toggleKeyguard(boolean isEnable) {
        if (isEnable){
            if (keyguardLock != null)
                keyguardLock.reenableKeyguard();
        }else{
            if (keyguardManager != null)
                keyguardLock.disableKeyguard();
        }
    }

    public void onDestroy() {
        registerScreenReceiver(false);
        toggleKeyguard(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void shutdown() {
        registerScreenReceiver(false);
        instance = null;
    }
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY keeps the receiver in place by having the system restart the service after
        // it is killed.
        return START_STICKY;
    }

    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

}
