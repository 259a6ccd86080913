/*
 * Builds a scrolling list of cheque-entry rows, each bound to a seven-slot block of the shared
 * MINOUT.ChecksList, and keeps a running total of the cheque values in MMain.EdT_ChecksTot.
 * onCreateView reads the display options and inflates one row per stored block plus nine blank
 * ones. inflateLayoutInScroll pads the list and fills each row's fields while that row's watchers
 * are switched off. After that, each row's MutableWatcher instances react to edits: the value
 * field adjusts Sum, and editing the last row appends a further row below it.
 */
package ps.itqan.androidphpdisny.money.InOutNew;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.DatePicker;
import ps.itqan.androidphpdisny.adapters.BanksDBAdapter;

public class MPAGE2 extends Fragment {

	public String formtype;
	private String DateNow = "";
	/**
	 * Running total of row values, built from stored values as rows are inflated and then adjusted
	 * by the value watcher on each edit.
	 */
	private Double Sum = 0.0;
	/**
	 * Holds the row views in order; a row's child index equals the position given to its watchers,
	 * which use it to fetch that row's ViewHolder from the view tag.
	 */
	public static LinearLayout ScrollLayout;
	private Context context;
	private ArrayAdapter<String> BanksStrings;

	private int size = 0;
	/**
	 * Number of list slots per cheque: 0 account owner no, 1 cheque no, 2 bank, 3 check owner, 4
	 * date, 5 value, 6 image tag.
	 */
	private int numofVars = 7;

	/**
	 * Either View.VISIBLE or View.GONE, read from the system options and applied to both the
	 * headers and each row's first and fourth fields.
	 */
	public int F1TxtVis, F2TxtVis;
	/**
	 * Shared reference, overwritten by every row inflation and by watcher callbacks; it is read
	 * right after being assigned and does not identify a fixed row.
	 */
	private ViewHolder viewHolder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = container.getContext();
		View rootView = inflater.inflate(R.layout.m_page2, container, false);
		ScrollLayout = ((LinearLayout) rootView
				.findViewById(R.id.InOut_Page2_LayoutChecks)); // find the layout to be inflated

		Bundle bundle = this.getArguments(); // get parent information
		if (bundle != null) {
			formtype = bundle.getString("FormType", null);
		}

		if (formtype.contains("سند"))
			((TextView) rootView.findViewById(R.id.L3label))
					.setText(formtype + " (الشيكات)");

		DateNow = Functions.GetCurrentDateString();
		BanksStrings = new BanksDBAdapter(context,
				R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text);

		// The option is split on AndVars.SEP; its first two entries decide whether the
		// account-owner-number and cheque-owner columns show, "Y" meaning visible and anything
		// else hidden.
		String InOut2Details = SystemOptions
				.retreiveSystemOptions("InOut-Checks-2Det");
		String[] SplAry = InOut2Details.split("" + AndVars.SEP);
		F1TxtVis = SplAry[0].equals("Y") ? View.VISIBLE : View.GONE;
		F2TxtVis = SplAry[1].equals("Y") ? View.VISIBLE : View.GONE;

		rootView.findViewById(R.id.Sub_HPage2_1).setVisibility(F1TxtVis);
		rootView.findViewById(R.id.Sub_HPage2_4).setVisibility(F2TxtVis);

		// Counts whole stored cheques; the loop adds nine blank rows beyond them, e.g. 14 entries
		// give size 2 and rows 0 to 10.
		size = (MINOUT.ChecksList.size() / numofVars);
		Sum = 0.0;

		for (int i = 0; i < size + 9; i++) {
			inflateLayoutInScroll(i);
		}

		Functions.OverrideFonts(context, rootView, 18);

