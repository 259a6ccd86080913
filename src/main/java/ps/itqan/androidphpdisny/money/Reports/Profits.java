/*
 * Lists per-item profit rows for a chosen calculation mode and weighs their sum against total
 * spending. Mode selection works through a popup that writes a label into the mode field, and a
 * text watcher that maps the label to an index for Calc. Calc resets the running sum, clears the
 * list and fetches row strings from Items.getProfits_using_LastPrice. For each string, GetItemView
 * inflates a row and adds its profit to the totalval field. Calc then shows that sum,
 * Money.totalspent() and their difference, so GetItemView is only correct when called inside a
 * Calc pass.
 */
package ps.itqan.androidphpdisny.money.Reports;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Profits extends Activity {

    LinearLayout ProfitsList;
    EditText ET_CalcMode;
    TextView TV_Total;
    TextView txt_spent;
    TextView txt_total;
    /**
     * Running profit sum, reset at the start of Calc and increased by every GetItemView call.
     */
    double totalval = 0.0;
    List<String> Modes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profits_form);
        ProfitsList = (LinearLayout) findViewById(R.id.ProfitList);
        ET_CalcMode = (EditText) findViewById(R.id.et_ProfitCalcMode);
        TV_Total = (TextView) findViewById(R.id.tv_profitTotal);
        txt_spent = (TextView) findViewById(R.id.tv_spentTotal);
        txt_total = (TextView) findViewById(R.id.tv_Total);

        // The order of these labels sets the mode index passed to Calc, from 0 to 2.
        Modes = new ArrayList<String>();
        Modes.add("آخر سعر شراء");
        Modes.add("معدل اسعار الشراء");
        Modes.add("سعر شراء الصنف");

        final PopupMenu popMode = new PopupMenu(Profits.this, ET_CalcMode);

        popMode.getMenu().add(Modes.get(0));
        popMode.getMenu().add(Modes.get(1));
        popMode.getMenu().add(Modes.get(2));
        ET_CalcMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMode.show();
            }
        });


        popMode.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ET_CalcMode.setText(item.getTitle().toString());
                return true;
            }
        });


        ET_CalcMode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = ET_CalcMode.getText().toString().trim();
                if (str.equals(Modes.get(0))) {
                    Calc(0);
                } else if (str.equals(Modes.get(1))) {
                    Calc(1);
                } else if (str.equals(Modes.get(2))) {
                    Calc(2);
                }
            }
        });
        Functions.OverrideFonts(Profits.this, (LinearLayout) findViewById(R.id.ProfintsMainLayout));
        // Set after the watcher is attached so it triggers the first Calc(1) when the screen
        // opens.
        ET_CalcMode.setText(Modes.get(1));


    }


    public void Calc(int mode) {
        // Reset first; without it, each mode change would add the new rows on top of the previous
        // sum.
        totalval = 0.0;
        double totalspentval = Money.totalspent();
        // The labels are filled before the rows load, so a null row list still leaves valid
        // figures: with spending 300, profit shows 0.0 and the net shows -300.0.
        TV_Total.setText(totalval + "");
        txt_spent.setText("" + totalspentval);
        txt_total.setText((totalval - totalspentval) + "");
        ProfitsList.removeAllViews();


        List<String> Profitsstrig = Items.getProfits_using_LastPrice(mode);
        // A null result keeps the empty list and the figures already shown above.
        if (Profitsstrig == null) {
            return;
        }
        for (String str : Profitsstrig) {
            View v = GetItemView(str);
            // The child count before addView is this row's index, so rows 0, 2, 4 get the blue
            // background and the others are transparent.
            if (ProfitsList.getChildCount() % 2 == 0)
                v.setBackgroundResource(R.color.Cblue1);
            else
                v.setBackgroundResource(R.color.transparent);
            ProfitsList.addView(v);
        }
        // Written again because the GetItemView calls changed totalval: rows totalling 40 and 60
        // with spending 30 give 100.0 and 70.0.
        TV_Total.setText(totalval + "");
        txt_total.setText((totalval - totalspentval) + "");
        // Applies the app fonts to the rows that were just added.
        Functions.OverrideFonts(Profits.this, ProfitsList);
    }

    public View GetItemView(String Item) {
        // Inflated without a parent; Calc adds the view to the list.
        View v = getLayoutInflater().inflate(R.layout.profits_item, null);
        // Each row string needs at least seven fields joined by AndVars.SEP: 0 title, 1 tag kept
        // on the title view, 3 date, 4 sell price, 5 cost and 6 row total; field 2 is not
        // displayed.
        String[] _it = Item.split("" + AndVars.SEP);
        ((TextView) v.findViewById(R.id.profit_item_title)).setText(_it[0]);
        ((TextView) v.findViewById(R.id.profit_item_title)).setTag(_it[1]);
        ((TextView) v.findViewById(R.id.profit_item_date)).setText(_it[3]);
        ((TextView) v.findViewById(R.id.profit_item_sellPrice)).setText(_it[4]);
        ((TextView) v.findViewById(R.id.profit_item_Cost)).setText(_it[5]);
        ((TextView) v.findViewById(R.id.profit_item_Total)).setText(_it[6]);

        // If parsing the total throws, res stays 0.0, so the row still shows its raw text but adds
        // nothing to the sum.
        double res = 0.0;
        try {
            res = Functions.DoubleTryParse(_it[6]);
        } catch (Exception e) {
        }
        // Side effect that Calc relies on to build the profit total.
        totalval += res;

        return v;
    }
}
