/*
 * Gives a ViewPager one center-cropped ImageView for each id in the list, in list order, and gets
 * each picture from DisplayUtils.getWallpaperResource. The pager calls instantiateItem to build
 * and attach a page and destroyItem to detach it. The page view itself is the key object returned
 * to the pager, so isViewFromObject compares by identity.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One full-screen page per wallpaper id, in the order of the list.
 */
public class WallpaperPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> wallpaperIds;

	public WallpaperPagerAdapter(final Context context, final List<String> wallpaperIds) {
		this.context = context;
		this.wallpaperIds = wallpaperIds;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so when its owner changes it, the page count the pager
		// sees changes too.
		return wallpaperIds.size();
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		ImageView page = new ImageView(context);
		page.setScaleType(ImageView.ScaleType.CENTER_CROP);
		page.setImageResource(DisplayUtils.getWallpaperResource(wallpaperIds.get(position)));
		// The pager's default layout parameters fill it.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		container.removeView((View) object);
	}
}
