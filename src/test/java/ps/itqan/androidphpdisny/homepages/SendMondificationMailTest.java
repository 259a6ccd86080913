/*
 * Checks the suggestion screen end to end, with two servers that the test starts itself. A StandIn
 * on port 80 supplies the modifications list and later holds the posted suggestion. GreenMail on a
 * loopback dynamic port receives the mail. The JVM's mail.smtp properties are pointed at GreenMail
 * before the screen opens. stop() shuts both servers and clears those properties, because system
 * properties are JVM-wide and would otherwise reach later tests.
 */
package ps.itqan.androidphpdisny.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.internet.MimeMessage;
import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;

/**
 * The about page lists the vendor's modifications; a suggestion is mailed through GMailSender to an
 * SMTP stand-in (GreenMail) on loopback and posted to the vendor's page (the server stand-in on port 80).
 */
@RunWith(RobolectricTestRunner.class)
public class SendMondificationMailTest {
    /**
     * dynamicPort lets GreenMail take a free port, which is read back when the port property is
     * set; with authentication disabled, any login the sender offers is accepted.
     */
    private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    private StandIn vendor;

    @After
    public void stop() throws Exception {
        smtp.stop();
        vendor.stop();
        for (String k : new String[]{"mail.smtp.host", "mail.smtp.port", "mail.smtp.ssl.enable"}) System.clearProperty(k);
    }

    @Test
    public void suggestionIsMailed() throws Exception {
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");   // GMailSender takes mail.* from the JVM settings
        System.setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
        System.setProperty("mail.smtp.ssl.enable", "false");
        vendor = new StandIn(-1, -1, -1).hosts(80, -1);   // vendor.example, reached through the JVM's hosts file
        // Without validated internet the app would treat the device as offline and would not fetch
        // the list or send.
        Screens.online();
        SendMondification s = (SendMondification) AppFlow.open(AppFlow.home(), "SendSuggestion", null);
        ListView mods = s.findViewById(R.id.LISTVIEW_Modifications);
        // The adapter appears only once the list has been fetched; await polls for up to 10 s.
        Screens.await(() -> mods.getAdapter() != null);
        assertEquals(2, mods.getAdapter().getCount());
        // Row 1 is the second modification, built through the adapter directly so no layout is
        // needed.
        View row = mods.getAdapter().getView(1, null, mods);   // a title and its percentage
        assertEquals("Touch POS shows item images 60%", ((TextView) row.findViewById(R.id.ModificationText)).getText() + " "
                + ((TextView) row.findViewById(R.id.ModificationProgressText)).getText());
        assertEquals(60, ((android.widget.ProgressBar) row.findViewById(R.id.ModificationProgress)).getProgress());
        // Shows the send form before its fields are filled.
        s.btn_goSend(null);
        ((EditText) s.findViewById(R.id.Snd_Modifi_Name)).setText("Sami");
        ((EditText) s.findViewById(R.id.Snd_Modifi_Text)).setText("Print the bill twice");
        s.btn_Send(null);

        // Sending happens off the test thread, so this waits up to 15 s for exactly one message.
        assertTrue(smtp.waitForIncomingEmail(15000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Android Suggestions System", m.getSubject());
        assertEquals("info@vendor.example", m.getAllRecipients()[0].toString());
        // The body carries the name and the suggestion text on consecutive CRLF-separated lines.
        assertTrue(GreenMailUtil.getBody(m).contains("Sami\r\nPrint the bill twice"));
        assertEquals("تم الإرسال بنجاح", Screens.toast("تم الإرسال بنجاح"));
        // The post to the vendor's page may finish after the toast, so the held suggestions are
        // polled until the name appears.
        Screens.await(() -> suggestions().contains("Sami"));
        assertTrue(suggestions(), suggestions().contains("\"name\":\"Sami\",\"data\":\"Print the bill twice\",\"title\":\"Android\""));
    }

    /**
     * Wraps held()'s checked exception in an AssertionError so this can run inside the
     * BooleanSupplier passed to await.
     */
    private String suggestions() {
        try {
            return vendor.held("suggestions");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
