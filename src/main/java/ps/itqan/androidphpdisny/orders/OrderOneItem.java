/*
 * A screen that records a sale of one item to one account. The user picks the account and the item
 * from an inline scroll list that temporarily replaces the main form, then enters quantity, price
 * and a note while the total updates live. Save writes the order plus a single detail row to the
 * local database. For invoices it also updates the item price tables. For the production type it
 * sends the order to a socket server and deletes the local copy once the server answers "Done".
 * The selected ids live in the two buttons' tags, and AddData decides between insert and update.
 */
package ps.itqan.androidphpdisny.orders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

public class OrderOneItem extends Activity {

	private Context context;

	/**
	 * The tags on these buttons hold the selected account id and item id. They stay null until a
	 * pick is made or a saved order is loaded, and Save refuses to continue while either is null.
	 */
	private Button btn_Account, btn_Items;
	private EditText edt_Quant, edt_Price, edt_Note;
	private TextView txt_Total, Label;
	/**
	 * Created lazily by CheckConnect and reused while it reports a connection.
	 */
	private DirectSocket DSocket;

	/**
	 * The tag on this layout, "Account" or "Item", tells MutableWatcher.onClick which button a
	 * tapped row should fill.
	 */
	private LinearLayout LayoutAccoutItems;

	private ScrollView SLayoutAccoutItems, SLMain;

	private Orders order;
	/**
	 * When true, Save inserts a new order; when false, Save updates the loaded one. It becomes
	 * false after a saved order is loaded or after any save. It becomes true again after the
	 * server accepts the order and the local copy is deleted.
	 */
	private boolean AddData = true;
	/**
	 * 1 for "إنتاج مع ترحيل" (an order: Save forces account "11" and ignores the price field), 2
	 * for "InvoiceOneItem" (a sell invoice with the chosen account and price).
	 */
	private int type = 1;

	/**
	 * Overwritten for every inflated row; each row keeps its own holder through row.setTag.
	 */
	private ViewHolder viewHolder;

