package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a bundled wallpaper, given by the id stored in "imageid", as a bitmap.
 */
public class ImageIdLoader extends BitmapLoader<String> {

	public ImageIdLoader(final Context context, final Callback callback) {
		super(context, callback);
	}

	@Override
	protected Bitmap decode(final String wallpaperId) {
		return BitmapFactory.decodeResource(context.getResources(),
				DisplayUtils.getWallpaperResource(wallpaperId));
	}
}
