/*
 * Robolectric tests for cheques. The first seeds a cheque receipt over AccountMoneyTest's data and
 * reads the cheque register. It then narrows the list with the search fields and opens one
 * cheque's details. The second takes a photo through the cheque photo screen. It writes known
 * bytes where the camera would, and reads back, through reflection, what the local server
 * received, checking that the same bytes arrive Base64-encoded.
 */
package ps.itqan.androidphpdisny.money;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.items.DCheckImgAndCam;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.Checks.ChecksIn;

/** Cheque register and its filter, cheque photos sent to the server. */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    /**
     * Reads columns text1 to text5 of every child, the header row at index 0 included, joined by
     * '|'.
     */
    static List<String> shown(Activity a) {
        ViewGroup rows = a.findViewById(R.id.CheckIn_LinearScroll);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5})
                sb.append(sb.length() == 0 ? "" : "|").append(((TextView) rows.getChildAt(i).findViewById(id)).getText());
            out.add(sb.toString());
        }
        return out;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chequeRegisterListsTheBoxsChequesAndFiltersThem() {
        MainActivity home = AccountMoneyTest.seed();
        DBVariables.database.execSQL("INSERT INTO Money VALUES (9,'MoneyIn','سند قبض','2024-02-12 10:00:00','2024-02-12 10:00:00',1,1,1,3,'','','',0,'Y')");
        // Both detail lines of receipt 9 carry 91, the value the cheques hold in their MoneyId
        // column.
        DBVariables.database.execSQL("INSERT INTO MoneyDet VALUES (9,1,'1001','شيكات','Checks',0,80,91,0),(9,2,'203','شيكات','Checks',80,0,91,0)");
        DBVariables.database.execSQL("INSERT INTO ChecksDet(CheckId,MoneyId,Status,CheckDate,CheckValue,ChId,BankId,CheckString,AccountOwnerNo) VALUES"
                + " (1,91,'In','2024-03-01',50,'C1',1,'Owner A','111'),(2,91,'In','2024-04-01',30,'C2',4,'Owner B','222')");
        DBVariables.database.execSQL("INSERT INTO Currency VALUES (1,'شيكل',1)");
        MainActivity.ChooseForm(home, "Checks", null);
        // The activity is built from the intent ChooseForm started, so it gets the same extras the
        // app passes.
        ActivityController<ChecksIn> c = Robolectric.buildActivity(ChecksIn.class, shadowOf(home).getNextStartedActivity());
        // Robolectric reports no focused view unless told; on a device the layout's requestFocus gives one
        shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getDecorView());
        ChecksIn a = c.setup().get();
        String head = "الرقم|ت. استحقاق|البنك|القيمة|النوع";
        // Each number starts with the right-to-left mark U+200F and ends with a space; the bank
        // ids are shown as bank names.
        assertEquals(Arrays.asList(head, "\u200fC1 |2024-03-01|بنك الأردن|50|وارد", "\u200fC2 |2024-04-01|البنك العربي|30|وارد"), shown(a));
        ShadowLooper.idleMainLooper();
        // NATIVE graphics mode measures text with real fonts, so the line count reflects real
        // wrapping after the layout pass.
        assertEquals(1, ((TextView) ((ViewGroup) a.findViewById(R.id.CheckIn_LinearScroll)).getChildAt(1).findViewById(R.id.text2)).getLineCount());   // the date on one line
        a.OpenSearcher(null);
        ((TextView) a.findViewById(R.id.CheckIn_ChId)).setText("C2");
        // Searching by the exact number C2 leaves only that cheque under the header.
        a.Search(null);
        assertEquals(Arrays.asList(head, "\u200fC2 |2024-04-01|البنك العربي|30|وارد"), shown(a));
        // number or owner text, and the value too
        ((TextView) a.findViewById(R.id.CheckIn_ChId)).setText("C");
        ((TextView) a.findViewById(R.id.CheckIn_CheckString)).setText("Owner");
        ((TextView) a.findViewById(R.id.CheckIn_Total)).setText("30");
        // Both numbers contain "C" and both owners contain "Owner", so only the value 30 drops C1.
        a.Search(null);
        assertEquals(Arrays.asList(head, "\u200fC2 |2024-04-01|البنك العربي|30|وارد"), shown(a));
        ((ViewGroup) a.findViewById(R.id.CheckIn_LinearScroll)).getChildAt(1).performClick();
        StringBuilder detail = new StringBuilder();
        for (int id : new int[]{R.id.CheckIn_DetailChId, R.id.CheckIn_DetailAccString, R.id.CheckIn_DetailAccOwnNum, R.id.CheckIn_DetailCurr})
            detail.append(((TextView) a.findViewById(id)).getText()).append('|');
        // The account name comes from the receipt's account 1001, the owner number from the
        // cheque, and the currency from Currency row 1.
        assertEquals("C2|Customer A|222|شيكل|", detail.toString());
    }

    @Test
    public void aChequePhotoTakenIsSentToTheServer() throws Exception {
        StandIn server = new StandIn(-1, 12347, -1);   // the photo screen's port is fixed in code
        // The server is stopped in finally, so it stops even when an assertion fails.
        try {
            MainActivity home = AppFlow.home();
            // The address is committed before the screen opens, so the upload goes to the local
            // machine.
            home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").commit();
            Activity a = AppFlow.open(home, "CheckPhotography", null);
            // Before any photo, the status view is not shown.
            assertEquals(View.GONE, a.findViewById(R.id.Dchecks_Image_Status).getVisibility());

            ((DCheckImgAndCam) a).TakePhoto(null);
            // TakePhoto starts the camera intent, and its EXTRA_OUTPUT Uri gives the file the
            // photo must be written to.
            Intent camera = shadowOf(a).getNextStartedActivity();
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
            Files.write(new File(out.getPath()).toPath(), jpeg);
            // Returning RESULT_OK to the screen makes it read the file and start the upload.
            shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);

            // The received map is private inside the server object, so reflection reads it by the
            // field names server and received.
            Field f = StandIn.class.getDeclaredField("server");
            f.setAccessible(true);
            Object s = f.get(server);
            Field r = s.getClass().getDeclaredField("received");
            r.setAccessible(true);
            Map<?, ?> received = (Map<?, ?>) r.get(s);
            // The upload runs off the main thread, so this polls up to 50 times at 100 ms, about
            // five seconds, for the checkImages key.
            for (int i = 0; i < 50 && !received.containsKey("checkImages"); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            List<?> images = (List<?>) received.get("checkImages");
            assertEquals(1, images.size());
            // The one image received must decode from Base64 back to exactly the bytes written.
            assertArrayEquals(jpeg, Base64.decode((String) images.get(0), Base64.DEFAULT));
        } finally {
            server.stop();
        }
    }
}
