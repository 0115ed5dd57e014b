package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Checks made before the lock-screen window lays out its pages.
 */
public class ServiceUtils {

	/**
	 * From M on the overlay permission is granted by the user; before M it comes with the
	 * install, so this is true.
	 */
	public static boolean canDrawOverlays(final Context context, final WindowManager windowManager) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return true;
	}
}
