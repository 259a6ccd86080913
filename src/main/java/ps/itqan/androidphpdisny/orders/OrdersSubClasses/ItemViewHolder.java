/*
 * Builds and runs one editable line of an order form: an item field with autocomplete, a barcode
 * label, and a block of quantity, price and total fields whose layout depends on the item's type.
 * Choosing an item, from the list, a new-item form or a barcode lookup, reads its type, barcode
 * and price from the database and swaps in the matching field block. It may also add a fresh empty
 * row to the same parent LinearLayout and to the shared DetList, so rows grow as the user fills
 * them. Typing recomputes the total and, for some order types, tints the row red when stock would
 * go negative. FillViewData loads a saved detail into the row and GetDetail writes it back,
 * converting between the on-screen fields and the stored quantity, price and extra columns. The
 * row view must sit in a LinearLayout inside a ScrollView, because focus, scrolling and row
 * insertion cast its parents to those types.
 */
package ps.itqan.androidphpdisny.orders.OrdersSubClasses;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.OrderDBAdapter;
import ps.itqan.androidphpdisny.items.ItemForm;

public class ItemViewHolder {
    private Context context;
    /**
     * Child count of the parent when this row was created; it picks the stripe colour and is
     * compared with the child count to decide when a new row is added.
     */
    public int Index;
    public AutoCompleteTextView ItemString;
    public TextView BarCode;
    public LinearLayout Extra;
    private OrderDBAdapter ItemsNamesAdapter;
    private TextWatcher TotalTextWatcher;
    /**
     * Current item type: one of the three layout keys handled in PutViewOfItem, or "" after
     * ClearViews.
     */
    public String Type;
    public EditText Quantity, Bonus, Price, Percentage, Total;
    /**
     * One list shared by every row of the form; each new row gets the same reference, so rows can
     * add themselves and the barcode dialog can sum quantities across rows.
     */
    private List<ItemViewHolder> DetList;
    private int OrderType;
    /**
     * Editable fields in Enter/Next order, rebuilt by PutViewOfItem each time the type changes;
     * index 0 is the field focused after an item is chosen.
     */
    private ArrayList<View> ViewsTabOrder;
    private View MainView;
    public TextView Serial;

