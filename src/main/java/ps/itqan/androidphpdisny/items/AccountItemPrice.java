/*
 * Shows the items and their sale and purchase prices for one account. The user types an account
 * into an autocomplete field fed by AccountsSearcher, with AccountsWatcher following the typed
 * text. Picking a suggestion clears the shown rows, resolves the account id from the field's text
 * and calls AccountChoose. AccountChoose fetches that account's price rows and inflates a header
 * row plus one row per entry into the scroll layout. It then hides the soft keyboard.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.AccountsWatcher;

public class AccountItemPrice extends Activity {
    private LinearLayout ScrollLayout;
    private Context context;
    private AutoCompleteTextView AccName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_item_price);

        context = this;

        ScrollLayout = (LinearLayout) findViewById(R.id.Account_Item_LinearScroll);
        AccName = (AutoCompleteTextView) findViewById(R.id.Account_Item_AccountString);
        Functions.OverrideFonts(context, findViewById(android.R.id.content));

        AccName.setAdapter(new AccountsSearcher(context,R.layout.my_custom_dropdown));
        AccName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first makes a new pick replace the previous account's rows instead of
                // adding to them.
                ScrollLayout.removeAllViews();
                // The id is looked up from the full text placed in the field by the selection, not
                // from the clicked position.
                String AccIds = Accounts.getAccountIdByAccString(AccName.getText().toString());

                AccountChoose(AccIds);

                InputMethodManager imm = (InputMethodManager) AccountItemPrice.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(AccountItemPrice.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        AccountsWatcher watcher = new AccountsWatcher(AccName,context);
        // The watcher follows the text only: as item click listener it would replace AccountChoose.
        AccName.addTextChangedListener(watcher);
    }

    private void AccountChoose(String Acc_id) {
        ArrayList<String> list = ItemsPrices.retreiveAccItemsPrices(Acc_id);

        // Starting at -1 makes the first pass the header row, so a list of 3 entries gives 4 rows
        // and an empty list gives the header alone.
        for (int i = -1; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_account_item_price, null);

            if (i == -1) {
                ((TextView) view.findViewById(R.id.text1)).setText("اسم الصنف");
                ((TextView) view.findViewById(R.id.text2)).setText("س. البيع");
                ((TextView) view.findViewById(R.id.text3)).setText("س. الشراء");
            } else {
                // Each entry must split on AndVars.SEPD2 into at least three parts: item name,
                // sale price and purchase price, matching the header columns.
                String[] ListInfo = list.get(i).split(AndVars.SEPD2);
                ((TextView) view.findViewById(R.id.text1)).setText(ListInfo[0]);
                ((TextView) view.findViewById(R.id.text2)).setText(ListInfo[1]);
                ((TextView) view.findViewById(R.id.text3)).setText(ListInfo[2]);
            }

            // In Java, -1 % 2 is -1, so the header is transparent, entries 0, 2, 4… are blue and
            // entries 1, 3… are transparent.
            if (i % 2 == 0) {
                view.setBackgroundResource(R.color.Cblue1);
            } else {
                view.setBackgroundResource(R.color.transparent);
            }

            // Rows are inflated after onCreate's font pass, so each row needs its own.
            Functions.OverrideFonts(context, view);
            ScrollLayout.addView(view);
        }
    }
}
