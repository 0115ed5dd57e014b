package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started to close the app: it finishes at once and removes its task, so nothing is left in
 * recents.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishAndRemoveTask();
	}
}
