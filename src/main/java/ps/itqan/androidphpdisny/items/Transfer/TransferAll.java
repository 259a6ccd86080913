/*
 * Lists every transfer from TransferItems.TransItemAll through TransAllAdapter. Tapping a row
 * opens ItemTransfer with that row's first column as the "Id" extra, which GetDataIfExist uses to
 * load the transfer for editing.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class TransferAll extends AppCompatActivity {

    private ListView TransferListView;
    private TextView Label;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_all);
        context = TransferAll.this;
        TransferListView = (ListView) findViewById(R.id.LISTVIEW_TransAll);
        TransferListView.setAdapter(new TransAllAdapter(TransferAll.this,
                TransferItems.TransItemAll()));
        TransferListView.setOnItemClickListener((parent, view, position, id) -> {
            // The first column (Sub1) is treated as the transfer id.
            TextView ll = (TextView) view.findViewById(R.id.Sub1);
            Intent intent = new Intent(context, ItemTransfer.class);
            intent.putExtra("Id", ll.getText().toString());
            startActivity(intent);
        });
        Functions.OverrideFonts(context, findViewById(android.R.id.content));

    }

}
