/*
 * Supplies autocomplete suggestions for orders by looking up items through
 * Items.getAllItemsStringTest, passing the typed text as given, without trimming or converting it.
 * Results pass from performFiltering to publishResults, which stores them in suggestions and in
 * the adapter's own list. getView draws from suggestions and shows only the first comma-separated
 * field. When a lookup returns nothing and the "Searcher-Add" option is "Y" or "I", a single fixed
 * add-item entry is shown instead.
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

import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class OrderDBAdapter extends ArrayAdapter<String> {
	private ArrayList<String> suggestions;
	private int viewResourceId;
	private int textId;
	private Context context;
	/**
	 * Evaluated once, when the adapter is created.
	 */
	private boolean EnableAddItem = SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y") || SystemOptions.retreiveSystemOptions("Searcher-Add").equals("I") ;
	private boolean SrchSerial;
	private boolean EnableItemUnitEquiv;
	/**
	 * The layout and text view arguments are ignored. The platform spinner dropdown row and its
	 * text1 view are always used.
	 */
	public OrderDBAdapter(Context context, int viewResourceId, int textView, boolean EnableSrchSerial, boolean EnableItemUnitEquiv) {
		super(context, android.R.layout.simple_spinner_dropdown_item);
		this.EnableItemUnitEquiv=EnableItemUnitEquiv;
		this.viewResourceId = android.R.layout.simple_spinner_dropdown_item;
		this.textId = android.R.id.text1;
		this.context = context;
		SrchSerial=EnableSrchSerial;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		View v = convertView;
		// A recycled row view is reused here. Every styling call runs again on each bind, so
		// reused rows look the same as new ones.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(android.R.layout.simple_spinner_dropdown_item, null);
		}
		// For positions past the end of suggestions, the row is returned without its text being
		// set.
		if (suggestions.size()>position) {
			String item = suggestions.get(position);
			TextView TextView = (TextView)v.findViewById(textId);
			if (TextView != null) {
				String[] it=item.split(",");
				TextView.setText(it[0]);
				TextView.setTag(item);	
				TextView.setHeight(150);
				TextView.setTextColor(Color.WHITE);
				v.setBackgroundResource(R.color.CXX);
				Functions.TextFonts(context, TextView,18);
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
            // The field receives only the first comma-separated part of a picked record:
            // "Bread,12" becomes "Bread".
            return resultValue.toString().split(",")[0];
        }
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
            	// Runs on the filter's worker thread; publishResults stores the list in
            	// suggestions on the UI thread, where getView then reads it.
            	ArrayList<String> found = Items.getAllItemsStringTest(constraint.toString(),SrchSerial,10,EnableItemUnitEquiv);
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }
		boolean AcceptedMatch(String txt,String q){
    		String s= txt.toLowerCase();
    		String query=q.toLowerCase().trim();
    		String [] querys=query.split(" ");
    		String s2=RemoveAmbiguousChars(s);
    		for(int i=0;i<querys.length;i++){
    			String qq=RemoveAmbiguousChars(querys[i]);
    			if(s.trim().equals("") || qq.trim().equals("")){
    				return false;
    			}
    			if(s.contains(qq) || s.contains(querys[i])|| s2.contains(qq)){
    			}else{
    				return false;
    			}
    		}
    		return true;
    	}

		String RemoveAmbiguousChars(String s){
			s=s.replace("ة", "ه");
			s=s.replace("ه", "ه");
			s=s.replace("أ", "ا");
			s=s.replace("إ", "ا");
			
			return s;
    	
	}
        @SuppressWarnings("unchecked")

		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {            
            ArrayList<String> filteredList = (ArrayList<String>) results.values;
            if (filteredList != null) {
                suggestions = filteredList;
            }
            if(results != null && results.count > 0) {
                clear();
                addAll(filteredList);
                notifyDataSetChanged();
            } else if (results.count==0 && EnableAddItem) {
            	clear();
            	suggestions.clear();
            	suggestions.add("إضافة الصنف");
            	add("إضافة الصنف");
                notifyDataSetChanged();
            }
        }
    };
}
