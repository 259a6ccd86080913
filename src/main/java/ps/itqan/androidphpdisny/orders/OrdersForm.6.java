/*
 * Saves the order or invoice being edited in this activity. Save first gates the call on edit
 * rights and a password, then resolves the account and turns each item row of ScrollLayout into an
 * OrdersDet. While doing so it checks serials and writes item prices, then rejects frozen or
 * over-limit accounts and, unless NegativeAmount is set, stock that would go negative. Only after
 * every check passes does it insert a new order or rewrite a stored one, together with its
 * details, a Money entry with optional discount lines and its serial records. It then moves
 * pending images into the order's folder, stores their count and switches the form to edit mode.
 * Each row view carries a ViewHolder tag, and that tag is the only link between the widgets and
 * the saved data.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Discounts;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

/**
 * Save reads the flags and counters below but assigns only askForPass, viewHolder and fields of
 * order, so their values must be set before Save is called.
 */
public class OrdersForm extends AppCompatActivity {
    private Context context;
    /**
     * Scratch reference, overwritten with the tag of each row as the row loop reads it.
     */
    private ViewHolder viewHolder;
    /**
     * Text entry for the account, read only when SpinnSrch is false; it still gets focus and
     * highlighting on an account error in spinner mode.
     */
    private AutoCompleteTextView AccName;
    /**
     * One child view per item row, each tagged with a ViewHolder; Save reads children 0 to count-2
     * and later recolours children by a running index.
     */
    private LinearLayout ScrollLayout;
    /**
     * The record being saved; an OrderId of 0 or less means it is not stored yet, and after Insert
     * its OrderId is used as the new row's id for details, money and images.
     */
    public Orders order;
    /**
     * Values 1 to 8 pick OrderType and the ManualId prefix in Save; any other value leaves both as
     * they were.
     */
    private int type;
    /**
     * Passed to Orders.getItemQuantity, and only the value 'I' turns on the negative-stock
     * comparisons.
     */
    private char Ftype;
    /**
     * 0 makes Save insert a new order; any other value makes it update the stored one. The value 1
     * also blocks restricted edits and continues image numbering, and Save sets it to 1 after a
     * successful save.
     */
    private int formtype1;
    /**
     * When true, the whole negative-stock check is skipped and stock may go below zero.
     */
    private boolean NegativeAmount;
    /**
     * When false, saving is gated by edit rights and a password, and buy invoices (type 5) get
     * "$$" appended to their ManualId.
     */
    private boolean Money_Edit;
    /**
     * Enables unit-equivalence rows: the item comes from ItemString and ItemUnit, and quantity and
     * price are converted to the base unit.
     */
    private boolean EnableItemUnitEquiv;
    String name;
    String Storeid;
    /**
     * False lets the next restricted save through without a password and sets it to true, so every
     * later restricted save asks for one.
     */
    boolean askForPass;
    /**
     * When true, frozen accounts and accounts over their limit can still save an invoice, with a
     * warning shown afterwards.
     */
    private boolean SaveOnExceedMax;
    private Spinner SpinAccName;
    /**
     * Row count used by the loop in Save; the child at index count-1 is never read.
     */
    private int count;
    /**
     * Chooses SpinAccName (true) or the AccName text (false) as the source of the account string.
     */
    private boolean SpinnSrch;
    /**
     * Selects the existing image files of this order; when editing, the last file it lists gives
     * the next image number.
     */
    private FileFilter Filesfilter;

