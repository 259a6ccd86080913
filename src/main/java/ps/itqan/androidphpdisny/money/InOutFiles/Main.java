package ps.itqan.androidphpdisny.money.InOutFiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

/**
 * Main tab of the InOut form: account, date, cash amount and the checks total. The views are
 * static because InOut reads them directly when saving and printing.
 */
public class Main extends Fragment {

	public static AutoCompleteTextView AutoCompleteAccName;
	public static EditText EdT_Date, EdT_Dof3a, EdT_ChecksTot;
	public static LinearLayout InOut_SubLayoutMain32;

	private String formtype = "All";
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.inout_main, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null)
			formtype = bundle.getString("FormType", "All");

		AutoCompleteAccName = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTMain_AccName);
		EdT_Date = (EditText) rootView.findViewById(R.id.InOut_EdTMain_Date);
		EdT_Dof3a = (EditText) rootView.findViewById(R.id.InOut_EdTMain_Dof3a);
		EdT_ChecksTot = (EditText) rootView.findViewById(R.id.InOut_EdTMain_ChecksCost);
		InOut_SubLayoutMain32 = (LinearLayout) rootView.findViewById(R.id.InOut_SubLayoutMain32);

		AutoCompleteAccName.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));

		// Same unpadded year-month-day form as InOut's date picker writes.
		Calendar cal = Calendar.getInstance();
		EdT_Date.setText(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH));

		FillFromVoucher();

		Functions.OverrideFonts(context, rootView);
		return rootView;
	}

	/**
	 * In edit mode InOut has already loaded money and mdets: the account is the one of the first
	 * detail, the cash is the customer's cash line and the checks total its checks line.
	 */
	private void FillFromVoucher() {
		if (InOut.money == null || InOut.money.MoneyId == 0 || InOut.mdets == null || InOut.mdets.size() == 0)
			return;

		String AccId = InOut.mdets.get(0).theAccountId;
		AutoCompleteAccName.setText(Accounts.getAccountString(AccId));
		EdT_Date.setText(Functions.DateOnlytoString(InOut.money.MoneyDate));

		Double Cash = 0.0, Checks = 0.0;
		for (MoneyDet d : InOut.mdets) {
			if (!AccId.equals(d.theAccountId))
				continue;
			if (Enums.MoneyDetailType.Cash.toString().equals(d.MoneyDetType))
				Cash += d.MoneyNeg;
			else if (Enums.MoneyDetailType.Checks.toString().equals(d.MoneyDetType))
				Checks += d.MoneyNeg;
		}
		if (Cash != 0)
			EdT_Dof3a.setText(Functions.DoubleFormat(Cash, 1));
		if (Checks != 0)
			EdT_ChecksTot.setText(Functions.DoubleFormat(Checks, 1));
	}
}
