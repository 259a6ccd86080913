/*
 * Drives the MINOUT receipt screen under Robolectric against a local database. setUp opens the
 * database, loads default options and banks, seeds three accounts and sets a current user whose
 * default cash and cheque boxes are 201 and 203. Each test starts the screen with open, fills the
 * static fields of MMain and the rows of MPAGE2.ScrollLayout, calls Save, then reads Money,
 * MoneyDet and ChecksDet back with MySqlGlobal.getval or VouchersTest.rows. The form fields are
 * statics that open sets up, so in each test open must run before cheque or any MMain field is
 * touched.
 */
package ps.itqan.androidphpdisny.money.InOutNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.itqan.androidphpdisny.money.VouchersTest.rows;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;

/** Receipt voucher with cash and cheques, and the photos of a cheque. */
@RunWith(RobolectricTestRunner.class)
public class MINOUTTest {

    private Context ctx;
    /**
     * Name of bank 1 as Bank.retreiveBankString gives it after DefBank; the tests type it into the
     * cheque rows, and the first test expects BankId 1 back in ChecksDet.
     */
    private String bank;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Opening DBVariables makes DBVariables.database available, and every insert and query
        // below goes through it, so this step comes first.
        new DBVariables(ctx).open();
        SystemOptions.LoadDefOptions();
        // The default bank rows must exist before retreiveBankString reads bank 1.
        Bank.DefBank(DBVariables.database);
        bank = Bank.retreiveBankString("1");
        // 201 and 203 are the cash and cheque boxes given to the user below, and 1001 is the
        // customer the vouchers name; the expected MoneyDet rows use these ids.
        for (String[] a : new String[][]{{"201", "Cash box"}, {"203", "Cheques box"}, {"1001", "Customer A"}})
            DBVariables.database.execSQL("INSERT INTO Accounts(AccountId,AccountString) VALUES (?,?)", a);
        Users u = new Users();
        u.DefMoneyBox = "201";
        u.DefCheckInBox = "203";
        // Set before any test opens the screen; the saved debit lines use 201 for cash and 203 for
        // cheques, matching these defaults.
        UserParameter.CurrentUser = u;
    }

    /**
     * Starts MINOUT with the receipt form type and adds MoneyId only to reopen a saved voucher, so
     * null gives a new one; idling the main looper lets posted work finish before the test reads
     * the static fields.
     */
    private MINOUT open(String moneyId) {
        Intent i = new Intent(ctx, MINOUT.class).putExtra("FormType", "سند قبض");
        if (moneyId != null) i.putExtra("MoneyId", moneyId);
        MINOUT a = Robolectric.buildActivity(MINOUT.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Fills cheque row number row through the ViewHolder stored as the tag of that child of
     * MPAGE2.ScrollLayout; the row must already exist, so open has to run first.
     */
    private static void cheque(int row, String no, String bank, String value) {
        MPAGE2.ViewHolder vh = (MPAGE2.ViewHolder) MPAGE2.ScrollLayout.getChildAt(row).getTag();
        vh.txt_checkNo.setText(no);
        vh.BankName.setText(bank);
        vh.Value.setText(value);
    }

    @Test
    public void receiptWithCashAndTwoChequesSavesMoneyDetailsAndCheques() {
        MINOUT a = open(null);
        MMain.AutoCompleteAccName.setText("Customer A");
        // The cash amount; it becomes the 100 on the Cash lines below.
        MMain.EdT_Dof3a.setText("100");
        cheque(0, "C1", bank, "50");
        cheque(1, "C2", bank, "30");
        // cheque total rule: the total is the sum of the cheque rows
        assertEquals("80.0", MMain.EdT_ChecksTot.getText().toString());

        a.Save();

        assertEquals("1", MySqlGlobal.getval("count(*)", "Money", "MoneyType = 'MoneyIn'"));
        String id = MySqlGlobal.getval("MoneyId", "Money", "1 = 1");
        // Cheque link key, the voucher id times ten plus one: MoneyId 1 gives 11. Both Checks
        // lines carry it, and the ChecksDet rows use it as their MoneyId.
        long key = Long.parseLong(id) * 10 + 1;
        // Two balanced pairs in DetId order: customer 1001 credited and cash box 201 debited 100,
        // then the customer credited and cheque box 203 debited the cheque total 50 + 30 = 80.
        assertEquals(java.util.Arrays.asList(
                "1|1001|Cash|0|100|0", "2|201|Cash|100|0|0",
                "3|1001|Checks|0|80|" + key, "4|203|Checks|80|0|" + key),
                rows("SELECT DetId,theAccountId,MoneyDetType,MoneyPos,MoneyNeg,Checks FROM MoneyDet WHERE MoneyId = ? ORDER BY DetId", id));
        // Both cheques are stored with status In and bank 1, found by the key rather than by the
        // voucher id.
        assertEquals(java.util.Arrays.asList("C1|50|In|1", "C2|30|In|1"),
                rows("SELECT ChId,CheckValue,Status,BankId FROM ChecksDet WHERE MoneyId = ? ORDER BY ChId", "" + key));
    }

    @Test
    public void savedVoucherReopensAndSavesInPlaceKeepingChequeIds() {
        MINOUT a = open(null);
        MMain.AutoCompleteAccName.setText("Customer A");
        cheque(0, "C1", bank, "50");
        a.Save();
        String id = MySqlGlobal.getval("MoneyId", "Money", "1 = 1");
        // Kept so the second save can be checked to update this cheque row instead of adding a new
        // one.
        String checkId = MySqlGlobal.getval("CheckId", "ChecksDet", "1 = 1");

        // Reopening by MoneyId has to reload the account name and rebuild the cheque total from
        // the saved row.
        MINOUT b = open(id);
        assertEquals("Customer A", MMain.AutoCompleteAccName.getText().toString());
        assertEquals("50.0", MMain.EdT_ChecksTot.getText().toString());
        // Only the value changes, from 50 to 70.
        cheque(0, "C1", bank, "70");
        b.Save();

        // Still one voucher and only the Checks pair, since there is no cash, and the single
        // cheque keeps its CheckId with the new value.
        assertEquals("1", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));
        assertEquals("2", MySqlGlobal.getval("count(*)", "MoneyDet", "1 = 1"));
        assertEquals(java.util.Arrays.asList(checkId + "|70"), rows("SELECT CheckId,CheckValue FROM ChecksDet"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real decoding, as screenshots draw it
    public void aChequePhotoTakenFromItsRowShowsInThePreview() throws Exception {
        MINOUT a = open(null);
        // The row's image button opens a photo dialog, and its first picture button starts a
        // camera intent that carries an EXTRA_OUTPUT Uri.
        MPAGE2.ScrollLayout.getChildAt(0).findViewById(R.id.Sub_Page2_Img5).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_btnPic1).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An 8 by 6 solid red JPEG is written where the camera would save, then RESULT_OK is
        // delivered as if the camera had returned.
        BufferedImage red = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 6; y++) red.setRGB(x, y, 0xFF0000);
        try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
            ImageIO.write(red, "jpg", o);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView preview = d.findViewById(R.id.imageView1);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // A width of 8 shows that the written file was decoded into the preview; JPEG is lossy, so
        // the centre pixel is checked within margins, not as exact red.
        assertEquals(8, shown.getWidth());
        int pixel = shown.getPixel(4, 3);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }

    @Test
    public void zeroRowsAreNotChequesAndAZeroVoucherIsRefused() {
        MINOUT a = open(null);
        MMain.AutoCompleteAccName.setText("Customer A");
        // With no cash and a single cheque of 0, the total is zero and Save writes no voucher.
        cheque(0, "C1", bank, "0");
        a.Save();
        assertEquals("0", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));

        // Cash 10 against an account name that was never seeded: still nothing is saved.
        MMain.AutoCompleteAccName.setText("Nobody");
        MMain.EdT_Dof3a.setText("10");
        a.Save();
        assertEquals("0", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));
    }
}
