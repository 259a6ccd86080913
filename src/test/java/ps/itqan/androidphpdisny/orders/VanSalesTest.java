/*
 * Drives the van-sales screen, OrderQuantity, from the home activity: it seeds one customer and
 * one item with stock, picks the customer from the popup menu and types into the item's row. It
 * then saves and checks the rows written to the database and the stock left. The helpers share one
 * fixture built by openOnCustomer, and every later step reads its single row through
 * getChildAt(0). The printing tests route output through the printer shadow from OrdersJobsTest
 * and search the captured text. Money checks sum MoneyDet per account, so each figure is the cash
 * plus the cheques saved for that account.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.itqan.androidphpdisny.Seed.sql;

import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Seed;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Van sales by quantity: sold, returned and damaged per item, payment and cheques, one save. */
@RunWith(RobolectricTestRunner.class)
public class VanSalesTest {

    /** Juice (a server id: local "A" + SEP ids do not split in these lists) at 3.0, 20 on the van. */
    private static OrderQuantity openOnCustomer() {
        // The home activity comes first, so the seeds below go into a database that has already
        // been opened.
        MainActivity home = AppFlow.home();
        Seed.account("V1", "Van Customer");
        Seed.item("1205", "Juice", "a_storeBonus", 3.0);
        // Loads the 20 units that stock() and the row's stock field start from.
        Seed.order("IBuy", "0", "1205", 20, 1);
        OrderQuantity oq = (OrderQuantity) AppFlow.open(home, "OrderQuantity", null);
        pick(oq, "Van Customer");
        return oq;
    }

