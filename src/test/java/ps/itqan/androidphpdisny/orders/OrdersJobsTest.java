package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.account;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.clickSave;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.item;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.n;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.q;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.row;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.scan;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Orders, returns, account rules, picture mode, printing and PDF, each opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest {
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
        OrdersForm f = (OrdersForm) AppFlow.open(home, form, null);
        ((EditText) f.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        scan(f, barcode);
        row(f, 0).text3.setText(qty);
        clickSave(f.getWindow().getDecorView());
        return f;
    }

    private static String types() {
        return q("group_concat(OrderType) FROM (SELECT OrderType FROM Orders ORDER BY OrderId)");
    }

    @Test
    public void salesAndPurchaseOrdersPostNoMoneyAndReopenFromTheirArchive() {
        doc("SellOrder", "111", "2");
        doc("BuyOrder", "222", "3");
        assertEquals("OSell,OBuy", types());
        assertEquals("0", q("count(*) FROM Money"));
        // the sell price on the sales order, the buy price on the purchase order
        assertEquals("5.0|6.0", q("group_concat(Price, '|') FROM OrdersDet"));

        OrderAll all = (OrderAll) AppFlow.open(home, "OrderSell", null);
        ListView list = all.findViewById(R.id.LISTVIEW_OrderAll);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        OrdersForm again = (OrdersForm) AppFlow.follow(all);
        assertEquals("Apple", row(again, 0).text1.getText().toString());
        assertEquals("2.0", row(again, 0).text3.getText().toString());
    }

    @Test
    public void returnsReverseStock() {
        SystemOptions.Update("Android-Style", "");
        SystemOptions.Update("NegativeAmount", "N");
        doc("SellInvoice", "111", "10");
        doc("ReturnBuyInvoice", "111", "1");    // nothing left to return to the supplier
        doc("ReturnSellInvoice", "111", "4");   // the customer brings 4 back
        doc("SellInvoice", "111", "4");         // and they can be sold again
        assertEquals("ISell,IReturnSell,ISell", types());
        assertEquals(20, n("MoneyNeg FROM MoneyDet WHERE theAccountId = '403'"), 1e-9);
    }

    @Test
    public void frozenAndOverLimitAccountsAreRefusedInvoicesButNotOrders() {
        SystemOptions.Update("Android-Style", "");
        MySqlGlobal.setval("IsActive", "F", "Accounts", "AccountId", "C1");
        doc("SellInvoice", "111", "1");
        assertEquals("الحساب مجمّد حالياً", ShadowToast.getTextOfLatestToast());
        MySqlGlobal.setval("IsActive", "Y", "Accounts", "AccountId", "C1");
        MySqlGlobal.setval("MaxMoney", "9", "Accounts", "AccountId", "C1");
        doc("SellInvoice", "111", "2");
        assertEquals("لا يمكن حفظ الفاتورة لقد تجاوز هذا الزبون حده الأقصى", ShadowToast.getTextOfLatestToast());
        doc("SellOrder", "111", "2");
        assertEquals("OSell", types());
    }

    @Test
    @Config(qualifiers = "land")
    public void pictureModeOrderCountsTapsOnTheItemPicture() {
        MySqlGlobal.setval("ItemParent", "0", "Items", "ItemId", "I1");   // first category: the tree's root
        OrdersForm f = (OrdersForm) AppFlow.open(home, "Order_Item_Viewer", null);
        assertEquals("Apple", ((TextView) f.findViewById(R.id.FullImageLayoutLabel)).getText().toString());
        f.findViewById(R.id.FullImageLayoutImage).performClick();
        f.findViewById(R.id.FullImageLayoutImage).performClick();
        assertEquals("2.0", ((TextView) f.findViewById(R.id.FullImageLayoutQnt)).getText().toString());
        ((EditText) f.findViewById(R.id.Order_Form_AccName)).setText("Customer");
        f.Save(null);
        assertEquals("Order_Item_Viewer", q("ManualId FROM Orders WHERE OrderType = 'OSell'"));
        assertEquals("I1 2.0 5.0", q("theItemId || ' ' || Quantity || ' ' || Price FROM OrdersDet"));
    }
}
