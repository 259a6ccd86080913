/*
 * Newer order and invoice screen, opened instead of OrdersForm when the "Android-Style" option
 * names invoicenew or ordernew. It shares OrdersForm's order_form layout, its Type and OrderId
 * extras and its numeric modes. Each detail line is an ItemViewHolder kept in DetailList, whose
 * Total fields feed the form total; ExtraMenus gives the title's note/delete menu, and in the
 * picture modes with "Order-FullImage" on, ImageBox drives the full-image browser and hands camera
 * pictures back through request code 1888. Save applies OrdersForm.Save's Money-Edit, account and
 * edit rules and writes Orders, OrdersDet, the last prices and, for invoices, the Money entry
 * through OrdersForm's shared methods; a stored order's title carries its number, as on OrdersForm.
 * Print goes through OrdersFormPrint as on OrdersForm.
 */
package ps.itqan.androidphpdisny.orders;

import android.content.res.Configuration;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.Privileges;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.QRCodeScanner;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.OrderDBAdapter;
import ps.itqan.androidphpdisny.orders.OrdersSubClasses.ExtraMenus;
import ps.itqan.androidphpdisny.orders.OrdersSubClasses.ImageBox;
import ps.itqan.androidphpdisny.orders.OrdersSubClasses.ItemViewHolder;

public class OrdersFormNew extends AppCompatActivity {

	public Orders order;
	public AutoCompleteTextView AccName;
	public boolean OrderPic = false;
	public int type = 0;
	public List<ItemViewHolder> DetailList = new ArrayList<>();
	private LinearLayout ScrollLayout;
	private TextView Label, txt_Total;
	private EditText txt_Barcode;
	private OrderDBAdapter ItemsNamesAdapter;
	private ImageBox imageBox;
	private int count = 7;
	private boolean NegativeAmount = SystemOptions.retreiveSystemOptions("NegativeAmount").equals("Y");
	private boolean EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent")
			.equals("Y");
	private boolean SaveOnExceedMax = Privileges.retreivePrivilege("Invoice-Save-OnExceedMaxValue")
			.equals("T");
	private boolean MoneyEdit = SystemOptions.retreiveSystemOptions("Money-Edit").equals("Y");
	private boolean askForPass = true;

