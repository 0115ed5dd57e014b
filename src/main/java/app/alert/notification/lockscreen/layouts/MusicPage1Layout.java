/*
 * Shows a lock-screen music control page and drives a media session through a bound service.
 * create inflates the view and stores the context, container and instance in static fields that
 * show and hide later use. When the "ACCESS" preference is true and the IRemoteControlDisplay
 * class exists, show binds the service. On connection it registers a remote and installs
 * remoteUpdateListener, whose callbacks set the play/pause icon, the metadata texts, duration and
 * whether the scrubber is enabled. progressUpdater polls the position once a second while bound,
 * and hide unbinds and stops that polling.
 */
package app.alert.notification.lockscreen.layouts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alert.notification.lockscreen.NotiLockOS10NotificationListener;
import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.customviews.BlurringViewiLockScreen;
import app.alert.notification.lockscreen.ultils.ControllOrStartSystemActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MusicPage1Layout extends RelativeLayout implements View.OnClickListener {
    /**
     * Static fields shared by every instance; each create call overwrites all three, and show,
     * hide and onFinishInflate read context and container from here.
     */
    public static Context context;
    public static ViewGroup container;
    public static MusicPage1Layout instance;
    public ImageView albumArt;
    public BlurringViewiLockScreen blurringView;
    protected TextView albumText;
    protected TextView artistText;
    protected ImageView nextButton;
    protected ImageView playPauseButton;
    protected ImageView prevButton;
    protected SeekBar trackScrubber;
    protected TextView titleText;
    protected NotiLockOS10NotificationListener notificationListener;
    /**
     * True only between onServiceConnected and either hide or onServiceDisconnected; the button
     * handlers, the scrubber and progressUpdater call notificationListener only while it is true.
     */
    protected boolean serviceBound = false;
    /**
     * Records that bindService was called, so hide unbinds exactly once per bind and skips
     * unbinding when show never bound.
     */
    private boolean bindRequested = false;
    /**
     * A no-argument Handler uses the Looper of the thread that constructs the view, so
     * progressUpdater runs on that thread.
     */
    protected Handler handler = new Handler();
    protected boolean playing = false;
    /**
     * Starts at 1 so the seek arithmetic never divides by zero before any metadata arrives.
     */
    protected long duration = 1;
    private SharedPreferences preferences;

    public MusicPage1Layout(Context context) {
        super(context);
    }

    public MusicPage1Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicPage1Layout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The static context is assigned before inflating because onFinishInflate reads it for the
     * AudioManager. With attachToRoot false the view is not yet in the container; show adds it.
     */
    public static MusicPage1Layout create(Context context, ViewGroup container) {
        MusicPage1Layout.context = context;
        MusicPage1Layout.container = container;
        MusicPage1Layout view = (MusicPage1Layout) LayoutInflater.from(context).inflate(R.layout.music_page1_layout, container, false);
        instance = view;
        return view;
    }

    public static MusicPage1Layout getInstance() {
        return instance;
    }

    /**
     * Requires create to have run first, since it uses the static container and context.
     */
    public void show() {
        container.addView(this);
        preferences = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
        try {
            // Probes for the class only; if it is absent, ClassNotFoundException skips binding but
            // the page is still shown and focused.
            Class.forName("android.media.IRemoteControlDisplay");
            try {
                preferences = context.getSharedPreferences("SAVE", Context.MODE_PRIVATE);
                Log.d("sharedPreferences", "sharedPreferences: " + preferences.getBoolean("ACCESS", false));
                if (preferences.getBoolean("ACCESS", false)) {
                    bindNotificationService();
                }

            } catch (SecurityException e) {
                e.printStackTrace();
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        requestFocus();
        requestLayout();
    }

    private void bindNotificationService() {
        if (preferences.getBoolean("ACCESS", false)) {
            // setPackage limits the action-based intent to components of this app's own package.
            Intent i = new Intent("com.lockscreen.notification.os10.BIND_RC_CONTROL_SERVICE");
            i.setPackage("" + getContext().getPackageName());
            context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
            // Set once bindService has been called, so hide knows to call unbindService.
            bindRequested = true;
        }
    }

    /**
     * Unbinds only when show() asked for a bind, and stops the updater; the next show() binds
     * again, and the client's updates restart it.
     */
    public void hide() {
        container.removeView(this);
        // Unbind from the service

        if (bindRequested) {
            // notificationListener is only assigned in onServiceConnected, so unregistering is
            // skipped when the connection never completed.
            if (serviceBound) {
                // Unregister with service
                notificationListener.unregisterRemote();
            }
            context.unbindService(serviceConnection);
            bindRequested = false;
        }
        // Cleared even when no bind was requested, so the clicks and the updater stop calling the
        // service.
        serviceBound = false;
        handler.removeCallbacks(progressUpdater);
        clearFocus();
    }

    /**
     * Runs after XML inflation, so every child lookup below is valid before create returns the
     * view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // View lookups
        blurringView = (BlurringViewiLockScreen) findViewById(R.id.blurring_view_control_music);
        prevButton = (ImageView) findViewById(R.id.prev_button);
        playPauseButton = (ImageView) findViewById(R.id.play_pause_button);
        nextButton = (ImageView) findViewById(R.id.next_button);
        titleText = (TextView) findViewById(R.id.title_text);
        albumText = (TextView) findViewById(R.id.album_text);
        artistText = (TextView) findViewById(R.id.artist_text);
        albumArt = (ImageView) findViewById(R.id.album_art);
        trackScrubber = (SeekBar) findViewById(R.id.track_scrubber);
        // Attach listeners
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        albumArt.setOnClickListener(this);

        trackScrubber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar scrubber) {
                // Polling stops while the thumb is dragged, so the updater does not pull it back
                // to the playing position.
                handler.removeCallbacks(progressUpdater);
            }

            @Override
            public void onStopTrackingTouch(SeekBar scrubber) {
                // Restarts polling on release; the runnable ends its own chain if the service is
                // not bound.
                handler.post(progressUpdater);
            }

            @Override
            public void onProgressChanged(SeekBar scrubber, int progress, boolean fromTouch) {
                if (serviceBound && fromTouch) {
                    // The fromTouch check ignores the updater's own setProgress calls, so they do
                    // not seek. Multiplying before dividing keeps precision: duration 240000 ms,
                    // max 100, progress 25 gives 240000 * 25 / 100 = 60000 ms.
                    notificationListener.seekTo(duration * progress / scrubber.getMax());
                }
            }
        });
        // The volume bar is set up once, at inflation, from the current STREAM_MUSIC level, with a
        // range of 0 to the stream's maximum.
        final DiscreteSeekBar dsb = (DiscreteSeekBar) findViewById(R.id.dsb_volume_mode);
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        dsb.setMax(maxVolume);
        dsb.setProgress(volume);
        dsb.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Flags 0 changes the volume without any system volume UI or sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prev_button:
                if (serviceBound) {
                    notificationListener.previous();
                }
                break;
            case R.id.play_pause_button:
                if (serviceBound) {
                    // Toggles according to the last reported play state, not the icon on screen.
                    if (playing) {
                        notificationListener.pause();
                    } else {
                        notificationListener.play();
                    }
                }
                // playing will be set in the listener
                break;
            case R.id.next_button:
                if (serviceBound) {
                    notificationListener.next();
                }
                break;
            case R.id.album_art:
                // Reuses the running activity instance when one exists; otherwise it starts the
                // activity with a "music" extra. FLAG_ACTIVITY_NEW_TASK is needed because the
                // context may not be an Activity.
                if (ControllOrStartSystemActivity.getInstance() != null) {
                    ControllOrStartSystemActivity.getInstance().startMusicPlayer();
                } else {
                    Intent intent = new Intent(context, ControllOrStartSystemActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("key_start", "music");
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Handed to the service in onServiceConnected; it updates the views and the shared playing and
     * duration fields that onClick and progressUpdater read.
     */
    private RemoteController.OnClientUpdateListener remoteUpdateListener = new RemoteController.OnClientUpdateListener() {
        // The last transport flags report, which decides whether a PLAYING state starts position
        // polling.
        private boolean transportControlActive = false;

        // The scrubber is only usable when the client reports position updates
        private boolean isTransportFlagSet(int flags) {
            return (flags & RemoteControlClient.FLAG_KEY_MEDIA_POSITION_UPDATE) != 0;
        }

        @Override
        public void onClientChange(boolean clearing) {
        }

        @Override
        public void onClientPlaybackStateUpdate(int state) {
            // This sets the play button
            switch (state) {
                // Only PLAYING shows the pause icon and may start polling; every other state stops
                // polling and shows the play icon.
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (transportControlActive) {
                        handler.post(progressUpdater);
                    }
                    playing = true;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_pause));
                    break;
                default:
                    handler.removeCallbacks(progressUpdater);
                    playing = false;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_play));
            }
        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                long currentPosMs, float speed) {
            // This sets the play button and the position
            switch (state) {
                case RemoteControlClient.PLAYSTATE_PLAYING:
                    if (transportControlActive) {
                        handler.post(progressUpdater);
                    }
                    playing = true;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_pause));
                    break;
                default:
                    handler.removeCallbacks(progressUpdater);
                    playing = false;
                    playPauseButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_play));
            }
            // Maps the reported position onto the scrubber: max 100, position 60000 ms, duration
            // 240000 ms gives 100 * 60000 / 240000 = 25.
            if (duration != 0) {
                trackScrubber.setProgress((int) (trackScrubber.getMax() * currentPosMs / duration));
            }
        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {
            // This enables or disables the scrubber
            transportControlActive = isTransportFlagSet(transportControlFlags);
            // The scrubber can only be dragged, and the position polled, while the client reports
            // position updates.
            if (transportControlActive) {
                trackScrubber.setEnabled(true);
                handler.post(progressUpdater);
            } else {
                trackScrubber.setEnabled(false);
                handler.removeCallbacks(progressUpdater);
            }
        }

        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
            // Update the UI with the metadata
            artistText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, context.getString(R.string.unknown))));
            titleText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, context.getString(R.string.unknown)));
            albumText.setText(metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, context.getString(R.string.unknown)));
            // Falls back to 1 when the key is absent; a reported 0 is possible, which is why the
            // scrubber math checks for zero.
            duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1);
            // A null artwork bitmap clears the album image.
            albumArt.setImageBitmap(metadataEditor.getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null));
        }

    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only succeeds for a local binder from the same process.
            NotiLockOS10NotificationListener.LocalBinder binder = (NotiLockOS10NotificationListener.LocalBinder) service;
            notificationListener = binder.getService();
            notificationListener.registerRemote();
            notificationListener.setClientListener(remoteUpdateListener);
            // serviceBound is set last, so the controls only reach a listener that is already
            // registered and has its client listener.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; bindRequested stays set, so hide still unbinds the
            // connection.
            serviceBound = false;
        }
    };

    /**
     * Reschedules itself every 1000 ms while bound and duration is nonzero; once either fails the
     * chain ends and needs a new post. For example, position 90000, max 100 and duration 240000
     * set the progress to 37.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (serviceBound && (duration != 0)) {
                trackScrubber.setProgress((int) (notificationListener.getPosition()
                        * trackScrubber.getMax() / duration));
                handler.postDelayed(this, 1000);
            }
        }
    };
}
