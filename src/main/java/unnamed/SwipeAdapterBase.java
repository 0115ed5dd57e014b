package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

/**
 * The swipe library's BaseSwipeAdapter under the names NotificationAdapter overrides: getSwipeId,
 * newView and bindView.
 */
public abstract class SwipeAdapterBase extends BaseSwipeAdapter {

	public abstract int getSwipeId(int position);

	public abstract View newView(int position, ViewGroup parent);

	public abstract void bindView(int position, View view);

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return getSwipeId(position);
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return newView(position, parent);
	}

	@Override
	public void fillValues(int position, View convertView) {
		bindView(position, convertView);
	}
}
