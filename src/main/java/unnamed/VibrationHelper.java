/*
 * Vibrates once for a fixed time: 100 ms through vibrate and 30 ms through vibrateKeyPress, which
 * both end in the private vibrate.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Short vibrations for unlocking, errors and key presses.
 */
public class VibrationHelper {

	private static final long BUZZ_MS = 100;
	private static final long KEY_PRESS_MS = 30;

	public static void vibrate(final Context context) {
		vibrate(context, BUZZ_MS);
	}

	/**
	 * A shorter buzz than vibrate, for each digit typed.
	 */
	public static void vibrateKeyPress(final Context context) {
		vibrate(context, KEY_PRESS_MS);
	}

	private static void vibrate(final Context context, final long millis) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return;
		}
		// From O on, the duration is wrapped in a one-shot effect at the default amplitude, while
		// earlier versions take the milliseconds directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
		} else {
			vibrator.vibrate(millis);
		}
	}
}
