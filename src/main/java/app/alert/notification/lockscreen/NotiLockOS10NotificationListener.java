/*
 * Reads the status bar's notifications for the app's lock page and controls media playback through
 * a RemoteController. A posted or removed notification broadcasts a "list" command on the app's
 * own action. CommandReceiver, registered for that action in onCreate, then runs
 * LoadNotificationsTask, which turns the active notifications into Model objects off the main
 * thread and broadcasts the list back on the same action. The "clearnoti" and "clearallnoti"
 * commands cancel one or all notifications. Player events are forwarded to an optional
 * clientListener, and transport calls reach the service through LocalBinder when it is bound with
 * the custom action. The SAVE preference ACCESS is true from onCreate until onDestroy.
 */
package app.alert.notification.lockscreen;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.KeyEvent;

import app.alert.notification.lockscreen.models.Model;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class NotiLockOS10NotificationListener
        extends NotificationListenerService
        implements RemoteController.OnClientUpdateListener {
    private Context appContext;
    /**
     * Latest list built by LoadNotificationsTask. It is replaced whole, never edited in place, and
     * stays null until the first load finishes.
     */
    private ArrayList<Model> notifications;

    public class LocalBinder extends Binder {
        /**
         * Returns the service itself, so a caller bound with the custom action can invoke next,
         * pause, seekTo and the other public methods directly.
         */
        public NotiLockOS10NotificationListener getService() {
            return NotiLockOS10NotificationListener.this;
        }
    }

    /**
     * Also receives this service's own list broadcasts. Those carry a parcelable list under the
     * command key, so getStringExtra returns null and the null check skips them.
     */
    class CommandReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("commandNotiLockOS10");
            Log.d("called_from", "called: " + command);
            if (command != null) {
                if (intent.getStringExtra("commandNotiLockOS10").equals("clearnoti")) {
                    String packageName = intent.getStringExtra("packagerNoti");
                    // Before Lollipop a notification is cancelled by package, null tag and integer
                    // id; from Lollipop on, by its string key. Both values are read from
                    // idNotyRemove, with a type that matches the platform level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        // 兼容性
                        NotiLockOS10NotificationListener.this.cancelNotification(
                                packageName, null, intent.getIntExtra("idNotyRemove", 0));
                    } else {
                        try {
                            // POST API_21
                            NotiLockOS10NotificationListener.this.cancelNotification(intent.getStringExtra("idNotyRemove"));
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (intent.getStringExtra("commandNotiLockOS10").equals("list")) {
                    // A fresh task runs for each "list" command, because an AsyncTask instance can
                    // execute only once.
                    new LoadNotificationsTask().execute();
                } else if (intent.getStringExtra("commandNotiLockOS10").equalsIgnoreCase("clearallnoti")) {
                    NotiLockOS10NotificationListener.this.cancelAllNotifications();
                }
            }
        }
    }

    class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void[] params) {
            // Returns null. The result travels through the outer notifications field, which
            // AsyncTask makes visible to onPostExecute on the main thread.
            return loadNotifications(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            broadcastNotifications(result);
        }

        protected Void loadNotifications(Void... params) {
            // Built in a local list and published whole, as the main thread may be broadcasting
            // the previous one.
            ArrayList<Model> notifications = new ArrayList<>();
            // The loop fills these Model setters: the contentIntent and post time, the tag as
            // summary and the package as channel. The id (before Lollipop) or the key (from
            // Lollipop) is stored, matching what CommandReceiver cancels by. android.text becomes
            // the title, with the contentView kept when there is no text, and android.title
            // becomes the message.
            for (StatusBarNotification statusBarNotification : NotiLockOS10NotificationListener.this.getActiveNotifications()) {
                Model myNotification = new Model();
                myNotification.setContentIntent(statusBarNotification.getNotification().contentIntent);
                myNotification.setTimestamp(statusBarNotification.getPostTime());
                myNotification.setSummary(statusBarNotification.getTag());
                myNotification.setChannel(statusBarNotification.getPackageName());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    myNotification.setPriority(statusBarNotification.getId());
                } else {
                    myNotification.setAppName(statusBarNotification.getKey());
                }
                myNotification.setDismissible(statusBarNotification.isClearable());
                try {
                    if (statusBarNotification.getNotification() != null && statusBarNotification.getNotification().extras != null) {
                        if (statusBarNotification.getNotification().extras.get("android.text") != null) {
                            myNotification.setTitle(statusBarNotification.getNotification().extras.get("android.text").toString());
                        } else {
                            myNotification.setContentView(statusBarNotification.getNotification().contentView);
                        }
                        if (statusBarNotification.getNotification().extras.get("android.title") != null) {
                            myNotification.setMessage(statusBarNotification.getNotification().extras.get("android.title").toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Context packageContext;
                try {
                    // An unknown package leaves packageContext null. The icon lookup below then
                    // throws, drawable becomes null, and the notification is added without icon
                    // bytes.
                    packageContext = NotiLockOS10NotificationListener.this.getApplicationContext().createPackageContext(statusBarNotification.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    packageContext = null;
                }
                if (statusBarNotification.getNotification().largeIcon != null) {
                    Bitmap largeIcon = statusBarNotification.getNotification().largeIcon;
                    ByteArrayOutputStream iconStream = new ByteArrayOutputStream();
                    // At JPEG quality 5 out of 100 the large icon shrinks to a small byte array at
                    // low fidelity before it is carried in the broadcast.
                    largeIcon.compress(Bitmap.CompressFormat.JPEG, 5, iconStream);
                    myNotification.setIconBytes(iconStream.toByteArray());
                } else {
                    Drawable drawable;
                    try {
                        drawable = packageContext.getResources().getDrawable(statusBarNotification.getNotification().icon);
                    }
                    catch (RuntimeException e) {
                        e.printStackTrace();
                        drawable = null;
                    }
                    try {
                        Bitmap bitmap;
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else {
                            // A non-bitmap icon is drawn onto an ARGB_8888 bitmap at its intrinsic
                            // size. A drawable with no intrinsic size makes createBitmap throw,
                            // and the catch below leaves the icon unset.
                            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);
                        }
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The quality argument is ignored for PNG, which is lossless.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 5, stream);
                        myNotification.setIconBytes(stream.toByteArray());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Inserting at index 0 reverses the order from getActiveNotifications. For
                // example, notifications returned as A, B, C are broadcast as C, B, A.
                notifications.add(0, myNotification);
            }
            NotiLockOS10NotificationListener.this.notifications = notifications;
            return null;
        }

        protected void broadcastNotifications(Void result) {
            super.onPostExecute(result);
            // An empty list is sent too, so that the lock page drops the last one shown.
            if (NotiLockOS10NotificationListener.this.notifications != null) {
                Intent localIntent = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
                localIntent.setPackage(NotiLockOS10NotificationListener.this.getPackageName());
                // The list reuses the command extra key, which is why CommandReceiver's
                // getStringExtra sees null for this broadcast and does not loop.
                localIntent.putParcelableArrayListExtra("commandNotiLockOS10", NotiLockOS10NotificationListener.this.notifications);
                NotiLockOS10NotificationListener.this.sendBroadcast(localIntent);
            }
        }

    }

    private IBinder binder = new LocalBinder();
    CommandReceiver commandReceiver;
    private RemoteController.OnClientUpdateListener clientListener;
    private RemoteController remoteController;
    private SharedPreferences prefs;

    @Override
    public void onCreate() {
        this.appContext = getApplicationContext();
        this.commandReceiver = new CommandReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.noti.NOTIFICATION_LISTENER_SERVICE");
        // The receiver must be registered before any posted-notification broadcast arrives,
        // otherwise that "list" command is lost.
        registerAppOnlyReceiver(this, this.commandReceiver, localIntentFilter);
        saveAccess(true);
        // The service is passed as the update listener, so every player callback arrives here
        // first and is forwarded to clientListener.
        this.remoteController = new RemoteController(this.appContext, this);
        super.onCreate();
    }

    /**
     * Registers a receiver that only this app can reach: not exported from Android 13, and behind
     * the app's signature permission before.
     */
    public static void registerAppOnlyReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.COMMAND", null);
        }
    }

    @Override
    public void onDestroy() {
        saveAccess(false);
        // This pairs with the registration in onCreate. The RemoteController is unregistered even
        // if registerRemote was never called.
        unregisterReceiver(this.commandReceiver);
        unregisterRemote();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // This does not load notifications directly. It sends a "list" command so that
        // CommandReceiver starts the background load, the same path an outside request takes.
        Intent localIntent = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        localIntent.setPackage(getPackageName());
        localIntent.putExtra("commandNotiLockOS10", "list");
        sendBroadcast(localIntent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Intent localIntent = new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE");
        localIntent.setPackage(getPackageName());
        localIntent.putExtra("commandNotiLockOS10", "list");
        sendBroadcast(localIntent);
    }

    public void registerRemote() {
        try {
            AudioManager audioManager = (AudioManager) this.appContext.getSystemService(Context.AUDIO_SERVICE);
            // Only SecurityException is caught. A false return becomes a RuntimeException that
            // reaches the caller.
            boolean registered = audioManager.registerRemoteController(this.remoteController);
            if (registered) {
                this.remoteController.setArtworkConfiguration(1024, 1024);
                // Asks for position synchronization right after registration, so getPosition can
                // return a current estimate.
                syncPlaybackPosition(this.remoteController, RemoteController.POSITION_SYNCHRONIZATION_CHECK);
            } else {
                throw new RuntimeException("Error while registering RemoteController!");
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    public void unregisterRemote() {
        AudioManager audioManager = (AudioManager) this.appContext
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterRemoteController(this.remoteController);
    }

    public void setClientListener(RemoteController.OnClientUpdateListener clientListener) {
        this.clientListener = clientListener;
    }

    public void next() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void previous() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    public void pause() {
        // Tries the dedicated pause key and falls back to PLAY_PAUSE only when either the down or
        // the up event is refused. play below works the same way.
        boolean sent = sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        if (sent) {
            return;
        }
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public void play() {
        boolean sent = sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        if (sent) {
            return;
        }
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public long getPosition() {
        // This is the RemoteController's estimate of the playback position, computed from the last
        // reported position and playback state.
        return this.remoteController.getEstimatedMediaPosition();
    }

    public void seekTo(long position) {
        this.remoteController.seekTo(position);
    }


    // Uses hidden AudioManager API so the estimated playback position stays in sync
    private void syncPlaybackPosition(RemoteController mRemoteController, int mode) {
        // The mode is only checked to be one of the two known values. The hidden method always
        // receives true.
        if (mode != RemoteController.POSITION_SYNCHRONIZATION_NONE
                && mode != RemoteController.POSITION_SYNCHRONIZATION_CHECK) {
            throw new IllegalArgumentException(
                    "Unknown synchronization mode " + mode);
        }
        try {
            Class audioManagerClass = AudioManager.class;
            Class iRemoteControlDisplayClass = Class
                    .forName("android.media.IRemoteControlDisplay");
            try {
                // Looks up the hidden AudioManager method that takes an IRemoteControlDisplay and
                // a boolean, then reads the private mRcd display object from this.remoteController
                // to pass to it. Each failed reflection step is rethrown as a RuntimeException
                // naming the missing class, method or field.
                Method method = audioManagerClass
                        .getDeclaredMethod(
                                "remoteControlDisplayWantsPlaybackPositionSync",
                                iRemoteControlDisplayClass,
                                boolean.class);
                method.setAccessible(true);
                try {
                    Field mRcdField = RemoteController.class
                            .getDeclaredField("mRcd");
                    mRcdField.setAccessible(true);
                    try {
                        AudioManager mAudioManager =
                                (AudioManager) appContext
                                        .getSystemService(Context.AUDIO_SERVICE);
                        Object mRcd = mRcdField.get(this.remoteController);
                        Object o = iRemoteControlDisplayClass.cast(mRcd);
                        method.invoke(mAudioManager, o, true);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(
                                "Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - access denied");
                    } catch (IllegalArgumentException e) {
                        throw new RuntimeException(
                                "Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid arguments");
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException(
                                "Method remoteControlDisplayWantsPlaybackPositionSync() invocation failure - invalid invocation target");
                    }
                } catch (NoSuchFieldException e) {
                    throw new RuntimeException(
                            "Field mRcd doesn't exist, can't access it with reflection");
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(
                            "Field mRcd can't be accessed - invalid argument");
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(
                        "Method remoteControlDisplayWantsPlaybackPositionSync() doesn't exist, can't access it with reflection");
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(
                    "Class IRemoteControlDisplay doesn't exist, can't access it with reflection");
        }
    }

    private boolean sendMediaKey(int keyCode) {
        // A full key press needs a down event and then an up event. The up event is sent even if
        // the down event is refused, and true is returned only when both are accepted.
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        boolean downEventResp = remoteController.sendMediaKeyEvent(downEvent);

        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        boolean upEventResp = remoteController.sendMediaKeyEvent(upEvent);
        return downEventResp && upEventResp;
    }

    @Override
    public void onClientChange(boolean clearing) {
        // Until setClientListener is called, player updates are dropped. The same null check
        // guards each callback below.
        if (clientListener != null) {
            this.clientListener.onClientChange(clearing);
        }
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (clientListener != null) {
            this.clientListener.onClientMetadataUpdate(metadataEditor);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (clientListener != null) {
            this.clientListener.onClientPlaybackStateUpdate(state);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs,
                                            float speed) {
        if (clientListener != null) {
            this.clientListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs,
                    speed);
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (clientListener != null) {
            this.clientListener.onClientTransportControlUpdate(transportControlFlags);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only the custom action gets the local binder. Other binds go to
        // NotificationListenerService, which the system uses to deliver notifications.
        if (action.equals("com.lockscreen.notification.os10.BIND_RC_CONTROL_SERVICE")) {
            return binder;
        } else {
            return super.onBind(intent);
        }
    }

    private void saveAccess(boolean access) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the ACCESS flag is stored before
        // onCreate or onDestroy goes on.
        prefs = getSharedPreferences("SAVE", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("ACCESS", access);
        editor.commit();
    }
}
