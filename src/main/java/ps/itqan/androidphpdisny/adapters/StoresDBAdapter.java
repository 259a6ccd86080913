/*
 * Backs a text field's store suggestions with entries from Stores.getAllStoresString. Each entry
 * is a comma-separated string, and only the part before the first comma is shown or inserted. The
 * constructor fills the adapter with the list for an empty query. The filter fetches a new list
 * for the typed text and publishResults swaps it in. getView draws rows from the published
 * suggestions list and keeps the full string in each row's tag.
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

import ps.itqan.androidphpdisny.Classes.Stores;

public class StoresDBAdapter extends ArrayAdapter<String>
{
    /**
     * Set only in publishResults, to the last non-empty filter result. getView reads rows from
     * this list rather than from the adapter's own items.
     */
    private ArrayList<String> suggestions;
    private int viewResourceId;
    private int textId;

    public StoresDBAdapter(Context context, int viewresource, int textId)
    {
        super(context, viewresource, Stores.getAllStoresString("", false));
        viewResourceId = viewresource;
        this.textId = textId;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(viewResourceId, null);
        }

        // A position past the end of suggestions leaves item null, so the inflated or recycled
        // view is returned without new text.
        String item = null;
        if(suggestions.size() > position)
            item = suggestions.get(position);

        //Set the values in the view
        if (item != null)
        {
            TextView tv = view.findViewById(textId);
            if (tv != null)
            {
                // For an entry such as "North Branch,12", the row shows "North Branch" while the
                // tag keeps "North Branch,12".
                tv.setText(item.split(",")[0]);
                tv.setTag(item);
            }

        }
        return view;
    }

    Filter nameFilter = new Filter()
    {
        @Override
        public String convertResultToString(Object resultValue)
        {
            // Chosen suggestions go back into the text field cut at the first comma, matching what
            // getView shows.
            return resultValue.toString().split(",")[0];
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Filter runs this off the UI thread, so the result is built in a local list and
            // only published to suggestions on the UI thread.
            if(constraint != null)
            {
                // Passing false and the typed text to the same Stores query the constructor used
                // with an empty string narrows the list to that text.
                ArrayList<String> suggestions = Stores.getAllStoresString(constraint.toString(), false);
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
            else return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            ArrayList<String> filterList = (ArrayList<String>)results.values;
            // A null constraint yields empty FilterResults with count 0, so the adapter keeps its
            // previous contents instead of clearing.
            if(results != null && results.count > 0)
            {
                suggestions = filterList;
                // The adapter items are cleared and refilled in the same order as suggestions, so
                // a position means the same entry in both lists.
                StoresDBAdapter.this.clear();
                for(String tmpstr: filterList)
                {
                    StoresDBAdapter.this.add(tmpstr);
                }
                StoresDBAdapter.this.notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter()
    {
        return nameFilter;
    }
}
