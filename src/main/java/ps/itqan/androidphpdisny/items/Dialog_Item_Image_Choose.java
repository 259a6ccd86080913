/*
 * Dialog-themed activity that asks for a number and returns it to its caller as the "data" extra.
 * If the launching intent carries a non-blank "type" extra, that text becomes the label, the hint
 * is cleared and the result code becomes 123; otherwise the code stays -1. Before returning, Done
 * converts Arabic-Indic digits and decimal separators to ASCII.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Dialog_Item_Image_Choose extends Activity {

	Context context;
	EditText edt;
	TextView txt_label; 
	/**
	 * -1 is Activity.RESULT_OK; only a non-blank "type" extra changes it.
	 */
	int rescode = -1;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		// Theme and window feature are set before setContentView, since Android requires
		// requestFeature to come before the content is set.
		this.setTheme(android.R.style.Theme_Dialog);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.dialog_item_image_choose);
		context = this;
		edt = (EditText)findViewById(R.id.dialog_txt_Quantity);
		txt_label = (TextView)findViewById(R.id.textView1);
		// Opens the soft keyboard with the dialog so the number can be typed at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Intent i = getIntent();
		if((i != null)&&(i.getExtras() != null))
		{
			String type = i.getExtras().getString("type");
			if((type != null)&& !type.trim().equals("")){
				txt_label.setText(i.getExtras().getString("type"));
				edt.setHint("");
				rescode = 123;
			}
		}
		
		Functions.OverrideFonts(context, findViewById(android.R.id.content));
	}
	/**
	 * Sends back the normalised text, even when it is empty, under the current result code, then
	 * closes.
	 */
	public void Done(View v)
	{
		Intent i = new Intent();
		i.putExtra("data", replaceArabicNumbers(edt.getText().toString()));
		setResult(rescode, i);
		finish();
	}
	/**
	 * Maps each Arabic-Indic digit to its ASCII digit and turns every ',' and '٫' into '.', e.g.
	 * "١٢٫٥" becomes "12.5" and "3,75" becomes "3.75"; a comma used for grouping also becomes a
	 * dot.
	 */
	public String replaceArabicNumbers(String s) {
	    s = s.replaceAll("١","1");
	    s = s.replaceAll("٢","2");
	    s = s.replaceAll("٣","3");
	    s = s.replaceAll("٤","4");
	    s = s.replaceAll("٥","5");
	    s = s.replaceAll("٦","6");
	    s = s.replaceAll("٧","7");
	    s = s.replaceAll("٨","8");
	    s = s.replaceAll("٩","9");
	    s = s.replaceAll("٠","0");
	    s = s.replaceAll(",", ".");
	    s = s.replaceAll("٫", ".");
	    return s;
	}
	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
}
