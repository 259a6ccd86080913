/*
 * Activity for editing stored item quantities, which can also wipe all orders.
 * Invoices.getAllItemsQuantity supplies a flat list of name and quantity pairs, and one row is
 * inflated per pair, plus six more that end up hidden. Tapping a row's quantity label or its
 * stored-quantity text raises the new quantity by one. Save writes the new quantities to Items,
 * matched by ItemString. Delete asks for confirmation, then clears Orders and OrdersDet and
 * advances the "Delivery-Type-Counter" option. Rows are found again by child index, and each row
 * keeps its holder in its tag.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;

public class Edit_Item_Quantity extends Activity {

    private Context context;
    private LinearLayout ScrollLayout;

    /**
     * text1 holds the ItemString that Save matches on, text2 the quantity last loaded or saved,
     * and text3 the quantity to save.
     */
    private class ViewHolder {
        EditText text1;
        TextView text2;
        EditText text3;

        TextView ttext1;
        TextView ttext2;
        TextView ttext3;
    }

    /**
     * Shared by every row: after inflation it points at the last row, so the click handlers and
     * Save reload it from a row's tag before use.
     */
    private ViewHolder viewHolder;
    private ArrayList<String> ItemsNamesAdapter;
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit__item__quantity);

        context = this;

        ScrollLayout = (LinearLayout) findViewById(R.id.Edit_Item_OrderForm);
        ItemsNamesAdapter = Invoices.getAllItemsQuantity();
        // One row per name/quantity pair, e.g. 6 entries give count 3, and the loop builds 9 rows.
        count = ItemsNamesAdapter.size() / 2;
        for (int i = 0; i < count + 6; i++) {

            inflateLayoutInScroll(i);
        }
    }

    /**
     * id is both the pair index into ItemsNamesAdapter and the child index the click handlers look
     * up, which match while rows are appended in id order.
     */
    private void inflateLayoutInScroll(int id) {
        final View addView = LayoutInflater.from(this).inflate(
                R.layout.sub_edti_item_quantity, null);
        viewHolder = new ViewHolder();
        viewHolder.text1 = (EditText) addView
                .findViewById(R.id.Sub_txt_EditItem1);
        viewHolder.text2 = (TextView) addView
                .findViewById(R.id.Sub_txt_EditItem2);
        viewHolder.text3 = (EditText) addView
                .findViewById(R.id.Sub_txt_EditItem3);

        viewHolder.ttext1 = (TextView) addView
                .findViewById(R.id.Sub_lbl_EditItem1);
        viewHolder.ttext2 = (TextView) addView
                .findViewById(R.id.Sub_lbl_EditItem2);
        viewHolder.ttext3 = (TextView) addView
                .findViewById(R.id.Sub_lbl_EditItem3);

        try {
            // Row id reads entries id*2 and id*2+1, e.g. id 1 reads entries 2 and 3; text2 and
            // text3 both start at the stored quantity, and an id past the data throws into the
            // catch.
            viewHolder.text1.setText(ItemsNamesAdapter.get(id * 2));
            viewHolder.text2.setText(ItemsNamesAdapter.get(id * 2 + 1));
            viewHolder.text3.setText(ItemsNamesAdapter.get(id * 2 + 1));
            // The row index travels in the tag so the shared click logic can find its own row.
            viewHolder.ttext2.setTag(id);
            viewHolder.text2.setTag(id);
            viewHolder.ttext2
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            viewHolder = (ViewHolder) ScrollLayout
                                    .getChildAt(
                                            Functions.IntegerTryParse(v
                                                    .getTag().toString()))
                                    .getTag();
                            // An empty new quantity becomes "1"; otherwise the parsed value is
                            // increased by one.
                            if (viewHolder.text3.getText()
                                    .toString().equals(""))
                                viewHolder.text3.setText("1");
                            else {
                                viewHolder.text3
                                        .setText((Functions
                                                .DoubleTryParse(viewHolder.text3
                                                        .getText().toString()) + 1)
                                                + "");
                            }
                        }
                    });
            // Same increment as the label's handler, so tapping either view raises the new
            // quantity.
            viewHolder.text2
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewHolder = (ViewHolder) ScrollLayout
                                    .getChildAt(
                                            Functions.IntegerTryParse(v
                                                    .getTag().toString()))
                                    .getTag();
                            if (viewHolder.text3.getText()
                                    .toString().equals(""))
                                viewHolder.text3.setText("1");
                            else {
                                viewHolder.text3
                                        .setText((Functions
                                                .DoubleTryParse(viewHolder.text3
                                                        .getText().toString()) + 1)
                                                + "");
                            }
                        }
                    });

        } catch (Exception e) {
            // Rows with no data keep their views but hide them, so they still take up space at the
            // end of the list.
            viewHolder.ttext1.setVisibility(View.INVISIBLE);
            viewHolder.ttext2.setVisibility(View.INVISIBLE);
            viewHolder.ttext3.setVisibility(View.INVISIBLE);
            viewHolder.text1.setVisibility(View.INVISIBLE);
            viewHolder.text2.setVisibility(View.INVISIBLE);
            viewHolder.text3.setVisibility(View.INVISIBLE);
        }
        addView.setTag(viewHolder);
        // Alternates row backgrounds by index: even rows Cblue1, odd rows transparent.
        if (id % 2 == 0) {
            addView.setBackgroundResource(R.color.Cblue1);
        } else {
            addView.setBackgroundResource(R.color.transparent);
        }
        ScrollLayout.addView(addView);
    }

    /**
     * Writes only the first count rows, skipping the hidden ones; each text3 value is stored as
     * typed, and text2 is updated to match once written.
     */
    public void Save(View v) {
        for (int i = 0; i < count; i++) {
            viewHolder = (ViewHolder) ScrollLayout.getChildAt(i)
                    .getTag();
            MySqlGlobal.setval("Quantity", viewHolder.text3.getText()
                    .toString(), "Items", "ItemString",
                    viewHolder.text1.getText().toString());
            viewHolder.text2.setText(viewHolder.text3.getText().toString());
        }
        // Shown after the loop whatever the individual setval calls did.
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    /**
     * Deletes nothing until the positive button is pressed; the negative button only closes the
     * prompt.
     */
    public void Delete(View v) {
        Alertdialog dialog = new Alertdialog(context, "تأكيد الحذف",
                "سيتم حذف جميع الفواتير والطلبيات", R.drawable.alert);
        dialog.setPositiveButtonFunction("موافق", new Callable<Void>() {

            @Override
            public Void call() {
                Orders.DeleteAll();
                OrdersDet.DeleteAll();
                // Advance the delivery type counter
                String updateDelM = (Long.parseLong(SystemOptions
                        .retreiveSystemOptions("Delivery-Type-Counter")) + 1) + "";
                // The counter is read and raised by one after both deletes, e.g. "41" becomes
                // "42"; a counter that is not numeric makes parseLong throw after the rows are
                // already gone.
                SystemOptions.Update("Delivery-Type-Counter",
                        updateDelM);
                Functions.ScreenMessages(context, "تم الحذف بنجاح", false);

                return null;
            }
        });
        dialog.setNegativeButton("إلغاء");
        dialog.show();
    }

}
