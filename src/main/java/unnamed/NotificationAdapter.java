/*
 * Binds a list of Model notifications to swipeable rows inflated from grid_item. Each row shows
 * either the title and message texts or the model's own content view applied into a container,
 * plus a relative time from formatTimeAgo and an icon decoded from bytes. Tapping the info area
 * sends the model's content intent and, when the SetPasscode preference is "No", may play a sound
 * and vibrate, closes the lock screen, clears the service's lock state and reports the position
 * through OnDismissListener. The trash view reports the position without any of those steps.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.alert.notification.lockscreen.R;
import app.alert.notification.lockscreen.models.Model;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import app.alert.notification.lockscreen.ultils.ILockMainActivity;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

/**
 * The Class NotificationAdapter.
 */
public class NotificationAdapter extends BaseSwipeAdapter {
	
	/** The last position. */
	int lastPosition;
	
	/** The context. */
	private Context context;

	/** The models. */
	private List<Model> models;



	/** The listener. */
	private OnDismissListener listener;

	/**
	 * Instantiates a new notification adapter.
	 *
	 * @param context the context
	 * @param models the models
	 * @param listener the listener
	 */
	public NotificationAdapter(final Context context, final List<Model> models, final OnDismissListener listener) {
		this.context = context;
		this.models = models;
		this.listener=listener;
	}

	 @Override
     public int getSwipeLayoutResourceId(final int position) {
         // Every row uses the view with id swipe inside grid_item as its swipe layout.
         return R.id.swipe;
     }
	
	@Override
	public View generateView(final int position, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// The row is inflated without a parent, and fillValues fills in its data afterwards.
		return inflater.inflate(R.layout.grid_item, null);
	}
	

