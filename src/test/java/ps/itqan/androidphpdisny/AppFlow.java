package ps.itqan.androidphpdisny;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.homepages.StartUp;

import static org.robolectric.Shadows.shadowOf;

/** The app's own path for job tests: StartUp (fresh install logs in user 1), home, then a screen. */
public final class AppFlow {
    private AppFlow() {
    }

    /** Starts the app and returns the home screen that its login opens. */
    public static MainActivity home() {
        // FileProvider keeps its roots in a static cache across tests, whose files dirs differ
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        StartUp start = Robolectric.buildActivity(StartUp.class).setup().get();
        return (MainActivity) follow(start);
    }

    /** Opens a FORM through MainActivity.ChooseForm, as a tile tap does, and returns the screen. */
    public static Activity open(Activity from, String form, Bundle extras) {
        MainActivity.ChooseForm(from, form, extras == null ? new Bundle() : extras);
        return follow(from);
    }

    /** Creates, starts and resumes the activity that `from` started last (null if none). */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
