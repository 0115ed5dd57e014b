package unnamed;

import android.app.Activity;

/**
 * Common base of the app's own screens.
 */
public abstract class BaseActivity extends Activity {
}
