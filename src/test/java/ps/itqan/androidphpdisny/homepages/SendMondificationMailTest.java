package ps.itqan.androidphpdisny.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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

/** J49: a suggestion is mailed through GMailSender to an SMTP stand-in (GreenMail) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SendMondificationMailTest {
    private final GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @After
    public void stop() {
        smtp.stop();
        for (String k : new String[]{"mail.smtp.host", "mail.smtp.port", "mail.smtp.ssl.enable"}) System.clearProperty(k);
    }

    @Test
    public void suggestionIsMailed() throws Exception {
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");   // GMailSender takes mail.* from the JVM settings
        System.setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
        System.setProperty("mail.smtp.ssl.enable", "false");
        Screens.online();
        SendMondification s = (SendMondification) AppFlow.open(AppFlow.home(), "SendSuggestion", null);
        s.btn_goSend(null);
        ((EditText) s.findViewById(R.id.Snd_Modifi_Name)).setText("Sami");
        ((EditText) s.findViewById(R.id.Snd_Modifi_Text)).setText("Print the bill twice");
        s.btn_Send(null);

        assertTrue(smtp.waitForIncomingEmail(15000, 1));
        MimeMessage m = smtp.getReceivedMessages()[0];
        assertEquals("Android Suggestions System", m.getSubject());
        assertEquals("info@vendor.example", m.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(m).contains("Sami\r\nPrint the bill twice"));
        assertEquals("تم الإرسال بنجاح", Screens.toast("تم الإرسال بنجاح"));
    }
}
