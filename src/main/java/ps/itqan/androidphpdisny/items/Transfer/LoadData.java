/*
 * Builds and validates the item rows of ItemTransfer. StartLoadData runs a task on a worker
 * thread; if Secondlayout is empty, that task queues the row build on the UI thread. A completion
 * callback posted to the main looper then switches the panels and re-enables Next. Each row gets a
 * ViewHolderTransfer tag and its own Events listener, and rows are prefilled from ListDets where a
 * line exists. CheckQnt is shared with SaveData for the stock check.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

public class LoadData {

    private ItemTransfer itemTransfer;

    public LoadData(ItemTransfer itemTransfer) {
        this.itemTransfer = itemTransfer;
    }

    public void StartLoadData() {

        TaskRunner taskRunner = new TaskRunner();
        taskRunner.executeAsync(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Rows are built only once, so pressing Next again after going back keeps what the
                // user typed.
                if (itemTransfer.Secondlayout.getChildCount() == 0) {
                    LoadDataHere();
                }
                return null;
            }
        }, result -> {
            itemTransfer.Firstlayout.setVisibility(View.GONE);
            itemTransfer.myframe.setVisibility(View.VISIBLE);
            itemTransfer.btn_Next.setEnabled(true);
        });

    }

    private void LoadDataHere() {
        // Views may only be changed on the UI thread. This build is queued on the main thread
        // before the completion callback is posted, so the rows exist before the panels switch.
        itemTransfer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemTransfer.Secondlayout.removeAllViews();
                // Existing lines first, then 10 empty rows
                for (int i = 0; i < itemTransfer.ListDets.size() + 10; i++) {
                    // Example: with 3 existing lines, rows 0–2 are filled and rows 3–12 are empty,
                    // 13 rows in all.
                    if (i < itemTransfer.ListDets.size()) {
                        inflateLayoutInScroll(itemTransfer.ListDets.get(i), i);
                    } else
                        inflateLayoutInScroll(null, i);
                }
            }
        });
    }

    /**
     * Picks the unit-equivalent layout or the plain layout and stripes rows by index. Rows are
     * numbered from 1, and one Events is wired to item picks, text changes and focus. The holder
     * is stored as the row's tag, which SaveData reads back through getTag.
     */
    public void inflateLayoutInScroll(OrdersDet orderDet, int index) {
        View document_upload_row = LayoutInflater.from(itemTransfer).inflate(
                itemTransfer.EnableItemUnitEquiv ? R.layout.sub_transferitem_equiv : R.layout.sub_transferitem, null);
        if (index % 2 == 0)
            document_upload_row.setBackgroundResource(R.color.Cblue1);
        else
            document_upload_row.setBackgroundResource(R.color.transparent);
        ViewHolderTransfer holder = new ViewHolderTransfer();
        // Rows are appended in index order, so the index given to Events equals the row's child
        // position in Secondlayout.
        holder.myevents = new Events(itemTransfer, index);
        TextView txt_Id = (TextView) document_upload_row.findViewById(R.id.transfer_Id);
        txt_Id.setText(index + 1 + "");
        holder.txt_ItemString = document_upload_row.findViewById(R.id.Sub_txt_Order1);
        if (itemTransfer.EnableItemUnitEquiv) {
            holder.Spin_Unit = document_upload_row.findViewById(R.id.Sub_Spin);
            // The spinner exists only in the equivalent layout, so its listener is attached only
            // then.
            holder.Spin_Unit.setOnItemSelectedListener(holder.myevents);
        }
        holder.edtQnt = document_upload_row.findViewById(R.id.Sub_txt_Order3);
        holder.edtFree = document_upload_row.findViewById(R.id.Sub_txt_Order5);

        holder.txt_ItemString.setAdapter(itemTransfer.ItemsNamesAdapter);
        holder.txt_ItemString.setOnItemClickListener(holder.myevents);
        holder.txt_ItemString.addTextChangedListener(holder.myevents);
        holder.edtQnt.addTextChangedListener(holder.myevents);
        holder.txt_ItemString.setOnFocusChangeListener(holder.myevents);
        holder.edtQnt.setOnFocusChangeListener(holder.myevents);


        if (orderDet != null) {
            LoadOrdersDet(holder, orderDet);
        }

        document_upload_row.setTag(holder);
        itemTransfer.Secondlayout.addView(document_upload_row);
        Functions.OverrideFonts(itemTransfer.context, document_upload_row);

    }

    private void LoadOrdersDet(ViewHolderTransfer holder, OrdersDet orderDet) {
        // The fields below are filled while the row's Events, which listens to these same fields,
        // is set inactive. It is set active again at the end.
        holder.myevents.setActive(false);
        holder.txt_ItemString.setText(Items.getItemString(orderDet.theItemId));
        holder.txt_ItemString.setTag(orderDet.theItemId);
        Double value03 = 0.0;
        if (itemTransfer.EnableItemUnitEquiv) {
            // Shows SPCol9, the quantity as typed before SaveData converted it. The free amount is
            // computed for the unit that LoadUnitEquivalent has just selected, so that call must
            // come first.
            holder.edtQnt.setText(orderDet.SPCol9 + "");
            Helper.LoadUnitEquivalent(holder, orderDet);
            value03 = Items.FreeQuantityItem(orderDet.theItemId, orderDet.StoreId + "", orderDet.theOrderId + "", Helper.SelectedUnitEquivalent(holder));
            holder.edtFree.setText(value03 + "");
        } else {
            // Without equivalents, Quantity is shown directly, and the free field comes from
            // Orders.getItemQuantity for this item, store and order.
            holder.edtQnt.setText(orderDet.Quantity + "");
            holder.edtFree.setText(Orders.getItemQuantity(orderDet.theItemId, 'I', orderDet.StoreId + "", orderDet.theOrderId + "", ""));
        }
        holder.myevents.setActive(true);
    }

    // Marks the row red and returns true when the quantity exceeds the available stock
    public static boolean CheckQnt(View view, int i, Double value05, Double value03) {
        // Example: free 0 fails even with quantity 0. The second colour passed is the row's normal
        // stripe, chosen by the same even/odd rule as inflateLayoutInScroll.
        if (value05 > value03 || value03 <= 0) {
            Styling.ViewBackColor(view, Color.RED, ((i % 2) == 0) ? R.color.Cblue1 : R.color.transparent);
            return true;
        }
        return false;
    }


    /**
     * Runs a Callable on the shared pool and posts its result to a callback on the main thread. If
     * the Callable throws, the message is logged and no callback is posted, so the panels do not
     * switch and Next stays disabled.
     */
    private static class TaskRunner {
        /**
         * All runners share one pool, and StartLoadData creates a new runner on every call.
         */
        private static final Executor executor = Executors.newFixedThreadPool(50);
        /**
         * Bound to the main looper so onComplete runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public <R> void executeAsync(Callable<R> callable, TaskRunner.Callback<R> callback) {
            executor.execute(() -> {
                try {
                    final R result = callable.call();

                    handler.post(() -> callback.onComplete(result));
                } catch (Exception e) {
                    Log.i("Errororo", e.getMessage());
                }
            });
        }

        public interface Callback<R> {
            void onComplete(R result);
        }
    }
}
