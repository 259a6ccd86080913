/*
 * Lists the saved orders or invoices named by the "Type" extra and shows a sell total and a buy
 * total above the list. Tapping a row reads its hidden type and id text and opens the editor
 * activity that matches that type, with request code 1. The list is rebuilt from
 * Orders.Order_OrderAll in onResume and again whenever an editor returns RESULT_OK, so saved
 * changes appear on return.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.OrderAllAdapter;

public class OrderAll extends Activity {

	// ///////////////////////////////////////
	private Context context;
	private ListView OrderListView;
	private TextView Label, txt_orderIn, txt_orderOut;
	/**
	 * One-letter prefix that picks the record family: 'O' for orders, 'I' for invoices. It is
	 * joined to "Sell" and "Buy" for the totals, so 'O' queries "OSell" and "OBuy", the same codes
	 * OrderOneItem stores in OrderType.
	 */
	private char type = 'I';
	boolean longpress = false;

	// ///////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_all);
		context = this;

		Label = (TextView) findViewById(R.id.Order_All_label);
		txt_orderIn = (TextView) findViewById(R.id.orderall_totalIn);
		txt_orderOut = (TextView) findViewById(R.id.orderall_totalOut);

		Bundle extras = getIntent().getExtras();
		String str_type = extras.getString("Type");
		// Only the prefix is compared. A "Type" that matches neither branch keeps 'I' and leaves
		// the label with its layout text.
		if (str_type.startsWith("OrderSell")) {
			type = 'O';
			Label.setText("الطلبيات");
		} else if (str_type.startsWith("OrderInvoice")) {
			type = 'I';
			Label.setText("الفواتير");
		}
		// ---------
		txt_orderIn
				.setText(Functions.DoubleFormat(Orders.TotalOrder(type + "Sell"), 1));
		txt_orderOut
				.setText(Functions.DoubleFormat(Orders.TotalOrder(type + "Buy"), 1));
		// ---------
		// ___ list ___
		OrderListView = (ListView) findViewById(R.id.LISTVIEW_OrderAll);
		OrderListView.setAdapter(new OrderAllAdapter(context, Orders
				.Order_OrderAll(type)));
		// The click handler runs three steps in order: highlight the row, normalise the row's type
		// text, then pick an activity and its extras from that text.
		OrderListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long id) {
						// The tapped row turns red, and the row's stripe colour is passed along
						// with it: Cblue1 for even positions (0, 2, 4 …) and transparent for odd
						// ones.
						Styling.ViewBackColor(arg1, Color.RED,
								(position % 2 == 0) ? R.color.Cblue1
										: R.color.transparent);
						TextView _Type = (TextView) arg1.findViewById(R.id.Sub_OrderAll1_type);
						TextView _OrderId = (TextView) arg1.findViewById(R.id.Sub_OrderAll1);

						// A return invoice opens with the editor for the opposite direction, so
						// "ReturnSellInvoice" is handled as "BuyInvoice". After that, any text
						// from the first "|" onward is dropped, so "SellInvoice|x" becomes
						// "SellInvoice".
						String StrType = _Type.getText().toString();
						if (StrType.equals("ReturnSellInvoice"))
							StrType = "BuyInvoice";
						else if (StrType.equals("ReturnBuyInvoice"))
							StrType = "SellInvoice";
						if (StrType.contains("|"))
							StrType = StrType.split("\\|")[0];

						// When the flag is set, this click is consumed without opening anything,
						// and the flag is cleared so the next click is handled.
						if (longpress) {
							longpress = false;
							return;
						}

						// The "Android-Style" option is lowercased before matching. Its value
						// chooses between the new and the old form. For example, "InvoiceNew"
						// sends every type containing "Invoice" to OrdersFormNew, while order
						// types still go to OrdersForm.
						String _theStyle = SystemOptions
								.retreiveSystemOptions("Android-Style").toLowerCase();
						Intent Activityint;
						if ((StrType.contains("Invoice") && _theStyle.contains("invoicenew"))
								|| (StrType.contains("Order") && _theStyle.contains("ordernew")))
							Activityint = new Intent(context, OrdersFormNew.class);
						else
							Activityint = new Intent(context, OrdersForm.class);
						// ////////////////////
						// / (عرض الأصناف) الواحد لا يمكن تعديله//////////
						// ////////////////////
						if (StrType
								.equals(Enums.OrderType.Invoice_Item_Viewer
										.toString())) {
							Activityint
									.putExtra(
											"Type",
											Enums.OrderType.Invoice_Item_Viewer
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							// Every branch uses request code 1, which onActivityResult checks
							// before it reloads the list.
							startActivityForResult(Activityint, 1);
						} else if (StrType
								.equals(Enums.OrderType.Order_Item_Viewer
										.toString())) {
							Activityint
									.putExtra(
											"Type",
											Enums.OrderType.Order_Item_Viewer
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (عرض كمية الصنف)  //////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.Item_Quantity
										.toString())) {
							// Item quantity rows open OrderQuantity instead, replacing the intent
							// chosen above.
							Activityint = new Intent(context, OrderQuantity.class);
							Activityint
									.putExtra(
											"Type",
											Enums.OrderType.Item_Quantity
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (فاتورة بيع) (عرض الفاتورة)//////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.SellInvoice.toString())) {
							Activityint
									.putExtra(
											"Type",
											Enums.OrderType.SellInvoice
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (طلبية بيع) (عرض الفاتورة)//////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.OrderSell.toString())) {
							Activityint
									.putExtra("Type",
											Enums.OrderType.OrderSell
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (فاتورة شراء) (عرض الفاتورة)//////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.BuyInvoice.toString())) {
							Activityint.putExtra("Type", Enums.OrderType.BuyInvoice
									.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (طلبية شراء) (عرض الفاتورة)//////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.OrderBuy.toString())) {
							Activityint.putExtra("Type", Enums.OrderType.OrderBuy
									.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (فاتورة بيع واحد) (عرض الفاتورة)//////////
						// ////////////////////
						else if (StrType
								.equals(Enums.OrderType.InvoiceOneItem
										.toString())) {
							// Single-item invoices open OrderOneItem, which reads "Type" to choose
							// its invoice mode and "OrderId" to load the saved order.
							Activityint = new Intent(context, OrderOneItem.class);
							Activityint
									.putExtra("Type",
											Enums.OrderType.InvoiceOneItem
													.toString());
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
						// ////////////////////
						// / (بيع صنف عداد) (عرض الفاتورة) //////////
						// ////////////////////
						else if (StrType
								.equals("بيع صنف عداد")) {
							// The counter-item branch sends only "OrderId" and no "Type" extra. A
							// type that matches no branch opens nothing.
							Activityint = new Intent(context, AStoreCountBuying.class);
							Activityint.putExtra("OrderId", _OrderId.getText().toString());
							startActivityForResult(Activityint, 1);
						}
					}
				});
		Functions.OverrideFonts(context, findViewById(android.R.id.content));
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first display the adapter is built a
		// second time from the same query.
		OrderListView.setAdapter(new OrderAllAdapter(context, Orders
				.Order_OrderAll(type)));
	}

	// ------------------------------------------------------------------------------------------------------------------
	// ------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent intent) {
		if (requestcode == 1) {
			// Cancelled or failed editors leave the current list in place.
			if (resultcode == RESULT_OK) {
				OrderListView.setAdapter(new OrderAllAdapter(context, Orders
						.Order_OrderAll(type)));
			}
		}
	}
}
