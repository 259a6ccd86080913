package ps.itqan.androidphpdisny.homepages;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import ps.itqan.androidphpdisny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void freshInstallShowsLoginWithDefaultUsers() {
        StartUp a = Robolectric.buildActivity(StartUp.class).setup().get();
        Spinner users = a.findViewById(R.id.Startup_Spinner_UserName);
        assertEquals(2, users.getCount());
        assertEquals("المدير", users.getItemAtPosition(0).toString());
        assertEquals("المستخدم الأول", users.getItemAtPosition(1).toString());
    }

    @Test
    public void wrongPasswordStaysRightOneOpensHome() {
        StartUp a = Robolectric.buildActivity(StartUp.class).setup().get();
        EditText pass = a.findViewById(R.id.Startup_Password);
        pass.setText("wrong");
        a.StartUp_Login(null);
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2));
        assertNull(shadowOf(a).getNextStartedActivity());

        pass.setText("1");
        a.StartUp_Login(null);
        ShadowLooper.idleMainLooper(Duration.ofSeconds(2));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
