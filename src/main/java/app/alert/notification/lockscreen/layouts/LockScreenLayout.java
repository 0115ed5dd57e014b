/*
 * Builds and drives a full-screen lock screen view that sits inside a parent supplied by the
 * caller and shows the status bar, notifications, an unlock hint and camera and music controls.
 * create stores the context and parent in static fields before it inflates the layout, because
 * onFinishInflate runs during that inflate and, through bindViews, registerReceivers and
 * initState, reads the static context. Broadcast receivers for battery, power, Wi-Fi and
 * Bluetooth, plus a phone signal listener, keep the status icons current while the view lives. A
 * notification receiver loads lists off the main thread into one adapter shared by two grids. show
 * attaches the view and hide detaches it and stops every receiver and listener.
 */
package app.alert.notification.lockscreen.layouts;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.alert.notification.lockscreen.NotiLockOS10NotificationListener;
import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.customviews.BlurringViewiLockScreen;
import app.alert.notification.lockscreen.libs.ToolbarPanelLayout;
import app.alert.notification.lockscreen.models.Model;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;

import com.daimajia.swipe.util.Attributes;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.ControlMusicPagerAdapter;
import unnamed.DisplayUtils;
import unnamed.NotificationAdapter;
import unnamed.PrefsHelper;
import unnamed.ToolbarPanelListener;

