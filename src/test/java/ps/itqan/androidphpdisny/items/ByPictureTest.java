/*
 * Covers the sale-by-picture and order-by-picture screens. open() seeds a category, one item and a
 * customer, then opens the screen named by the form label; tapPlus() taps + on the first card. The
 * sale tests print through the BluetoothPrinter shadow: printed() returns what reached the printer
 * at the given address while its block ran. They then read the saved order, its lines and its
 * money rows back from the local database. The order test changes the screen settings, adds
 * quantity through the item preview dialog, and waits for the PDF share chooser.
 */
package ps.itqan.androidphpdisny.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.BluetoothPrinter;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Seed;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.items.ItemPicLoader.ItemByPicture;

/** Sell and order by picture: tap item cards, save the order (and an invoice's money), settings, PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPrinter.class)
public class ByPictureTest {

    /** Category 12 "Drinks" holding Cola (1201) at 2.0, and a customer; then the screen of form. */
    private static ItemByPicture open(String form) {
        MainActivity home = AppFlow.home();
        Seed.item("12", "Drinks", "c_cont", 0);
        Seed.item("1201", "Cola", "a_store", 2.0);
        Seed.account("C1", "Customer One");
        return (ItemByPicture) AppFlow.open(home, form, null);
    }

    /** Taps + on the first card shown, times times. */
    private static void tapPlus(ItemByPicture a, int times) {
        RecyclerView grid = a.findViewById(R.id.gallery_recycler);
        // Lets the grid lay out its cards; before that, getChildAt(0) has no card to return.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < times; i++) grid.getChildAt(0).findViewById(R.id.InfoInc).performClick();
    }

    @Test
    public void sellByPictureSavesTheInvoiceAndItsMoneyAndPrintsIt() throws Exception {
        ItemByPicture a = open("بيع بالصور");
        tapPlus(a, 2);
        // Two taps at 2.0 each give a total of 4.0.
        assertEquals("4.0", ((TextView) a.findViewById(R.id.LeftLayout_txt_TotV)).getText().toString());
        ((TextView) a.findViewById(R.id.Ord_Pic_txt_AccStr)).setText("Customer One");
        String printed = BluetoothPrinter.printed("00:00:5E:00:53:01", () -> {
            a.findViewById(R.id.btnPrint).performClick();   // saves, then offers the prints
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // "طباعة 1"
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // "ضريبة"
        });
        assertTrue(printed.contains("Customer One"));
        assertTrue(printed.contains("Cola"));

        Orders o = new Orders();
        // Loads the order saved for account C1.
        o.retreiveOrderAccId("C1");
        assertEquals("ISell", o.OrderType);
        OrdersDet line = OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0);
        // One line for item 1201: quantity 2.0 at the unit price 2.0.
        assertEquals("1201 2.0 at 2.0", line.theItemId + " " + line.Quantity + " at " + line.Price);
        // The invoice's money voucher is found through its note field, which holds M followed by
        // the order id.
        String money = MySqlGlobal.getval("MoneyId", "Money", "MoneyNotes1", "M" + o.OrderId);
        List<MoneyDet> posted = MoneyDet.retreiveMoneyDetList(money);
        assertEquals("401", posted.get(0).theAccountId);   // the sales account
        // 2 × 2.0 = 4.0 posted on the sales account's negative side.
        assertEquals(4.0, posted.get(0).MoneyNeg, 0);
    }

    @Test
    public void bothCopiesOfTheBalanceSlipArePrinted() throws Exception {
        ItemByPicture a = open("بيع بالصور");
        SystemOptions.Update("Print-Page-Num", "4");   // the user picks original, copy or both
        tapPlus(a, 1);
        ((TextView) a.findViewById(R.id.Ord_Pic_txt_AccStr)).setText("Customer One");
        String printed = BluetoothPrinter.printed("00:00:5E:00:53:01", () -> {
            a.findViewById(R.id.btnPrint).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // both
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);   // balance slip
        });
        // Counts occurrences by splitting with limit -1, which keeps trailing empty pieces: a text
        // with the name twice splits into 3 pieces, giving 2.
        assertEquals(2, printed.split("Customer One", -1).length - 1);
    }

    @Test
    public void anInvoiceFooterWithoutItsSecondPartStillPrintsOnTheEscPosPrinter() throws Exception {
        ItemByPicture a = open("بيع بالصور");
        // The footer value has no second part, which is the case this test prints.
        SystemOptions.Update("Print-InvFooter", "company.example");
        tapPlus(a, 1);
        ((TextView) a.findViewById(R.id.Ord_Pic_txt_AccStr)).setText("Customer One");
        String printed = BluetoothPrinter.printed("00:00:5E:00:53:01", () -> {
            a.findViewById(R.id.btnPrint).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // "طباعة 2", the ESC/POS printer
        });
        assertTrue(printed.startsWith("\u001Dv0"));   // GS v 0, the invoice picture
    }

    @Test
    public void aTappedBillRowTakesOneOff() {
        ItemByPicture a = open("بيع بالصور");
        tapPlus(a, 2);
        ViewGroup row = (ViewGroup) ((ViewGroup) a.findViewById(R.id.POS_LeftLayout)).getChildAt(0);
        TextView name = row.findViewById(R.id.sub_pos_left_text1), quantity = row.findViewById(R.id.sub_pos_left_text2);
        assertEquals(name.getTop(), quantity.getTop());   // one line
        // On this screen a tap on the row itself takes one off: quantity 2 becomes 1 and the total
        // becomes 2.0.
        row.performClick();
        assertEquals("1.0 2.0", quantity.getText() + " " + ((TextView) a.findViewById(R.id.LeftLayout_txt_TotV)).getText());
    }

    @Test
    public void orderByCategoryAfterSettingsIsSavedAndSharedAsPdf() throws Exception {
        ItemByPicture a = open("طلبية بالصور");
        // Opens the screen's settings dialog.
        a.OSetting(null);
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        ((CheckBox) settings.findViewById(R.id.dialog_ItemOnePage)).setChecked(false);
        settings.findViewById(R.id.dialog_btn_save).performClick();
        // The settings are saved as one |-separated line; unticking one-page shows up as the first
        // field, false.
        assertEquals("false|false|210|300|1|30", MySqlGlobal.getval("OptionVal", "SystemOptions", "OptionDesc", "Item-By-Picture"));
        TextView drinks = ((ViewGroup) a.findViewById(R.id.header_pos_Scroll)).getChildAt(0).findViewById(R.id.header_sub_pos_btn);
        assertEquals("Drinks", drinks.getText().toString());
        // Tapping the category header fills the grid with that category's items.
        drinks.performClick();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) a.findViewById(R.id.gallery_recycler)).getChildAt(0).findViewById(R.id.imgbypicCard).performClick();
        android.app.Dialog info = ShadowDialog.getLatestDialog();   // the item preview
        // Three taps at 2.0 give 6.0; after the preview is closed, the saved line holds quantity
        // 3.0.
        for (int i = 0; i < 3; i++) info.findViewById(R.id.InfoDialogInc).performClick();
        assertEquals("6.0₪", ((TextView) info.findViewById(R.id.InfoDialogTotal)).getText().toString());
        info.findViewById(R.id.InfoDialogHideBtn).performClick();
        ((TextView) a.findViewById(R.id.Ord_Pic_txt_AccStr)).setText("Customer One");

        a.findViewById(R.id.btnPrint).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // "طباعة 1"
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // share as PDF
        Orders o = new Orders();
        o.retreiveOrderAccId("C1");
        // The order form saves OSell where the sale form saves ISell.
        assertEquals("OSell", o.OrderType);
        assertEquals(3.0, OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0).Quantity, 0);

        Intent chooser = null;
        // The PDF is produced in the background, so this polls for up to 20 s;
        // getNextStartedActivity also consumes the chooser intent.
        for (int i = 0; i < 400 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(a).getNextStartedActivity();
        }
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        // The file is located from the stream URI's last path segment, under Dir in the app's
        // documents directory.
        File pdf = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                "Dir/" + ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // ISO-8859-1 maps each byte to one char, so the binary file's %PDF header can be compared
        // as text.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
