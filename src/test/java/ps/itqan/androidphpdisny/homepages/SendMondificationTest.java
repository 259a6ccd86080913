package ps.itqan.androidphpdisny.homepages;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendMondificationTest {

    @Test
    public void suggestionQueuedWhileOffline() {
        MainActivity home = AppFlow.home();
        SendMondification s = (SendMondification) AppFlow.open(home, "SendSuggestion", null);
        assertTrue(((android.widget.TextView) s.findViewById(R.id.textAbout)).getText().toString().startsWith("محاسبة المتجر"));   // the about text
        s.btn_goSend(null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.SendModification).getVisibility());

        ((EditText) s.findViewById(R.id.Snd_Modifi_Name)).setText("Sami");
        s.findViewById(R.id.button2).performClick(); // no note: refused
        assertEquals("قم بتعبئة جميع الحقول", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) s.findViewById(R.id.Snd_Modifi_Text)).setText("Print the date");
        s.findViewById(R.id.button2).performClick();
        assertEquals("سيتم إرسال المقترح حين الإتصال بالإنترنت", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        SharedPreferences p = s.getSharedPreferences("Preff", 0);
        assertTrue(p.getString("Modifications", "").endsWith("\nSami\nPrint the date" + AndVars.SEP + "null"));
        String[] queued = p.getString("Modifications1", "").split(java.util.regex.Pattern.quote(String.valueOf(AndVars.SEP)));
        assertEquals("Sami", queued[1]);
        assertEquals("Print the date", queued[2]);
        assertEquals("Android", queued[3]);
    }

    /** A one-message SMTP listener on loopback: GMailSender takes host and port from mail.* properties. */
    private static Thread smtp(ServerSocket server, StringBuilder got) {
        Thread t = new Thread(() -> {
            try (Socket c = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(c.getOutputStream(), StandardCharsets.UTF_8);
                out.write("220 ok\r\n");
                out.flush();
                boolean data = false;
                for (String l; (l = in.readLine()) != null; out.flush()) {
                    if (data) {
                        if (l.equals(".")) { data = false; out.write("250 ok\r\n"); } else got.append(l).append('\n');
                    } else if (l.startsWith("DATA")) { data = true; out.write("354 go\r\n"); }
                    else if (l.startsWith("QUIT")) { out.write("221 bye\r\n"); out.flush(); return; }
                    else out.write("250 ok\r\n");
                }
            } catch (IOException ignored) {
            }
        });
        t.start();
        return t;
    }

    @Test
    public void suggestionMailedWhenOnline() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        StringBuilder got = new StringBuilder();
        Thread listener = smtp(server, got);
        try {
            SendMondification s = (SendMondification) AppFlow.open(AppFlow.home(), "SendSuggestion", null);
            ConnectivityManager cm = (ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
            s.btn_goSend(null);
            ((EditText) s.findViewById(R.id.Snd_Modifi_Name)).setText("Sami");
            ((EditText) s.findViewById(R.id.Snd_Modifi_Text)).setText("Print the date");
            s.findViewById(R.id.button2).performClick();
            assertEquals("يتم الآن الإرسال", ShadowToast.getTextOfLatestToast());
            listener.join(20000);
            for (int i = 0; i < 100 && !"تم الإرسال بنجاح".equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(50); // the mail thread posts its toast after the listener's last reply
                ShadowLooper.idleMainLooper();
            }
            assertEquals("تم الإرسال بنجاح", ShadowToast.getTextOfLatestToast());
            assertTrue(got.toString(), got.toString().contains("Subject: Android Suggestions System"));
            assertTrue(got.toString().contains("\nSami\nPrint the date"));
            assertNull(s.getSharedPreferences("Preff", 0).getString("Modifications", null));
        } finally {
            server.close();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.ssl.enable");
        }
    }
}
