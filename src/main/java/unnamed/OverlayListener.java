package unnamed;

/**
 * Home and back presses reported by OverlayView while a system app is in front of the lock screen.
 */
public interface OverlayListener {
    void onHomePressed();

    void onBackPressed();
}
