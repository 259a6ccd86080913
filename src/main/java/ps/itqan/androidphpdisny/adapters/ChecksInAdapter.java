/*
 * Edits cheque rows kept in the shared list InOut.ChecksList, which holds five strings per cheque:
 * owner account number, cheque number, bank, date and value. The constructor decides how many rows
 * to show. getView binds a row from its five-entry slice and grows the list with blank entries
 * when a row has no data yet. Each row's five MutableWatchers write edits back into the list and
 * keep the static Sum of all values current. Watchers are switched off while getView fills the
 * fields, so its own setText calls change neither the list nor Sum.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.money.InOutFiles.InOut;

public class ChecksInAdapter extends BaseAdapter {
    /**
     * Static, so the total is shared by every instance and outlives the adapter.
     */
    public static Double Sum = 0.0;
    private ArrayAdapter<String> BanksStrings;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;
    private String DateNow = "";
    private int Count = 0;

    public ChecksInAdapter(Context cont, ArrayAdapter<String> BanksStrings) {
        this.BanksStrings = BanksStrings;
        inflater = LayoutInflater.from(cont);
        DateNow = Functions.GetCurrentDateString();
        // Each check takes 5 consecutive entries of the list; extra empty rows are offered unless the last one is empty
        Count = InOut.ChecksList.size();
        if (Count == 0)
            Count = 4;
        else {
            // The date entry (Count - 2) is left out of this check. For example, 10 entries whose
            // last cheque is blank give 2 rows, while a filled last cheque gives 10/5+4 = 6 rows.
            if (InOut.ChecksList.get(Count - 5).equals("") && InOut.ChecksList.get(Count - 4).equals("") && InOut.ChecksList.get(Count - 3).equals("")
                    && InOut.ChecksList.get(Count - 1).equals("")) {
                Count /= 5;
            } else
                Count = (Count / 5) + 4;
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_inout_page2, null);
            viewHolder = new ViewHolder();
            // Each watcher is fixed to one column through setxPosition, and its row is reset on
            // every bind because the view may be recycled for another position.
            viewHolder.mWatcher1 = new MutableWatcher();
            viewHolder.mWatcher2 = new MutableWatcher();
            viewHolder.mWatcher3 = new MutableWatcher();
            viewHolder.mWatcher4 = new MutableWatcher();
            viewHolder.mWatcher5 = new MutableWatcher();

            viewHolder.txt_AccountOwnerNo = (EditText) convertView.findViewById(R.id.Sub_Page2_1);
            viewHolder.txt_checkNo = (EditText) convertView.findViewById(R.id.Sub_Page2_2);
            viewHolder.BankName = (AutoCompleteTextView) convertView.findViewById(R.id.Sub_Page2_3);
            viewHolder.ChDate = (EditText) convertView.findViewById(R.id.Sub_Page2_4);
            viewHolder.Value = (EditText) convertView.findViewById(R.id.Sub_Page2_5);
            viewHolder.txt_AccountOwnerNo.addTextChangedListener(viewHolder.mWatcher1);
            viewHolder.txt_checkNo.addTextChangedListener(viewHolder.mWatcher2);
            viewHolder.BankName.addTextChangedListener(viewHolder.mWatcher3);
            viewHolder.ChDate.addTextChangedListener(viewHolder.mWatcher4);
            viewHolder.Value.addTextChangedListener(viewHolder.mWatcher5);
            viewHolder.mWatcher1.setxPosition(0);
            viewHolder.mWatcher2.setxPosition(1);
            viewHolder.mWatcher3.setxPosition(2);
            viewHolder.mWatcher4.setxPosition(3);
            viewHolder.mWatcher5.setxPosition(4);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The total restarts whenever row 0 is bound, and is rebuilt from all values in ChecksList.
        if (position == 0) {
            Sum = 0.0;
        }
        try {
            // Inactive watchers ignore the setText calls below, so the stored values and Sum are
            // not rewritten while a row is bound.
            viewHolder.mWatcher1.setActive(false);
            viewHolder.mWatcher2.setActive(false);
            viewHolder.mWatcher3.setActive(false);
            viewHolder.mWatcher4.setActive(false);
            viewHolder.mWatcher5.setActive(false);
            // Detaching the bank adapter keeps the setText below from starting an auto-complete
            // lookup.
            viewHolder.BankName.setAdapter(null);


            viewHolder.txt_AccountOwnerNo.setText(InOut.ChecksList.get(position * 5));
            viewHolder.txt_checkNo.setText(InOut.ChecksList.get((position * 5) + 1));
            // The stored bank entry is shown through Bank.retreiveBankString, but what the watcher
            // later stores is the field's text as edited.
            viewHolder.BankName.setText(Bank.retreiveBankString(InOut.ChecksList.get(position * 5 + 2)));
            // A blank date is shown as today's date; this is not written to the list because the
            // watchers are inactive.
            if (InOut.ChecksList.get(position * 5 + 3).toString().equals(""))
                viewHolder.ChDate.setText(DateNow);
            else
                viewHolder.ChDate.setText(InOut.ChecksList.get(position * 5 + 3));

            viewHolder.Value.setText(InOut.ChecksList.get(position * 5 + 4));
            // Sum is rebuilt from every fifth entry starting at index 4, so values "100", "" and
            // "50" give 150.
            Sum = 0.0;
            for (int i = 4; i < InOut.ChecksList.size(); i += 5)
                if (!(InOut.ChecksList.get(i).equals("")))
                    Sum += Functions.DoubleTryParse(InOut.ChecksList.get(i));

            viewHolder.BankName.setAdapter(BanksStrings);
            viewHolder.mWatcher1.setPosition(position);
            viewHolder.mWatcher2.setPosition(position);
            viewHolder.mWatcher3.setPosition(position);
            viewHolder.mWatcher4.setPosition(position);
            viewHolder.mWatcher5.setPosition(position);

            viewHolder.mWatcher1.setActive(true);
            viewHolder.mWatcher2.setActive(true);
            viewHolder.mWatcher3.setActive(true);
            viewHolder.mWatcher4.setActive(true);
            viewHolder.mWatcher5.setActive(true);
        } catch (Exception e) {
            // A row past the end of ChecksList throws on get. Five blank entries are then
            // appended and the row is bound again, so the list grows until the row exists.
            Log.i("err", "err");
            InOut.ChecksList.add("");
            InOut.ChecksList.add("");
            InOut.ChecksList.add("");
            InOut.ChecksList.add("");
            InOut.ChecksList.add("");
            // Other exceptions also append the five blanks, but the row is returned only partly
            // bound and its watchers stay inactive.
            if (e instanceof IndexOutOfBoundsException)
                return getView(position, convertView, parent);
        }

        return convertView;

    }

    private class ViewHolder {
        private EditText txt_AccountOwnerNo;
        private EditText txt_checkNo;
        private AutoCompleteTextView BankName;
        private EditText ChDate;
        private EditText Value;

        private MutableWatcher mWatcher1;

        private MutableWatcher mWatcher2;

        private MutableWatcher mWatcher3;

        private MutableWatcher mWatcher4;

        private MutableWatcher mWatcher5;

    }

    /**
     * Writes one field's edits into ChecksList at index row * 5 + column. For example, row 2 and
     * column 3 write index 13.
     */
    private class MutableWatcher implements TextWatcher {
        private int xPosition;
        private int mPosition;
        private boolean mActive;

        void setxPosition(int xPosition) {
            this.xPosition = xPosition;
        }

        void setPosition(int position) {
            mPosition = position;
        }

        void setActive(boolean active) {
            mActive = active;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {

            if (mActive) {
                // For the value column, Sum is moved by the difference between the stored value
                // and the new one: changing "100" to "120" adds 20, and an empty text counts as 0.
                if (xPosition == 4) {
                    String txt = (InOut.ChecksList.get((mPosition * 5) + 4));
                    Double OldVal = txt.equals("") ? 0 : Functions.DoubleTryParse(txt);
                    Double Val = s.toString().equals("") ? 0 : Functions.DoubleTryParse(s.toString());
                    Sum -= OldVal;
                    Sum += Val;

                }
                InOut.ChecksList.set((mPosition * 5 + xPosition), s.toString());

            }
        }
    }

}
