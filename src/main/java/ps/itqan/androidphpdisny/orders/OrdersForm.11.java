package ps.itqan.androidphpdisny.orders;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.NotesTypes;
import ps.itqan.androidphpdisny.Classes.Offers;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;
import ps.itqan.androidphpdisny.items.DialogMultiChoose;
import ps.itqan.androidphpdisny.items.ItemForm;
import ps.itqan.androidphpdisny.items.ItemSerialsForm;

public class OrdersForm extends AppCompatActivity {

	private Context context;
	private boolean SpinnSrch, EnableItemUnitEquiv;

	private AutoCompleteTextView AccName;


	private ViewHolder viewHolder;
	public Orders order;
	private Spinner SpinAccName;
	private LinearLayout ScrollLayout;
	private ImageAdapter adapter;
	private int type;


	public class ViewHolder {
		public AutoCompleteTextView text1;
		public TextView text2, L_ItemName, L_Qnt, label_Qnt2, L_Note, L_bonus;
		public EditText text3, text4, text5, text3_Qnt2, txt_Note, txt_Bonus;
		public String ItemString = "", ItemUnit = "", ItemId = "";
		public Spinner Spin_Unit, Spin_Color;
		public LinearLayout LayColor;
		public TextView textSerial;

		private MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4, mWatcher5, mWatcher6, mWatcher7;



	}