    /**
     * Save reads every row before touching the order itself, so the price writes and validations
     * finish first. Failures on item names or serials are collected in Error2 and reported once
     * after the row loop, while a missing unit equivalence returns at once. Row errors, a frozen
     * account, an exceeded limit or negative stock all return before the order is inserted or
     * updated. Any exception is logged, and work already stored is kept.
     */
    public void Save(View v) {
        // Restricted mode: without Money_Edit, stored orders cannot be edited, and new ones need a
        // password from the second save on.
        if (!Money_Edit) {
            if (formtype1 == 1) {
                Functions.ScreenMessages(this, Functions.NamebyIdName(context, "EditNotActive"), true);
                return;
            } else if (askForPass) {
                final Dialog dialog = Functions.InputMessages(this, Functions.NamebyIdName(context, "EnterPassword"));
                ((Button) dialog.findViewById(R.id.dialog_Done)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputDialogResult(((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).getText().toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            } else {
                // The first restricted save passes without a password, but this makes every
                // following one prompt.
                askForPass = true;
            }
        }
        try {


            // Even with edit rights, a stored invoice can be rewritten only while the
            // "Edit-Invoice" system option is not "N".
            if (formtype1 == 1 && (SystemOptions.retreiveSystemOptions("Edit-Invoice")).equals("N")) {
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "CanNotEdit"), true);
                return;
            }
            String AccStr = "";
            // The account must be chosen in whichever control SpinnSrch selects; an empty spinner
            // selection or empty text stops the save.
            if ((SpinnSrch && SpinAccName.getSelectedItem() == null) || (!SpinnSrch && AccName.getText().toString().equals(""))) {
                Toast.makeText(context, Functions.NamebyIdName(context, "EnterAccountName"), Toast.LENGTH_LONG).show();
                AccName.requestFocus();
                AccName.selectAll();
                Styling.EditTextBackColor(AccName);
                return;
            }
            if (SpinnSrch) AccStr = SpinAccName.getSelectedItem().toString();
            else AccStr = AccName.getText().toString();

            // An empty id means the account string matched no account, so the save stops here as
            // well.
            String theAccountId = Accounts.getAccountIdByAccString(AccStr);
            if (theAccountId.equals("")) {
                Toast.makeText(context, Functions.NamebyIdName(context, "EnterAccountName"), Toast.LENGTH_LONG).show();
                AccName.requestFocus();
                AccName.selectAll();
                Styling.EditTextBackColor(AccName);
                return;
            }
            order.theAccountId = theAccountId;
            String temp = "";
            // Any suffix after "|" in ManualId is kept and re-appended after the prefix is reset.
            // For example, "SellInvoice|17" with type 2 becomes "SellInvoice" and then
            // "SellInvoice|17" again.
            if (order.ManualId.contains("|")) temp = order.ManualId.split("\\|")[1];
            if (type == 1) {
                order.OrderType = "OSell";
                order.ManualId = "OrderSell";
            } else if (type == 2) {
                order.OrderType = "ISell";
                order.ManualId = "SellInvoice";
            } else if (type == 3) {
                order.OrderType = "ISell";
                order.ManualId = "Invoice_Item_Viewer";
            } else if (type == 4) {
                order.OrderType = "OBuy";
                order.ManualId = "OrderBuy";
            } else if (type == 5) {
                order.OrderType = "IBuy";
                order.ManualId = "BuyInvoice" + (Money_Edit ? "" : "$$");
            } else if (type == 6) {
                order.OrderType = "OSell";
                order.ManualId = "Order_Item_Viewer";
            } else if (type == 7) {
                order.OrderType = "IReturnSell";
                order.ManualId = "ReturnSellInvoice";
            } else if (type == 8) {
                order.OrderType = "IReturnBuy";
                order.ManualId = "ReturnBuyInvoice";
            }
            if (temp != "") order.ManualId += "|" + temp;
            String ItemsList = "";
            ArrayList<ItemSerial> imeiList = new ArrayList<>();
            // The user id is stored wrapped in commas, e.g. user 5 becomes ",5,".
            order.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
            // These two objects are reused for every row; their fields are overwritten before each
            // Insert or Update.
            ItemsPrices theItemPrice = new ItemsPrices();
            ItemsLastPrices ilp = new ItemsLastPrices();


            String ti;
            double price, quantity;
            double TotalInvoice = 0.0;
            boolean Error2 = false;
            String err2 = "";
            List<OrdersDet> detList = new ArrayList<OrdersDet>();
            // Reads rows 0 to count-2, building one OrdersDet per filled row and summing the
            // invoice total.
            for (int j = 0; j < count - 1; j++) {
                String ItemUnit = "";
                View v1 = ScrollLayout.getChildAt(j);
                viewHolder = (ViewHolder) v1.getTag();
                ti = viewHolder.text1.getText().toString();
                // Rows with a blank item name are skipped before any validation.
                if (ti.trim().equals("")) continue;
                if (EnableItemUnitEquiv) {
                    // In unit mode, the item is resolved from the stored ItemString instead of the
                    // visible text.
                    ti = viewHolder.ItemString.toString();
                    ItemUnit = viewHolder.ItemUnit.toString();
                }
                String ItemScodeId = Items.getItemIdByItemString(ti);
                // An unknown item ends the whole row loop; its message is shown by the Error2
                // check after the loop.
                if (ItemScodeId.equals("")) {
                    err2 = Functions.NamebyIdName(context, "EnterItemName") + " " + "(" + ti + ")";
                    Error2 = true;
                    viewHolder.text1.requestFocus();
                    viewHolder.text1.selectAll();
                    Styling.EditTextBackColor(viewHolder.text1);
                    break;
                }

                // Builds a quoted list of item ids for Items.retreiveInvItemDic, e.g. "'5','9',";
                // the trailing comma is cut before use.
                ItemsList += "'" + ItemScodeId + "',";

                String time = viewHolder.text3.getText().toString();
                String price_s = viewHolder.text4.getText().toString();
                OrdersDet det = new OrdersDet();
                // DetId is the row position plus one, so skipped rows leave gaps; serials refer to
                // the same number through InvoiceDetId.
                det.DetId = j + 1;
                if (!time.trim().equals(""))
                    det.Quantity = Functions.DoubleTryParse(time);
                if (!price_s.trim().equals(""))
                    det.Price = Functions.DoubleTryParse(price_s);
                // "a_multiply" rows take quantity as the product of two fields, with empty fields
                // read as 0; for example, 3 and 4 give 12.
                if (viewHolder.text2.getTag() != null)
                    if (viewHolder.text2.getTag().toString().equals("a_multiply")) {
                        String sss = Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString());
                        if (sss.isEmpty()) sss = "0";
                        det.Col1 = Functions.DoubleTryParse(sss);
                        sss = Functions.ArrabicNumbersProblem(viewHolder.text3_Qnt2.getText().toString());
                        if (sss.isEmpty()) sss = "0";
                        det.Col2 = Functions.DoubleTryParse(sss);
                        det.Quantity = det.Col1 * det.Col2;
                    }
                quantity = det.Quantity;
                price = det.Price;
                // The total is added from the entered quantity and price before any unit
                // conversion. The conversion multiplies one and divides the other by the same
                // factor, so the product stays the same.
                TotalInvoice += (quantity * price);
                // Store choice: the form's Storeid if set, otherwise the user's default store
                // unless it is "0"; if both are unset, StoreId keeps its initial value.
                if (Storeid.equals("0") || Storeid.equals(""))
                    if (!UserParameter.CurrentUser.DefStore.equals("0"))
                        det.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
                    else ;
                else det.StoreId = Functions.IntegerTryParse(Storeid);
                det.theUserId = (int) UserParameter.CurrentUser.UserId;

                det.theItemId = ItemScodeId;
                // Converts to the base unit. With an equivalence of 12, entering quantity 2 at
                // price 24 stores Quantity 24 and Price 2, while Col6 keeps "24.0" and SPCol9
                // keeps "2.0".
                if (EnableItemUnitEquiv) {
                    // A missing or unknown unit aborts the whole save at once, not just after the
                    // row loop like other row errors.
                    if (ItemUnit.isEmpty()) {
                        Functions.ScreenMessages(context, "اختر الوحدة المكافئة", true);
                        return;
                    }
                    ItemUnitEquivalent iue = ItemUnitEquivalent.retreiveItem(ItemScodeId, ItemUnit);
                    if (iue == null || iue.Id == 0) {
                        Functions.ScreenMessages(context, "اختر الوحدة المكافئة", true);
                        return;
                    }
                    det.Col6 = det.Price.toString();//unit price
                    det.SPCol7 = "IEU█" + iue.Quantity;//Equivalent quantity of one item of selected unit
                    det.SPCol8 = "" + iue.Id;//iue ref
                    det.SPCol9 = "" + det.Quantity;//whole selected quantity general nb
                    det.Quantity = det.Quantity * iue.Quantity;
                    det.Price = det.Price / iue.Quantity;
                    // A colour is kept only for items whose type starts with "a_Shoes_C" and that
                    // have a colour selected; all other unit-mode rows store an empty colour.
                    if (Items.retreiveItemType(det.theItemId).startsWith("a_Shoes_C") && viewHolder.Spin_Color.getSelectedItem() != null)
                        det.Color = viewHolder.Spin_Color.getSelectedItem().toString();
                    else det.Color = "";
                }
                if (viewHolder.text2.getTag().toString().contains("Note"))
                    det.Col5 = viewHolder.txt_Note.getText().toString();
                // Bonus rows store the bonus quantity in Col2 (0 when empty) and reset Price to
                // the per-base-unit price in unit mode, or to the typed price otherwise.
                if (viewHolder.text2.getTag() != null)
                    if (viewHolder.text2.getTag().toString().toLowerCase().contains("bonus")) {
                        Double unitpriceRate = 0.0;
                        if (EnableItemUnitEquiv) unitpriceRate = det.Price;
                        else unitpriceRate = Functions.DoubleTryParse(price_s);
                        if (!viewHolder.txt_Bonus.getText().toString().isEmpty())
                            det.Col2 = Functions.DoubleTryParse(viewHolder.txt_Bonus.getText().toString());
                        else det.Col2 = 0.0;
                        det.Price = unitpriceRate;
                    }

                // Rows with no quantity, no price and no bonus are dropped here, after their item
                // id was already added to ItemsList.
                if (time.trim().equals("") && price_s.trim().equals("") && det.Col2 == 0) continue;
                if (viewHolder.text2.getTag() != null)
                    if (viewHolder.text2.getTag().toString().startsWith("a_Serial")) {
                        List<String> items_st = Arrays.asList(viewHolder.textSerial.getText().toString().split("\n"));
                        ArrayList<String> MyItemSerialList = new ArrayList<String>(items_st);
                        for (int i = 0; i < MyItemSerialList.size(); i++) {
                            // For sales, each serial must be available. Passing OrderId when
                            // editing lets serials already tied to this order pass the check.
                            if (order.OrderType.contains("Sell")) {
                                ItemSerial isl;
                                if (order.OrderId == 0 || order.OrderId <= 0)
                                    isl = ItemSerial.GetItemserialAvailable(MyItemSerialList.get(i), 0);
                                else
                                    isl = ItemSerial.GetItemserialAvailable(MyItemSerialList.get(i), order.OrderId);
                                // This break ends only the serial loop: the row is still added
                                // below, and the save stops at the Error2 check after the row
                                // loop.
                                if (isl == null) {
                                    Error2 = true;
                                    viewHolder.text1.requestFocus();
                                    viewHolder.text1.selectAll();
                                    Styling.EditTextBackColor(viewHolder.text1);
                                    err2 = Functions.NamebyIdName(context, "Serial") + " " + MyItemSerialList.get(i) + " " + Functions.NamebyIdName(context, "NotExist") + " ( " + viewHolder.text1.getText() + " )";
                                    break;
                                }
                            }
                            ItemSerial iseria = new ItemSerial();
                            iseria.ItemId = viewHolder.text1.getTag().toString();
                            iseria.SerialString = MyItemSerialList.get(i);
                            iseria.Status = order.OrderType;
                            iseria.InvoiceDetId = j + 1;
                            // Duplicates are checked against serials collected from all rows so
                            // far, so the same serial cannot appear twice in one order.
                            boolean havsame = false;
                            for (ItemSerial item : imeiList)
                                if (item.SerialString.equals(iseria.SerialString)) {
                                    havsame = true;
                                    break;
                                }
                            if (!havsame) {
                                // For purchases, a serial must not already be on another buy
                                // invoice; when editing, this order's id is passed so its own
                                // serials are excluded.
                                if (order.OrderType.contains("Buy")) {
                                    String itmid = viewHolder.text1.getTag().toString();
                                    String serialSt = MyItemSerialList.get(i);
                                    String invId = "";
                                    if (order.OrderId != 0) invId = "" + order.OrderId;
                                    if (!ItemSerial.CheckIFExist(itmid, serialSt, "Buy", invId, "")) {
                                        imeiList.add(iseria);
                                    } else {
                                        Error2 = true;
                                        viewHolder.text1.requestFocus();
                                        viewHolder.text1.selectAll();
                                        Styling.EditTextBackColor(viewHolder.text1);
                                        err2 = Functions.NamebyIdName(context, "DuplicatedSerialInAnotherInvoice") + " " + Functions.NamebyIdName(context, "Item") + " ( " + viewHolder.text1.getText() + " )";
                                        break;
                                    }
                                } else
                                    imeiList.add(iseria);
                            } else {
                                Error2 = true;
                                viewHolder.text1.requestFocus();
                                viewHolder.text1.selectAll();
                                Styling.EditTextBackColor(viewHolder.text1);
                                err2 = Functions.NamebyIdName(context, "DuplicatedSerial") + " " + Functions.NamebyIdName(context, "Item") + " ( " + viewHolder.text1.getText() + " )";
                                break;

                            }
                        }
                    }

                detList.add(det);

                // Runs for each collected row before any save check. If price list 1 has no entry
                // for the item, one is created with the typed price as the sell price; otherwise
                // the last price for this account is updated. These writes stay even if a later
                // check stops the save.
                if (theItemPrice.CountItemsPrices("1", ItemScodeId) == 0) {
                    theItemPrice.PriceListId = 1;
                    theItemPrice.ItemId = ItemScodeId;
                    theItemPrice.BuyPrice = 0.0;
                    theItemPrice.SellPrice = Functions.DoubleTryParse(viewHolder.text4.getText().toString());
                    theItemPrice.ItemUnit = ItemUnit;
                    theItemPrice.Insert();
                } else {
                    ilp.theAccountId = Accounts.getAccountIdByAccString(AccStr);
                    ilp.theItemId = ItemScodeId;
                    ilp.Cost = Functions.DoubleTryParse(viewHolder.text4.getText().toString());
                    ilp.ItemUnit = ItemUnit;
                    ilp.Update();
                }
            }
            if (Error2) {
                Functions.ScreenMessages(context, err2, true);
                return;
            }

            // Status 'F' marks a frozen account, which blocks the save unless SaveOnExceedMax is
            // set.
            char activeStatus = Accounts.RetreiveisActive(theAccountId);
            if (activeStatus == 'F' && !SaveOnExceedMax) {
                Functions.ScreenMessages(context, "الحساب مجمّد حالياً", true);
                return;
            }
            // The limit check is computed for every type but blocks only invoices (OrderType
            // starting with "I"); its result is reused for the warning after saving.
            boolean b = CheckExceedLimit(TotalInvoice);
            if (order.OrderType.startsWith("I") && !SaveOnExceedMax && b) {
                Functions.ScreenMessages(context, "لا يمكن حفظ الفاتورة لقد تجاوز هذا الزبون حده الأقصى", true);
                return;
            }

            boolean cancelSave = false;
            if (!NegativeAmount) {
                // Cuts the trailing comma, e.g. "'5','9'," becomes "'5','9'".
                if (!ItemsList.trim().equals(""))
                    ItemsList = ItemsList.substring(0, ItemsList.length() - 1);
                HashMap<String, Items> items = Items.retreiveInvItemDic(ItemsList);
                boolean NegativeConfirmed = false;
                int alternativeRowIdx = -1;
                // Details whose item type contains "b_al", or whose item is missing from the
                // dictionary, are skipped. alternativeRowIdx counts only the checked details and
                // serves both as the child index to recolour and as the parity for alternating
                // colours.
                for (int j = 0; j < detList.size(); j++) {
                    try {
                        String ItemType_total = items.get(detList.get(j).theItemId).ItemType;
                        if (ItemType_total.contains("b_al"))
                            continue;
                    } catch (Exception e) {
                        continue;
                    }
                    alternativeRowIdx++;
                    String ItemType = items.get(detList.get(j).theItemId).ItemType;
                    // Available quantity of the item in that detail's store, with this order's id
                    // passed so that a stored order can be left out of the count.
                    double itmQty = Functions.DoubleTryParse(
                            Orders.getItemQuantity(
                                    detList.get(j).theItemId,
                                    Ftype,
                                    "" + detList.get(j).StoreId,
                                    order == null ? "0" : "" + order.OrderId,
                                    ""));
                    // Adds the quantities of every detail with the same item, in any store, and
                    // takes the absolute value. For example, rows of 3 and 2 give 5, which exceeds
                    // an available 4 and marks the row red.
                    double TotalItemQty = 0.0;
                    for (int k1 = 0; k1 < detList.size(); k1++) {
                        if (detList.get(k1).theItemId.equals(detList.get(j).theItemId))
                            TotalItemQty += detList.get(k1).Quantity;
                    }
                    TotalItemQty = Math.abs(TotalItemQty);
                    int backColor = alternativeRowIdx % 2 == 0 ? R.color.Cblue1 : R.color.transparent;

                    // Stock-reducing types (sales and buy returns) are compared only when Ftype is
                    // 'I'; items of type "a_storeNoteC1" are exempt.
                    if (Ftype == 'I' && !ItemType.equals("a_storeNoteC1") && (order.OrderType.endsWith("Sell") || order.OrderType.endsWith("ReturnBuy"))
                            && TotalItemQty > itmQty) {
                        try {
                            View itemV = ScrollLayout.getChildAt(alternativeRowIdx);
                            itemV.setBackgroundColor(Color.RED);
                        } catch (Exception e) {
                        }
                        // The warning is shown once, but every offending row is still coloured red
                        // and the save is cancelled.
                        if (!NegativeConfirmed) {
                            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ThereAreItemsThatMakeTheValueNegativeBeSure"), true);
                        }
                        NegativeConfirmed = true;
                    } else {
                        ScrollLayout.getChildAt(alternativeRowIdx).setBackgroundResource(backColor);
                        if (order != null) {
                            // For a stored purchase or sales return, the row is flagged when this
                            // item's total in the same store, minus TotalItemQty, exceeds the
                            // current quantity.
                            if (order.OrderId > 0)
                                if (order.OrderType.endsWith("Buy") || order.OrderType.endsWith("ReturnSell")) {
                                    double QtyNow = Functions.DoubleTryParse(Orders.getItemQuantity(detList.get(j).theItemId, Ftype, "" + detList.get(j).StoreId, order == null ? "0" : "" + order.OrderId, ""));
                                    boolean MySubtractQty_Total = false;
                                    double totQty = 0;
                                    for (OrdersDet n : detList)
                                        if (n.theItemId == detList.get(j).theItemId)
                                            if (n.StoreId == detList.get(j).StoreId)
                                                totQty += n.Quantity;
                                    if (Ftype == 'I') {
                                        MySubtractQty_Total = totQty - TotalItemQty > QtyNow;
                                    }
                                    if (MySubtractQty_Total) {
                                        try {
                                            View itemV = ScrollLayout.getChildAt(alternativeRowIdx);
                                            itemV.setBackgroundColor(Color.RED);
                                        } catch (Exception e) {
                                        }
                                        if (!NegativeConfirmed) {
                                            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ItemQuantity") + " " + items.get(detList.get(j).theItemId).ItemString.toString() + " " + Functions.NamebyIdName(context, "LeadTo") + " " + Functions.NamebyIdName(context, "NegativeValue"), true);
                                        }
                                        NegativeConfirmed = true;
                                        continue;
                                    } else
                                        ScrollLayout.getChildAt(alternativeRowIdx).setBackgroundResource(backColor);
                                }
                        }
                    }
                }
                if (NegativeConfirmed) {
                    cancelSave = true;
                }
            }

            if (cancelSave) return;
            // New order: requires at least one detail, inserts the order to get its OrderId, then
            // inserts the details under that id.
            if (formtype1 == 0) {
                if (detList.size() == 0) {
                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "EnterAtLeastOneItem"), true);
                    return;
                }
                // The current "Type-Counter" value is stored on the order; the counter is
                // increased only at the end of a successful insert.
                order.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");
                order.Insert();
                for (int j = 0; j < detList.size(); j++) {
                    detList.get(j).theOrderId = order.OrderId;
                    detList.get(j).InsertWithDetId();
                }
                // Only invoices (types starting with "I") get a money entry; orders starting with
                // "O" skip the accounting.
                if (order.OrderType.startsWith("I")) {
                    Money A = new Money();
                    // Links the entry to the order, e.g. order 42 gives "M42".
                    A.MoneyNotes1 = "M" + order.OrderId;
                    A.MoneyString = Functions.NamebyIdName(context, "Invoice") + " ";
                    A.MoneyDate = order.OrderDate;
                    A.MoneyType = Enums.MoneyType.ByHand.toString();
                    // Detail 1 posts the invoice total to a fixed account found by name for each
                    // invoice type: MoneyPos for purchases, MoneyNeg for the other three types.
                    MoneyDet B = new MoneyDet();
                    B.DetId = 1;
                    B.MoneyDetString = "";
                    B.MoneyDetType = "";
                    B.theAccountId = theAccountId;
                    if (order.OrderType.startsWith("IBuy")) {
                        A.MoneyString += Functions.NamebyIdName(context, "Buy");
                        B.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                        B.MoneyPos = TotalInvoice;
                    } else if (order.OrderType.startsWith("ISell")) {
                        A.MoneyString += Functions.NamebyIdName(context, "Sell");
                        B.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                        B.MoneyNeg = TotalInvoice;
                    } else if (order.OrderType.startsWith("IReturnSell")) {
                        A.MoneyString += Functions.NamebyIdName(context, "SalesReturn");
                        B.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المبيعات");
                        B.MoneyNeg = TotalInvoice;
                    } else if (order.OrderType.startsWith("IReturnBuy")) {
                        A.MoneyString += Functions.NamebyIdName(context, "PurchasesReturns");
                        B.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المشتريات");
                        B.MoneyNeg = TotalInvoice;
                    }
                    B.theInvoiceId = order.OrderId;
                    A.Insert();
                    new AndroidMoney("Money", A.MoneyId).Insert();
                    B.MoneyId = A.MoneyId;
                    B.InsertWithDetId();
                    // With a discount, detail 2 posts it on the customer and detail 3 mirrors it
                    // on the discounts account with the sides swapped. For a 10% discount on a
                    // sale of 200, detail 2 has MoneyNeg 20 and detail 3 has MoneyPos 20. A value
                    // without "%" is used as a fixed amount, and return invoices get no amount.
                    String DiscountId = Accounts.getDiscountIdByAccId(theAccountId);
                    if (!DiscountId.equals("0") && !DiscountId.equals("")) {
                        Discounts theDiscount = Discounts.retreiveDiscount(DiscountId);
                        B = new MoneyDet();
                        B.DetId = 2;
                        B.MoneyDetString = "خصم";
                        B.MoneyDetType = "Discount";
                        B.theInvoiceId = order.OrderId;
                        order.DiscountValue = theDiscount.DiscountValue;

                        if (order.OrderType.startsWith("ISell"))
                            if (theDiscount.DiscountValue.contains("%")) {
                                B.MoneyNeg = Functions.DoubleTryParse(theDiscount.DiscountValue.replace("%", "")) * TotalInvoice / 100;
                            } else {
                                B.MoneyNeg = Functions.DoubleTryParse(theDiscount.DiscountValue);
                            }
                        else if (order.OrderType.startsWith("IBuy"))
                            if (theDiscount.DiscountValue.contains("%")) {
                                B.MoneyPos = Functions.DoubleTryParse(theDiscount.DiscountValue.replace("%", "")) * TotalInvoice / 100;
                            } else {
                                B.MoneyPos = Functions.DoubleTryParse(theDiscount.DiscountValue);
                            }
                        B.theAccountId = theAccountId;
                        B.MoneyId = A.MoneyId;
                        B.InsertWithDetId();

                        // Swaps the two sides so that detail 3 is the mirror of detail 2.
                        Double temp2 = B.MoneyPos;
                        B.DetId = 3;
                        B.theAccountId = Accounts.getAccountIdByAccString("حساب الخصومات");
                        B.MoneyPos = B.MoneyNeg;
                        B.MoneyNeg = temp2;
                        B.InsertWithDetId();
                        order.DiscountId = Functions.IntegerTryParse(DiscountId);
                        order.Update();
                    }
                }
                // Long.parseLong throws on a non-numeric counter, and the outer catch only logs
                // it, after the order is already stored.
                SystemOptions.Update("Type-Counter", "" + (Long.parseLong(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1));
            } else {
                // Editing: the order row is updated, then all its details are deleted and
                // reinserted from detList.
                order.Update();
                OrdersDet.Delete("" + order.OrderId);
                for (int j = 0; j < detList.size(); j++) {
                    detList.get(j).theOrderId = order.OrderId;
                    detList.get(j).InsertWithDetId();
                }
                Money A = new Money();
                // Loads the order's money entry, deletes it by MoneyId, then refills the same
                // object and calls Update with that MoneyId.
                A.retreiveMoneyByOrderId("" + (order.OrderId));
                A.Delete("" + (A.MoneyId));
                A.MoneyNotes1 = "M" + order.OrderId;
                A.MoneyString = Functions.NamebyIdName(context, "Invoice") + " ";
                A.MoneyDate = order.OrderDate;
                MoneyDet B = new MoneyDet();
                B.DetId = 1;
                B.MoneyDetString = "";
                B.MoneyDetType = "";
                B.theAccountId = theAccountId;
                if (order.OrderType.startsWith("IBuy")) {
                    A.MoneyString += Functions.NamebyIdName(context, "Buy");
                    B.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                    B.MoneyPos = TotalInvoice;
                } else if (order.OrderType.startsWith("ISell")) {
                    A.MoneyString += Functions.NamebyIdName(context, "Sell");
                    B.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                    B.MoneyNeg = TotalInvoice;
                } else if (order.OrderType.startsWith("IReturnSell")) {
                    A.MoneyString += Functions.NamebyIdName(context, "SalesReturn");
                    B.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المبيعات");
                    B.MoneyNeg = TotalInvoice;
                } else if (order.OrderType.startsWith("IReturnBuy")) {
                    A.MoneyString += Functions.NamebyIdName(context, "PurchasesReturns");
                    B.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المشتريات");
                    B.MoneyNeg = TotalInvoice;
                }

                A.Update();
                B.MoneyId = A.MoneyId;
                B.Update();
                String DiscountId = Accounts.getDiscountIdByAccId(theAccountId);
                if (!DiscountId.equals("0") && !DiscountId.equals("")) {
                    Discounts theDiscount = Discounts.retreiveDiscount(DiscountId);
                    B = new MoneyDet();
                    B.DetId = 2;
                    B.MoneyDetString = "خصم";
                    B.MoneyDetType = "Discount";
                    B.theInvoiceId = order.OrderId;
                    order.DiscountValue = theDiscount.DiscountValue;

                    if (order.OrderType.startsWith("ISell"))
                        if (theDiscount.DiscountValue.contains("%")) {
                            B.MoneyNeg = Functions.DoubleTryParse(theDiscount.DiscountValue.replace("%", "")) * TotalInvoice / 100;
                        } else {
                            B.MoneyNeg = Functions.DoubleTryParse(theDiscount.DiscountValue);
                        }
                    else if (order.OrderType.startsWith("IBuy"))
                        if (theDiscount.DiscountValue.contains("%")) {
                            B.MoneyPos = Functions.DoubleTryParse(theDiscount.DiscountValue.replace("%", "")) * TotalInvoice / 100;
                        } else {
                            B.MoneyPos = Functions.DoubleTryParse(theDiscount.DiscountValue);
                        }
                    B.theAccountId = theAccountId;
                    B.MoneyId = A.MoneyId;
                    // Update returning false means no such detail exists, so it is inserted; this
                    // adds discount lines when the account has a discount that the stored invoice
                    // lacked.
                    if (!B.Update()) {
                        B.InsertWithDetId();
                    }
                    Double temp2 = B.MoneyPos;
                    B.DetId = 3;
                    B.theAccountId = Accounts.getAccountIdByAccString("حساب الخصومات");
                    B.MoneyPos = B.MoneyNeg;
                    B.MoneyNeg = temp2;
                    if (!B.Update()) {
                        B.InsertWithDetId();
                    }
                    order.DiscountId = Functions.IntegerTryParse(DiscountId);
                    order.Update();
                }
            }
            // All serial records of this order are removed first, so the loop below rebuilds them
            // from imeiList alone.
            ItemSerial.RemoveItemSerialByInvoiceId("" + order.OrderId);
            for (ItemSerial ed2 : imeiList) {
                ed2.InvoiceId = order.OrderId;
                if (order.OrderType.contains("Sell")) {
                    // For sales, the serial's available record is marked as used by this order and
                    // detail.
                    ItemSerial ed = ItemSerial.GetItemserialAvailable(ed2.SerialString, order.OrderId, ed2.InvoiceDetId);
                    if (ed != null) {
                        ed.UsedInvoice = order.OrderId;
                        ed.UsedInvoiceDetId = ed2.InvoiceDetId;
                        ed.Update();
                    }
                }
                // Inserts the serial if no record exists for this serial, order and detail;
                // otherwise updates it.
                ItemSerial serial = ItemSerial.GetItemserialBySerailStringAndInvoiceId(ed2.SerialString, ed2.InvoiceId, ed2.InvoiceDetId);
                if (serial == null) ed2.Insert();
                else ed2.Update();
            }

            // Images live under the app's external pictures folder in "Orders", with pending ones
            // in its "TmpFiles" subfolder.
            String dpath = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
            int imagesCount = 0;
            int max = 0;
            // When editing, numbering continues after the last listed file: "42_3.png" splits to
            // "3", so max becomes 4. A name that does not parse starts numbering at 1.
            if (formtype1 == 1 && new File(dpath).exists()) {
                File[] dfile = new File(dpath).listFiles(Filesfilter);
                if (dfile != null && dfile.length > 0) {
                    String fileName = dfile[dfile.length - 1].getName();
                    try {
                        max = Functions.IntegerTryParse(fileName.split("\\.")[0].split("_")[1]) + 1;
                        imagesCount++;
                    } catch (Exception ex) {
                        Log.e("error", ex.toString());
                        max = 1;
                    }
                }
            }


            // Move pending images into the order's folder with consecutive numbers
            File tempFile = new File(dpath + File.separator + "TmpFiles");
            // Each pending file is renamed to "<OrderId>_<max>.png", e.g. "42_0.png" and then
            // "42_1.png" for a new order 42.
            if (tempFile.isDirectory()) {
                File[] listFile = tempFile.listFiles();
                for (File imageFile : listFile) {
                    imageFile.renameTo(new File(dpath + File.separator + "/" + order.OrderId + "_" + max + ".png"));
                    imagesCount++;
                    max++;
                }
            }

            // ImagesCount is written with plain SQL built from two integers.
            String sql = "Update Orders set ImagesCount =" +
                    "'" + imagesCount + "' where OrderId = '" + order.OrderId + "'";
            DBVariables.database.execSQL(sql);

            // -1 is Activity.RESULT_OK. setFormType(1) makes any later Save on this form update
            // the stored order instead of inserting again.
            setResult(-1);
            setFormType(1);
            // When the payment dialog option is on, the dialog is shown instead of any frozen,
            // limit or success message.
            if (SystemOptions.retreiveSystemOptions("Invoice-AddPayment").equals("Y")) {
                ShowPaymentDialog(true);
            } else {
                if (order.OrderType.startsWith("I") && activeStatus == 'F' && SaveOnExceedMax) {
                    Functions.ScreenMessages(context, "الحساب مجمّد وتم حفظ الفاتورة", true);
                    return;
                } else if (order.OrderType.startsWith("I") && b) {
                    Functions.ScreenMessages(context, "تم حفظ الفاتورة لكن تجاوز هذا الزبون حده الأقصى", true);
                    return;
                }
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "SaveDone"), false);
            }

        } catch (Exception e) {
            // Only the message is logged; the user sees nothing, and any records already written
            // before the exception remain.
            Log.i("Error", "1 " + e.getMessage());
        }

    }

    /**
     * Widgets of one item row, stored as that row's view tag. text1 holds the item name, and its
     * tag holds the item id used for serials. The tag of text2 holds the row kind that Save tests
     * for "a_multiply", "a_Serial", "Note" and "bonus". text3 and text3_Qnt2 are the quantity
     * factors, text4 the price, and textSerial holds one serial per line.
     */
    public class ViewHolder {
        public AutoCompleteTextView text1;
        public TextView L_ItemName;
        public TextView L_Qnt;
        public TextView L_Note;
        public TextView L_bonus;
        public EditText txt_Note;
        public EditText txt_Bonus;
        public LinearLayout LayColor;
        public TextView text2;
        public TextView label_Qnt2;
        public EditText text3_Qnt2;
        public EditText text3;
        public EditText text4;
        public EditText text5;
        /**
         * Used only in unit-equivalence mode: ItemString resolves the item and ItemUnit selects
         * its equivalence; an empty ItemUnit aborts the save.
         */
        public String ItemUnit = "";
        public String ItemString = "";
        public String ItemId = "";
        public Spinner Spin_Color, Spin_Unit;
        public TextView textSerial;
        private MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4, mWatcher5, mWatcher6, mWatcher7;
    }

}
