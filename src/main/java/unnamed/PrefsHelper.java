package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences kept in the "SAVE" file. A string that was never saved reads as the literal "0".
 * Every call that passes a context remembers the application context, and the boolean calls,
 * which take no context, use the one remembered last.
 */
public class PrefsHelper {

	private static final String FILE = "SAVE";

	private static Context appContext;

	/**
	 * Only remembers the application context, so that getBoolean and putBoolean can be used.
	 */
	public static void init(final Context context) {
		remember(context);
	}

	/**
	 * Returns "0" when the key was never saved. That is the interned literal itself, so a
	 * comparison by identity with "0" holds for an unset key.
	 */
	public static String getString(final Context context, final String key) {
		return prefs(context).getString(key, "0");
	}

	/**
	 * apply() updates the in-memory copy at once, so a read right after this sees the new value.
	 */
	public static void putString(final Context context, final String key, final String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * False when the key was never saved.
	 */
	public static boolean getBoolean(final String key) {
		return prefs().getBoolean(key, false);
	}

	public static void putBoolean(final String key, final boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	private static SharedPreferences prefs(final Context context) {
		remember(context);
		return prefs();
	}

	private static SharedPreferences prefs() {
		if (appContext == null) {
			throw new IllegalStateException("PrefsHelper has no context yet; call init first");
		}
		return appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static void remember(final Context context) {
		final Context app = context.getApplicationContext();
		appContext = app != null ? app : context;
	}
}
