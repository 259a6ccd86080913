package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** One-item sale (InvoiceOneItem) and production with posting ("إنتاج مع ترحيل", sent as ProdAuto). */
@RunWith(RobolectricTestRunner.class)
public class OneItemSaleTest {

    private static String seed(MainActivity home) {
        home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").commit();
        Accounts acc = new Accounts();
        acc.AccountId = "C1";
        acc.AccountString = "Customer One";
        acc.Insert();
        Items bread = new Items();
        bread.ItemId = "A" + AndVars.SEP + "Bread";
        bread.ItemString = "Bread";
        bread.Insert();
        return bread.ItemId;
    }

    /** Taps the picker row showing the text, as a user picks an account or an item. */
    private static void pick(Activity a, String chooser, String text) {
        a.findViewById(chooser.equals("account") ? R.id.Order_OneItem_Btn_AddAccount : R.id.Order_OneItem_Btn_AddItem).performClick();
        ViewGroup rows = a.findViewById(R.id.Order_OneItem__LScroll_AccItem);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.sub_order_oneitem);
            if (t.getText().toString().equals(text)) t.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void invoiceOneItemSavesASellInvoiceForTheChosenAccountAndPrice() {
        MainActivity home = AppFlow.home();
        String bread = seed(home);
        Activity a = AppFlow.open(home, "InvoiceOneItem", null);
        pick(a, "account", "Customer One");
        pick(a, "item", "Bread");
        ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Quantiy)).setText("3");
        ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Price)).setText("2.5");
        assertEquals("7.50", ((TextView) a.findViewById(R.id.Order_OneItem_totalAll)).getText().toString());
        ((OrderOneItem) a).Save(null);

        Orders o = new Orders();
        o.retreiveOrder(MySqlGlobal.getval("OrderId", "Orders", "ManualId", "InvoiceOneItem"));
        assertEquals("ISell", o.OrderType);
        assertEquals("C1", o.theAccountId);
        OrdersDet d = OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0);
        assertEquals(bread, d.theItemId);
        assertEquals(3.0, d.Quantity, 0);
        assertEquals(2.5, d.Price, 0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void productionIsPostedToTheServerAndTheLocalCopyDropped() throws Exception {
        StandIn server = new StandIn(-1, 12347, -1);
        try {
            MainActivity home = AppFlow.home();
            String bread = seed(home);
            Activity a = AppFlow.open(home, "إنتاج مع ترحيل", null);
            pick(a, "item", "Bread");
            ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Quantiy)).setText("5");
            ((OrderOneItem) a).Save(null);

            assertEquals("تم ترحيل البيانات", ShadowToast.getTextOfLatestToast());
            assertEquals("", MySqlGlobal.getval("OrderId", "Orders", "ManualId", "إنتاج مع ترحيل"));
            Field f = StandIn.class.getDeclaredField("server");
            f.setAccessible(true);
            Object srv = f.get(server);
            Field r = srv.getClass().getDeclaredField("received");
            r.setAccessible(true);
            List<String> got = ((Map<String, List<String>>) r.get(srv)).get("production");
            assertTrue(got.get(0).contains(bread));
            assertTrue(got.get(0).contains("11"));
        } finally {
            AndVars.Disconnect = true;
            server.stop();
        }
    }
}