    public ItemViewHolder(Context context, int Index, OrderDBAdapter ItemsNamesAdapter, List<ItemViewHolder> DetList,
                          TextWatcher TotalTextWatcher, int OrderType) {
        this.context = context;
        this.Index = Index;
        Type = "";
        this.ItemsNamesAdapter = ItemsNamesAdapter;
        this.TotalTextWatcher = TotalTextWatcher;
        this.DetList = DetList;
        this.OrderType = OrderType;
        ViewsTabOrder = new ArrayList<>();
        // Inflated without a parent, so the caller must add getMainView() to the form's
        // LinearLayout before the focus and fill methods run, since they read its parents.
        MainView = LayoutInflater.from(this.context).inflate(R.layout.sub_order_item, null);
        ItemString = (AutoCompleteTextView) MainView.findViewById(R.id.sub_order_item_itemString);
        BarCode = (TextView) MainView.findViewById(R.id.sub_order_item_barcode);
        Extra = (LinearLayout) MainView.findViewById(R.id.sub_order_item_Extra);
        Serial = MainView.findViewById(R.id.sub_order_item_Serial);

        ItemString.setAdapter(ItemsNamesAdapter);
        ItemString.addTextChangedListener(ItemStringTextWatcher);
        final int otype = OrderType;
        ItemString.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting the scroll delays it until the current layout pass is done, so
                    // getTop() gives the row's settled position inside the list.
                    final ScrollView Scroller = (ScrollView) MainView.getParent().getParent();
                    Scroller.post(new Runnable() {
                        @Override
                        public void run() {
                            Scroller.smoothScrollTo(0, getMainView().getTop());
                        }
                    });
                }

            }
        });
        ItemString.addTextChangedListener(new TextWatcher() {
            String OldStr = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int
                    after) {
                // Keeps the text as it was before each edit, so the typed words survive when the
                // dropdown replaces them with the fixed Arabic entry.
                OldStr = ItemString.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ItemString.getText().toString().trim().equals("إضافة الصنف")) {
                    // The tag keeps the user's typed text, which onItemClick later passes to the
                    // new-item form.
                    ItemString.setTag(OldStr);
                }
            }
        });

        ItemString.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String ItemId = "";
                final View ParentView = adapterView;
                // Adapter entries are comma-separated with the item id second; for example
                // "Pen,17" gives ItemId "17". An entry with no second part is treated as the
                // new-item entry.
                String[] ss = ItemString.getAdapter().getItem(i).toString().split(",");
                if (ss.length > 1)
                    ItemId = ss[1];
                if (!ItemId.isEmpty())
                    FillItemInView(adapterView, ItemId);
                else
                    if (ItemString.getTag() != null)
                        if (!ItemString.getTag().toString().isEmpty()) {
                            // The form opens with the saved typed text. That text is put back into
                            // the field, and the tag is cleared so a later click does not reuse
                            // it.
                            final ItemForm itemForm = new ItemForm(context, ItemString.getTag().toString());
                            ItemString.setText(ItemString.getTag().toString());
                            ItemString.setTag(null);

                            // wait in the background until the item form is confirmed
                            new AsyncTask<Void, Void, Void>() {


                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();

                                }

                                @Override
                                protected Void doInBackground(Void... params) {

                                    // The loop spins on a worker thread, so the form stays usable
                                    // while this row waits for it.
                                    while (!itemForm.isOK()) {

                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // onPostExecute runs on the main thread, so the row's views
                                    // can be changed here. An empty name means the form gave no
                                    // item and the user goes back to the item field.
                                    ItemString.setText(itemForm.getName());
                                    if (itemForm.getName().isEmpty()) ItemString.requestFocus();
                                    else FillItemInView(ParentView, Items.getItemIdByItemString(itemForm.getName()));
                                }
                            }.execute();


                        }


            }
        });
        BarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String OrgItemId, ItemId;
                // The item id comes from the field text, so the dialog only opens when that text
                // matches a known item.
                OrgItemId = Items.getItemIdByItemString(ItemString.getText().toString());
                if (!OrgItemId.isEmpty()) {
                    double ItemQnt = Functions.TryParseDouble(Items.getItemQuantityWithItemID(OrgItemId));
                    double TotalEntered = 0;
                    // Sums the quantity typed for this same item in every row that has a quantity
                    // field, this row included.
                    for (ItemViewHolder element : DetList) {
                        if (!element.ItemString.getText().toString().trim().isEmpty() && element.Quantity != null) {
                            ItemId = Items.getItemIdByItemString(element.ItemString.getText().toString());
                            if (ItemId.equals(OrgItemId))
                                TotalEntered += Functions.TryParseDouble(element.Quantity.getText().toString());
                        }
                    }
                    double TotalAfter;
                    // Purchase-type orders (type above 3 but not 6) add the entered quantity to
                    // stock, and other orders subtract it. For example, with stock 10 and 3
                    // entered, type 4 shows 13 and type 2 shows 7.
                    TotalAfter = ItemQnt + TotalEntered * (otype > 3 && otype != 6 ? +1 : -1);
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_orderfrom_quantity);
                    ((TextView) dialog.findViewById(R.id.dialog_ItemTitle)).setText(ItemString.getText().toString());
                    ((TextView) dialog.findViewById(R.id.dialog_QntWithout)).setText(ItemQnt + "");
                    ((TextView) dialog.findViewById(R.id.dialog_QntIn)).setText(TotalEntered + "");
                    ((TextView) dialog.findViewById(R.id.dialog_QntWith)).setText(TotalAfter + "");
                    ((Button) dialog.findViewById(R.id.dialog_Done)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    ((Button) dialog.findViewById(R.id.dialog_edit)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the new-item path, this form's result is not awaited, and the
                            // row keeps its current fields.
                            new ItemForm(context, AndVars.SEPT1 + ItemString.getText().toString() );
                            dialog.dismiss();
                        }
                    });
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    // The full-width layout params are applied after show(), once the dialog
                    // window exists, so the dialog spans the screen width.
                    dialog.show();
                    dialog.getWindow().setAttributes(lp);


                }
            }
        });
        // Even rows get the blue stripe and odd rows stay transparent; the negative-stock check in
        // SubViewValuesChanged restores this same rule.
        if (this.Index % 2 == 0)
            MainView.setBackgroundResource(R.color.Cblue1);
        else
            MainView.setBackgroundResource(R.color.transparent);
        Functions.OverrideFonts(context, MainView);

    }

    public void FillItemInView(final View ParentView, String ItemId) {
        // The type is read first because SetViewType creates the Price field that is filled a few
        // lines below.
        String ItemType = MySqlGlobal.getval("ItemType", "Items", "ItemId", ItemId);
        SetViewType(ItemType);
        BarCode.setText(MySqlGlobal.getval("Barcode", "Items", "ItemId", ItemId));
        // A non-empty barcode tag marks the row as holding a chosen item, so later edits to the
        // item text clear the fields.
        BarCode.setTag(ItemType);
        LinearLayout Parent = (LinearLayout) MainView.getParent();
        // Purchase-type orders load the buy price and the others load the sell price, using the
        // same type rule as the barcode dialog.
        String PriceFld = OrderType > 3 && OrderType != 6 ? "BuyPrice" : "SellPrice";
        Price.setText(MySqlGlobal.getval(PriceFld, "itemsprices", "itemid", ItemId));
        ((ScrollView) Parent.getParent()).requestChildFocus(Parent, MainView);
        ViewsTabOrder.get(0).requestFocus();
        // Adds a row when the last child index is at least Index - 10. For example, Index 5 with 6
        // children gives 5 >= -5, so a new row is added.
        if ((Parent.getChildCount() - 1)
                >= (Index - 10)) {
            // The new row goes directly below this one. Its Index is the current child count, so
            // its stripe follows the count, not its slot.
            int insidx = Parent.indexOfChild(MainView) + 1;
            ItemViewHolder item = new ItemViewHolder(ParentView.getContext(), Parent.getChildCount(), ItemsNamesAdapter, DetList,
                    TotalTextWatcher, OrderType);
            Parent.addView(item.getMainView(), Parent.indexOfChild(MainView) + 1);
            // Using the same insertion index in DetList as in the parent keeps the list in
            // on-screen order, as long as the two were aligned before.
            DetList.add(insidx, item);
        }
    }

    /**
     * The Barcode argument is used as the ItemId key in the database lookup.
     */
    public void SelectItem(String Barcode, String ItemType) {
        SetViewType(ItemType);
        BarCode.setText(MySqlGlobal.getval("Barcode", "Items", "ItemId", Barcode));
        BarCode.setTag(ItemType);
        LinearLayout Parent = (LinearLayout) MainView.getParent();
        ((ScrollView) Parent.getParent()).requestChildFocus(Parent, MainView);
        ViewsTabOrder.get(0).requestFocus();
        // Only appends a row when this row's Index is past the last child index. For example,
        // Index 4 with 4 children gives 3 < 4, so a row is added at the end of both the parent and
        // DetList.
        if ((Parent.getChildCount() - 1)
                < (Index)) {
            ItemViewHolder item = new ItemViewHolder(MainView.getContext(), Parent.getChildCount(), ItemsNamesAdapter, DetList,
                    TotalTextWatcher, OrderType);
            Parent.addView(item.getMainView());
            DetList.add(item);
        }
    }

    private void SetViewType(String Type) {
        // Clearing first removes the old field block and nulls the old field references before the
        // new block is built.
        ClearViews();
        this.Type = Type;
        // PutViewOfItem also sets Quantity, Price and the other fields, so they exist only after
        // this line.
        Extra.addView(PutViewOfItem(Type));
    }

    private View PutViewOfItem(String Type) {
        if (ViewsTabOrder == null)
            ViewsTabOrder = new ArrayList<>();
        else ViewsTabOrder.clear();
        View View = null;
        // Each case assigns the matching EditTexts and the tab order. The a_storeBonus case reuses
        // the tax-bonus layout and hides its percentage label and field.
        switch (Type) {
            case "a_store":
                View = LayoutInflater.from(context).inflate(R.layout.sub_order_item_a_store, null);
                Quantity = ((EditText) View.findViewById(R.id.sub_order_item_a_store_quantity));
                Price = ((EditText) View.findViewById(R.id.sub_order_item_a_store_price));
                Total = ((EditText) View.findViewById(R.id.sub_order_item_a_store_total));
                ViewsTabOrder.add(Quantity);
                ViewsTabOrder.add(Price);
                // Only quantity and price (plus percentage where shown) recompute the total;
                // typing a bonus does not change it.
                Quantity.addTextChangedListener(SubViewValuesChanged);
                Price.addTextChangedListener(SubViewValuesChanged);
                break;
            case "a_storeTaxbonusPercentage":
                View = LayoutInflater.from(context).inflate(R.layout.sub_order_item_a_store_tax_bonus_percentage,
                        null);
                Quantity = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_quantity));
                Bonus = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_bonus));
                Price = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_price));
                Percentage = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_percentage));
                Total = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_total));
                ViewsTabOrder.add(Quantity);
                ViewsTabOrder.add(Bonus);
                ViewsTabOrder.add(Price);
                ViewsTabOrder.add(Percentage);
                Quantity.addTextChangedListener(SubViewValuesChanged);
                Price.addTextChangedListener(SubViewValuesChanged);
                Percentage.addTextChangedListener(SubViewValuesChanged);
                break;
            case "a_storeBonus":
                View = LayoutInflater.from(context).inflate(R.layout.sub_order_item_a_store_tax_bonus_percentage,
                        null);
                Quantity = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_quantity));
                Bonus = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_bonus));
                Price = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_price));
                Total = ((EditText) View.findViewById(R.id.sub_order_item_bonus_percentage_total));
                ViewsTabOrder.add(Quantity);
                ViewsTabOrder.add(Bonus);
                ViewsTabOrder.add(Price);
                View.findViewById(R.id.sub_order_item_bonus_percentage_lbl_percentage).setVisibility(View.GONE);
                View.findViewById(R.id.sub_order_item_bonus_percentage_lbl_percc).setVisibility(View.GONE);
                View.findViewById(R.id.sub_order_item_bonus_percentage_percentage).setVisibility(View.GONE);
                Quantity.addTextChangedListener(SubViewValuesChanged);
                Price.addTextChangedListener(SubViewValuesChanged);

                break;
        }
        View.setBackgroundColor(Color.TRANSPARENT);
        // The form-level watcher is attached to Total, so every computed total is passed on to the
        // caller's watcher.
        if (TotalTextWatcher != null)
            Total.addTextChangedListener(TotalTextWatcher);
        View LastView = ((LinearLayout) MainView).getChildAt(((LinearLayout) MainView).getChildCount() - 1);
        // Enter/Next moves focus to the next field, or to the item field of the next row
        for (int CurrIdx = 0; CurrIdx < ViewsTabOrder.size(); CurrIdx++) {
            final int finalCurrIdx = CurrIdx;
            ((EditText) ViewsTabOrder.get(finalCurrIdx))
                    .
                    setOnEditorActionListener(
                            new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // IME_NULL covers the Enter key and IME_ACTION_NEXT covers the
                                    // keyboard's Next action. Returning true consumes the event so
                                    // the default focus move does not also happen.
                                    if (actionId == EditorInfo.IME_NULL ||
                                            actionId == EditorInfo.IME_ACTION_NEXT) {
                                        if (finalCurrIdx < (ViewsTabOrder.size() - 1)) {
                                            // Moves focus within the row, for example from
                                            // Quantity to Bonus to Price in the bonus layout.
                                            ViewsTabOrder.get(finalCurrIdx + 1).requestFocus();
                                        } else {
                                            LinearLayout Parent = (LinearLayout) MainView.getParent();
                                            ScrollView scroller = (ScrollView) Parent.getParent();
                                            View v2Focus = null;
                                            int Pos = Parent.indexOfChild(MainView);
                                            // From the last field of the last row, focus wraps to
                                            // the first row. Otherwise it moves to the next row,
                                            // found at this row's position + 1.
                                            if ((Parent.getChildCount() - 1) == Pos)
                                                v2Focus =
                                                        ((LinearLayout) ((LinearLayout) Parent.getChildAt(0))
                                                                .getChildAt(1)).getChildAt(1);
                                            else
                                                v2Focus =
                                                        ((LinearLayout) ((LinearLayout) Parent.getChildAt(Pos + 1)).
                                                                getChildAt(1)).getChildAt(1);
                                            // The ScrollView scrolls the target into view before
                                            // it takes focus. The target is found as the second
                                            // child of the row's second child, so this depends on
                                            // the structure of sub_order_item.
                                            scroller.requestChildFocus(Parent, v2Focus);
                                            v2Focus.requestFocus();
                                        }
                                        return true;
                                    }
                                    return false;
                                }
                            });
        }
        return View;
    }

    private TextWatcher SubViewValuesChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after any watched field changes, and reads the current field references, which
            // SetViewType has set for this Type.
            double TotalToSet = 0;
            switch (Type) {
                case "a_store":
                case "a_storeBonus":
                    // Total is quantity times price, rounded to 2 places; for example 3 × 2.5
                    // gives 7.5.
                    TotalToSet = Functions.TryParseDouble(Quantity.getText().toString()) *
                            Functions.TryParseDouble(Price.getText().toString());
                    Total.setText(Functions.RoundNumber(TotalToSet, 2) + "");
                    break;
                case "a_storeTaxbonusPercentage":
                    double Price2 = Functions.TryParseDouble(Price.getText().toString());
                    // The percentage raises the unit price before it is multiplied by quantity.
                    // For example, price 10 at 15% gives 11.5, and quantity 4 gives a total of 46.
                    double kk = (Price2 * (Functions.TryParseDouble(Percentage.getText().toString()) / 100.0));
                    Price2 = Price2 + kk;
                    TotalToSet = Price2 * (Functions.TryParseDouble(Quantity.getText().toString()));
                    Total.setText(Functions.RoundNumber(TotalToSet, 2) + "");
                    break;
            }
            // mark the row red when the stock would go negative
            if (SystemOptions.retreiveSystemOptions("NegativeAmount").equals("N") && (OrderType == 1 ||
                    OrderType == 2 || OrderType == 3 || OrderType == 6)) {
                String ItemID = Items.getItemIdByItemString(ItemString.getText().toString());
                double ItemQnt = 0;
                if (!ItemID.isEmpty())
                    ItemQnt = Functions.TryParseDouble(Items.getItemQuantityWithItemID(ItemID));
                // Compares stock with this row's quantity alone, not with the sum across rows as
                // the barcode dialog does. For example, stock 5 with quantity 7 gives -2, and the
                // row turns red.
                double TotalAfter = ItemQnt -
                        Functions.TryParseDouble(Quantity.getText().toString());
                if (TotalAfter < 0) MainView.setBackgroundResource(R.color.Cred);
                else if (Index % 2 == 0) MainView.setBackgroundResource(R.color.Cblue1);
                else MainView.setBackgroundResource(R.color.transparent);
            }
        }
    };
    private TextWatcher ItemStringTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check on the tag makes the clearing happen once. ClearViews sets the tag to "",
            // so further typing leaves the row alone until another item is chosen.
            if (BarCode.getTag() != null)
                if (!BarCode.getTag().toString().isEmpty())
                    ClearViews();
        }
    };

    public View getMainView() {
        return MainView;
    }

    public void ClearViews() {
        Extra.removeAllViews();
        // Nulling the fields means code that reads them must run only after SetViewType has built
        // a new block.
        Quantity = null;
        Price = null;
        Total = null;
        Bonus = null;
        Percentage = null;
        BarCode.setText("");
        BarCode.setTag("");
        Type = "";
    }

    public void FillViewData(OrdersDet OrdDet) {
        // SetViewType clears the barcode tag, so setting the item text next does not trigger
        // ItemStringTextWatcher's clear. The tag is restored afterwards.
        SetViewType(Items.retreiveItemType(OrdDet.theItemId));
        ItemString.setEnabled(false);
        ItemString.setThreshold(1);
        ItemString.setText(Items.getItemString(OrdDet.theItemId));
        BarCode.setText(MySqlGlobal.getval("Barcode", "Items", "ItemId", OrdDet.theItemId));
        BarCode.setTag(Type);
        ItemString.setEnabled(true);
        Double Qnt;
        switch (Type) {
            case "a_store":
                // Stored quantities may be negative, so their absolute value is shown.
                Qnt = Math.abs(OrdDet.Quantity);
                Quantity.setText(Qnt + "");
                Price.setText(OrdDet.Price.toString());
                break;
            case "a_storeTaxbonusPercentage":
                // The stored quantity includes the bonus, because GetDetail saves quantity +
                // bonus, so the bonus is subtracted to show the bought quantity.
                Qnt = Math.abs(OrdDet.Quantity) - OrdDet.Col2;
                Quantity.setText(Qnt + "");
                Bonus.setText(OrdDet.Col2.toString());
                Percentage.setText(OrdDet.Col1.toString());
                // Rebuilds the typed price from the stored unit price. With price 10, 15%,
                // quantity 4 and bonus 1, the stored values are quantity 5 and price 9.2, so Prc =
                // 1.15 × 4 = 4.6 and 9.2 × 5 / 4.6 gives back 10.
                Double Prc = (OrdDet.Col1 + 100) /
                        100.0 * (Math.abs(OrdDet.Quantity) - OrdDet.Col2);
                // A zero divisor, such as zero bought quantity, is replaced by 1 so the division
                // below stays finite.
                if (Prc == 0) Prc = 1.0;
                Prc = OrdDet.Price * Math.abs(OrdDet.Quantity) / Prc;
                Price.setText(Functions.RoundNumber(Prc, 2) + "");
                break;
            case "a_storeBonus":
                Qnt = Math.abs(OrdDet.Quantity);
                Quantity.setText(Qnt + "");
                Price.setText(OrdDet.Price.toString());
                Bonus.setText(OrdDet.Col2.toString());
                break;
        }
    }

    /**
     * Returns -1 for a blank row, 1 when the item text matches no item id, and 0 after filling
     * OrdDet. A row with an empty Type returns 0 with only the item id set.
     */
    public int GetDetail(OrdersDet OrdDet) {
        if (ItemString.getText().toString().trim().isEmpty())
            return -1;
        OrdDet.theItemId = Items.getItemIdByItemString(ItemString.getText().toString());
        if (OrdDet.theItemId.trim().isEmpty())
            return 1;
        Double Qnt;
        switch (Type) {
            case "a_store":
                OrdDet.Quantity = Functions.TryParseDouble(Quantity.getText().toString());
                OrdDet.Price = Functions.TryParseDouble(Price.getText().toString());
                break;
            case "a_storeTaxbonusPercentage":
                Double ActQnt = Functions.TryParseDouble(Quantity.getText().toString());
                Double BonusQty = Functions.TryParseDouble(Bonus.getText().toString());
                OrdDet.Col2 = BonusQty;
                // Stores quantity plus bonus. The unit price is the total divided by that sum, so
                // the tax-raised total is spread over the bonus units too: a total of 46 for 4 + 1
                // units stores 9.2.
                OrdDet.Quantity = ActQnt + BonusQty;
                OrdDet.Col1 = Functions.TryParseDouble(Percentage.getText().toString());
                OrdDet.Price = OrdDet.Quantity == 0 ? 0.0 : Functions.TryParseDouble(Total.getText().toString()) /
                        OrdDet.Quantity;
                break;
            case "a_storeBonus":
                // In this layout the stored quantity excludes the bonus, and the bonus is kept
                // separately in Col2.
                Qnt = Functions.TryParseDouble(Quantity.getText().toString());
                Double Prc = Functions.DoubleTryParse(Price.getText().toString());
                OrdDet.Col2 = Functions.DoubleTryParse(Bonus.getText().toString());
                OrdDet.Quantity = Qnt;
                OrdDet.Price = Prc;
                break;
        }
        return 0;
    }

}
