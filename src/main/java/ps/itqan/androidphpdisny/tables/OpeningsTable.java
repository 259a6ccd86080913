/*
 * Builds a screen listing account names as numbered, editable rows in a vertical layout, then adds
 * three empty rows. onCreate must look up the container before loading, because every inflated row
 * is appended to it. Nothing is read back or saved here.
 */
package ps.itqan.androidphpdisny.tables;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.R;

public class OpeningsTable extends Activity {
	Context context;
	LinearLayout Scroller;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openings_table);
		
			context=this;
			Scroller=(LinearLayout) findViewById(R.id.Openings_Scroll_layout);
			LoadAccountsWithOpenings();		

	}
	
	 private void LoadAccountsWithOpenings() {
		 // Row labels start at zero: with four accounts, rows 0 to 3 hold the names and rows 4, 5
		 // and 6 are blank.
		 ArrayList<String> accountNames= (ArrayList) Accounts.getAllAccountsName(2,true);
		 for(int i=0 ; i<accountNames.size();i++)
			 InflateItem(i,accountNames.get(i));
		 // three blank rows after the existing accounts
		 InflateItem(accountNames.size(),"");
		 InflateItem(accountNames.size()+1,"");
		 InflateItem(accountNames.size()+2,"");
	 }


	private void InflateItem(final int counter, String value) {

			LayoutInflater mInflater = LayoutInflater.from(context);
			// Each call inflates a fresh row and leaves its quantity field empty; the holder is
			// not attached to the row, so it is dropped once the call returns.
			View Layout = mInflater.inflate(R.layout.sub_stores, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.txt_LBLNum =(TextView)Layout.findViewById(R.id.sub_store_Lbl_Number);
			viewHolder.txt_ItemString =(EditText)Layout.findViewById(R.id.sub_store_ItemName);
			viewHolder.txt_ItemQuantity =(EditText)Layout.findViewById(R.id.sub_store_Quantity);
			
			
					viewHolder.txt_LBLNum.setText(counter+"");
					viewHolder.txt_ItemString.setText(value+"");
					Scroller.addView(Layout);
	}


     public class ViewHolder {
    		public TextView txt_LBLNum;
    		public EditText  txt_ItemString;
    		public EditText  txt_ItemQuantity;
    
     }
}
