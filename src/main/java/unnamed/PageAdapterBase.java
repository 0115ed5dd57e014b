package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * PagerAdapter whose pages are built in instantiatePage and released in destroyPage. Nothing is
 * added to or removed from the container here: each subclass does that itself.
 */
public abstract class PageAdapterBase extends PagerAdapter {

	/**
	 * Builds the page for position, puts it into the container and returns it.
	 */
	public abstract Object instantiatePage(ViewGroup container, int position);

	/**
	 * Releases the page at position. This base does nothing; a subclass takes its page out of the
	 * container itself.
	 */
	public void destroyPage(final ViewGroup container, final int position, final Object object) {
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		return instantiatePage(container, position);
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {
		destroyPage(container, position, object);
	}
}
