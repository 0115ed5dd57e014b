package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Decodes one image off the UI thread and hands the bitmap to the callback on the UI thread.
 * When decoding fails the callback is not called, so it never receives null.
 *
 * @param <P> what names the image: a drawable id, a wallpaper id or a file path
 */
public abstract class BitmapLoader<P> extends AsyncTask<P, Void, Bitmap> {

	public interface Callback {
		void onImageLoaded(Bitmap bitmap);
	}

	protected final Context context;
	private final Callback callback;

	protected BitmapLoader(final Context context, final Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Runs on the background thread; returns null when the image cannot be decoded.
	 */
	protected abstract Bitmap decode(P source);

	@Override
	protected Bitmap doInBackground(final P... params) {
		if (params.length == 0 || params[0] == null) {
			return null;
		}
		return decode(params[0]);
	}

	@Override
	protected void onPostExecute(final Bitmap bitmap) {
		if (bitmap != null && callback != null) {
			callback.onImageLoaded(bitmap);
		}
	}
}
