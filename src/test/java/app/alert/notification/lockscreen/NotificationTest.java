/*
 * Checks the notification path under Robolectric from end to end. Notifications are posted into
 * the listener's shadow, and the lock window is shown through LockTestSupport. The test then waits
 * for the lock page's grid to fill and checks what tapping, trashing and clearing do to the grid,
 * the shared prefs and the listener's active list. Each test begins with LockTestSupport.reset()
 * and a newly built listener, so the static lists in LockScreenLayout and GridItem start empty.
 * The last three tests drive NotificationAdapter and Model directly, with no lock window.
 */
package app.alert.notification.lockscreen;

import static app.alert.notification.lockscreen.LockTestSupport.app;
import static app.alert.notification.lockscreen.LockTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.alert.notification.lockscreen.layouts.LockScreenLayout;
import app.alert.notification.lockscreen.models.Model;
import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import unnamed.NotificationAdapter;
import unnamed.PrefsHelper;

/** The listener lists notifications, the lock page shows them, tap opens, trash dismisses. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Built again in setUp for each test; post() adds to its shadow and activeKeys() reads from
     * it.
     */
    private NotiLockOS10NotificationListener listener;
    private final String pkg = app().getPackageName();

    @Before
    public void setUp() {
        LockTestSupport.reset();
        // Marks the listener component as enabled in the secure setting that lists enabled
        // notification listeners, in the package/class form that setting uses.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + NotiLockOS10NotificationListener.class.getName());
        listener = Robolectric.buildService(NotiLockOS10NotificationListener.class).create().get();
    }

    /**
     * Gives the notification the title "T"+id and a time that is ago ms before now. Its content
     * intent carries the id as extra "id", so a test can tell which notification a tap opened.
     * Passing id as the request code keeps the PendingIntents of different ids apart. Returns the
     * key the shadow assigns, e.g. post(2, "hi", 3 * 3600000) gives a notification titled T2 and
     * dated three hours back.
     */
    private String post(int id, String text, long ago) {
        Notification n = new Notification.Builder(app(), "c").setSmallIcon(android.R.drawable.star_on)
                .setContentTitle("T" + id).setContentText(text).setWhen(System.currentTimeMillis() - ago)
                .setContentIntent(PendingIntent.getActivity(app(), id,
                        new Intent("open").putExtra("id", id), PendingIntent.FLAG_IMMUTABLE)).build();
        return shadowOf(listener).addActiveNotification(pkg, id, n);
    }

    /**
     * Keys in the order the listener returns them; a key missing from this list means that
     * notification was cancelled.
     */
    private List<String> activeKeys() {
        List<String> keys = new ArrayList<>();
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            keys.add(sbn.getKey());
        }
        return keys;
    }

    /** Runs the main looper until the lock page's grid shows count items (the AsyncTasks use threads). */
    private GridView grid(int count) throws InterruptedException {
        // Idles once so work already posted runs, then polls for up to 10 s; the assert after
        // await gives a readable failure if the count is never reached.
        GridView grid = LockScreenLayout.getInstance().findViewById(R.id.gridViewNotification);
        idle();
        LockTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    @Test
    public void lockPageShowsNotificationsAndTrashedOneIsCancelledOnUnlock() throws Exception {
        // Cell 0 shows T2, the three-hour-old one. Trashing it removes it from the grid, yet
        // LockScreenLayout.notifications still holds T2's key. The listener still has both until
        // the unlock: with SetPasscode "No", moving the pager to page 0 unlocks, and only one's
        // key stays active.
        String one = post(1, "hello", 5 * 60000);
        String two = post(2, "hi", 3 * 3600000);
        PrefsHelper.putString(app(), "SetPasscode", "No");
        GenneralLockScreenService service = LockTestSupport.showLockWindow();

        View cell = grid(2).getChildAt(0);
        assertEquals("T2", text(cell, R.id.Itemname));
        assertEquals("hi", text(cell, R.id.text_content));
        // 3 * 3600000 ms of age is rendered as three whole hours.
        assertEquals("3 hours ago", text(cell, R.id.text_time));
        cell.findViewById(R.id.tv_trash).performClick();
        assertEquals("T1", text(grid(1).getChildAt(0), R.id.Itemname));
        assertEquals(pkg, LockScreenLayout.notifications.get(0).getPackageName());
        assertEquals(two, LockScreenLayout.notifications.get(0).getNotificationKey());

        service.pager.setCurrentItem(0, false);
        idle();
        assertEquals("No", PrefsHelper.getString(app(), "VIEWSERVICE_RUNNING"));
        assertEquals(List.of(one), activeKeys());
    }

    @Test
    public void tapOpensNotificationButUnlocksOnlyWithoutPasscode() throws Exception {
        // With a passcode set, a tap starts the content intent (id 7) but the lock stays up and
        // the notification list is emptied. Without a passcode, the same tap also unlocks.
        post(7, "hello", 60000);
        PrefsHelper.putString(app(), "SetPasscode", "Yes");
        LockTestSupport.showLockWindow();
        View info = grid(1).getChildAt(0).findViewById(R.id.lnl_inforNoti);

        info.performClick();
        assertEquals(7, shadowOf(app()).getNextStartedActivity().getIntExtra("id", 0));
        assertEquals("Yes", PrefsHelper.getString(app(), "VIEWSERVICE_RUNNING"));
        assertTrue(LockScreenLayout.notifications.isEmpty());

        PrefsHelper.putString(app(), "SetPasscode", "No");
        info.performClick();
        assertEquals(7, shadowOf(app()).getNextStartedActivity().getIntExtra("id", 0));
        assertEquals("No", PrefsHelper.getString(app(), "VIEWSERVICE_RUNNING"));
    }

    @Test
    public void clearAllCancelsEverythingAndEmptiesTheLockPage() throws Exception {
        post(1, "hello", 60000);
        post(2, "hi", 60000);
        LockTestSupport.showLockWindow();
        grid(2);
        // The listener's command broadcast; "clearallnoti" cancels every active notification.
        app().sendBroadcast(new Intent("com.noti.NOTIFICATION_LISTENER_SERVICE")
                .putExtra("commandNotiLockOS10", "clearallnoti"));
        idle();
        assertTrue(activeKeys().isEmpty());
        // Called by hand so that the lock page is told of a removal; after that the grid is
        // expected to show nothing.
        listener.onNotificationRemoved(null);
        grid(0);
    }

    /** A row bound again, as the grid reuses it, shows only the new item's view, icon and trash. */
    @Test
    public void reusedRowShowsOnlyItsNewItem() {
        // Only the first model gets an icon, and both get a grid_single content view. Binding row
        // 1 into the row made for row 0 must return the same View, leave one child in the
        // container, clear the icon and make trash report position 1.
        Model[] m = {new Model(), new Model()};
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 PNG supplies icon bytes that decode to a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        m[0].setIconBytes(png.toByteArray());
        for (Model x : m) {
            x.setContentView(new RemoteViews(pkg, R.layout.grid_single));
        }
        List<Integer> dismissed = new ArrayList<>();
        NotificationAdapter adapter = new NotificationAdapter(app(), Arrays.asList(m), dismissed::add);
        ViewGroup parent = new FrameLayout(app());
        View row = adapter.getView(0, null, parent);
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        assertSame(row, adapter.getView(1, row, parent));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.container)).getChildCount());
        assertNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        row.findViewById(R.id.tv_trash).performClick();
        assertEquals(List.of(1), dismissed);
    }

    @Test
    public void timeAgoSteps() {
        long now = System.currentTimeMillis();
        long min = 60000;
        // Each age is checked against the label the adapter picks: 30 s, 90 s, just over 10 min,
        // 60 min, just over 5 h, 30 h and just over 72 h. A time in the future and the time 0 both
        // give null.
        assertEquals("just now", NotificationAdapter.formatTimeAgo(now - 30000));
        assertEquals("a minute ago", NotificationAdapter.formatTimeAgo(now - 90000));
        assertEquals("10 minutes ago", NotificationAdapter.formatTimeAgo(now - 10 * min - 5000));
        assertEquals("an hour ago", NotificationAdapter.formatTimeAgo(now - 60 * min));
        assertEquals("5 hours ago", NotificationAdapter.formatTimeAgo(now - 5 * 60 * min - 5000));
        assertEquals("yesterday", NotificationAdapter.formatTimeAgo(now - 30 * 60 * min));
        assertEquals("3 days ago", NotificationAdapter.formatTimeAgo(now - 72 * 60 * min - 5000));
        assertNull(NotificationAdapter.formatTimeAgo(now + 60 * min));
        assertNull(NotificationAdapter.formatTimeAgo(0));
    }

    @Test
    public void modelSurvivesParcel() {
        // Title and message are set to each other's names, so a swap of the two fields in the
        // parcel code would fail the asserts below.
        Model m = new Model(pkg, "0|pkg|3|null|10");
        m.setTitle("text");
        m.setMessage("title");
        m.setIconBytes(new byte[] {1, 2, 3});
        m.setContentIntent(PendingIntent.getActivity(app(), 3, new Intent("open"), PendingIntent.FLAG_IMMUTABLE));
        m.setTimestamp(1234L);
        m.setPriority(2);
        m.setSummary("tag");
        m.setContentView(new RemoteViews(pkg, R.layout.grid_item));
        Parcel p = Parcel.obtain();
        m.writeToParcel(p, 0);
        // The write left the position at the end; without the rewind, createFromParcel would read
        // past the data.
        p.setDataPosition(0);
        Model r = Model.CREATOR.createFromParcel(p);
        assertEquals("text", r.getTitle());
        assertEquals("title", r.getMessage());
        assertArrayEquals(new byte[] {1, 2, 3}, r.getIconBytes());
        assertEquals(m.getContentIntent(), r.getContentIntent());
        assertEquals(1234L, r.getTimestamp());
        assertEquals(pkg, r.getPackageName());
        assertEquals(2, r.getPriority());
        assertEquals("0|pkg|3|null|10", r.getNotificationKey());
        assertEquals(R.layout.grid_item, r.getContentView().getLayoutId());
    }
}
