package ps.itqan.androidphpdisny;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Inflates every layout the code uses and checks that each id its class looks up is there, as the
 * view type the code casts it to. layouts.txt lists "layout id:Type id:Type ..." (android.widget and
 * android.view types by simple name, others by full name). activity_customers_location is left out: its
 * map fragment inflates only inside a created activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    private static Class<?> viewClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) return Class.forName(name);
        try {
            return Class.forName("android.widget." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("android.view." + name);
        }
    }

    @Test
    public void everyLayoutHasTheViewsItsCodeLooksUp() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppBaseTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        int checked = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("layouts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] parts = line.trim().split(" ");
                if (parts[0].isEmpty()) continue;
                View root;
                try {
                    root = inflater.inflate(R.layout.class.getField(parts[0]).getInt(null),
                            new FrameLayout(activity), false);
                } catch (RuntimeException e) {
                    failures.add(parts[0] + " does not inflate: " + e.getCause());
                    continue;
                }
                for (int i = 1; i < parts.length; i++) {
                    String[] idType = parts[i].split(":");
                    View v = root.findViewById(R.id.class.getField(idType[0]).getInt(null));
                    if (v == null || !viewClass(idType[1]).isInstance(v))
                        failures.add(parts[0] + "/" + idType[0] + " expected " + idType[1] + " got " + v);
                    checked++;
                }
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
        assertTrue(checked > 500);
    }
}
