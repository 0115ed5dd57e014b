/*
 * Feeds a list or grid with one fixed-height, centre-cropped ImageView per drawable id, and uses
 * the list position as the item id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells for the bundled wallpapers, one cropped image per drawable id.
 */
public class WallpaperAdapter extends BaseAdapter {

	private static final float CELL_HEIGHT_DP = 160;

	private Context context;
	private List<Integer> wallpapers;

	public WallpaperAdapter(final Context context, final List<Integer> wallpapers) {
		this.context = context;
		this.wallpapers = wallpapers;
	}

	@Override
	public int getCount() {
		return wallpapers.size();
	}

	@Override
	public Object getItem(final int position) {
		return wallpapers.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled cell already has its size and scale type, so only a new ImageView is set up
		// here, and every cell then just gets its image.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// The height is 160 dp converted to pixels and truncated, so at a density of 2 it is
			// 320 px.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) DisplayUtils.dpToPx(context, CELL_HEIGHT_DP)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		imageView.setImageResource(wallpapers.get(position));
		return imageView;
	}
}
