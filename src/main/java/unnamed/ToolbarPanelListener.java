package unnamed;

import android.view.View;
import android.widget.ImageView;

/**
 * Callbacks of the pull-down toolbar panel. iv is the panel's handle and v the panel itself;
 * slideOffset runs from 0 (closed) to 1 (open).
 */
public interface ToolbarPanelListener {
    void onPanelSlide(ImageView iv, View v, float slideOffset);

    void onPanelOpened(ImageView iv, View v);

    void onPanelClosed(ImageView iv, View v);
}