	private class MutableWatcher implements TextWatcher, View.OnKeyListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
		private String myStr;
		private int mPosition;
		private boolean mActive;



		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!mActive) {
				return;
			}

			try {
				if (view.getTag().toString().split(",")[3].startsWith("a_Serial")) {
					Functions.HideKeyboard(context, getCurrentFocus());
					viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
					// noinspection All
					String[] Items = view.getTag().toString().split(",");

					viewHolder.text1.setText(Items[0]);
					viewHolder.text1.setTag(Items[1]);
					viewHolder.text2.setTag(Items[3]);
					String ItemString = viewHolder.text1.getTag().toString();

					ArrayList<String> CurrentItems = new ArrayList<>();

					for (int rCount = 0; rCount < ScrollLayout.getChildCount(); rCount++) {
						viewHolder = (ViewHolder) ScrollLayout.getChildAt(rCount).getTag();
						if (viewHolder.text1.getTag().toString().equals(ItemString))
							CurrentItems.addAll(new ArrayList<>(Arrays.asList(viewHolder.textSerial.getText().toString().split("\n"))));
					}

					viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
					if (EnableItemUnitEquiv) {
						ViewShoesLayout(parent, Items[1], Items[3]);
						Text_Change(null);
					}

					ArrayList<String> Serials = ItemSerial.GetListOfAvailableItemserial(order.OrderId == 0 ? "" : "" + order.OrderId, viewHolder.text1.getTag().toString(), 1, "", false);
					new ItemSerialsForm(context, Serials, viewHolder.textSerial, viewHolder.text3, null, CurrentItems);
				} else if (view.getTag().toString().contains(",")) {
					viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
					// noinspection All
					String[] Items = view.getTag().toString().split(",");
					viewHolder.text1.setText(Items[0]);
					viewHolder.text1.setTag(Items[1]);
					viewHolder.text2.setTag(Items[3]);
					viewHolder.text3.requestFocus();
					viewHolder.text3.selectAll();

					SetItemType(viewHolder);

					if (EnableItemUnitEquiv) {
						ViewShoesLayout(parent, Items[1], Items[3]);
						Text_Change(null);
					}
				}
			} catch (Exception ex) {
				viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
				if (viewHolder.text1.getText().toString().equals("إضافة الصنف")) {
					final ItemForm itemForm = new ItemForm(context, this.myStr);
					// Start Another Thread to wait for result
					AsyncTask<Void, Void, Void> run = new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
						}

						@Override
						protected Void doInBackground(Void... voids) {
							while (!itemForm.isOK()) {

							}
							return null;
						}

						@Override
						protected void onPostExecute(Void aVoid) {
							viewHolder.text1.setText(itemForm.getName());
							if (itemForm.getName().equals("")) {
								viewHolder.text1.requestFocus();
								viewHolder.text1.selectAll();
							}
						}
					};
					run.execute();

				}
			}
		}

		private void ViewShoesLayout(AdapterView<?> parent, String ItemString, String ItemChar) {
			try {
				viewHolder.Spin_Unit.setAdapter(null);
				Styling.MySpinnerAdapter adp = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, ItemUnitEquivalent.getAllUnitsString(ItemString), 1);
				viewHolder.Spin_Unit.setAdapter(adp);

				if (parent == null && viewHolder.Spin_Unit.getTag() != null) {
					String Barcode = viewHolder.Spin_Unit.getTag().toString();
					viewHolder.ItemUnit = MySqlGlobal.getval("itemunit", "ItemUnitEquivalent", "theitemid = '" + ItemString + "' and Barcode LIKE '%" + Barcode + "%' limit 1");
					// Select the unit that matches the barcode
					for (int i = 0; i < adp.getCount(); i++) {
						if (adp.getItem(i).trim().equals(viewHolder.ItemUnit.trim())) {
							viewHolder.Spin_Unit.setSelection(i);
							break;
						}
					}
				} else viewHolder.Spin_Unit.setSelection(0);

				if (ItemChar.startsWith("a_Shoes")) {
					viewHolder.Spin_Color.setAdapter(null);
					viewHolder.LayColor.setVisibility(View.VISIBLE);
					viewHolder.text2.setVisibility(View.GONE);

					LinearLayout pp = (LinearLayout) viewHolder.text2.getParent();
					pp.findViewById(R.id.Sub_txt_OrderB2).setVisibility(View.GONE);


					// NotesTypes
					String ItemProp = Items.retreiveItemProp2(ItemString);
					int DefaultValue = 0;
					String NotesId = "";
					try{DefaultValue = Functions.IntegerTryParse(ItemProp.split("\\|")[0]);
						try {
							NotesId = ItemProp.split("\\|")[1];
							String[] notesId = NotesId.split(",");
							for (int i = 0; i < notesId.length; i++) {
								if (notesId[i].equals(DefaultValue + "")) {
									// Value With ID Found Set To Selection
									DefaultValue = i;
									break;
								}
							}
						} catch (Exception ex) {
							// No notes list: the parsed default value is kept
						}
					}
					catch (Exception ex){
						DefaultValue = 0;
					}
					// Get Notes of The notesId
					Styling.MySpinnerAdapter adpColor = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, NotesTypes.getAllNotesTypesString(NotesId), 1);
					viewHolder.Spin_Color.setAdapter(adpColor);
					viewHolder.Spin_Color.setSelection(DefaultValue);

				} else {
					viewHolder.LayColor.setVisibility(View.GONE);
					viewHolder.text2.setVisibility(View.VISIBLE);

					LinearLayout pp = (LinearLayout) viewHolder.text2.getParent();
					pp.findViewById(R.id.Sub_txt_OrderB2).setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
			}
		}

		void Text_Change(ViewHolder holder) {
			if (!mActive) {
				return;
			}

			if (holder == null) {
				viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			}else{ viewHolder = holder;}

			String ItemId = "";

			String ItemString = viewHolder.text1.getText().toString();
			if (ItemString.contains(",")) {
				ItemString = ItemString.split(",")[0];
			}

			String AccountString;
			if (SpinnSrch) {
				AccountString = SpinAccName.getSelectedItem().toString();
			} else {
				AccountString = AccName.getText().toString();
			}

			viewHolder.ItemString = ItemString;
			ItemId = Items.getItemIdByItemString(ItemString);
			viewHolder.ItemId = ItemId;

			viewHolder.ItemUnit = "";
			if (EnableItemUnitEquiv && viewHolder.Spin_Unit.getSelectedItem() != null) {
				viewHolder.ItemUnit = viewHolder.Spin_Unit.getSelectedItem().toString();
				viewHolder.text2.setText(MySqlGlobal.getval("Barcode", "ItemUnitEquivalent", "theitemid = '" + ItemId + "' and trim(itemunit) = '" + viewHolder.ItemUnit.trim() + "'"));
			} else {
				viewHolder.ItemUnit = "";
				ItemString = viewHolder.ItemString;
				viewHolder.text2.setText(MySqlGlobal.getval("Barcode", "Items", "ItemString", ItemString));
			}

			String BuyPrice = "";
			AccountTypes acc = AccountTypes.getAccountType("" + Accounts.getAccountType(Accounts.getAccountIdByAccString(AccountString)));
			if (acc == null || acc.isLastPrice.equals("Y")) {
				if (!EnableItemUnitEquiv) {
					BuyPrice = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId", ItemId, "theAccountId", Accounts.getAccountIdByAccString(AccountString));
				} else {
					if (!viewHolder.ItemUnit.isEmpty()) {
						String Cond = "theItemId = '" + ItemId + "' and trim(itemunit) = '" + viewHolder.ItemUnit.trim() + "' and theAccountId = '" + Accounts.getAccountIdByAccString(AccountString) + "'";
						BuyPrice = MySqlGlobal.getval("Cost", "ItemsLastPrices", Cond);
					} else {
						BuyPrice = "0.0";
					}
				}
			} else {
				BuyPrice = "0.0";
			}

			viewHolder.text4.setText(BuyPrice);

			if (BuyPrice.equals("") || BuyPrice.equals("0") || BuyPrice.equals("0.0")) {
				String DefaultPrice = "";
				String PriceListId = MySqlGlobal.getval("Defprc", "accounts", "accountstring = '" + AccountString + "'");
				if (!PriceListId.equals("") && !PriceListId.equals("0")) {
					PriceListId = " AND PriceListId = '" + PriceListId + "' ";
				} else {
					PriceListId = "";
				}
				String PriceName = "SellPrice";
				if ((type == 4 || type == 5)) {
					PriceName = "BuyPrice";
				}
				if (!EnableItemUnitEquiv) {
					DefaultPrice = MySqlGlobal.getval(PriceName, "ItemsPrices", "ItemId = '" + ItemId + "' " + PriceListId);
					viewHolder.text4.setText(DefaultPrice);
				} else {
					if (viewHolder.ItemUnit != "") {
						DefaultPrice = MySqlGlobal.getval(PriceName, "ItemsPrices", "ItemId = '" + ItemId + "' " + PriceListId + " and trim(itemunit) = '" + viewHolder.ItemUnit.trim() + "' ");
						viewHolder.text4.setText(DefaultPrice);
					}
				}
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (!mActive) {
				return;
			}
			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			if (viewHolder.Spin_Unit.getTag() == null) {
				viewHolder.Spin_Unit.setTag("1");
			} else {
				this.Text_Change(null);
			}
		}



		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}



		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}


	}

	public class ONOffersClick implements View.OnClickListener {

		private int mPosition;
		DialogMultiChoose dailogMultiColor;

		public ONOffersClick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View view) {
			Functions.HideKeyboard(context, getCurrentFocus());
			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			if (viewHolder.ItemId.equals("")) return;
			dailogMultiColor = new DialogMultiChoose(OrdersForm.this, viewHolder, new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					CallFromDialogColor();
					return null;
				}
			});
		}

		private void CallFromDialogColor() {
			Offers selectedOffer = dailogMultiColor.selectedOffer;
			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			viewHolder.text3.setText(selectedOffer.Quantity + "");
			viewHolder.txt_Bonus.setText(selectedOffer.Price + "");
		}
	}

	public class ONSerialClick implements View.OnClickListener {

		private int mPosition;

		public ONSerialClick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View view1) {
			Functions.HideKeyboard(context, getCurrentFocus());

			// Get Current Items
			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			String ItemString = viewHolder.text1.getTag().toString();
			ArrayList<String> CurrentItems = new ArrayList<>();

			for (int rCount = 0; rCount < ScrollLayout.getChildCount(); rCount++) {
				viewHolder = (ViewHolder) ScrollLayout.getChildAt(rCount).getTag();
				if (viewHolder.text1.getTag().toString().equals(ItemString))
					CurrentItems.addAll(new ArrayList<>(Arrays.asList(viewHolder.textSerial.getText().toString().split("\n"))));
			}

			viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
			String AdmNo, ItemId;
			if (order.OrderId == 0)
				AdmNo = "";
			else
				AdmNo = "" + order.OrderId;

			ItemId = viewHolder.text1.getTag().toString();
			ArrayList<String> List = ItemSerial.GetListOfAvailableItemserial(AdmNo, ItemId, 1, "", false);


			String[] SerialData = ((TextView) view1).getText().toString().split("\n");
			new ItemSerialsForm(context, List, viewHolder.textSerial, viewHolder.text3, new ArrayList<String>(Arrays.asList(SerialData)), CurrentItems);


		}
	}

	public static class IHolder{

			public String ItemId = "", ItemString = "", ItemUnit = "", Barcode = "";

			public Double Quantity = 0.0;

			public String Price = "";
		}
}
