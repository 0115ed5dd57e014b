/*
 * Supplies a two-page pager in which position 0 builds and shows a ControlPage0Layout and position
 * 1 builds and shows a MusicPage1Layout, each tagged with its position. destroyItem hides the
 * layout of the same type, and the layout itself serves as the page key.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.alert.notification.lockscreen.layouts.ControlPage0Layout;
import app.alert.notification.lockscreen.layouts.MusicPage1Layout;

public class ControlMusicPagerAdapter  extends PagerAdapter{

	
	private Context context;
	 
	@Override
	public int getCount() {
		// Fixed at two pages, and instantiateItem and destroyItem handle only positions 0 and 1.
		return 2;
	}
	public ControlMusicPagerAdapter(Context context) {
		this.context=context;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the layout view itself as the page object, so identity
		// comparison is enough to match them.
		return view==object;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		RelativeLayout layout=null;
        if(position==0){
        	layout=ControlPage0Layout.create(context,container);
        	((ControlPage0Layout)layout).show();
        }
        else if(position==1){
        	layout=MusicPage1Layout.create(context, container);
        	((MusicPage1Layout)layout).show();
        }
        // The tag stores the page position on the view.
        layout.setTag(position);
 
		return layout;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {	
		// Each cast must match the type instantiateItem built for the same position.
		if(position==0)
			((ControlPage0Layout)object).hide();
		else if(position==1)
	        	((MusicPage1Layout)object).hide();
	     }
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	

}
