/*
 * Shows the stored system options as numbered, editable rows, followed by nine blank rows, and
 * lets the user delete or save them. Each row's tag holds its ViewHolder. The number label's tag
 * holds the option id as an Integer, the String "0" after a delete, or nothing on a blank row.
 * Both saving and deleting decide what to do from that label tag, and saving also refreshes
 * StartUp.WebServerIP.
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

import java.util.List;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.homepages.StartUp;

public class SystemOptionTable extends Activity {
	private Context context;
	private LinearLayout ScrollLayout;
	private List<SystemOptions> SysOpList ;
	private ViewHolder viewHolder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_option_table);
		context=this;
		ScrollLayout=(LinearLayout)findViewById(R.id.System_Option_Table_Scroll_layout);
		// With three stored options, the loop builds twelve rows labelled 1 to 12, and only rows 1
		// to 3 get an id tag and a gray label.
		SysOpList=SystemOptions.getAllSystemOptions();
		// existing options followed by nine blank rows for new ones
		for(int counter=0;counter<SysOpList.size()+9;counter++)
			inflateLayoutInScroll( counter);
		
		Functions.OverrideFonts(context, findViewById(android.R.id.content), 18);

	}
	
	 
	 /**
	  * Skips rows with an empty description. A tag of Integer 0 and a tag of String "0" both read
	  * as the text "0", so neither one updates. Any exception stops the walk and shows its text
	  * instead of the success message.
	  */
	 public void btn_Save(View view) {
		 try{
		int childcount = ScrollLayout.getChildCount();
		
		for(int i=0;i<childcount;i++){
			 viewHolder = (ViewHolder)ScrollLayout.getChildAt(i).getTag();
			 if(viewHolder!=null){
				 String OptionDesc= viewHolder.txt_SysDesc.getText().toString();
				 String OptionVal= viewHolder.txt_SysVal.getText().toString();
				 if(!OptionDesc.trim().equals("")){
				 if(viewHolder.txt_SysId.getTag()!=null && !viewHolder.txt_SysId.getTag().toString().trim().equals("0")){
					 
					// Only the description and value are passed; the row's id is not.
					SystemOptions.Update(OptionDesc, OptionVal);
				 }else if(!(viewHolder.txt_SysId.getTag() instanceof Integer)){
					 // Blank and deleted rows insert; the stored option with id 0 (SQL-Version)
					 // has the Integer tag 0 and is left as it is. Storing the new id in the tag
					 // makes the next save update the row instead.
					 viewHolder.txt_SysId.setTag(Integer.valueOf(SystemOptions.Insert(OptionDesc, OptionVal)));
					 viewHolder.txt_SysId.setBackgroundColor(getResources().getColor(R.color.gray));
				 }
				 
			 }
			 }
			 
		}
	 Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
	 // Read again after the writes, so StartUp.WebServerIP matches the value just saved.
	 StartUp.WebServerIP=SystemOptions.retreiveSystemOptions("Web-Server-IP");
		 }catch(Exception e){
			 Functions.ScreenMessages(context, e.toString(), false);
		 }
	 }
	
	
	
	
	private void inflateLayoutInScroll(int counter) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		View Layout = mInflater.inflate(R.layout.control_systemoption, null);
		// This is the shared field, which later rows overwrite, so the click callback below looks
		// its holder up again instead of using it.
		viewHolder = new ViewHolder();
		viewHolder.txt_SysId =(TextView)Layout.findViewById(R.id.CTR_SysOpt_Lbl_Number);
		viewHolder.txt_SysDesc =(EditText)Layout.findViewById(R.id.CTR_SysOpt_DesStr);
		viewHolder.txt_SysVal =(EditText)Layout.findViewById(R.id.CTR_SysOpt_DesVal);

		try {		
				viewHolder.txt_SysId.setText((counter+1)+"");			
				if(counter<SysOpList.size()){
					viewHolder.txt_SysId.setTag(Integer.valueOf(SysOpList.get(counter).OptionId));
					viewHolder.txt_SysDesc.setText(SysOpList.get(counter).OptionDesc);					
					viewHolder.txt_SysVal.setText(SysOpList.get(counter).OptionVal);
					viewHolder.txt_SysId.setBackgroundColor(getResources().getColor(R.color.gray));
					}
			
			
			viewHolder.txt_SysId.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// Only rows holding a nonzero id respond; taps on blank or already deleted
					// rows do nothing.
					if(v.getTag()!=null && !v.getTag().toString().trim().equals("0")){
					Alertdialog alert = new Alertdialog(context, "تأكيد الحذف", "سيتم الحذف ?!", R.drawable.alert);
					alert.setPositiveButtonFunction("موافق", new Callable<Void>() {
						@Override
						public Void call() {
														
							SystemOptions syso =new SystemOptions();
							syso.OptionId=Functions.IntegerTryParse(v.getTag().toString());
							syso.DeleteByID();
							
							// Finds this row's holder through the label's parent, which only works
							// while the label is a direct child of the row root tagged below.
							viewHolder = (ViewHolder)((LinearLayout)v.getParent()).getTag();
							// The String "0" marks the row as deleted, so a later save inserts it
							// again if a description is typed.
							viewHolder.txt_SysId.setTag("0");
							viewHolder.txt_SysDesc.setText("");
							viewHolder.txt_SysVal.setText("");
							viewHolder.txt_SysId.setBackgroundColor(getResources().getColor(
									android.R.color.transparent));
							Functions.ScreenMessages(context, "تم الحذف بنجاح", true);
							return null;
							
						}
					});
					alert.setNegativeButton("إلغاء");
					alert.show();		
					}
				}
			});
		} catch (Exception e) {}
		Layout.setTag(viewHolder);
		// Even counters get the Cblue1 background and odd ones none, which gives alternating
		// stripes.
		if (counter % 2 == 0)
			Layout.setBackgroundResource(R.color.Cblue1);
		else
			Layout.setBackgroundResource(R.color.transparent);
		ScrollLayout.addView(Layout);
	}



     public class ViewHolder {
    		public TextView txt_SysId;
    		public EditText  txt_SysDesc;
    		public EditText  txt_SysVal;    
     }

}
