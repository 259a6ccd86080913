/*
 * Builds and shows a dialog that either adds a new item or edits an existing one. Edit mode is
 * chosen when the passed string starts with AndVars.SEPT1. The constructor fills the fields, wires
 * the image picker, the item-type spinner and the Cancel and Done buttons, and does all its work
 * there. Done checks the Searcher-Add and Edit-Items options and validates the name, then writes
 * the item, its unit-equivalence row and its price row. When an item is added with an initial
 * quantity, Done also posts an opening purchase order, its detail line and a money entry debited
 * to the account from Get_or_Add_InitStorAccount. Callers read the outcome through isOK and
 * getName.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import java.util.concurrent.Callable;
import java.util.function.Function;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.ItemsTypes;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

public class ItemForm {

    /**
     * Field <
     */
    String Name = "";
    /**
     * Request code passed to startActivityForResult when picking an image, so the host activity's
     * onActivityResult must match on this value to receive the picture.
     */
    public static final int PICK_IMAGE = 1;
    boolean OK = false;
    /**
     * Set to "E" by the constructor when the passed string carries the edit prefix, and read again
     * inside the Done handler to pick the update path.
     */
    String Type = "A"; // A: Add item, E: Edit item
    /**
     * Read once when each instance is created, so a change to the option only takes effect for
     * dialogs opened afterwards; "Y" adds a unit-equivalence row and a unit name to the price row
     * on save.
     */
    private boolean EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent").equals("Y");

    /**
     * Field >
     */
    Context context;
    /**
     * Only assigned in edit mode; the add path builds its own id and never reads this field.
     */
    String ItemId;
    /**
     * Taken from the first field of the item's stored price data, or 1 when the item has none, and
     * reused as the price list of the row written on edit.
     */
    int PriceListId;

    public ItemForm() {
    }

    /**
     * The listener is invoked only after a successful add, at which point Name already holds the
     * new item string; edits and cancels never call it.
     */
    public ItemForm(Context context, String ItemString, Callable<Function> listener)  {
        Dialog dialog;
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_itemform);
        Spinner SpinItemType;

        // With unit equivalence on, the initial-quantity row is hidden, though its field is still
        // read on add and is then normally empty.
        if(EnableItemUnitEquiv){
            dialog.findViewById(R.id.lay_InitialQnt).setVisibility(View.GONE);
        }

        /// edit item
        if (ItemString.startsWith(AndVars.SEPT1)) {
            Type = "E";
            // One leading character is dropped to recover the item string, which is then both
            // shown for editing and used to look up the item id.
            String s = ItemString.substring(1);

            ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).setText(s); // string
            dialog.findViewById(R.id.dialog_Item_Spinner).setEnabled(false);
            ItemId = Items.getItemIdByItemString(s); // item Id
            String PriceListData = PriceLists.retreiveOneItemPrices(ItemId);
            // An item with no stored prices gets the defaults price list 1, sell 0 and buy 0,
            // joined with AndVars.SEP, so the split below always yields three parts.
            if (PriceListData.isEmpty()) {
                PriceListData = "1" + AndVars.SEP + "0" + AndVars.SEP + "0"; // PriceListId, Sell, Buy
            }
            String prop[] = PriceListData.split("" + AndVars.SEP);
            PriceListId = Functions.IntegerTryParse(prop[0]);

            ((Spinner) dialog.findViewById(R.id.dialog_Item_Spinner)).setSelection(PriceListId - 1);
            ((EditText) dialog.findViewById(R.id.dialog_txt_SellPrice)).setText(prop[1].trim());
            ((EditText) dialog.findViewById(R.id.dialog_txt_BuyPrice)).setText(prop[2].trim());
            // Unless Invoice-Cost is "Y", the buy price is masked as a password and disabled, so
            // the cost can be neither read nor changed here.
            if (!SystemOptions.retreiveSystemOptions("Invoice-Cost").equals("Y")) {
                ((EditText) dialog.findViewById(R.id.dialog_txt_BuyPrice)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ((EditText) dialog.findViewById(R.id.dialog_txt_BuyPrice)).setEnabled(false);
            }
            // In edit mode the stored initial quantity is only shown; the field is made
            // unfocusable and disabled because the edit path never writes it.
            String InitQnt = Items.GetInitialQntForItem(ItemId);
            ((EditText) dialog.findViewById(R.id.et_InitialQnt)).setText(InitQnt);
            ((EditText) dialog.findViewById(R.id.et_InitialQnt)).setFocusable(false);
            ((EditText) dialog.findViewById(R.id.et_InitialQnt)).setEnabled(false);

        } else {
            ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).setText(ItemString);
        }

        dialog.show();
        // Keeps the soft keyboard open while the dialog is up; Done switches it to hidden before
        // saving.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final FrameLayout btn_pic = (FrameLayout) dialog.findViewById(R.id.stores_table_additem);

        // The picture button is made visible only when editing, since the picked image must belong
        // to an existing item.
        if (Type.equals("E")) {
            btn_pic.setVisibility(View.VISIBLE);
        }
        btn_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /// Choose from Gallery
                Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                // The chooser offers ACTION_GET_CONTENT and adds the gallery pick as an extra
                // initial choice. The context must be an Activity, because the result is delivered
                // to it.
                Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                ((Activity) context).startActivityForResult(chooserIntent, PICK_IMAGE);
            }
        });

        /// Item Type Spinner
        SpinItemType = (Spinner) dialog.findViewById(R.id.dialog_Item_Spinner);
        Styling.MySpinnerAdapter dataAdapter = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, ItemsTypes.getAllItemsTypesString(), 1);

        // Outside taps no longer close the dialog, but the back key still does because the dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);

        // A Dialog holds only one dismiss listener, so this empty one is replaced by the one set
        // near the end of the constructor.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        SpinItemType.setAdapter(dataAdapter);

        /**
         * Click Cancel
         */
        ((Button) dialog.findViewById(R.id.dialog_Cancel)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setName("");
                dialog.dismiss();
                // Cancel clears the name and marks the form finished without writing anything.
                setOK(true);
            }
        });
        /**
         * Click Done
         */
        final Button btnDone = (Button) dialog.findViewById(R.id.dialog_Done);
        btnDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText txtItemstring;
                EditText txtBuyPrice, txtSellPrice, txtInitialQnt;
                Items theItem;
                double Buy = 0, Sell = 0, InitialQnt = 0;
                String ItemTypeString, ItemTypeId;

                // Searcher-Add values "Y" and "A" both permit saving; any other value reports the
                // add-permission message and leaves the dialog open.
                if ((SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y") || SystemOptions.retreiveSystemOptions("Searcher-Add").equals("A"))) {
                    if (SystemOptions.retreiveSystemOptions("Edit-Items").equals("")) {
                        // A blank Edit-Items option is written as 'Y' in the SystemOptions table,
                        // so the check right after passes on first use.
                        DBVariables.SQLQuery = "Update SystemOptions set OptionVal = 'Y',OptionId = '0060' where OptionDesc = 'Edit-Items';";
                        DBVariables.database.execSQL(DBVariables.SQLQuery);
                    }
                    if (SystemOptions.retreiveSystemOptions("Edit-Items").equals("Y")) {

                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        txtItemstring = (EditText) dialog.findViewById(R.id.dialog_txt_Quantity);
                        txtSellPrice = (EditText) dialog.findViewById(R.id.dialog_txt_SellPrice);
                        txtBuyPrice = (EditText) dialog.findViewById(R.id.dialog_txt_BuyPrice);
                        txtInitialQnt = (EditText) dialog.findViewById(R.id.et_InitialQnt);

                        ((FrameLayout) dialog.findViewById(R.id.stores_table_additem)).setVisibility(View.VISIBLE);

                        if (Type.equals("E")) {
                            theItem = new Items();
                            theItem.retreiveItem(ItemId);

                            theItem.ItemString = ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).getText().toString();
                            // A blank name, another item's name and names containing "*" are
                            // rejected before Update(), as when adding, so nothing is written.
                            if (theItem.ItemString.trim().equals("")) {
                                Functions.ScreenMessages(context, "الرجاء إدخال اسم للصنف", true);
                                return;
                            }
                            // A name owned by the same item is allowed, so saving an unchanged or
                            // case-adjusted name of its own does not count as a duplicate.
                            String Item = Items.getItemIdByItemString(theItem.ItemString);
                            if (!Item.equals("") && !Item.equals(theItem.ItemId)) {
                                Functions.ScreenMessages(context, "اسم الصنف موجود سابقاً", true);
                                return;
                            }
                            if (theItem.ItemString.contains("*")) {
                                Functions.ScreenMessages(context, "يمنع ادخال الرموز في اسم الصنف", true);
                                return;
                            }
                            theItem.Update();

                            double BuyPrice = 0, SellPrice = 0;
                            // Blank price fields become 0.0; any other text goes through
                            // DoubleTryParse.
                            BuyPrice = txtBuyPrice.getText().toString().trim().equals("") ? 0.0 : Functions.DoubleTryParse(txtBuyPrice.getText().toString());
                            SellPrice = txtSellPrice.getText().toString().trim().equals("") ? 0.0 : Functions.DoubleTryParse(txtSellPrice.getText().toString());

                            if (EnableItemUnitEquiv) {
                                // The unit row for the fixed unit name is looked up; an Id of 0
                                // means none exists yet, so it is inserted rather than updated.
                                ItemUnitEquivalent itemUnitEquivalent = ItemUnitEquivalent.retreiveItem(theItem.ItemId, "حبة");
                                itemUnitEquivalent.ItemUnit = "حبة";
                                itemUnitEquivalent.Quantity = 1.0;
                                itemUnitEquivalent.Barcode = "";
                                itemUnitEquivalent.theItemId = theItem.ItemId;

                                if (itemUnitEquivalent.Id == 0) itemUnitEquivalent.Insert();
                                else itemUnitEquivalent.Update();
                            }

                            ItemsPrices itemsPrices = new ItemsPrices();
                            itemsPrices.ItemId = ItemId;
                            if (EnableItemUnitEquiv) {
                                itemsPrices.ItemUnit = "حبة";
                            }
                            itemsPrices.PriceListId = PriceListId;
                            itemsPrices.BuyPrice = BuyPrice;
                            itemsPrices.SellPrice = SellPrice;

                            // quotes in the item id are doubled so the condition stays a single literal
                            String count = MySqlGlobal.getval("count(*)", "ItemsPrices"
                                    , "pricelistid = '" + itemsPrices.PriceListId + "' AND itemid = '" + itemsPrices.ItemId.replace("'", "''") + "'");
                            // A count other than "0" means a price row already exists for this
                            // item and price list, so it is updated; otherwise a new row is
                            // inserted.
                            if (!count.trim().equals("0")) itemsPrices.Update();
                            else itemsPrices.Insert();


                        } /**
                         * Add item
                         */
                        else {
                            // The add path repeats the blank and duplicate-name checks, but any
                            // existing match is rejected since the item has no id yet.
                            if (txtItemstring.getText().toString().trim().equals("")) {
                                Functions.ScreenMessages(context, "الرجاء إدخال اسم للصنف", true);
                                return;
                            }
                            String Item = Items.getItemIdByItemString(txtItemstring.getText().toString());
                            if (!Item.equals("")) {
                                Functions.ScreenMessages(context, "اسم الصنف موجود سابقاً", true);
                                return;
                            }

                            /**
                             * Item Type
                             */
                            ItemTypeString = SpinItemType.getSelectedItem().toString();
                            // The selected type text is mapped back to its ItemTypeId; an empty
                            // result means no valid type was chosen and the add stops.
                            ItemTypeId = MySqlGlobal.getval("ItemTypeId", "ItemsTypes", "ItemTypeString", ItemTypeString);

                            if (ItemTypeId.trim().equals("")) {
                                Functions.ScreenMessages(context, "الرجاء إختيار نوع الصنف", true);
                                return;
                            }

                            theItem = new Items();
                            // New item ids are "A" plus AndVars.SEP plus the name, so an item
                            // named "Pen" gets "A" + SEP + "Pen".
                            theItem.ItemId = "A" + AndVars.SEP + txtItemstring.getText().toString();
                            theItem.ItemString = txtItemstring.getText().toString();
                            if (theItem.ItemString.contains("*")) {
                                Functions.ScreenMessages(context, "يمنع ادخال الرموز في اسم الصنف", true);
                                return;
                            }
                            theItem.ItemType = ItemTypeId;
                            Buy = txtBuyPrice.getText().toString().trim().equals("") ? 0.0 : Functions.DoubleTryParse(txtBuyPrice.getText().toString());
                            Sell = txtSellPrice.getText().toString().trim().equals("") ? 0.0 : Functions.DoubleTryParse(txtSellPrice.getText().toString());
                            // The opening purchase is posted only if the item insert succeeded and
                            // an initial quantity was typed. A failed insert, such as an id left by
                            // a renamed item, is reported and keeps the dialog open.
                            boolean res;
                            try {
                                res = theItem.Insert();
                            } catch (Exception ex) {
                                res = false;
                            }
                            if (!res) {
                                Functions.ScreenMessages(context, "لم يتم إضافة الصنف", true);
                                return;
                            }
                            if (res) {
                                if (!txtInitialQnt.getText().toString().isEmpty()) {
                                    Orders BuyInOrder = new Orders();
                                    // The opening purchase is booked against the account looked up
                                    // by the given name, with order type "IBuy" and the current
                                    // user id wrapped in commas.
                                    BuyInOrder.theAccountId = Accounts.getAccountIdByAccString("رأس مال الشركة");
                                    BuyInOrder.OrderType = "IBuy";
                                    BuyInOrder.ManualId = "BuyInvoice";
                                    BuyInOrder.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
                                    // The current Type-Counter becomes the order's print note and
                                    // is then incremented, e.g. "41" is stored and the counter
                                    // becomes 42. A blank or non-numeric counter counts as 0.
                                    BuyInOrder.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");
                                    // The order is inserted first so that BuyInOrder.OrderId and
                                    // OrderDate are available to the detail line and money entry
                                    // below.
                                    BuyInOrder.Insert();
                                    SystemOptions.Update("Type-Counter",
                                            (Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1) + "");

                                    InitialQnt = 0;
                                    try {
                                        // If parsing throws, InitialQnt keeps 0, so the detail
                                        // line is still written with a zero quantity.
                                        InitialQnt = Functions.DoubleTryParse(txtInitialQnt.getText().toString());
                                    } catch (Exception ex) {
                                    }

                                    OrdersDet OrderDet = new OrdersDet();
                                    // The opening order has this single detail line, so its DetId
                                    // is fixed at 1.
                                    OrderDet.DetId = 1;
                                    OrderDet.theItemId = theItem.ItemId;
                                    OrderDet.Quantity = InitialQnt;
                                    OrderDet.Price = Buy;
                                    OrderDet.theOrderId = BuyInOrder.OrderId;
                                    OrderDet.theUserId = (int) UserParameter.CurrentUser.UserId;
                                    // The stock enters the current user's default store, parsed
                                    // with IntegerTryParse.
                                    OrderDet.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
                                    OrderDet.InsertWithDetId();

                                    Money theMoney = new Money();
                                    theMoney.MoneyNotes1 = "M" + BuyInOrder.OrderId;
                                    theMoney.MoneyString = "فاتورة ";
                                    theMoney.MoneyDate = BuyInOrder.OrderDate;
                                    theMoney.MoneyType = Enums.MoneyType.ByHand.toString();

                                    MoneyDet DebitMoneyDet = new MoneyDet();
                                    DebitMoneyDet.MoneyDetString = "";
                                    DebitMoneyDet.MoneyDetType = "";

                                    theMoney.MoneyString += "شراء";
                                    DebitMoneyDet.theAccountId = Get_or_Add_InitStorAccount();
                                    // The debit equals price times quantity, e.g. buy 2.5 and
                                    // quantity 4 give 10.0.
                                    DebitMoneyDet.MoneyPos = OrderDet.Price * OrderDet.Quantity;
                                    DebitMoneyDet.theInvoiceId = BuyInOrder.OrderId;

                                    // The money header is inserted before its detail because
                                    // DebitMoneyDet needs the generated MoneyId.
                                    theMoney.Insert();

                                    AndroidMoney theandroidMoney = new AndroidMoney("Money_A", theMoney.MoneyId);
                                    theandroidMoney.Insert();

                                    DebitMoneyDet.MoneyId = theMoney.MoneyId;
                                    DebitMoneyDet.InsertWithDetId();
                                }
                            }

                            // A brand-new item has no unit row yet, so one is inserted directly
                            // with quantity 1.0 and an empty barcode.
                            if (EnableItemUnitEquiv) {
                                ItemUnitEquivalent itemUnitEquivalent = new ItemUnitEquivalent();
                                itemUnitEquivalent.ItemUnit = "حبة";
                                itemUnitEquivalent.Quantity = 1.0;
                                itemUnitEquivalent.Barcode = "";
                                itemUnitEquivalent.theItemId = theItem.ItemId;

                                itemUnitEquivalent.Insert();
                            }

                            ItemsPrices itemsPrices = new ItemsPrices();
                            if (EnableItemUnitEquiv) {
                                itemsPrices.ItemUnit = "حبة";
                            }
                            itemsPrices.ItemId = theItem.ItemId;
                            // New items always get their prices in price list 1, whatever list the
                            // spinner shows.
                            itemsPrices.PriceListId = 1;
                            itemsPrices.BuyPrice = Buy;
                            itemsPrices.SellPrice = Sell;
                            itemsPrices.Insert();

                            Functions.ScreenMessages(context, "تم إضافة الصنف", false);
                            setOK(true);
                            setName(theItem.ItemString);
                            // The listener runs before the dismissal below, whose dismiss listener
                            // clears Name and sets OK again.
                            if (listener != null) {
                                try {
                                    listener.call();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Without edit permission the handler returns before dismiss, so the
                        // dialog stays open.
                        Functions.ScreenMessages(context, "ليس لديك صلاحية لتعديل الصنف", true);
                        return;
                    }
                } else {
                    Functions.ScreenMessages(context, "ليس لديك صلاحية لإضافة صنف", true);
                    return;
                }
                // Reached only after a successful edit or add, since every failure path returns
                // earlier.
                dialog.dismiss();

            }
        });

        // Runs on every dismissal, including the ones after Cancel and Done and a back-key cancel,
        // leaving Name empty and OK true.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                setName("");
                setOK(true);

            }
        });

        // In the default version the item-type row is hidden, so the spinner keeps its first entry
        // for the add path.
        if (Functions.isDefaultVersion(context)){
             dialog.findViewById(R.id.ItemTypeLayout).setVisibility(View.GONE);
        }

        Functions.OverrideFonts(context, (View) btnDone.getParent());

    }

    /**
     * Const <
     */
    public ItemForm(Context con, String ItemString) {
        this(con, ItemString,  null);
    }
    /**
     * Const >
     */

    /**
     * Property <
     */
    public boolean isOK() {
        return OK;
    }

    public void setOK(boolean isOK) {
        this.OK = isOK;
    }

    public String getName() {
        return Name;
    }

    public void setName(String s) {
        this.Name = s;
    }
    /**
     * Property >
     */

    /**
     * Methods <
     */
    private String Get_or_Add_InitStorAccount() {
        // Returns the id of the account with this name, creating it with type 1 and ChRange 1 when
        // it is missing. After a successful insert the id is read back by name. An empty string is
        // returned when the insert fails, and the debit line then carries an empty account id.
        String Id = Accounts.getAccountIdByAccString("حساب المخزن الافتتاحي");
        if (!Id.isEmpty()) return Id;
        Accounts InitStor = new Accounts();
        // The new account id is "A" plus AndVars.SEPD2 plus the account name.
        InitStor.AccountId = "A" + AndVars.SEPD2 + "حساب المخزن الافتتاحي";
        InitStor.AccountString = "حساب المخزن الافتتاحي";
        InitStor.AccountType = 1;
        InitStor.ChRange = 1;
        if (InitStor.Insert()) {
            Id = Accounts.getAccountIdByAccString("حساب المخزن الافتتاحي");
            return Id;
        } else {
            return "";
        }
    }
    /**
     * Methods >
     */

}
