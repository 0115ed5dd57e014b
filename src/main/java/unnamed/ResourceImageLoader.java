package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a drawable resource, given by its id, as a bitmap.
 */
public class ResourceImageLoader extends BitmapLoader<Integer> {

	public ResourceImageLoader(final Context context, final Callback callback) {
		super(context, callback);
	}

	@Override
	protected Bitmap decode(final Integer drawableId) {
		return BitmapFactory.decodeResource(context.getResources(), drawableId);
	}
}
