/*
 * Robolectric tests for the wallpaper flow. The settings screen opens the grid, and a tapped cell
 * starts the full-screen preview. Choosing a page there stores its id, returns result code 10 to
 * the grid, which finishes, and the lock window's background then switches to that picture. Other
 * tests cover cancel and back, and check that the preview and lock clocks follow the "TimeFormat"
 * preference. Asynchronous views are checked through LockTestSupport.await polling a condition.
 */
package app.alert.notification.lockscreen;

import static app.alert.notification.lockscreen.LockTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.alert.notification.lockscreen.service.GenneralLockScreenService;
import unnamed.DisplayUtils;
import unnamed.PrefsHelper;

/** Wallpaper grid, full-screen preview, and the pick applied to the lock window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class WallpaperTest {
    @Before
    public void setUp() {
        // Runs before every test, so each starts from LockTestSupport's reset state and not from
        // what the previous test left.
        LockTestSupport.reset();
    }

    private static boolean shows(ImageView view, int drawable) {
        // Compares pixels with sameAs because the view holds its own decoded bitmap, never the
        // same instance; any non-BitmapDrawable counts as not shown.
        Bitmap wanted = BitmapFactory.decodeResource(view.getResources(), drawable);
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(wanted);
    }

    /** The wallpaper grid as the settings screen opens it. */
    private static SetWallpagerActivity openGrid() {
        Activity settings = Robolectric.buildActivity(MainActivity.class).setup().get();
        settings.findViewById(R.id.btn_main_wallpaper).performClick();
        // Building the grid from the intent the button actually started gives it whatever extras
        // the settings screen sends.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SetWallpagerActivity.class, intent).setup().get();
    }

    /** Taps the i-th cell that the grid lays out above the banner, as a finger would. */
    private static Intent tapShownCell(SetWallpagerActivity grid, int i) {
        GridView cells = grid.findViewById(R.id.gr_listWallpager);
        View cell = cells.getChildAt(i);
        // Fails unless the cell is laid out, lies wholly inside the grid, and the grid ends above
        // the banner, so only a cell a user could reach is tapped.
        assertTrue(cell.getHeight() > 0 && cell.getBottom() <= cells.getHeight()
                && cells.getBottom() <= grid.findViewById(R.id.adView).getTop());
        cells.performItemClick(cell, cells.getPositionForView(cell), i);
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void pickedWallpaperIsStoredAndShownOnLockScreen() throws Exception {
        LockTestSupport.showLockWindow();
        View lock = ((ShadowWindowManagerImpl) Shadow.extract(
                GenneralLockScreenService.windowManager)).getViews().get(0);
        ImageView background = lock.findViewById(R.id.giv_lockscreen_blurbackground);
        int chosen = DisplayUtils.getWallpapers().get(3);
        // Checking that the default picture shows and the chosen one does not keeps the final
        // check from passing trivially.
        assertTrue(await(() -> shows(background, R.drawable.icon_bg_lockscreen)) && !shows(background, chosen));

        SetWallpagerActivity grid = openGrid();
        GridView cells = grid.findViewById(R.id.gr_listWallpager);
        // At 480x800 dp every wallpaper cell is laid out at once.
        assertEquals(DisplayUtils.getWallpapers().size(), cells.getChildCount());
        Intent pick = tapShownCell(grid, 1);
        ShowWallpagerActivity show = Robolectric.buildActivity(ShowWallpagerActivity.class, pick)
                .setup().get();
        ViewPager pager = show.findViewById(R.id.vpg_activity_selectwallpaper);
        // The pager opens on the tapped cell; moving it to 3 proves the stored id follows the
        // pager page, not the tapped cell.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        show.findViewById(R.id.tv_wallpager).performClick();
        assertEquals(DisplayUtils.getWallpaperIds().get(3), PrefsHelper.getString(show, "imageid"));
        assertEquals(10, shadowOf(show).getResultCode());
        assertTrue(show.isFinishing());

        // Feeding code 10 and the preview's result intent back is what makes the grid finish.
        shadowOf(grid).receiveResult(pick, 10, shadowOf(show).getResultIntent());
        assertTrue(grid.isFinishing());
        assertTrue(await(() -> shows(background, chosen)));
    }

    @Test
    public void cancelReturnsNothingAndBackShowsTheAdThenCloses() {
        SetWallpagerActivity grid = openGrid();
        Intent pick = tapShownCell(grid, 2);
        ShowWallpagerActivity show = Robolectric.buildActivity(ShowWallpagerActivity.class, pick)
                .setup().get();
        show.findViewById(R.id.tv_cancel).performClick();
        assertTrue(show.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(show).getResultCode());
        // "0" is the id read back when nothing was stored, so cancel wrote nothing.
        assertEquals("0", PrefsHelper.getString(show, "imageid"));
        shadowOf(grid).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(grid.isFinishing());

        // The back press finishes the grid within the call, with no waiting.
        grid.onBackPressed();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void clockFollowsTimeFormat() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now just past midnight: 12- and 24-hour clocks differ, and the
        // 24-hour one must read 0:mm, not 24:mm.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Worked example: at 15 UTC this sets GMT+9:00, local hour 24, i.e. 0; at 5 UTC it sets
        // GMT-5:00, again local hour 0.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"
                + (utcHour <= 12 ? "-" + utcHour : "+" + (24 - utcHour)) + ":00"));
        try {
            // Each case holds the preference value, the clock pattern and the AM/PM pattern; null
            // means the marker view must be empty.
            for (String[] c : Arrays.asList(new String[] {"Yes", "h:mm", "a"},
                    new String[] {"No", "H:mm", null})) {
                PrefsHelper.putString(LockTestSupport.app(), "TimeFormat", c[0]);
                // Reading the time before the activity exists lets the check accept a minute that
                // ticks over while it starts.
                String before = format(c[1]);
                String marker = c[2] == null ? "" : format(c[2]);
                ShowWallpagerActivity show = Robolectric.buildActivity(ShowWallpagerActivity.class)
                        .setup().get();
                assertShowsTime(show.findViewById(R.id.txv_activity_selectwallpaper_time), c[1], before);
                assertEquals(marker, ((TextView) show.findViewById(
                        R.id.txv_activity_selectwallpaper_am)).getText().toString());
            }
            // The lock window's clock, with TimeFormat still "No".
            String before = format("H:mm");
            // The lock clock is found from the root of the pager's window.
            assertShowsTime(LockTestSupport.showLockWindow().pager.getRootView()
                    .findViewById(R.id.txv_layout_unlock_time), "H:mm", before);
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /** Waits for the clock, which reads the time in pattern as it was at before or is now. */
    private static void assertShowsTime(TextView time, String pattern, String before) {
        // Waits for the clock to be filled in before reading it.
        await(() -> time.getText().length() > 0);
        assertTrue(Arrays.asList(before, format(pattern)).contains(time.getText().toString()));
    }

    private static String format(String pattern) {
        // SimpleDateFormat uses the default zone, so this reads the shifted time the test set.
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
