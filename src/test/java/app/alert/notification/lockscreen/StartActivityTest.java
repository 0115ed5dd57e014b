/*
 * Runs the launcher screen against a local Python server. The server is started once per class on
 * a free port and reached through the promo.url system property that setUp sets. launch() swaps
 * Robolectric's AsyncTask executor for one background thread and builds the activity from the
 * package's launch intent. It then waits for that thread to drain and idles the main looper, so
 * the grid is filled before any assertion. The tests cover the grid against app_list.json, the
 * store links, the server failure and offline cases, and the exit button.
 */
package app.alert.notification.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.GridAdapter;
import unnamed.GridItem;

/** The launcher screen against the promo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private static Process server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // Passes the port as the only argument and discards stderr. Blocking on the first stdout
        // line keeps the tests from connecting before the server listens.
        server = new ProcessBuilder("python3", "stubs/promo-server/server.py", String.valueOf(port))
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The stand-in prints one line once it listens.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void setUp() {
        LockTestSupport.reset();
        // Each test starts pointed at the list path of the server started for this class; a test
        // may point it elsewhere.
        System.setProperty("promo.url", "http://127.0.0.1:" + port + "/www/app_alert.php");
    }

    @After
    public void tearDown() {
        System.clearProperty("promo.url");
        // Clears the executor override, so the next test does not reuse a thread pool that is shut
        // down.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    private static int freePort() throws Exception {
        // Binding port 0 lets the OS pick a free port, and closing the socket releases it. At 711
        // this gives a port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static JSONArray apps() throws Exception {
        // The expected app list, read from the same stubs directory the server runs from, in array
        // order.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/promo-server/app_list.json")),
                "UTF-8")).getJSONArray("app_list");
    }

    /** Opens the launcher as the host does and waits for its fetch task (a real thread) to end. */
    private static StartActivity launch() throws Exception {
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context app = LockTestSupport.app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        // shutdown still lets the fetch already submitted finish. Waiting for termination and then
        // idling runs the task's onPostExecute, which is posted to the main looper.
        background.shutdown();
        assertTrue(background.awaitTermination(30, TimeUnit.SECONDS));
        LockTestSupport.idle();
        return activity;
    }

    @Test
    public void gridShowsPromotedAppsTapOpensStoreAndNextOpensSettings() throws Exception {
        JSONArray apps = apps();
        StartActivity activity = launch();
        GridView grid = activity.findViewById(R.id.adGrid);
        assertTrue(grid.getAdapter().getCount() > 1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(apps.getJSONObject(i).getString("app_name"),
                    ((TextView) cell.findViewById(R.id.grid_text)).getText().toString());
        }
        // A cell the grid reuses shows the item it is bound to now.
        View reused = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(apps.getJSONObject(1).getString("app_name"),
                ((TextView) reused.findViewById(R.id.grid_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.nointernet).getVisibility());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + apps.getJSONObject(1).getString("package_name"),
                store.getDataString());

        activity.findViewById(R.id.btn_start_next).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A list shorter than the six cells is laid out whole.
        grid.setAdapter(new GridAdapter(activity, new ArrayList<>(GridItem.getItems().subList(0, 2))));
        LockTestSupport.idle();
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void withoutStoreAppTapOpensWebStorePage() throws Exception {
        StartActivity activity = launch();
        // With activity checks on, a start fails when nothing resolves the intent, so the market
        // link cannot open. Only the https store page gets a resolver, and its data must be what
        // is started.
        shadowOf(LockTestSupport.app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + apps().getJSONObject(2).getString("package_name")));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        GridView grid = activity.findViewById(R.id.adGrid);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void unreachableOrBadServerLeavesGridEmpty() throws Exception {
        // A fresh free port has no listener, so the fetch fails and no adapter is set. A 404 text
        // answer sets no adapter either, and since the device is online the offline notice stays
        // hidden.
        System.setProperty("promo.url", "http://127.0.0.1:" + freePort() + "/www/app_alert.php");
        StartActivity closed = launch();
        assertNull(((GridView) closed.findViewById(R.id.adGrid)).getAdapter());
        // The stand-in answers other paths with 404 and a text body, not the list.
        System.setProperty("promo.url", "http://127.0.0.1:" + port + "/www/other.php");
        StartActivity refused = launch();
        assertNull(((GridView) refused.findViewById(R.id.adGrid)).getAdapter());
        assertEquals(View.GONE, refused.findViewById(R.id.nointernet).getVisibility());
    }

    @Test
    public void offlineShowsNoticeAndNoGrid() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) LockTestSupport.app()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the offline notice is shown and no adapter is set.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nointernet).getVisibility());
        assertNull(((GridView) activity.findViewById(R.id.adGrid)).getAdapter());
    }

    @Test
    public void exitFinishesTheScreen() throws Exception {
        StartActivity activity = launch();
        SecurityManager previous = System.getSecurityManager();
        int[] exitStatus = {-1};
        // checkExit records the status and throws, so System.exit cannot end the test JVM. The
        // empty checkPermission allows every other action, including putting back the previous
        // manager. The button must exit with status 0 and finish the activity.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.btn_start_exit).performClick();
        } catch (RuntimeException expected) {
            // System.exit refused
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }
}
