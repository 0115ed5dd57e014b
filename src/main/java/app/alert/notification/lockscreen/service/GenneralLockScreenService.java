/*
 * Shows a full-screen overlay window that acts as a lock screen, and keeps its status icons, clock
 * and background in step with the device. onCreate builds the window parameters, inflates the
 * pager layout, adds it through the WindowManager and binds its child views, then registers
 * broadcast receivers and telephony listeners that update those views. setLockState shows or hides
 * the overlay and records the result in the "LIGHT_NOW" and "VIEWSERVICE_RUNNING" preferences, and
 * the call listener uses these to hide the overlay during a call and bring it back afterwards.
 * Swiping the pager to page 0 unlocks or blurs the screen, and settling on page 2 launches the
 * camera. Other classes reach the service through the static instance and windowManager fields,
 * which onDestroy clears.
 */
package app.alert.notification.lockscreen.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.customviews.BlurringViewiLockScreen;
import app.alert.notification.lockscreen.customviews.ProgressBlurViewInLockScreen;
import app.alert.notification.lockscreen.layouts.CameraLockScreenDefault;
import app.alert.notification.lockscreen.layouts.ControlPage0Layout;
import app.alert.notification.lockscreen.layouts.LockScreenLayout;
import app.alert.notification.lockscreen.layouts.MusicPage1Layout;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.LockScreenPagerAdapter;
import unnamed.HomeKeyHandler;
import unnamed.VibrationHelper;
import unnamed.ImageIdLoader;
import unnamed.ImagePathLoader;
import unnamed.ResourceImageLoader;
import unnamed.PrefsHelper;
import unnamed.DisplayUtils;

/**
 * Unbound service (onBind returns null); all interaction goes through lifecycle callbacks,
 * broadcasts and the static instance.
 */
public class GenneralLockScreenService extends Service {

