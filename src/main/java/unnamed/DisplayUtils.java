package unnamed;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;

import java.util.Arrays;
import java.util.List;

/**
 * Wallpapers, screen measures, brightness and the carrier name.
 */
public class DisplayUtils {

	/**
	 * The bundled wallpapers in the order the grid shows them. Index i belongs to id i of
	 * getWallpaperIds; id "0" is the default lock-screen background.
	 */
	public static List<Integer> getWallpapers() {
		return Arrays.asList(R.drawable.icon_bg_lockscreen, R.drawable.wallpaper_1,
				R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4);
	}

	/**
	 * The ids stored in "imageid", in the same order as getWallpapers.
	 */
	public static List<String> getWallpaperIds() {
		return Arrays.asList("0", "1", "2", "3", "4");
	}

	/**
	 * The drawable for a wallpaper id. An id that is not in the list gives the default
	 * background.
	 */
	public static int getWallpaperResource(final String id) {
		int index = getWallpaperIds().indexOf(id);
		if (index < 0) {
			index = 0;
		}
		return getWallpapers().get(index);
	}

	/**
	 * Stores id in "imageid". A running lock-screen window reloads its background at once; one
	 * started later reads the stored id itself.
	 */
	public static void setWallpaper(final Application app, final String id) {
		PrefsHelper.putString(app, "imageid", id);
		GenneralLockScreenService service = GenneralLockScreenService.getInstance();
		if (service != null) {
			service.loadBackground();
		}
	}

	/**
	 * The network operator's name, or "" when there is none. Never null.
	 */
	public static String getOperatorName(final Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = telephony == null ? null : telephony.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	public static float dpToPx(final Context context, final float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * True when the display is larger than the part apps may use, the difference being the
	 * navigation bar. A null window manager is taken from the context.
	 */
	public static boolean hasNavigationBar(final Context context, WindowManager windowManager) {
		if (windowManager == null) {
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		Display display = windowManager.getDefaultDisplay();
		Point realSize = new Point();
		Point usableSize = new Point();
		display.getRealSize(realSize);
		display.getSize(usableSize);
		return realSize.x > usableSize.x || realSize.y > usableSize.y;
	}

	/**
	 * Writes the system brightness, clamped to 0..255. Without the write-settings permission
	 * nothing changes.
	 */
	public static void setBrightness(final Context context, final int brightness) {
		int value = Math.max(0, Math.min(255, brightness));
		try {
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
