package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.alert.notification.lockscreen.layouts.CameraLockScreenDefault;
import app.alert.notification.lockscreen.layouts.LockScreenLayout;
import app.alert.notification.lockscreen.layouts.PasscodeScreenLayout;

public class LockScreenPagerAdapter extends PagerAdapter{
	
	
	private Context context;
	 
	
	public LockScreenPagerAdapter(final Context context) {
		this.context=context;
	}
	@Override
	public int getCount() {
		// Page 0 is the passcode screen, 1 the lock screen and 2 the camera. instantiateItem and
		// destroyItem handle exactly these positions.
		return 3;
	}
	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view==object;
	}
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		RelativeLayout layout=null;
        if(position==0){
        	layout=PasscodeScreenLayout.create(context,container);
        	((PasscodeScreenLayout)layout).show();
        	
        }
        else if(position==1){
        	layout=LockScreenLayout.create(context, container);
        	((LockScreenLayout)layout).show();
        	
        }
        else if(position==2){
        	// The camera page is only created, with no show call.
        	layout=CameraLockScreenDefault.create(context, container);
        	
        }
        
        // The tag records which page this layout is.
        layout.setTag(position);

		return layout;
	}
	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object)
	{
		// Each cast relies on the type instantiateItem built for the same position. The camera
		// page loses focus rather than being hidden.
		if(position==0){
			((PasscodeScreenLayout)object).hide();
		}
		else if(position==1){
			((LockScreenLayout)object).hide();
		}
		else if(position==2){
			((CameraLockScreenDefault)object).removeFocus();		}
	}
	@Override
	public int getItemPosition(final Object object) {
		return super.getItemPosition(object);
	}
	
	

}