		return rootView;
	}

	/**
	 * Inflates row i, pads ChecksList so block i exists, fills the fields from that block, adds
	 * its value to Sum and appends the row to ScrollLayout. i must equal the current child count
	 * so that the row's index matches its watchers' position.
	 */
	private void inflateLayoutInScroll(int i) {

		View v1 = LayoutInflater.from(context).inflate(
				R.layout.sub_minout_mpage2, null);

		viewHolder = new ViewHolder();

		viewHolder.mWatcher1 = new MutableWatcher();
		viewHolder.mWatcher2 = new MutableWatcher();
		viewHolder.mWatcher3 = new MutableWatcher();
		viewHolder.mWatcher4 = new MutableWatcher();
		viewHolder.mWatcher5 = new MutableWatcher();
		viewHolder.mWatcher6 = new MutableWatcher();

		viewHolder.txt_AccountOwnerNo = (EditText) v1
				.findViewById(R.id.Sub_Page2_1);
		viewHolder.txt_checkNo = (EditText) v1.findViewById(R.id.Sub_Page2_2);
		viewHolder.BankName = (AutoCompleteTextView) v1
				.findViewById(R.id.Sub_Page2_3);
		viewHolder.txt_OwnerCheck = (EditText) v1
				.findViewById(R.id.Sub_Page2_4);
		viewHolder.ChDate = (TextView) v1.findViewById(R.id.Sub_Page2_5);
		viewHolder.Value = (EditText) v1.findViewById(R.id.Sub_Page2_6);
		viewHolder.ShowText = (TextView) v1
				.findViewById(R.id.Sub_Page2_ShowText);
		viewHolder.MyImg = (FrameLayout) v1.findViewById(R.id.Sub_Page2_Img5);

		viewHolder.txt_AccountOwnerNo.setVisibility(F1TxtVis);
		viewHolder.txt_OwnerCheck.setVisibility(F2TxtVis);

		viewHolder.txt_AccountOwnerNo.addTextChangedListener(viewHolder.mWatcher1);
		viewHolder.txt_checkNo.addTextChangedListener(viewHolder.mWatcher2);
		viewHolder.BankName.addTextChangedListener(viewHolder.mWatcher3);
		viewHolder.txt_OwnerCheck.addTextChangedListener(viewHolder.mWatcher4);
		viewHolder.ChDate.setOnClickListener(viewHolder.mWatcher5);
		viewHolder.Value.addTextChangedListener(viewHolder.mWatcher6);

		viewHolder.txt_AccountOwnerNo.setOnFocusChangeListener(viewHolder.mWatcher1);
		viewHolder.txt_checkNo.setOnFocusChangeListener(viewHolder.mWatcher2);
		viewHolder.BankName.setOnFocusChangeListener(viewHolder.mWatcher3);
		viewHolder.txt_OwnerCheck.setOnFocusChangeListener(viewHolder.mWatcher4);
		viewHolder.Value.setOnFocusChangeListener(viewHolder.mWatcher6);

		// xPosition tells each watcher which field it serves; only 4 (date click) and 5 (value)
		// get special handling.
		viewHolder.mWatcher1.setxPosition(0);
		viewHolder.mWatcher2.setxPosition(1);
		viewHolder.mWatcher3.setxPosition(2);
		viewHolder.mWatcher4.setxPosition(3);
		viewHolder.mWatcher5.setxPosition(4);
		viewHolder.mWatcher6.setxPosition(5);

		v1.setTag(viewHolder);

		// Appends a blank seven-slot block when the list is too short to reach block i; e.g. an
		// empty list with i=0 gives 0 < 6, so slots 0 to 6 are added.
		if (MINOUT.ChecksList.size() < numofVars * i + (numofVars-1)) {
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
		}

		try {

			// Watchers are off while fields are filled, so these setText calls neither change Sum
			// nor append rows.
			viewHolder.mWatcher1.setActive(false);
			viewHolder.mWatcher2.setActive(false);
			viewHolder.mWatcher3.setActive(false);
			viewHolder.mWatcher4.setActive(false);
			viewHolder.mWatcher5.setActive(false);
			viewHolder.mWatcher6.setActive(false);

			// Detaching the adapter while the bank text is set keeps the dropdown from filtering
			// and popping up; it is reattached below.
			viewHolder.BankName.setAdapter(null);

			viewHolder.txt_AccountOwnerNo.setText(MINOUT.ChecksList.get(numofVars * i));
			viewHolder.txt_checkNo.setText(MINOUT.ChecksList.get(numofVars * i + 1));

			// A stored bank value is passed through Bank.retreiveBankString for display; an empty
			// one leaves the field blank.
			String BankName = MINOUT.ChecksList.get(numofVars * i + 2);
			if (!"".equals(BankName)) {
				viewHolder.BankName
						.setText(Bank.retreiveBankString(BankName));
			}
			viewHolder.txt_OwnerCheck.setText(MINOUT.ChecksList.get(numofVars * i + 3));

			// An empty stored date shows today's date instead.
			if (MINOUT.ChecksList.get(numofVars * i + 4).toString().equals("")) {
				viewHolder.ChDate.setText(DateNow);
			} else {
				viewHolder.ChDate.setText(MINOUT.ChecksList.get(numofVars * i + 4));
			}

			viewHolder.Value.setText(MINOUT.ChecksList.get(numofVars * i + 5));

			// A row without a stored image tag gets SEP followed by the current child count, which
			// is this row's index because the row is added afterwards.
			if (MINOUT.ChecksList.get(numofVars * i + 6).equals("")) {
				viewHolder.MyImg.setTag(""+AndVars.SEP+ScrollLayout.getChildCount());
			} else {
				viewHolder.MyImg.setTag(MINOUT.ChecksList.get(numofVars * i + 6));
			}

			if (!viewHolder.Value.getText().toString().equals("")) {
				Sum += Double.parseDouble(viewHolder.Value.getText().toString());
			}

			viewHolder.BankName.setAdapter(BanksStrings);

			viewHolder.mWatcher1.setPosition(i);
			viewHolder.mWatcher2.setPosition(i);
			viewHolder.mWatcher3.setPosition(i);
			viewHolder.mWatcher4.setPosition(i);
			viewHolder.mWatcher5.setPosition(i);
			viewHolder.mWatcher6.setPosition(i);

			viewHolder.mWatcher1.setActive(true);
			viewHolder.mWatcher2.setActive(true);
			viewHolder.mWatcher3.setActive(true);
			viewHolder.mWatcher4.setActive(true);
			viewHolder.mWatcher5.setActive(true);
			viewHolder.mWatcher6.setActive(true);

		} catch (Exception e) {
			// Any failure while filling appends another blank block and leaves this row's watchers
			// inactive.
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
			MINOUT.ChecksList.add("");
		}

		// Even rows get the Cblue1 background and odd rows stay transparent, striping the list.
		if (0 == (i % 2)) {
			v1.setBackgroundResource(R.color.Cblue1);
		} else {
			v1.setBackgroundResource(R.color.transparent);
		}

		ScrollLayout.addView(v1); // put the inflated layout into the main view
	}

	/**
	 * Holds a row's views and the six watchers bound to them; it is stored as the row view's tag
	 * so watchers can find it from a child index.
	 */
	public class ViewHolder {
		public EditText txt_AccountOwnerNo, txt_checkNo, txt_OwnerCheck;
		public AutoCompleteTextView BankName;
		public EditText Value;
		public TextView ChDate, ShowText;
		public FrameLayout MyImg;

		public MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4,
				mWatcher5, mWatcher6;

	}

	/**
	 * One listener per field, acting as text watcher, click listener and focus listener; mPosition
	 * is the row index, and mActive gates text and click handling but not focus handling.
	 */
	private class MutableWatcher implements TextWatcher, View.OnClickListener,
			android.view.View.OnFocusChangeListener {

		private String OldVal = "";
		private boolean mActive;
		private int mPosition;
		private int xPosition;

		void setxPosition(int xPosition) {
			this.xPosition = xPosition;
		}

		void setPosition(int position) {
			this.mPosition = position;
		}

		void setActive(boolean mActive) {
			this.mActive = mActive;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the pre-edit text so afterTextChanged can subtract it from Sum.
			OldVal = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (this.mActive) {

				// For the value field, swaps the old amount for the new one, e.g. Sum 300 with an
				// edit from 50 to 75 gives 300 - 50 + 75 = 325; empty text counts as 0.
				if (xPosition == 5) {
					Double Val1 = OldVal.equals("") ? 0.0 : Functions
							.DoubleTryParse(OldVal);
					Double Val2 = s.toString().equals("") ? 0.0 : Functions
							.DoubleTryParse(s.toString());

					Sum = Sum - Val1;
					Sum += Val2;
				}

				try {
					MMain.EdT_ChecksTot.setText(Functions.DoubleFormat(Sum, 1));
					// Editing the last row appends a row whose index equals the child count, so a
					// blank row follows the one being filled.
					if (mPosition == (ScrollLayout.getChildCount() - 1)) {
						inflateLayoutInScroll(ScrollLayout.getChildCount());
					}
				} catch (Exception ex) {

				}

				// Re-fetched here because a row append overwrites viewHolder with the new row; the
				// typed text is echoed into this row's ShowText.
				viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition)
						.getTag();
				viewHolder.ShowText.setVisibility(TextView.VISIBLE);
				viewHolder.ShowText.setText(s.toString());

			}
		}

		@Override
		public void onClick(View v) {

			if (this.mActive) {
				// Only the date watcher handles clicks; it opens a DatePicker bound to that row's
				// date view.
				if (xPosition == 4) {

					ViewHolder view = (ViewHolder) ScrollLayout.getChildAt(
							mPosition).getTag();
					new DatePicker(context, view.ChDate);
				}
			}

		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Any focus change, gained or lost, hides the row's ShowText, even while the watcher
			// is inactive.
			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition)
					.getTag();
			viewHolder.ShowText.setVisibility(TextView.GONE);
		}
	}
}
