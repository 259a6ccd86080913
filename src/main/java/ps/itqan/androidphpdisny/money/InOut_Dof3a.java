/*
 * Form for creating or editing a single cash money voucher, in or out, tied to one account.
 * LoadData reads the intent extras: MoneyType picks the direction, and a MoneyId switches the form
 * to edit mode after loading the Money header and its MoneyDet line. InOut_Dof3a_BtnSave checks
 * system options, account, date and amount, then inserts or updates both records and stays in edit
 * mode. The date field is filled from today's date or from the DatePickerDialog, and is parsed
 * back only when saving.
 */
package ps.itqan.androidphpdisny.money;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

public class InOut_Dof3a extends Activity{
private EditText Val;
private TextView Label;
private EditText date;
private AutoCompleteTextView edt1;
/**
 * mycalendar is read for the initial date and as the picker's starting date but never updated, so
 * the dialog always opens on the date the activity was created.
 */
private Calendar mycalendar = Calendar.getInstance();
private DatePickerDialog.OnDateSetListener dateSetListener;
private Money money;
private MoneyDet Mdet;
/**
 * formtype decides whether saving inserts new records or updates the loaded ones; moneytype
 * decides whether the amount goes to MoneyNeg (in) or MoneyPos (out).
 */
private final int _Add=0,_Edit=1;
private int formtype = _Add;//0=add-1=edit
private final int _MoneyIn=0,_MoneyOut=1;
private int moneytype =_MoneyIn;
private Context context;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.in_out__dof3a);
	context=this;
	edt1 = (AutoCompleteTextView) findViewById(R.id.InOut_Dof3a_AccName);
	Label = (TextView)findViewById(R.id.InOut_Dof3a_label);	
	Val = (EditText)findViewById(R.id.InOut_Dof3a_ChecksCost);
	date = (EditText) findViewById(R.id.InOut_EdTDof3a_Date);
	// Calendar months are zero-based, hence the +1; parts are not zero-padded, so a single-digit
	// month or day is written with one digit.
	date.setText( mycalendar.get(Calendar.YEAR) + "-" + (mycalendar.get(Calendar.MONTH)+1) + "-" + mycalendar.get(Calendar.DAY_OF_MONTH));
	
	money=new Money();Mdet=new MoneyDet();
	dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
		}
	};

	LoadData();/// load Data ,, if comes with parameter ...
	//Set adapters to text views
	edt1.setAdapter(new AccountsSearcher(context,R.layout.my_custom_dropdown));
}
private void LoadData(){
	// The extras must exist and carry MoneyType, since setMoneyType calls equals on it; MoneyId
	// and AccName are optional.
	Bundle b=getIntent().getExtras();
	String moneyID = b.getString("MoneyId");
	// setMoneyType runs first so the direction is known before the stored amount is taken from
	// MoneyNeg or MoneyPos.
	setMoneyType(b.getString("MoneyType"));
	if (moneyID!=null) {
		//intialize money
		money.retreiveMoney(moneyID);
		Mdet.retreiveByMoneyId(moneyID);
		edt1.setText(Accounts.getAccountString(Mdet.theAccountId));
		date.setText(money.MoneyDate.toString());
		
		if (moneytype==_MoneyIn){Val.setText(Functions.DoubleFormat(Mdet.MoneyNeg, 1));}
		else if (moneytype==_MoneyOut){Val.setText(Functions.DoubleFormat(Mdet.MoneyPos, 1));}
		// Switching to edit mode after loading puts the voucher string and its TypeCNTR number
		// into the label.
		setFormType(_Edit);

	}else if(b.getString("AccName")!=null){
		edt1.setText( b.getString("AccName") );
	}
}
private void setFormType(int wtype){//0=add-1=edit
	switch (wtype) {
	case _Add:{
		formtype =_Add; break;
	}case _Edit:{
		formtype =_Edit;
		Label.setText(money.MoneyString + " رقم ("+money.TypeCNTR+")");
		break;}
	default:
		break;
	}
}
private void setMoneyType(String moneyType){//0=MoneyIn-1=MoneyOut
	money.MoneyType=moneyType;
	// Any value other than the MoneyIn name, including an unknown one, is treated as MoneyOut.
	if (moneyType.equals(Enums.MoneyType.MoneyIn.toString())) {
		moneytype =_MoneyIn;
		money.MoneyString="سند قبض";
		Label.setText("سند قبض");
	}else{
		moneytype =_MoneyOut;
		money.MoneyString="سند صرف";
		Label.setText("سند صرف");
	}
}
public void InOut_Dof3a_BtnSave(View view){
	// Saving is blocked unless Money-Edit is exactly "Y", for new vouchers as well as edits; edits
	// are blocked further when Edit-Invoice is "N".
	if(!SystemOptions.retreiveSystemOptions("Money-Edit").equals("Y")){
		Functions.ScreenMessages(this,"تعديل السندات غير مفعل",true);
		return ;
	}
	if(formtype ==_Edit){//cannot Edit 
		if(SystemOptions.retreiveSystemOptions("Edit-Invoice").equals("N"))	{
			Functions.ScreenMessages(context,"لا يمكن تعديل الفاتورة",true);
			return ;
		}
	}
	String AccName=edt1.getText().toString();
	String AccId;
	if (AccName.equals("")) {
		Toast.makeText(context, "الرجاء إدخال اسم الحساب", Toast.LENGTH_LONG).show();
		edt1.requestFocus();
		Styling.EditTextBackColor(edt1);
		return;
	}else{
		// The typed text must resolve to an account id; an empty id is handled the same as an
		// empty name.
		AccId=Accounts.getAccountIdByAccString(AccName);
		if (AccId.equals("")) {
			Toast.makeText(context, "الرجاء إدخال اسم الحساب", Toast.LENGTH_LONG).show();
			edt1.requestFocus();
			Styling.EditTextBackColor(edt1);
			return;
		}
	}
	
	//check date =---------------------->
	String str=date.getText().toString();
	Date d1=Functions.DateFromString(str);
	// Year, month and day of the parsed date are copied into the existing MoneyDate object rather
	// than replacing it.
	money.MoneyDate.setYear (d1.getYear());
	money.MoneyDate.setMonth(d1.getMonth());
	money.MoneyDate.setDate (d1.getDate());
	
	if (Val.getText().toString().equals("")) {
		Toast.makeText(context, "الرجاء إدخال اسم القيمة", Toast.LENGTH_LONG).show();
		Val.requestFocus();
		Styling.EditTextBackColor(Val);return;
	}else{
		Double k=0.0;
		k=Functions.DoubleTryParse(Val.getText().toString());
		// A zero amount such as "0" or "0.00" is rejected; whether unparsable text is also
		// rejected depends on what DoubleTryParse returns for it.
		if (k==0) {
			Toast.makeText(context, "لايمكن الحفظ بقيمة صفر", Toast.LENGTH_LONG).show();
			Val.requestFocus();Styling.EditTextBackColor(Val);
			return;
		}else{
			Mdet.theAccountId=AccId;
			// Only a cash detail line is written here.
			Mdet.MoneyDetString =Enums.MoneyDetailString.نقدي.toString();
			Mdet.MoneyDetType =Enums.MoneyDetailType.Cash.toString();
			if (moneytype==_MoneyIn){
				Mdet.MoneyNeg=Functions.DoubleTryParse(k.toString());
			}else if (moneytype==_MoneyOut){
				Mdet.MoneyPos=Functions.DoubleTryParse(k.toString());
			}
		}
	}
	try {
		// On add, the header is inserted first so its MoneyId can be given to the detail line,
		// which always gets DetId 1.
		if (formtype ==_Add) {
			money.Insert();
			Mdet.MoneyId=money.MoneyId;
			Mdet.DetId=1L;
			Mdet.InsertWithDetId();
		}else {
			money.Update();
			Mdet.Update();
		}
		// Staying in edit mode makes a second Save update these records instead of inserting
		// another pair; RESULT_OK tells a caller that waited for a result that data changed.
		setFormType(_Edit);
		setResult(RESULT_OK,null);
		Functions.ScreenMessages(context,"تم الحفظ بنجاح",false);
	} catch (Exception e) {	Log.i("Error",String.valueOf(e.getMessage()));
		Functions.ScreenMessages(context,"لم يتم الحفظ، حدث خطأ",true);
	}
}
/**
 * Public with a single View parameter, the shape a layout onClick attribute requires.
 */
public void InOut_Dof3a_BtnBack(View view){onBackPressed();}
public void InOut_EdtDof3_setDate(View view){
	new DatePickerDialog(context,dateSetListener,mycalendar.get(Calendar.YEAR) ,mycalendar.get(Calendar.MONTH) ,mycalendar.get(Calendar.DAY_OF_MONTH)).show();
}
}
