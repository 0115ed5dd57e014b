package unnamed;

import android.content.Context;

/**
 * Whether night shift is on, kept as "Yes" or "No" in the "NightShift" preference. Never saved
 * reads as off.
 */
public class NightShiftPrefs {

	private static final String KEY = "NightShift";

	private Context context;

	public NightShiftPrefs(final Context context) {
		this.context = context;
	}

	public boolean isEnabled() {
		return PrefsHelper.getString(context, KEY).equalsIgnoreCase("Yes");
	}

	public void setEnabled(final boolean enabled) {
		PrefsHelper.putString(context, KEY, enabled ? "Yes" : "No");
	}
}
