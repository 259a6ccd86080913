package ps.itqan.androidphpdisny.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import droidninja.filepicker.PickerActivity;
import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.AccountMoneyTest;

/** An attachment picked for an invoice from its statement row is saved under that invoice (J28). */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void aDocumentPickedForAnInvoiceIsSavedUnderIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = AccountMoneyTest.seed();
        Activity statement = AppFlow.open(home, "AccountMoney", null);
        ListView list = statement.findViewById(R.id.LISTVIEW_AcountMoney);
        int pos = AccountMoneyTest.shown(statement).indexOf("Customer A|70.0|");
        list.performItemClick(list.getChildAt(pos), pos, pos);
        AccountMoneyTest.shown(statement);
        list.getChildAt(0).performLongClick();   // the sale
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);            // add attachments
        Activity files = AppFlow.follow(statement);
        assertEquals("*5", files.getIntent().getStringExtra("InvoiceId"));
        assertEquals("فاتورة  بيع # 5", ((TextView) files.findViewById(R.id.file_name)).getText().toString());

        files.findViewById(R.id.pick_doc).performClick();
        Intent toPicker = shadowOf(files).getNextStartedActivity();
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get();
        Intent openDoc = shadowOf(picker).getNextStartedActivity();
        File doc = new File(files.getCacheDir(), "contract.pdf");
        byte[] bytes = "%PDF-1.4 contract".getBytes("UTF-8");
        Files.write(doc.toPath(), bytes);
        shadowOf(picker).receiveResult(openDoc, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        shadowOf(files).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        files.findViewById(R.id.pick_Save).performClick();

        File saved = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Invoices/5_0.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        Activity again = Robolectric.buildActivity(files.class, files.getIntent()).setup().get();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
