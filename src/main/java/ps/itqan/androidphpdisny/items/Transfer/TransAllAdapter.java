/*
 * ListView adapter that shows a flat list of strings as rows of five columns. Row p reads entries
 * p*5 through p*5+4, so row 2 uses entries 10–14. Row views are reused through a ViewHolder kept
 * in the view's tag.
 */
package ps.itqan.androidphpdisny.items.Transfer;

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

public class TransAllAdapter extends BaseAdapter {

    int count = 0;
    Context context;
    List<String> OrderList;
    LayoutInflater inflater;
    ViewHolder viewHolder;

    public TransAllAdapter(Context context, List<String> List) {
        OrderList = List;
        inflater = LayoutInflater.from(context);
        // Five consecutive strings make up one row
        count = List.size() / 5;
        this.context = context;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's strings.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {

        TextView text1, text2;
        TextView text3, text4, text5;

    }

    @Override
    public View getView(int position, View ConvertView, ViewGroup parent) {
        if (ConvertView == null) {

            ConvertView = inflater.inflate(R.layout.sub_transall, null);

            // The stripe colour is set only when a view is inflated, so a reused view keeps the
            // colour of the position it was first created for.
            if (position % 2 == 0)
                ConvertView.setBackgroundColor(Color.parseColor("#005970"));
            else
                ConvertView.setBackgroundColor(Color.parseColor("#3498DB"));

            viewHolder = new ViewHolder();


            viewHolder.text1 = (TextView) ConvertView.findViewById(R.id.Sub1);
            viewHolder.text2 = (TextView) ConvertView.findViewById(R.id.sub2);
            viewHolder.text3 = (TextView) ConvertView.findViewById(R.id.sub3);
            viewHolder.text4 = (TextView) ConvertView.findViewById(R.id.Sub4);
            viewHolder.text5 = (TextView) ConvertView.findViewById(R.id.Sub5);

            Functions.OverrideFonts(context, ConvertView, 16);

            ConvertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) ConvertView.getTag();


        viewHolder.text1.setText(OrderList.get(0 + (position * 5)));
        viewHolder.text2.setText(OrderList.get(1 + (position * 5)));
        viewHolder.text3.setText(OrderList.get(2 + (position * 5)));
        viewHolder.text4.setText(OrderList.get(3 + (position * 5)));
        viewHolder.text5.setText(OrderList.get(4 + (position * 5)));
        return ConvertView;
    }
}
