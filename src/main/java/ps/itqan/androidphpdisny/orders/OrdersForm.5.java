/*
 * An order-entry screen built as a vertical list of inflated row views inside a scroll view, where
 * each row carries a ViewHolder tag with its item, barcode, quantity, price and total fields plus
 * optional bonus, second-quantity, note, serial, unit and color controls. inflateLayoutInScroll
 * builds one row, fills it from the stored detail list odet when formtype1 is 1, adds that row's
 * total to Sum, and gives each of the row's seven watchers a fixed column index and the row's
 * position. AddQuantityByImage lets an image tap write an item and value into the first matching
 * or empty row. The shared viewHolder field is reused as scratch by several methods, so it only
 * ever points at the row most recently touched.
 */
package ps.itqan.androidphpdisny.orders;
import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.List;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.NotesTypes;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;
import ps.itqan.androidphpdisny.adapters.ItemsSearcher;

public class OrdersForm extends AppCompatActivity {
    private ItemsSearcher ItemsNamesAdapter;
    private Context context;
    public Orders order;
    /**
     * Chooses the equivalent-unit row layout, which is the only one holding the unit and color
     * spinners; every spinner access is guarded by this flag.
     */
    private boolean EnableItemUnitEquiv;
    /**
     * Value 1 makes rows fill from odet and, unless Money_Edit is set, locks their inputs.
     */
    private int formtype1;
    /**
     * Tax mode 0, 1 or 2, taken from the context-menu item id and mirrored into the "Tax-Type"
     * system option.
     */
    private int tax;
    /**
     * Running total of filled rows; being a boxed Double it must already hold a value before a
     * stored row is filled, since += unboxes it.
     */
    private Double Sum;
    /**
     * Stored detail lines, indexed by the same position used for rows.
     */
    private List<OrdersDet> odet;
    private LinearLayout ScrollLayout;
    private ScrollView scroller;
    /**
     * When true, rows stay editable even when formtype1 is 1.
     */
    private boolean Money_Edit;
    /**
     * Number of rows AddQuantityByImage considers; row count - 1 is its fallback, so ScrollLayout
     * must hold at least count children.
     */
    private int count;

    /**
     * Tag object of each row: text1 holds the item name, text2 the barcode, text3 the quantity,
     * text4 the price and text5 the line total.
     */
    public class ViewHolder {
        public TextView L_ItemName, L_bonus, L_Qnt;
        public AutoCompleteTextView text1;
        public TextView text2;
        public EditText text3;
        public EditText text3_Qnt2;
        public EditText text4;
        public EditText text5;
        public EditText txt_Bonus;
        public EditText txt_Note;
        public Spinner Spin_Unit, Spin_Color;
        public String ItemString = "", ItemUnit = "", ItemId = "";
        public TextView label_Qnt2;
        public TextView textSerial;
        public TextView L_Note;
        public LinearLayout LayColor;
        /**
         * Watchers get column indexes 0 to 6 in inflateLayoutInScroll: text1, the text2/L_Qnt
         * clicks, text3, text4, text5, the unit spinner and text3_Qnt2.
         */
        private MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4,
                mWatcher5, mWatcher6, mWatcher7;
    }

    /**
     * Overwritten by AddQuantityByImage and inflateLayoutInScroll; after inflating it refers to
     * the newest row.
     */
    private ViewHolder viewHolder;

