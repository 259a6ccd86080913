package ps.itqan.androidphpdisny.homepages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.JSONParser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Test host part: taps on ExportImportAcc's menu and dialogs as a user does, and waits for replies. */
final class Screens {
    private Screens() {
    }

    /** The device's network reports validated internet access (Robolectric's default network does not). */
    static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Taps the ExportImportAcc menu row with this label. */
    static void menu(Activity a, String label) {
        ListView lv = a.findViewById(R.id.ExpImp_listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).toString().equals(label)) {
                lv.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no menu row " + label);
    }

    /** In the dialog on top: ticks (or taps) the rows with these labels, then presses its OK button if it has one. */
    static void choose(String... labels) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = d.getListView();
        for (String l : labels)
            for (int i = 0; lv != null && i < lv.getAdapter().getCount(); i++)
                if (lv.getAdapter().getItem(i).toString().trim().equals(l) && !lv.isItemChecked(i)) lv.performItemClick(null, i, i);
        if (d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE)
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row at this position of the list dialog on top. */
    static void chooseAt(int row) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        lv.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (clock moving) until the condition holds or 10 s pass. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for a toast with this text and returns the latest toast text. */
    static String toast(String expected) throws InterruptedException {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    /** From home: Import screen, local import of the ticked sections from the server set in Preff; back to the screen. */
    static Activity importAll(MainActivity home, String... sections) throws InterruptedException {
        Activity a = AppFlow.open(home, "Import", null);
        menu(a, "استيراد بيانات محلي");
        choose(sections);
        if (ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() == null)
            choose();   // "سيتم حذف جميع البيانات": confirm
        toast("تم إستيراد البيانات بنجاح");
        return a;
    }

    /** The gateway user's group as the SMS gateway now holds it (number -> name), asked at the code's fixed URL. */
    static Map<String, String> smsGroup() throws Exception {
        JSONObject o = new JSONObject(new JSONParser().makeHttpRequest("https://sms-gateway.example/apps/sms/groupapi.php", "POST",
                Arrays.asList(new BasicNameValuePair("username", "sms-user"), new BasicNameValuePair("password", "sms-pass"))));
        String[] names = o.getString("Names").split(","), numbers = o.getString("Numbers").split(",");
        Map<String, String> m = new TreeMap<>();
        for (int i = 0; i < numbers.length; i++) m.put(numbers[i], names[i]);
        return m;
    }
}
