/*
 * Exercises the stock screens and the item quantities report, starting each test from a freshly
 * opened home screen. Items and stock are set up through the app's own screens and test helpers,
 * and each screen's rows are read once its background search settles. Printing goes to the Printer
 * shadow, which is installed for every BluetoothDevice here: it drains the bytes written to the
 * socket on a background thread, and the tests poll them with waitFor. The cases cover the store
 * table with its item form and three print choices, the comparator's red marking, the openings
 * list and the printed quantities report.
 */
package ps.itqan.androidphpdisny.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.items.Edit_Item_Quantity;
import ps.itqan.androidphpdisny.items.ItemsTest;
import ps.itqan.androidphpdisny.money.Reports.ReportsTest;

/** Stock tables and the item quantities report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoresTablesTest.Printer.class)
public class StoresTablesTest {
    /** A Bluetooth printer: what the app writes to its socket is kept in printed. */
    @Implements(BluetoothDevice.class)
    public static class Printer extends ShadowBluetoothDevice {
        /**
         * Shared by all tests and written from reader threads, so every read and write locks on
         * it; start() clears it before each test.
         */
        static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            // The sink yields whatever the app writes to the socket's output stream.
            InputStream in = ((ShadowBluetoothSocket) Shadow.extract(socket)).getOutputStreamSink();
            // One reader thread per socket copies bytes until the stream ends or fails, so the
            // app's writes never wait on the test.
            new Thread(() -> {
                try {
                    for (int b; (b = in.read()) != -1; ) synchronized (printed) { printed.write(b); }
                } catch (Exception ignored) {
                }
            }).start();
            return socket;
        }

        static String waitFor(String part) throws InterruptedException {
            // Polls up to 100 times, 100 ms apart, for about ten seconds. On timeout it returns
            // whatever was printed so far, so the caller's assertion message shows it.
            for (int i = 0; i < 100; i++) {
                synchronized (printed) {
                    String s = new String(printed.toByteArray(), StandardCharsets.UTF_8);
                    if (s.contains(part)) return s;
                }
                Thread.sleep(100);
            }
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private MainActivity home;

    @Before
    public void start() {
        home = AppFlow.home();
        Printer.printed.reset();
    }

    /** Waits for a screen's background search to show its row of one item and ten blank lines. */
    private static LinearLayout rows(Activity a) throws InterruptedException {
        LinearLayout rows = a.findViewById(R.id.Stores_Scroll_layout);
        // The comparator may search again as its spinners settle, replacing the rows: they count
        // once the same first row stays for 0.7 s.
        View first = null;
        // Runs at most 20 rounds of 0.7 s, about 14 s. On the first round first is still null, so
        // at least one wait always happens. If the rows never settle, they are returned as they
        // are and the assertions fail.
        for (int i = 0; i < 20 && (rows.getChildCount() != 1 + 10 || rows.getChildAt(0) != first); i++) {
            first = rows.getChildAt(0);
            Thread.sleep(700);
            ShadowLooper.idleMainLooper();
        }
        return rows;
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeTableListsStockOpensTheItemAndPrints() throws Exception {
        ItemsTest.addItem(home, "Pen", "5", "3", "10");
        ReportsTest.order("ISell", "Pen", 4, 8, 0);
        InvoicesDet line = new InvoicesDet(); // a purchase invoice line of the store, as the server sends it
        line.theInvoiceId = 1;
        line.DetId = 1;
        line.theItemId = "A" + AndVars.SEP + "Pen";
        line.Quantity = 5.0;
        line.StoreId = 1;
        // Stores the line in store 1, adding 5 bought Pens to the 10 the item was created with.
        line.InsertWithDetId();
        Activity a = AppFlow.open(home, "StoresTable", null);
        LinearLayout rows = rows(a);
        assertEquals("Pen", cell(rows.getChildAt(0), R.id.sub_store_ItemName));
        assertEquals("11", cell(rows.getChildAt(0), R.id.sub_store_Quantity)); // 5 + 10 bought, 4 sold
        assertEquals("الكمية 11.0", ((TextView) a.findViewById(R.id.txt_QntTotal)).getText().toString());

        // the row number opens the item form on this item
        rows.getChildAt(0).findViewById(R.id.sub_store_Lbl_Number).performClick();
        // Clicking the row number opens the item form as the newest dialog; its sell price is
        // changed to 6 and saved.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dialog_txt_SellPrice)).setText("6");
        form.findViewById(R.id.dialog_Done).performClick();
        // The price is looked up by the purchase line's item id, so the form must have edited that
        // same item.
        assertEquals("6", MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId", line.theItemId));

        // quantities at cost, to the printer of option Mac-Address
        ((StoresTable) a).print(null);
        // Item 1 of the choice list picks the cost report, and the positive button starts the
        // print job.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Waits until the Pen field has arrived. The job wraps each printed value in ^FD and ^FS,
        // so Pen and the quantity 11 are matched as whole fields.
        String job = Printer.waitFor("^FDPen");
        assertTrue(job, job.contains("تقرير كميات بسعر التكلفة") && job.contains("^FDPen^FS") && job.contains("^FD11^FS"));

        // by price list, and by customers' prices: their spinners show the choice in white, on dark
        for (int[] choice : new int[][]{{2, R.id.dialog_pricesLists_Spinner, R.id.dialog_priceType_Spinner}, {3, R.id.dialog_lastprices_type}}) {
            ((StoresTable) a).print(null);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice[0]);
            for (int i = 1; i < choice.length; i++) {
                Drawable back = ShadowDialog.getLatestDialog().findViewById(choice[i]).getBackground();
                // Dark here means a ColorDrawable with a luminance below 0.3.
                assertTrue(back instanceof ColorDrawable && Color.luminance(((ColorDrawable) back).getColor()) < 0.3f);
            }
        }
    }

    /** The direct stock of an item, typed in the stock edit screen. */
    private void setStock(String qty) {
        Activity edit = AppFlow.open(home, "EditItemQuantity", null);
        LinearLayout rows = edit.findViewById(R.id.Edit_Item_OrderForm);
        ((EditText) rows.getChildAt(0).findViewById(R.id.Sub_txt_EditItem3)).setText(qty);
        ((Edit_Item_Quantity) edit).Save(null);
    }

    @Test
    public void comparatorMarksCountsAboveWhatOrdersLeave() throws Exception {
        ItemsTest.addItem(home, "Pen", "5", "3", "");
        setStock("10");
        ReportsTest.order("ISell", "Pen", 4, 8, 0);
        Activity a = AppFlow.open(home, "ItemComparator", null);
        View row = rows(a).getChildAt(0);
        assertEquals("Pen", cell(row, R.id.sub_store_ItemName));
        EditText counted = row.findViewById(R.id.sub_store_Quantity);
        // Stock 10 less 4 sold leaves 6, so a count of 7 is above it and turns the field red.
        counted.setText("7");
        assertTrue(counted.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) counted.getBackground()).getColor() == Color.RED);
        // A count of exactly 6 matches what the orders leave, and the red background is removed.
        counted.setText("6");
        assertTrue(!(counted.getBackground() instanceof ColorDrawable));
    }

    @Test
    public void openingsListAccountsThenBlankRows() {
        Activity a = AppFlow.open(home, "OpeningsTable", null);
        LinearLayout rows = a.findViewById(R.id.Openings_Scroll_layout);
        assertEquals(11 + 3, rows.getChildCount()); // the fresh install's accounts, then three blank lines
        // The first account's number cell shows 0, and its name cell holds code 11 and the name
        // joined by SEPD2, after a leading space.
        assertEquals("0", cell(rows.getChildAt(0), R.id.sub_store_Lbl_Number));
        assertEquals(" 11" + AndVars.SEPD2 + "رأس مال الشركة", cell(rows.getChildAt(0), R.id.sub_store_ItemName));
        // Index 13 is the last of the three blank rows.
        assertEquals("", cell(rows.getChildAt(13), R.id.sub_store_ItemName));
    }

    @Test
    public void itemQuantitiesReportIsPrinted() throws Exception {
        ItemsTest.addItem(home, "Pen", "5", "3", "");
        setStock("12");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity a = AppFlow.open(home, "ReportActivity", null);
        ListView list = a.findViewById(R.id.Report_listView);
        // Clicks the first report in the list; the job is then awaited without any dialog being
        // answered.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        String job = Printer.waitFor("Mob: 0500");
        // Stock was set to 12, and that 12 ends the TEXT line of the job.
        assertTrue(job, job.contains("Delivery Note") && job.contains("TEXT 5 0 390 0 12\r\n"));
    }
}
