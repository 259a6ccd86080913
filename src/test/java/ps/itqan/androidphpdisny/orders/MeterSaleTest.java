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
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Meter sale: reading difference times price, instalment capped at the balance, print over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BluetoothPrinter.class)
public class MeterSaleTest {
    static final String GAS = "A" + AndVars.SEP + "Gas";

    /** A customer owing `owed` with instalment `instalment` and a gas meter M-7 last read at 1200. */
    private static void customer(String id, String name, double owed, String instalment) {
        Accounts acc = new Accounts();
        acc.AccountId = id;
        acc.AccountString = name;
        acc.Tel3 = instalment;
        acc.Insert();
        Money m = new Money();
        m.Insert();
        MoneyDet d = new MoneyDet();
        d.MoneyId = m.MoneyId;
        d.DetId = 1;
        d.theAccountId = id;
        d.MoneyPos = owed;
        d.InsertWithDetId();
        Invoices inv = new Invoices();
        inv.theAccountId = id;
        inv.InvoiceType = "Sell";
        inv.Insert();
        InvoicesDet det = new InvoicesDet();
        det.theInvoiceId = inv.InvoiceId;
        det.DetId = 1;
        det.theItemId = GAS;
        det.Col5 = "M-7";
        det.Col3 = 1200.0;
        det.InsertWithDetId();
    }

    private static MainActivity seed() {
        MainActivity home = AppFlow.home();
        Items gas = new Items();
        gas.ItemId = GAS;
        gas.ItemString = "Gas";
        gas.ItemType = "a_storeCount";
        gas.Insert();
        ItemsPrices p = new ItemsPrices();
        p.PriceListId = 1;
        p.ItemId = GAS;
        p.SellPrice = 2.0;
        p.Insert();
        customer("G1", "Gas Customer", 50, "80");
        customer("G2", "Big Customer", 500, "80");
        return home;
    }

    private static void tapRow(AStoreCountBuying a, String text) {
        ViewGroup rows = a.findViewById(R.id.AStoreCount__LScroll_AccItem);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.sub_AStoreCount_text1)).getText().toString().equals(text)) {
                rows.getChildAt(i).performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static String text(AStoreCountBuying a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void meterReadingIsSoldSavedAndPrinted() throws Exception {
        MainActivity home = seed();
        AStoreCountBuying a = (AStoreCountBuying) AppFlow.open(home, "StoreCountBuying", null);
        a.findViewById(R.id.AStoreCount_Btn_AddAccount).performClick();
        tapRow(a, "Gas Customer");
        a.findViewById(R.id.AStoreCount_Btn_AddItem).performClick();
        tapRow(a, "Gas");
        assertEquals("1200", text(a, R.id.AStoreCount_Prev_Read));
        ((EditText) a.findViewById(R.id.AStoreCount_Curr_Read)).setText("1250");
        ((EditText) a.findViewById(R.id.AStoreCount_Dof3a)).setText("30");
        assertEquals("50.00", text(a, R.id.AStoreCount_Diff));
        assertEquals("100.000", text(a, R.id.AStoreCount_SubTotal));
        a.findViewById(R.id.btn_Save).performClick();

        Orders o = new Orders();
        o.retreiveOrder(MySqlGlobal.getval("OrderId", "Orders", "ManualId", "بيع صنف عداد"));
        assertEquals("ISell", o.OrderType);
        assertEquals("G1", o.theAccountId);
        OrdersDet d = OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0);
        assertEquals(50.0, d.Quantity, 0);
        assertEquals(2.0, d.Price, 0);
        assertEquals(1250.0, d.Col3, 0);
        assertEquals("M-7", d.Col5);
        assertEquals(30.0, MoneyDet.retreiveMoneyDetList("" + d.RefId).get(0).MoneyNeg, 0);

        String printed = BluetoothPrinter.printed("00:00:5E:00:53:01", () -> a.findViewById(R.id.btn_Print).performClick());
        assertTrue(printed.contains("M-7"));
        assertTrue(printed.contains("المبلغ للدفع"));
        assertTrue(printed.contains("150.0"));   // balance 50 + this reading 100
    }

    @Test
    public void instalmentIsCappedAtTheBalance() {
        MainActivity home = seed();
        AStoreCountBuying a = (AStoreCountBuying) AppFlow.open(home, "StoreCountBuying", null);
        a.findViewById(R.id.AStoreCount_Btn_AddAccount).performClick();
        tapRow(a, "Gas Customer");
        assertEquals("50.00", text(a, R.id.AStoreCount_Qist));
        a.findViewById(R.id.AStoreCount_Btn_AddAccount).performClick();
        tapRow(a, "Big Customer");
        assertEquals("80.00", text(a, R.id.AStoreCount_Qist));
    }
}
