/*
 * Checks the meter sale screen AStoreCountBuying, with BluetoothPrinter replaced by its shadow.
 * open seeds item 1401 at 2.0 and customer G1, who owes 50, has an instalment of 80 in Tel3 and a
 * past sale of meter M-7 read at 1200. The test picks the customer and the item in the screen's
 * pickers, types the new reading and a payment, and saves. It then reads back the order, its line
 * and the payment MoneyDet linked through RefId, and finally captures the printed text.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.BluetoothPrinter;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Seed;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Meter sale: reading difference times price, instalment capped at the balance, print over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPrinter.class)
public class MeterSaleTest {

    /** A customer owing `owed`, instalment 80, with gas meter M-7 (item 1401 at 2.0) last read at 1200. */
    private static void customer(String id, String name, double owed) {
        // Tel3 holds the instalment 80, written with UpdateAccount once the account exists.
        Accounts acc = Seed.account(id, name);
        acc.Tel3 = "80";
        acc.UpdateAccount();
        // The balance comes from a voucher with one line putting owed in MoneyPos for the
        // customer.
        Money m = new Money();
        m.Insert();
        MoneyDet d = new MoneyDet();
        d.MoneyId = m.MoneyId;
        d.DetId = 1;
        d.theAccountId = id;
        d.MoneyPos = owed;
        d.InsertWithDetId();
        // A past sale line carries the meter: Col5 is its name, and Col3 its reading 1200, which
        // the screen later shows as the previous reading.
        Invoices inv = new Invoices();
        inv.theAccountId = id;
        inv.InvoiceType = "Sell";
        inv.Insert();
        InvoicesDet det = new InvoicesDet();
        det.theInvoiceId = inv.InvoiceId;
        det.DetId = 1;
        det.theItemId = "1401";
        det.Col5 = "M-7";
        det.Col3 = 1200.0;
        det.InsertWithDetId();
    }

    private static AStoreCountBuying open() {
        MainActivity home = AppFlow.home();
        // Item and customer are seeded after AppFlow.home and before the screen opens, so the
        // pickers can list them.
        Seed.item("1401", "Gas", "a_storeCount", 2.0);
        customer("G1", "Gas Customer", 50);
        return (AStoreCountBuying) AppFlow.open(home, "StoreCountBuying", null);
    }

    /** Opens a picker and taps the row showing text. */
    private static void pick(AStoreCountBuying a, int chooser, String text) {
        // Clicks every row whose first text equals text, then idles so the screen can update.
        a.findViewById(chooser).performClick();
        ViewGroup rows = a.findViewById(R.id.AStoreCount__LScroll_AccItem);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.sub_AStoreCount_text1)).getText().toString().equals(text))
                rows.getChildAt(i).performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(AStoreCountBuying a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meterReadingIsSoldSavedAndPrinted() throws Exception {
        AStoreCountBuying a = open();
        pick(a, R.id.AStoreCount_Btn_AddAccount, "Gas Customer");
        assertEquals("50.00", text(a, R.id.AStoreCount_Qist));   // instalment 80 capped at the balance 50
        pick(a, R.id.AStoreCount_Btn_AddItem, "Gas");
        assertEquals("1200", text(a, R.id.AStoreCount_Prev_Read));
        ((EditText) a.findViewById(R.id.AStoreCount_Curr_Read)).setText("1250");
        ((EditText) a.findViewById(R.id.AStoreCount_Dof3a)).setText("30");
        // Difference 1250 - 1200 = 50, which times price 2.0 gives 100.
        assertEquals("50.00", text(a, R.id.AStoreCount_Diff));
        assertEquals("100.000", text(a, R.id.AStoreCount_SubTotal));   // (1250 - 1200) x 2.0
        a.findViewById(R.id.btn_Save).performClick();

        Orders o = new Orders();
        // The saved order is found by its ManualId text.
        o.retreiveOrder(MySqlGlobal.getval("OrderId", "Orders", "ManualId", "بيع صنف عداد"));
        assertEquals("ISell G1", o.OrderType + " " + o.theAccountId);
        OrdersDet d = OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0);
        // The line keeps the meter name, the new reading in Col3, the difference as Quantity and
        // the price.
        assertEquals("M-7 1250.0 50.0 at 2.0", d.Col5 + " " + d.Col3 + " " + d.Quantity + " at " + d.Price);
        // The payment 30 is stored as MoneyNeg on the voucher whose id is the line's RefId.
        assertEquals(30.0, MoneyDet.retreiveMoneyDetList("" + d.RefId).get(0).MoneyNeg, 0);

        // Captures the text sent to that printer address while the print button is clicked.
        String printed = BluetoothPrinter.printed("00:00:5E:00:53:01", () -> a.findViewById(R.id.btn_Print).performClick());
        assertTrue(printed.contains("M-7") && printed.contains("المبلغ للدفع"));
        assertTrue(printed.contains("150.0"));   // balance 50 + this reading 100
    }
}