    /**
     * Opens the accounts popup, then fires its click listener for each menu title that matches
     * exactly. If nothing matches, no listener runs and the current customer stays.
     */
    private static void pick(OrderQuantity oq, String account) {
        oq.dropDownListAccounts(oq.findViewById(R.id.Order_Quantity_AccString));
        PopupMenu accounts = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < accounts.getMenu().size(); i++) {
            MenuItem m = accounts.getMenu().getItem(i);
            if (m.getTitle().toString().equals(account)) shadowOf(accounts).getOnMenuItemClickListener().onMenuItemClick(m);
        }
    }

    /** Types text into a field of the Juice row of a list. */
    private static View set(View parent, int list, int field, String text) {
        // Only one item is seeded, so the first child of the list is always the Juice row.
        View row = ((ViewGroup) parent.findViewById(list)).getChildAt(0);
        ((EditText) row.findViewById(field)).setText(text);
        // The row is returned so the caller can read or tap its other fields.
        return row;
    }

    /** Enters one cheque in the cheques dialog and closes it. */
    private static void cheque(OrderQuantity oq, String number, String value) {
        // Tapping the cheques total opens the dialog that getLatestDialog then returns.
        oq.findViewById(R.id.Order_Quantity_ChecksValue).performClick();
        Dialog cheques = ShadowDialog.getLatestDialog();
        ((EditText) cheques.findViewById(R.id.order_quanity_checkNum)).setText(number);
        ((EditText) cheques.findViewById(R.id.order_quanity_checkTotal)).setText(value);
        ViewGroup box = (ViewGroup) ((ViewGroup) cheques.findViewById(android.R.id.content)).getChildAt(0);
        // The confirm button is taken to be the last child of the dialog's top container.
        box.getChildAt(box.getChildCount() - 1).performClick();   // "تم"
    }

    private static double stock() {
        // Reads the third SEP-separated field of the first item row listed for the a_storeBonus
        // store. After the sale below, this field reads 14.
        return Double.parseDouble(Items.GetAllITemsWithQuantity_SP_Type("a_storeBonus", "1").get(0).split("" + AndVars.SEP)[2]);
    }

    private static String text(OrderQuantity oq, int id) {
        return ((TextView) oq.findViewById(id)).getText().toString();
    }

    @Test
    @Config(shadows = OrdersJobsTest.PrinterLink.class)
    public void saleWithBonusPaymentAndChequeIsSaved() throws Exception {
        OrderQuantity oq = openOnCustomer();
        View root = oq.getWindow().getDecorView();
        set(root, R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt3, "5");
        // Txt3 takes the sold quantity, and Txt4 takes the bonus quantity saved as Col2.
        View row = set(root, R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt4, "1");
        // Txt2 shows the 20 units on hand.
        assertEquals("20", ((TextView) row.findViewById(R.id.Order_Sub_Txt2)).getText().toString());
        // the item name is painted white: its fill is dark behind it
        assertTrue(Color.luminance(((GradientDrawable) row.findViewById(R.id.Order_Sub_Txt1).getBackground()).getColor().getDefaultColor()) < 0.3f);
        // 5 sold at 3.0 gives 15.0, and the bonus unit adds nothing to the price.
        assertEquals("15.0", text(oq, R.id.Order_Quantity_TotalSell));

        oq.findViewById(R.id.Order_Quantity_Payment).performClick();
        ((EditText) oq.findViewById(R.id.Order_Quantity_PaymentVal)).setText("10");
        cheque(oq, "C-1", "4");
        // Idling runs the posted recalculation, so the remaining total includes both the cash and
        // the cheque.
        ShadowLooper.idleMainLooper();
        assertEquals("1.0", text(oq, R.id.Order_Quantity_Total));   // 15 - 10 cash - 4 cheque
        oq.SaveInvoice(null);

        Orders sale = new Orders();
        sale.retreiveOrderAccId("V1");
        assertEquals("ISell", sale.OrderType);
        OrdersDet line = OrdersDet.retreiveAllByOrderId("" + sale.OrderId).get(0);
        assertEquals("5.0 at 3.0 bonus 1.0", line.Quantity + " at " + line.Price + " bonus " + line.Col2);
        assertEquals(14.0, stock(), 0);   // 20 loaded - 5 sold - 1 bonus
        // The 10 in cash plus the 4 cheque are booked as 14.
        assertEquals(14.0, sql("SELECT SUM(MoneyNeg) FROM MoneyDet WHERE theAccountId = 'V1'"), 0);
        assertEquals(4.0, sql("SELECT SUM(CheckValue) FROM ChecksDet WHERE ChId = 'C-1'"), 0);

        SystemOptions.Update("Arabic-Report-Print", "N");   // the old print, twice
        BluetoothSocket printer = OrdersJobsTest.printer();
        oq.PrintInvoice(null);
        // Picks the first entry in the print-choice dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String printed = OrdersJobsTest.printed(printer);
        assertTrue(printed, printed.contains("To Pay\r\nTEXT 5 0 220 0 1.0\r\n"));   // 15 - 10 cash - 4 cheque
        oq.PrintInvoice(null);   // again: its lines and sums are built anew
        assertEquals(15.0, oq.SellSum, 0);
        // SellSum stays 15 and Juice appears once in bodySell, so the second print rebuilt its
        // lines instead of appending to them.
        assertEquals(oq.bodySell.indexOf("Juice"), oq.bodySell.lastIndexOf("Juice"));

        Seed.account("V2", "Van's Shop");
        pick(oq, "Van's Shop");   // a payment alone, nothing sold
        set(root, R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt3, "");
        ((EditText) oq.findViewById(R.id.Order_Quantity_PaymentVal)).setText("5");
        oq.SaveInvoice(null);
        oq.PrintInvoice(null);
        // The toast count is taken before the tap, so the loop below can wait for one new toast.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);   // إرسالية
        // Polls at most 100 times, every 50 ms, for about five seconds in all, idling the looper
        // each time so the toast can post.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);   // its print thread reports the link the first print closed
            ShadowLooper.idleMainLooper();
        }
        assertEquals(5.0, sql("SELECT SUM(MoneyNeg) FROM MoneyDet WHERE theAccountId = 'V2'"), 0);
    }

    @Test
    @Config(shadows = OrdersJobsTest.PrinterLink.class)
    public void aDollarPaymentAndAChequeArePrintedAndSavedOnceWhenSavedAgain() throws Exception {
        AppFlow.home();
        // With Multi-Payments on, tapping the payment field opens a dialog with one amount row for
        // each currency.
        SystemOptions.Update("Multi-Payments", "Y");
        DBVariables.database.execSQL("INSERT INTO Currency VALUES (1, 'شيكل', 1)");
        // A rate of 3.5 turns 2 units of this currency into 7.0.
        DBVariables.database.execSQL("INSERT INTO Currency VALUES (2, 'دولار', 3.5)");
        OrderQuantity oq = openOnCustomer();
        set(oq.getWindow().getDecorView(), R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt3, "5");
        oq.findViewById(R.id.Order_Quantity_PaymentVal).performClick();
        // The rows follow insertion order, so index 1 is the rate-3.5 currency.
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);   // one a currency
        ((EditText) rows.getChildAt(1).findViewById(R.id.dof3aval)).setText("2");   // 2 dollars: 7.0
        cheque(oq, "C-1", "4");
        oq.SaveInvoice(null);
        // Saving twice checks that a second save does not add more cheque money rows.
        oq.SaveInvoice(null);
        assertEquals(2.0, sql("SELECT count(*) FROM MoneyDet WHERE MoneyDetType = 'Checks'"), 0);   // one pair, not one a save
        BluetoothSocket printer = OrdersJobsTest.printer();
        oq.PrintInvoice(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // قديم
        // Strips the position and font prefix from each printed field, so every label sits right
        // next to its value.
        String fields = OrdersJobsTest.printed(printer).replaceAll("\\^FO\\d+,\\d+\\^CI28\\^AZI,25,20", "");
        assertTrue(fields, fields.contains("^FDالدفعة ^FS^FD7.0^FS") && fields.contains("^FDالمطلوب للدفع ^FS^FD4.0^FS"));   // 15 - 7 - 4
    }

    @Test
    public void aSecondCustomerPickedAfterASaveGetsAnInvoiceOfItsOwn() {
        OrderQuantity oq = openOnCustomer();
        View root = oq.getWindow().getDecorView();
        Seed.account("V2", "Van's Shop");   // its price list is looked up by this name
        // Each pass picks a customer, sets the quantity and the cash, then saves. The second pass
        // begins after a save has already been made on the same screen.
        for (String[] sale : new String[][]{{"Van Customer", "5", "10"}, {"Van's Shop", "2", "1"}}) {
            pick(oq, sale[0]);
            set(root, R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt3, sale[1]);
            ((EditText) oq.findViewById(R.id.Order_Quantity_PaymentVal)).setText(sale[2]);
            oq.SaveInvoice(null);
        }

        String sold = "SELECT SUM(od.Quantity) FROM OrdersDet od JOIN Orders o ON o.OrderId = od.theOrderId WHERE o.theAccountId = ";
        // 5 sold to V1 and 2 to V2 show that each customer got its own order lines.
        assertEquals(5.0, sql(sold + "'V1'"), 0);
        assertEquals(2.0, sql(sold + "'V2'"), 0);
        assertEquals(10.0, sql("SELECT SUM(MoneyNeg) FROM MoneyDet WHERE theAccountId = 'V1'"), 0);
        assertEquals(1.0, sql("SELECT SUM(MoneyNeg) FROM MoneyDet WHERE theAccountId = 'V2'"), 0);
    }

    @Test
    public void totalsAddUpWithTheDiscountLocked() {
        AppFlow.home();
        // With item-quantity discount off, the row's discount stays locked, and the total must
        // still be 5 × 3.0.
        SystemOptions.Update("Item-Quantity-Discount", "N");
        OrderQuantity oq = openOnCustomer();
        set(oq.getWindow().getDecorView(), R.id.Order_Quantity_Sell_Layout, R.id.Order_Sub_Txt3, "5");
        assertEquals("15.0", text(oq, R.id.Order_Quantity_TotalSell));
    }

    @Test
    public void returnedGoodsGoBackToStockDamagedOnesAreReplacedNotStocked() {
        OrderQuantity oq = openOnCustomer();
        View root = oq.getWindow().getDecorView();
        oq.findViewById(R.id.Order_Quantity_Rsell).performClick();
        set(root, R.id.Order_Quantity_RSell_Layout, R.id.Order_Sub_Txt3, "2").findViewById(R.id.Order_Sub_Txt4).performClick();
        PopupMenu state = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(state).getOnMenuItemClickListener().onMenuItemClick(state.getMenu().findItem(R.id.order_menu_3));   // "سليم"
        oq.findViewById(R.id.Order_Quantity_Talef).performClick();
        set(root, R.id.Order_Quantity_Talef_Replacement, R.id.Order_Sub_Txt3, "1");   // state stays "تالف"
        oq.SaveInvoice(null);

        String lines = "SELECT SUM(od.Quantity) FROM OrdersDet od JOIN Orders o ON o.OrderId = od.theOrderId WHERE o.OrderType = ";
        // Col6 marks the line's kind and Col5 its state. Sound returns, damaged returns and
        // replacements are each counted on their own.
        assertEquals(2.0, sql(lines + "'IReturnSell' AND od.Col6 = 'R' AND od.Col5 = 'سليم'"), 0);
        assertEquals(1.0, sql(lines + "'IReturnSell' AND od.Col6 = 'T' AND od.Col5 = 'تالف'"), 0);
        assertEquals(1.0, sql(lines + "'ISell' AND od.Col6 = 'T' AND od.Col5 = 'تالف'"), 0);
        assertEquals(21.0, stock(), 0);   // 20 + 2 sound back - 1 replacement given; the damaged one is not stock
    }
}
