/*
 * Checks the suggestion form without a network: a form with an empty note is refused and the
 * screen stays open, while a complete form is stored in the Preff preferences under two keys and
 * the screen finishes.
 */
package ps.itqan.androidphpdisny.homepages;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendMondificationTest {

    @Test
    public void suggestionQueuedWhileOffline() {
        MainActivity home = AppFlow.home();
        SendMondification s = (SendMondification) AppFlow.open(home, "SendSuggestion", null);
        assertTrue(((android.widget.TextView) s.findViewById(R.id.textAbout)).getText().toString().startsWith("محاسبة المتجر"));   // the about text
        // Reveals the send form, which is hidden until this is called.
        s.btn_goSend(null);
        assertEquals(View.VISIBLE, s.findViewById(R.id.SendModification).getVisibility());

        ((EditText) s.findViewById(R.id.Snd_Modifi_Name)).setText("Sami");
        s.findViewById(R.id.button2).performClick(); // no note: refused
        assertEquals("قم بتعبئة جميع الحقول", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        // With no active network info, the app sees no connection and stores the suggestion
        // instead of sending it.
        shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) s.findViewById(R.id.Snd_Modifi_Text)).setText("Print the date");
        s.findViewById(R.id.button2).performClick();
        assertEquals("سيتم إرسال المقترح حين الإتصال بالإنترنت", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        SharedPreferences p = s.getSharedPreferences("Preff", 0);
        // The Modifications entry ends with the name and note on their own lines, followed by the
        // separator and the text null.
        assertTrue(p.getString("Modifications", "").endsWith("\nSami\nPrint the date" + AndVars.SEP + "null"));
        // Pattern.quote makes the separator match literally, since String.split takes a regex;
        // queued[0] is not checked.
        String[] queued = p.getString("Modifications1", "").split(java.util.regex.Pattern.quote(String.valueOf(AndVars.SEP)));
        assertEquals("Sami", queued[1]);
        assertEquals("Print the date", queued[2]);
        assertEquals("Android", queued[3]);
    }
}
