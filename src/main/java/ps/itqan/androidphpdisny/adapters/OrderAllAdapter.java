/*
 * Shows a flat list of strings as rows of six text fields, six consecutive entries per row, with
 * alternating dark and light backgrounds. The row count is computed once, in the constructor, from
 * the list size.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class OrderAllAdapter extends BaseAdapter {

	ViewHolder viewHolder;
	List<String> OrderList;
	LayoutInflater inflater;
	int count=0;
	Context context;
	
	public OrderAllAdapter(Context context,List<String> OrderList) {
		this.OrderList = OrderList;
		inflater = LayoutInflater.from(context);
		// Integer division ignores leftover entries: 20 entries make 3 rows, and entries 18 and 19
		// are not shown.
		count=OrderList.size()/6;
		this.context=context;
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sub_orderall, null);
			// The background is set only when a row view is created, using the position it was
			// created for. Rebinding a recycled view keeps that colour.
			if(position%2==0){
				convertView.setBackgroundColor(Color.parseColor("#005970"));
			}else{
				convertView.setBackgroundColor(Color.parseColor("#3498DB"));
			}
			viewHolder = new ViewHolder();

			viewHolder.text1 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll1);
			
			viewHolder.text2 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll2);
			
			viewHolder.text3 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll3);
			
			viewHolder.text4 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll4);
			
			// The fifth entry of each group goes to the Sub_OrderAll1_type view, and the sixth
			// goes to Sub_OrderAll5.
			viewHolder.text5 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll1_type);
			
			viewHolder.text6 = (TextView) convertView
					.findViewById(R.id.Sub_OrderAll5);
			
			Functions.OverrideFonts(context,convertView, 16);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position p reads entries 6p to 6p+5; for example, row 1 reads entries 6 to 11.
		viewHolder.text1.setText(OrderList.get(position*6));
		viewHolder.text2.setText(OrderList.get(position*6+1));
		viewHolder.text3.setText(OrderList.get(position*6+2));
		viewHolder.text4.setText(OrderList.get(position*6+3));
		viewHolder.text5.setText(OrderList.get(position*6+4));
		viewHolder.text6.setText(OrderList.get(position*6+5));
		
		return convertView;
	}

	private class ViewHolder {
		TextView text1, text2, text3,text4, text5, text6;
	}

}
