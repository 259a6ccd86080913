/*
 * Shows a list of contact names: on creation it loads the layout, finds the list view and binds a
 * ContactListAdapter built from Accounts.getContactListName(), and the options menu is inflated
 * from the contact_list menu resource.
 */
package ps.itqan.androidphpdisny.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.ContactListAdapter;

public class ContactList extends Activity {
    private Context context;
    private ListView ContactItemListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        context = this;
        ContactItemListView = (ListView) findViewById(R.id.ContactItem_listView);
        // The adapter takes this activity as its context, so the list is filled once, when the
        // activity is created.
        ContactItemListView.setAdapter(new ContactListAdapter(context, Accounts.getContactListName()));

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_list, menu);
        return true;
    }
}
