/*
 * Supplies autocomplete suggestions for item search, fetched from Items.getAllItemsStringTest
 * instead of from a fixed list. Filtering yields a list of comma-separated records. publishResults
 * stores that list in suggestions and in the adapter's own list, and getView draws from
 * suggestions, showing only the first field of each record. When nothing matches and the
 * "Searcher-Add" option is "Y" or "I", a single fixed add-item entry replaces the results.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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

public class ItemsSearcher extends ArrayAdapter<String> {
	ArrayList<String> List;
	private ArrayList<String> suggestions;
	private int viewResourceId;
	private int textId;
	private Context context;
	/**
	 * Read once per adapter when it is built, so a later change to the option only affects
	 * adapters created afterwards.
	 */
	private boolean EnableAddItem = SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y") || SystemOptions.retreiveSystemOptions("Searcher-Add").equals("I") ;
	private boolean SrchSerial;
	private boolean EnableItemUnitEquiv;
	/**
	 * The layout and text id arguments are not used: rows always use the platform spinner dropdown
	 * layout and its text1 view. Both flags are passed unchanged to every lookup.
	 */
	public ItemsSearcher(Context context, int viewResourceId, int textId, boolean EnableSrchSerial, boolean EnableItemUnitEquiv) {
		super(context, android.R.layout.simple_spinner_dropdown_item);
		this.EnableItemUnitEquiv=EnableItemUnitEquiv;
		this.viewResourceId = android.R.layout.simple_spinner_dropdown_item;
		this.textId = android.R.id.text1;
		this.context = context;
		this.SrchSerial = EnableSrchSerial;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused. A position beyond
		// the end of suggestions gets a blank row, and any exception while binding also leaves the
		// row blank.
		convertView = vi.inflate(viewResourceId, null);
		try {
			if (suggestions.size()>position) {
				String item = suggestions.get(position);
				TextView TextView = (TextView) convertView.findViewById(textId);
				if (TextView != null) {
					// Only the first comma-separated field is shown. The full record is stored as
					// the view's tag so it can be read back from the row.
					String Data=item.split(",")[0];
					TextView.setText(Data);
					TextView.setTag(item);
					TextView.setTextColor(Color.WHITE);
					convertView.setBackgroundResource(R.color.CXX);
					TextView.setHeight(150);
					Functions.TextFonts(context, TextView, 18);
					Log.i("DATA",Data);
				}
			}
		} catch (Exception e) {}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	Filter nameFilter = new Filter() {
		
		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the filter's worker thread; suggestions is replaced in publishResults. The query is
			// trimmed and passed through Functions.ArrabicNumbersProblem before lookup.
			ArrayList<String> found = Items.getAllItemsStringTest(Functions.ArrabicNumbersProblem(constraint.toString().trim()),SrchSerial,10,EnableItemUnitEquiv);
            if(constraint != null) {
                //Assign the data to the FilterResults
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }
            return new FilterResults();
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
			


			s=s.replace("٠","0");
			s=s.replace("١","1");
			s=s.replace("٢","2");
			s=s.replace("٣","3");
			s=s.replace("٤","4");
			s=s.replace("٥","5");
			s=s.replace("٦","6");
			s=s.replace("٧","7");
			s=s.replace("٨","8");
			s=s.replace("٩","9");
			
			s=s.replace(",",".");
			s=s.replace("٫",".");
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
                // Replaces the adapter's whole list with the new records in one step and then
                // redraws.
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
