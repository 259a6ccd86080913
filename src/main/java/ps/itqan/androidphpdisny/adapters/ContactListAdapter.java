/*
 * Shows contact strings as rows, each with a short name taken before the first space, the full
 * text, and an optional section header. Entries starting with '*' begin a new section. Rows read
 * straight from the list passed in, so changes to that list appear on the next refresh.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.R;

public class ContactListAdapter extends BaseAdapter {

	/**
	 * Holds the row being bound and is reassigned on every getView call, so it only means
	 * something inside that call.
	 */
	private ViewHolder viewHolder;
	private List<String> ContactList; 
	private LayoutInflater inflater;
	private String AccString;
	private int index=0;
	
	public ContactListAdapter(Context context, List<String> ContactList) {
		this.ContactList = ContactList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return ContactList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_list_item, null);
			viewHolder = new ViewHolder();
			
				viewHolder.text1 = (TextView) convertView.findViewById(R.id.nickNameView);
				viewHolder.text2 = (TextView) convertView.findViewById(R.id.fullNameView);
				viewHolder.header = (TextView) convertView.findViewById(R.id.sectionTextView);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

			AccString = ContactList.get(position);
			// Example: "*Sam Lee" shows header "S", first field "Sam" and second field "Sam Lee".
			// "Ann" has no space, so both fields show "Ann".
			index=AccString.indexOf(' ');
			// Entries starting with '*' open a new section headed by their first letter
			if(AccString.charAt(0)=='*'){
				viewHolder.header.setVisibility(View.VISIBLE);
				viewHolder.header.setText(AccString.charAt(1)+"");
				AccString=AccString.substring(1);
			}else{
				viewHolder.header.setVisibility(View.GONE);
			}
			if(index!=-1){
				viewHolder.text1.setText(AccString.substring(0,AccString.indexOf(' ')));
			}else{
				viewHolder.text1.setText(AccString);
			}
			viewHolder.text2.setText(AccString);
			

		return convertView;
	}

	private class ViewHolder {
		TextView text1, text2,header;
	}

}
