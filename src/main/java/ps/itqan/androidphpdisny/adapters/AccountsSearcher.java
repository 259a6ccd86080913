/*
 * Supplies account suggestions to an auto-complete field and can offer a single add-account entry
 * when nothing matches. The filter runs Accounts.AccountsStringSearcherTest off the UI thread and
 * stores the raw result strings in suggestions. publishResults then fills the adapter with the
 * last SEPD2-separated part of each result. getView reads the same suggestions list to draw each
 * row, so the adapter items and suggestions must stay index-aligned. The add entry appears only
 * when the search-add option is enabled and showAdd is true.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class AccountsSearcher extends ArrayAdapter<String> {
    private ArrayList<String> suggestions;
    boolean showAdd = true;
    int type = 0;
    String ExecAcc = "";
    /**
     * Read once when the adapter is built; the option values "Y" and "A" both enable the
     * add-account entry.
     */
    boolean EnableAddAcc = SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y") || SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A");
    Context context;
    Filter nameFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                // Replaces suggestions with a new list on each keystroke; type is 2 from every
                // constructor and ExecAcc is empty unless given.
                suggestions = Accounts.AccountsStringSearcherTest(type, true, constraint.toString(), ExecAcc);
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        // Accepts only when every space-separated word of Tiny is found in Big, either as typed
        // (lowercased) or after normalising both sides, e.g. Big "Ahmad Ali" with Tiny "ali ahm"
        // gives true, while "ali x" gives false at "x"; an empty Big or empty Tiny gives false
        // because splitting "" yields one empty word.
        boolean AcceptedMatch(String Big, String Tiny) {
            boolean Accepted = true;
            String Big1 = Big.toLowerCase(), Tiny2;
            String Tiny1 = Tiny.toLowerCase();
            String[] TinyA = Tiny1.trim().split(" ");
            Big = RemoveAmbiguousChars(Big1);
            for (String s : TinyA) {
                Tiny2 = RemoveAmbiguousChars(s);

                if (Big1.trim().equals("") || Tiny2.trim().equals("")) {
                    Accepted = false;
                    break;
                } else if (Big1.contains(Tiny2) || Big1.contains(s) || Big.contains(Tiny2)) {
                    Accepted = true;
                } else {
                    Accepted = false;
                    break;
                }

            }
            return Accepted;
        }

        // Folds letter variants together and turns Arabic-Indic digits into ASCII digits and the
        // comma or Arabic decimal mark into '.', so "١٢,٥" becomes "12.5".
        String RemoveAmbiguousChars(String Char) {

            return Char.replace("ة", "ه").replace("ه", "ه").replace("أ", "ا").replace("إ", "ا").
                    replace("٠", "0").replace("١", "1").replace("٢", "2").replace("٣", "3").replace("٤", "4").
                    replace("٥", "5").replace("٦", "6").replace("٧", "7").replace("٨", "8").replace("٩", "9").

                    replace(",", ".").replace("٫", ".").
                    trim();

        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            List<String> filteredList = (ArrayList<String>) results.values;
            // With no matches the current items are left as they are, unless the add-account entry
            // is allowed.
            if (results != null && results.count > 0) {
                clear();
                for (String c : filteredList) {
                    String a[] = c.split(AndVars.SEPD2);
                    add(a[a.length - 1]);
                }
                notifyDataSetChanged();
            } else if (results != null && suggestions != null && results.count == 0 && EnableAddAcc && showAdd) {
                clear();
                // suggestions is cut to the single add entry so getView, which reads suggestions,
                // draws the same text that was added to the adapter.
                suggestions.clear();
                suggestions.add("إضافة الحساب");
                add("إضافة الحساب");
                notifyDataSetChanged();
            }
        }
    };

    public AccountsSearcher(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        type = 2;
        this.context = context;
    }

    public AccountsSearcher(Context context, int textViewResourceId, String ExecAcc) {
        super(context, textViewResourceId);
        type = 2;
        this.ExecAcc = ExecAcc;
        this.context = context;
    }

    public AccountsSearcher(Context context, int textViewResourceId, boolean showAdd) {
        super(context, textViewResourceId);
        type = 2;
        this.showAdd = showAdd;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        }
        String ItemString;
        // The size check skips binding when suggestions is shorter than the adapter, and the
        // recycled view is returned as it is.
        if (suggestions.size() > position) {
            ItemString = suggestions.get(position);
            TextView customerNameLabel = (TextView) convertView.findViewById(android.R.id.text1);
            if (customerNameLabel != null) {
                String a[] = ItemString.split(AndVars.SEPD2);
                // The tag carries the displayed text, which is the last SEPD2 part of the result
                // string.
                customerNameLabel.setText(a[a.length - 1]);
                customerNameLabel.setTag(a[a.length - 1]);
                customerNameLabel.setHeight(150);
                customerNameLabel.setTextColor(Color.WHITE);
                Functions.TextFonts(context, customerNameLabel, 18);
                convertView.setBackgroundResource(R.color.CXX);
            }
        }
        return convertView;

    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
