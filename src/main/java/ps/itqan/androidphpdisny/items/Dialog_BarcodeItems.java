/*
 * Shows a dialog that looks up a scanned barcode and displays the matching item's name and sell
 * price. When the "Android-Items-Unit-Equivalent" option is exactly "Y", the barcode is resolved
 * through unit equivalents: the unit is appended to the name and the price comes from price list 1
 * for that unit. Otherwise the item id comes straight from the barcode and the price from
 * ItemsPrices by item id alone. An unknown barcode shows a message and an empty price. closeme
 * lets a caller dismiss the dialog later.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Dialog_BarcodeItems {
	Dialog dialog;
	Context context;
	Button btnCancel;
	
	public Dialog_BarcodeItems() {
		super();
	}
	/**
	 * Any exception is swallowed, including the one raised when this instance came from the
	 * no-argument constructor and has no dialog.
	 */
	public void closeme (){
		try{
			dialog.dismiss();
		}catch(Exception ex){			
		}
	}
	public Dialog_BarcodeItems(Context c,String Barcode){
		// Construct a new Dialog
		 context = c;
		 dialog = new Dialog(context);
		// Remove the Dialog title
		dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Allow the user to cancel the Dialog
		dialog.setCancelable(true);
		// Set the content-layout of the Dialog from the layout-id
		dialog.setContentView(R.layout.dialog_barcode_items);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    params.copyFrom(dialog.getWindow().getAttributes());
	    params.width = WindowManager.LayoutParams.MATCH_PARENT;
	    dialog.getWindow().setAttributes(params);
		
		dialog.show();
		((TextView)dialog.findViewById(R.id.textView1)).setText(Barcode);
		String Item ="";
		
		
		// Only the exact option value "Y" enables the unit-equivalent lookup; any other value uses
		// the plain barcode lookup.
		boolean unitequiv = SystemOptions.retreiveSystemOptions(
         		"Android-Items-Unit-Equivalent").equals("Y");
		
		String units = "";
		ItemUnitEquivalent itemequiv = null;
		
		if(unitequiv == true ){
			itemequiv = ItemUnitEquivalent.retreiveItemBarcode(Barcode);    				
			// Builds the suffix for the item name, e.g. ItemUnit "Box" gives " (Box)".
			units =" (" + itemequiv.ItemUnit + ")";
			Item = itemequiv.theItemId;
			
		}else{
			Item = Items.getItemIdByBarcode(Barcode);
		}
		if(Item.isEmpty())
		{
			((TextView)dialog.findViewById(R.id.textView2)).setText("الصنف غير معرف");
			((TextView)dialog.findViewById(R.id.textView3)).setText("");
		}
		else
		{
			((TextView)dialog.findViewById(R.id.textView2)).setText(Items.getItemString(Item) + units);
			String price = "";
			if(unitequiv == true){
				if(itemequiv != null){
					price = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId = '"+Item+"' "
							+ " AND PriceListId = '1' " + " and trim(itemunit) = '" + itemequiv.ItemUnit.trim() + "' ");
				}
				
			}else{
				price = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId" ,Item);
			}
			
			// A blank or missing price is shown as 1, so the label reads "₪ 1".
			if(price.trim().equals("")){
				price = "1";
			}
			
			((TextView)dialog.findViewById(R.id.textView3)).setText("₪ " + price);
		}
		
		Button btnDone = (Button)dialog.findViewById(R.id.dialog_close);
		btnDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
					
					dialog.dismiss();
				
			}
		});
		 btnCancel = (Button)dialog.findViewById(R.id.dialog_Done_Min);
		
		View vp = (View)btnDone.getParent();
		Functions.OverrideFonts(context, vp,30);
}
}
