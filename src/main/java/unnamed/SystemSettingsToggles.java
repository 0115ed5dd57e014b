/*
 * Reads and switches Wi-Fi, Bluetooth, auto-rotate and the ringer through static methods that
 * share no state, one reader and one setter per setting. Where the WifiManager, the Bluetooth
 * adapter or the AudioManager is missing, the reader gives false and the setter returns without
 * doing anything. Each setter catches a SecurityException, prints it and leaves the setting as it
 * was.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Reads and switches the system settings behind the control-centre boxes. A switch the app may
 * not make is left as it is.
 */
public class SystemSettingsToggles {

	public static boolean isWifiEnabled(final Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	public static void setWifiEnabled(final Context context, final boolean enabled) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return;
		}
		try {
			wifi.setWifiEnabled(enabled);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * False on a device without Bluetooth.
	 */
	public static boolean isBluetoothEnabled(final Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		try {
			// A SecurityException here is read as off, the same answer as a device without
			// Bluetooth.
			return adapter.isEnabled();
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void setBluetoothEnabled(final boolean enabled) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		try {
			if (enabled) {
				adapter.enable();
			} else {
				adapter.disable();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public static boolean isAutoRotateOn(final Context context) {
		// A setting that was never written reads as 0, so auto-rotate counts as on only when the
		// stored value is exactly 1.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void setAutoRotate(final Context context, final boolean on) {
		try {
			// Writes 1 for on and 0 for off, the two values isAutoRotateOn tells apart.
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Muted means the ringer is silent; vibrate-only does not count.
	 */
	public static boolean isMuted(final Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * Switches the ringer between silent and normal.
	 */
	public static void setMuted(final Context context, final boolean muted) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null) {
			return;
		}
		try {
			// Unmuting always sets normal ringing, so a ringer that was vibrate-only before muting
			// comes back as normal, not as vibrate-only.
			audio.setRingerMode(muted ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
