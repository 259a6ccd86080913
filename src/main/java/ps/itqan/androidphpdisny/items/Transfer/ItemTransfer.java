/*
 * Activity that creates or edits an internal transfer of items from one store to another. The user
 * first fills a header with the two stores, a date and a statement. Next asks LoadData to build
 * item rows into Secondlayout and then swaps the header for the frame holding them. SaveData turns
 * the filled rows into detail lines and writes them in order: a sell order, a buy order, every
 * line once under each order, and finally the TransferItems record holding both order ids.
 * LoadData reads and fills this class's package-visible fields directly (Secondlayout, ListDets,
 * ItemsNamesAdapter, EnableItemUnitEquiv, the panels and btn_Next). formtype starts as add and
 * becomes edit once a record is loaded or first saved, so later saves update rather than insert.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.DatePicker;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ItemsSearcher;

public class ItemTransfer extends AppCompatActivity {

    /**
     * The two values formtype can hold; SetTitle and SaveData switch on them.
     */
    private final int _add = 0;
    private final int _edit = 1;
    LinearLayoutCompat Firstlayout, Secondlayout;
    AppCompatSpinner cmb_BuyStore, cmb_SellStore;
    TextView txt_TransDate, txt_LLL;
    AppCompatEditText edt_TransStatement;
    NestedScrollView scrollView;
    FrameLayout myframe;
    Context context;
    Button btn_Next;
    /**
     * Created with this activity as its owner; it reads the views found in onCreate, so it can
     * only be started after onCreate has run.
     */
    LoadData loadData = new LoadData(this);
    private int formtype = _add;
    /**
     * Read once in the constructor; when true, rows use the layout with a unit spinner and
     * SaveData converts each quantity through the selected unit equivalent.
     */
    public boolean EnableItemUnitEquiv;
    TransferItems transferItems;
    Orders SellOrder, BuyOrder;
    ItemsSearcher ItemsNamesAdapter;
    /**
     * In edit mode this first holds the sell order's existing lines so LoadData can prefill rows;
     * SaveData clears it and refills it with the lines it writes.
     */
    List<OrdersDet> ListDets;

    /**
     * Runs before onCreate, so only data objects are prepared here and no views exist yet.
     */
    public ItemTransfer() {
        EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent").equals("Y");
        transferItems = new TransferItems();
        SellOrder = new Orders();
        BuyOrder = new Orders();
        ListDets = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_transfer);
        context = this;
        Firstlayout = (LinearLayoutCompat) findViewById(R.id.pubup);
        Secondlayout = (LinearLayoutCompat) findViewById(R.id.list_item);
        scrollView = (NestedScrollView) findViewById(R.id.transfer_Scroller);
        myframe = (FrameLayout) findViewById(R.id.myframe);
        txt_TransDate = (TextView) findViewById(R.id.txt_TransDate);
        txt_LLL = (TextView) findViewById(R.id.txt_LLL);
        edt_TransStatement = (AppCompatEditText) findViewById(R.id.edt_TransStatement);
        cmb_SellStore = findViewById(R.id.transfer_StoreSell);
        cmb_BuyStore = findViewById(R.id.transfer_StoreBuy);

        // Start on the header step: the header is shown and the frame with item rows stays hidden
        // until Next has loaded them.
        Firstlayout.setVisibility(View.VISIBLE);
        myframe.setVisibility(View.GONE);


        btn_Next = (Button) findViewById(R.id.goNext);
        // Saving is possible from either step; before Next has built any rows, Secondlayout is
        // empty and SaveData stops at the at-least-one-item message.
        findViewById(R.id.transfer_fab).setOnClickListener(v -> SaveData());

        ItemsNamesAdapter = new ItemsSearcher(this, R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text, false, false);

        btn_Next.setOnClickListener(v -> {
            Functions.HideKeyboard(ItemTransfer.this, getCurrentFocus());
            // Compares the whole spinner texts; SaveData later compares only their leading id
            // tokens.
            if (cmb_BuyStore.getSelectedItem().toString().equals(cmb_SellStore.getSelectedItem().toString())) {
                Functions.ScreenMessages(ItemTransfer.this, "اختر مخزن آخر", true);
                return;
            } else if (edt_TransStatement.getText().toString().isEmpty()) {
                Functions.ScreenMessages(ItemTransfer.this, "أدخل البيان", true);
                return;
            }
            // The button stays disabled until LoadData's completion callback re-enables it. The
            // wait toast shows only on the first press, because later presses find rows already
            // built and LoadData does not rebuild them.
            v.setEnabled(false);
            if (Secondlayout.getChildCount() == 0) {
                Toast.makeText(ItemTransfer.this, "الرجاء الانتظار", Toast.LENGTH_SHORT).show();
            }
            loadData.StartLoadData();

        });

        // Both spinners get the same store list. Elsewhere the code treats the first
        // space-separated token of an entry as the store id.
        cmb_BuyStore.setAdapter(new Styling.MySpinnerAdapter(ItemTransfer.this, R.layout.startup_dropdown, Stores.getAllStoresString("", true), 1));
        cmb_SellStore.setAdapter(new Styling.MySpinnerAdapter(ItemTransfer.this, R.layout.startup_dropdown, Stores.getAllStoresString("", true), 1));
        txt_TransDate.setText(Functions.DateNow());
        // Tapping the date opens a DatePicker that writes back into this same TextView.
        txt_TransDate.setOnClickListener((view) -> new DatePicker(ItemTransfer.this, (TextView) findViewById(R.id.txt_TransDate)));

        // Must come after the spinner adapters are set, because it selects positions through them,
        // and before SetTitle, which reads the formtype it may change.
        GetDataIfExist();
        SetTitle();
        Functions.OverrideFonts(this, findViewById(android.R.id.content));
        Functions.TextFonts(context, txt_LLL, 22);
    }

    /**
     * Runs only when the intent carries extras. It loads the transfer named by the "Id" extra,
     * then its two orders, statement, date and the sell order's lines. It then selects each
     * spinner entry whose first token equals the StoreId of the first line of the matching order.
     * Any exception is swallowed, and whatever was set before it is kept. For example, if the sell
     * order has no lines, get(0) throws after formtype is already edit, so the spinners stay at
     * their first entries.
     */
    private void GetDataIfExist() {
        try {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                String datExt = intent.getExtras().getString("Id");
                transferItems = TransferItems.retreiveItemTransfer(datExt);
                SellOrder.retreiveOrder("" + transferItems.InvoiceSellId);
                BuyOrder.retreiveOrder("" + transferItems.InvoiceBuyId);
                // Set once the records are loaded, so a later failure still saves as an update.
                formtype = _edit;
                edt_TransStatement.setText(transferItems.TransferItemString);
                txt_TransDate.setText(transferItems.TransferItemDate.toString());
                ListDets = OrdersDet.retreiveAllByOrderId("" + SellOrder.OrderId);
                List<OrdersDet> ListDets2 = OrdersDet.retreiveAllByOrderId("" + BuyOrder.OrderId);
                Styling.MySpinnerAdapter mySpinnerAdapter = (Styling.MySpinnerAdapter) cmb_SellStore.getAdapter();
                for (int i = 0; i < mySpinnerAdapter.getCount(); i++) {
                    // Example: an entry "3 Main" yields "3", which matches a line with StoreId 3.
                    String theString = mySpinnerAdapter.getItem(i).trim().split(" ")[0].trim();
                    if (theString.equals("" + ListDets.get(0).StoreId)) {
                        cmb_SellStore.setSelection(i);
                        break;
                    }
                }
                mySpinnerAdapter = (Styling.MySpinnerAdapter) cmb_BuyStore.getAdapter();
                for (int i = 0; i < mySpinnerAdapter.getCount(); i++) {
                    String theString = mySpinnerAdapter.getItem(i).trim().split(" ")[0].trim();
                    if (theString.equals("" + ListDets2.get(0).StoreId)) {
                        cmb_BuyStore.setSelection(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Add mode resets the date to today and shows the new-transfer title. Edit mode shows a title
     * with the transfer id. It is called again after each save.
     */
    private void SetTitle() {
        switch (formtype) {
            case _add:
                txt_TransDate.setText(Functions.DateNow());
                txt_LLL.setText("نقل داخلي جديد");
                break;
            case _edit:
                txt_LLL.setText("تعديل نقل داخلي #" + transferItems.TransferItemId);
        }
    }

    /**
     * Validates the header, rebuilds ListDets from the rows, then writes to storage. The orders
     * are written before their lines because the lines need the order ids, and the transfer record
     * is written last because it needs both ids.
     */
    public void SaveData() {

        if (edt_TransStatement.getText().toString().isEmpty()) {
            Functions.ScreenMessages(ItemTransfer.this, "أدخل البيان", true);
            return;
        } else if (txt_TransDate.getText().toString().isEmpty()) {
            Functions.ScreenMessages(ItemTransfer.this, "اختر التاريخ", true);
            return;
        }
        // Cleared so the lines loaded by GetDataIfExist are not written a second time; those lines
        // are already shown in rows and are collected again below.
        ListDets.clear();
        String BuyUnitId = cmb_BuyStore.getSelectedItem().toString().trim();
        String SellUnitId = cmb_SellStore.getSelectedItem().toString().trim();
        if (SellUnitId.isEmpty() || BuyUnitId.isEmpty()) {
            Functions.ScreenMessages(ItemTransfer.this, "اختر المخزن", true);
            return;
        }
        // Only the leading id token is kept, so the same-store check and the store lookups work on
        // ids.
        SellUnitId = SellUnitId.split(" ")[0].trim();
        BuyUnitId = BuyUnitId.split(" ")[0].trim();
        if (SellUnitId.equals(BuyUnitId)) {
            Functions.ScreenMessages(ItemTransfer.this, "اختر مخزن آخر", true);
            return;
        }
        Stores theSellStore = Stores.retreiveStores(SellUnitId);
        Stores theBuyStore = Stores.retreiveStores(BuyUnitId);
        transferItems.TransferItemString = edt_TransStatement.getText().toString();
        transferItems.TransferItemDate = Functions.DateFromString(txt_TransDate.getText().toString());
        // The sell order uses the store chosen in cmb_SellStore and the buy order the one in
        // cmb_BuyStore; each is charged to its store's default account.
        SellOrder.theAccountId = theSellStore.DefAccount;
        SellOrder.OrderType = "ISell";
        SellOrder.ManualId = "SellInvoice";
        // Stored as the current user id wrapped in commas, for example ",7,".
        SellOrder.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
        BuyOrder.theAccountId = theBuyStore.DefAccount;
        BuyOrder.OrderType = "IBuy";
        BuyOrder.ManualId = "BuyInvoice";
        BuyOrder.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
        Double zero = 0D;
        zero = 0.0;
        Double value_05, value_03;
        // Rows with no chosen item (no tag) or an empty name are skipped. A chosen item with an
        // empty quantity or free field scrolls to that row and aborts the whole save without
        // writing anything.
        for (int i = 0; i < Secondlayout.getChildCount(); i++) {
            ViewHolderTransfer holder = (ViewHolderTransfer) Secondlayout.getChildAt(i).getTag();
            if (holder.txt_ItemString.getTag() == null || holder.txt_ItemString.getText().toString().isEmpty()) {
                continue;
            } else if (holder.edtQnt.getText().toString().isEmpty() || holder.edtFree.getText().toString().isEmpty()) {
                final View TheViewh = Secondlayout.getChildAt(i);
                // The scroll is posted to the UI queue, so it runs after this click handler
                // returns.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, TheViewh.getTop());
                    }
                });
                Functions.ScreenMessages(context, "أدخل الكمية", true);
                return;
            }
            value_05 = Functions.DoubleTryParse(holder.edtQnt.getText().toString());
            value_03 = holder.edtFree.getText().toString().isEmpty() ? 0D : Functions.DoubleTryParse(holder.edtFree.getText().toString());
            // Rejects when the quantity exceeds the free amount, or when the free amount is zero
            // or less. For example, quantity 5 with 3 free is rejected, and quantity 3 with 3 free
            // is accepted.
            if (LoadData.CheckQnt(Secondlayout.getChildAt(i), i, value_05, value_03)) {
                final View TheViewh = Secondlayout.getChildAt(i);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, TheViewh.getTop());
                    }
                });
                Functions.ScreenMessages(context, "الكمية أكبر من المخزون", true);
                return;
            }

            OrdersDet orderDet = new OrdersDet();
            // The item id travels in the name field's tag, which is set when an item is chosen or
            // loaded.
            orderDet.theItemId = holder.txt_ItemString.getTag().toString();
            orderDet.Quantity = value_05;
            // The typed quantity is in the selected unit. SPCol9 keeps that typed value, SPCol8
            // the equivalent's id, and SPCol7 "IEU", a block character and the factor. Quantity is
            // then converted to base units and Price is divided by the factor. For example, 2
            // typed in a unit with factor 12 stores SPCol9 "2.0" and Quantity 24.0.
            if (EnableItemUnitEquiv) {
                ItemUnitEquivalent unitEquiv = Helper.SelectedUnitEquivalent(holder);
                orderDet.Col6 = orderDet.Price.toString();
                orderDet.SPCol7 = "IEU" + '\u2588' + unitEquiv.Quantity;
                orderDet.SPCol8 = unitEquiv.Id + "";
                orderDet.SPCol9 = orderDet.Quantity + "";
                orderDet.Quantity = orderDet.Quantity * unitEquiv.Quantity;
                orderDet.Price = orderDet.Price / unitEquiv.Quantity;
            }
            ListDets.add(orderDet);
        }

        if (ListDets.size() == 0) {
            Functions.ScreenMessages(ItemTransfer.this, Functions.NamebyIdName(ItemTransfer.this, "EnterAtLeastOneItem"), true);
            return;
        }
        // In edit mode both orders keep their ids, and all their old lines are deleted before the
        // full set is reinserted.
        if (formtype == _add) {
            SellOrder.Insert();
            BuyOrder.Insert();
        } else {
            SellOrder.Update();
            BuyOrder.Update();
            OrdersDet.Delete(SellOrder.OrderId + "");
            OrdersDet.Delete(BuyOrder.OrderId + "");
        }
        // Each line is stored twice with the same DetId: once on the sell order, once on the buy order
        long count = 0;
        // DetIds restart at 1 on every save, which matches the deletion of old lines in edit mode.
        // The same OrdersDet object is inserted twice, retargeted to the buy order and buy store
        // between the two inserts.
        for (int i = 0; i < ListDets.size(); i++) {
            ListDets.get(i).DetId = ++count;
            ListDets.get(i).theOrderId = SellOrder.OrderId;
            ListDets.get(i).StoreId = theSellStore.StoreId;
            ListDets.get(i).InsertWithDetId();
            ListDets.get(i).DetId = count;
            ListDets.get(i).theOrderId = BuyOrder.OrderId;
            ListDets.get(i).StoreId = theBuyStore.StoreId;
            ListDets.get(i).InsertWithDetId();
        }
        // Written last so the record holds both order ids, including ids just assigned by Insert.
        transferItems.InvoiceBuyId = BuyOrder.OrderId;
        transferItems.InvoiceSellId = SellOrder.OrderId;
        if (formtype == _add) {
            transferItems.Insert();
        } else {
            transferItems.Update();
        }
        // After the first save the form is in edit mode, so saving again updates the same orders
        // and transfer.
        formtype = _edit;
        SetTitle();
        Functions.ScreenMessages(ItemTransfer.this, "تم الحفظ بنجاح", false);
    }

    @Override
    public void onBackPressed() {
        // Back from the item rows returns to the header step with the rows kept; back from the
        // header leaves the activity.
        if (myframe.getVisibility() == View.VISIBLE) {
            Firstlayout.setVisibility(View.VISIBLE);
            myframe.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }
}
