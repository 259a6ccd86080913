/*
 * Shows a read-only table of item lines: a header row, one row per entry of data, and a total row.
 * Each entry is split on AndVars.SEPD2 into name, quantity and price, and the total adds up
 * quantity times price. inflateLayoutInTop builds every row and colours its three cells. If
 * building the table throws, no more rows are added, but the dialog is still shown with the rows
 * added so far.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Dialog_Item_Chooser_Cost {

    Context context;

    public Dialog_Item_Chooser_Cost() {
        super();
    }

    public Dialog_Item_Chooser_Cost(Context c, final String[] data) {
        context = c;
        final Dialog dialog = new Dialog(context);
        // Remove the Dialog title
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_item_chooser_cost);
        try {
            LinearLayout toplayout = (LinearLayout) dialog
                    .findViewById(R.id.dialog_Uplayout);
            // Header row in maroon, followed by green item rows and a transparent total row.
            View first = inflateLayoutInTop("اسم الصنف", "العدد", "السعر",
                    R.color.maroon);

            toplayout.addView(first);
            Double total = 0.0;
            for (int i = 0; i < data.length; i++) {
                // An entry with fewer than three fields throws here; the catch below ends the
                // table at that entry, with no total row.
                String[] fields = data[i].split(AndVars.SEPD2);
                View item = inflateLayoutInTop(fields[0], fields[1], fields[2],
                        R.color.green);
                toplayout.addView(item);
                // E.g. entries with quantity 2 at price 15 and quantity 1 at price 40 give a total
                // of 2*15 + 1*40 = 70.
                total += Functions.DoubleTryParse(fields[1])
                        * Functions.DoubleTryParse(fields[2]);
            }
            // The label sits in the quantity column and the sum in the price column, leaving the
            // name cell empty.
            View totalrow = inflateLayoutInTop("", "المجموع",
                    Functions.DoubleFormat(total, 1),
                    R.color.transparent);
            // Replaces the black background that inflateLayoutInTop gives every row, so only the
            // two gray cells stand out.
            totalrow.setBackgroundResource(R.color.transparent);
            totalrow.findViewById(R.id.sub_pos_left_text2).setBackgroundResource(R.color.gray);
            totalrow.findViewById(R.id.sub_pos_left_text3).setBackgroundResource(R.color.gray);
            toplayout.addView(totalrow);
        } catch (Exception e) {
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        dialog.show();

        View Btn = dialog.findViewById(R.id.dialog_Close);
        Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        View vp = (View) Btn.getParent();
        Functions.OverrideFonts(context, vp);
    }

    /**
     * Inflates one unattached row from sub_pos_left with the three texts and one background colour
     * for all cells; the caller adds it to the layout.
     */
    private View inflateLayoutInTop(String text1, String text2, String text3,
                                    int color) {
        View addView = LayoutInflater.from(context).inflate(
                R.layout.sub_pos_left, null);
        TextView txt1 = (TextView) addView
                .findViewById(R.id.sub_pos_left_text1);
        TextView txt2 = (TextView) addView
                .findViewById(R.id.sub_pos_left_text2);
        TextView txt3 = (TextView) addView
                .findViewById(R.id.sub_pos_left_text3);

        txt1.setText(text1);
        txt2.setText(text2);
        txt3.setText(text3);

        txt1.setBackgroundResource(color);
        txt2.setBackgroundResource(color);
        txt3.setBackgroundResource(color);

        addView.setBackgroundResource(R.color.black);

        return addView;

    }
}
