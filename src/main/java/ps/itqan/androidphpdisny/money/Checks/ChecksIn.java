/*
 * Lists checks between an inbound and an outbound account, switching one activity between four
 * panels: account picker, search filter, row list and single-check detail. AccountChoose resolves
 * both account fields to ids, queries Check.retreiveAccChecks with the filter fields and rebuilds
 * the rows. Tapping a row loads that check and its currency figures into the detail panel. Queries
 * run on start, on typing or picking in either account field, and on Search. AccIdInOld and
 * AccIdOutOld remember the last queried ids, so repeated text events do not reload an unchanged
 * list.
 */
package ps.itqan.androidphpdisny.money.Checks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

public class ChecksIn extends Activity {
    private TextView txt_DetailChId, txt_DetailAccString, txt_DetailAccOwnNum, txt_DetailCurr, txt_DetailCurrVal, txt_DetailCheckBack, txt_DetailCheckNote, L_NoCheck, Label;
    private LinearLayout RowsLayout, SearchLayout, DetailLayout, PAccLayout;
    private EditText edt_ChId, edt_CheckString, edt_BankString, edt_Total, edt_CheckDate_From, edt_CheckDate_To;
    private AutoCompleteTextView AccNameOut, AccNameIn;
    private Context context;
    private CheckBox chk;
    /**
     * Passed as the direction flag to Check.retreiveAccChecks; nothing in this activity changes
     * it.
     */
    private boolean IsCheckIn = true;
    /**
     * Ids of the last query. They start empty, so a first call in which both fields resolve to
     * empty ids returns early and leaves the no-check label showing.
     */
    String AccIdInOld = "",AccIdOutOld = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checks_in);
        context = this;
        RowsLayout = (LinearLayout) findViewById(R.id.CheckIn_LinearScroll);
        SearchLayout = (LinearLayout) findViewById(R.id.CheckIn_LinearScroll_Filter);
        DetailLayout = (LinearLayout) findViewById(R.id.CheckIn_LinearScroll_Details);
        PAccLayout = (LinearLayout) findViewById(R.id.CheckIn_P_Acc);
        AccNameIn = (AutoCompleteTextView) findViewById(R.id.CheckIn_AccountString);
        AccNameOut = (AutoCompleteTextView) findViewById(R.id.CheckOut_AccountString);
        L_NoCheck = (TextView) findViewById(R.id.Checks_In_NoCheck);
        Label = (TextView) findViewById(R.id.L3label);
        edt_ChId = (EditText) findViewById(R.id.CheckIn_ChId);
        edt_CheckString = (EditText) findViewById(R.id.CheckIn_CheckString);
        edt_BankString = (EditText) findViewById(R.id.CheckIn_BankString);
        edt_Total = (EditText) findViewById(R.id.CheckIn_Total);
        edt_CheckDate_From = (EditText) findViewById(R.id.CheckIn_CheckDate_From);
        edt_CheckDate_To = (EditText) findViewById(R.id.CheckIn_CheckDate_To);
        txt_DetailChId = (TextView) findViewById(R.id.CheckIn_DetailChId);
        txt_DetailAccString = (TextView) findViewById(R.id.CheckIn_DetailAccString);
        txt_DetailAccOwnNum = (TextView) findViewById(R.id.CheckIn_DetailAccOwnNum);
        txt_DetailCurr = (TextView) findViewById(R.id.CheckIn_DetailCurr);
        txt_DetailCurrVal = (TextView) findViewById(R.id.CheckIn_DetailCurrVal);
        txt_DetailCheckBack = (TextView) findViewById(R.id.CheckIn_DetailCheckBack);
        txt_DetailCheckNote = (TextView) findViewById(R.id.CheckIn_DetailCheckNote);
        chk = findViewById(R.id.CheckIn_DateCheckBox);
        // Both date fields start at Functions.DateNow() and act as filters only while the checkbox
        // is ticked.
        edt_CheckDate_From.setText(Functions.DateNow());
        edt_CheckDate_To.setText(Functions.DateNow());
        edt_CheckDate_From.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    boolean format;
                    String d = edt_CheckDate_From.getText().toString();
                    // Text with fewer than three dash-separated parts throws on spl[1] or spl[2]
                    // and lands in the catch, which sets the same error; otherwise month must be 1
                    // to 12 and day 1 to 31, with no per-month day limit.
                    String[] spl = d.split("-");
                    Functions.IntegerTryParse(spl[0]);
                    int month = Functions.IntegerTryParse(spl[1]);
                    int day = Functions.IntegerTryParse(spl[2]);
                    format = spl.length == 3 && month <= 12 && month >= 1 && day <= 31 && day >= 1;
                    if (!format) edt_CheckDate_From.setError("التاريخ خاطئ");
                    else edt_CheckDate_From.setError(null);
                } catch (Exception ex) {
                    edt_CheckDate_From.setError("التاريخ خاطئ");
                }

            }
        });
        edt_CheckDate_To.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    boolean format;
                    String d = edt_CheckDate_To.getText().toString();
                    String[] spl = d.split("-");
                    Functions.IntegerTryParse(spl[0]);
                    int month = Functions.IntegerTryParse(spl[1]);
                    int day = Functions.IntegerTryParse(spl[2]);
                    format = spl.length == 3 && month <= 12 && month >= 1 && day <= 31 && day >= 1;
                    if (!format) edt_CheckDate_To.setError("التاريخ خاطئ");
                    else edt_CheckDate_To.setError(null);
                } catch (Exception ex) {
                    edt_CheckDate_To.setError("التاريخ خاطئ");
                }
            }
        });
        // The defaults are set before the watchers below are attached, so they start no query; the
        // first load is the explicit call at the end of onCreate.
        AccNameIn.setText(Accounts.getAccountString(UserParameter.CurrentUser.DefCheckInBox));
        AccNameOut.setText(Accounts.getAccountString(UserParameter.CurrentUser.BankAcc));

        AccNameIn.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An exception from the lookup or query while the user types is ignored, and the
                // screen keeps whatever state the call had reached.
                try {
                    AccountChoose(true);
                } catch (Exception x) {
                }
            }
        });
        AccNameOut.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Both account fields feed the same query, so a change in either re-runs
                    // AccountChoose with the unchanged-ids shortcut.
                    AccountChoose(true);
                } catch (Exception x) {
                }
            }
        });

        Label.setText("صفحة الشيكات");
        PAccLayout.setVisibility(View.VISIBLE);
        L_NoCheck.setVisibility(View.VISIBLE);
        RowsLayout.setVisibility(View.GONE);
        SearchLayout.setVisibility(View.GONE);
        DetailLayout.setVisibility(View.GONE);
        Functions.OverrideFonts(context, findViewById(android.R.id.content));
        Functions.OverrideFonts(context, L_NoCheck, 24);


        AccNameIn.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
        AccNameIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                AccountChoose(true);
            }
        });
        AccNameOut.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
        AccNameOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                AccountChoose(true);
            }
        });

        // First load; with dontrefresh true it runs unless both default ids come back empty.
        AccountChoose(true);
    }

    private void VisChange() {
        SearchLayout.setVisibility(View.GONE);
        DetailLayout.setVisibility(View.GONE);
        RowsLayout.setVisibility(View.VISIBLE);
        L_NoCheck.setVisibility(View.GONE);
    }

    /**
     * With dontrefresh true the query is skipped when both resolved ids equal the last ones.
     * Search passes false to force a query after only the filter fields changed, since those
     * fields have no watchers that call this.
     */
    private void AccountChoose(boolean dontrefresh) {
        String accin = Accounts.getAccountIdByAccString(AccNameIn.getText().toString());
        String accout = Accounts.getAccountIdByAccString(AccNameOut.getText().toString());
        if(dontrefresh && accin.equals(AccIdInOld)&& accout.equals(AccIdOutOld)){
            return;
        };
        AccIdInOld = accin;
        AccIdOutOld = accout;
        // Hides the soft keyboard of whichever view has focus; with no focused view there is no
        // window token, so the step is skipped.
        InputMethodManager imn = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) imn.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        RowsLayout.removeAllViews();
        // The date bounds are sent only while the checkbox is ticked; otherwise empty strings go
        // to the query.
        ArrayList<String> arrchild = Check.retreiveAccChecks(accin, accout, IsCheckIn,
                edt_ChId.getText().toString(),
                edt_CheckString.getText().toString(),
                edt_BankString.getText().toString(),
                edt_Total.getText().toString(),
                chk.isChecked() ? edt_CheckDate_From.getText().toString() : "",
                chk.isChecked() ? edt_CheckDate_To.getText().toString() : "");

        // Runs before the empty check, so an empty result still shows the now empty rows panel and
        // hides the no-check label.
        VisChange();
        if (arrchild.size() == 0) return;
        // The fifth column is shown only when both account ids are non-blank, and the header
        // follows the same rule.
        int visible = ((!AccIdInOld.trim().isEmpty() && !AccIdOutOld.trim().isEmpty()) ? View.VISIBLE : View.GONE);
        // Starting at -1 adds a header row first; the header gets no tag, so its click handler
        // returns at once.
        for (int i = -1; i < arrchild.size(); i++) {
            View Row = LayoutInflater.from(this).inflate(R.layout.sub_checksin, null);
            TextView t1 = (TextView) Row.findViewById(R.id.text1);
            TextView t2 = (TextView) Row.findViewById(R.id.text2);
            TextView t3 = (TextView) Row.findViewById(R.id.text3);
            TextView t4 = (TextView) Row.findViewById(R.id.text4);
            TextView t5 = (TextView) Row.findViewById(R.id.text5);
            if (i == -1) {
                t1.setText("الرقم");
                t2.setText("ت. استحقاق");
                t3.setText("البنك");
                t4.setText("القيمة");
                t5.setText("النوع");
            } else {
                // Each record is split on AndVars.SEPD2 and needs at least six parts. Part 4 goes
                // to the first column, prefixed with the right-to-left mark U+200F, and parts 0 to
                // 3 fill the next four columns. Part 5 becomes the row tag that identifies the
                // check for the detail view.
                String[] ro = arrchild.get(i).split(AndVars.SEPD2);
                t1.setText("\u200f" + ro[4]);
                t2.setText(ro[0]);
                t3.setText(ro[1]);
                t4.setText(ro[2]);
                t5.setText(ro[3]);
                Row.setTag(ro[5]);
            }
            t5.setVisibility(visible);
            // For the header i is -1, and -1 % 2 is -1 in Java, so the header stays transparent
            // while data rows 0, 2, 4 and so on get the blue background.
            if(i%2==0) Row.setBackgroundResource(R.color.Cblue1);
            else Row.setBackgroundResource(R.color.transparent);
            Row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(view.getTag()==null) return;
                    SearchLayout.setVisibility(View.GONE);
                    PAccLayout.setVisibility(View.GONE);
                    RowsLayout.setVisibility(View.GONE);
                    DetailLayout.setVisibility(View.VISIBLE);
                    Check ck = new Check();
                    // GetCheck fills ck from the tag string, and its CheckId then fetches an array
                    // in which curr[0] and curr[1] go straight to the currency fields and curr[2]
                    // is turned into an account string.
                    ck.GetCheck(view.getTag().toString());
                    String[] curr = Money.GetCurrAndValForCheck(ck.CheckId + "");
                    txt_DetailChId.setText(ck.ChId);
                    txt_DetailAccString.setText(Accounts.getAccountString(curr[2]));
                    txt_DetailAccOwnNum.setText(ck.AccountOwnerNo);
                    txt_DetailCurr.setText(curr[0]);
                    txt_DetailCurrVal.setText(curr[1]);
                    txt_DetailCheckBack.setText(ck.CheckBack);
                    txt_DetailCheckNote.setText(ck.CheckNote);
                }
            });
            Functions.OverrideFonts(context, Row);
            RowsLayout.addView(Row);
        }
    }

    /**
     * Hides the detail, list and no-check label, leaving the account picker visible alongside the
     * filter.
     */
    public void OpenSearcher(View view) {
        DetailLayout.setVisibility(View.GONE);
        L_NoCheck.setVisibility(View.GONE);
        RowsLayout.setVisibility(View.GONE);

        SearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns from the detail to the list and restores the account picker that the row click hid.
     */
    public void BackFromDetail(View view) {
        DetailLayout.setVisibility(View.GONE);
        SearchLayout.setVisibility(View.GONE);
        RowsLayout.setVisibility(View.VISIBLE);
        PAccLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Forces a query with the current filter values even when the account ids have not changed.
     */
    public void Search(View view) {
        AccountChoose(false);
    }
}
