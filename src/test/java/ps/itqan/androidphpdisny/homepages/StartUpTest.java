/*
 * Exercises the StartUp screen in two ways. On a fresh install it logs in as the default user and
 * starts MainActivity with no input. Once the Login-User option is set to -1, it lists the users
 * in a spinner and accepts only the right password.
 */
package ps.itqan.androidphpdisny.homepages;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void freshInstallLogsInTheDefaultLoginUser() {
        // setup() takes the activity through create, start and resume, so the automatic login has
        // already run when the started intent is read.
        StartUp a = Robolectric.buildActivity(StartUp.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("المدير", UserParameter.CurrentUser.UserString);
    }

    @Test
    public void loginScreenListsUsersRefusesWrongPasswordAcceptsRightOne() {
        // A first start, as on a fresh install, comes before the option is changed; its launch of
        // MainActivity is consumed and ignored.
        shadowOf(Robolectric.buildActivity(StartUp.class).setup().get()).getNextStartedActivity();
        MySqlGlobal.setval("OptionVal", "-1", "SystemOptions", "OptionDesc", "Login-User");
        UserParameter.CurrentUser = new Users(); // the next start is a new process: nobody logged in
        StartUp a = Robolectric.buildActivity(StartUp.class).setup().get();
        Spinner users = a.findViewById(R.id.Startup_Spinner_UserName);
        // Two users, in this order, so position 0 is the one selected by default when the
        // passwords are tried.
        assertEquals(2, users.getCount());
        assertEquals("المدير", users.getItemAtPosition(0).toString());
        assertEquals("المستخدم الأول", users.getItemAtPosition(1).toString());

        // the chosen user is painted white: the spinner is dark behind it; the password is hidden
        assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) users.getBackground()).getColor()) < 0.3f);
        EditText pass = a.findViewById(R.id.Startup_Password);
        assertTrue(pass.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        pass.setText("wrong");
        a.StartUp_Login(null);
        // Advances the main looper clock by 2 s so that delayed work from the login attempt runs
        // before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A wrong password starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        pass.setText("1");
        a.StartUp_Login(null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A successful login finishes StartUp as well as starting MainActivity.
        assertTrue(a.isFinishing());
    }
}
