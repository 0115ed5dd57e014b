/*
 * Starts the package's launch activity under Robolectric with native graphics, waits for its grid
 * to get an adapter, and prints each grid cell's text. It then renders the decor view at 480 x 800
 * into target/start-activity.png. The order matters: the wait must come before cells are read, and
 * measure and layout must come before draw so the view has a size.
 */
package app.alert.notification.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: surefire picks it only by -Dtest=LaunchApp). Opens the
 * launcher activity the way the host does, prints what its grid shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        GridView grid = activity.findViewById(R.id.adGrid);
        // The grid gets its adapter after setup returns, so the run polls for it before reading
        // any cells.
        LockTestSupport.await(() -> grid.getAdapter() != null);
        View root = activity.getWindow().getDecorView();
        // An exact 480 x 800 measure and layout give the decor view the same size as the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Launched " + launch.getComponent().getClassName() + "; promoted apps:");
        // The adapter is checked again on each step. Each cell is built fresh with no convert
        // view.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + ((TextView) cell.findViewById(R.id.grid_text)).getText());
        }
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The file goes under target/, and try-with-resources closes the stream. PNG is lossless
        // and ignores the quality value of 100.
        try (FileOutputStream out = new FileOutputStream("target/start-activity.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
