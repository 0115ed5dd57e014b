/*
 * Robolectric tests that show the lock window, then drive the control page, the music page and the
 * pager, and check the results through shadows. The checked effects are Wi-Fi, Bluetooth,
 * rotation, ringer, brightness and volume settings, the torch camera, and the system activity
 * started with a key_start extra. Robolectric queues activity and service starts instead of
 * running them, so the tests pop each queued intent, check its component and extras, and build the
 * activity or service from it. Lock visibility and the bare overlay windows, read from the window
 * manager shadow, show when the lock steps aside for a system app and when it returns.
 */
package app.alert.notification.lockscreen;

import static app.alert.notification.lockscreen.LockTestSupport.app;
import static app.alert.notification.lockscreen.LockTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowRenderScript;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import app.alert.notification.lockscreen.customviews.BlurringViewiLockScreen;
import app.alert.notification.lockscreen.layouts.ControlPage0Layout;
import app.alert.notification.lockscreen.layouts.MusicPage1Layout;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.service.ServiceNightService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;
import unnamed.PrefsHelper;

/** Control centre, music page, and system apps launched over the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlCentreTest {
    /**
     * Handles the tests use to set or read the system state that the control centre switches.
     * JUnit builds a new test instance for each test method, so these are fetched again for every
     * test.
     */
    private final ContentResolver cr = app().getContentResolver();
    private final AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);

    @Before
    public void setUp() {
        LockTestSupport.reset();
    }

    /**
     * Every view currently added through the WindowManager, as recorded by Robolectric's window
     * manager shadow. Tests compare its size or filter it.
     */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The overlay windows: bare views, unlike the lock window and activity windows. */
    private static List<View> overlays() {
        List<View> found = new ArrayList<>();
        for (View v : windows()) {
            // An exact class match rather than instanceof, so layouts, decor views and any other
            // View subclass are left out.
            if (v.getClass() == View.class) {
                found.add(v);
            }
        }
        return found;
    }

    /** The activity the app asked for, started as Android would; checks its key_start. */
    private static ControllOrStartSystemActivity startSystemActivity(String key) {
        // Consumes one entry from the application's started-activity queue. If nothing was
        // started, the intent is null and getComponent throws.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ControllOrStartSystemActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(key, intent.getStringExtra("key_start"));
        // setup() runs create, start, post-create, resume and visible, so the activity has handled
        // its key_start before this returns.
        return Robolectric.buildActivity(ControllOrStartSystemActivity.class, intent).setup().get();
    }

    /** The activity started straight with a key_start, as a caller that sends it would. */
    private static ControllOrStartSystemActivity systemActivity(String key) {
        // Skips the started-activity queue and builds the intent here, for keys that no control in
        // these tests sends.
        return Robolectric.buildActivity(ControllOrStartSystemActivity.class,
                new Intent(app(), ControllOrStartSystemActivity.class).putExtra("key_start", key)).setup().get();
    }

    private static Camera torchCamera() {
        // Reads the activity's private static camera field directly. Null means no torch camera is
        // held.
        return ReflectionHelpers.getStaticField(ControllOrStartSystemActivity.class, "camera");
    }

    /** The lock activity, with the intent the screen-off path starts it with. */
    private static void lockActivity() {
        // Needed by the brightness test, which expects the seek bar to write nothing until this
        // activity exists.
        Robolectric.buildActivity(ILockMainActivity.class,
                new Intent(app(), ILockMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
    }

    @Test
    public void controlCentreSwitchesSystemStateAndOpensShortcuts() {
        LockTestSupport.showLockWindow();
        ControlPage0Layout c = ControlPage0Layout.getInstance();
        // Compared with the starting state rather than a constant, so the check holds whichever
        // way the shadow starts Wi-Fi.
        boolean wifiOn = wifi.isWifiEnabled();
        c.wifiCheckBox.performClick();
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        c.bluetoothCheckBox.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        c.orientationCheckBox.performClick();
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0));
        c.muteCheckBox.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // The flash feature is not declared here, so the flash tap only shows a toast.
        c.flashImage.performClick();
        assertEquals("no flash!", ShadowToast.getTextOfLatestToast());
        c.timerImage.performClick();
        // Each shortcut tap queues a start that startSystemActivity pops in order. Dismissing each
        // activity before the next tap keeps them apart.
        startSystemActivity("alarm").dismiss();
        c.calculatorImage.performClick();
        startSystemActivity("calculator").dismiss();
        c.cameraImage.performClick();
        startSystemActivity("camera");
    }

    @Test
    public void airplaneBoxActsOnTheFirstTapButNotWhenItFollowsTheSetting() {
        // Without a SIM a tap that asks for a change shows a toast and runs no su.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        LockTestSupport.showLockWindow();
        ControlPage0Layout.getInstance().airplaneCheckBox.performClick();
        assertEquals("Sim not support", ShadowToast.getTextOfLatestToast());
        // Turns the setting on and then off, broadcasting each time, so the box follows the
        // setting twice. The toast count staying at one shows those changes did not go through the
        // tap path that toasts.
        for (int on : new int[] {1, 0}) {
            Settings.Global.putInt(cr, Settings.Global.AIRPLANE_MODE_ON, on);
            app().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
            idle();
        }
        assertFalse(ControlPage0Layout.getInstance().airplaneCheckBox.isChecked());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void flashHoldsTheCameraOnlyWhileTheTorchIsOn() {
        LockTestSupport.showLockWindow();
        View flash = ControlPage0Layout.getInstance().flashImage;
        flash.performClick();
        // Without the flash feature no camera is opened, so the static field stays null.
        assertNull(ReflectionHelpers.getStaticField(ControlPage0Layout.class, "camera"));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // With the feature declared, the first tap opens and previews the camera. The next tap
        // releases it and clears the field.
        flash.performClick();
        Camera camera = ReflectionHelpers.getStaticField(ControlPage0Layout.class, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        flash.performClick();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getStaticField(ControlPage0Layout.class, "camera"));
    }

    @Test
    public void rootCheckCountsOnlyACommandThatSucceeds() throws Exception {
        // execCommand is private and static, so it is reached by reflection and invoked with a
        // null receiver. Its result follows the command's exit status: which exits non-zero for an
        // unknown program and zero for sh.
        Method exec = ControlPage0Layout.class.getDeclaredMethod("execCommand", String.class);
        exec.setAccessible(true);
        assertEquals(false, exec.invoke(null, "which no-such-program-here"));
        assertEquals(true, exec.invoke(null, "which sh"));
    }

    @Test
    public void blurDrawsAnEmptyViewAndWorksAgainAfterReattaching() {
        LockTestSupport.showLockWindow();
        BlurringViewiLockScreen blur = ControlPage0Layout.blurringView;
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        blur.setBlurredView(new View(app())); // not laid out: 0 x 0
        // Drawing with a zero-size blurred view must not throw. Surviving the call is the whole
        // check.
        blur.draw(canvas);

        assertTrue(blur.isAttachedToWindow());
        ViewGroup parent = (ViewGroup) blur.getParent();
        parent.removeView(blur); // detached, then attached again
        parent.addView(blur);
        // After the detach and reattach, the RenderScript kept in the renderScript field must not
        // be destroyed, since the draw below uses the blur again with a 40 x 40 view.
        Object renderScript = ReflectionHelpers.getField(blur, "renderScript");
        assertFalse(((ShadowRenderScript) Shadow.extract(renderScript)).isDestroyed());
        View blurred = new View(app());
        blurred.layout(0, 0, 40, 40);
        blur.setBlurredView(blurred);
        blur.draw(canvas);
    }

    @Test
    public void nightShiftRunsFilterWindowUntilTappedAgain() {
        LockTestSupport.showLockWindow();
        View nightShift = ControlPage0Layout.getInstance().findViewById(R.id.ll_night_shift);
        TextView label = ControlPage0Layout.getInstance().findViewById(R.id.txt_night_shift);
        // Baseline window count. Creating the night service must add one window, and destroying it
        // must take that window away again.
        int before = windows().size();

        // The label text carries a leading space, as in " ON" and " OFF".
        nightShift.performClick();
        assertEquals(" ON", label.getText().toString());
        // The tap only requests the service. The test creates it from the queued intent, because
        // Robolectric does not run started services.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceNightService.class.getName(), start.getComponent().getClassName());
        ServiceController<ServiceNightService> night = Robolectric.buildService(ServiceNightService.class, start).create();
        assertEquals(before + 1, windows().size());

        nightShift.performClick();
        assertEquals(" OFF", label.getText().toString());
        assertEquals(ServiceNightService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        night.destroy();
        assertEquals(before, windows().size());
    }

    @Test
    public void boxesShowSystemStateAtInflate() {
        // The state is set before showLockWindow, so the check boxes must read it when they are
        // inflated, not react to a later change.
        wifi.setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        LockTestSupport.showLockWindow();
        ControlPage0Layout c = ControlPage0Layout.getInstance();
        assertFalse(c.wifiCheckBox.isChecked());
        assertTrue(c.bluetoothCheckBox.isChecked());
        assertTrue(c.orientationCheckBox.isChecked());
        assertTrue(c.muteCheckBox.isChecked());
    }

    @Test
    public void brightnessIsWrittenOnlyWithLockActivityAndAboveTen() {
        LockTestSupport.showLockWindow();
        SeekBar bar = ControlPage0Layout.getInstance().findViewById(R.id.skb_layout_slideup_brightness);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        // Without the lock activity the seek bar writes nothing, so the brightness stays at 100.
        bar.setProgress(50);
        assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        lockActivity();
        // With the activity, progress 10 is still not written but 11 is. The bound is therefore
        // strictly above ten.
        bar.setProgress(10);
        assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        bar.setProgress(11);
        assertEquals(11, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    @Test
    public void musicPageSetsVolumeAndAlbumArtOpensPlayer() {
        // Volume starts at 1, so moving the seek bar to 4 is a real change. The check then shows
        // progress 4 becomes STREAM_MUSIC volume 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        LockTestSupport.showLockWindow();
        MusicPage1Layout m = MusicPage1Layout.getInstance();
        ((SeekBar) m.findViewById(R.id.dsb_volume_mode)).setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        m.albumArt.performClick();
        ControllOrStartSystemActivity a = startSystemActivity("music");
        // The system activity starts the music player for a result, with request code 203.
        IntentForResult player = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.INTENT_ACTION_MUSIC_PLAYER, player.intent.getAction());
        assertEquals(203, player.requestCode);
    }

    @Test
    public void musicPageUnbindsNothingWhenItBoundNothing() {
        // The listener sets ACCESS, but SDK 35 lacks the class the bind needs, so none is made.
        app().getSharedPreferences("SAVE", Context.MODE_PRIVATE).edit().putBoolean("ACCESS", true).commit();
        LockTestSupport.showLockWindow();
        // Hiding must unbind only a connection that was actually bound, so the list of unbound
        // connections stays empty.
        MusicPage1Layout.getInstance().hide();
        assertTrue(shadowOf(app()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void cameraPageHidesLockUntilCameraReturns() {
        GenneralLockScreenService service = LockTestSupport.showLockWindow();
        View lock = service.pager.getRootView();
        // Moving the pager to item 2 without animation opens the camera through the system
        // activity with key camera.
        service.pager.setCurrentItem(2, false);
        idle();
        ControllOrStartSystemActivity a = startSystemActivity("camera");
        // While the camera is up, the lock view is GONE and exactly one bare overlay window
        // exists.
        assertEquals(View.GONE, lock.getVisibility());
        assertEquals(1, overlays().size());
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.intent.getAction());
        assertEquals(200, camera.requestCode);

        // Delivering RESULT_OK for request 200 restores the lock. The pref reads Yes again, the
        // lock shows on pager item 1, the overlay is removed and the activity finishes.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Yes", PrefsHelper.getString(app(), "VIEWSERVICE_RUNNING"));
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(1, service.pager.getCurrentItem());
        assertTrue(overlays().isEmpty());
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOrHomeOverAlarmBringsLockBack() {
        GenneralLockScreenService service = LockTestSupport.showLockWindow();
        View lock = service.pager.getRootView();
        ControlPage0Layout.getInstance().timerImage.performClick();
        ControllOrStartSystemActivity a = startSystemActivity("alarm");
        assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(View.GONE, lock.getVisibility());
        // The back key goes to the overlay, which returns to the lock.
        overlays().get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(a.isFinishing());
        assertTrue(overlays().isEmpty());

        ControlPage0Layout.getInstance().timerImage.performClick();
        a = startSystemActivity("alarm");
        assertEquals(View.GONE, lock.getVisibility());
        // The home key arrives as a close-system-dialogs broadcast whose reason is homekey. idle
        // lets the main looper deliver it.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(a.isFinishing());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void playerAndAirplaneSettingsStartOnceInThisTask() {
        LockTestSupport.showLockWindow();
        for (String key : new String[] {"music", "filghtmode"}) {
            ControllOrStartSystemActivity a = systemActivity(key);
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            // A zero result under the mask shows the start stays in the system activity's task.
            // The second poll returning null shows the start happened only once.
            assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
    }

    @Test
    public void missingEmergencyDialerBringsLockBack() {
        View lock = LockTestSupport.showLockWindow().pager.getRootView();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for an intent
        // that nothing resolves. The emergency start fails, and the activity must then finish and
        // restore the lock.
        shadowOf(app()).checkActivities(true);
        assertTrue(systemActivity("emergency").isFinishing());
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void flashKeyTurnsTorchOffFromANewActivityAndFreesCamera() {
        LockTestSupport.showLockWindow();
        // Without the flash feature, the flash key holds no camera.
        systemActivity("flash");
        assertNull(torchCamera());
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Each new activity with the flash key toggles the torch. This one turns it on in torch
        // mode with preview running; the next stops the preview, releases the camera and clears
        // the static field.
        systemActivity("flash");
        Camera camera = torchCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        systemActivity("flash");
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(torchCamera());
    }
}
