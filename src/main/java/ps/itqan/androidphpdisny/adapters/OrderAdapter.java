/*
 * Filters a fixed set of comma-separated order strings for an autocomplete field by
 * case-insensitive substring match. The constructor keeps a copy of the full set in itemsAll. Each
 * filter pass searches that copy and replaces the adapter's visible items with the matches. Rows,
 * and the text put into the field, show only the first comma-separated part.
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

public class OrderAdapter extends ArrayAdapter<String> {
	private ArrayList<String> items;
	private ArrayList<String> itemsAll;
	private ArrayList<String> suggestions;
	private int viewResourceId;
	private int textId;
	private Context context;

	public OrderAdapter(Context context, int viewResourceId, int textView, ArrayList<String> items) {
		super(context,viewResourceId, items);
		this.items = items;
		// clear() and add() during publishing change the list handed to the adapter. Matching
		// therefore runs against this copy, taken once, so every original entry stays searchable.
		itemsAll = (ArrayList<String>) items.clone();
		this.suggestions = new ArrayList<String>();
		this.viewResourceId = viewResourceId;
		this.textId = textView;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(viewResourceId, null);
		}
		// items is the same list passed to the superclass, so it holds whatever clear() and add()
		// left after the last filter pass.
		String item = items.get(position);
		if (item != null) {
			TextView TextView = (TextView)v.findViewById(textId);
			if (TextView != null) {
				String[] it=item.split(",");
				TextView.setText(it[0]);
				TextView.setTag(item);	
			}
		}
		return v;
	}

	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		@Override
        public String convertResultToString(Object resultValue) {
            // This is what the field receives when a suggestion is picked: "Tea,3,5" becomes
            // "Tea".
            return resultValue.toString().split(",")[0];
        }
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                // suggestions is handed out as the results, so each pass builds its own new list.
                ArrayList<String> suggestions = new ArrayList<String>();
                for (String item : itemsAll) {
                    // The match covers the whole record, not only the shown name, so a query can
                    // hit a later comma-separated field.
                    if(item.toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }
        @SuppressWarnings("unchecked")

		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {            
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            // When nothing matches, the previous items stay in place and are not cleared.
            if(results != null && results.count > 0) {
                clear();
                for (String c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };
}
