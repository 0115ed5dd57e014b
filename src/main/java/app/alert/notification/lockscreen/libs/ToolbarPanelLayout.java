package app.alert.notification.lockscreen.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import unnamed.ToolbarPanelListener;

/**
 * Pull-down panel of the lock page. The first child is the panel and the second the handle
 * ImageView below it. Dragging the handle slides both by translationY, from -panelHeight (closed)
 * to 0 (open); on release the panel settles on the nearer side, and a tap toggles it. It starts
 * closed.
 */
public class ToolbarPanelLayout extends RelativeLayout implements View.OnTouchListener {
    private View panel;
    private ImageView handle;
    private ToolbarPanelListener listener;
    private boolean open = false, dragging = false, moved = false;
    private float downY, downTranslation;
    private final int touchSlop;

    public ToolbarPanelLayout(Context context) {
        this(context, null);
    }

    public ToolbarPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setToolbarPanelListener(ToolbarPanelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() == 2) {
            panel = getChildAt(0);
            handle = (ImageView) getChildAt(1);
            handle.setOnTouchListener(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The panel height is known only now, so the resting position is applied here.
        if (panel != null && !dragging) {
            slideTo(open ? 0 : -panel.getHeight());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = panel.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                moved = false;
                downY = event.getRawY();
                downTranslation = panel.getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                if (!moved && Math.abs(dy) <= touchSlop) {
                    return true;
                }
                moved = true;
                slideTo(Math.max(-height, Math.min(0, downTranslation + dy)));
                if (listener != null) {
                    listener.onPanelSlide(handle, panel, offset(panel.getTranslationY(), height));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A tap (no drag beyond the touch slop) toggles; a drag settles by its offset.
                boolean tap = !moved && event.getActionMasked() == MotionEvent.ACTION_UP;
                settle(tap ? !open : offset(panel.getTranslationY(), height) > 0.5f);
                return true;
        }
        return false;
    }

    private float offset(float translation, int height) {
        return height == 0 ? (open ? 1f : 0f) : 1f + translation / height;
    }

    private void slideTo(float translation) {
        panel.setTranslationY(translation);
        handle.setTranslationY(translation);
    }

    private void settle(boolean toOpen) {
        open = toOpen;
        slideTo(toOpen ? 0 : -panel.getHeight());
        if (listener != null && toOpen) {
            listener.onPanelOpened(handle, panel);
        } else if (listener != null) {
            listener.onPanelClosed(handle, panel);
        }
    }
}
