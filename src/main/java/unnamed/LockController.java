package unnamed;

import android.content.Context;
import android.content.Intent;

import app.alert.notification.lockscreen.service.LockScreenService;

/**
 * Arms and disarms the lock. LockScreenService registers its screen receiver only in onCreate and
 * only while "ISLOCK" is set, so arming always restarts it.
 */
public class LockController {

	private Context context;

	private LockController(final Context context) {
		final Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static LockController from(final Context context) {
		return new LockController(context);
	}

	/**
	 * Sets "ISLOCK", then stops and starts LockScreenService so that a fresh onCreate registers
	 * the receiver, also when the service was already running without it.
	 */
	public void start() {
		PrefsHelper.init(context);
		PrefsHelper.putBoolean("ISLOCK", true);
		Intent service = new Intent(context, LockScreenService.class);
		context.stopService(service);
		context.startService(service);
	}

	/**
	 * Clears "ISLOCK" and stops LockScreenService, whose onDestroy unregisters the receiver.
	 */
	public void stop() {
		PrefsHelper.init(context);
		PrefsHelper.putBoolean("ISLOCK", false);
		context.stopService(new Intent(context, LockScreenService.class));
	}
}
