/*
 * Shows four income totals from Invoices.GetTotalIncomes for one of three calculation modes.
 * Tapping the mode field opens a popup of the three mode labels, and picking one writes its title
 * into the field. The field's text watcher maps that text back to an index from 0 to 2 and calls
 * Calc, which fills the four labels. The last step of onCreate sets the field to the second label,
 * which runs the first calculation.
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

import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class IncomeStatement extends Activity {

    TextView TotalSell;
    TextView TotalBuy;
    TextView CurrntStoreValue;
    TextView Total;

    /**
     * Holds the chosen mode label; its text is the only link between the popup and the
     * calculation.
     */
    EditText CalcMode;
    /**
     * The list order sets the index given to Calc: the first label is mode 0, the second mode 1,
     * the third mode 2.
     */
    List<String> Modes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_statements);
        CalcMode = (EditText) findViewById(R.id.et_IncomeCalcMode);
        TotalSell=(TextView) findViewById(R.id.income_totalSell);
        TotalBuy=(TextView) findViewById(R.id.income_totalBuy);
        CurrntStoreValue =(TextView) findViewById(R.id.income_CurrentStore);
        Total=(TextView) findViewById(R.id.income_total);
        // These zeros stay on screen only until the first Calc call replaces them.
        TotalSell.setText("0.0");
        TotalBuy.setText("0.0");
        CurrntStoreValue.setText("0.0");
        Total.setText("0.0");

        Modes = new ArrayList<String>();
        Modes.add("آخر سعر شراء");
        Modes.add("معدل اسعار الشراء");
        Modes.add("سعر شراء الصنف");



        final PopupMenu popMode = new PopupMenu(IncomeStatement.this, CalcMode);

        popMode.getMenu().add(Modes.get(0));
        popMode.getMenu().add(Modes.get(1));
        popMode.getMenu().add(Modes.get(2));
        CalcMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popMode.show();
            }
        });


        popMode.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Setting the text fires afterTextChanged below, which does the calculation, so
                // this handler does not call Calc itself.
                CalcMode.setText(item.getTitle().toString());
                return true;
            }
        });




        CalcMode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = CalcMode.getText().toString().trim();
                // Any text that matches none of the three labels after trimming calls nothing and
                // leaves the totals as they were.
                if (str.equals(Modes.get(0))) {
                    Calc(0);
                } else if (str.equals(Modes.get(1))) {
                    Calc(1);
                } else if (str.equals(Modes.get(2))) {
                    Calc(2);
                }
            }
        });
        Functions.OverrideFonts(IncomeStatement.this, (LinearLayout) findViewById(R.id.Income_MainLayout));
        // This runs after the watcher is attached so that it triggers Calc(1) at startup; set any
        // earlier, the totals would stay at zero.
        CalcMode.setText(Modes.get(1));



    }

    private void Calc(int mode) {
        // The array is read at indexes 0 to 3 as sell total, buy total, current store value and
        // overall total, each shown through string concatenation, so 1250.5 displays as "1250.5".
        double totvals[]=Invoices.GetTotalIncomes(mode);
        TotalSell.setText(""+totvals[0]);
        TotalBuy.setText(""+totvals[1]);
        CurrntStoreValue.setText(""+totvals[2]);
        Total.setText(""+totvals[3]);
    }
}
