/*
 * Robolectric test that walks one stock transfer through the ItemTransfer screen. A header picks
 * the source store, the destination store and a statement. Goods rows are then filled through each
 * row's item-search listener, and the transfer is saved with the floating button. The test checks
 * that the single TransferItems row links a sell order on store 1 to a buy order on store 2 with
 * the same quantities, and that back returns to the header. It also checks that the saved transfer
 * reopens for editing from the transfer list.
 */
package ps.itqan.androidphpdisny.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Seed;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.items.Transfer.ItemTransfer;
import ps.itqan.androidphpdisny.items.Transfer.ViewHolderTransfer;

/** Stock transfer: a sell order on the source store, a buy order on the destination, one TransferItems row. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @Test
    public void transferMovesStockFromSourceToDestinationStore() throws Exception {
        MainActivity home = AppFlow.home();
        // Inserted with its id 2 so that the destination spinner has a second entry, at position
        // 1, and the buy lines can be checked against store 2.
        Stores van = new Stores();
        van.StoreId = 2;
        van.StoreString = "Van";
        van.DefAccount = "0";
        van.InsertWithId();
        // Both items are seeded and then given stock of 10 and 5 through Update.
        Items milk = Seed.item("1501", "Milk", "a_store", 0);
        milk.Quantity = 10.0;
        milk.Update();
        Items bread = Seed.item("1502", "Bread", "a_store", 0);
        bread.Quantity = 5.0;
        bread.Update();
        ItemTransfer t = (ItemTransfer) AppFlow.open(home, "ItemTransfer", null);

        ((Spinner) t.findViewById(R.id.transfer_StoreSell)).setSelection(0);
        ((Spinner) t.findViewById(R.id.transfer_StoreBuy)).setSelection(1);
        ((EditText) t.findViewById(R.id.edt_TransStatement)).setText("to the van");
        t.findViewById(R.id.goNext).performClick();
        ViewGroup rows = t.findViewById(R.id.list_item);
        // The rows appear asynchronously after goNext, so this polls up to 100 times at 20 ms,
        // about two seconds, until the first row exists.
        for (int i = 0; i < 100 && rows.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        String[] names = {"Milk", "Bread"};
        for (int i = 0; i < 2; i++) {
            ViewHolderTransfer row = (ViewHolderTransfer) rows.getChildAt(i).getTag();
            TextView suggestion = new TextView(t);   // the row the item search drops down
            // The tag holds the item the click listener reads; it is taken from the same name
            // search the screen uses, and the first match is expected to be the seeded item.
            suggestion.setTag(Items.getAllItemsStringTest(names[i], false, 10, false).get(0));
            row.txt_ItemString.getOnItemClickListener().onItemClick(null, suggestion, 0, 0);
            // Milk gets 4 - 0 = 4 and Bread gets 4 - 1 = 3.
            row.edtQnt.setText("" + (4 - i));
        }
        // Picking Milk fills its free-quantity field with the 10 it holds.
        assertEquals("10", ((ViewHolderTransfer) rows.getChildAt(0).getTag()).edtFree.getText().toString());
        ShadowLooper.idleMainLooper();
        View save = t.findViewById(R.id.transfer_fab), window = t.getWindow().getDecorView();
        Rect shown = new Rect();
        // The save button must be fully reachable: shown, its visible part as tall as the button
        // itself, and its bottom inside the window, so the rows do not push it off screen.
        assertTrue(save.isShown() && save.getGlobalVisibleRect(shown) && shown.height() == save.getHeight()
                && shown.bottom <= window.getHeight());
        save.performClick();

        List<TransferItems> saved = TransferItems.AllTransItems();
        assertEquals(1, saved.size());
        Orders sell = new Orders(), buy = new Orders();
        sell.retreiveOrder("" + saved.get(0).InvoiceSellId);
        buy.retreiveOrder("" + saved.get(0).InvoiceBuyId);
        List<OrdersDet> out = OrdersDet.retreiveAllByOrderId("" + sell.OrderId), in = OrdersDet.retreiveAllByOrderId("" + buy.OrderId);
        // Both lines of the sell order are on store 1 with 4 and 3, in the order the rows were
        // filled.
        assertEquals("ISell 1 4.0 3.0", sell.OrderType + " " + out.get(0).StoreId + " " + out.get(0).Quantity + " " + out.get(1).Quantity);
        assertEquals("IBuy 2 4.0 3.0", buy.OrderType + " " + in.get(0).StoreId + " " + in.get(0).Quantity + " " + in.get(1).Quantity);
        // Milk's free quantity in store 1 comes to -4 from the sell line, so the 10 set through
        // Update does not enter this figure; Bread in store 2 comes to 3 from the buy line.
        assertEquals(-4.0, Items.FreeQuantityItem("1501", "1", "", null), 0);
        assertEquals(3.0, Items.FreeQuantityItem("1502", "2", "", null), 0);
        t.onBackPressed();   // back from the rows: the header again
        assertTrue(t.findViewById(R.id.goNext).isShown() && !save.isShown());

        Activity list = AppFlow.open(home, "TransferItem", null);   // the saved transfer reopens from its row
        // Clicking the first list row starts the edit screen, which follow then returns.
        shadowOf((ListView) list.findViewById(R.id.LISTVIEW_TransAll)).performItemClick(0);
        ItemTransfer edit = (ItemTransfer) AppFlow.follow(list);
        // The title carries the id of the saved transfer, so it shows that this transfer was
        // loaded and not a new one.
        assertEquals("تعديل نقل داخلي #" + saved.get(0).TransferItemId, ((TextView) edit.findViewById(R.id.txt_LLL)).getText().toString());
    }
}
