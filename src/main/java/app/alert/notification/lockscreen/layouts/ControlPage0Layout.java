/*
 * Builds a lock-screen control panel: checkboxes that mirror and set wifi, bluetooth, auto-rotate,
 * mute and airplane mode, plus a brightness bar, a night-shift switch, a torch and shortcuts to
 * alarm, calculator and camera. create must run first, because it fills the static context and
 * container that show, hide, the brightness listener and the click handlers read. onFinishInflate
 * then wires the views and copies the current system state into the boxes. Taps go to onClick and
 * checked changes to onCheckedChanged, which either call the setting helpers or hand off to
 * ControllOrStartSystemActivity. Airplane mode is written directly up to Jelly Bean; above it, su
 * commands are used on rooted devices and the settings screen is opened otherwise.
 */
package app.alert.notification.lockscreen.layouts;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.customviews.BlurringViewiLockScreen;
import app.alert.notification.lockscreen.service.ServiceNightService;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;

import java.io.File;
import java.io.IOException;

import unnamed.DisplayUtils;
import unnamed.NightShiftPrefs;
import unnamed.SystemSettingsToggles;

public class ControlPage0Layout extends RelativeLayout implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Holds the view made by the latest create; getInstance returns it, and it is null until
	 * create runs.
	 */
	public static ControlPage0Layout instance;
	
	public ImageView arrowImage,flashImage,timerImage,calculatorImage,cameraImage;
	public  CheckBox wifiCheckBox,bluetoothCheckBox,orientationCheckBox,muteCheckBox,airplaneCheckBox;
	private SeekBar brightnessBar;
	/**
	 * Parent set by create; show adds this view to it and hide removes it.
	 */
	public static ViewGroup container;

	
	/**
	 * Shared by all instances: getCamera or setTorch opens it, and setTorch(false) releases it and
	 * sets it back to null.
	 */
	private static Camera camera;
	private boolean hasFlash;
	/**
	 * Tells the next flash tap which way to switch; it starts false, so the first tap turns the
	 * torch on.
	 */
	private boolean torchOn;
	/**
	 * Filled by getCamera; setTorch instead reads fresh parameters into a local of the same name.
	 */
	static Camera.Parameters cameraParameters;
	public static BlurringViewiLockScreen blurringView;
	
	private TextView nightShiftText;
	private LinearLayout nightShiftLayout;
	private NightShiftPrefs nightShiftHelper;
	

	

	public ControlPage0Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ControlPage0Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ControlPage0Layout(Context context) {
		super(context);
	}
	
	/**
	 * Set by create and read by the brightness listener, the flash and shortcut taps and the
	 * airplane helpers, so they act on the context of the latest create rather than on this view's
	 * getContext.
	 */
	public static Context context;
	/**
	 * Stores context and root in static fields that show, hide and the click handlers rely on.
	 * The view is not attached here; show adds it.
	 */
	public static ControlPage0Layout create(Context context,ViewGroup root){
		ControlPage0Layout.context = context; 
		ControlPage0Layout.container = root;
		// With attachToRoot false, inflate returns the layout's own root, so that root must be a
		// ControlPage0Layout for the cast; root only supplies the layout params.
		instance = (ControlPage0Layout)
		LayoutInflater.from(context).inflate(R.layout.control_page0_layout, root, false);
		
		return instance;
	}
	public static ControlPage0Layout getInstance(){
		return instance;
	}

	/**
	 * addView throws if this view already has a parent, so each show must be paired with a hide.
	 */
	public void show() {
		addToParent();
		requestFocus();
		requestLayout();
	}
	
	private void addToParent() {
    	container.addView(this);
	}
	
	public void hide() {
		container.removeView(this);
		clearFocus();
    }

	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		arrowImage = (ImageView) findViewById(R.id.img_layout_slideup_arrow);
		wifiCheckBox = (CheckBox) findViewById(R.id.ckb_layout_slideup_wifi);
		bluetoothCheckBox = (CheckBox) findViewById(R.id.ckb_layout_slideup_bluetooth);
		muteCheckBox = (CheckBox) findViewById(R.id.ckb_layout_slideup_mute);
		orientationCheckBox = (CheckBox) findViewById(R.id.ckb_layout_slideup_orientation);
		
		flashImage = (ImageView) findViewById(R.id.imv_layout_slideup_flash);
		timerImage = (ImageView) findViewById(R.id.imv_layout_slideup_timmer);
		calculatorImage = (ImageView) findViewById(R.id.imv_layout_slideup_calculator);
		cameraImage = (ImageView) findViewById(R.id.imv_layout_slideup_camera);
		blurringView = (BlurringViewiLockScreen) findViewById(R.id.blurring_view);
		brightnessBar = (SeekBar)findViewById(R.id.skb_layout_slideup_brightness);
		airplaneCheckBox = (CheckBox) findViewById(R.id.ckb_layout_slideup_plane);
		
		// Holds the night-shift flag that onClick flips; the label text is set only on a tap, not
		// here.
		nightShiftHelper = new NightShiftPrefs(getContext());
		
		arrowImage.setOnClickListener(this);
		wifiCheckBox.setOnCheckedChangeListener(this);
		bluetoothCheckBox.setOnCheckedChangeListener(this);
		muteCheckBox.setOnCheckedChangeListener(this);
		orientationCheckBox.setOnCheckedChangeListener(this);
		airplaneCheckBox.setOnCheckedChangeListener(this);
		
		flashImage.setOnClickListener(this);
		timerImage.setOnClickListener(this);
		calculatorImage.setOnClickListener(this);
		cameraImage.setOnClickListener(this);
		
		// The bar spans 0 to 255, the range of the system SCREEN_BRIGHTNESS setting, and progress
		// is passed on unscaled.
		brightnessBar.setMax(255);
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Values of 10 and below are dropped, so dragging to 5 leaves the last brightness
				// above 10 in place; nothing is written unless ILockMainActivity has a live
				// instance.
				if(progress > 10 && ILockMainActivity.getInstance() != null)
				DisplayUtils.setBrightness(context, progress);
			}
		});


		nightShiftLayout = (LinearLayout)findViewById(R.id.ll_night_shift);
		nightShiftText = (TextView)findViewById(R.id.txt_night_shift);
		nightShiftLayout.setOnClickListener(this);

		
		// Only enabled states are pushed into the boxes; a disabled state leaves each box as the
		// layout declares it.
		if(SystemSettingsToggles.isWifiEnabled(getContext()))
		wifiCheckBox.setChecked(true);
		

		if(SystemSettingsToggles.isBluetoothEnabled(getContext()))
			bluetoothCheckBox.setChecked(true);
			
		if(SystemSettingsToggles.isAutoRotateOn(getContext()))
			orientationCheckBox.setChecked(true);
		
		if(SystemSettingsToggles.isMuted(getContext()))
			muteCheckBox.setChecked(true);
		// The checked-change listeners are attached above, so each setChecked(true) in this block
		// calls the matching setter with the state it already has. For the airplane box, this is
		// the first change that planeToggled absorbs, but only when airplane mode is on, since
		// unchecked to unchecked fires nothing; so planeToggled is set after it either way.
		if (isAirplaneModeOn(context)) {
			airplaneCheckBox.setChecked(true);
		} else {
			airplaneCheckBox.setChecked(false);
		}
		planeToggled = true;
		
	}
	/**
	 * setFlightMode appends the new value, 0 or 1, to each of these before running it through su.
	 */
	private final String airplaneSettingCommand = "settings put global airplane_mode_on";
    private final String airplaneBroadcastCommand = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state";

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_night_shift:
			// Turning off stops the service and sets brightness mode to manual; turning on starts
			// it and sets automatic mode; the flag is then stored so the next tap goes the other
			// way.
			if(nightShiftHelper.isEnabled())
			{	
				getContext().stopService(new Intent(getContext(),ServiceNightService.class));
				android.provider.Settings.System.putInt(getContext().getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				nightShiftHelper.setEnabled(false);
				nightShiftText.setText(" OFF");
			}else
			{
				getContext().startService(new Intent(getContext(),ServiceNightService.class));
				android.provider.Settings.System.putInt(getContext().getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				nightShiftHelper.setEnabled(true);
				nightShiftText.setText(" ON");

			}
			break;
			// Flash camera
		case R.id.imv_layout_slideup_flash:
			context.getPackageManager();
			// Without the flash feature a toast is shown and the camera is never opened.
			if(checkFlash(context) == false){
				Toast.makeText(context, "no flash!", Toast.LENGTH_SHORT).show();
				break;
			}
			getCamera();
			// getCamera swallows open failures, so a null camera here means the open failed, and
			// torchOn is left unchanged.
			if(camera == null)
				break;
			if(torchOn){
				// The posted runnable runs later on the Handler's looper, the thread onClick runs
				// on; Thread.run executes in that thread without starting a new one. So setTorch
				// below acts before the icon changes.
				new Handler().post(new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								flashImage.setImageResource(R.drawable.flash_off);
							}
						}).run();
					}
				});

				setTorch(false);
				torchOn = false;
			}else{
				new Handler().post(new Runnable() {
					public void run() {
						new Thread(new Runnable() {
							@Override
							public void run() {
								flashImage.setImageResource(R.drawable.flash_on);
							}
						}).run();
					}
				});
				setTorch(true);
				torchOn = true;
			}
			break;
			// Set AlarmClock
		case R.id.imv_layout_slideup_timmer:
			// If ControllOrStartSystemActivity has a live instance it is called directly;
			// otherwise it is started in a new task, with key_start naming the action, here alarm.
			if(ControllOrStartSystemActivity.getInstance() != null)
				ControllOrStartSystemActivity.getInstance().startAlarm();
				else
				{
					Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("key_start", "alarm");
					context.startActivity(intent);
				}
		
			break;
			// Open Calculator
		case R.id.imv_layout_slideup_calculator:
			// Same hand-off as the alarm case, with key_start set to calculator.
			if(ControllOrStartSystemActivity.getInstance() != null)
					ControllOrStartSystemActivity.getInstance().startCalculator();
			else
			{
				Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key_start", "calculator");
				context.startActivity(intent);
			}
		
			break;
			// Open Camera
		case R.id.imv_layout_slideup_camera:
			// Same hand-off again, with key_start set to camera.
			if(ControllOrStartSystemActivity.getInstance() != null)
			ControllOrStartSystemActivity.getInstance().startCamera();
			else
			{
				Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("key_start", "camera");
				context.startActivity(intent);
			}
			
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		// Each of these four boxes passes its new state straight to a setter; none of them reads
		// the result back into the box.
		if (checkbox == this.wifiCheckBox) {
			SystemSettingsToggles.setWifiEnabled(context, isChecked);
		} else if (checkbox == this.bluetoothCheckBox) {
			SystemSettingsToggles.setBluetoothEnabled(isChecked);
		} else if(checkbox == this.orientationCheckBox) {
			SystemSettingsToggles.setAutoRotate(context, isChecked);
		} else if(checkbox == this.muteCheckBox) {
			SystemSettingsToggles.setMuted(context, isChecked);
		}
		else if(checkbox == this.airplaneCheckBox){
			if(!planeToggled){
				planeToggled = true;
			}
			// A box that already shows the stored mode was set to follow it, not tapped.
			else if(isChecked != isAirplaneModeOn(context))
			{
				// Without a SIM the mode is left alone and the box keeps the tapped state, so it
				// shows something other than the stored mode until the next change.
				if(ControlPage0Layout.hasSim(context)){
					setFlightMode(context);
					// The mode is read right after setFlightMode returns. The su commands are not
					// waited for and the settings path only opens a screen, so this can put the
					// box back to the old state. On the direct Jelly Bean path the write has
					// already happened.
					updateAirplaneCheck();
				}else
					Toast.makeText(context, "Sim not support", Toast.LENGTH_SHORT).show();
			}
		}
	}	


	
    
    /**
     * Opens the camera once and keeps it in a static field until the torch is turned off. If the
     * open throws, camera stays null and the flash tap does nothing.
     */
    public static void getCamera(){
		if(camera == null){
			try{
				camera = Camera.open();
				cameraParameters = camera.getParameters();
			} catch(RuntimeException e){
				
			}
		}
    }
    
	/**
	 * Assigns hasFlash as it returns, so the field matches the result of the last check.
	 */
	public  Boolean checkFlash(Context context){
    	if(context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
    		return hasFlash = true;
    	} else return hasFlash = false;
    }
    
    /**
     * The torch is switched on by starting a preview on a throwaway SurfaceTexture. Turning it off
     * clears the flash mode, stops that preview and releases the camera.
     */
    public  void setTorch(boolean status){
    	// Opens the camera itself if getCamera did not; unlike getCamera, it lets an open failure
    	// propagate.
    	if(camera == null)
    		camera = Camera.open();
		Camera.Parameters cameraParameters = camera.getParameters();
		if(status){
			Log.i("info", "torch is turn on!");
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParameters);
			try {
				camera.setPreviewTexture(new SurfaceTexture(0));
			} catch (IOException e) {
			}
			camera.startPreview();
					
		}else{
			Log.i("info", "torch is turn off!");
			cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(cameraParameters);
			camera.stopPreview();
			// After release, the next torch-on has to open the camera again, which getCamera does
			// on the next tap.
			camera.release();
			camera = null;
		}
    }

    /**
     * Returns true only when the command exits with status 0; "which" exits with 1 when it finds
     * nothing. The output is not read, and destroy closes the process's pipes.
     */
    private static boolean execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            // waitFor blocks the calling thread until the command ends, here the thread that
            // handled the airplane box change.
            int exitValue = process.waitFor();
            process.destroy();
            if (exitValue != 0)
                return false;
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }
	
    public static boolean isRooted() {
        // The checks stop at the first hit: build tags containing test-keys, then a Superuser.apk
        // in /system/app, then which su.
        if (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))
            return true;
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists())
                return true;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The prefixes run /system/xbin/which, then /system/bin/which, then a plain which resolved
        // through the process's search path.
        String[] possibleLocations = {
            "/system/xbin/",
            "/system/bin/",
            ""
        };
        for (String location : possibleLocations)
            if (execCommand(location + "which su"))
                return true;
        return false;
    }   
	
	private boolean planeToggled; // the change of the airplane box made at inflation is ignored
	
    /**
     * When the stored mode differs from the box, setChecked fires onCheckedChanged again. The box
     * then shows the stored mode, so that call does not go back through setFlightMode.
     */
    private void updateAirplaneCheck() {
        if (isAirplaneModeOn(context)) {
            airplaneCheckBox.setChecked(true);
        } else {
            airplaneCheckBox.setChecked(false);
        }
    }

    @SuppressLint("NewApi")
	private boolean isAirplaneModeOn(Context context){
    	// Above Jelly Bean (API 16) the value is read from Settings.Global, otherwise from
    	// Settings.System; a missing value reads as 0, which counts as off.
    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
    		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    	else
    		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }
    
    public static boolean hasSim(Context context) {
    	// Any state other than SIM_STATE_ABSENT counts as present, including unknown or locked
    	// SIMs.
    	return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
    
    @SuppressLint("NewApi")
	public void setFlightMode(Context context) {
    	// Up to Jelly Bean the setting is written directly and the change is broadcast with the
    	// new state; for example, mode off (0) writes 1 and sends state true.
    	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
    		final boolean isAirModeEnabled = isAirplaneModeOn(context);
            Settings.System.putInt(
                context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 
                isAirModeEnabled ? 0 : 1);

            // Post an intent to reload
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", !isAirModeEnabled);
            context.sendBroadcast(intent);
    	}else
    	{
    		// Without root, the change is only handed to ControllOrStartSystemActivity, through
    		// its live instance or by starting it with key_start set to filghtmode.
    		if(isRooted())
    		{
                // newValue is the inverse of the current mode: when it is on, 0 is appended,
                // giving "settings put global airplane_mode_on 0" and the broadcast ending in
                // "--ez state 0".
                int newValue = !isAirplaneModeOn(context) ? 1 : 0;
                runRootCommand(context, "-c",airplaneSettingCommand+" "+newValue);
                runRootCommand(context, "-c" ,airplaneBroadcastCommand+" "+newValue);
    		} else{
    			try {
    				if(ControllOrStartSystemActivity.getInstance() != null)
						ControllOrStartSystemActivity.getInstance().startAirplaneSettings();
					else
					{
						// Uses the static context from create rather than the parameter, though
						// the only caller passes that same static context.
						Intent intent = new Intent(ControlPage0Layout.context ,ControllOrStartSystemActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("key_start", "filghtmode");
						ControlPage0Layout.context.startActivity(intent);
					}

                } catch (ActivityNotFoundException e) {
                    Log.e("airmode","Setting screen not found due to: "+e.fillInStackTrace());
                }
    		}
    	}
    }
    /**
     * Passes option and command as separate arguments, so the whole command reaches su as one -c
     * string. It is run through every su path in turn, without waiting for or checking any of
     * them.
     */
    private void runRootCommand(Context context ,String option,String command) {
        String[] suLocations = {"su","/system/xbin/su","/system/bin/su"};
        for (int i=0;i< suLocations.length;i++){
            try {
                Runtime.getRuntime().exec(new String[]{suLocations[i], option,command});
            } catch (IOException e) {
                // An IOException, such as from a missing binary, is only logged, so the loop goes
                // on to the next path.
                e.printStackTrace();
            }
        }
    }  

}
