package ps.itqan.androidphpdisny.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.adapters.JSONParser;

import java.util.Arrays;

/** Export: the phone directory goes to the server over the sync socket as a "Dialler" session; Sync: to the SMS gateway. */
@RunWith(RobolectricTestRunner.class)
public class DiallerExportTest {
    private StandIn server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void numbersAreExported() throws Exception {
        server = new StandIn(0, -1, -1);
        MainActivity home = AppFlow.home();
        home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").putString("PORTNUM", "" + server.syncPort).commit();
        AccountNumbers n = new AccountNumbers();
        n.AccountNumber = "0599123456";
        n.AccountString = "Rami";
        n.Insert();
        Activity dialler = AppFlow.open(home, "Dialler", null);
        shadowOf(dialler).clickMenuItem(R.id.Dialler_item_Export);
        assertEquals("تم تصدير البيانات بنجاح", Screens.toast("تم تصدير البيانات بنجاح"));
        assertEquals("[D0599123456,Rami,]", server.held("numbers"));
    }

    @Test
    public void syncTakesAGatewayGroupWhoseLastContactHasNoNumber() throws Exception {
        // No hosts are served yet, so the first sync below has no gateway to reach.
        server = new StandIn(-1, -1, -1);
        MainActivity home = AppFlow.home();
        SystemOptions.Update("SMS-USERNAME", "sms-user");
        SystemOptions.Update("SMS-PASSWORD", "sms-pass");
        Activity dialler = AppFlow.open(home, "Dialler", null);
        shadowOf(dialler).clickMenuItem(R.id.Dialler_item_Sync);   // the gateway not reached: no reply, and no success
        assertNotEquals("تمت العملية بنجاح", ShadowToast.getTextOfLatestToast());
        server.hosts(-1, 443);
        // Sets the gateway group directly. The numbers list ends with a comma, so Huda gets
        // 0561234567 and Nada, the last name, has no number.
        new JSONParser().makeHttpRequest("https://sms-gateway.example/apps/sms/groupapi.php", "POST", Arrays.asList(
                new BasicNameValuePair("username", "sms-user"), new BasicNameValuePair("password", "sms-pass"),
                new BasicNameValuePair("Numbers", "0561234567,"), new BasicNameValuePair("Names", "Huda,Nada")));
        shadowOf(dialler).clickMenuItem(R.id.Dialler_item_Sync);
        assertEquals("تمت العملية بنجاح", Screens.toast("تمت العملية بنجاح"));
        // Only Huda is kept, under her number with its leading 0 replaced by 972, giving
        // 972561234567; Nada is dropped.
        assertEquals("{972561234567=Huda}", Screens.smsGroup().toString());
    }

    @Test
    public void syncKeepsTheDirectoryNameOverTheGatewayOne() throws Exception {
        server = new StandIn(-1, -1, -1).hosts(-1, 443);
        MainActivity home = AppFlow.home();
        SystemOptions.Update("SMS-USERNAME", "sms-user");
        SystemOptions.Update("SMS-PASSWORD", "sms-pass");
        AccountNumbers n = new AccountNumbers();
        n.AccountNumber = "0561234567";   // the gateway holds it as Huda
        n.AccountString = "Huda Salem";
        n.Insert();
        Activity dialler = AppFlow.open(home, "Dialler", null);
        shadowOf(dialler).clickMenuItem(R.id.Dialler_item_Sync);
        assertEquals("تمت العملية بنجاح", Screens.toast("تمت العملية بنجاح"));
        // Omar comes from the gateway's own group, while the local name Huda Salem replaces the
        // gateway's Huda for the same number.
        assertEquals("{972561234567=Huda Salem, 972598765432=Omar}", Screens.smsGroup().toString());
    }
}