	/**
	 * Set to this service in onCreate and used for every PrefsHelper call and by the background
	 * tasks, so it must be assigned before any of them run.
	 */
	private static Context appContext = null;
	public static GenneralLockScreenService instance = null;
	/**
	 * Static, so it outlives a single service object; null means no overlay is attached in this
	 * process, which is the test onCreate uses before building the window.
	 */
	public static WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;
	private HomeKeyHandler homeKeyListener;
	private ImageView wifiIcon;
	private ImageView airplaneIcon;
	private ImageView bluetoothIcon;
	private ImageView chargingIcon;
	private Bitmap backgroundBitmap;
	private TextView carrierText;
	private SharedPreferences prefs;
	private TextView batteryPercentText;
	private Typeface boldFont;
	private String dayOfMonth;
	private String dayOfWeekInMonth;
	private String hour12Text;
	private ImageView batteryIcon;
	private String timeString;
	private String amPmString;
	private String monthName;
	private String dayName;
	private TextView amPmText;
	private TextView dateText;
	private Typeface dateFont;
	private TextView timeTextView;
	private LinearLayout dateInfoLayout;
	private LockScreenPagerAdapter pagerAdapter;
	public ViewPager pager;
	private BlurringViewiLockScreen blurView;
	private FrameLayout backgroundFrame;
	private ProgressBlurViewInLockScreen blurBackground;
	private int screenWidth;
	private ImageView signalBar1;
	private ImageView signalBar2;
	private ImageView signalBar3;
	private ImageView signalBar4;
	private LinearLayout batteryLayout;
	/**
	 * signalListener and telephonyManager are both set by startPhoneListening, and onDestroy uses
	 * telephonyManager to unregister this listener and callListener.
	 */
	private SignalStrengthListener signalListener;
	private TelephonyManager telephonyManager;
	private CallStateListener callListener;
	/**
	 * True from a ringing or off-hook call until the line is idle again; while true, setLockState
	 * leaves "LIGHT_NOW" untouched so the state from before the call survives it.
	 */
	private boolean inCall = false;
	private LayoutInflater layoutInflater = null;
	private View lockScreenView = null;
	/**
	 * Last page selected in the pager; it starts at 1, the middle page that setupPager selects,
	 * and handlePageScroll shows the date block only while it is 1.
	 */
	private int currentPage = 1;
	/**
	 * Updates the plane icon, carrier text and the airplane checkbox on ControlPage0Layout each
	 * time airplane mode changes; when airplane mode is on, the carrier text is hidden in its
	 * favour.
	 */
	private BroadcastReceiver airplaneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The airplane-mode setting lives in Settings.System before API 17 and in
			// Settings.Global from API 17 on, so the matching table is read for the running
			// platform.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// check Airplane Mode
				boolean isEnabled = Settings.System.getInt(
						context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) != 0;
				if (isEnabled) {
					airplaneIcon.setVisibility(View.VISIBLE);
					carrierText.setVisibility(View.GONE);
					ControlPage0Layout.getInstance().airplaneCheckBox.setChecked(true);
				} else {
					airplaneIcon.setVisibility(View.GONE);
					carrierText.setVisibility(View.VISIBLE);
					ControlPage0Layout.getInstance().airplaneCheckBox.setChecked(false);

				}
			} else {
				// check Airplane Mode
				boolean isEnabled = Settings.Global.getInt(
						context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
				if (isEnabled) {

					airplaneIcon.setVisibility(View.VISIBLE);
					carrierText.setVisibility(View.GONE);
					ControlPage0Layout.getInstance().airplaneCheckBox.setChecked(true);
				} else {
					airplaneIcon.setVisibility(View.GONE);
					carrierText.setVisibility(View.VISIBLE);
					ControlPage0Layout.getInstance().airplaneCheckBox.setChecked(false);

				}
			}

		}
	};

	/**
	 * INVISIBLE rather than GONE keeps the icon's space in the status row, so nearby icons do not
	 * shift when the charger is removed.
	 */
	private BroadcastReceiver powerDisconnectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			chargingIcon.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Fires only when power is plugged in later; the state at start is read by isCharging in
	 * onCreate.
	 */
	private BroadcastReceiver powerConnectReceiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {

			chargingIcon.setVisibility(View.VISIBLE);
		}
	};
	/**
	 * Runs on both CONNECTIVITY_ACTION and WIFI_STATE_CHANGED_ACTION, as set up in onCreate; when
	 * Wi-Fi is not enabled the icon is hidden and no scan results are read.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);

			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				wifiIcon.setVisibility(View.VISIBLE);
				List<ScanResult> results = wifiManager.getScanResults();
				for (ScanResult res : results) {
					// Only the scan result whose BSSID matches the connected access point updates
					// the icon. The signal is put in 5 levels (0-4), 25 percent each; below 25
					// percent the current icon is kept.
					if (res.BSSID.equals(wifiManager.getConnectionInfo()
							.getBSSID())) {
						try {
							// Multiplying before dividing keeps integer precision: level 3 gives
							// 100*3/4 = 75 and wifi_black_2, while 100*(3/4) would be 0. Level 4
							// gives 100 and wifi_black_3.
							int percentage = 100
									* WifiManager.calculateSignalLevel(
									wifiManager.getConnectionInfo()
											.getRssi(), 5)
									/ 4;
							if (percentage >= 100) {
								wifiIcon.setImageResource(R.drawable.wifi_black_3);
							} else if (percentage >= 75) {
								wifiIcon.setImageResource(R.drawable.wifi_black_2);
							} else if (percentage >= 50) {
								wifiIcon.setImageResource(R.drawable.wifi_black_1);
							} else if (percentage >= 25) {
								wifiIcon.setImageResource(R.drawable.wifi_black_0);
							}
						} catch (ArithmeticException e) {
							e.printStackTrace();
						}

					}
				}
			} else {
				wifiIcon.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Turns the system-dialogs broadcast into HomeKeyHandler calls: reason "homekey" goes to
	 * onHomeKey and "recentapps" to onRecentApps; a missing reason or any other value is ignored.
	 */
	private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(
					Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					if (homeKeyListener != null) {
						if (reason.equals("homekey")) {
							homeKeyListener.onHomeKey();

						} else if (reason.equals("recentapps")) {
							homeKeyListener.onRecentApps();
						}
					}
				}
			}
		}
	};

	/**
	 * Maps the battery level to the percent text and one battery drawable. The level defaults to 0
	 * when the extra is missing.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {


			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);


			batteryPercentText.setText(level + "%");

			// Example: level 47 falls in the 40–49 band and shows pin_50percent, and 100 shows
			// battery_fill. A value outside 0–100 matches no branch and leaves the icon as it was.
			if (level >= 0 && level < 5) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_5percent));
			} else if (level >= 5 && level < 10) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_10percent));
			} else if (level >= 10 && level < 20) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_20percent));
			} else if (level >= 20 && level < 30) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_30percent));
			} else if (level >= 30 && level < 40) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_40percent));
			} else if (level >= 40 && level < 50) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_50percent));
			} else if (level >= 50 && level < 60) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_60percent));
			} else if (level >= 60 && level < 70) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_70percent));
			} else if (level >= 70 && level < 80) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_80percent));
			} else if (level >= 80 && level < 90) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_90percent));
			} else if (level >= 90 && level < 100) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.pin_90percent));
			} else if (level == 100) {
				batteryIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.battery_fill));
			}

		}

	};


	@Override
	public void onCreate() {
		// The "SAVE" preferences file is read later by updateCarrier ("MOBINAME") and
		// applySettingsVisibility ("SIGNAL", "BATTERY").
		prefs = getSharedPreferences("SAVE", MODE_PRIVATE);
		appContext = this;
		instance = this;
		// Home key events arrive through closeDialogReceiver, which checks this field for null
		// before calling it.
		homeKeyListener = new HomeKeyHandler() {
			@Override
			public void onHomeKey() {
				// Page 0 unlocks when no passcode is set (see handlePageScroll) and shows the
				// passcode keypad when one is.
				if (lockScreenView != null && lockScreenView.getVisibility() == View.VISIBLE) {
					pager.setCurrentItem(0, false);
				}
			}

			@Override
			public void onRecentApps() {
			}
		};

		// PrefsHelper is initialised before the first PrefsHelper read or write below and in the
		// views being built.
		PrefsHelper.init(appContext);

		// The view is built and attached only while the static windowManager is still null, that
		// is on the first creation in this process and after onDestroy released the window.
		if (windowManager == null) {
			initWindowParams();
			inflateLockView();
			attachLockView();
		}
		// Registered once the views are bound: ACTION_BATTERY_CHANGED is sticky, so this receiver
		// also gets the current battery state soon after it is registered, not just later changes.
		registerReceiver(this.batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		registerReceiver(this.powerConnectReceiver, new IntentFilter(
				Intent.ACTION_POWER_CONNECTED));
		registerReceiver(this.powerDisconnectReceiver, new IntentFilter(
				Intent.ACTION_POWER_DISCONNECTED));
		// Both Wi-Fi actions go to one receiver; the filter is passed in as a copy built from
		// ifilter.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		ifilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(this.wifiReceiver, new IntentFilter(ifilter));

		registerReceiver(this.airplaneReceiver, new IntentFilter(
				Intent.ACTION_AIRPLANE_MODE_CHANGED));

		registerReceiver(
				this.bluetoothReceiver,
				new IntentFilter(
						BluetoothAdapter.ACTION_STATE_CHANGED));

		registerReceiver(this.timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
		registerReceiver(this.closeDialogReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// Marks the overlay as running. setLockState later switches this between "Yes" and "No".
		PrefsHelper.putString(appContext, "VIEWSERVICE_RUNNING", "Yes");

		// These calls use views set by bindViews, which runs inside attachLockView above.
		applySettingsVisibility();
		updateCarrier();
		// The power receivers only report changes, so the state at start is read here and the
		// charging drawable is shown at once.
		if (isCharging(this)) {
			chargingIcon.setVisibility(View.VISIBLE);
			batteryIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.battery_fill_charging));
		}



		// The call listener is registered on a TelephonyManager fetched here. startPhoneListening
		// stores the one that onDestroy later uses to stop both listeners.
		callListener = new CallStateListener();
		((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE))
				.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		startPhoneListening();
		// The window was just shown, so a call that ends from now on brings it back.
		PrefsHelper.putString(appContext, "LIGHT_NOW", "LOCK");
		super.onCreate();
	}



	@Override
	public void onDestroy() {
		// Releases what onCreate registered and the window it attached, so that a later start in
		// this process builds and binds them again.
		unregisterReceiver(this.batteryReceiver);
		unregisterReceiver(this.powerConnectReceiver);
		unregisterReceiver(this.powerDisconnectReceiver);
		unregisterReceiver(this.wifiReceiver);
		unregisterReceiver(this.airplaneReceiver);
		unregisterReceiver(this.bluetoothReceiver);
		unregisterReceiver(this.timeTickReceiver);
		unregisterReceiver(this.closeDialogReceiver);
		// telephonyManager comes from startPhoneListening; LISTEN_NONE stops callbacks for each
		// listener.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(signalListener,
				PhoneStateListener.LISTEN_NONE);
		if (lockScreenView != null) {
			windowManager.removeView(lockScreenView);
		}
		// Clearing the static window manager lets the next onCreate in this process pass its null
		// check and build the window again.
		windowManager = null;
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// HAM LAY INSTANCE
	public static GenneralLockScreenService getInstance() {
		return instance;
	}

	// HAM THIET LAP CHO 1 SO FLAG
	private void initWindowParams() {
		// init drawing window manager
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.CENTER;
		windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		windowParams.format = PixelFormat.TRANSPARENT;
		windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			windowParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}
		// Only the first call fetches the WindowManager; it stays in the static field until
		// onDestroy.
		if (windowManager == null) {
			windowManager = (WindowManager) appContext
					.getSystemService(WINDOW_SERVICE);
		}
	}

	// HAM INFLATE CAC VIEW TU CAC FILE XML
	private void inflateLockView() {

		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getBaseContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}
		if (lockScreenView == null) {
			lockScreenView = layoutInflater.inflate(
					R.layout.layout_lockscreen_viewpager, null);
		}
	}

	/**
	 * Asks for immersive full screen: the status and navigation bars are hidden and the layout
	 * extends beneath them. Any exception, such as a null lockScreenView, is caught and only
	 * printed.
	 */
	public void hideSystemUi() {
		try {
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
			lockScreenView.setSystemUiVisibility(uiOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows or hides the overlay without removing it from the window, and showing reapplies the
	 * immersive flags. Unlike setLockState, it writes no preferences and does not move the pager.
	 */
	public void setVisible(boolean visible) {

		if (visible == true) {

			if (lockScreenView != null) {
				lockScreenView.setVisibility(View.VISIBLE);
			}

			if (LockScreenLayout.getInstance() != null) {
				hideSystemUi();
			} else {
				hideSystemUi();
			}
		} else {

			lockScreenView.setVisibility(View.GONE);

		}

	}

	/**
	 * Does nothing unless the window manager, the inflated view and the params all exist. The view
	 * is added to the window before setupPager and bindViews look up its children.
	 */
	private void attachLockView() {
		if (windowManager != null && lockScreenView != null
				&& windowParams != null) {
			hideSystemUi();
			windowManager.addView(lockScreenView, windowParams);

			lockScreenView.setFocusableInTouchMode(true);

			setupPager();
			bindViews();

		}
	}

	/**
	 * Binds the overlay's child views by id, then starts the clock task and the background load,
	 * which fill these views in later on the main thread. The blur layer starts fully transparent,
	 * and handlePageScroll raises it while page 0 is dragged in.
	 */
	private void bindViews() {


		carrierText = (TextView) lockScreenView.findViewById(R.id.tv_mobi);
		batteryPercentText = (TextView) lockScreenView.findViewById(R.id.tv_batter);
		wifiIcon = (ImageView) lockScreenView.findViewById(R.id.img_wifi);
		airplaneIcon = (ImageView) lockScreenView.findViewById(R.id.img_plane);
		bluetoothIcon = (ImageView) lockScreenView.findViewById(R.id.img_bluetooth);
		chargingIcon = (ImageView) lockScreenView.findViewById(R.id.img_charging);
		batteryIcon = (ImageView) lockScreenView.findViewById(R.id.img_batter);
		batteryLayout = (LinearLayout) lockScreenView.findViewById(R.id.ln_battery);
		signalBar1 = (ImageView) lockScreenView.findViewById(R.id.img_batt1);
		signalBar2 = (ImageView) lockScreenView.findViewById(R.id.img_batt2);
		signalBar3 = (ImageView) lockScreenView.findViewById(R.id.img_batt3);
		signalBar4 = (ImageView) lockScreenView.findViewById(R.id.img_batt4);



		timeTextView = (TextView) lockScreenView.findViewById(R.id.txv_layout_unlock_time);
		amPmText = (TextView) lockScreenView.findViewById(R.id.txv_layout_unlock_am);
		dateText = (TextView) lockScreenView.findViewById(R.id.txv_layout_unlock_day);
		dateInfoLayout = (LinearLayout) lockScreenView.findViewById(R.id.lnl_inforDay);
		backgroundFrame = (FrameLayout) lockScreenView
				.findViewById(R.id.frl_lock_screen_background);
		blurView = (BlurringViewiLockScreen) lockScreenView
				.findViewById(R.id.blurring_view);
		blurBackground = (ProgressBlurViewInLockScreen) lockScreenView
				.findViewById(R.id.giv_lockscreen_blurbackground);

		new TimeUpdateTask().execute();
		loadBackground();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;

		blurView.setAlpha(0);

	}

	// HAM MO , TAT LOCK SCREEN
	public void setLockState(boolean lockState) {
		if (lockState) {
			if (inCall == false) {
				PrefsHelper.putString(appContext, "LIGHT_NOW", "LOCK");
			}
			PrefsHelper.putString(appContext, "VIEWSERVICE_RUNNING", "Yes");

			// A missing view or pager means the overlay was never attached, so it is built now;
			// otherwise the existing overlay is shown again on the middle page with an opaque
			// background.
			if (lockScreenView == null || pager == null) {
				inflateLockView();
				attachLockView();
			} else {
				lockScreenView.setVisibility(View.VISIBLE);
				pager.setCurrentItem(1);
				backgroundFrame.setAlpha(1.0f);
			}

			new TimeUpdateTask().execute();
			hideSystemUi();

			// A stored "name" of "0" selects the default unlock prompt from resources; any other
			// value is shown as the prompt text.
			if (PrefsHelper.getString(appContext, "name")
					.equalsIgnoreCase("0")) {
				LockScreenLayout.unlockText.setText(getResources().getString(
						R.string.press_home_to_unlock));
			} else {
				LockScreenLayout.unlockText.setText(PrefsHelper
						.getString(appContext, "name"));
			}

			if (LockScreenLayout.getInstance() != null) {
				LockScreenLayout.getInstance();
				LockScreenLayout.slidingPanel
						.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}

		} else {
			// Hides the overlay but keeps it attached, and resets it to page 1 with no blur, so
			// the next lock starts from the middle page.
			if (inCall == false) {
				PrefsHelper.putString(appContext, "LIGHT_NOW", "UNLOCK");
			}
			PrefsHelper.putString(appContext, "VIEWSERVICE_RUNNING", "No");
			lockScreenView.setVisibility(View.GONE);
			pager.setCurrentItem(1);
			blurView.setAlpha(0);
		}

	}

	/**
	 * The pager starts on page 1, so page 0 lies to its left and page 2 to its right. Scroll
	 * offsets are clamped to 0–1 before handlePageScroll uses them as alpha values.
	 */
	private void setupPager() {
		// set up viewpager
		pager = (ViewPager) lockScreenView
				.findViewById(R.id.vpg_layout_lockscreen_bettery);
		pagerAdapter = new LockScreenPagerAdapter(this);
		pager.setAdapter(pagerAdapter);

		pager.setCurrentItem(1);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int pos, float posOffset,
									int posOffsetPixels) {
				if (posOffset < 0) {
					posOffset = 0;
				}
				if (posOffset > 1) {
					posOffset = 1;
				}
				handlePageScroll(pos, posOffset, posOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pager.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	/**
	 * ViewPager reports pos as the page at the left edge, so pos 0 means the user is between pages
	 * 0 and 1. An offset of 0 with 0 pixels means the page has settled fully.
	 */
	private void handlePageScroll(int pos, float posOffset,
								  int posOffsetPixels) {
		if (pos == 0) {
			dateInfoLayout.setVisibility(View.GONE);
		} else {
			if (currentPage == 1) {
				dateInfoLayout.setVisibility(View.VISIBLE);
			}
		}
		if (pos == 0) {

			if (PrefsHelper.getString(appContext, "SetPasscode").equalsIgnoreCase("No")) {
				// Without a passcode the background alpha follows the drag: an offset of 0.3 gives
				// alpha 0.3, and it fades out fully as page 0 arrives.
				backgroundFrame.setAlpha(posOffset);
			} else {
				Log.d("blurring_view", "blurring_view");

				// With a passcode, page 0 does not unlock; instead the blur layer is raised, for
				// example an offset of 0.5 gives alpha 2.5, with radius 15.
				blurView.setAlpha((1 - posOffset) + 2.0f);
				blurView.setBlurRadius(15);
			}
			// Page 0 fully settled with no passcode counts as the unlock: the optional sound and
			// vibration play, the activity's lock screen closes, the overlay hides and the sliding
			// panel collapses.
			if (posOffset == 0 && posOffsetPixels == 0
					&& PrefsHelper.getString(appContext, "SetPasscode").equalsIgnoreCase("No")) {
				if (PrefsHelper.getString(appContext, "Screen_Sound")
						.equalsIgnoreCase("Yes")) {
					// MediaPlayer.create returns null if the sound cannot be prepared, which skips
					// playback. Each player releases itself when playback completes.
					MediaPlayer mp = MediaPlayer.create(appContext,
							R.raw.screen_sound);
					if (mp != null) {
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mp.start();
					}
				}
				if (PrefsHelper.getString(appContext, "Vibrate").equalsIgnoreCase("Yes")) {
					VibrationHelper.vibrate(appContext);
				}
				if (ILockMainActivity.getInstance() != null) {
					ILockMainActivity.getInstance().closeLockScreen();
				}
				setLockState(false);
				LockScreenLayout.slidingPanel
						.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}

			// For each notification in LockScreenLayout.notifications, sends a "clearnoti"
			// broadcast with its package and id. The id is the numeric id before Lollipop and the
			// notification key from Lollipop on. This runs on every scroll callback while pos is
			// 0, not only at unlock.
			if (LockScreenLayout.notifications.size() != 0
					&& LockScreenLayout.notifications != null) {
				for (int i = 0; i < LockScreenLayout.notifications.size(); i++) {
					Intent intent = new Intent(
							"com.noti.NOTIFICATION_LISTENER_SERVICE");
					intent.putExtra("commandNotiLockOS10",
							"clearnoti");
					intent.putExtra("packagerNoti", ""
							+ LockScreenLayout.notifications.get(i).getPackageName());
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						intent.putExtra("idNotyRemove",
								LockScreenLayout.notifications.get(i).getNotificationId());
					} else {
						intent.putExtra("idNotyRemove",
								LockScreenLayout.notifications.get(i)
										.getNotificationKey());
					}
					appContext.sendBroadcast(intent);
				}
			}

		} else if (pos == 1 && posOffset == 0 && posOffsetPixels == 0) {

			// Back on the middle page, the background is made opaque again and the blur is hidden,
			// undoing what a partial drag toward page 0 changed.
			backgroundFrame.setAlpha(1.0f);
			blurView.setAlpha(0.0f);

		} else if (pos == 2 && posOffset == 0 && posOffsetPixels == 0) {


			// Settling on page 2 launches the camera through CameraLockScreenDefault.
			CameraLockScreenDefault.getInstance().launchCamera();

		}
	}

	/**
	 * Reads the last sticky battery broadcast; registerReceiver with a null receiver returns it
	 * without registering anything. Being plugged into AC or USB counts as charging whatever the
	 * status, so a full battery on USB returns true. Otherwise only a status of CHARGING counts.
	 */
	private boolean isCharging(Context context) {
		boolean charging = false;

		final Intent batteryIntent = context.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		boolean chargingBattery = status == BatteryManager.BATTERY_STATUS_CHARGING;

		int chargePlug = batteryIntent.getIntExtra(
				BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

		if (acCharge) {
			charging = true;
		} else if (usbCharge) {
			charging = true;
		} else if (chargingBattery) {
			charging = true;
		} else {
			charging = false;
		}

		return charging;
	}

	/**
	 * The stored "MOBINAME" wins, and it defaults to the operator name. An empty stored name with
	 * a non-empty operator shows the operator, an empty operator shows the no_sim text whatever is
	 * stored, and otherwise the stored name is shown.
	 */
	private void updateCarrier() {

		String carrierName = prefs.getString("MOBINAME",
				DisplayUtils.getOperatorName(this));
		if (carrierName.equalsIgnoreCase("") && !DisplayUtils.getOperatorName(this)

				.equalsIgnoreCase("")) {
			carrierText.setText("" + DisplayUtils.getOperatorName(this));
		} else {
			if (DisplayUtils.getOperatorName(this).equalsIgnoreCase("")) {
				carrierText
						.setText(getResources().getString(R.string.no_sim));
			} else {
				carrierText.setText("" + carrierName);
			}

		}
	}

	public void loadBackground() {
		// An imageid of "0" means the background comes from a stored image path; any other value
		// is passed to ImageIdLoader. An empty ImagePath leaves imagePath null, and then, as with
		// "0", the bundled background is loaded.
		if (PrefsHelper.getString(appContext, "imageid")
				.equalsIgnoreCase("0")) {
			String imagePath = null;
			if (!PrefsHelper.getString(appContext, "ImagePath")
					.equalsIgnoreCase("")) {
				imagePath = PrefsHelper.getString(appContext, "ImagePath");
			}

			if (imagePath == null || imagePath.equals("0")) {
				new ResourceImageLoader(
						appContext,
						new ResourceImageLoader.Callback() {

							@Override
							public void onImageLoaded(Bitmap resultBitmap) {

								backgroundBitmap = resultBitmap;
								blurBackground
										.setBitmapBackground(resultBitmap);

								blurView.setBlurredView(backgroundFrame);

								// Each loader callback stores the bitmap, gives it to the blurred
								// background view and points every blur overlay at
								// backgroundFrame, so the blur views only have content once a load
								// has finished.
								ControlPage0Layout.getInstance();
								ControlPage0Layout.blurringView
										.setBlurredView(backgroundFrame);
								LockScreenLayout.getInstance();
								LockScreenLayout.blurringView
										.setBlurredView(backgroundFrame);
								MusicPage1Layout
										.getInstance().blurringView
										.setBlurredView(backgroundFrame);

							}
						}).execute(R.drawable.icon_bg_lockscreen);
			} else {

				new ImagePathLoader(appContext,
						new ImagePathLoader.Callback() {

							@Override
							public void onImageLoaded(Bitmap resultBitmap) {

								backgroundBitmap = resultBitmap;
								blurBackground.setBitmapBackground(backgroundBitmap);

								blurView.setBlurredView(backgroundFrame);

								ControlPage0Layout.getInstance();
								ControlPage0Layout.blurringView
										.setBlurredView(backgroundFrame);
								LockScreenLayout.getInstance();
								LockScreenLayout.blurringView
										.setBlurredView(backgroundFrame);
								MusicPage1Layout
										.getInstance().blurringView
										.setBlurredView(backgroundFrame);

							}
						}).execute(imagePath);
			}

		} else {

			String imageId = PrefsHelper.getString(appContext, "imageid");

			// Same steps as the other two callbacks, except that the blur radius on
			// LockScreenLayout is also set to 20.
			new ImageIdLoader(
					appContext,
					new ImageIdLoader.Callback() {

						@Override
						public void onImageLoaded(Bitmap resultBitmap) {

							backgroundBitmap = resultBitmap;
							blurBackground.setBitmapBackground(resultBitmap);

							blurView.setBlurredView(backgroundFrame);

							ControlPage0Layout.getInstance();
							ControlPage0Layout.blurringView
									.setBlurredView(backgroundFrame);
							LockScreenLayout.getInstance();
							LockScreenLayout.blurringView.setBlurRadius(20);

							LockScreenLayout.getInstance();
							LockScreenLayout.blurringView
									.setBlurredView(backgroundFrame);
							MusicPage1Layout.getInstance().blurringView
									.setBlurredView(backgroundFrame);

						}
					}).execute(imageId);

		}
	}

	/**
	 * Both preferences default to true when unset: "SIGNAL" controls batteryLayout, and "BATTERY"
	 * controls the percent text.
	 */
	private void applySettingsVisibility() {
		final boolean showSignal = prefs.getBoolean("SIGNAL", true);
		final boolean showBattery = prefs.getBoolean("BATTERY", true);

		if (showSignal) {
			batteryLayout.setVisibility(View.VISIBLE);
		} else {
			batteryLayout.setVisibility(View.GONE);
		}

		if (showBattery) {
			batteryPercentText.setVisibility(View.VISIBLE);
		} else {
			batteryPercentText.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the TelephonyManager that onDestroy uses to unregister both phone listeners, so it
	 * must run during onCreate.
	 */
	private void startPhoneListening() {
		signalListener = new SignalStrengthListener();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager
				.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	/**
	 * Shows 0–4 signal bars from the GSM strength. Without a SIM all bars are hidden. Otherwise 0
	 * shows none, 1–5 shows one bar, 6–10 two, 11–15 three, and anything higher, for example 20,
	 * shows four.
	 */
	class SignalStrengthListener extends PhoneStateListener {
		private SignalStrengthListener() {
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength s) {
			super.onSignalStrengthsChanged(s);

			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			int state = tm.getSimState();

			if (state == TelephonyManager.SIM_STATE_ABSENT) {
				signalBar1.setVisibility(View.GONE);
				signalBar2.setVisibility(View.GONE);
				signalBar3.setVisibility(View.GONE);
				signalBar4.setVisibility(View.GONE);
			} else {
				if (s.getGsmSignalStrength() == 0) {
					signalBar1.setVisibility(View.GONE);
					signalBar2.setVisibility(View.GONE);
					signalBar3.setVisibility(View.GONE);
					signalBar4.setVisibility(View.GONE);
				} else if (s.getGsmSignalStrength() > 0
						&& s.getGsmSignalStrength() <= 5) {
					signalBar1.setVisibility(View.VISIBLE);
					signalBar2.setVisibility(View.GONE);
					signalBar3.setVisibility(View.GONE);
					signalBar4.setVisibility(View.GONE);
				} else if (s.getGsmSignalStrength() > 5
						&& s.getGsmSignalStrength() <= 10) {
					signalBar1.setVisibility(View.VISIBLE);
					signalBar2.setVisibility(View.VISIBLE);
					signalBar3.setVisibility(View.GONE);
					signalBar4.setVisibility(View.GONE);
				} else if (s.getGsmSignalStrength() > 10
						&& s.getGsmSignalStrength() <= 15) {
					signalBar1.setVisibility(View.VISIBLE);
					signalBar2.setVisibility(View.VISIBLE);
					signalBar3.setVisibility(View.VISIBLE);
					signalBar4.setVisibility(View.GONE);
				} else {
					signalBar1.setVisibility(View.VISIBLE);
					signalBar2.setVisibility(View.VISIBLE);
					signalBar3.setVisibility(View.VISIBLE);
					signalBar4.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Ringing and off-hook both hide the overlay and set inCall. Idle clears inCall and locks
	 * again only if "LIGHT_NOW" still reads "LOCK", so a phone that was unlocked before the call
	 * stays unlocked.
	 */
	public class CallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					inCall = false;

					if (PrefsHelper.getString(appContext,
							"LIGHT_NOW").equalsIgnoreCase("LOCK")) {
						setLockState(true);
					}
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					inCall = true;
					setLockState(false);
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					inCall = true;
					setLockState(false);
					break;

			}

		}
	}

	/**
	 * Computes the clock and date strings on a background thread into shared service fields, then
	 * writes them to the views on the main thread. A new task is started at bind time, on each
	 * lock and on each minute tick.
	 */
	class TimeUpdateTask extends AsyncTask<Void, Void, Void> {

		private TimeUpdateTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();


		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both typefaces are loaded from the same font asset on every run.
			boldFont = Typeface.createFromAsset(appContext.getAssets(),
					"fonts/bold-font.ttf");
			dateFont = Typeface.createFromAsset(appContext.getAssets(),
					"fonts/bold-font.ttf");
			Calendar calendar = Calendar.getInstance();

			int dayOfWeekInMonthInt = calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
			int hourIn12 = calendar.get(Calendar.HOUR);
			calendar.get(Calendar.DAY_OF_WEEK);
			dayOfMonth = String.valueOf(calendar.get(Calendar.DATE));
			dayOfWeekInMonth = String.valueOf(dayOfWeekInMonthInt);
			hour12Text = String.valueOf(hourIn12);

			if (hour12Text.length() < 2) {
				hour12Text = "0" + hour12Text;
			}

			if (dayOfWeekInMonth.length() < 2) {
				dayOfWeekInMonth = "0" + dayOfWeekInMonth;
			}

			{
				Date date = new Date();
				// 12-hour text is the default: 13:05 becomes "1:05" with "PM". With TimeFormat
				// "No" it becomes "13:05" (H gives hours 0–23) and the AM/PM text is empty. Any
				// other value keeps the 12-hour form.
				timeString = new SimpleDateFormat("h:mm").format(date);
				amPmString = new SimpleDateFormat("a").format(date);

				if (PrefsHelper.getString(appContext, "TimeFormat")
						.equalsIgnoreCase("Yes")) {
					Date time = new Date();
					timeString = new SimpleDateFormat("h:mm").format(time);

					amPmString = new SimpleDateFormat("a").format(time);

				}
				if (PrefsHelper.getString(appContext, "TimeFormat")
						.equalsIgnoreCase("No")) {
					Date time = new Date();
					timeString = new SimpleDateFormat("H:mm").format(time);
					amPmString = "";

				}

			}

			// The month and weekday names are formatted with SimpleDateFormat in the default
			// locale, so they come out in the device language.
			monthName = new SimpleDateFormat("MMMM").format(
					calendar.getTime());
			dayName = new SimpleDateFormat("EEEE").format(new Date());

			// Writes the "onsound" flag on every clock update; commit blocks, but here it runs on
			// the background thread.
			saveSoundFlag(appContext, true);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the view updates posted from showTimeOnUi
			// stay on it.
			showTimeOnUi(result);
		}

		protected void showTimeOnUi(Void result) {
			super.onPostExecute(result);

			// The Handler is created on the main thread and posts there. Calling run() on the
			// Thread object executes its body directly on the current thread, so no new thread is
			// started.
			Handler handler = new Handler();
			final Runnable r = new Runnable() {

				@Override
				public void run() {
					Thread myThread = new Thread(new Runnable() {

						@Override
						public void run() {
							timeTextView.setTypeface(boldFont);
							String languageToLoad = "vi";
							Locale locale = Locale.getDefault();
							boolean language = locale.getLanguage().equals(
									languageToLoad);

							timeTextView.setText(timeString);

							amPmText.setText(String.valueOf(amPmString));

							// With a Vietnamese device locale the date reads "weekday, day month";
							// otherwise it reads "weekday, month day" and the bold date font is
							// applied.
							if (language) {
								dateText.setText(dayName + ", "
										+ dayOfMonth + " " + monthName);
							} else {
								dateText.setText(dayName + ", " + monthName
										+ " " + dayOfMonth);
								dateText.setTypeface(dateFont);
							}

						}
					});
					myThread.run();
				}

			};

			handler.post(r);

		}

		/**
		 * Saves the sound flag in the "dovui" preferences.
		 *
		 * @param context The context to build the SharedPref.
		 * @param flag    Value to set the flag to.
		 */
		public void saveSoundFlag(Context context, boolean flag) {
			// commit writes to storage synchronously and returns only when the write is done.
			SharedPreferences prefs = context.getSharedPreferences("dovui", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("onsound", flag);

			editor.commit();
		}
	}

	/**
	 * ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, as this one
	 * is in onCreate; each tick starts a fresh clock task.
	 */
	private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {

				TimeUpdateTask timeUpdateTask = new TimeUpdateTask();
				timeUpdateTask.execute();

			}

		}
	};
	/**
	 * Only the final off and on states change the icon; the turning-on and turning-off states and
	 * errors are ignored. The state at start is not read, so the icon keeps its layout default
	 * until the first change.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase(
					BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				switch (state) {

					case BluetoothAdapter.STATE_OFF:
						bluetoothIcon.setVisibility(View.GONE);
						break;
					case BluetoothAdapter.STATE_ON:
						bluetoothIcon.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}

		}
	};

}
