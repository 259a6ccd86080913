package ps.itqan.androidphpdisny.money.InOutNew;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.DatePicker;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;

/**
 * Main page of MINOUT: account, date, cash, discount and the cheques total. The views are static
 * because MINOUT saves from them, MPAGE2 writes the cheques total and ESCPosPrint reads the date.
 */
public class MMain extends Fragment {

	public static AutoCompleteTextView AutoCompleteAccName;
	public static EditText EdT_Date, EdT_Dof3a, EdT_Disc, EdT_ChecksTot;

	public String formtype;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.m_main, container, false);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			formtype = bundle.getString("FormType", "");
		}

		AutoCompleteAccName = (AutoCompleteTextView) rootView.findViewById(R.id.InOut_EdTMain_AccName);
		EdT_Date = (EditText) rootView.findViewById(R.id.InOut_EdTMain_Date);
		EdT_Dof3a = (EditText) rootView.findViewById(R.id.InOut_EdTMain_Dof3a);
		EdT_Disc = (EditText) rootView.findViewById(R.id.InOut_EdTMain_Disc);
		EdT_ChecksTot = (EditText) rootView.findViewById(R.id.InOut_EdTMain_ChecksCost);

		AutoCompleteAccName.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));

		// The cheques total is the sum of the cheque rows (MPAGE2 keeps it), never typed here.
		EdT_ChecksTot.setFocusable(false);
		// The Dof3a form has no cheques page, so its total row is hidden.
		if ("Dof3a".equals(formtype))
			rootView.findViewById(R.id.InOut_SubLayoutMain31).setVisibility(View.GONE);

		EdT_Date.setText(Functions.GetCurrentDateString());
		EdT_Date.setFocusable(false);
		EdT_Date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePicker(context, EdT_Date);
			}
		});

		// A receipt opened from an invoice comes with the invoice's account.
		String PaymentAccName = getActivity().getIntent().getStringExtra("PaymentAccName");
		if (PaymentAccName != null)
			AutoCompleteAccName.setText(PaymentAccName);

		if (!"".equals(MINOUT.money.MoneyString))
			((TextView) rootView.findViewById(R.id.InOut_LBLMain_Dof3a)).setText(
					MINOUT.money.MoneyString + (MINOUT.money.MoneyId != 0 ? " رقم (" + MINOUT.money.TypeCNTR + ")" : ""));

		FillFromVoucher();

		rootView.findViewById(R.id.InOut_Main_btnSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MINOUT) getActivity()).Save();
			}
		});
		rootView.findViewById(R.id.InOut_Main_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		rootView.findViewById(R.id.InOutNoteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditNote();
			}
		});

		Functions.OverrideFonts(context, rootView, 18);
		return rootView;
	}

	/**
	 * A loaded voucher fills the page: the customer is the account of the first detail, and its
	 * cash, cheque and discount lines give the amounts (MoneyNeg for a receipt, MoneyPos for a
	 * payment).
	 */
	private void FillFromVoucher() {
		if (MINOUT.money.MoneyId == 0 || MINOUT.mdets.size() == 0)
			return;

		String AccId = MINOUT.mdets.get(0).theAccountId;
		AutoCompleteAccName.setText(Accounts.getAccountString(AccId));
		EdT_Date.setText(Functions.DateOnlytoString(MINOUT.money.MoneyDate));

		boolean MoneyIn = !Enums.MoneyType.MoneyOut.toString().equals(MINOUT.money.MoneyType);
		Double Cash = 0.0, Checks = 0.0, Disc = 0.0;
		for (MoneyDet d : MINOUT.mdets) {
			if (!AccId.equals(d.theAccountId))
				continue;
			Double val = MoneyIn ? d.MoneyNeg : d.MoneyPos;
			if (Enums.MoneyDetailType.Cash.toString().equals(d.MoneyDetType))
				Cash += val;
			else if (Enums.MoneyDetailType.Checks.toString().equals(d.MoneyDetType))
				Checks += val;
			else if (Enums.MoneyDetailType.DisCount.toString().equals(d.MoneyDetType))
				Disc += val;
		}
		EdT_Dof3a.setText(Cash != 0 ? Functions.DoubleFormat(Cash, 1) : "");
		EdT_Disc.setText(Disc != 0 ? Functions.DoubleFormat(Disc, 1) : "");
		EdT_ChecksTot.setText(Checks != 0 ? Functions.DoubleFormat(Checks, 1) : "");
	}

	/**
	 * The voucher note is kept on MINOUT.money and saved with it.
	 */
	private void EditNote() {
		final EditText note = new EditText(context);
		note.setText(MINOUT.money.MoneyNotes1);
		new AlertDialog.Builder(context)
				.setTitle("ملاحظات")
				.setView(note)
				.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MINOUT.money.MoneyNotes1 = note.getText().toString();
						if (MPAGE1.EdTNote1 != null)
							MPAGE1.EdTNote1.setText(MINOUT.money.MoneyNotes1);
					}
				})
				.setNegativeButton("إلغاء", null)
				.show();
	}
}
