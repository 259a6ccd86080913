/*
 * Drives the one-item order screen under Robolectric through two of its forms: a sale whose
 * invoice is stored in local SQLite, and a production with posting whose order goes to a local
 * server and is then removed locally. open seeds one account and one item and sets the SERVERIP
 * preference before opening the form. pick then selects the account or the item through the shared
 * picker list. Both tests start the server object before saving, and in a finally block set
 * AndVars.Disconnect and stop it, so a failing assertion still releases it for the next test.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Seed;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** One-item sale (InvoiceOneItem) and production with posting ("إنتاج مع ترحيل", sent as ProdAuto). */
@RunWith(RobolectricTestRunner.class)
public class OneItemSaleTest {

    /**
     * SERVERIP is written with commit, which stores it before returning, so the loopback address
     * is in place before the form opens. Account C1 and item 1301 are seeded first so the pickers
     * have rows to show.
     */
    private static Activity open(String form) {
        MainActivity home = AppFlow.home();
        home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").commit();
        Seed.account("C1", "Customer One");
        Seed.item("1301", "Bread", "a_store", 0);
        return AppFlow.open(home, form, null);
    }

    /** Opens the account or item picker and taps the row showing text. */
    private static void pick(Activity a, int chooser, String text) {
        // Clicking the chooser button fills the shared list Order_OneItem__LScroll_AccItem. Every
        // row whose sub_order_oneitem text equals text is clicked, not only the first. Idling the
        // main looper afterwards runs the work those clicks posted.
        a.findViewById(chooser).performClick();
        ViewGroup rows = a.findViewById(R.id.Order_OneItem__LScroll_AccItem);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.sub_order_oneitem);
            if (t.getText().toString().equals(text)) t.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void invoiceOneItemSavesASellInvoiceForTheChosenAccountAndPrice() throws Exception {
        StandIn server = new StandIn(-1, 12347, -1);   // reachable, yet only production goes there
        Activity a = open("InvoiceOneItem");
        pick(a, R.id.Order_OneItem_Btn_AddAccount, "Customer One");
        pick(a, R.id.Order_OneItem_Btn_AddItem, "Bread");
        ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Quantiy)).setText("3");
        ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Price)).setText("2.5");
        // Quantity 3 at price 2.5 gives 7.50, shown with two decimals.
        assertEquals("7.50", ((TextView) a.findViewById(R.id.Order_OneItem_totalAll)).getText().toString());
        try {
            ((OrderOneItem) a).Save(null);
            assertEquals("تم الحفظ بنجاح", ShadowToast.getTextOfLatestToast());
            // The sale leaves the server's production slot empty, which reads back as the string
            // "null".
            assertEquals("null", server.held("production"));
        } finally {
            // Runs even when an assertion above fails, so Disconnect is set and the server stopped
            // whatever the outcome.
            AndVars.Disconnect = true;
            server.stop();
        }

        Orders o = new Orders();
        // The saved order is found by its ManualId, the form name InvoiceOneItem. It must be an
        // ISell for C1 with a single detail line of 3 at 2.5.
        o.retreiveOrder(MySqlGlobal.getval("OrderId", "Orders", "ManualId", "InvoiceOneItem"));
        assertEquals("ISell C1", o.OrderType + " " + o.theAccountId);
        OrdersDet d = OrdersDet.retreiveAllByOrderId("" + o.OrderId).get(0);
        assertEquals("1301 3.0 at 2.5", d.theItemId + " " + d.Quantity + " at " + d.Price);

        // Clicking row 0 of the invoice archive starts the one-item form again. AppFlow.follow
        // builds that activity, whose fields show the stored quantity and price with two decimals.
        Activity archive = AppFlow.open(AppFlow.home(), "InvoiceAll", null);   // reopened from its row
        shadowOf((ListView) archive.findViewById(R.id.LISTVIEW_OrderAll)).performItemClick(0);
        Activity again = AppFlow.follow(archive);
        assertEquals("3.00 2.50", ((TextView) again.findViewById(R.id.Order_OneItem_Edt_Quantiy)).getText() + " "
                + ((TextView) again.findViewById(R.id.Order_OneItem_Edt_Price)).getText());
    }

    @Test
    public void productionIsPostedToTheServerAndTheLocalCopyDropped() throws Exception {
        StandIn server = new StandIn(-1, 12347, -1);   // the direct socket's port is fixed in code
        try {
            Activity a = open("إنتاج مع ترحيل");
            pick(a, R.id.Order_OneItem_Btn_AddItem, "Bread");
            ((EditText) a.findViewById(R.id.Order_OneItem_Edt_Quantiy)).setText("5");
            ((OrderOneItem) a).Save(null);

            assertEquals("تم ترحيل البيانات", ShadowToast.getTextOfLatestToast());   // the server answered Done
            // An empty getval result means no Orders row keeps this ManualId once the server has
            // taken the production order.
            assertEquals("", MySqlGlobal.getval("OrderId", "Orders", "ManualId", "إنتاج مع ترحيل"));
        } finally {
            AndVars.Disconnect = true;
            server.stop();
        }
    }
}
