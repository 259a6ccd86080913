/*
 * Shows the list of money records with their total in and total out amounts, and lets the user
 * open a breakdown of either total or open a single record. onCreate wires the views and click
 * handlers. onResume rebuilds the list adapter from Money.Money_ByHandAll() and recomputes both
 * totals, so the screen refreshes each time it comes back to the foreground. Tapping a total, or
 * its label, calls DisplayDetailsMoney, which builds a breakdown text from Money.TotalMoneyByType
 * and shows it through Functions.ScreenMessages. Tapping a row starts MINOUT with that row's money
 * id.
 */
package ps.itqan.androidphpdisny.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.ByHandAllListAdapter;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;

public class ByHandAll extends Activity {
/**
 * context holds this activity so the anonymous listeners below can build intents and messages with
 * it.
 */
private Context context;
private ListView MoneyListView;
private TextView txt_MoneyIn,txt_MoneyOut;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.by_hand_all);	
	context=this;
	MoneyListView = (ListView) findViewById(R.id.LISTVIEW_ByHandAll);
	txt_MoneyIn=(TextView)findViewById(R.id.byhandall_totalIn);
	txt_MoneyOut=(TextView)findViewById(R.id.byhandall_totalOut);
	// The totals are set here and refreshed in onResume along with the list. DisplayDetailsMoney
	// reads its grand total back from these TextViews.
	txt_MoneyIn.setText(Functions.DoubleFormat(Money.TotalMoney("MoneyIn",false), 1));
	txt_MoneyOut.setText(Functions.DoubleFormat(Money.TotalMoney("MoneyOut",false), 1));
	
	//handle on click ,, Details for txt_MoneyIn
	findViewById(R.id.byhandall_LtotalIn).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v){
			DisplayDetailsMoney(Enums.MoneyType.MoneyIn);
		}
	});
	findViewById(R.id.byhandall_LtotalOut).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v){
			DisplayDetailsMoney(Enums.MoneyType.MoneyOut);
		}
	});
	//handle on click ,, Details for txt_MoneyIn
	txt_MoneyIn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DisplayDetailsMoney(Enums.MoneyType.MoneyIn);
		}
	});
	//handle on click ,, Details for txt_MoneyOut
	txt_MoneyOut.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v){
			DisplayDetailsMoney(Enums.MoneyType.MoneyOut);
		}
	});


	MoneyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//create intent
			TextView txtType=(TextView)view.findViewById(R.id.Sub_ByHandAll1_type);
			TextView txtMoney=(TextView)view.findViewById(R.id.Sub_ByHandAll1);
			// The row's type and id are read from the row's own TextViews, not from the adapter
			// data; a type matching neither MoneyIn nor MoneyOut starts nothing.
			String type=txtType.getText().toString();
			Intent intent = new Intent(context, MINOUT.class);
			// Each type sends its own FormType string along with MoneyId, so MINOUT opens the
			// matching form for that record.
			if(type.equals(Enums.MoneyType.MoneyIn.toString())){
				intent.putExtra("FormType", "سند قبض");
				intent.putExtra("MoneyId",txtMoney.getText().toString());
				startActivity(intent);
			}else if(type.equals(Enums.MoneyType.MoneyOut.toString())){
				intent.putExtra("FormType", "سند صرف");
				intent.putExtra("MoneyId",txtMoney.getText().toString());
				startActivity(intent);
			}
		}
	});
Functions.OverrideFonts(context, findViewById(android.R.id.content));
}
   
/**
 * Builds the breakdown message line by line: a heading for the type, then one separator-terminated
 * line per non-zero component, then the grand total.
 */
private void DisplayDetailsMoney(Enums.MoneyType moneyType){
	String str="";
	String moneyCash=Functions.DoubleFormat(Money.TotalMoneyByType(moneyType,Enums.MoneyDetailType.Cash), 1);
	String moneyCheques=Functions.DoubleFormat(Money.TotalMoneyByType(moneyType,Enums.MoneyDetailType.Checks), 1);
	String moneyDisCount=Functions.DoubleFormat(Money.TotalMoneyByType(moneyType,Enums.MoneyDetailType.DisCount), 1);
	String moneyPostpon=Functions.DoubleFormat(Money.TotalMoneyByType(moneyType,Enums.MoneyDetailType.ChecksP), 1);
	// A component is skipped when its formatted text equals "0.0", so with cash 150 and cheques 0
	// the message holds only the cash line before the total.
	if (moneyType==Enums.MoneyType.MoneyIn) { str="\u0645\u062c\u0645\u0640\u0640\u0640\u0640\u0648\u0639 القبض\n--------------------------------\n"; }
else { str="\u0645\u062c\u0645\u0640\u0640\u0640\u0640\u0648\u0639 الصرف\n--------------------------------\n"; }
	//make cash details
	if (!moneyCash.equals("0.0")) { str+="نقدي: "+moneyCash+"\n--------------------------------\n"; }
	//make cheques details
	if (!moneyCheques.equals("0.0")) { 
	if (moneyType==Enums.MoneyType.MoneyIn) { 
		str+="شيكات واردة: "+moneyCheques+"\n--------------------------------\n"; }
else { str+="شيكات صادرة: "+moneyCheques+"\n--------------------------------\n"; }
	}
	//make postponed cheques money details
	if (moneyType==Enums.MoneyType.MoneyOut){
		// Postponed cheques are listed only for MoneyOut; for MoneyIn their total is computed but
		// never shown.
		if (!moneyPostpon.equals("0.0")) { 
		str+="شيكات مجيّرة: "+moneyPostpon+"\n--------------------------------\n"; }
	}
	//make discont details
	if(!moneyDisCount.equals("0.0")) { 
		str+="خصم: "+moneyDisCount+"\n--------------------------------\n"; 
	}
	//display total details
	if (moneyType==Enums.MoneyType.MoneyIn) { str+="المجموع: "+txt_MoneyIn.getText().toString(); }
else { str+="المجموع: "+txt_MoneyOut.getText().toString(); }
// The total line above reads the TextView text set in onCreate or onResume instead of recomputing
// it, so it matches what the screen shows rather than being a sum of the lines above.
Functions.ScreenMessages(context,str,false);
}
@Override
protected void onResume() { 
	super.onResume();
	// Rebuilding the adapter here means changes made in MINOUT appear on return without any result
	// callback.
	MoneyListView.setAdapter(new ByHandAllListAdapter(context, Money.Money_ByHandAll()));                          
	txt_MoneyIn.setText(Functions.DoubleFormat(Money.TotalMoney("MoneyIn",false), 1));
	txt_MoneyOut.setText(Functions.DoubleFormat(Money.TotalMoney("MoneyOut",false), 1));
}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	// Only the list is reloaded for request code 1 with RESULT_OK; the totals are left to
	// onResume, which Android runs after this callback.
	if (requestCode==1 && resultCode==Activity.RESULT_OK){
		MoneyListView.setAdapter(new ByHandAllListAdapter(context, Money.Money_ByHandAll()));                          
	}
}

}
