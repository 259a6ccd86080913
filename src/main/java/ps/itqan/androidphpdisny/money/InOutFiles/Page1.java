package ps.itqan.androidphpdisny.money.InOutFiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

/**
 * Details tab of the InOut form: cash (M1), checks (M2) and discount (M3), each with the box
 * account that takes it (MAccId1-3), and the two notes.
 */
public class Page1 extends Fragment {

	public static EditText M1, M2, M3, EdTNote1, EdTNote2;
	public static AutoCompleteTextView MAccId1, MAccId2, MAccId3;

	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.inout_page1, container, false);

		M1 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_M1);
		M2 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_M2);
		M3 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_M3);
		MAccId1 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId1);
		MAccId2 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId2);
		MAccId3 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId3);
		EdTNote1 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_Note1);
		EdTNote2 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_Note2);

		MAccId1.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
		MAccId2.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
		MAccId3.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));

		// The checks amount comes from the checks tab (InOut writes ChecksInAdapter.Sum here).
		M2.setEnabled(false);

		// The user's default boxes are offered first; a loaded voucher replaces them below.
		if (UserParameter.CurrentUser != null) {
			MAccId1.setText(Accounts.getAccountString(UserParameter.CurrentUser.DefMoneyBox));
			MAccId2.setText(Accounts.getAccountString(UserParameter.CurrentUser.DefCheckInBox));
			MAccId3.setText(Accounts.getAccountString(UserParameter.CurrentUser.DefDiscountInBox));
		}

		FillFromVoucher();

		Functions.OverrideFonts(context, rootView);
		return rootView;
	}

	/**
	 * Details come in pairs, customer line first (MoneyNeg) and box line second (MoneyPos), as
	 * InOut saves them.
	 */
	private void FillFromVoucher() {
		if (InOut.money == null || InOut.money.MoneyId == 0 || InOut.mdets == null)
			return;

		EdTNote1.setText(InOut.money.MoneyNotes1);
		EdTNote2.setText(InOut.money.MoneyNotes2);

		for (MoneyDet d : InOut.mdets) {
			if (d.MoneyPos == 0)
				continue;
			String Box = Accounts.getAccountString(d.theAccountId);
			String Val = Functions.DoubleFormat(d.MoneyPos, 1);
			if (Enums.MoneyDetailType.Cash.toString().equals(d.MoneyDetType)) {
				M1.setText(Val);
				MAccId1.setText(Box);
			} else if (Enums.MoneyDetailType.Checks.toString().equals(d.MoneyDetType)) {
				M2.setText(Val);
				MAccId2.setText(Box);
			} else if (Enums.MoneyDetailType.DisCount.toString().equals(d.MoneyDetType)) {
				M3.setText(Val);
				MAccId3.setText(Box);
			}
		}
	}
}
