/*
 * Shows each modification entry as a numbered row with its text, a percentage label and a progress
 * bar. Each entry holds the text and the progress value separated by AndVars.SEPD2, and rows
 * alternate between two background colours.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class ModificationsAdapter extends BaseAdapter {

	ViewHolder viewHolder;
	ArrayList<String> modList;
	LayoutInflater inflater;
	Context context;
	
	public ModificationsAdapter(Context context,ArrayList<String> modList) {
		this.context=context;
		this.modList = modList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return modList.size();
	}

	public Object getItem(int position) {
		return modList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sub_modification, null);
			viewHolder = new ViewHolder();

			viewHolder.ModNum = (TextView) convertView
					.findViewById(R.id.ModificationNumber);
			
			viewHolder.ModText = (TextView) convertView
					.findViewById(R.id.ModificationText);
			
			viewHolder.ModProgText = (TextView) convertView
					.findViewById(R.id.ModificationProgressText);
			
			viewHolder.ModProgress = (ProgressBar) convertView
					.findViewById(R.id.ModificationProgress);

			Functions.OverrideFonts(context,convertView, 16);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each entry must split into at least two parts. The second part feeds the percentage
		// label and, after Functions.IntegerTryParse parses it, the progress bar.
		String[] ModStr=modList.get(position).split(AndVars.SEPD2);
		// Numbers start at 1 and are padded to two digits below 10: position 0 shows "01",
		// position 9 shows "10", position 99 shows "100".
		viewHolder.ModNum.setText((position+1)/10==0?"0"+(position+1):""+(position+1));
		viewHolder.ModText.setText(ModStr[0]);
		viewHolder.ModProgText.setText(ModStr[1]+"%");
		viewHolder.ModProgress.setProgress(Functions.IntegerTryParse(ModStr[1]));
		// Even positions get the blue background and odd ones a transparent one. The colour is set
		// on every bind, so recycled rows are restyled.
		if(position%2==0){
			convertView.setBackgroundResource(R.color.Cblue1);
		}else{
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView ModNum, ModText, ModProgText;
		ProgressBar ModProgress;
	}

}
