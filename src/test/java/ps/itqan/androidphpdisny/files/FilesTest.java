/*
 * Attaches files to a sale invoice and to a receipt voucher from Customer A's statement, and
 * checks that they land on disk under that document. Each test long-presses a statement row to
 * reach the attachments screen and feeds files through the picker or the camera, delivering their
 * results by hand. It then saves and rebuilds the screen from the same intent to count what it
 * lists.
 */
package ps.itqan.androidphpdisny.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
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
import java.io.OutputStream;
import java.nio.file.Files;

import droidninja.filepicker.PickerActivity;
import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.AccountMoneyTest;

/** Attachments picked for an invoice or a voucher from its statement row are saved under it. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /** Long-presses row `row` of Customer A's statement and picks "add attachments" in its menu. */
    private static Activity addAttachments(int row) {
        // The picker flow reads shared storage, so the permission is granted before anything
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = AccountMoneyTest.seed();
        Activity statement = AppFlow.open(home, "AccountMoney", null);
        ListView list = statement.findViewById(R.id.LISTVIEW_AcountMoney);
        // Finds Customer A's row by its shown text, then clicks it to list that account's
        // movements.
        int pos = AccountMoneyTest.shown(statement).indexOf("Customer A|70.0|");
        list.performItemClick(list.getChildAt(pos), pos, pos);
        AccountMoneyTest.shown(statement);
        // Row 0 of the movements is the sale and row 1 the receipt voucher; item 0 of the
        // long-press menu adds attachments.
        list.getChildAt(row).performLongClick();
        ShadowLooper.idleMainLooper();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        return statement;
    }

    @Test
    public void aDocumentPickedForAnInvoiceIsSavedUnderIt() throws Exception {
        Activity statement = addAttachments(0);   // the sale
        Activity files = AppFlow.follow(statement);
        assertEquals("*5", files.getIntent().getStringExtra("InvoiceId"));
        assertEquals("فاتورة  بيع # 5", ((TextView) files.findViewById(R.id.file_name)).getText().toString());

        byte[] bytes = "%PDF-1.4 contract".getBytes("UTF-8");
        pick(files, R.id.pick_doc, "contract.pdf", bytes);
        files.findViewById(R.id.pick_Save).performClick();

        // Files are named id_order.extension, so the first file of invoice 5 is Invoices/5_0.pdf
        // in the app's documents folder.
        File saved = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Invoices/5_0.pdf");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A fresh screen for the same intent lists the saved file, showing that the list is read
        // back from storage.
        Activity again = Robolectric.buildActivity(files.class, files.getIntent()).setup().get();
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void aCameraPhotoAGalleryPictureAndADocumentAttachedToAVoucherAreAllSaved() throws Exception {
        Activity statement = addAttachments(1);   // the receipt voucher
        // Waits up to 100 × 20 ms = 2 s for the screen to be started.
        for (int i = 0; i < 100 && shadowOf(statement).peekNextStartedActivity() == null; i++)
            Thread.sleep(20);   // vouchers open their menu's screens from a background thread
        Activity files = AppFlow.follow(statement);
        assertEquals("*7", files.getIntent().getStringExtra("MoneyId"));
        assertEquals("سند قبض # 7 - نقدي", ((TextView) files.findViewById(R.id.file_name)).getText().toString());

        files.findViewById(R.id.pick_photoCam).performClick();
        Intent camera = shadowOf(files).getNextStartedActivity();
        byte[] shot = "camera jpeg".getBytes("UTF-8");
        // EXTRA_OUTPUT tells the camera where to write. The test writes the bytes there itself,
        // then reports RESULT_OK with no data, as a camera app does.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());   // the camera app writes through the provider, not by a path into this app
        try (OutputStream o = files.getContentResolver().openOutputStream(out)) {
            o.write(shot);
        }
        shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);
        byte[] picture = "gallery jpeg".getBytes("UTF-8");
        pick(files, R.id.pick_photo, "picture.jpg", picture);
        byte[] doc = "%PDF-1.4 receipt".getBytes("UTF-8");
        pick(files, R.id.pick_doc, "receipt.pdf", doc);
        files.findViewById(R.id.pick_Save).performClick();

        // Numbers follow pick order across kinds: the camera photo is 7_0, the gallery picture 7_1
        // and the document 7_2.
        File dir = new File(files.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Money");
        assertArrayEquals(shot, Files.readAllBytes(new File(dir, "7_0.jpg").toPath()));
        assertArrayEquals(picture, Files.readAllBytes(new File(dir, "7_1.jpg").toPath()));
        assertArrayEquals(doc, Files.readAllBytes(new File(dir, "7_2.pdf").toPath()));
        Activity again = Robolectric.buildActivity(files.class, files.getIntent()).setup().get();
        RecyclerView grid = again.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {   // every thumbnail shows, the photos' once Glide has loaded them
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.iv_photo);
            // Each thumbnail gets up to 500 × 20 ms = 10 s, with the looper idled between tries so
            // that Glide's posted result reaches the view.
            for (int t = 0; t < 500 && thumbnail.getDrawable() == null; t++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertNotNull(thumbnail.getDrawable());
        }
    }

    /** Picks one file through the picker that the button opens. */
    private static void pick(Activity files, int button, String name, byte[] bytes) throws Exception {
        files.findViewById(button).performClick();
        Intent toPicker = shadowOf(files).getNextStartedActivity();
        // The picker screen itself starts another activity to choose the file; that activity's
        // result is a file URI to a copy written in the cache dir.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get();
        Intent open = shadowOf(picker).getNextStartedActivity();
        File f = new File(files.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The picker's own result code and intent are passed back to the attachments screen
        // against the intent that opened the picker.
        shadowOf(files).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
