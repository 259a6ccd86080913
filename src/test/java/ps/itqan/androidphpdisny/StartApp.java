/*
 * Launches the app as a device would: it asks the package manager for the launcher intent, builds
 * that activity with Robolectric, then follows whatever activity each screen starts, up to five
 * screens. For every screen it runs pending main-looper work, prints the visible texts of the view
 * tree and saves a drawing of the decor view as a PNG under target.
 */
package ps.itqan.androidphpdisny;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's start: launches the manifest's launcher activity in Robolectric, follows the
 * activities it starts, prints each screen's visible texts and writes target/screen-N-NAME.png.
 * Run: mvn -B test -Dtest=StartApp (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Stops after five screens, or as soon as a screen starts no further activity, because
        // getNextStartedActivity then gives null.
        for (int n = 1; launch != null && n <= 5; n++) {
            Activity a = Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Advances the main looper by two seconds so that posted and delayed work from setup
            // runs before the views are read and drawn.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            View root = a.getWindow().getDecorView();
            System.out.println("== screen " + n + ": " + a.getClass().getSimpleName());
            print(root);
            // Clamped to 1x1 because Bitmap.createBitmap refuses a zero size, which a root that
            // was never laid out would report.
            Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File png = new File("target/screen-" + n + "-" + a.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   written " + png);
            launch = shadowOf(a).getNextStartedActivity();
        }
    }

    /**
     * Depth-first walk that prints each non-empty TextView, buttons included since they are
     * TextViews; a view that is not VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("   " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
