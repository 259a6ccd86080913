package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Van sales by quantity: sold, returned and damaged per item, payment and cheques, one save. */
@RunWith(RobolectricTestRunner.class)
public class VanSalesTest {
    static final String JUICE = "1205";   // a server item id (local "A" + SEP + name ids do not split in these lists)

    /** A customer, Juice at 3.0 with 20 loaded on the van (store 1); OrderQuantity open on the customer. */
    private static OrderQuantity openOnCustomer() {
        MainActivity home = AppFlow.home();
        Accounts acc = new Accounts();
        acc.AccountId = "V1";
        acc.AccountString = "Van Customer";
        acc.Insert();
        Items juice = new Items();
        juice.ItemId = JUICE;
        juice.ItemString = "Juice";
        juice.ItemType = "a_storeBonus";
        juice.Insert();
        ItemsPrices p = new ItemsPrices();
        p.PriceListId = 1;
        p.ItemId = JUICE;
        p.SellPrice = 3.0;
        p.Insert();
        Orders load = new Orders();
        load.theAccountId = "0";
        load.OrderType = "IBuy";
        load.ManualId = "BuyInvoice";
        load.Insert();
        OrdersDet d = new OrdersDet();
        d.theOrderId = load.OrderId;
        d.DetId = 1;
        d.theItemId = JUICE;
        d.Quantity = 20.0;
        d.StoreId = 1;
        d.InsertWithDetId();

        OrderQuantity oq = (OrderQuantity) AppFlow.open(home, "OrderQuantity", null);
        oq.dropDownListAccounts(oq.findViewById(R.id.Order_Quantity_AccString));
        PopupMenu accounts = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < accounts.getMenu().size(); i++) {
            MenuItem m = accounts.getMenu().getItem(i);
            if (m.getTitle().toString().equals("Van Customer")) shadowOf(accounts).getOnMenuItemClickListener().onMenuItemClick(m);
        }
        return oq;
    }

    /** The Juice row of a list: sold / returned field and bonus / state field. */
    private static View row(OrderQuantity oq, int list) {
        return ((ViewGroup) oq.findViewById(list)).getChildAt(0);
    }

    private static void set(View row, int field, String text) {
        ((EditText) row.findViewById(field)).setText(text);
    }

    private static double sql(String q) {
        Cursor c = DBVariables.database.rawQuery(q, null);
        c.moveToNext();
        double v = c.getDouble(0);
        c.close();
        return v;
    }

    private static double stock() {
        return Double.parseDouble(Items.GetAllITemsWithQuantity_SP_Type("a_storeBonus", "1").get(0).split("" + AndVars.SEP)[2]);
    }

    @Test
    public void saleWithBonusPaymentAndChequeIsSaved() {
        OrderQuantity oq = openOnCustomer();
        assertEquals("20", ((TextView) row(oq, R.id.Order_Quantity_Sell_Layout).findViewById(R.id.Order_Sub_Txt2)).getText().toString());
        set(row(oq, R.id.Order_Quantity_Sell_Layout), R.id.Order_Sub_Txt3, "5");
        set(row(oq, R.id.Order_Quantity_Sell_Layout), R.id.Order_Sub_Txt4, "1");
        assertEquals("15.0", ((TextView) oq.findViewById(R.id.Order_Quantity_TotalSell)).getText().toString());

        oq.findViewById(R.id.Order_Quantity_Payment).performClick();
        ((EditText) oq.findViewById(R.id.Order_Quantity_PaymentVal)).setText("10");
        oq.findViewById(R.id.Order_Quantity_ChecksValue).performClick();
        Dialog cheques = ShadowDialog.getLatestDialog();
        ((EditText) cheques.findViewById(R.id.order_quanity_checkNum)).setText("C-1");
        ((EditText) cheques.findViewById(R.id.order_quanity_checkTotal)).setText("4");
        ViewGroup box = (ViewGroup) cheques.findViewById(R.id.order_quanity_checkNum).getRootView().findViewById(android.R.id.content);
        ViewGroup main = (ViewGroup) box.getChildAt(0);
        ((Button) main.getChildAt(main.getChildCount() - 1)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("1.0", ((TextView) oq.findViewById(R.id.Order_Quantity_Total)).getText().toString());
        oq.SaveInvoice(null);

        Orders sale = new Orders();
        sale.retreiveOrderAccId("V1");
        assertEquals("ISell", sale.OrderType);
        OrdersDet line = OrdersDet.retreiveAllByOrderId("" + sale.OrderId).get(0);
        assertEquals(5.0, line.Quantity, 0);
        assertEquals(3.0, line.Price, 0);
        assertEquals(1.0, line.Col2, 0);
        assertEquals(14.0, stock(), 0);   // 20 loaded - 5 sold - 1 bonus
        assertEquals(14.0, sql("SELECT SUM(MoneyNeg) FROM MoneyDet WHERE theAccountId = 'V1'"), 0);   // 10 cash + 4 cheque
        assertEquals(4.0, sql("SELECT SUM(CheckValue) FROM ChecksDet WHERE ChId = 'C-1'"), 0);
    }

    @Test
    public void returnedGoodsGoBackToStockDamagedOnesAreReplacedNotStocked() {
        OrderQuantity oq = openOnCustomer();
        oq.findViewById(R.id.Order_Quantity_Rsell).performClick();
        View ret = row(oq, R.id.Order_Quantity_RSell_Layout);
        set(ret, R.id.Order_Sub_Txt3, "2");
        ret.findViewById(R.id.Order_Sub_Txt4).performClick();
        PopupMenu state = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(state).getOnMenuItemClickListener().onMenuItemClick(state.getMenu().findItem(R.id.order_menu_3));
        oq.findViewById(R.id.Order_Quantity_Talef).performClick();
        set(row(oq, R.id.Order_Quantity_Talef_Replacement), R.id.Order_Sub_Txt3, "1");
        oq.SaveInvoice(null);

        assertEquals(6.0, sql("SELECT SUM(od.Quantity * od.Price) FROM OrdersDet od JOIN Orders o ON o.OrderId = od.theOrderId"
                + " WHERE o.OrderType = 'IReturnSell' AND od.Col6 = 'R' AND od.Col5 = 'سليم'"), 0);
        assertEquals(1.0, sql("SELECT SUM(od.Quantity) FROM OrdersDet od JOIN Orders o ON o.OrderId = od.theOrderId"
                + " WHERE o.OrderType = 'IReturnSell' AND od.Col6 = 'T' AND od.Col5 = 'تالف'"), 0);
        assertEquals(1.0, sql("SELECT SUM(od.Quantity) FROM OrdersDet od JOIN Orders o ON o.OrderId = od.theOrderId"
                + " WHERE o.OrderType = 'ISell' AND od.Col6 = 'T' AND od.Col5 = 'تالف'"), 0);
        assertEquals(21.0, stock(), 0);   // 20 + 2 sound back - 1 replacement given; the damaged one is not stock
    }
}