	// Every row's Total field reports here, and the form total is their sum.
	private TextWatcher TotalTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			double Sum = 0.0;
			for (ItemViewHolder VH : DetailList)
				if (VH.Total != null)
					Sum += Functions.TryParseDouble(VH.Total.getText().toString());
			txt_Total.setText(Functions.RoundNumber(Sum, 2) + "");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_form);
		AccName = findViewById(R.id.Order_Form_AccName);
		Label = findViewById(R.id.Order_Form_label);
		txt_Total = findViewById(R.id.Order_totalAll);
		ScrollLayout = findViewById(R.id.LScroll_OrderForm);
		txt_Barcode = findViewById(R.id.txt_Barcode);
		AccName.setAdapter(new AccountsSearcher(this, R.layout.my_custom_dropdown));
		// The barcode line shows as on OrdersForm; a code ended with Enter, typed or read by
		// ReadCode, adds its item.
		if (SystemOptions.retreiveSystemOptions("Invoice-Barcode").equals("Y"))
			findViewById(R.id.Lay_Barcode).setVisibility(View.VISIBLE);
		txt_Barcode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().contains("\n")) return;
				String theItemId = Items.getItemIdByBarcode(Functions.ArrabicNumbersProblem(s.toString().trim()));
				txt_Barcode.setText("");
				if (theItemId.trim().isEmpty())
					Functions.ScreenMessages(OrdersFormNew.this, "الادخال غير صحيح", true);
				else AddItem(theItemId);
				txt_Barcode.requestFocus();
			}
		});

		order = new Orders();
		Bundle bundle = getIntent().getExtras();
		String FormOpened = bundle.getString("Type");
		// The same prefixes and modes as OrdersForm.onCreate.
		if (FormOpened.startsWith("OrderSell")) {
			type = 1;
			Label.setText(Functions.NamebyIdName(this, "SellOrder"));
		} else if (FormOpened.startsWith("SellInvoice")) {
			type = 2;
			Label.setText(Functions.NamebyIdName(this, "SellInvoice"));
		} else if (FormOpened.startsWith("Invoice_Item_Viewer")) {
			type = 3;
			Label.setText(Functions.NamebyIdName(this, "SellInvoiceByPicture"));
		} else if (FormOpened.startsWith("OrderBuy")) {
			type = 4;
			Label.setText(Functions.NamebyIdName(this, "BuyOrder"));
		} else if (FormOpened.startsWith("BuyInvoice")) {
			type = 5;
			Label.setText(Functions.NamebyIdName(this, "BuyInvoice"));
		} else if (FormOpened.startsWith("Order_Item_Viewer")) {
			type = 6;
			Label.setText(Functions.NamebyIdName(this, "SellOrderByPicture"));
		} else if (FormOpened.startsWith("ReturnSellInvoice")) {
			type = 7;
			Label.setText(Functions.NamebyIdName(this, "ReturnSellInvoice"));
		} else if (FormOpened.startsWith("ReturnBuyInvoice")) {
			type = 8;
			Label.setText(Functions.NamebyIdName(this, "ReturnBuyInvoice"));
		}
		ItemsNamesAdapter = new OrderDBAdapter(this, R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text,
				type == 2 || type == 3, EnableItemUnitEquiv);

		List<OrdersDet> odet = new ArrayList<>();
		if (bundle.getString("OrderId") != null) {
			order.retreiveOrder(bundle.getString("OrderId"));
			odet = OrdersDet.retreiveAllByOrderId("" + order.OrderId);
			AccName.setText(Accounts.getAccountString(order.theAccountId));
			count += odet.size();
			OrdersForm.NumberTitle(this, Label, type, order);
		}
		for (int i = 0; i < count; i++) {
			ItemViewHolder VH = new ItemViewHolder(this, i, ItemsNamesAdapter, DetailList, TotalTextWatcher, type);
			ScrollLayout.addView(VH.getMainView());
			DetailList.add(VH);
			if (i < odet.size()) VH.FillViewData(odet.get(i));
		}

		new ExtraMenus(this, this);
		if ((type == 3 || type == 6) && SystemOptions.retreiveSystemOptions("Order-FullImage").startsWith("Y"))
			imageBox = new ImageBox(this, this);
	}

	public void Save(View v) {
		// OrdersForm.Save's Money-Edit rule: without it a stored order is refused and a new one
		// waits for the day password.
		if (!MoneyEdit) {
			if (!OrdersForm.MoneyEditAllowsSave(this, order.OrderId != 0, askForPass, new Runnable() {
				@Override
				public void run() {
					askForPass = false;
					Save(null);
				}
			})) return;
			askForPass = true;
		}
		if (order.OrderId != 0 && SystemOptions.retreiveSystemOptions("Edit-Invoice").equals("N")) {
			Functions.ScreenMessages(this, Functions.NamebyIdName(this, "CanNotEdit"), true);
			return;
		}
		String theAccountId = Accounts.getAccountIdByAccString(AccName.getText().toString());
		if (theAccountId.equals("")) {
			Functions.ScreenMessages(this, Functions.NamebyIdName(this, "EnterAccountName"), true);
			AccName.requestFocus();
			return;
		}
		order.theAccountId = theAccountId;
		String[][] Types = {{"OSell", "OrderSell"}, {"ISell", "SellInvoice"}, {"ISell", "Invoice_Item_Viewer"},
				{"OBuy", "OrderBuy"}, {"IBuy", "BuyInvoice"}, {"OSell", "Order_Item_Viewer"},
				{"IReturnSell", "ReturnSellInvoice"}, {"IReturnBuy", "ReturnBuyInvoice"}};
		order.OrderType = Types[type - 1][0];
		order.ManualId = Types[type - 1][1];
		order.theUserId = "," + UserParameter.CurrentUser.UserId + ",";

		List<OrdersDet> detList = new ArrayList<>();
		double TotalInvoice = 0.0;
		for (ItemViewHolder VH : DetailList) {
			OrdersDet det = new OrdersDet();
			int res = VH.GetDetail(det);
			if (res == -1) continue;
			if (res == 1) {
				Functions.ScreenMessages(this, Functions.NamebyIdName(this, "EnterItemName") + " (" + VH.ItemString.getText() + ")", true);
				VH.ItemString.requestFocus();
				return;
			}
			det.DetId = detList.size() + 1;
			if (!UserParameter.CurrentUser.DefStore.equals("0"))
				det.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
			detList.add(det);
			TotalInvoice += det.Quantity * det.Price;
			OrdersForm.SaveItemPrice(theAccountId, det.theItemId, det.Price, "");
		}
		if (detList.size() == 0) {
			Functions.ScreenMessages(this, Functions.NamebyIdName(this, "EnterAtLeastOneItem"), true);
			return;
		}
		// The account rules of OrdersForm.Save: a frozen account, or an invoice over the account's
		// limit, is refused unless the user may save over it.
		char activeStatus = Accounts.RetreiveisActive(theAccountId);
		if (activeStatus == 'F' && !SaveOnExceedMax) {
			Functions.ScreenMessages(this, "الحساب مجمّد حالياً", true);
			return;
		}
		boolean exceeds = OrdersForm.CheckExceedLimit(order, AccName.getText().toString(), TotalInvoice);
		if (order.OrderType.startsWith("I") && !SaveOnExceedMax && exceeds) {
			Functions.ScreenMessages(this, "لا يمكن حفظ الفاتورة لقد تجاوز هذا الزبون حده الأقصى", true);
			return;
		}
		// Stock-reducing invoices may not take an item below zero unless NegativeAmount allows it;
		// the lines of the order being edited are left out of the stock.
		if (!NegativeAmount && (order.OrderType.equals("ISell") || order.OrderType.equals("IReturnBuy"))) {
			for (OrdersDet det : detList) {
				double TotalItemQty = 0.0;
				for (OrdersDet other : detList)
					if (other.theItemId.equals(det.theItemId)) TotalItemQty += other.Quantity;
				double itmQty = Functions.DoubleTryParse(Orders.getItemQuantity(det.theItemId, 'I',
						"" + det.StoreId, "" + order.OrderId, ""));
				if (Math.abs(TotalItemQty) > itmQty) {
					Functions.ScreenMessages(this, Functions.NamebyIdName(this, "ThereAreItemsThatMakeTheValueNegativeBeSure"), true);
					return;
				}
			}
		}

		boolean isNew = order.OrderId == 0;
		if (isNew) {
			order.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");
			order.Insert();
		} else {
			order.Update();
			OrdersDet.Delete("" + order.OrderId);
		}
		for (OrdersDet det : detList) {
			det.theOrderId = order.OrderId;
			det.InsertWithDetId();
		}
		if (order.OrderType.startsWith("I")) {
			if (isNew) OrdersForm.InsertInvoiceMoney(this, order, theAccountId, TotalInvoice);
			else OrdersForm.UpdateInvoiceMoney(this, order, theAccountId, TotalInvoice);
		}
		if (isNew)
			SystemOptions.Update("Type-Counter", "" + (Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1));

		// Pictures taken while editing wait in TmpFiles; they now take the order's id as prefix.
		if (OrderPic) {
			String dpath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
			File[] tmp = new File(dpath + File.separator + "TmpFiles").listFiles();
			if (tmp != null) {
				int max = order.ImagesCount;
				for (File imageFile : tmp)
					imageFile.renameTo(new File(dpath + File.separator + order.OrderId + "_" + max++ + ".png"));
				order.ImagesCount = max;
				order.Update();
			}
			OrderPic = false;
		}
		OrdersForm.NumberTitle(this, Label, type, order);   // as OrdersForm does; the PDF carries the title
		setResult(RESULT_OK);
		if (SystemOptions.retreiveSystemOptions("Invoice-AddPayment").equals("Y"))
			OrdersForm.ShowPaymentDialog(this, true, AccName);
		else if (order.OrderType.startsWith("I") && activeStatus == 'F')
			Functions.ScreenMessages(this, "الحساب مجمّد وتم حفظ الفاتورة", true);
		else if (order.OrderType.startsWith("I") && exceeds)
			Functions.ScreenMessages(this, "تم حفظ الفاتورة لكن تجاوز هذا الزبون حده الأقصى", true);
		else Functions.ScreenMessages(this, Functions.NamebyIdName(this, "SaveDone"), false);
	}

	/**
	 * Prints through OrdersFormPrint, which reads each row as an OrdersForm.ViewHolder tag: name,
	 * barcode, quantity, price and total. A row without an item type reads as empty.
	 */
	public void Print(View v) {
		EditText blank = new EditText(this);
		for (ItemViewHolder VH : DetailList) {
			OrdersForm.ViewHolder holder = new OrdersForm.ViewHolder();
			boolean typed = VH.Total != null;
			holder.text1 = typed ? VH.ItemString : new AutoCompleteTextView(this);
			holder.text2 = typed ? VH.BarCode : blank;
			holder.text3 = typed ? VH.Quantity : blank;
			holder.text4 = typed ? VH.Price : blank;
			holder.text5 = typed ? VH.Total : blank;
			VH.getMainView().setTag(holder);
		}
		new OrdersFormPrint(this, order, type, Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Tax-Type")),
				Functions.TryParseDouble(txt_Total.getText().toString()), DetailList.size()).Print(v);
	}

	/** Opens the code reader; its codes come back under 9999 into the barcode field. */
	public void ReadCode(View v) {
		Intent i = new Intent(this, QRCodeScanner.class);
		i.putExtra("type", 1);
		startActivityForResult(i, 9999);
	}

	public void ClearBarcode(View v) {
		txt_Barcode.setText("");
		txt_Barcode.requestFocus();
	}

	/** Adds one of the item: to its row when it has one, else into the first empty row. */
	private void AddItem(String theItemId) {
		String ItemString = Items.getItemString(theItemId);
		for (ItemViewHolder VH : DetailList)
			if (VH.Quantity != null && VH.ItemString.getText().toString().equals(ItemString)) {
				VH.Quantity.setText((Functions.TryParseDouble(VH.Quantity.getText().toString()) + 1) + "");
				return;
			}
		for (ItemViewHolder VH : DetailList)
			if (VH.ItemString.getText().toString().trim().isEmpty()) {
				VH.ItemString.setText(ItemString, false);
				VH.FillItemInView(ScrollLayout, theItemId);
				VH.Quantity.setText("1");
				return;
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ImageBox starts the camera under 1888 and keeps the picture in TmpFiles until Save.
		if (requestCode == 1888 && resultCode == RESULT_OK && imageBox != null)
			imageBox.Add_Pic((Bitmap) data.getExtras().get("data"));
		// The reader's records are code and count; each count of a code goes through the field.
		if (requestCode == 9999 && resultCode == RESULT_OK && data != null && data.getStringExtra("myip") != null)
			for (String record : data.getStringExtra("myip").split(AndVars.SEPR2)) {
				String[] mem = record.split(AndVars.SEPD2);
				if (mem[0].trim().isEmpty()) continue;
				for (int h = 0; h < Functions.IntegerTryParse(mem[1]); h++)
					txt_Barcode.setText(mem[0] + "\n");
			}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (imageBox == null) return;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) imageBox.SetLandScape();
		else imageBox.SetPortrait();
	}

	@Override
	public void onBackPressed() {
		// Pictures of an order that was never saved are dropped with it.
		if (imageBox != null) imageBox.DeleteTempPics();
		super.onBackPressed();
	}
}
