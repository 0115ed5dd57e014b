package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Loads an image file, given by its path, as a bitmap. A path that is not a file, or a file that
 * is not an image, gives no bitmap, and then the callback is not called.
 */
public class ImagePathLoader extends BitmapLoader<String> {

	public ImagePathLoader(final Context context, final Callback callback) {
		super(context, callback);
	}

	@Override
	protected Bitmap decode(final String path) {
		if (!new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
