/*
 * Tests saving sales and purchase documents through OrdersForm and OrdersFormNew, and provides the
 * static helpers the other order tests import. seed opens the app's SQLite database through
 * DBVariables, sets an empty current user and loads the default options. It then inserts the
 * sales, purchases and discounts accounts, customer C1 and two items. Rows are typed with scan and
 * row, saved with clickSave, and checked by reading Orders, OrdersDet and MoneyDet directly
 * through q and n.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Discounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.orders.OrdersSubClasses.ItemViewHolder;

/** Sales and purchase documents typed into the order screens and saved into SQLite. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFormTest {

    @Before
    public void seed() {
        new DBVariables(RuntimeEnvironment.getApplication()).open();
        UserParameter.CurrentUser = new Users();
        SystemOptions.LoadDefOptions();
        account("401", "حساب المبيعات", 0);
        account("6", "حساب المشتريات", 0);
        account("502", "حساب الخصومات", 0);
        account("C1", "Customer", 0);
        item("I1", "Apple", "111", "a_store", 10.0, 5.0);
        item("I2", "Pear", "222", "a_storeBonus", 10.0, 7.0);
    }

    /**
     * discountId is stored as DefMin. The discount test later sets DefMin to 1 to attach discount
     * 1 to C1.
     */
    static void account(String id, String name, int discountId) {
        Accounts a = new Accounts();
        a.AccountId = id;
        a.AccountString = name;
        a.DefMin = discountId;
        a.Insert();
    }

    /**
     * qty becomes the stock Quantity. The single price row is in price list 1 with an empty
     * ItemUnit and BuyPrice = price - 1, so Apple sells at 5 and is bought at 4.
     */
    static void item(String id, String name, String barcode, String type, double qty, double price) {
        Items i = new Items();
        i.ItemId = id;
        i.ItemString = name;
        i.Barcode = barcode;
        i.ItemType = type;
        i.Quantity = qty;
        i.Insert();
        ItemsPrices p = new ItemsPrices();
        p.PriceListId = 1;
        p.ItemId = id;
        p.SellPrice = price;
        p.BuyPrice = price - 1;
        p.ItemUnit = "";
        p.Insert();
    }

    /**
     * Prepends SELECT and returns column 0 of the first row as text, or null when there is no row.
     * The cursor is closed on both paths.
     */
    static String q(String sql) {
        Cursor c = DBVariables.database.rawQuery("SELECT " + sql, null);
        String v = c.moveToNext() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /**
     * Throws NullPointerException when q finds no row, and NumberFormatException for non-numeric
     * text.
     */
    static double n(String sql) {
        return Double.parseDouble(q(sql));
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private static OrdersForm open(String type, String orderId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrdersForm.class).putExtra("Type", type);
        if (orderId != null) i.putExtra("OrderId", orderId);
        return Robolectric.buildActivity(OrdersForm.class, i).setup().get();
    }

    /**
     * The trailing newline stands for the Enter key after the code.
     */
    static void scan(OrdersForm form, String barcode) {
        ((EditText) form.findViewById(R.id.txt_Barcode)).setText(barcode + "\n");
    }

    /**
     * Each child of LScroll_OrderForm carries its ViewHolder as its tag; n counts from 0.
     */
    static OrdersForm.ViewHolder row(OrdersForm form, int n) {
        return (OrdersForm.ViewHolder) ((LinearLayout) form.findViewById(R.id.LScroll_OrderForm)).getChildAt(n).getTag();
    }

    /**
     * Depth first, clicks every Button whose text is exactly Save. The looper is idled at the end
     * of every call, recursive ones included, so work posted by a click finishes before this
     * returns.
     */
    public static void clickSave(View v) {
        if (v instanceof Button && "Save".contentEquals(((Button) v).getText())) v.performClick();
        else if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) clickSave(((ViewGroup) v).getChildAt(k));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void salesInvoiceWithTwoItemsBonusAndDiscountIsSavedAndReopened() {
        // Discount 1 is an exclusive 10% account discount, tied to C1 by setting its DefMin to 1.
        Discounts d = new Discounts();
        d.DiscountId = 1;
        d.DiscountType = Discounts.Type.accDiscountsExclusive;
        d.DiscountValue = "10%";
        d.Insert();
        MySqlGlobal.setval("DefMin", "1", "Accounts", "AccountId", "C1");

        OrdersForm form = open("SellInvoice", null);
        ((EditText) form.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        // Scanning 111 twice gives one Apple row of quantity 2 in row 0. 222 adds Pear in row 1,
        // which gets a bonus of 1.
        scan(form, "111");
        scan(form, "111");
        scan(form, "222");
        row(form, 1).txt_Bonus.setText("1");
        clickSave(form.getWindow().getDecorView());

        assertEquals("ISell", q("OrderType FROM Orders"));
        String id = q("OrderId FROM Orders");
        assertEquals("2", q("count(*) FROM OrdersDet WHERE theOrderId = " + id));
        assertEquals(2, n("Quantity FROM OrdersDet WHERE theItemId = 'I1'"), 1e-9);
        // The bonus of 1 on Pear is stored in Col2.
        assertEquals(1, n("Col2 FROM OrdersDet WHERE theItemId = 'I2'"), 1e-9);
        // 2 x 5 + 1 x 7 on the sales account, and 10% of it as the customer's discount
        assertEquals(17, n("MoneyNeg FROM MoneyDet WHERE DetId = 1"), 1e-9);
        assertEquals(1.7, n("MoneyNeg FROM MoneyDet WHERE DetId = 2"), 1e-9);

        // The archive lists it and reopens it, in the new-style form that the default
        // Android-Style option (SellInvoiceNew) selects, with its lines
        OrderAll all = Robolectric.buildActivity(OrderAll.class,
                new Intent().putExtra("Type", "OrderInvoice")).setup().get();
        // performItemClick needs a row view, so the adapter builds row 0 directly. The click
        // starts the next activity, which is read back with shadowOf.
        ListView list = all.findViewById(R.id.LISTVIEW_OrderAll);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(all).getNextStartedActivity();
        OrdersFormNew again = Robolectric.buildActivity(OrdersFormNew.class, next).setup().get();
        assertEquals("Apple", again.DetailList.get(0).ItemString.getText().toString());
        assertEquals("1.0", again.DetailList.get(1).Bonus.getText().toString());
    }

    @Test
    public void purchaseInvoicePostsToPurchasesAndSalesBeyondStockAreRefused() {
        // Buying 3 Apples at the buy price of 4 puts 12 on purchases account 6 as MoneyPos.
        OrdersForm buy = open("BuyInvoice", null);
        ((EditText) buy.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        scan(buy, "111");
        row(buy, 0).text3.setText("3");
        clickSave(buy.getWindow().getDecorView());
        assertEquals("IBuy", q("OrderType FROM Orders"));
        assertEquals(12, n("MoneyPos FROM MoneyDet WHERE theAccountId = '6'"), 1e-9);

        // With NegativeAmount N, selling 11 Pears against 10 in stock is refused and no ISell row
        // is written.
        SystemOptions.Update("NegativeAmount", "N");
        OrdersForm sell = open("SellInvoice", null);
        ((EditText) sell.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        scan(sell, "222");
        row(sell, 0).text3.setText("11");
        clickSave(sell.getWindow().getDecorView());
        assertEquals("0", q("count(*) FROM Orders WHERE OrderType = 'ISell'"));
    }

    @Test
    public void newStyleFormSavesItsRows() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrdersFormNew.class).putExtra("Type", "SellInvoice");
        OrdersFormNew form = Robolectric.buildActivity(OrdersFormNew.class, i).setup().get();
        form.AccName.setText("Customer");
        ItemViewHolder first = form.DetailList.get(0);
        first.ItemString.setText("Pear");
        // FillItemInView loads I2 into the first row directly. Quantity 2 at 7 gives 14.0; the
        // bonus of 1 adds nothing to the total.
        first.FillItemInView(form.findViewById(R.id.LScroll_OrderForm), "I2");
        first.Quantity.setText("2");
        first.Bonus.setText("1");
        assertEquals("14.0", ((android.widget.TextView) form.findViewById(R.id.Order_totalAll)).getText().toString());
        clickSave(form.getWindow().getDecorView());

        assertEquals("ISell", q("OrderType FROM Orders"));
        assertEquals(1, n("Col2 FROM OrdersDet WHERE theItemId = 'I2'"), 1e-9);
        assertEquals(14, n("MoneyNeg FROM MoneyDet WHERE DetId = 1"), 1e-9);
    }
}
