/*
 * Tracks what the user types into an account auto-complete field and reacts when the add-account
 * entry is picked. onTextChanged remembers the last real typed text in Name. onItemClick uses that
 * text to open an AccountForm. A background task then waits for the form to finish and writes the
 * new name back into the field on the UI thread. afterTextChanged asks an ItemByPicture host to
 * refresh when the field is cleared.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.items.ItemPicLoader.ItemByPicture;
import ps.itqan.androidphpdisny.money.Account.AccountForm;

public class AccountsWatcher implements TextWatcher, AdapterView.OnItemClickListener {
    AutoCompleteTextView AccName;
    String Name = "";
    Context context;

    public AccountsWatcher(AutoCompleteTextView AccName, Context context) {
        this.AccName = AccName;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text and the add-account label are skipped, so Name still holds the user's search
        // text after the add entry fills the field.
        if (!s.toString().equals("") && !s.toString().equals("إضافة الحساب")) {
            Name = s.toString();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

        try {
            // Works only when the context is an ItemByPicture; for any other context the cast
            // throws, and the exception is caught and logged.
            ItemByPicture Call = (ItemByPicture) context;

            if (s.toString().isEmpty()) {
                Call.UpdateGuiData();
            }

        } catch (Exception e) {
            Log.i("test", e.getMessage());
        }

    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long l) {


        if (((String) arg0.getItemAtPosition(pos)).equals("إضافة الحساب")) {

            // The form is seeded with the remembered typed text prefixed by "X".
            final AccountForm accountForm = new AccountForm(context, "X" + Name);


            // The field's tag selects the preset type: the spending word together with the default
            // version gives the expense type, and any other match on the purchase or spending word
            // gives the supplier type; with no matching tag the form keeps its own type.
            if (AccName.getTag() != null && (AccName.getTag().toString().contains("شراء") || AccName.getTag().toString().contains("صرف"))) {
                if (AccName.getTag().toString().contains("صرف") && Functions.isDefaultVersion(context))
                    accountForm.setAccountType("مصروف");
                else
                    accountForm.setAccountType("مورد");
            }
            // Waits in the background until the account form is done, then fills in the new name
            AsyncTask<Void, Void, Void> aTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    while (!accountForm.isOK()) ;
                    return null;
                }

                @Override
                protected void onPostExecute(Void o) {

                    AccName.setText(accountForm.getName());
                    // An empty name means no account was created, so focus returns to the field
                    // for another try.
                    if (accountForm.getName().equals(""))
                        AccName.requestFocus();
                }
            };
            aTask.execute();

        }
    }
}
