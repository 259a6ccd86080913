/*
 * Shows account name strings as list rows, one row per entry of AccountNamesList. getView inflates
 * the row layout only when no recycled view is given, keeps its single TextView in a ViewHolder
 * stored as the view's tag, applies the app font once, and then writes the name for the position
 * on every bind.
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

public class AccountsListAdapterDialog extends BaseAdapter {
    List<String> AccountNamesList;
    Context context;
    private LayoutInflater inflater;
    private ViewHolder viewHolder;

    public AccountsListAdapterDialog(Context cont, List<String> AccountNamesList) {
        this.AccountNamesList = AccountNamesList;
        inflater = LayoutInflater.from(cont);
        this.context = cont;
    }

    @Override
    public int getCount() {
        return AccountNamesList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the name, so callers must index AccountNamesList themselves to
        // get the selected account.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sub_accountmoney_accnames, null);
            viewHolder = new ViewHolder();
            viewHolder.text1 = (TextView) convertView.findViewById(R.id.sub_accmoney_titllename);
            convertView.setTag(viewHolder);
            Functions.TextFonts(context, viewHolder.text1, 16);
        } else {
            // A recycled row already has its font applied, so only the text is replaced below.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text1.setText(AccountNamesList.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView text1;
    }

}
