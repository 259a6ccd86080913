/*
 * Checks the income statement and profits screens on one pen history built before each test. The
 * item form adds Pen with an opening stock of 10 at buy price 3, then order writes a purchase of
 * 10 at 5 one day later and a sale of 4 at 8 two days later. Tests open the screens through
 * AppFlow, read numbers from TextViews with shown, and switch the cost mode by typing one of the
 * two mode texts into its EditText, then read the figures again.
 */
package ps.itqan.androidphpdisny.money.Reports;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Date;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.items.ItemsTest;

/**
 * Income statement and profits. Pen: 10 bought at 3 (the item form's opening stock, card buy
 * price 3), 10 more bought at 5 a day later, 4 sold at 8.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Mode texts the screens accept: LAST values the 16 left at the last purchase price 5, giving
     * 80, and CARD at the card price 3, giving 48; the default, seen in the first test, is the
     * average.
     */
    private static final String LAST = "آخر سعر شراء", CARD = "سعر شراء الصنف";
    private MainActivity home;

    /** A document line saved as the order screens save a purchase (IBuy) or a sale (ISell). */
    public static void order(String type, String item, double qty, double price, int daysLater) {
        // Account 201 and store 1 are fixed, and the date is moved daysLater whole days of
        // 86,400,000 ms, so the purchase and the sale fall on later days than the opening stock.
        Orders o = new Orders();
        o.theAccountId = "201";
        o.OrderType = type;
        o.OrderDate = new Date(System.currentTimeMillis() + daysLater * 86400000L);
        o.Insert();
        OrdersDet d = new OrdersDet();
        // The detail line takes the id that Insert gave the order, so Insert must run first.
        d.theOrderId = o.OrderId;
        d.DetId = 1;
        d.theItemId = Items.getItemIdByItemString(item);
        d.Quantity = qty;
        d.Price = price;
        d.StoreId = 1;
        d.InsertWithDetId();
    }

    @Before
    public void purchasesAndSale() {
        home = AppFlow.home();
        // Sale price 8, buy price 3, opening quantity 10.
        ItemsTest.addItem(home, "Pen", "8", "3", "10");
        order("IBuy", "Pen", 10, 5, 1);
        order("ISell", "Pen", 4, 8, 2);
    }

    private static double shown(Activity a, int id) {
        return Double.parseDouble(((TextView) a.findViewById(id)).getText().toString());
    }

    @Test
    public void incomeStatementAfterPurchasesAndASale() {
        Activity a = AppFlow.open(home, "IncomeStatement", null);
        // Sales 4 x 8 = 32; purchases 10 x 5 = 80, with the opening stock not counted as a
        // purchase.
        assertEquals(32, shown(a, R.id.income_totalSell), 1e-9);
        assertEquals(80, shown(a, R.id.income_totalBuy), 1e-9);
        // average cost (3 + 5) / 2 = 4 on the 16 left
        assertEquals(64, shown(a, R.id.income_CurrentStore), 1e-9);
        // Result 32 - 80 + 64 = 16.
        assertEquals(16, shown(a, R.id.income_total), 1e-9);
    }

    @Test
    public void stockIsValuedByTheChosenCostMode() {
        Activity a = AppFlow.open(home, "IncomeStatement", null);
        EditText mode = a.findViewById(R.id.et_IncomeCalcMode);
        mode.setText(LAST);
        // Last price: 16 x 5 = 80 and result 32 - 80 + 80 = 32; card price: 16 x 3 = 48 and result
        // 32 - 80 + 48 = 0.
        assertEquals(80, shown(a, R.id.income_CurrentStore), 1e-9);
        assertEquals(32, shown(a, R.id.income_total), 1e-9);
        mode.setText(CARD);
        assertEquals(48, shown(a, R.id.income_CurrentStore), 1e-9);
        assertEquals(0, shown(a, R.id.income_total), 1e-9);
    }

    @Test
    public void profitsArePerSoldUnitLessExpenses() {
        // Expense account 611 with AccountType 1 and a MoneyDet line of 1.5 under voucher 99
        // supply the spent total.
        Accounts exp = new Accounts();
        exp.AccountId = "611";
        exp.AccountString = "مصاريف عامة";
        exp.AccountType = 1;
        exp.Insert();
        MoneyDet spent = new MoneyDet();
        spent.MoneyId = 99;
        spent.DetId = 1;
        spent.theAccountId = "611";
        spent.MoneyPos = 1.5;
        spent.InsertWithDetId();
        // A second sale, 1 at 9, on day three.
        order("ISell", "Pen", 1, 9, 3);

        Activity a = AppFlow.open(home, "Profits", null);
        LinearLayout rows = a.findViewById(R.id.ProfitList);
        // Two rows for the two sale lines, the first titled Pen.
        assertEquals(2, rows.getChildCount());
        TextView title = rows.getChildAt(0).findViewById(R.id.profit_item_title);
        assertEquals("Pen", title.getText().toString());
        // each sale line: its price less the average cost 4, whatever the quantity
        assertEquals(4 + 5, shown(a, R.id.tv_profitTotal), 1e-9);
        assertEquals(1.5, shown(a, R.id.tv_spentTotal), 1e-9);
        // Profit 9 less spent 1.5.
        assertEquals(7.5, shown(a, R.id.tv_Total), 1e-9);

        ((EditText) a.findViewById(R.id.et_ProfitCalcMode)).setText(LAST);
        // With the last price 5: (8 - 5) + (9 - 5) = 7.
        assertEquals(3 + 4, shown(a, R.id.tv_profitTotal), 1e-9);
    }
}
