package ps.itqan.androidphpdisny.money.InOutNew;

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
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

/**
 * Details page of MINOUT: the box accounts that take the cash (MAccId1), the cheques (MAccId2) and
 * the discount (MAccId3), and the two notes. Without this page (the voucher forms) MINOUT uses the
 * user's default boxes.
 */
public class MPAGE1 extends Fragment {

	public static AutoCompleteTextView MAccId1, MAccId2, MAccId3;
	public static EditText EdTNote1, EdTNote2;

	public String formtype;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.m_page1, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			formtype = bundle.getString("FormType", "");
		}

		MAccId1 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId1);
		MAccId2 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId2);
		MAccId3 = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTPage1_MAccId3);
		EdTNote1 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_Note1);
		EdTNote2 = (EditText) rootView.findViewById(R.id.InOut_EdTPage1_Note2);

		MAccId1.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
		MAccId2.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
		MAccId3.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));

		// The Dof3a form has no cheques, so it has no cheques box.
		if ("Dof3a".equals(formtype))
			rootView.findViewById(R.id.InOut_EdTPage1_MAccId2).setVisibility(View.GONE);

		MAccId1.setText(Accounts.getAccountString(MINOUT.DefBox(Enums.MoneyDetailType.Cash)));
		MAccId2.setText(Accounts.getAccountString(MINOUT.DefBox(Enums.MoneyDetailType.Checks)));
		MAccId3.setText(Accounts.getAccountString(MINOUT.DefBox(Enums.MoneyDetailType.DisCount)));
		EdTNote1.setText(MINOUT.money.MoneyNotes1);
		EdTNote2.setText(MINOUT.money.MoneyNotes2);

		FillFromVoucher();

		Functions.OverrideFonts(context, rootView, 18);
		return rootView;
	}

	/**
	 * In a loaded voucher the box of each kind is the account of its second line, the one that is
	 * not the customer's.
	 */
	private void FillFromVoucher() {
		if (MINOUT.money.MoneyId == 0 || MINOUT.mdets.size() == 0)
			return;
		String AccId = MINOUT.mdets.get(0).theAccountId;
		for (MoneyDet d : MINOUT.mdets) {
			if (AccId.equals(d.theAccountId))
				continue;
			String Box = Accounts.getAccountString(d.theAccountId);
			if (Enums.MoneyDetailType.Cash.toString().equals(d.MoneyDetType))
				MAccId1.setText(Box);
			else if (Enums.MoneyDetailType.Checks.toString().equals(d.MoneyDetType))
				MAccId2.setText(Box);
			else if (Enums.MoneyDetailType.DisCount.toString().equals(d.MoneyDetType))
				MAccId3.setText(Box);
		}
	}
}
