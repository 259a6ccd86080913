/*
 * Feeds bank names to an auto-complete field. Bank.getAllBanksString supplies comma-separated bank
 * strings, first for the initial items and then on each filter run. Only the text before the first
 * comma is shown and put into the field. The full string is kept as the row's tag.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Global.Functions;

public class BanksDBAdapter extends ArrayAdapter<String> {
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Picking a suggestion puts only the part before the first comma into the field, e.g.
            // "Bank A,12" gives "Bank A".
            String str = resultValue.toString();
            return str.split(",")[0];
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                String Txt = constraint.toString();
                // Numeric input is re-rendered through TryParseInteger, so "007" becomes "7"
                // before the search; input that yields 0 is searched as typed.
                int num = Functions.TryParseInteger(Txt);
                if (num != 0) {
                    Txt = "" + num;
                }

                suggestions = Bank.getAllBanksString(Txt);
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            // An empty result leaves the previous suggestions on screen instead of clearing them.
            if (results != null && results.count > 0) {
                clear();
                for (String c : filteredList) {

                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
    private ArrayList<String> suggestions;
    private int viewResourceId;
    private int textId;

    public BanksDBAdapter(Context context, int Layout_Item, int text) {
        // The initial items come from an unfiltered search with an empty query.
        super(context, Layout_Item, Bank.getAllBanksString(""));
        this.viewResourceId = Layout_Item;
        textId = text;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String ItemString = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(viewResourceId, null);
        }

        // Rows are drawn from the last filter result, not from the adapter's own items, so a
        // filter run must have set suggestions before rows are bound.
        if (suggestions.size() > position) {
            ItemString = suggestions.get(position);
        }

        if (ItemString != null) {
            TextView customerNameLabel = (TextView) convertView.findViewById(textId);
            if (customerNameLabel != null) {
                customerNameLabel.setText(ItemString.split(",")[0]);
                // The full string stays in the tag, so callers can still read the parts after the
                // comma.
                customerNameLabel.setTag(ItemString);
            }
        }
        return convertView;

    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }
}