public class LockScreenLayout extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the layout most recently inflated by create; each call replaces it.
     */
    public static LockScreenLayout instance;
    /**
     * Every instance method here that says context means this static field, not the view's own
     * getContext(), so it must be set before inflation.
     */
    public static Context context;
    public static ViewGroup parentView;
    /**
     * Grows by one Model each time a notification is swiped away in onDismiss; static, so it
     * outlives any single layout.
     */
    public static List<Model> notifications = new ArrayList<>();
    /**
     * These static view fields are reassigned by bindViews on every inflation, so they always
     * point at the latest layout's views.
     */
    public static BlurringViewiLockScreen blurringView;
    public static Camera camera;
    public static SlidingUpPanelLayout slidingPanel;
    public static ShimmerTextView unlockText;
    private ToolbarPanelLayout toolbarPanel;
    private ImageView slideUpImage;
    private GridView notificationGrid;
    private GridView statusBarGrid;
    private ViewPager slideUpPager;
    private ControlMusicPagerAdapter pagerAdapter;
    private RelativeLayout cameraSlideLayout;
    private ImageView cameraImage;
    private Shimmer shimmer;
    private ImageView arrowImage;
    /**
     * Stays null unless the app is an enabled notification listener; hide checks for that.
     */
    private NotificationReceiver notificationReceiver;

    private NotificationAdapter notificationAdapter;

    private SharedPreferences preferences;
    private TelephonyManager telephonyManager;
    /**
     * Current notification list behind notificationAdapter, replaced by each load and shrunk by
     * each dismissal.
     */
    private List<Model> models;
    private SignalStrengthListener signalListener;
    private TextView mobileText;
    private TextView batteryText;
    private ImageView wifiImage;
    private ImageView bluetoothImage;
    private ImageView chargingImage;
    private ImageView batteryImage;
    private ImageView signalBar1;
    private ImageView signalBar2;
    private ImageView signalBar3;
    private ImageView signalBar4;
    /**
     * BATTERY_CHANGED is a sticky broadcast, so this receiver gets the current level soon after
     * registration as well as on each change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which shows the lowest icon; a value below 0 or above 100
            // matches no branch and leaves the icon as it was.
            int level = intent.getIntExtra("level", 0);
            LockScreenLayout.this.batteryText.setText(level + "%");
            // Each branch covers a ten-point band with its lower bound included, e.g. level 47
            // falls in 40..49 and gets pin_50percent, so the icon shows the band's upper edge.
            if (level >= 0 && level < 5) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_5percent));
            } else if (level >= 5 && level < 10) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_10percent));
            } else if (level >= 10 && level < 20) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_20percent));
            } else if (level >= 20 && level < 30) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_30percent));
            } else if (level >= 30 && level < 40) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_40percent));
            } else if (level >= 40 && level < 50) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_50percent));
            } else if (level >= 50 && level < 60) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_60percent));
            } else if (level >= 60 && level < 70) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_70percent));
            } else if (level >= 70 && level < 80) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_80percent));
            } else if (level >= 80 && level < 90) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_90percent));
            } else if (level >= 90 && level < 100) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.pin_90percent));
            } else if (level == 100) {
                LockScreenLayout.this.batteryImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.battery_fill));
            }
        }
    };
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the adapter state change is handled; the registered filter carries just that
            // action anyway.
            if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                // Integer.MIN_VALUE as the default matches no case, so a missing state leaves the
                // icon alone, as do the turning-on and turning-off states.
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        LockScreenLayout.this.bluetoothImage.setVisibility(View.GONE);
                        return;
                    case BluetoothAdapter.STATE_ON:
                        LockScreenLayout.this.bluetoothImage.setVisibility(View.VISIBLE);
                        return;
                    default:
                        return;
                }
            }
        }
    };
    private BroadcastReceiver powerDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The charging icon is hidden but its space kept, unlike the GONE used for Wi-Fi and
            // Bluetooth.
            chargingImage.setVisibility(View.INVISIBLE);
        }
    };
    private BroadcastReceiver powerConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            chargingImage.setVisibility(View.VISIBLE);
        }


    };
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the Wi-Fi service through the static context rather than the receiver's
            // argument.
            WifiManager wifiManager = (WifiManager) LockScreenLayout.context.getSystemService(Context.WIFI_SERVICE);
            // Any state other than enabled, including enabling or unknown, hides the icon at the
            // end of this method.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                LockScreenLayout.this.wifiImage.setVisibility(View.VISIBLE);
                // The icon is only changed when a scan result has the same BSSID as the current
                // connection; with no match it stays visible with its previous image.
                for (ScanResult result : wifiManager.getScanResults()) {
                    if (result.BSSID.equals(wifiManager.getConnectionInfo().getBSSID())) {
                        // calculateSignalLevel with 5 levels gives 0..4, and times 100 over 4 that
                        // maps to 0, 25, 50, 75 or 100; e.g. level 3 gives 75 and picks
                        // wifi_black_2. The strength comes from the connection's RSSI, not from
                        // the matched scan result.
                        int signalPercent = (WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5) * 100) / 4;
                        if (signalPercent >= 100) {
                            LockScreenLayout.this.wifiImage.setImageResource(R.drawable.wifi_black_3);
                        } else if (signalPercent >= 75) {
                            LockScreenLayout.this.wifiImage.setImageResource(R.drawable.wifi_black_2);
                        } else if (signalPercent >= 50) {
                            LockScreenLayout.this.wifiImage.setImageResource(R.drawable.wifi_black_1);
                        } else if (signalPercent >= 25) {
                            LockScreenLayout.this.wifiImage.setImageResource(R.drawable.wifi_black_0);
                        }
                    }
                }
                return;
            }
            LockScreenLayout.this.wifiImage.setVisibility(View.GONE);
        }
    };
    public LockScreenLayout(Context context) {
        super(context);
    }

    public LockScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockScreenLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The caller must use this instead of a constructor, since it sets the static context and
     * parent that the inflate callbacks need; the view is inflated unattached and added later by
     * show.
     */
    public static LockScreenLayout create(Context context, ViewGroup parentView) {
        LockScreenLayout.context = context;
        LockScreenLayout.parentView = parentView;
        instance = (LockScreenLayout) LayoutInflater.from(context).inflate(R.layout.layout_lockscreen, parentView, false);
        return instance;
    }

    public static LockScreenLayout getInstance() {
        return instance;
    }

    /**
     * Order matters: views must be bound before receivers can update them, and initState may
     * overwrite what the sticky battery broadcast would otherwise set first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        registerReceivers();
        initState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * Assumes GenneralLockScreenService already has an instance; its window manager is used to
     * detect a navigation bar.
     */
    public void show() {
        // With a navigation bar the camera slider and the unlock hint are lifted by 45dp and 95dp
        // so they are not hidden behind it.
        if (DisplayUtils.hasNavigationBar(context, GenneralLockScreenService.getInstance().windowManager)) {
            LayoutParams layoutParams =
                    (LayoutParams) cameraSlideLayout.getLayoutParams();
            layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 45);
            cameraSlideLayout.setLayoutParams(layoutParams);
            LayoutParams unlockTextParams = (LayoutParams) unlockText.getLayoutParams();
            unlockTextParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 95);
            unlockText.setLayoutParams(unlockTextParams);
        }
        parentView.addView(this);
        requestFocus();
        requestLayout();
        // A stored value of "0" selects the built-in unlock hint; any other stored value is shown
        // as the hint text itself.
        if (PrefsHelper.getString(context, "name").equalsIgnoreCase("0")) {
            unlockText.setText(getResources().getString(R.string.press_home_to_unlock));
        } else {
            unlockText.setText(PrefsHelper.getString(context, "name"));
        }
    }

    /**
     * The pager inflates a new layout for each show, so this one's receivers and signal listener
     * end here.
     */
    public void hide() {
        // Each receiver can be unregistered only once, so hide must run once per inflated layout;
        // a second call throws IllegalArgumentException from unregisterReceiver.
        parentView.removeView(this);
        clearFocus();
        context.unregisterReceiver(batteryReceiver);
        context.unregisterReceiver(powerConnectedReceiver);
        context.unregisterReceiver(powerDisconnectedReceiver);
        context.unregisterReceiver(wifiReceiver);
        context.unregisterReceiver(bluetoothReceiver);
        if (notificationReceiver != null) {
            context.unregisterReceiver(notificationReceiver);
        }
        // LISTEN_NONE stops signal callbacks for this listener; telephonyManager is set by
        // initState, so hide relies on inflation having finished.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * Looks up every child view, then wires the pager, shimmer animation, toolbar panel callbacks
     * and the camera button.
     */
    private void bindViews() {
        notificationGrid = (GridView) findViewById(R.id.gridViewNotification);
        unlockText = (ShimmerTextView) findViewById(R.id.stv_layout_unlock);
        toolbarPanel = (ToolbarPanelLayout) findViewById(R.id.sliding_down_toolbar_layout);
        slideUpImage = (ImageView) findViewById(R.id.img_layout_unlock_slideup);
        statusBarGrid = (GridView) findViewById(R.id.grid_notification_statusbar);
        cameraSlideLayout = (RelativeLayout) findViewById(R.id.rlt_slide_camera);
        cameraImage = (ImageView) findViewById(R.id.img_layout_unlock_camera);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slu_layout_unlock);
        slideUpPager = (ViewPager) findViewById(R.id.slide_up_viewpager);
        // The music control pager is built from the static context and opens on its first page.
        pagerAdapter = new ControlMusicPagerAdapter(context);
        slideUpPager.setAdapter(pagerAdapter);
        slideUpPager.setCurrentItem(0);
        mobileText = (TextView) findViewById(R.id.tv_mobi_noti);
        batteryText = (TextView) findViewById(R.id.tv_batter_noti);
        wifiImage = (ImageView) findViewById(R.id.img_wifi_noti);
        bluetoothImage = (ImageView) findViewById(R.id.img_bluetooth_noti);
        chargingImage = (ImageView) findViewById(R.id.img_charging_noti);
        batteryImage = (ImageView) findViewById(R.id.img_batter_noti);
        signalBar1 = (ImageView) findViewById(R.id.img_batt1_noti);
        signalBar2 = (ImageView) findViewById(R.id.img_batt2_noti);
        signalBar3 = (ImageView) findViewById(R.id.img_batt3_noti);
        signalBar4 = (ImageView) findViewById(R.id.img_batt4_noti);
        blurringView = (BlurringViewiLockScreen) findViewById(R.id.blurring_view_inoty);
        new LayoutParams(-1, (int) Math.ceil(25.0f * getResources().getDisplayMetrics().density));
        slideUpImage.setOnClickListener(this);
        cameraImage.setOnClickListener(this);
        // The unlock hint shimmers in a two-second cycle from inflation onward.
        shimmer = new Shimmer();
        shimmer.setDuration(2000);
        shimmer.start(unlockText);
        arrowImage = (ImageView) findViewById(R.id.img_arrow);
        // Swaps the arrow's icon and background as the top panel moves: a dim background while
        // sliding or open, a transparent one when closed.
        toolbarPanel.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(ImageView iv, View v, float slideOffset) {
                LockScreenLayout.this.arrowImage.setBackgroundColor(Color.parseColor("#8d000000"));
            }

            @Override
            public void onPanelOpened(ImageView iv, View v) {
                LockScreenLayout.this.arrowImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.ic_slide));
                // When open with a navigation bar, the arrow is raised 100dp so it stays clear of
                // the bar.
                if (DisplayUtils.hasNavigationBar(context, GenneralLockScreenService.getInstance().windowManager)) {
                    LayoutParams layoutParams =
                            (LayoutParams) arrowImage.getLayoutParams();
                    layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(context, 100);
                    arrowImage.setLayoutParams(layoutParams);
                }
                LockScreenLayout.this.arrowImage.setBackgroundColor(Color.parseColor("#8d000000"));
            }

            @Override
            public void onPanelClosed(ImageView iv, View v) {
                LockScreenLayout.this.arrowImage.setImageDrawable(LockScreenLayout.this.getResources().getDrawable(R.drawable.ic_slideup));
                LockScreenLayout.this.arrowImage.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        // This listener replaces the one set on the camera image earlier in this method.
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the helper activity already exists it opens the camera directly; otherwise a
                // new instance is started and told via key_start to open the camera.
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().startCamera();
                    return;
                }
                Intent startIntent = new Intent(LockScreenLayout.context, ControllOrStartSystemActivity.class);
                // NEW_TASK is needed because the static context need not be an Activity, and
                // Android requires this flag to start an activity from outside one.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.putExtra("key_start", "camera");
                LockScreenLayout.context.startActivity(startIntent);
            }
        });
    }

    /**
     * Runs after receivers are registered; preferences must be loaded first because
     * updateCarrierName reads them.
     */
    private void initState() {
        preferences = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        String packageName = context.getPackageName();
        // Proceeds only if the secure setting is non-null and names this package, meaning the user
        // has granted notification access.
        if (!(enabledNotificationListeners == null || !enabledNotificationListeners.contains(packageName))) {
            notificationReceiver = new NotificationReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
            // Only this app's listener may send the list.
            NotiLockOS10NotificationListener.registerAppOnlyReceiver(context, notificationReceiver, filter);
            // Asks the listener service for the current notifications so the grid fills as soon as
            // the layout appears, not only on the next change.
            Intent listRequest = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
            listRequest.putExtra("commandNotiLockOS10", "list");
            context.sendBroadcast(listRequest);
        }
        updateCarrierName();
        getSignalStrengths();
        // A charging device gets the charging icon and the charging battery image right away,
        // before any power broadcast arrives.
        if (isCharging(context)) {
            chargingImage.setVisibility(View.VISIBLE);
            batteryImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_fill_charging));
        }
    }

    /**
     * Every receiver registered here is unregistered in hide, so a new receiver added here needs a
     * matching line there.
     */
    private void registerReceivers() {
        context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        context.registerReceiver(powerConnectedReceiver, new IntentFilter("android.intent.action.ACTION_POWER_CONNECTED"));
        context.registerReceiver(powerDisconnectedReceiver, new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED"));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        // The filter is copied, so the Wi-Fi receiver fires on both connectivity changes and Wi-Fi
        // state changes.
        context.registerReceiver(wifiReceiver, new IntentFilter(filter));
        context.registerReceiver(bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }


    /**
     * Keeps both the listener and the manager in fields so hide can stop the same listener later.
     */
    private void getSignalStrengths() {
        signalListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Picks the carrier label: a stored MOBINAME wins unless it is empty, and no SIM is shown
     * whenever the live operator name is empty. For example, stored "" with operator "X" shows X,
     * while any stored name with an empty operator shows the no-SIM string.
     */
    private void updateCarrierName() {
        String carrierName = preferences.getString("MOBINAME", DisplayUtils.getOperatorName(context));
        if (carrierName.equalsIgnoreCase("") && !DisplayUtils.getOperatorName(context).equalsIgnoreCase("")) {
            mobileText.setText("" + DisplayUtils.getOperatorName(context));
        } else if (DisplayUtils.getOperatorName(context).equalsIgnoreCase("")) {
            mobileText.setText(getResources().getString(R.string.no_sim));
        } else {
            mobileText.setText("" + carrierName);
        }
    }

    /**
     * Passing a null receiver returns the sticky BATTERY_CHANGED intent without registering
     * anything.
     */
    private boolean isCharging(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        boolean isCharging = intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        boolean acCharge = intent.getIntExtra("plugged", -1) == BatteryManager.BATTERY_PLUGGED_AC;
        // Being plugged into AC or USB counts as charging even when the status is not charging,
        // e.g. a full battery on USB returns true; other plug types rely on the status alone.
        if (acCharge || intent.getIntExtra("plugged", -1) == BatteryManager.BATTERY_PLUGGED_USB) {
            isCharging = true;
        }
        return isCharging;
    }

    /**
     * Each broadcast from the listener service starts its own loader task, passing the intent
     * through.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            new NotificationLoader().execute(new Intent[]{intent});
        }

        class NotificationLoader  extends AsyncTask<Intent, Void, Void>  {
            @Override
            protected Void doInBackground(Intent... intents) {
                return loadNotifications(intents);
            }

            @Override
            protected void onPostExecute(Void result) {
                displayNotifications(result);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the background step, resetting the shared list
                // field.
                models = new ArrayList();
                super.onPreExecute();
            }

            protected Void loadNotifications(Intent... intents) {
                try {
                    // The list travels as a serializable extra under the same key the command
                    // uses, cast to ArrayList.
                    models = (ArrayList) intents[0].getSerializableExtra("commandNotiLockOS10");
                } catch (Exception e) {
                    // A command such as "list" carries a string, not a list: it changes nothing.
                    e.printStackTrace();
                    models = null;
                }
                return null;
            }

            /**
             * Runs on the main thread, so it may touch the grids; a null models from a failed load
             * leaves the current adapter in place.
             */
            protected void displayNotifications(Void notificationLists) {
                super.onPostExecute(notificationLists);
                // An empty list is shown too, so the last notification removed goes away.
                if (models != null) {
                    // One adapter backs both the main grid and the status bar grid, so a dismissal
                    // updates both.
                    notificationAdapter = new NotificationAdapter(context, models, new NotificationAdapter.OnDismissListener() {
                        @Override
                        public void onDismiss(int position) {
                            // The guard keeps a dismissal from indexing into an empty or missing
                            // list.
                            if (models != null && models.size() != 0) {
                                // Before Lollipop the recorded Model gets the priority as text;
                                // from Lollipop on it gets the app name, in both cases with the
                                // channel.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    notifications.add(new Model(models.get(position).getChannel(), models.get(position).getPriority() + ""));
                                } else {
                                    notifications.add(new Model(models.get(position).getChannel(), models.get(position).getAppName()));
                                }
                                // The entry is removed from the adapter's list and the grids
                                // refresh; the adapter is then set to allow several open swipe
                                // items at once.
                                models.remove(position);
                                notificationAdapter.notifyDataSetChanged();
                                notificationAdapter.setMode(Attributes.Mode.Multiple);
                            }
                        }
                    });
                    notificationGrid.setAdapter(notificationAdapter);
                    statusBarGrid.setAdapter(notificationAdapter);
                }
            }
        }
    }

    /**
     * Maps the GSM signal strength reading to zero to four visible bars.
     */
    class SignalStrengthListener extends PhoneStateListener {
        private SignalStrengthListener() {
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // 0 hides all bars; 1..5 shows one, 6..10 two, 11..15 three. For example a reading of
            // 12 shows three bars.
            if (signalStrength.getGsmSignalStrength() == 0) {
                signalBar1.setVisibility(View.GONE);
                signalBar2.setVisibility(View.GONE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            } else if (signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength() <= 5) {
                signalBar1.setVisibility(View.VISIBLE);
                signalBar2.setVisibility(View.GONE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            } else if (signalStrength.getGsmSignalStrength() > 5 && signalStrength.getGsmSignalStrength() <= 10) {
                signalBar1.setVisibility(View.VISIBLE);
                signalBar2.setVisibility(View.VISIBLE);
                signalBar3.setVisibility(View.GONE);
                signalBar4.setVisibility(View.GONE);
            } else if (signalStrength.getGsmSignalStrength() > 10 && signalStrength.getGsmSignalStrength() <= 15) {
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
