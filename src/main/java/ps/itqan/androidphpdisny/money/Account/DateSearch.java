/*
 * Wraps a title-less, cancelable dialog holding two date fields and a Done button, which callers
 * wire up through the public ButtonDone field. Each field shows an error as its text changes
 * unless the text has the yyyy-MM-dd shape. ShowDialog refills both fields before showing the
 * dialog.
 */
package ps.itqan.androidphpdisny.money.Account;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class DateSearch {
    public EditText dfrom;
    public EditText dto;
    Dialog dialog;
    public Button ButtonDone;

    public DateSearch(Context c) {
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_accountmoneydate);

        dfrom = (EditText) dialog.findViewById(R.id.acc_money_date1);
        dto = (EditText) dialog.findViewById(R.id.acc_money_date2);

        ButtonDone = (Button) dialog.findViewById(R.id.dialog_Done_Btn);


        dfrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String d = dfrom.getText().toString();
                // Checks only the shape: more than 8 characters with '-' at indexes 4 and 7, so a
                // one-digit month fails, while the digits and their ranges are never checked.
                boolean format = d.length() > 8 && d.charAt(4) == '-' && d.charAt(7) == '-';
                if (!format) dfrom.setError("التاريخ خاطئ");
                else dfrom.setError(null);
            }
        });

        dto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String d = dto.getText().toString();
                boolean format = d.length() > 8 && d.charAt(4) == '-' && d.charAt(7) == '-';
                if (!format) dto.setError("التاريخ خاطئ");
                else dto.setError(null);
            }
        });
    }

    public void ShowDialog() {
        // Setting the text here fires the watchers above, so each field's error state is refreshed
        // every time the dialog opens; the from field holds today's date passed through
        // SubtractFromDate with -1, and the to field holds the current date string.
        dfrom.setText(Functions.DateOnlytoString(Functions.SubtractFromDate(Functions.DateOnlyNow(), -1)));
        dto.setText(Functions.GetCurrentDateString());
        dialog.show();
    }

    public void DismissDialog() {
        dialog.dismiss();
    }
}
