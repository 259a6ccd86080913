/*
 * Runs the startup wizard twice against a shared preference file. The first run posts to an
 * address with no listener, and the entered data must be kept in "FirstDataLoaded" while the home
 * still opens. The second run starts with the StandIn server listening, and the kept data must be
 * re-sent and marked "Yes". The test then reads the server's recorded registrations by reflection
 * and compares the sent fields with the kept ones.
 */
package ps.itqan.androidphpdisny.homepages;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After the first days the wizard asks name, country and phone and posts them to regAppInfo.php. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * Waits up to 200 × 25 ms = 5 s while the preference still equals `not`. String.valueOf turns
     * a missing value into "null", so passing "null" waits for any value. It returns the value
     * even on timeout.
     */
    private static String firstDataLoaded(SharedPreferences prefs, String not) throws InterruptedException {
        for (int i = 0; i < 200 && String.valueOf(prefs.getString("FirstDataLoaded", null)).equals(not); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return prefs.getString("FirstDataLoaded", null);
    }

    @Test
    public void failedSendIsKeptAndSentAgainAtTheNextStart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("Preff", Context.MODE_PRIVATE);
        // A fixed ANDROID_ID so the device id that is kept and sent can be asserted.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
        AppFlow.home();
        // An early start date makes the wizard ask for name and phone on this start.
        prefs.edit().putString("StartDate", "2020-01-01").apply();
        SystemOptions.Update("Web-Server-IP", "http://127.0.0.1:1"); // nothing listens there

        StartUp start = Robolectric.buildActivity(StartUp.class).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.Startup_Load_Name).getVisibility());
        ((EditText) start.findViewById(R.id.Startup_IUsr_Name)).setText("Ali");
        start.next1(null);
        start.next2(null);
        ((EditText) start.findViewById(R.id.Startup_IUsr_Phone)).setText("0599000000");
        start.next3(null);
        // The kept value is '|'-separated: device id, start date, an unasserted field, name and
        // phone.
        String kept = firstDataLoaded(prefs, "null");
        String[] parts = kept.split("\\|");
        assertEquals("dev-7", parts[0]);
        // The entered name "Ali" is kept with a suffix appended.
        assertEquals("Ali_Itqan", parts[3]);
        assertEquals("0599000000", parts[4]);
        // The failed send does not block the wizard: the home still opens and the welcome toast
        // still shows.
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(start.getString(R.string.Welcome), ShadowToast.getTextOfLatestToast());

        StandIn server = new StandIn(-1, -1, 0);
        try {
            SystemOptions.Update("Web-Server-IP", "http://127.0.0.1:" + server.httpPort);
            Robolectric.buildActivity(StartUp.class).setup();
            // A fresh StartUp must find the kept value and re-send it, which turns the preference
            // into "Yes".
            assertEquals("Yes", firstDataLoaded(prefs, kept));
            // The server's recorded registrations are private, so they are read through
            // reflection.
            Field f = StandIn.class.getDeclaredField("server");
            f.setAccessible(true);
            Object s = f.get(server);
            Field r = s.getClass().getDeclaredField("registrations");
            r.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, String> sent = ((List<Map<String, String>>) r.get(s)).get(0);
            assertEquals("dev-7", sent.get("deviceid"));
            assertEquals("Ali_Itqan", sent.get("name"));
            assertEquals("0599000000", sent.get("contact"));
            // Only the first 10 characters of the kept start date are compared.
            assertTrue(sent.get("startdate").startsWith(parts[1].substring(0, 10)));
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