    /**
     * Puts itemname and a value into a row. It scans rows 0 to count-2 for the first whose name
     * equals itemname or is empty; if that row's quantity is blank or zero the value is written as
     * is, otherwise it replaces the quantity (affectprice) or is added to it. The result is also
     * stored at oradj[position] and shown on label, with the name on label2.
     */
    private void AddQuantityByImage(View view, int position, Double price,
                                    String itemname,
                                    ArrayList<String> oradj, TextView label,
                                    TextView label2, boolean affectprice) {
        // The last row is left out of the scan because it is the fallback target below.
        for (int i = 0; i < count - 1; i++) {
            View current = ScrollLayout.getChildAt(i);
            viewHolder = (ViewHolder) current.getTag();
            if (viewHolder.text1.getText().toString().equals(itemname)
                    || viewHolder.text1.getText().toString().isEmpty()) {
                // Only "", "0" and "0.0" count as empty, so text such as "0.00" goes to the adding
                // branch.
                if (viewHolder.text3.getText().toString().equals("")
                        || viewHolder.text3.getText().toString().equals("0")
                        || viewHolder.text3.getText().toString().equals("0.0")) {
                    focusOnView(current, (ImageView) view);
                    viewHolder.text1.setText(itemname);
                    viewHolder.text3.setText(price.toString());
                    oradj.set(position, price.toString());
                    label.setText(price.toString());
                    label2.setText(itemname);
                } else {
                    focusOnView(current, (ImageView) view);
                    // The name watcher is inactive only while the name is rewritten in this
                    // branch; the first branch sets the name with it active.
                    viewHolder.mWatcher1.setActive(false);
                    viewHolder.text1.setText(itemname);
                    viewHolder.mWatcher1.setActive(true);
                    if (affectprice) {
                        viewHolder.text3.setText(price.toString());
                    } else {
                        // Adds to the current quantity, e.g. "2.5" plus 1.0 gives "3.5";
                        // unparsable text goes through DoubleTryParse before the sum.
                        viewHolder.text3.setText(""
                                + (Functions.DoubleTryParse(viewHolder.text3.getText()
                                .toString()) + price));
                    }
                    // oradj is read back from the field so the stored value and the label match
                    // exactly what the row shows.
                    oradj.set(position, viewHolder.text3.getText().toString());
                    label.setText(oradj.get(position).toString());
                    label2.setText(itemname);
                }
                // Only the first qualifying row is changed.
                return;
            }
        }
        // No matching or empty row found: use the last row
        View current2 = ScrollLayout.getChildAt(count - 1);
        viewHolder = (ViewHolder) current2.getTag();
        viewHolder.text1.setText(itemname);
        viewHolder.text3.setText(price.toString());
        oradj.set(position, price.toString());
        label2.setText(itemname);
        label.setText(price.toString());
        focusOnView(current2, (ImageView) view);
    }

    /**
     * Styles the tapped image and scrolls the row to the top of the scroller.
     */
    private final void focusOnView(final View current, ImageView imageview) {
        // A missing row returns before the image is styled.
        if (current == null) return;
        Styling.ImageClicked(imageview);
        // Posted so the scroll runs after pending layout, when getTop reflects the row's final
        // place.
        scroller.post(new Runnable() {
            public void run() {
                scroller.smoothScrollTo(0, current.getTop());
            }
        });
    }

