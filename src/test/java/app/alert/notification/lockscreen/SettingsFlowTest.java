/*
 * Walks through the settings and passcode screens as a user would. The launcher's next button
 * opens MainActivity, and its switches write "Yes"/"No" prefs. Turning the lock on asks for
 * LockScreenService, which the test starts by hand with startRequestedService, since Robolectric
 * only records start requests. Screens opened for a result are built from the recorded intent, and
 * their result is fed back through returnResult. lockAfterScreenOff plays the screen-off path:
 * broadcast, one second of main-looper time, the lock service, then ILockMainActivity. The result
 * codes 10, 11 and 12 are checked as each screen returns them.
 */
package app.alert.notification.lockscreen;

import static app.alert.notification.lockscreen.LockTestSupport.app;
import static app.alert.notification.lockscreen.LockTestSupport.idle;
import static app.alert.notification.lockscreen.LockTestSupport.startRequestedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.service.LockScreenService;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;
import unnamed.PrefsHelper;

/** The settings screen and the passcode screens, as a new user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

    @Before
    public void setUp() {
        LockTestSupport.reset();
    }

    private static String pref(String key) {
        return PrefsHelper.getString(app(), key);
    }

    /**
     * Kept so a test can pause and resume the settings screen, which then shows the prefs as they
     * now are.
     */
    private ActivityController<MainActivity> settingsScreen;

    /** Offline, so that the launcher fetches nothing. */
    private MainActivity openSettings() {
        // With no active network, StartActivity makes no fetch before its next button is used.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btn_start_next).performClick();
        settingsScreen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(start).getNextStartedActivity()).setup();
        return settingsScreen.get();
    }

    /** Builds the activity that {@code from} started last, with that very intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the last started intent names type; the activity is then built from that
        // very intent, so its extras are kept.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity pin, String digits, String prefix) {
        for (char c : digits.toCharArray()) {
            // Resolves each key's id by name, e.g. prefix "btn_activity_setpasscode_num" and digit
            // 1 give btn_activity_setpasscode_num1.
            int id = pin.getResources().getIdentifier(prefix + c, "id", pin.getPackageName());
            pin.findViewById(id).performClick();
        }
    }

    private static void returnResult(Activity child, Activity parent) {
        // The child must already have called finish. The parent's pending startActivityForResult
        // intent is peeked, so receiveResult matches that request, and the child's code and data
        // go back with it.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(shadowOf(parent).peekNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static GenneralLockScreenService lockAfterScreenOff() {
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // One second of looper time lets work that the screen-off receiver posts with a delay run.
        // The battery broadcast is sent before the service starts because the lock window reads it
        // when it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LockTestSupport.battery(80, 0);
        GenneralLockScreenService service = startRequestedService(GenneralLockScreenService.class);
        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(ILockMainActivity.class.getName(), lock.getComponent().getClassName());
        Robolectric.buildActivity(ILockMainActivity.class, lock).setup();
        return service;
    }

    @Test
    public void lockTurnedOnLocksAtScreenOffAndSwipeUnlocks() {
        // Turning the lock on stores Start "Yes" and SetPasscode "No". Swiping to page 0 then
        // unlocks at once: VIEWSERVICE_RUNNING turns "No" and the ILockMainActivity instance is
        // cleared.
        MainActivity settings = openSettings();
        settings.findViewById(R.id.sw_main_lock).performClick();
        assertEquals("Yes", pref("Start"));
        assertEquals("No", pref("SetPasscode"));
        startRequestedService(LockScreenService.class);

        GenneralLockScreenService service = lockAfterScreenOff();
        assertEquals("Yes", pref("VIEWSERVICE_RUNNING"));
        assertNotNull(ILockMainActivity.getInstance());
        service.pager.setCurrentItem(0, false);
        idle();
        assertEquals("No", pref("VIEWSERVICE_RUNNING"));
        assertNull(ILockMainActivity.getInstance());
    }

    @Test
    public void passcodeIsSetConfirmedAndThenAskedFor() {
        MainActivity settings = openSettings();
        settings.findViewById(R.id.sw_main_lock).performClick();
        startRequestedService(LockScreenService.class);
        settings.findViewById(R.id.btn_main_set_pin).performClick();
        SetPinActivity setPin = next(settings, SetPinActivity.class);
        // The same four digits go into the set screen and the confirm screen. Result 11 passes
        // from the confirm screen through SetPinActivity back to the settings screen, which then
        // holds SetPasscode "Yes" and Passcode "1234".
        type(setPin, "1234", "btn_activity_setpasscode_num");
        CheckPinActivity confirm = next(setPin, CheckPinActivity.class);
        type(confirm, "1234", "btn_activity_setcpasscode_num");
        assertEquals(11, shadowOf(confirm).getResultCode());
        returnResult(confirm, setPin);
        returnResult(setPin, settings);
        assertEquals("Yes", pref("SetPasscode"));
        assertEquals("1234", pref("Passcode"));
        // The button visibility is checked after a resume, where the settings screen reads the
        // passcode prefs again.
        settingsScreen.pause().resume();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_main_set_pin).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_main_remove_pin).getVisibility());

        // The lock now stops at the keypad instead of unlocking.
        GenneralLockScreenService service = lockAfterScreenOff();
        // With a passcode set, page 0 shows the passcode panel and VIEWSERVICE_RUNNING stays
        // "Yes".
        service.pager.setCurrentItem(0, false);
        idle();
        assertEquals("Yes", pref("VIEWSERVICE_RUNNING"));
        assertEquals(View.VISIBLE,
                service.pager.findViewById(R.id.rlt_layout_passcode_showhide).getVisibility());
    }

    @Test
    public void pinEntryRefusesAFifthDigitAndPassesResultsBack() {
        SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        type(setPin, "1234", "btn_activity_setpasscode_num");
        next(setPin, CheckPinActivity.class);
        // After four digits the confirm screen has already been requested. A fifth digit only
        // shows the four-digit toast and starts nothing more.
        type(setPin, "5", "btn_activity_setpasscode_num");
        assertEquals(setPin.getString(R.string.Digit_Only_4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setPin).getNextStartedActivity());
        // A confirmation that was cancelled (10) closes this screen with 10 too.
        shadowOf(setPin).receiveResult(new Intent(setPin, CheckPinActivity.class), 10, null);
        assertEquals(10, shadowOf(setPin).getResultCode());
        assertTrue(setPin.isFinishing());

        Intent confirmIntent = new Intent(app(), CheckPinActivity.class).putExtra("Passcode", "1234");
        CheckPinActivity confirm = Robolectric.buildActivity(CheckPinActivity.class, confirmIntent).setup().get();
        // A wrong PIN keeps the screen open and vibrates, and Passcode stays "0", so a mismatch
        // stores nothing.
        type(confirm, "9999", "btn_activity_setcpasscode_num");
        assertFalse(confirm.isFinishing());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals("0", pref("Passcode"));
        // The mismatch started again from the first digit, so 1234 now matches.
        type(confirm, "1234", "btn_activity_setcpasscode_num");
        assertEquals(11, shadowOf(confirm).getResultCode());

        CheckPinActivity cancelled = Robolectric.buildActivity(CheckPinActivity.class, confirmIntent).setup().get();
        // Each way out has its own result code: the cancel text gives 10 and back gives 12, while
        // a match gave 11 above.
        cancelled.findViewById(R.id.txv_activity_setcpasscode_cancel).performClick();
        assertEquals(10, shadowOf(cancelled).getResultCode());
        CheckPinActivity backed = Robolectric.buildActivity(CheckPinActivity.class, confirmIntent).setup().get();
        backed.onBackPressed();
        assertEquals(12, shadowOf(backed).getResultCode());
    }

    /**
     * Sets the boolean extra named mode to true; the mode decides what a correct PIN does.
     */
    private static CheckPinActivity checkPin(String mode) {
        return Robolectric.buildActivity(CheckPinActivity.class,
                new Intent(app(), CheckPinActivity.class).putExtra(mode, true)).setup().get();
    }

    @Test
    public void checkPinModesActOnlyOnTheStoredPin() {
        PrefsHelper.putString(app(), "SetPasscode", "Yes");
        PrefsHelper.putString(app(), "Passcode", "1234");
        CheckPinActivity change = checkPin("change_pin");
        // In change_pin mode, the right PIN opens SetPinActivity to pick a new one.
        type(change, "1234", "btn_activity_setcpasscode_num");
        next(change, SetPinActivity.class);

        PrefsHelper.putString(app(), "Start", "Yes");
        PrefsHelper.putBoolean("ISLOCK", true);
        CheckPinActivity off = checkPin("enable_lock");
        // In enable_lock mode, the right PIN turns the lock off: Start becomes "No", ISLOCK false,
        // and LockScreenService is stopped.
        type(off, "1234", "btn_activity_setcpasscode_num");
        assertEquals("No", pref("Start"));
        assertFalse(PrefsHelper.getBoolean("ISLOCK"));
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // The lock is off now; removing the passcode turns it on and arms it.
        PrefsHelper.putString(app(), "SetPasscode", "Yes");
        CheckPinActivity remove = checkPin("question_pin");
        // In question_pin mode, 4321 does not match and changes nothing. The stored 1234 clears
        // the passcode and returns 11, and it turns ISLOCK on and requests LockScreenService.
        // Screen-off must then lock again.
        type(remove, "4321", "btn_activity_setcpasscode_num");
        assertEquals("1234", pref("Passcode"));
        type(remove, "1234", "btn_activity_setcpasscode_num");
        assertEquals("No", pref("SetPasscode"));
        assertEquals(11, shadowOf(remove).getResultCode());
        assertTrue(PrefsHelper.getBoolean("ISLOCK"));
        startRequestedService(LockScreenService.class);
        lockAfterScreenOff();
    }

    @Test
    public void lockOffAsksForThePasscodeOnlyWhenOneIsSet() {
        MainActivity settings = openSettings();
        // Two clicks with no passcode turn the lock on and then straight off.
        settings.findViewById(R.id.sw_main_lock).performClick();
        settings.findViewById(R.id.sw_main_lock).performClick();
        assertEquals("No", pref("Start"));
        assertFalse(PrefsHelper.getBoolean("ISLOCK"));

        PrefsHelper.putString(app(), "SetPasscode", "Yes");
        // With a passcode set, turning the lock off opens CheckPinActivity in enable_lock mode
        // instead. Start stays "Yes" until the PIN is entered there.
        settings.findViewById(R.id.sw_main_lock).performClick();
        settings.findViewById(R.id.sw_main_lock).performClick();
        assertTrue(next(settings, CheckPinActivity.class).getIntent().getBooleanExtra("enable_lock", false));
        assertEquals("Yes", pref("Start"));
    }

    @Test
    public void switchesChangeWhatTheLockScreenDoes() {
        MainActivity settings = openSettings();
        // One click each: the vibrate switch stores "Yes" and the 24-hour switch stores "No" in
        // TimeFormat. The sound switch is clicked twice to show it toggles both ways.
        settings.findViewById(R.id.sw_main_vibrate).performClick();
        settings.findViewById(R.id.sw_main_clock24).performClick();
        assertEquals("Yes", pref("Vibrate"));
        assertEquals("No", pref("TimeFormat"));
        settings.findViewById(R.id.sw_main_sound).performClick();
        assertEquals("Yes", pref("Screen_Sound"));
        settings.findViewById(R.id.sw_main_sound).performClick();
        assertEquals("No", pref("Screen_Sound"));
        settings.findViewById(R.id.sw_main_lock).performClick();
        startRequestedService(LockScreenService.class);

        GenneralLockScreenService service = LockTestSupport.showLockWindow();
        waitForClock(service);
        TextView amPm = service.pager.getRootView().findViewById(R.id.txv_layout_unlock_am);
        // With these settings the AM/PM label stays empty once the clock shows. The device only
        // vibrates when the unlock swipe happens.
        assertEquals("", amPm.getText().toString());
        ShadowVibrator vibrator = shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
        assertFalse(vibrator.isVibrating());
        service.pager.setCurrentItem(0, false);
        idle();
        assertTrue(vibrator.isVibrating());
    }

    private static void waitForClock(GenneralLockScreenService service) {
        // The clock text is filled asynchronously; await polls until it is non-empty, then checks
        // it has the shape h:mm or hh:mm.
        TextView time = service.pager.getRootView().findViewById(R.id.txv_layout_unlock_time);
        LockTestSupport.await(() -> time.getText().length() > 0);
        assertTrue(time.getText().toString().matches("\\d{1,2}:\\d\\d"));
    }
}
