/*
 * Displays rows of a flat string list in which each row uses seven consecutive entries. The row
 * count is fixed in the constructor from the list size. getView inflates a row, colours it by
 * position, caches its six TextViews and fonts in a ViewHolder, and then copies the entries for
 * the row's slice into the fields. The fourth or fifth entry of each group is shown, depending on
 * whether the fourth parses to a non-zero number.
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

public class ByHandAllListAdapter extends BaseAdapter {
    int count = 0;
    List<String> MoneyList;
    Context context;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;

    public ByHandAllListAdapter(Context cont, List<String> MoneyList) {
        this.MoneyList = MoneyList;
        inflater = LayoutInflater.from(cont);
        // Each row takes 7 consecutive entries of the list
        count = MoneyList.size() / 7;
        // Integer division drops a trailing partial group: 15 entries give 2 rows, and the last
        // entry is never shown.
        this.context = cont;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not any of the row's seven strings.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_byhandall, null);

            // The colour is chosen only when a row view is created: even positions get the dark
            // colour and odd positions the lighter one.
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.parseColor("#005970"));
            else
                convertView.setBackgroundColor(Color.parseColor("#3498DB"));
            viewHolder = new ViewHolder();

            viewHolder.text1 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll1);
            viewHolder.text2 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll2);
            viewHolder.text3 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll3);
            viewHolder.text4 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll4);
            viewHolder.text5 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll1_type);
            viewHolder.text6 = (TextView) convertView.findViewById(R.id.Sub_ByHandAll5);


            // Fonts are applied once per inflated view; recycled views keep them.
            Functions.OverrideFonts(context, convertView, 16);
            convertView.setTag(viewHolder);


        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Row 2 reads entries 14 to 20; entry 1 of each group goes to the field with the type id,
        // which is why text5 comes before text2.
        viewHolder.text1.setText(MoneyList.get(position * 7));
        viewHolder.text5.setText(MoneyList.get(position * 7 + 1));
        viewHolder.text2.setText(MoneyList.get(position * 7 + 2));
        // Shows entry 3 when it is a non-zero number, otherwise entry 4: with "0" and "25" the row
        // shows 25.
        if (Functions.DoubleTryParse(MoneyList.get(position * 7 + 3)) != 0)
            viewHolder.text3.setText(MoneyList.get(position * 7 + 3));
        else
            viewHolder.text3.setText(MoneyList.get(position * 7 + 4));

        viewHolder.text4.setText(MoneyList.get(position * 7 + 5));
        viewHolder.text6.setText(MoneyList.get(position * 7 + 6));

        return convertView;
    }

    private class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;

    }
}