	 @Override
	 public void fillValues(final int position,final View view) {
		  final TextView tv_title=(TextView) view.findViewById(R.id.Itemname);
		   final Model model = models.get(position);
		  final TextView tv_content = (TextView) view.findViewById(R.id.text_content);
		  final TextView tv_time = (TextView) view.findViewById(R.id.text_time);

		   final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		   final FrameLayout container=(FrameLayout)view.findViewById(R.id.container);
		   final LinearLayout ln_inforNoti=(LinearLayout)view.findViewById(R.id.lnl_inforNoti);
		   final Typeface fontsan = Typeface.createFromAsset(context.getAssets(),"fonts/fontsan.otf");
		   tv_title.setTypeface(fontsan);
		   tv_content.setTypeface(fontsan);
		   tv_time.setTypeface(fontsan);
		    // formatTimeAgo returns null for future or non-positive timestamps, and setText(null)
		    // then shows empty text.
		    String strFormatTimeAgo = formatTimeAgo(model.getTimestamp());
		    tv_time.setText(strFormatTimeAgo);
		    
		    // A non-null title selects the text layout. The model's title goes into tv_content and
		    // its message into tv_title.
		    if(model.getTitle()!=null)
		    {
		    	tv_content.setVisibility(View.VISIBLE);
		    	tv_title.setVisibility(View.VISIBLE);
		    	container.setVisibility(View.GONE);
		    	
		   		   
		   		tv_content.setText(model.getTitle());
		   		tv_title.setText(model.getMessage());
		    }
		    else
		    {
		    	if(models.get(position).getContentView()!=null)
		    	{
		    		tv_content.setVisibility(View.GONE);
		    		tv_title.setVisibility(View.GONE);
		    		container.setVisibility(View.VISIBLE);
		    		// The content view is built into the container, and then any earlier children
		    		// are removed, so a reused row shows only this model's view.
		    		View contentView = models.get(position).getContentView().apply(context, container);
			         container.removeAllViews();
			         container.addView(contentView);
		    		container.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							
							
							// A failed send of the content intent is only printed, and the click
							// has no other effect.
							try {
								model.getContentIntent().send();
							} catch (final Exception e) {
								e.printStackTrace();
							}
							
						}
					});
		    	}
		    	
		    	
		    }
		    lastPosition=position;

		    ln_inforNoti.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						model.getContentIntent().send();
						// The sound, vibration and lock-screen release happen only when
						// SetPasscode equals "No", ignoring case. Otherwise the tap only sends the
						// intent.
						if(PrefsHelper.getString(context, "SetPasscode").equalsIgnoreCase("No")){
							if(PrefsHelper.getString(context, "Screen_Sound").equalsIgnoreCase("Yes")){
						    	MediaPlayer mediaPlayer = MediaPlayer.create(context,R.raw.screen_sound);
								// MediaPlayer.create returns null when the player cannot be
								// created, and then no sound plays.
								if(mediaPlayer!=null){
									// The player releases itself once playback completes, so no
									// reference to it needs to be kept.
									mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(final MediaPlayer mp) {
											mp.release();
										}
									});
									mediaPlayer.start();
								}
						     }
						    if(PrefsHelper.getString(context, "Vibrate").equalsIgnoreCase("Yes")){
						    	VibrationHelper.vibrate(context);
						     }
						    if(ILockMainActivity.getInstance()!=null){
						    	
						     ILockMainActivity.getInstance().closeLockScreen();
						    }
						     // The lock state is cleared after any open lock activity has been
						     // asked to close.
						     GenneralLockScreenService.getInstance().setLockState(false);
						     
						     // The position is the one captured when this row was bound.
						     listener.onDismiss(position);
						}
					
					
					} catch (final PendingIntent.CanceledException e) {
						// A cancelled intent stops the handler before any of the dismissal steps
						// run.
						e.printStackTrace();
					}
					
				}
			});
		   
		    try {


		        // The icon is cleared first, so a reused row keeps no other item's icon.
		        imageView.setImageDrawable(null);
		        if (model.getIconBytes() != null) {
		        	// decodeByteArray yields null for bytes it cannot decode, and the icon is then
		        	// left empty.
		        	Bitmap bitmap = BitmapFactory.decodeByteArray(model.getIconBytes(), 0, (model.getIconBytes()).length);
		        	if(bitmap!=null){
		        		imageView.setImageBitmap(bitmap);
		        	}
		        }
		        lastPosition=position;

		        View tv_trash = view.findViewById(R.id.tv_trash);
		        // The trash action only reports the position. It neither sends the intent nor
		        // changes the lock state.
		        tv_trash.setOnClickListener(new View.OnClickListener() {
		     
		        	@Override
		        	public void onClick(final View v) {
		        		listener.onDismiss(position);
		        	}
		        });
		        
		       } catch (final Exception e) {
		        e.printStackTrace();
		     } 
		     
	 }

	@Override
	public int getCount() {
		return this.models.size();
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}
	/**
	 * The result is derived from whole minutes and whole hours of elapsed time, for example 60
	 * minutes gives "an hour ago", 100 minutes gives "1 hours ago", and 50 hours gives "2 days
	 * ago".
	 */
	public static String formatTimeAgo( long time) {
        
        long current =System.currentTimeMillis();
        
        String strTime=null;
        
        // Timestamps later than now, or zero and below, give null instead of a phrase.
        if (time > current || time <= 0) {
            return null;
        }
 
        // Integer division truncates at each step, so 119 seconds is 1 minute and gives "a minute
        // ago".
        long diffInSecond=(current-time)/1000;
        long diffInMinute=diffInSecond/60;
        long diffInHour=diffInMinute/60;
        long diffInDay=diffInHour/24;
        if(diffInMinute<1)
        {
            strTime = "just now";
        }
        else if(diffInMinute<2){
            strTime = "a minute ago";
        }
          else if(diffInMinute<50){
            strTime = diffInMinute + " minutes ago";
        }

        else if(diffInMinute<90){
            strTime = "an hour ago";
        }
        else if(diffInHour<24){
            strTime = diffInHour + " hours ago";
        }
        else if(diffInHour<48){
            strTime = "yesterday";
        }
        else
        {
            strTime = diffInDay + " days ago";
        }

        return strTime;
    }






/**
 * Called with the bound row's position after a trash tap, or after an info tap that completes the
 * dismissal steps.
 */
public static interface OnDismissListener {
    public abstract void onDismiss( final int position);
  }
}
