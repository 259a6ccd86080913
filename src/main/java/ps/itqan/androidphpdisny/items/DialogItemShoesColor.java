/*
 * Builds a dialog for one order row that lists one editable line per colour of the item, each with
 * a quantity field, a unit spinner and a price field. Colours come from the part of the item's
 * second property string after '|' and are expanded through NotesTypes. All rows share one adapter
 * of the item's units. Choosing a unit fills that row's price through getprice. Changing the unit
 * on the first row can copy the same unit to every later row through changeunits. GetData reads
 * the rows back from ScrollLayout, and the Callable passed in runs when Done is pressed.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.NotesTypes;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.orders.OrdersForm;

public class DialogItemShoesColor {

    /**
     * Holds one inflated row per colour, in colour order; changeunits and GetData walk its
     * children by index and cast each child's tag to ViewHolderSub.
     */
    private LinearLayout ScrollLayout;
    private Context context;

    public DialogItemShoesColor() {
        super();
    }

    /**
     * Shows the dialog at once; vholder supplies the item id and display text, and func runs on
     * Done before dismissal, with any exception it throws printed so the dialog still closes.
     */
    public DialogItemShoesColor(Context c, final OrdersForm.ViewHolder vholder, final Callable<Void> func) {
        // Construct a new Dialog
        context = c;
        final Dialog dialog = new Dialog(context);
        // Remove the Dialog title
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Allow the user to cancel the Dialog
        dialog.setCancelable(true);
        // Set the content-layout of the Dialog from the layout-id
        dialog.setContentView(R.layout.dialog_itemshoescolor);
        // Copies the window's current attributes so that only the size changes: full width, height
        // wrapped to the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(params);
        ((TextView) dialog.findViewById(R.id.dialog_itemname))
                .setText(vholder.ItemString);
        ScrollLayout = (LinearLayout) dialog
                .findViewById(R.id.dialog_SerialsLayout);
        Button btnDone = (Button) dialog.findViewById(R.id.dialog_Done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    func.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });
        // Stays empty when the property string has no part after '|' or the lookup throws, so an
        // empty string is what gets passed on to NotesTypes.
        String theColors = "";

        ArrayList<String> Colors = null;
        try {
            String prop2 = Items.retreiveItemProp2(vholder.ItemId);
            try {
                Functions.IntegerTryParse(prop2.split("|")[0]);
                // The parse result above is discarded; only the second '|'-separated field is
                // kept, e.g. prop2 "3|Red,Blue" gives theColors "Red,Blue".
                theColors = prop2.split("\\|")[1];
            } catch (Exception ex) {

            }
            Colors = NotesTypes.getAllNotesTypesString(theColors);
        } catch (Exception ex) {

        }

        // Colors is still null if anything in the try block threw, so the list is rebuilt with an
        // empty filter before the loop uses it.
        if (Colors == null) {
            Colors = NotesTypes.getAllNotesTypesString("");
        }
        int i = 0;

        // One adapter instance is shared by every colour row, so changeunits can search any row's
        // adapter for the same unit text.
        Styling.MySpinnerAdapter sprAdapter = new Styling.MySpinnerAdapter(context,
                R.layout.startup_dropdown,
                ItemUnitEquivalent.getAllUnitsString(vholder.ItemId), 1);
        while (i < Colors.size()) {

            // Rows are appended in loop order, so a row's child index in ScrollLayout equals its
            // colour index i.
            final View convertView = LayoutInflater.from(context).inflate(
                    R.layout.sub_dialog_shoes_color_equiv, null);
            final ViewHolderSub subview = new ViewHolderSub();
            subview.txt_Color = (TextView) convertView
                    .findViewById(R.id.Sub_txt_Color);
            subview.txt_Qnt = (EditText) convertView
                    .findViewById(R.id.Sub_Edt_Qnt);
            subview.Spin_Unit = (Spinner) convertView
                    .findViewById(R.id.Sub_Unit);

            subview.txt_Price = (EditText) convertView
                    .findViewById(R.id.Sub_Edt_Price);

            subview.txt_Color.setText(Colors.get(i));
            subview.Spin_Unit.setAdapter(sprAdapter);
            // The listener also runs for the spinner's first, automatic selection after
            // setAdapter; the spinner's tag starts null and is set to 1 at the end of each call,
            // which separates that first call from later user picks.
            subview.Spin_Unit
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id) {

                            // Overwrites the price field on every unit change, passing an empty
                            // account string, so any price typed earlier is replaced.
                            subview.txt_Price.setText(getprice(
                                    subview.Spin_Unit.getSelectedItem()
                                            .toString(), vholder.ItemId,
                                    ""));
                            // Offers to copy the unit only from the first row and only once its
                            // tag is set, so the automatic first selection never prompts and later
                            // rows never prompt.
                            if ((subview.Spin_Unit.getTag() != null)
                                    && (ScrollLayout.indexOfChild(convertView) == 0)) {
                                Alertdialog dialog = new Alertdialog(context,
                                        "تحذير",
                                        "هل تود تغيير جميع الوحد للألوان",
                                        R.drawable.alert);
                                dialog.setPositiveButtonFunction("موافق",
                                        new Callable<Void>() {
                                            @Override
                                            public Void call() {
                                                changeunits(subview.Spin_Unit
                                                        .getSelectedItem()
                                                        .toString());
                                                return null;
                                            }
                                        });
                                dialog.setNegativeButton("إلغاء");
                                dialog.show();
                            }
                            // Marks that this spinner has had its first selection.
                            subview.Spin_Unit.setTag(1);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
            // The tag lets changeunits and GetData get back to this row's fields from the layout
            // child alone.
            convertView.setTag(subview);
            ScrollLayout.addView(convertView);
            Functions.TextFonts(context, subview.txt_Color, 18);
            i++;

        }
    }

    /**
     * Selects the given unit text in every row after the first, matching each trimmed adapter
     * entry against item as passed, e.g. item "Box" with entries "Piece ", "Box " selects position
     * 1; rows without a match keep their unit, and any exception silently ends the loop.
     */
    private void changeunits(String item) {
        try {
            ArrayList<String> returned = new ArrayList<String>();

            // Starts at 1 because row 0 is the row whose choice is being copied.
            for (int i = 1; i < ScrollLayout.getChildCount(); i++) {
                ViewHolderSub subview = (ViewHolderSub) ScrollLayout
                        .getChildAt(i).getTag();
                Styling.MySpinnerAdapter sprAdapter = (Styling.MySpinnerAdapter) subview.Spin_Unit
                        .getAdapter();
                for (int j = 0; j < sprAdapter.getCount(); j++) {
                    if (sprAdapter.getItem(j).trim().equals(item)) {
                        // Cleared before setSelection; when the position changes, the row's
                        // listener runs again and refreshes that row's price.
                        subview.Spin_Unit.setTag(null);
                        subview.Spin_Unit.setSelection(j);
                        break;
                    }
                }

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the row holders themselves, so callers read current text straight from the views; a
     * row is included only when its quantity text is not exactly empty, so a lone space still
     * counts.
     */
    public ArrayList<ViewHolderSub> GetData() {

        ArrayList<ViewHolderSub> ArrExp = new ArrayList<ViewHolderSub>();
        for (int i = 0; i < ScrollLayout.getChildCount(); i++) {
            ViewHolderSub viewExp = (ViewHolderSub) ScrollLayout.getChildAt(
                    i).getTag();
            if (!viewExp.txt_Qnt.getText().toString().equals("")) {
                ArrExp.add(viewExp);
            }
        }
        return ArrExp;
    }

    /**
     * First reads the last Cost from ItemsLastPrices for the item, trimmed unit and the account id
     * resolved from accounts; a null unit skips that and keeps "0.0".
     */
    private String getprice(String itemunit, String itemid, String accounts) {

        String price = "0.0";
        if (itemunit != null) {
            price = MySqlGlobal
                    .getval(
                            "Cost",
                            "ItemsLastPrices",
                            "theItemId = '"
                                    + itemid
                                    + "' and trim(itemunit) = '"
                                    + itemunit.trim()
                                    + "' and theAccountId = '"
                                    + Accounts
                                    .getAccountIdByAccString(accounts)
                                    + "'");
        }

        // Only "" and "0" trigger the fallback to list prices; "0.0", whether the default or a
        // stored value, is returned as is.
        if (price.equals("") || price.equals("0")) {

            String priceList = MySqlGlobal.getval("Defprc", "accounts",
                    "accountstring = '" + accounts + "'");

            // A Defprc of "" or "0" leaves the query without a price-list condition; e.g. Defprc
            // "2" adds " AND PriceListId = '2' ".
            if (priceList.equals("") || priceList.equals("0")) {
                priceList = "";
            } else {
                priceList = " AND PriceListId = '" + priceList + "' ";
            }
            // With a blank unit the fallback query is skipped, and the "" or "0" from the first
            // lookup is returned.
            if (!itemunit.trim().equals("")) {
                price = MySqlGlobal.getval("SellPrice", "ItemsPrices",
                        "ItemId = '" + itemid + "' " + priceList
                                + " and trim(itemunit) = '" + itemunit.trim()
                                + "' ");
            }

        }

        return price;
    }

    /**
     * Creates a white-text checkbox labelled with itemid and posts it to ScrollLayout's queue, so
     * it is appended on a later pass of the UI thread rather than immediately.
     */
    private void inflateLayoutInScroll(String itemid, boolean checked,
                                       int visible) {
        final CheckBox chk = new CheckBox(context);
        chk.setText(itemid);
        chk.setTextColor(Color.WHITE);
        chk.setChecked(checked);
        chk.setVisibility(visible);
        Functions.TextFonts(context, chk, 18);
        ScrollLayout.post(new Runnable() {

            @Override
            public void run() {

                ScrollLayout.addView(chk);

            }
        });
    }

    /**
     * The four views of one colour row, kept as that row view's tag.
     */
    public class ViewHolderSub {
        public TextView txt_Color;
        public EditText txt_Qnt;
        public Spinner Spin_Unit;
        public EditText txt_Price;
    }

}