    // Creating ContextMenu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu ids 0, 1 and 2 are the same numbers onContextItemSelected stores as tax modes.
        menu.add(0, 0, 0, Functions.NamebyIdName(context, "WithoutTax"));
        menu.add(0, 1, 0, Functions.NamebyIdName(context, "InclusiveTax"));
        menu.add(0, 2, 0, Functions.NamebyIdName(context, "ExclusiveTax"));
    }

    // On Click for items of context menu
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Each known id saves the option and the field together; any other id changes nothing yet
        // the selection is still reported as handled.
        switch (item.getItemId()) {
            case 0:
                SystemOptions.Update("Tax-Type", "0");
                this.tax = 0;
                break;
            case 1:
                SystemOptions.Update("Tax-Type", "1");
                this.tax = 1;
                break;
            case 2:
                SystemOptions.Update("Tax-Type", "2");
                this.tax = 2;
                break;

        }
        return true;
    }

    /**
     * Assumes the row's grandparent is a ScrollView (row, then ScrollLayout, then the scroll
     * view); another hierarchy would throw a ClassCastException on the cast.
     */
    private void ScrolltoView(final View current) {
        final ScrollView scrollView = (ScrollView) current.getParent()
                .getParent();
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.smoothScrollTo(0, current.getTop());
            }
        });
    }

    /**
     * Cleared when a row starts filling and set again after its watchers are re-enabled.
     */
    boolean gotothis;

    // Inflate New Layout with editable values depending on old values
    private void inflateLayoutInScroll(int position, boolean isInsert) {
        View addView = LayoutInflater.from(this)
                .inflate(
                        (EnableItemUnitEquiv) ? R.layout.sub_order_form_equiv
                                : R.layout.sub_order_form, null);
        final View current = addView;
        viewHolder = new ViewHolder();
        viewHolder.mWatcher1 = new MutableWatcher();
        viewHolder.mWatcher2 = new MutableWatcher();
        viewHolder.mWatcher3 = new MutableWatcher();
        viewHolder.mWatcher4 = new MutableWatcher();
        viewHolder.mWatcher5 = new MutableWatcher();
        viewHolder.mWatcher6 = new MutableWatcher();
        viewHolder.mWatcher7 = new MutableWatcher();
        viewHolder.text1 = (AutoCompleteTextView) addView
                .findViewById(R.id.Sub_txt_Order1);
        viewHolder.text2 = (TextView) addView
                .findViewById(R.id.Sub_txt_Order2);
        viewHolder.text3 = (EditText) addView
                .findViewById(R.id.Sub_txt_Order3);
        viewHolder.text4 = (EditText) addView
                .findViewById(R.id.Sub_txt_Order4);
        viewHolder.text5 = (EditText) addView
                .findViewById(R.id.Sub_txt_Order5);
        viewHolder.textSerial = (TextView) addView
                .findViewById(R.id.Sub_txt_Order_Serial);
        viewHolder.text3_Qnt2 = (EditText) addView
                .findViewById(R.id.Sub_txt_Qnt2);
        viewHolder.label_Qnt2 = (TextView) addView
                .findViewById(R.id.Sub_Qnt2);
        viewHolder.L_ItemName = (TextView) addView
                .findViewById(R.id.Sub_Ord5);
        viewHolder.txt_Bonus = (EditText) addView
                .findViewById(R.id.Sub_txt_Bonus);
        viewHolder.L_bonus = (TextView) addView
                .findViewById(R.id.Sub_Bonus);
        viewHolder.L_Qnt = (TextView) addView
                .findViewById(R.id.Sub_Ord3);
        viewHolder.txt_Note = (EditText) addView
                .findViewById(R.id.Sub_txt_Order_Note);
        viewHolder.L_Note = (TextView) addView
                .findViewById(R.id.Sub_Ord_Note);
        // The spinners and color layout exist only in the equivalent-unit layout.
        if (EnableItemUnitEquiv) {
            viewHolder.Spin_Unit = (Spinner) addView
                    .findViewById(R.id.Sub_Spin);
            viewHolder.Spin_Color = (Spinner) addView
                    .findViewById(R.id.Sub_Spin_Color);
            viewHolder.LayColor = (LinearLayout) addView
                    .findViewById(R.id.Lay_Color);
            // Color choice starts hidden and is shown only for items whose type starts with
            // "a_Shoes".
            viewHolder.LayColor.setVisibility(LinearLayout.GONE);
            viewHolder.Spin_Unit.setOnItemSelectedListener(viewHolder.mWatcher6);
        }
        // A stored order is shown read-only unless money editing is allowed; the note field is not
        // locked here.
        if (!Money_Edit) {
            if (formtype1 == 1) {
                viewHolder.text1.setEnabled(false);
                viewHolder.text2.setEnabled(false);
                viewHolder.text3.setEnabled(false);
                viewHolder.text4.setEnabled(false);
                viewHolder.text5.setEnabled(false);
                viewHolder.text3_Qnt2.setEnabled(false);
                viewHolder.txt_Bonus.setEnabled(false);
                if (EnableItemUnitEquiv) {
                    viewHolder.Spin_Unit.setEnabled(false);
                    viewHolder.Spin_Color.setEnabled(false);
                }
                viewHolder.textSerial.setEnabled(false);
            }
        }
        // Focusing the item name scrolls its row to the top.
        viewHolder.text1
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            ScrolltoView(current);
                        }
                    }
                });
        viewHolder.text1.addTextChangedListener(viewHolder.mWatcher1);
        viewHolder.text3.addTextChangedListener(viewHolder.mWatcher3);
        viewHolder.text4.addTextChangedListener(viewHolder.mWatcher4);
        viewHolder.text5.addTextChangedListener(viewHolder.mWatcher5);
        viewHolder.text3_Qnt2.addTextChangedListener(viewHolder.mWatcher7);
        viewHolder.text1.setOnKeyListener(viewHolder.mWatcher1);
        viewHolder.text3.setOnKeyListener(viewHolder.mWatcher3);
        viewHolder.text4.setOnKeyListener(viewHolder.mWatcher4);
        viewHolder.text5.setOnKeyListener(viewHolder.mWatcher5);
        viewHolder.text1.setOnItemClickListener(viewHolder.mWatcher1);
        // These click handlers capture position at build time, while the watchers' positions are
        // reassigned below when a row is inserted.
        viewHolder.L_ItemName.setOnClickListener(new ONOffersClick(position));
        viewHolder.text2.setOnClickListener(viewHolder.mWatcher2);
        viewHolder.L_Qnt.setOnClickListener(viewHolder.mWatcher2);
        viewHolder.textSerial.setOnClickListener(new ONSerialClick(position));
        // Column indexes are fixed per watcher and never change; only setPosition does.
        viewHolder.mWatcher1.setxPosition(0);
        viewHolder.mWatcher2.setxPosition(1);
        viewHolder.mWatcher3.setxPosition(2);
        viewHolder.mWatcher4.setxPosition(3);
        viewHolder.mWatcher5.setxPosition(4);
        viewHolder.mWatcher6.setxPosition(5);
        viewHolder.mWatcher7.setxPosition(6);
        addView.setTag(viewHolder);
        // Every watcher is switched off while the row is filled from stored data and switched back
        // on after the fill.
        gotothis = false;
        viewHolder.mWatcher1.setActive(false);
        viewHolder.mWatcher2.setActive(false);
        viewHolder.mWatcher3.setActive(false);
        viewHolder.mWatcher4.setActive(false);
        viewHolder.mWatcher5.setActive(false);
        viewHolder.mWatcher6.setActive(false);
        viewHolder.mWatcher7.setActive(false);
        if (EnableItemUnitEquiv) {
            addView.findViewById(R.id.Sub_txt_OrderB2).setVisibility(TextView.VISIBLE);
        }
        viewHolder.text2.setVisibility(TextView.VISIBLE);
        try {
            // Empty tag by default; filled rows get the item id instead.
            viewHolder.text1.setTag("");
            // Only existing orders are filled, and only for positions that have a stored detail
            // line.
            if (formtype1 == 1 && position < odet.size()) {

                // Line total, e.g. Price 2.5 times Quantity 4 gives 10.0, shown in text5 formatted
                // to 2 digits.
                Double total = odet.get(position).Price
                        * odet.get(position).Quantity;
                if (EnableItemUnitEquiv) {
                    // SPCol8 holds an ItemUnitEquivalent id, looked up to the unit name that picks
                    // the equivalence record, barcode and spinner entry.
                    String theunitid = odet.get(position).SPCol8;
                    String theitemunit = MySqlGlobal.getval("ItemUnit",
                            "ItemUnitEquivalent", "id", theunitid);
                    ItemUnitEquivalent ueq = ItemUnitEquivalent.retreiveItem(
                            odet.get(position).theItemId, theitemunit);
                    viewHolder.ItemString = Items
                            .getItemString(odet.get(position).theItemId);
                    viewHolder.ItemUnit = theitemunit;
                    viewHolder.ItemId = odet.get(position).theItemId;
                    viewHolder.text1.setText(viewHolder.ItemString);
                    // Barcode of this item in this unit, matched on the trimmed unit name with
                    // single quotes doubled inside the query text.
                    viewHolder.text2.setText(MySqlGlobal.getval("Barcode",
                            "ItemUnitEquivalent", "theitemid = '"
                                    + viewHolder.ItemId.replace("'", "''")
                                    + "' and trim(itemunit) = '"
                                    + viewHolder.ItemUnit.trim().replace("'", "''") + "'"));
                    Styling.MySpinnerAdapter spinnerAdapter = new Styling.MySpinnerAdapter(
                            context,
                            R.layout.startup_dropdown,
                            ItemUnitEquivalent
                                    .getAllUnitsString(viewHolder.ItemId),
                            1);
                    viewHolder.Spin_Unit.setAdapter(spinnerAdapter);
                    // Selects the spinner entry whose trimmed text equals the stored unit; if none
                    // matches, the default selection stays.
                    for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                        if (spinnerAdapter.getItem(i).trim()
                                .equals(theitemunit.trim())) {
                            viewHolder.Spin_Unit.setSelection(i);
                            break;
                        }
                    }
                    // In this mode the quantity comes from SPCol9, not from Quantity.
                    viewHolder.text3.setText(""
                            + odet.get(position).SPCol9);
                    // A non-blank Col6 is shown as the price; otherwise Price times the unit's
                    // Quantity, e.g. 2.0 per base unit and 12 in the unit gives 24.0.
                    if (!odet.get(position).Col6.trim().equals(""))
                        viewHolder.text4.setText(odet.get(position).Col6);
                    else
                        viewHolder.text4.setText(""
                                + (odet.get(position).Price
                                * ueq.Quantity));
                    try {
                        // Shoe-type items trade the barcode views for a color spinner.
                        if (Items.retreiveItemType(odet.get(position).theItemId)
                                .startsWith("a_Shoes")) {
                            viewHolder.LayColor.setVisibility(LinearLayout.VISIBLE);
                            addView.findViewById(R.id.Sub_txt_OrderB2).setVisibility(TextView.GONE);
                            viewHolder.text2.setVisibility(TextView.GONE);
                            String noted = Items
                                    .retreiveItemProp2(odet
                                            .get(position).theItemId);
                            String tableExt = "";
                            try {
                                Functions.IntegerTryParse(noted.split("|")[0]);
                                // tableExt becomes the text after the first '|' in the item's
                                // second property; with no '|' the index throws and tableExt stays
                                // empty.
                                tableExt = noted.split("\\|")[1];
                            } catch (Exception e) {
                            }
                            viewHolder.LayColor.setVisibility(LinearLayout.VISIBLE);
                            spinnerAdapter = new Styling.MySpinnerAdapter(
                                    context,
                                    R.layout.startup_dropdown,
                                    NotesTypes
                                            .getAllNotesTypesString(tableExt),
                                    1);
                            viewHolder.Spin_Color.setAdapter(spinnerAdapter);
                            // Each trimmed entry is compared with the stored Color as it stands;
                            // with no match the default selection stays.
                            for (int i = 0; i < spinnerAdapter.getCount(); i++) {
                                if (spinnerAdapter.getItem(i).trim()
                                        .equals(odet.get(position).Color)) {
                                    viewHolder.Spin_Color.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            viewHolder.LayColor.setVisibility(LinearLayout.GONE);

                        }
                    } catch (Exception e) {
                    }

                } else {
                    // Without unit equivalence, quantity and price come straight from the detail
                    // line.
                    viewHolder.text1.setText(Items
                            .getItemString(odet.get(position).theItemId));
                    viewHolder.text2.setText(MySqlGlobal.getval("Barcode",
                            "Items", "ItemId", odet.get(position).theItemId));
                    viewHolder.text3.setText(odet.get(position).Quantity + "");
                    viewHolder.text4.setText(odet.get(position).Price + "");
                    viewHolder.ItemId = odet.get(position).theItemId;
                }
                viewHolder.text5.setText(""
                        + Functions.DoubleFormat(total, 2)

                );
                // text2's tag holds the item type, which SetItemType and the checks below read.
                viewHolder.text1.setTag(odet.get(position).theItemId);
                viewHolder.text2.setTag(MySqlGlobal.getval("itemtype",
                        "Items", "ItemId", odet.get(position).theItemId));
                // The type checks run in order (bonus in any case, exactly a_multiply, prefix
                // a_Serial, contains Note), so a type fitting several takes the first.
                if (viewHolder.text2.getTag().toString().toLowerCase()
                        .contains("bonus")) {
                    SetItemType(viewHolder);
                    if (EnableItemUnitEquiv) {
                        odet.get(position).Quantity = odet
                                .get(position).Quantity;
                        odet.get(position).Price = odet.get(position).Price;
                    } else {

                        odet.get(position).Quantity = odet
                                .get(position).Quantity;
                        odet.get(position).Price = odet.get(position).Price;
                    }
                    // For bonus items Col2 holds the bonus amount.
                    viewHolder.txt_Bonus.setText(odet.get(position).Col2
                            .toString());
                } else if (viewHolder.text2.getTag().toString()
                        .equals("a_multiply")) {
                    SetItemType(viewHolder);
                    // SetItemType has just put the item's prop1 into text3_Qnt2; the stored Col2
                    // then replaces it, so this order keeps the saved value.
                    viewHolder.text3.setText(odet.get(position).Col1
                            .toString());
                    viewHolder.text3_Qnt2.setText(odet.get(position).Col2
                            .toString());
                } else if (viewHolder.text2.getTag().toString()
                        .startsWith("a_Serial")) {
                    // The serials saved for this order, detail line and item; the serial view is
                    // shown only when the list is non-empty.
                    String serialstr = ItemSerial.GetItemserialAsListString(
                            this.order.OrderId, odet.get(position).DetId
                                    + "", odet.get(position).theItemId);
                    if (serialstr.equals("")) {
                    } else {
                        viewHolder.textSerial.setText(serialstr);
                        viewHolder.textSerial
                                .setVisibility(EditText.VISIBLE);
                    }
                } else if (viewHolder.text2.getTag().toString()
                        .contains("Note")) {
                    SetItemType(viewHolder);
                    viewHolder.txt_Note.setText(odet.get(position).Col5);
                }
                // Reached only when every step above succeeded, since any exception jumps past
                // this line.
                Sum += total;
            }
        } catch (Exception ex) {
        }
        viewHolder.text1.setAdapter(ItemsNamesAdapter);
        viewHolder.mWatcher1.setActive(true);
        viewHolder.mWatcher2.setActive(true);
        viewHolder.mWatcher3.setActive(true);
        viewHolder.mWatcher4.setActive(true);
        viewHolder.mWatcher5.setActive(true);
        viewHolder.mWatcher6.setActive(true);
        viewHolder.mWatcher7.setActive(true);
        gotothis = true;

        // Even positions get the Cblue1 background and odd ones stay transparent.
        if (position % 2 == 0) {
            addView.setBackgroundResource(R.color.Cblue1);
        } else {
            addView.setBackgroundResource(R.color.transparent);
        }

        Functions.OverrideFonts(context, addView);
        viewHolder.mWatcher1.setPosition(position);
        viewHolder.mWatcher2.setPosition(position);
        viewHolder.mWatcher3.setPosition(position);
        viewHolder.mWatcher4.setPosition(position);
        viewHolder.mWatcher5.setPosition(position);
        viewHolder.mWatcher6.setPosition(position);
        viewHolder.mWatcher7.setPosition(position);
        // Walks rows from the end: each hidden row's watchers move one position down, and the new
        // row goes right after the first visible row found. With rows 0 and 1 visible and rows 2
        // and 3 gone, rows 3 and 2 get positions 4 and 3, and the new row is placed at index 2
        // with position 2.
        if (isInsert) {
            for (int i = ScrollLayout.getChildCount() - 1; i >= 0; i--) {
                ViewHolder currentholder = (ViewHolder) ScrollLayout
                        .getChildAt(i).getTag();
                if (ScrollLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                    viewHolder.mWatcher1.setPosition(i + 1);
                    viewHolder.mWatcher2.setPosition(i + 1);
                    viewHolder.mWatcher3.setPosition(i + 1);
                    viewHolder.mWatcher4.setPosition(i + 1);
                    viewHolder.mWatcher5.setPosition(i + 1);
                    viewHolder.mWatcher6.setPosition(i + 1);
                    viewHolder.mWatcher7.setPosition(i + 1);
                    ScrollLayout.addView(addView, i + 1);
                    return;
                } else {
                    currentholder.mWatcher1.setPosition(i + 1);
                    currentholder.mWatcher2.setPosition(i + 1);
                    currentholder.mWatcher3.setPosition(i + 1);
                    currentholder.mWatcher4.setPosition(i + 1);
                    currentholder.mWatcher5.setPosition(i + 1);
                    currentholder.mWatcher6.setPosition(i + 1);
                    currentholder.mWatcher7.setPosition(i + 1);
                }
            }
            // With no visible row, every row has been shifted and the new one is appended, keeping
            // the position it was given.
            ScrollLayout.addView(addView);
        } else {
            ScrollLayout.addView(addView);
        }
    }

    boolean askForPass;
    private ImageAdapter adapter;

    /**
     * Compares the entry with the day password; a match clears askForPass and calls Save with
     * null, otherwise the wrong-password message is shown.
     */
    public void InputDialogResult(String result1) {
        if (Functions.GetDayPass().equals(result1)) {
            askForPass = false;
            Save(null);
        } else {
            Functions.ScreenMessages(this, Functions.NamebyIdName(context,
                    "WrongPassword"), true);
        }
    }

    /**
     * Sets a row's optional fields from the type stored in text2's tag, so that tag must be set
     * first or toString throws.
     */
    private void SetItemType(ViewHolder currentholder) {
        String TAG = currentholder.text2.getTag().toString();
        boolean multiply = TAG.equals("a_multiply");
        boolean bonus = TAG.toLowerCase().contains("bonus");
        // A second quantity is shown only for exactly a_multiply, and the bonus views only for
        // types containing "bonus" in any case.
        currentholder.text3_Qnt2.setVisibility(multiply ? View.VISIBLE : View.GONE);
        currentholder.label_Qnt2.setVisibility(multiply ? View.VISIBLE : View.GONE);
        currentholder.txt_Bonus.setVisibility(bonus ? View.VISIBLE : View.GONE);
        currentholder.L_bonus.setVisibility(bonus ? View.VISIBLE : View.GONE);
        if (TAG.equals("a_multiply")) {
            // The second quantity defaults to the item's prop1.
            currentholder.text3_Qnt2.setText(MySqlGlobal.getval("prop1",
                    "Items", "ItemId", currentholder.ItemId));
        }
        // For a_storeNoteC1 the quantity is hidden and fixed at "1".
        if (TAG.equals("a_storeNoteC1")) {
            currentholder.text3.setVisibility(View.GONE);
            currentholder.L_Qnt.setVisibility(View.GONE);
            currentholder.text3.setText("1");
        } else {
            currentholder.text3.setVisibility(View.VISIBLE);
            currentholder.L_Qnt.setVisibility(View.VISIBLE);
        }
        // Any type containing "Note" shows the note, a_storeNoteC1 included.
        if (TAG.contains("Note")) {
            currentholder.txt_Note.setVisibility(View.VISIBLE);
            currentholder.L_Note.setVisibility(View.VISIBLE);
        } else {
            currentholder.txt_Note.setVisibility(View.GONE);
            currentholder.L_Note.setVisibility(View.GONE);
        }
    }
}