	// //////////////
	private ArrayList<String> ListAccounts, ListItems;

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_one_item);
		context = this;

		SLMain = (ScrollView) findViewById(R.id.Order_OneItem__Scroll_Main);
		SLayoutAccoutItems = (ScrollView) findViewById(R.id.Order_OneItem__Scroll_AccItem);
		LayoutAccoutItems = (LinearLayout) findViewById(R.id.Order_OneItem__LScroll_AccItem);

		btn_Account = (Button) findViewById(R.id.Order_OneItem_Btn_AddAccount);
		btn_Items = (Button) findViewById(R.id.Order_OneItem_Btn_AddItem);
		edt_Quant = (EditText) findViewById(R.id.Order_OneItem_Edt_Quantiy);
		edt_Price = (EditText) findViewById(R.id.Order_OneItem_Edt_Price);
		edt_Note = (EditText) findViewById(R.id.Order_OneItem_Edt_Note);
		txt_Total = (TextView) findViewById(R.id.Order_OneItem_totalAll);
		Label = (TextView) findViewById(R.id.Order_OneItem_label);

		// Data Bind
		ListAccounts = Accounts.getOrderOneItemAccount();
		ListItems = Items.getOrderOneItems();

		order = new Orders();

		Bundle extras = getIntent().getExtras();
		String str_type = extras.getString("Type");
		// A type string matching neither prefix keeps the default type 1, but the account button
		// and price fields stay visible.
		if (str_type.startsWith("إنتاج مع ترحيل")) { // لإضهار طلبية بيع
			type = 1;
			Label.setText("طلبية بيع");

			// This button invisibility
			btn_Account.setVisibility(View.GONE);

			// This layout Invisibility
			LinearLayout layoutPriceEdit = (LinearLayout) findViewById(R.id.Order_OneItem_Layout_Price);
			layoutPriceEdit.setVisibility(View.GONE);
			TextView txt1 = (TextView) findViewById(R.id.TextView01);
			txt1.setVisibility(View.GONE);
		} else if (str_type.startsWith("InvoiceOneItem")) {
			type = 2;
			Label.setText("فاتورة بيع");
		}

		// if the OrderId is Found
		if (extras.getString("OrderId") != null) {
			order.retreiveOrder(extras.getString("OrderId"));
			List<OrdersDet> orderDets = OrdersDet.retreiveAllByOrderId(""
					+ order.OrderId);
			if (orderDets.size() > 0) {
				OrdersDet orderDet = orderDets.get(0);
				btn_Items.setText(Items.getItemString(orderDet.theItemId));
				btn_Items.setTag(orderDet.theItemId);
				edt_Price
						.setText(Functions.DoubleFormat(orderDet.Price, 2));
				edt_Quant.setText(Functions.DoubleFormat(orderDet.Quantity,
						2));
				txt_Total.setText(Functions.DoubleFormat(orderDet.Price
						* orderDet.Quantity, 2));
			}
			btn_Account.setText(Accounts
					.getAccountString(order.theAccountId));
			btn_Account.setTag(order.theAccountId);
			edt_Note.setText(order.OrderNote);

			Label.setText("فاتورة بيع رقم (" + order.OrderId + ")");
			// Editing an existing order
			AddData = false;
		}

		// --------------------------------------------------------------
		// / Recalculate the total when quantity or price changes
		// --------------------------------------------------------------
		edt_Quant.addTextChangedListener(new MutableWatcher());
		edt_Price.addTextChangedListener(new MutableWatcher());

		Functions.OverrideFonts(context, findViewById(android.R.id.content));

	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	public void Save(View v) {

		try {
			// Type 1 always stores account "11", so the missing-account check below can only stop
			// a type 2 save.
			if (type == 1)
				btn_Account.setTag("11");

			if (btn_Account.getTag() == null) {
				Functions.ScreenMessages(context, "الرجاء إختيار اسم الحساب", true);
				return;
			} else if (btn_Items.getTag() == null) {
				Functions.ScreenMessages(context, "الرجاء إختيار اسم الصنف", true);
				return;
			}

			if (type == 1) {
				order.OrderType = "OSell";
				order.ManualId = "إنتاج مع ترحيل";
			}

			else if (type == 2) {
				order.OrderType = "ISell";
				order.ManualId = "InvoiceOneItem";
			}

			order.theAccountId = btn_Account.getTag().toString();
			// The user's own id, as the other order screens store it, so OrderAll lists the order
			order.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
			// //////////////// Start Order Details Region

			OrdersDet orderdet = new OrdersDet();
			// Exactly one detail row is written, always with DetId 1. A blank quantity is stored
			// as 0.0. For type 1, Price is never assigned here, because the price field is hidden.
			orderdet.DetId = 1L;
			if (!edt_Quant.getText().toString().trim().equals(""))
				orderdet.Quantity = Functions
						.DoubleTryParse(edt_Quant.getText().toString());
			else
				orderdet.Quantity = 0.0;
			if (type != 1) {
				if (!edt_Price.getText().toString().trim().equals(""))
					orderdet.Price = Functions.DoubleTryParse(edt_Price
							.getText().toString());
				else
					orderdet.Price = 0.0;
			}
			orderdet.theItemId = btn_Items.getTag().toString();
			// For Price
			if (type != 1) {
				ItemsPrices itemsprices = new ItemsPrices();
				// =====
				ItemsLastPrices itemslp = new ItemsLastPrices();
				// For invoices, if price list 1 has no row for the item, a row is created whose
				// sell price is the entered price and whose buy price is 0. Otherwise the entered
				// price is recorded as the last cost for this account and item pair.
				if (itemsprices.CountItemsPrices("1", orderdet.theItemId) == 0) {
					itemsprices.PriceListId = 1;
					itemsprices.ItemId = orderdet.theItemId;
					itemsprices.BuyPrice = 0.00;
					itemsprices.SellPrice = orderdet.Price;
					itemsprices.Insert();
				} else {
					itemslp.theAccountId = btn_Account.getTag().toString();
					itemslp.theItemId = orderdet.theItemId;
					itemslp.Cost = orderdet.Price;
					itemslp.Update();
				}
			}
			// For Notes
			order.OrderNote = edt_Note.getText().toString();

			// The order is written first because the detail takes its theOrderId from
			// order.OrderId afterwards. A new order also advances "Type-Counter" by one, for
			// example from "5" to "6".
			if (AddData) {
				// First Instert the Data to the Local Database
				order.Insert();
				orderdet.theOrderId = order.OrderId;
				orderdet.InsertWithDetId();
				// A blank or non-numeric "Type-Counter" counts as 0.
				SystemOptions.Update("Type-Counter", ""
						+ (Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1));
			} else {
				// if data is editing by (Edit)
				// the order will take the same ordercode
				order.Update();
				// Clear all related orderDetails if had update
				OrdersDet.Delete(order.OrderId + "");
				orderdet.theOrderId = order.OrderId;
				orderdet.InsertWithDetId();
			}
			AddData = false;
			// -----------------------------------------

			// Sending the production order (type 1) to the server for saving directly; an invoice
			// stays here.
			if (type == 1 && CheckConnect()) {
				// The message body is element 1 of the export, then "*", then the exported details
				// for element 0, then AndVars.SEPT1, all prefixed with "ProdAuto".
				Object[] _Orders = Orders.ExportOrders("O", order.OrderId + "",
						false, false);
				String allOrdersString = _Orders[1].toString()
						+ "*";
				allOrdersString += OrdersDet.ExportOrdersDet(_Orders[0]
						.toString(), false)
						+ AndVars.SEPT1;
				DSocket.SendToServer("ProdAuto" + allOrdersString);
				// Only a reply that is exactly "Done" after trimming removes the local copy. Any
				// other reply leaves the saved order in place and shows no message.
				if (DSocket.requestFromServer().trim().equals("Done")) {
					Orders.Delete(order.OrderId + "");
					OrdersDet.Delete(order.OrderId + "");
					// The local copy is gone, so a further save inserts a new order.
					AddData = true;
					Functions.ScreenMessages(context, "تم ترحيل البيانات", false);
				}
			} else {
				Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
			}
			// RESULT_OK tells OrderAll to reload its list, whether or not the server accepted the
			// order.
			setResult(RESULT_OK);
		} catch (Exception ex) {
			Log.i("Error", "1 " + ex.getMessage());
			Functions.ScreenMessages(context, "حدث خطأ أثناء الحفظ", true);
		}

	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	/*
	 * To Verify the connection to direct Socket
	 */
	public boolean CheckConnect() {
		// An existing connected socket is reused. Otherwise a network check runs first, and
		// without network this returns false with no message. With network, a new socket is built
		// from the stored "SERVERIP" preference and 12347, and the warning is shown only if
		// connecting fails.
		if (DSocket == null || !DSocket.isConnected) {
			if (Functions.CheckConnection(context)) {
				// --------------
				SharedPref mSharedPref = new SharedPref(context, "Preff",
						Context.MODE_PRIVATE);
				DSocket = new DirectSocket(context, mSharedPref
						.GetData("SERVERIP"), 12347);
				// --------------

				if (DSocket.ConnectToServer())
					return true;
				else {
					Functions
							.ScreenMessages(context,
									"الرجاء تشغيل برنامج المحاسبة\nأو إطفاء مضاد الفايروسات",
									true);
					return false;
				}
			} else
				return false;
		} else
			return true;
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	/*
	 * POS Increase the Quantity of the Item
	 */
	public void POSQuantity(View v) {
		// A blank field becomes "1.00". Otherwise the value goes up by one and is shown with two
		// decimals, so "2.5" becomes "3.50".
		String str = edt_Quant.getText().toString();
		if (str.trim().equals(""))
			edt_Quant.setText("1.00");
		else {
			Double quant = Functions.DoubleTryParse(str);
			quant++;
			edt_Quant.setText(Functions.DoubleFormat(quant, 2));
		}
	}

	/*
	 * POS Increase the Price of the Item
	 */
	public void POSPrice(View v) {
		String str = edt_Price.getText().toString();
		if (str.trim().equals(""))
			edt_Price.setText("1.00");
		else {
			Double quant = Functions.DoubleTryParse(str);
			quant++;
			edt_Price.setText(Functions.DoubleFormat(quant, 2));
		}
	}

	/*
	 * POS Decrase the Quantity of the Item
	 */
	public void NEGQuantity(View v) {
		// A blank field is left unchanged. No floor is applied, so "0.50" becomes "-0.50".
		String str = edt_Quant.getText().toString();
		if (str.trim().equals("")) {
		} else {
			Double quant = Functions.DoubleTryParse(str);
			quant--;
			edt_Quant.setText(Functions.DoubleFormat(quant, 2));
		}
	}

	/*
	 * POS Decrase the Price of the Item
	 */
	public void NEGPrice(View v) {
		// Same steps as NEGQuantity, applied to the price field.
		String str = edt_Price.getText().toString();
		if (str.trim().equals("")) {
		} else {
			Double quant = Functions.DoubleTryParse(str);
			quant--;
			edt_Price.setText(Functions.DoubleFormat(quant, 2));
		}
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	/*
	 * To Initialize and choose the Account
	 */
	public void ChooseAccount(View v) {
		// Swaps the main form for the picker and rebuilds the rows from scratch. Alpha is reset to
		// 1 because the previous pick faded the picker to 0.
		SLMain.setVisibility(View.GONE);
		SLayoutAccoutItems.setVisibility(View.VISIBLE);
		// prepare the layout
		LayoutAccoutItems.removeAllViews();
		LayoutAccoutItems.setTag("Account");
		SLayoutAccoutItems.setAlpha(1);
		int i = 0;
		for (String account : ListAccounts) {
			String[] accountArray = account.split(AndVars.SEPD2);
			inflateLayoutInScroll(i, accountArray[0], accountArray[1],
					btn_Account.getTag());
			i++;
		}

	}

	/*
	 * To Initialize and choose the Item
	 */
	public void ChooseItem(View view) {
		// Same flow as ChooseAccount, but the layout tag "Item" makes a tapped row fill the item
		// button and the price.
		SLMain.setVisibility(View.GONE);
		SLayoutAccoutItems.setVisibility(View.VISIBLE);
		// prepare the layout
		LayoutAccoutItems.removeAllViews();
		LayoutAccoutItems.setTag("Item");
		SLayoutAccoutItems.setAlpha(1);
		int i = 0;
		for (String item : ListItems) {
			String[] itemarray = item.split(AndVars.SEPD2);
			inflateLayoutInScroll(i, itemarray[0], itemarray[1], btn_Items
					.getTag());
			i++;
		}
	}

	/*
	 * To init a sub_oneitem layout in a scroll
	 */
	private void inflateLayoutInScroll(int i, String txt1, String txt2,
			Object currentselect) {
		LayoutInflater factory;
		View row;

		// ------------------------------
		factory = LayoutInflater.from(OrderOneItem.this);
		row = factory.inflate(R.layout.sub_orderoneitem, null);
		viewHolder = new ViewHolder();

		viewHolder.mWatcher1 = new MutableWatcher();

		viewHolder.text1 = (TextView) row
				.findViewById(R.id.sub_order_oneitem);
		viewHolder.text1.setText(txt1);
		// //
		viewHolder.text1.setTag(txt2);
		// The row whose id equals the current tag is shown in red. While the tag is null, no row
		// matches.
		if (txt2.equals(currentselect))
			viewHolder.text1.setBackgroundColor(Color.RED);

		viewHolder.text1.setOnClickListener(viewHolder.mWatcher1);
		Functions.TextFonts(context, viewHolder.text1, 16);

		row.setTag(viewHolder);
		LayoutAccoutItems.addView(row);
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	/*
	 * when back press the SLayoutAccoutItems visible will close the
	 * SLayoutAccoutItems and return to SLMain
	 */
	@Override
	public void onBackPressed() {
		if (SLayoutAccoutItems.getVisibility() == View.VISIBLE) {
			SLayoutAccoutItems.setVisibility(View.GONE);
			SLMain.setVisibility(View.VISIBLE);
		} else
			super.onBackPressed();
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	private class MutableWatcher implements View.OnClickListener, TextWatcher {
		@Override
		public void onClick(final View v) {

			// For an item pick, the price comes from the last cost recorded for this account and
			// item. If no account is chosen, or that lookup gives exactly "" or "0", the item's
			// SellPrice from ItemsPrices is used instead.
			v.setBackgroundColor(Color.RED);
			if (LayoutAccoutItems.getTag().toString().equals("Account")) {
				btn_Account.setText(((TextView) v).getText());
				btn_Account.setTag(((TextView) v).getTag());
			} else {
				btn_Items.setText(((TextView) v).getText());
				btn_Items.setTag(((TextView) v).getTag());
				String price = "";
				if (btn_Account.getTag() != null) {
					price = MySqlGlobal
							.getval(
									"Cost",
									"ItemsLastPrices",
									"theItemId",
									btn_Items.getTag().toString(),
									"theAccountId",
									btn_Account.getTag().toString());
					edt_Price.setText(price);
				}
				if (price.equals("") || price.equals("0"))
					edt_Price.setText(MySqlGlobal.getval("SellPrice",
							"ItemsPrices", "ItemId", btn_Items.getTag().toString()));

			}
			// After a 300 ms fade, the picker is hidden and the main form is shown again. The
			// alpha stays at 0 until the next Choose call resets it.
			SLayoutAccoutItems.animate().alpha(0).setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							SLayoutAccoutItems.setVisibility(View.GONE);
							SLMain.setVisibility(View.VISIBLE);
							super.onAnimationEnd(animation);
						}
					});

		}

		@Override
		public void afterTextChanged(Editable s) {

			// If either field is blank, the total is 0.00. Otherwise it is price times quantity,
			// so 3 and 1.5 give "4.50". For type 1 the price field is hidden, so the total stays
			// 0.00 unless that field holds a value.
			String Price = edt_Price.getText().toString();
			String Quant = edt_Quant.getText().toString();

			if (Price.trim().equals("") || Quant.trim().equals("")) {
				txt_Total.setText(Functions.DoubleFormat(0.00, 2));
			} else {
				Double _Price = Functions.DoubleTryParse(Price);
				Double _Quant = Functions.DoubleTryParse(Quant);
				txt_Total.setText(Functions.DoubleFormat(_Price * _Quant, 2));
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	private class ViewHolder {
		/**
		 * The picker row's text view. Its text is the display name and its tag is the id that a
		 * click copies into the account or item button.
		 */
		TextView text1;

		MutableWatcher mWatcher1;
	}
}
