/*
 * Runs whole order jobs from the home screen: sales and purchase orders and invoices, returns,
 * refused accounts, order photos, picture mode, layout and keyboard checks, Bluetooth printing and
 * PDF sharing. start seeds sales-returns account 403, customer C1 and two items with stock 10,
 * priced 5 and 7. doc opens a form and saves one line, and types lists the saved order types in
 * OrderId order. oneLine and next check layout and keyboard navigation. printer, printed and
 * sharedPdf capture what the printer socket and the share intent receive, and OrdersFormNewTest
 * reuses them. The print tests name PrinterLink in their shadows so the app's socket is the one
 * printer() returns.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.account;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.clickSave;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.item;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.n;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.q;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.row;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Orders, returns, account rules, picture mode, printing and PDF, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
    /**
     * Kept so each test opens its forms and archives from one home activity.
     */
    private MainActivity home;

    @Before
    public void start() {
        home = AppFlow.home();
        account("403", "حساب مردود المبيعات", 0);
        account("C1", "Customer", 0);
        item("I1", "Apple", "111", "a_store", 10.0, 5.0);
        item("I2", "Pear", "222", "a_store", 10.0, 7.0);
    }

    /** Opens FORM from home, types the customer and one line of barcode x qty, and presses Save. */
    private OrdersForm doc(String form, String barcode, String qty) {
        // The cast holds only when the classic OrdersForm opens. Every test that uses doc for
        // SellInvoice first sets Android-Style to empty.
        OrdersForm f = (OrdersForm) AppFlow.open(home, form, null);
        ((EditText) f.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        scan(f, barcode);
        // text3 is the quantity field of the classic form's rows.
        row(f, 0).text3.setText(qty);
        clickSave(f.getWindow().getDecorView());
        return f;
    }

    private static String types() {
        // The inner ORDER BY sets the order group_concat sees, giving results such as OSell,OBuy.
        return q("group_concat(OrderType) FROM (SELECT OrderType FROM Orders ORDER BY OrderId)");
    }

    @Test
    public void aPlainSellInvoiceShowsOneLineRowsAndNoPictureViews() {
        // A plain sell invoice must hide every picture-mode view.
        OrdersFormNew f = (OrdersFormNew) AppFlow.open(home, "SellInvoice", null);
        for (int id : new int[]{R.id.FullImageLayoutOpt, R.id.FullImageLayoutImage, R.id.FullImageLayoutLabel, R.id.OItemsViewer_ImagesLayout_All})
            assertTrue(!f.findViewById(id).isShown());
        f.DetailList.get(0).FillItemInView(f.findViewById(R.id.LScroll_OrderForm), "I1");
        android.view.View name = f.DetailList.get(0).ItemString, qty = f.DetailList.get(0).Quantity, save = null;
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (android.view.View v : f.getWindow().getDecorView().getTouchables())
            if (v instanceof android.widget.Button && "Save".contentEquals(((android.widget.Button) v).getText())) save = v;
        // Compares window positions. Name and quantity tops less than one row height apart mean
        // one line. Save's bottom within the decor view means it shows without scrolling.
        int[] a = new int[2], b = new int[2], c = new int[2];
        name.getLocationInWindow(a);
        qty.getLocationInWindow(b);
        save.getLocationInWindow(c);
        assertTrue(qty.isShown() && Math.abs(a[1] - b[1]) < name.getHeight());   // one line
        assertTrue(c[1] + save.getHeight() <= f.getWindow().getDecorView().getHeight());   // Save above the fold
    }

    /** Each of these views shows its text (or its prompt) whole on one line, wider than 0. */
    static void oneLine(TextView... views) {
        for (TextView v : views) {
            // Measures the text, or the hint when the text is empty, with the view's paint against
            // its width minus compound padding. The failure message carries the text, width and
            // line count.
            String s = (v.getText().length() > 0 ? v.getText() : v.getHint()).toString();
            assertTrue(s + " " + v.getWidth() + " " + v.getLineCount(), v.getWidth() > 0 && v.getLineCount() == 1
                    && v.getPaint().measureText(s) <= v.getWidth() - v.getCompoundPaddingLeft() - v.getCompoundPaddingRight());
        }
    }

    /** The soft keyboard's Next in field v of the focused window; in a multi-line field it types a new line instead. */
    static void next(TextView v) {
        ((ShadowViewRootImpl) Shadow.extract(v.getViewRootImpl())).callWindowFocusChanged(true);
        v.requestFocus();
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info with the field's imeOptions. When
        // IME_FLAG_NO_ENTER_ACTION is set, commitText inserts a newline instead of performing
        // Next.
        InputConnection keyboard = v.onCreateInputConnection(info);
        if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) keyboard.commitText("\n", 1);
        else keyboard.performEditorAction(EditorInfo.IME_ACTION_NEXT);
        // Idling runs the focus move the editor action posted, before the caller checks isFocused.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSalesOrderRowAndTheTotalShowTheirNumbers() {
        // Making I2 a_storeBonus gives row 1 a bonus field. Row 0 is 100 x 2.75 = 275 and row 1 is
        // 4 x 7 = 28.00, with the bonus of 1 unpriced, for a total of 303.00. text2 of row 1 shows
        // the barcode 222.
        MySqlGlobal.setval("ItemType", "a_storeBonus", "Items", "ItemId", "I2");
        OrdersForm f = (OrdersForm) AppFlow.open(home, "SellOrder", null);
        scan(f, "111");
        row(f, 0).text3.setText("100");
        row(f, 0).text4.setText("2.75");
        scan(f, "222");
        row(f, 1).text3.setText("4");
        row(f, 1).txt_Bonus.setText("1");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("222 28.00 303.00", row(f, 1).text2.getText() + " " + row(f, 1).text5.getText() + " "
                + ((TextView) f.findViewById(R.id.Order_totalAll)).getText());
        oneLine(row(f, 0).text1, row(f, 0).text3, row(f, 0).text4, row(f, 0).text5, row(f, 1).text1, row(f, 1).text2,
                row(f, 1).text3, row(f, 1).txt_Bonus, row(f, 1).text4, row(f, 1).text5, f.findViewById(R.id.Order_totalAll));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextFromARowsPriceGoesToTheNextRowAndFromTheLastRowToTheFirst() {
        // An empty Android-Style keeps SellInvoice in the classic OrdersForm that the cast needs.
        SystemOptions.Update("Android-Style", "");
        OrdersForm f = (OrdersForm) AppFlow.open(home, "SellInvoice", null);
        scan(f, "111");
        scan(f, "222");
        // last is the highest row index. Next from its price field (text4) must wrap to row 0's
        // name field (text1).
        int last = ((android.widget.LinearLayout) f.findViewById(R.id.LScroll_OrderForm)).getChildCount() - 1;
        next(row(f, 0).text4);
        assertTrue(row(f, 1).text1.isFocused());
        next(row(f, last).text4);
        assertTrue(row(f, 0).text1.isFocused());
    }

    @Test
    @Config(qualifiers = "land")
    public void changeCustomerPicksAnotherAccountInBothInvoiceScreens() {
        account("C2", "Other", 0);
        // Runs once for each Android-Style value, the empty one and invoicenew, so both
        // picture-mode invoice screens are checked. The style doubles as the assertion message.
        for (String style : new String[]{"", "invoicenew"}) {
            SystemOptions.Update("Android-Style", style);
            android.app.Activity f = AppFlow.open(home, "Invoice_Item_Viewer", null);
            TextView acc = f.findViewById(R.id.Order_Form_AccName);
            acc.setText("Customer");
            assertTrue(f.findViewById(R.id.FullImageLayoutOpt).isShown());   // the picture panel shows
            f.findViewById(R.id.FullImageLayoutOpt).performClick();
            android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));   // change customer
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.dialog_ِAutoComplete_txt)).setText("Other");
            // Typing Other in the dialog and pressing Done replaces the customer typed before.
            d.findViewById(R.id.dialog_Done).performClick();
            assertEquals(style, "Other", acc.getText().toString());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void salesAndPurchaseOrdersPostNoMoneyAndReopenFromTheirArchive() {
        // A sales order of 2 Apples and a purchase order of 3 Pears. Pear's buy price is 7 - 1 =
        // 6, and neither order writes a Money row.
        doc("SellOrder", "111", "2");
        doc("BuyOrder", "222", "3");
        assertEquals("OSell,OBuy", types());
        assertEquals("0", q("count(*) FROM Money"));
        // the sell price on the sales order, the buy price on the purchase order
        assertEquals("5.0|6.0", q("group_concat(Price, '|') FROM OrdersDet"));

        // OrderSell lists both orders. Position 1 reopens the Apple sales order, so the purchase
        // order is at position 0.
        OrderAll all = (OrderAll) AppFlow.open(home, "OrderSell", null);
        ListView list = all.findViewById(R.id.LISTVIEW_OrderAll);
        assertEquals(2, list.getAdapter().getCount());
        // Idling lays out the rows so oneLine can read their widths and line counts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        oneLine(list.getChildAt(0).findViewById(R.id.Sub_OrderAll4), list.getChildAt(0).findViewById(R.id.Sub_OrderAll1_type));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        OrdersForm again = (OrdersForm) AppFlow.follow(all);
        assertEquals("Apple", row(again, 0).text1.getText().toString());
        assertEquals("2.0", row(again, 0).text3.getText().toString());
    }

    @Test
    public void returnsReverseStock() {
        SystemOptions.Update("Android-Style", "");
        SystemOptions.Update("NegativeAmount", "N");
        // With NegativeAmount N and 10 in stock, selling 10 empties the stock, so returning 1 to
        // the supplier is refused. The sales return of 4 restores stock and the second sale of 4
        // is allowed, so three types are saved.
        doc("SellInvoice", "111", "10");
        doc("ReturnBuyInvoice", "111", "1");    // nothing left to return to the supplier
        doc("ReturnSellInvoice", "111", "4");   // the customer brings 4 back
        doc("SellInvoice", "111", "4");         // and they can be sold again
        assertEquals("ISell,IReturnSell,ISell", types());
        // The sales return, 4 x 5 = 20, is written as MoneyNeg on account 403.
        assertEquals(20, n("MoneyNeg FROM MoneyDet WHERE theAccountId = '403'"), 1e-9);
    }

    @Test
    public void frozenAndOverLimitAccountsAreRefusedInvoicesButNotOrders() {
        SystemOptions.Update("Android-Style", "");
        MySqlGlobal.setval("IsActive", "F", "Accounts", "AccountId", "C1");
        // A frozen account's invoice is refused with the frozen-account toast.
        doc("SellInvoice", "111", "1");
        assertEquals("الحساب مجمّد حالياً", ShadowToast.getTextOfLatestToast());
        MySqlGlobal.setval("IsActive", "Y", "Accounts", "AccountId", "C1");
        MySqlGlobal.setval("MaxMoney", "9", "Accounts", "AccountId", "C1");
        // With MaxMoney 9, an invoice of 2 x 5 = 10 is refused. The same line as a sales order is
        // still saved, so OSell is the only type stored.
        doc("SellInvoice", "111", "2");
        assertEquals("لا يمكن حفظ الفاتورة لقد تجاوز هذا الزبون حده الأقصى", ShadowToast.getTextOfLatestToast());
        doc("SellOrder", "111", "2");
        assertEquals("OSell", types());
    }

    @Test
    public void orderPhotosAreAllKeptAndCounted() {
        SystemOptions.Update("Android-Style", "");
        OrdersForm f = doc("SellInvoice", "111", "1");   // saved: Save now updates it
        // The handler for request code 1888 writes each camera bitmap into Orders/TmpFiles.
        // Deleting img0.png between shots leaves two files after three shots.
        File tmp = new File(f.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Orders/TmpFiles");
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        f.onActivityResult(1888, Activity.RESULT_OK, shot);
        f.onActivityResult(1888, Activity.RESULT_OK, shot);
        new File(tmp, "img0.png").delete();   // the first one deleted from the grid
        f.onActivityResult(1888, Activity.RESULT_OK, shot);
        assertEquals(2, tmp.listFiles().length);
        // Two Saves with a fourth shot between them leave ImagesCount at 3. The Orders folder then
        // holds three pictures beside TmpFiles.
        clickSave(f.getWindow().getDecorView());
        f.onActivityResult(1888, Activity.RESULT_OK, shot);
        clickSave(f.getWindow().getDecorView());
        assertEquals("3", q("ImagesCount FROM Orders"));
        assertEquals(4, tmp.getParentFile().listFiles().length);   // three pictures and TmpFiles
    }

    @Test
    @Config(qualifiers = "land")
    public void pictureModeOrderCountsTapsOnTheItemPicture() {
        MySqlGlobal.setval("ItemParent", "0", "Items", "ItemId", "I1");   // first category: the tree's root
        // C1's last price of 4.5 for I1 is the price the picture-mode line is saved with, not the
        // list price of 5.
        DBVariables.database.execSQL("INSERT INTO ItemsLastPrices(theAccountId, theItemId, Cost) VALUES ('C1', 'I1', 4.5)");
        OrdersForm f = (OrdersForm) AppFlow.open(home, "Order_Item_Viewer", null);
        ((EditText) f.findViewById(R.id.Order_Form_AccName)).setText("Customer");   // typed, not from the menu
        assertEquals("Apple", ((TextView) f.findViewById(R.id.FullImageLayoutLabel)).getText().toString());
        // Each tap on the picture adds 1 to the shown quantity, so two taps show 2.0.
        f.findViewById(R.id.FullImageLayoutImage).performClick();
        f.findViewById(R.id.FullImageLayoutImage).performClick();
        assertEquals("2.0", ((TextView) f.findViewById(R.id.FullImageLayoutQnt)).getText().toString());
        // Save(null) is called directly. The order is stored as OSell with ManualId set to the
        // form name.
        f.Save(null);
        assertEquals("Order_Item_Viewer", q("ManualId FROM Orders WHERE OrderType = 'OSell'"));
        assertEquals("I1 2.0 4.5", q("theItemId || ' ' || Quantity || ' ' || Price FROM OrdersDet"));
    }

    /** The printer's serial link: the insecure RFCOMM socket is the shadow device's one socket. */
    @Implements(BluetoothDevice.class)
    public static class PrinterLink extends ShadowBluetoothDevice {
        /**
         * Returns whatever the shadow's secure-socket method gives, so the insecure and secure
         * calls share one socket.
         */
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** A saved two-line sales invoice in the classic form, Print pressed and "عادي" picked. */
    private OrdersForm printChoices() {
        // Saves Apple x2, then scans Pear and saves again, so the stored invoice has both lines
        // before Print.
        SystemOptions.Update("Android-Style", "");
        OrdersForm f = doc("SellInvoice", "111", "2");
        scan(f, "222");
        clickSave(f.getWindow().getDecorView());
        f.findViewById(R.id.Order_Form_btn_Print).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return f;
    }

    /** The printer of option Mac-Address, with Bluetooth on: its one shadow socket. */
    static BluetoothSocket printer() throws IOException {
        // Enables the shadow adapter and looks up the remote device by the Mac-Address option's
        // value.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter.getRemoteDevice(SystemOptions.retreiveSystemOptions("Mac-Address"))
                .createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** What the printer received, once the print thread has closed the link. */
    static String printed(BluetoothSocket printer) throws Exception {
        // Polls the socket's output sink every 20 ms for up to 20 s, appending whatever is
        // available. It stops once something has arrived, the socket is closed and nothing is
        // left; on timeout it returns what it has.
        InputStream in = shadowOf(printer).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            byte[] b = new byte[in.available()];
            out.write(b, 0, in.read(b, 0, b.length));
            if (out.size() > 0 && !printer.isConnected() && in.available() == 0) break;
        }
        // The collected bytes are decoded as UTF-8.
        return out.toString("UTF-8");
    }

    /** Picks Share in the open receipt dialog and returns the first page's text of the shared PDF. */
    static String sharedPdf(Activity f) throws Exception {
        // As on a device, the app's external files lie under the external storage root, where
        // the share provider's external-path starts.
        String docs = f.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
        java.nio.file.Path root = Environment.getExternalStorageDirectory().toPath();
        // docs is cut just before /Android/, so the storage root becomes its prefix; for example
        // /x/Android/data/... gives /x.
        ShadowEnvironment.setExternalStorageDirectory(new File(docs.substring(0, docs.indexOf("/Android/"))).toPath());
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // Share
        Intent chooser = null;   // (the permission request, if one is made, comes first)
        // Polls every 50 ms for up to 20 s, skipping started intents until one has ACTION_CHOOSER.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            chooser = shadowOf(f).getNextStartedActivity();
            if (chooser != null && Intent.ACTION_CHOOSER.equals(chooser.getAction())) break;
        }
        // The chooser carries the real share intent in EXTRA_INTENT, whose type must be
        // application/pdf.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        ShadowEnvironment.setExternalStorageDirectory(root);   // the shadow keeps it for later tests

        // Takes the file listed first in Documents/Dir. It checks for the font name in the raw
        // bytes, then iText extracts the text of page 1.
        File[] pdfs = new File(f.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Dir").listFiles();
        byte[] pdf = Files.readAllBytes(pdfs[0].toPath());
        assertTrue(new String(pdf, "ISO-8859-1").contains("DejaVuSans"));   // the app's font, not a fallback
        return PdfTextExtractor.getTextFromPage(new PdfReader(pdf), 1);
    }

    @Test
    @Config(shadows = PrinterLink.class)
    public void printSendsTheInvoiceToTheBluetoothPrinterOfOptionMacAddress() throws Exception {
        // The socket is taken before printing so its sink collects the whole job.
        BluetoothSocket printer = printer();
        printChoices();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // إرسالية

        // The job must open with "! U1 setvar" and close with ^PQ1 and ^XZ, ZPL's one-copy print
        // and end of format, and must name the customer.
        String zpl = printed(printer);
        assertTrue(zpl, zpl.startsWith("! U1 setvar") && zpl.endsWith("^PQ1\n^XZ") && zpl.contains("Customer"));
        // each line's name, quantity, price and total; then the invoice total (2 x 5 + 7)
        String fields = zpl.replaceAll("\\^FO\\d+,\\d+\\^CI28\\^AZI,25,20", "");
        assertTrue(fields, fields.contains("^FD2. Pear^FS^FD1.0^FS^FD7^FS^FD7.00^FS")
                && fields.contains("^FD1. Apple^FS^FD2.0^FS^FD5^FS^FD10.00^FS") && fields.contains("^FD17.0^FS"));
    }

    @Test
    @Config(shadows = PrinterLink.class)
    public void theNewPrintSendsTheInvoiceImageWithAOnePartHeader() throws Exception {
        SystemOptions.Update("Print-Options", "");   // its one choice: جديد
        SystemOptions.Update("Print-Header", "Shop");   // the right-hand text alone
        BluetoothSocket printer = printer();
        printChoices();
        assertTrue(printed(printer).startsWith("\u001Dv0"));   // GS v 0: a raster image
    }

    @Test
    public void shareWritesThePdfOfTheInvoiceLines() throws Exception {
        // printChoices leaves the follow-on list open, and sharedPdf picks Share from it.
        String text = sharedPdf(printChoices());
        // right to left: total, price, quantity, name
        assertTrue(text, text.contains("Customer") && text.contains("10 5 2 Apple") && text.contains("7 7 1 Pear") && text.contains("\n 17 "));   // the total, beside its label
    }
}
