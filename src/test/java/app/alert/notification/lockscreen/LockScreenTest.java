/*
 * Robolectric tests of the lock flow from arming to unlocking. LockController starts the lock
 * service; a screen-off broadcast waits out the TimeLock delay on the main looper clock, then
 * requests the lock window service and the lock activity, which the tests build from the queued
 * intents. Prefs set in setUp and in each test (Start, SetPasscode, Passcode, Vibrate) choose the
 * path, and VIEWSERVICE_RUNNING together with the window's visibility shows whether the lock is
 * up. Other tests show the window directly and check its status icons, battery, signal bars and
 * pull-down handle against broadcasts and telephony shadow state.
 */
package app.alert.notification.lockscreen;

import static app.alert.notification.lockscreen.LockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.SignalStrengthBuilder;

import app.alert.notification.lockscreen.layouts.PasscodeScreenLayout;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.service.LockScreenService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;
import unnamed.DisplayUtils;
import unnamed.LockController;
import unnamed.PrefsHelper;

/** Arming, the lock window, unlocking and the lock activity. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Set by showWindow or showRequestedLock. window is the pager's root view, whose visibility
     * assertLocked checks.
     */
    private GenneralLockScreenService service;
    private View window;

    @Before
    public void setUp() {
        // Each test starts with a 5000 ms TimeLock, Start set to Yes and no passcode, and changes
        // these prefs before arming when it needs to.
        reset();
        pref("TimeLock", "5000");
        pref("Start", "Yes");
        pref("SetPasscode", "No");
    }

    private static void pref(String key, String value) {
        PrefsHelper.putString(app(), key, value);
    }

    private static String pref(String key) {
        return PrefsHelper.getString(app(), key);
    }

    /**
     * Moves the main looper clock forward by ms and runs the delayed messages due in that span.
     * This is how the TimeLock delay passes without real time.
     */
    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idling after the broadcast means the receivers on the main looper have run when this
     * returns.
     */
    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    /** The lock switch's call, then LockScreenService started as asked. */
    private static void arm() {
        LockController.from(app()).start();
        startRequestedService(LockScreenService.class);
    }

    /**
     * Both queues must be empty, so neither a service nor the lock activity was requested.
     */
    private static void assertNothingStarted() {
        assertNull(shadowOf(app()).getNextStartedService());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /** Starts the lock window and the lock activity the receiver asked for. */
    private ActivityController<ILockMainActivity> showRequestedLock() {
        // Battery is set to 50 percent, unplugged (plug value 0), before the window service
        // starts.
        battery(50, 0);
        service = startRequestedService(GenneralLockScreenService.class);
        window = service.pager.getRootView();
        return openRequestedLockActivity();
    }

    private static ActivityController<ILockMainActivity> openRequestedLockActivity() {
        // Pops the lock activity start the receiver queued and builds the activity from that
        // intent, so its flags and extras are the app's own.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ILockMainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ILockMainActivity.class, started).setup();
    }

    /**
     * The full path: arm, screen off, wait out the 5000 ms TimeLock, then start the requested
     * window and activity.
     */
    private ActivityController<ILockMainActivity> lockByScreenOff() {
        arm();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(5000);
        return showRequestedLock();
    }

    private void showWindow() {
        service = showLockWindow();
        window = service.pager.getRootView();
    }

    private int visibility(int id) {
        return window.findViewById(id).getVisibility();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int iconRes(int id) {
        return shadowOf(((ImageView) window.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertLocked(boolean locked) {
        assertEquals(locked ? "Yes" : "No", pref("VIEWSERVICE_RUNNING"));
        assertEquals(locked ? View.VISIBLE : View.GONE, window.getVisibility());
    }

    private static TelephonyManager telephony() {
        return app().getSystemService(TelephonyManager.class);
    }

    @Test
    public void screenOffLocksAfterTimeLock() {
        arm();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // At 4900 ms of the 5000 ms TimeLock nothing has been requested. Another 200 ms reaches
        // 5100 ms, past the deadline, so the lock is requested.
        wait(4900);
        assertNothingStarted();
        wait(200);
        showRequestedLock();
        assertLocked(true);
    }

    @Test
    public void screenReceiverLocksOnlyWhenStartIsYesWithoutScreenOnOrCall() {
        pref("Start", "No");
        arm();
        // With Start set to No, a screen off requests nothing, even after 6000 ms.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(6000);
        assertNothingStarted();

        pref("Start", "Yes");
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        // The same listener object must still be the latest one registered after the screen on
        // below, which the test checks by identity.
        PhoneStateListener callListener = shadowOf(telephony()).getListener();
        wait(2000);
        // Screen on at 2000 ms, before the 5000 ms deadline, cancels the pending lock.
        send(new Intent(Intent.ACTION_SCREEN_ON));
        wait(6000);
        assertNothingStarted();
        assertSame(callListener, shadowOf(telephony()).getListener());

        // A call already ringing at screen off also prevents the lock.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(6000);
        assertNothingStarted();

        // A call that rings after screen off turns the screen on: the lock must not come over it.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(2000);
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        wait(6000);
        assertNothingStarted();
    }

    @Test
    public void stoppingTheLockServiceGivesTheKeyguardBack() {
        LockController.from(app()).start();
        LockScreenService lockService = startRequestedService(LockScreenService.class);
        // Reads the keyguard lock through the shadow. It is disabled while the lock service is
        // armed and must be enabled again after shutdown and onDestroy.
        KeyguardManager.KeyguardLock keyguard = app().getSystemService(KeyguardManager.class).newKeyguardLock("IN");
        assertFalse(shadowOf(keyguard).isEnabled());
        lockService.shutdown();
        lockService.onDestroy();
        assertTrue(shadowOf(keyguard).isEnabled());
    }

    @Test
    public void bootLocksAndArmsTheScreenOffLock() {
        // With ISLOCK set, the boot broadcast leads to the lock service and the lock window being
        // requested.
        PrefsHelper.putBoolean("ISLOCK", true);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startRequestedService(LockScreenService.class);
        showRequestedLock();
        assertLocked(true);
        // Page 0 unlocks without a passcode. The later screen off locks again after 5000 ms with
        // no new window started, which shows boot also armed the screen-off path.
        service.pager.setCurrentItem(0, false);
        idle();
        assertLocked(false);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(5000);
        assertLocked(true);
    }

    @Test
    public void pullDownPanelOpensAndClosesOnHandleTapWithNavigationBar() {
        Display display = ShadowDisplay.getDefaultDisplay();
        // A real height 100 larger than the display height gives the navigation bar case. The
        // handle's bottom margin is then expected to equal dpToPx(app, 100).
        shadowOf(display).setRealHeight(display.getHeight() + 100);
        showWindow();
        ImageView arrow = window.findViewById(R.id.img_arrow);
        // A down and up pair at 0,0 is one tap. The first tap must show ic_slide and the second
        // ic_slideup.
        for (int tap = 0; tap < 2; tap++) {
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            arrow.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            assertEquals(tap == 0 ? R.drawable.ic_slide : R.drawable.ic_slideup, iconRes(R.id.img_arrow));
        }
        assertEquals((int) DisplayUtils.dpToPx(app(), 100),
                ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).bottomMargin);
    }

    @Test
    public void lockWindowShowsPagerClockBatteryAndCarrier() {
        shadowOf(telephony()).setNetworkOperatorName("TestNet");
        showWindow();
        // Three pages, starting on the middle one.
        assertEquals(3, service.pager.getAdapter().getCount());
        assertEquals(1, service.pager.getCurrentItem());
        // Only these two flags are masked out, so any other flags on the window do not affect the
        // check.
        int kept = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(kept, ((WindowManager.LayoutParams) window.getLayoutParams()).flags & kept);
        assertFalse(text(window, R.id.txv_layout_unlock_time).isEmpty());
        assertEquals("TestNet", text(window, R.id.tv_mobi));
        // Level-to-icon cases: 3 gives pin_5percent, 47 gives pin_50percent and 100 gives
        // battery_fill. The text is the level with a percent sign.
        int[][] levels = {{3, R.drawable.pin_5percent}, {47, R.drawable.pin_50percent},
                {100, R.drawable.battery_fill}};
        for (int[] level : levels) {
            battery(level[0], 0);
            idle();
            assertEquals(level[0] + "%", text(window, R.id.tv_batter));
            assertEquals(level[1], iconRes(R.id.img_batter));
        }
    }

    @Test
    public void destroyedLockWindowLetsGoOfItsViewsAndStartsAgain() {
        showWindow();
        View old = window;
        // After onDestroy the old views no longer update: a change to 10 leaves the old text at
        // 50%. The new window is a different view that reads 50%.
        service.onDestroy();
        battery(10, 0);
        idle();
        assertEquals("50%", text(old, R.id.tv_batter));
        showWindow();
        assertNotSame(old, window);
        assertEquals("50%", text(window, R.id.tv_batter));
    }

    @Test
    public void lockPageLeavesNoReceiversBehindWhenItIsDestroyed() {
        showWindow();
        PagerAdapter adapter = service.pager.getAdapter();
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        // Builds and destroys page 1 once more. The registered receiver count must be back where
        // it was, so the page unregisters what it registers.
        adapter.destroyItem(service.pager, 1, adapter.instantiateItem(service.pager, 1));
        assertEquals(receivers, shadowOf(app()).getRegisteredReceivers().size());
    }

    @Test
    public void chargingAtStartShowsChargingIconAndNoSimShowsNoSim() {
        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        // A USB plug at start must show the charging image and battery_fill_charging, and the
        // carrier text falls back to R.string.no_sim.
        app().startService(new Intent(app(), GenneralLockScreenService.class));
        service = startRequestedService(GenneralLockScreenService.class);
        window = service.pager.getRootView();
        assertEquals(View.VISIBLE, visibility(R.id.img_charging));
        assertEquals(R.drawable.battery_fill_charging, iconRes(R.id.img_batter));
        assertEquals(app().getString(R.string.no_sim), text(window, R.id.tv_mobi));
    }

    @Test
    public void statusIconsFollowWifiAirplaneAndBluetooth() {
        // Without a SIM the control page's airplane box, which follows the broadcast, runs no su.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        showWindow();
        WifiManager wifi = app().getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Collections.emptyList()); // a device gives [], not null
        // Each pass turns the three radios on and then off, and each icon must follow. In airplane
        // mode the carrier text hides instead.
        for (boolean on : new boolean[] {true, false}) {
            int shown = on ? View.VISIBLE : View.GONE;
            wifi.setWifiEnabled(on);
            send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
            assertEquals(shown, visibility(R.id.img_wifi));

            Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
            send(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            assertEquals(shown, visibility(R.id.img_plane));
            assertEquals(on ? View.GONE : View.VISIBLE, visibility(R.id.tv_mobi));

            // Only the broadcast carries the Bluetooth state here; the adapter itself is not
            // toggled.
            send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                    on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
            assertEquals(shown, visibility(R.id.img_bluetooth));
        }
    }

    @Test
    public void signalBarsFollowGsmStrength() {
        showWindow();
        int[] bars = {R.id.img_batt1, R.id.img_batt2, R.id.img_batt3, R.id.img_batt4};
        // Pairs of ASU and the number of bars shown: 0 gives none, 3 one, 8 two, 13 three and 20
        // four. For example, ASU 13 goes in as -87 dBm and must light bars 1 to 3 only.
        int[][] cases = {{0, 0}, {3, 1}, {8, 2}, {13, 3}, {20, 4}};
        for (int[] c : cases) {
            // GSM strength is the ASU: rssi = 2 * asu - 113 dBm.
            shadowOf(telephony()).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                    Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder()
                            .setRssi(2 * c[0] - 113).build())).build());
            // Bars below the expected count must be VISIBLE and the rest GONE. The message names
            // the case on failure.
            for (int i = 0; i < 4; i++) {
                assertEquals("strength " + c[0] + " bar " + (i + 1),
                        i < c[1] ? View.VISIBLE : View.GONE, visibility(bars[i]));
            }
        }
    }

    @Test
    public void callHidesLockAndIdleBringsItBack() {
        showWindow();
        // A ringing call hides the lock window. Going idle shows it again with VIEWSERVICE_RUNNING
        // set to Yes.
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(View.GONE, window.getVisibility());
        shadowOf(telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertLocked(true);
    }

    @Test
    public void swipeToPageZeroUnlocksWithoutPasscodeAndVibratesWhenAsked() {
        ILockMainActivity activity = lockByScreenOff().get();
        Vibrator vibrator = app().getSystemService(Vibrator.class);
        // Page 0 unlocks when no passcode is set and finishes the lock activity. Vibrate is not
        // set yet, so nothing vibrates.
        service.pager.setCurrentItem(0, false);
        idle();
        assertLocked(false);
        assertTrue(activity.isFinishing());
        assertFalse(shadowOf(vibrator).isVibrating());

        pref("Vibrate", "Yes");
        pref("Screen_Sound", "Yes");
        // The second screen off reuses the running lock window, so only the activity is requested,
        // not a new service.
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        wait(5000);
        assertNull(shadowOf(app()).getNextStartedService());
        activity = openRequestedLockActivity().get();
        assertLocked(true);
        assertEquals(1, service.pager.getCurrentItem());
        service.pager.setCurrentItem(0, false);
        idle();
        assertLocked(false);
        assertTrue(activity.isFinishing());
        // With Vibrate set to Yes, the same unlock now vibrates.
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void passcodeKeypadUnlocksOnlyWithTheRightPin() {
        pref("SetPasscode", "Yes");
        pref("Passcode", "1234");
        ILockMainActivity activity = lockByScreenOff().get();
        // With a passcode set, page 0 keeps the lock and shows the keypad.
        service.pager.setCurrentItem(0, false);
        idle();
        assertLocked(true);
        PasscodeScreenLayout keypad = PasscodeScreenLayout.getInstance();
        assertEquals(View.VISIBLE, keypad.findViewById(R.id.rlt_layout_passcode_showhide).getVisibility());

        type(keypad, R.id.btn_layout_passcode_number1, R.id.btn_layout_passcode_number2,
                R.id.btn_layout_passcode_number3);
        // Three digits fill the first dot with input_number. A wrong fourth digit keeps the lock
        // and resets the dots to shape_circle_pin.
        assertEquals(R.drawable.input_number, firstDot(keypad));
        type(keypad, R.id.btn_layout_passcode_number5);
        assertLocked(true);
        assertEquals(R.drawable.shape_circle_pin, firstDot(keypad));

        // Typing 1 and then clear empties the entry, so the next four digits are a fresh attempt
        // that matches 1234.
        type(keypad, R.id.btn_layout_passcode_number1, R.id.txv_layout_passcode_clear);
        type(keypad, R.id.btn_layout_passcode_number1, R.id.btn_layout_passcode_number2,
                R.id.btn_layout_passcode_number3, R.id.btn_layout_passcode_number4);
        assertLocked(false);
        assertTrue(activity.isFinishing());

        // The emergency button queues the system activity with key_start set to emergency.
        type(keypad, R.id.txv_layout_passcode_emergency);
        Intent emergency = shadowOf(app()).getNextStartedActivity();
        assertEquals(ControllOrStartSystemActivity.class.getName(), emergency.getComponent().getClassName());
        assertEquals("emergency", emergency.getStringExtra("key_start"));
    }

    private static int firstDot(View keypad) {
        ImageView dot = keypad.findViewById(R.id.img_layout_passcode_shape1);
        // The dot's drawable is a BitmapDrawable, so the resource id is read from its bitmap's
        // shadow.
        return shadowOf(((BitmapDrawable) dot.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static void type(View keypad, int... ids) {
        // Clicks in the given order and idles after each click, so posted work runs before the
        // next key.
        for (int id : ids) {
            keypad.findViewById(id).performClick();
            idle();
        }
    }

    @Test
    public void homeKeyUnlocksWithoutPasscodeAndShowsKeypadWithOne() {
        pref("SetPasscode", "Yes");
        lockByScreenOff();
        // A close-dialogs broadcast with reason recentapps leaves the pager alone. With reason
        // homekey and a passcode set, it moves to page 0, where the keypad is, and stays locked.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        assertEquals(1, service.pager.getCurrentItem());
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertEquals(0, service.pager.getCurrentItem());
        assertLocked(true);

        service.pager.setCurrentItem(1, false);
        // Back on page 1 with no passcode, homekey unlocks.
        pref("SetPasscode", "No");
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertLocked(false);
    }

    @Test
    public void lockActivityShowsWhenLockedAndClosesOnResumeWhenUnlocked() {
        ActivityController<ILockMainActivity> controller = lockByScreenOff();
        ILockMainActivity activity = controller.get();
        // The lock activity's window must carry FLAG_SHOW_WHEN_LOCKED.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        assertFalse(activity.isFinishing());
        // Setting VIEWSERVICE_RUNNING to No and cycling pause and resume finishes the activity, so
        // resume checks the pref.
        pref("VIEWSERVICE_RUNNING", "No");
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }
}
