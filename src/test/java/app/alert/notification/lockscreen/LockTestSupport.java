package app.alert.notification.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.alert.notification.lockscreen.layouts.CameraLockScreenDefault;
import app.alert.notification.lockscreen.layouts.ControlPage0Layout;
import app.alert.notification.lockscreen.layouts.LockScreenLayout;
import app.alert.notification.lockscreen.layouts.MusicPage1Layout;
import app.alert.notification.lockscreen.layouts.PasscodeScreenLayout;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;
import unnamed.GridItem;

/**
 * Shared set-up for the tests. Robolectric keeps one class loader for all tests of an SDK, so the
 * app's static fields (the running service, its window, the pages) would leak from one test into
 * the next: reset() clears them, as a new process would.
 */
final class LockTestSupport {
    private LockTestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        GenneralLockScreenService.instance = null;
        GenneralLockScreenService.windowManager = null;
        LockScreenLayout.instance = null;
        LockScreenLayout.notifications.clear();
        PasscodeScreenLayout.instance = null;
        ControlPage0Layout.instance = null;
        MusicPage1Layout.instance = null;
        CameraLockScreenDefault.instance = null;
        GridItem.getItems().clear();
        clearStatic(ILockMainActivity.class, "instance");
        clearStatic(ControllOrStartSystemActivity.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or 10 s pass: the app's AsyncTasks use real threads. */
    static boolean await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean()
                && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        return done.getAsBoolean();
    }

    /** The battery state the system always has; the lock window reads it when it starts. */
    static void battery(int level, int plugged) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /**
     * Starts the next service the app asked for, as Android would, and returns it. Fails when the
     * app asked for none or for another.
     */
    static <T extends android.app.Service> T startRequestedService(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected a start of " + type.getSimpleName() + " but got " + intent);
        }
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        idle();
        return service;
    }

    /** Shows the lock window the way the screen-off path does: the service, then the activity. */
    static GenneralLockScreenService showLockWindow() {
        battery(50, 0);
        app().startService(new Intent(app(), GenneralLockScreenService.class));
        return startRequestedService(GenneralLockScreenService.class);
    }
}
