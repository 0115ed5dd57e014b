package unnamed;

/**
 * Told by the lock-screen service's close-system-dialogs receiver which key closed the dialogs:
 * Home ("homekey") or Recents ("recentapps").
 */
public interface HomeKeyHandler {
    void onHomeKey();

    void onRecentApps();
}
