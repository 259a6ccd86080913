/*
 * Lays out a flat list of strings as rows of six text fields. Entries 0 to 5 form the first row,
 * entries 6 to 11 the second, and so on. The row count is fixed when the adapter is created, and
 * fonts are applied once for each newly inflated row.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class LessonAllAdapter extends BaseAdapter {

	ViewHolder viewHolder;
	List<String> LessonList;
	LayoutInflater inflater;
	int count=0;
	Context context;
	
	public LessonAllAdapter(Context context,List<String> LessonList) {
		this.LessonList = LessonList;
		inflater = LayoutInflater.from(context);
		// Integer division drops leftover entries: a list of 14 gives 2 rows, and its last 2
		// entries are never shown. The count is not recomputed if the list later grows or shrinks.
		count=LessonList.size()/6;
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
			convertView = inflater.inflate(R.layout.sub_lessonall, null);
			viewHolder = new ViewHolder();

			viewHolder.text1 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll1);
			
			viewHolder.text2 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll2);
			
			viewHolder.text3 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll3);
			
			viewHolder.text4 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll4);
			
			viewHolder.text5 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll5);
			
			viewHolder.text6 = (TextView) convertView
					.findViewById(R.id.Sub_LessonAll6);
			
			Functions.OverrideFonts(context,convertView, 16);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Position p reads entries 6p through 6p+5. For p = 2 that is entries 12 to 17.
		viewHolder.text1.setText(LessonList.get(position*6));
		viewHolder.text2.setText(LessonList.get(position*6+1));
		viewHolder.text3.setText(LessonList.get(position*6+2));
		viewHolder.text4.setText(LessonList.get(position*6+3));
		viewHolder.text5.setText(LessonList.get(position*6+4));
		viewHolder.text6.setText(LessonList.get(position*6+5));
		
		return convertView;
	}

	private class ViewHolder {
		TextView text1, text2, text3,text4, text5, text6;
	}

}
