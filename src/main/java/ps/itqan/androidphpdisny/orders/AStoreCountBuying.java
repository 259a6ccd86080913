/*
 * Lets a user create, save, print and delete a sale order for one metered item. The user picks an
 * account, then an item and serial, and types the readings and price; the form derives the
 * quantity, subtotal and balances from them. Each edit to a watched field runs
 * MutableWatcher.afterTextChanged, which fills txt_Diff, txt_SubTot, txt_GetTotal and
 * txt_TotalEdt, and through GetMinValRosoom it also builds mingazdet, rosomgazdet, GMinVal and
 * GRosom. Save reads those results, calls SaveDof3a first so that the payment record's id can
 * become the main line's RefId, and then inserts or updates the order and its money records. Print
 * turns the saved odet and the current field text into rows for one or two Bluetooth printers,
 * loaddata stops the watcher from re-entering itself, and AddData picks insert or update.
 */
package ps.itqan.androidphpdisny.orders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;

/**
 * Shows two screens in turn: the form in SLMain and the picker list in SLayoutAccoutItems. The
 * Choose methods swap to the picker, and a row click or Back swaps back to the form.
 */
public class AStoreCountBuying extends Activity {

    /**
     * Starts true and is cleared once an order is loaded or saved. Save then calls order.Update
     * instead of order.Insert, so saving twice does not add a second order.
     */
    private boolean AddData = true;
    /**
     * Read once when the activity is built. Element 0 is the item id used for rosomgazdet and
     * element 1, when present, is the item id used for mingazdet. A blank element turns that extra
     * line off, and String.split drops trailing empty parts, so "X|" gives one element.
     */
    private String[] StoreCountGazID = SystemOptions.retreiveSystemOptions("ItemsID-GAZ-StoreCount").split("\\|");
    private OrdersDet mingazdet = null, rosomgazdet = null;
    /**
     * Re-entry guard for MutableWatcher.afterTextChanged. It is true while the activity loads and
     * while the watcher writes its own output fields, so those writes do not start another
     * recalculation.
     */
    private boolean loaddata = true;
    /**
     * Set by GetMinValRosoom on every recalculation. 0 means the option is not configured, -1
     * means it is configured but gave nothing, and a positive value is the amount added. Print
     * reads both.
     */
    private Double GMinVal = 0.0, GRosom = 0.0;
    private Context context;
    private ArrayList<String> ListAccounts, ListItems;
    private  ArrayList<MoneyDet> ListMdets;
    /**
     * Main detail line, always saved with DetId 1. It is filled from the loaded order in onCreate
     * or from the form in Save, and Print uses its fields, so Print shows values as of the last
     * save or load.
     */
    OrdersDet odet = new OrdersDet();
    /**
     * Serial of the chosen item row. It is stored in odet.Col5, shown on the second line of
     * btn_Items, and compared in inflateLayoutInScroll to mark the selected row.
     */
    String SelectedSerial = "";
    private ScrollView SLayoutAccoutItems, SLMain;
    private LinearLayout LayoutVis, LayoutAccoutItems;
    private Button btn_Save, btn_Delete, btn_Print, btn_Account, btn_Items;
    private EditText txt_SubTot, txt_GetTotal, txt_TotalEdt, txt_Qist, txt_Dof3a, txt_Search, txt_PreRead, txt_CurrRead, txt_PrevMoney, txt_Diff, txt_Price;
    private Orders order;
    private Money money;
    private TextView txt_Total, Label;
    /**
     * Shared by the search filter, inflateLayoutInScroll and MutableWatcher.onClick. Each of them
     * overwrites it before use, so it carries no state between calls.
     */
    private ViewHolder viewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.astore_count_buying);
        context = this;
        SLMain = (ScrollView) findViewById(R.id.AStoreCount__Scroll_Main);
        SLayoutAccoutItems = (ScrollView) findViewById(R.id.AStoreCount__Scroll_AccItem);
        LayoutAccoutItems = (LinearLayout) findViewById(R.id.AStoreCount__LScroll_AccItem);
        LayoutVis = (LinearLayout) findViewById(R.id.AStoreCount_LayoutVis);

        btn_Account = (Button) findViewById(R.id.AStoreCount_Btn_AddAccount);
        btn_Items = (Button) findViewById(R.id.AStoreCount_Btn_AddItem);

        btn_Save = (Button) findViewById(R.id.btn_Save);
        btn_Delete = (Button) findViewById(R.id.btn_Delete);
        btn_Print = (Button) findViewById(R.id.btn_Print);

        txt_PreRead = (EditText) findViewById(R.id.AStoreCount_Prev_Read);
        txt_CurrRead = (EditText) findViewById(R.id.AStoreCount_Curr_Read);
        txt_Price = (EditText) findViewById(R.id.AStoreCount_Price);
        txt_Diff = (EditText) findViewById(R.id.AStoreCount_Diff);
        txt_Dof3a = (EditText) findViewById(R.id.AStoreCount_Dof3a);

        txt_SubTot = (EditText) findViewById(R.id.AStoreCount_SubTotal);
        txt_GetTotal = (EditText) findViewById(R.id.AStoreCount_GetTotal);
        txt_Qist = (EditText) findViewById(R.id.AStoreCount_Qist);
        txt_TotalEdt = (EditText) findViewById(R.id.AStoreCount_Total);
        txt_PrevMoney = (EditText) findViewById(R.id.AStoreCount_Prev_Money);
        txt_Search = (EditText) findViewById(R.id.AStoreCount_Search);
        txt_Total = (TextView) findViewById(R.id.AStoreCount_totalAll);
        Label = (TextView) findViewById(R.id.AStoreCount_label);

        // Each entry holds a display name and an account id separated by AndVars.SEPD2.
        // ChooseAccount splits them into those two parts.
        ListAccounts = Accounts.getOrderOneItemAccount();
        // A single watcher class serves all five inputs, so editing any reading, the price, the
        // payment or the previous balance recalculates every derived field.
        txt_PreRead.addTextChangedListener(new MutableWatcher());
        txt_CurrRead.addTextChangedListener(new MutableWatcher());
        txt_Price.addTextChangedListener(new MutableWatcher());
        txt_Dof3a.addTextChangedListener(new MutableWatcher());
        txt_PrevMoney.addTextChangedListener(new MutableWatcher());

        order = new Orders();
        money = new Money();
        ListMdets = new ArrayList<>();

        Bundle b = getIntent().getExtras();
        // Edit mode runs only when the launching intent carries an "OrderId" extra. Otherwise the
        // activity starts a new order.
        if (b != null && b.getString("OrderId") != null) {
            order.retreiveOrder(b.getString("OrderId"));
            btn_Account.setText(Accounts.getAccountString(order.theAccountId));
            btn_Account.setTag(order.theAccountId);
            Label.setText("فاتورة بيع رقم (" + order.OrderId + ")");

            // Only the first returned detail fills the form. The other saved lines are rebuilt by
            // GetMinValRosoom when the watcher runs.
            List<OrdersDet> odets = OrdersDet.retreiveAllByOrderId("" + order.OrderId);
            if (odets.size() > 0) {
                odet = odets.get(0);
                SelectedSerial = odet.Col5;
                btn_Items.setText(Items.getItemString(odet.theItemId) + "\n" + SelectedSerial);
                btn_Items.setTag(odet.theItemId);
                txt_PreRead.setText("" + odet.Col2);
                txt_CurrRead.setText("" + odet.Col3);
                // The tag holds odet.Col6. Save writes it back, and Print shows it in the
                // previous-reading date cell.
                txt_PreRead.setTag(odet.Col6);
                // Turning the guard off before txt_Price is set makes that setText run the watcher
                // with both readings in place. The watcher fills txt_SubTot, which the
                // txt_PrevMoney calculation below reads; without this step txt_SubTot would still
                // be empty there.
                loaddata = false;
                txt_Price.setText("" + odet.Price);

                // Loading the account's items here lets ChooseItem work in edit mode without first
                // choosing the account again.
                ListItems = Items.getOneStoreCount(order.theAccountId);
                // RefId links the detail line to the payment record that SaveDof3a wrote. The
                // first of that record's lines is the account side, whose MoneyNeg holds the
                // payment amount.
                ListMdets = MoneyDet.retreiveMoneyDetList("" + odet.RefId);
                if (ListMdets.size() > 0) {
                    txt_Dof3a.setText("" + ListMdets.get(0).MoneyNeg);
                    // Loading the money record sets money.MoneyId, so a later SaveDof3a updates
                    // this record instead of inserting one, and Delete can remove it.
                    money.retreiveMoney("" + ListMdets.get(0).MoneyId);
                }

                Double prevM = Money.TotalMoneyByCurr(order.theAccountId, "1", "1");

                Double Q = 0.0;
                if (btn_Account.getTag() != null) {
                    Q = Functions.DoubleTryParse(Accounts.getAccountTel3(btn_Account.getTag().toString()));
                }
                // The value from getAccountTel3 is capped at the account's balance. For example, a
                // balance of 30 against 50 gives 30, and a balance of 80 against 50 gives 50.
                Q = prevM < Q ? prevM : Q;
                txt_Qist.setText(Functions.DoubleFormat(Q, 2));

                try {
                    // Adds the stored payment back and subtracts the subtotal the watcher just
                    // produced. Setting this watched field runs the watcher again, so txt_TotalEdt
                    // picks up the txt_Qist value set above.
                    txt_PrevMoney.setText(Functions.DoubleFormat(prevM + Functions.DoubleTryParse(txt_Dof3a.getText().toString()) - Functions.DoubleTryParse(txt_SubTot.getText().toString()), 2));
                } catch (Exception e) {
                }
            }
            LayoutVis.setVisibility(View.VISIBLE);
            btn_Save.setVisibility(View.VISIBLE);
            btn_Print.setVisibility(View.VISIBLE);
            btn_Delete.setVisibility(View.VISIBLE);
            // Cleared even when the order has no detail lines, so Save will update this order
            // rather than insert a new one.
            AddData = false;
        } else {
            // A new order starts with the form and the action buttons hidden.
            // MutableWatcher.onClick shows them once both the account and the item buttons carry a
            // tag.
            LayoutVis.setVisibility(View.GONE);
            btn_Save.setVisibility(View.GONE);
            btn_Print.setVisibility(View.GONE);
            btn_Delete.setVisibility(View.GONE);
        }

        // Shows a picker row when the query appears in its name, its id tag or its second text,
        // and hides it otherwise. The match is case-sensitive, and an empty query shows every row
        // because contains("") is true.
        txt_Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                for (int i = 0; i < LayoutAccoutItems.getChildCount(); i++) {
                    viewHolder = (ViewHolder) LayoutAccoutItems.getChildAt(i).getTag();
                    if (viewHolder.text1.getText().toString().contains(s.toString()) || viewHolder.text1.getTag().toString().contains(s.toString()) || viewHolder.text2.getText().toString().contains(s.toString())) {
                        LayoutAccoutItems.getChildAt(i).setVisibility(View.VISIBLE);
                    } else {
                        LayoutAccoutItems.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Functions.OverrideFonts(context, findViewById(android.R.id.content));

        // For a new order the guard stayed true through onCreate, so no recalculation ran during
        // setup. From here on, edits recalculate.
        loaddata = false;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        txt_CurrRead.requestFocus();
    }

    /**
     * Asks for confirmation first. The callback does nothing unless the order has an id, then
     * deletes the order, its detail lines and, if one was loaded or saved, the payment record with
     * its lines.
     */
    public void Delete(View v) {
        Alertdialog alertdialog = new Alertdialog(context, "هل تود الحذف", "", R.drawable.alert);
        alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
            @Override
            public Void call() {
                if (order.OrderId != 0) {
                    Orders.Delete("" + order.OrderId);
                    OrdersDet.Delete("" + order.OrderId);
                    if (money.MoneyId != 0) {
                        MoneyDet.DeleteByMoneyId("" + money.MoneyId);
                        Money.DeleteByMoneyID("" + money.MoneyId);
                    }
                    Functions.ScreenMessages(context, "تم الحذف", false);
                    // With the picker hidden, this leaves the activity.
                    onBackPressed();
                }
                return null;
            }
        });
        alertdialog.setNegativeButton("إلغاء");
        alertdialog.show();

    }

    /**
     * Checks run in a fixed order: Bluetooth on, order saved, account set, item set. The first
     * failing check shows a message and stops.
     */
    public void Print(View v) {
        try {
            if (!Bluetooth.isEnabled()) {
                Functions.ScreenMessages(context, "الرجاء تشغيل البلوتوث", true);
                return;
            }
            if (order.OrderId == 0) {
                Functions.ScreenMessages(context, "الرجاء تأكيد الحفظ أولاً", true);
                return;
            }

            if (btn_Account.getTag() == null) {
                Functions.ScreenMessages(context, "الرجاء أدخل اسم الحساب", true);
                return;
            }
            if (btn_Items.getTag() == null) {
                Functions.ScreenMessages(context, "الرجاء اختيار الصنف", true);
                return;
            }

            Accounts acc = new Accounts();
            acc.retreiveAccount(btn_Account.getTag().toString());

            // Each row holds four strings: cell texts joined by AndVars.SEPD2, one SEPD2-joined
            // number per cell, a size, and a style flag such as "Line" or "Border2" (empty for
            // none), all handed to Bluetooth.PrintStoreCount.
            ArrayList<String[]> PrintList = new ArrayList<>();
            PrintList.add(new String[]{"فاتورة", "270", "45", ""});
            PrintList.add(new String[]{"الإسم  " + AndVars.SEPD2 + btn_Account.getText() + AndVars.SEPD2 + "# المشترك  " + AndVars.SEPD2 + btn_Account.getTag(), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            // An address such as "A - B - C" prints only "A" and "B". An address without "-" goes
            // wholly into the first cell and leaves the second blank.
            if (acc.AccountAddress.contains("-")) {
                PrintList.add(new String[]{"المدينة  " + AndVars.SEPD2 + acc.AccountAddress.split("-")[0].trim() + AndVars.SEPD2 + "البناية " + AndVars.SEPD2 + acc.AccountAddress.split("-")[1].trim(), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            } else {
                PrintList.add(new String[]{"المدينة  " + AndVars.SEPD2 + acc.AccountAddress + AndVars.SEPD2 + "البناية " + AndVars.SEPD2 + "", "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            }
            PrintList.add(new String[]{"# الطابق  " + AndVars.SEPD2 + acc.NameTels + AndVars.SEPD2 + "# الشقة  " + AndVars.SEPD2 + acc.Email, "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            // The item button text is "name\nserial". Splitting with limit -1 keeps an empty
            // serial, so index 1 exists even when the serial is blank.
            PrintList.add(new String[]{"# العداد  " + AndVars.SEPD2 + btn_Items.getText().toString().split("\n", -1)[1] + AndVars.SEPD2 + "تاريخ الفاتورة  " + AndVars.SEPD2 + Functions.DateOnlytoString(order.GetDate), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            PrintList.add(new String[]{"تاريخ ق. سابقة  " + AndVars.SEPD2 + (txt_PreRead.getTag() != null ? txt_PreRead.getTag().toString() : "-----") + AndVars.SEPD2 + "تاريخ ق. الحالية  " + AndVars.SEPD2 + Functions.DateOnlytoString(order.GetDate), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            PrintList.add(new String[]{"اسم الصنف" + AndVars.SEPD2 + "ق. سابقة" + AndVars.SEPD2 + "ق. حالية" + AndVars.SEPD2 + "كمية" + AndVars.SEPD2 + "سعر" + AndVars.SEPD2 + "مجموع", "20" + AndVars.SEPD2 + "190" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "360" + AndVars.SEPD2 + "425" + AndVars.SEPD2 + "480", "20", "Line"});
            // The amount is the raw product of the saved quantity and price, unformatted. For
            // example, 30 × 2.0 prints 60.0.
            PrintList.add(new String[]{(btn_Items.getText().toString().split("\n")[0]) + AndVars.SEPD2 + odet.Col2 + AndVars.SEPD2 + odet.Col3 + AndVars.SEPD2 + odet.Quantity + AndVars.SEPD2 + odet.Price + AndVars.SEPD2 + (odet.Quantity * odet.Price), "20" + AndVars.SEPD2 + "190" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "360" + AndVars.SEPD2 + "425" + AndVars.SEPD2 + "480", "20", "Line"});
            PrintList.add(new String[]{"مجموع " + AndVars.SEPD2 + (odet.Quantity * odet.Price), "420" + AndVars.SEPD2 + "480", "20", "Line"});

            // The installment row is printed only when the installment is non-zero. The top-up item
            // may be unset (the option blank or "X|"), as GetMinValRosoom allows.
            boolean PrintQist = Functions.DoubleTryParse(txt_Qist.getText().toString()) != 0;
            String tmpstring = Items.getItemString(StoreCountGazID.length > 1 ? StoreCountGazID[1] : "") + AndVars.SEPD2 + ((GMinVal == -1) ? "-----" : GMinVal);
            // Only a positive GMinVal keeps the item name and amount. Zero or -1 is replaced by
            // two blank cells, so the "-----" text above never reaches the row.
            tmpstring = GMinVal <= 0 ? " " + AndVars.SEPD2 + " " : tmpstring;
            PrintList.add(new String[]{tmpstring + AndVars.SEPD2 + (PrintQist ? "أقساط  " + AndVars.SEPD2 + txt_Qist.getText() : " " + AndVars.SEPD2 + " "), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});

            tmpstring = Items.getItemString(StoreCountGazID[0]) + AndVars.SEPD2 + ((GRosom == -1) ? "-----" : GRosom);
            // Same rule as for GMinVal: GRosom must be positive to print, and otherwise two blank
            // cells take its place.
            tmpstring = GRosom <= 0 ? " " + AndVars.SEPD2 + " " : tmpstring;
            PrintList.add(new String[]{tmpstring + AndVars.SEPD2 + "م. فاتورة " + AndVars.SEPD2 + txt_SubTot.getText(), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});
            PrintList.add(new String[]{"رصيد سابق " + AndVars.SEPD2 + txt_PrevMoney.getText() + AndVars.SEPD2 + "الصافي " + AndVars.SEPD2 + txt_TotalEdt.getText(), "20" + AndVars.SEPD2 + "140" + AndVars.SEPD2 + "330" + AndVars.SEPD2 + "450", "20", ""});

            PrintList.add(new String[]{"المبلغ للدفع", "230", "35", "Border2"});
            // The amount to pay is the previous balance plus the invoice subtotal, both parsed
            // back from the field text. For example, 25 + 60 prints 85.0.
            PrintList.add(new String[]{"" + (Functions.DoubleTryParse(txt_PrevMoney.getText().toString()) + Functions.DoubleTryParse(txt_SubTot.getText().toString())), "230", "35", ""});

            PrintList.add(new String[]{"الدفعة " + AndVars.SEPD2 + txt_Dof3a.getText(), "20" + AndVars.SEPD2 + "140", "20", ""});
            PrintList.add(new String[]{"الباقي " + AndVars.SEPD2 + txt_TotalEdt.getText().toString(), "20" + AndVars.SEPD2 + "140", "20", ""});
            PrintList.add(new String[]{"", "", "", ""});

            // Takes up to two printer addresses from the "Mac-Address" option, split on
            // AndVars.SEP. The same rows go to the first printer and, if listed, to the second;
            // further entries are ignored.
            String[] MacAddresses = SystemOptions.retreiveSystemOptions("Mac-Address").split("" + AndVars.SEP);
            Bluetooth.PrintStoreCount(PrintList, MacAddresses[0]);
            if (MacAddresses.length > 1)
                Bluetooth.PrintStoreCount(PrintList, MacAddresses[1]);
        } catch (Exception ee) {
            Log.i("Error", "Print " + ee.getMessage());
            Functions.ScreenMessages(context, "حدث خطأ أثناء الطباعة", true);
        }
    }

    public void Save(View v) {
        try {
            // With no account chosen, the user's DefCapitalAcc is used, or "11" when that value is
            // "0".
            if (btn_Account.getTag() == null) {
                btn_Account.setTag(UserParameter.CurrentUser.DefCapitalAcc.equals("0") ? "11" : UserParameter.CurrentUser.DefCapitalAcc);
            }
            if (btn_Account.getTag() == null) {
                Functions.ScreenMessages(context, "الرجاء إختيار اسم الحساب", true);
                return;
            }
            if (btn_Items.getTag() == null) {
                Functions.ScreenMessages(context, "الرجاء إختيار اسم الصنف", true);
                return;
            }

            // The order type is fixed to "ISell", so the "ISell" branches below are the ones that
            // run and the invoice money line gets MoneyNeg.
            order.OrderType = "ISell";
            order.ManualId = "بيع صنف عداد";
            order.theAccountId = btn_Account.getTag().toString();
            order.theUserId = "," + UserParameter.CurrentUser.UserId + ",";

            // Blank readings keep whatever Col2 and Col3 already held. The quantity comes from
            // txt_Diff as the watcher left it and becomes 0 when blank; Save does not compute it
            // again.
            odet.DetId = 1;
            odet.Col5 = SelectedSerial;
            if (txt_PreRead.getTag() != null)
                odet.Col6 = txt_PreRead.getTag().toString();
            if (!txt_PreRead.getText().toString().equals("")) {
                odet.Col2 = Functions.DoubleTryParse(txt_PreRead.getText().toString());
            }
            if (!txt_CurrRead.getText().toString().equals("")) {
                odet.Col3 = Functions.DoubleTryParse(txt_CurrRead.getText().toString());
            }
            if (!txt_Diff.getText().toString().equals("")) {
                odet.Quantity = Functions.DoubleTryParse(txt_Diff.getText().toString());
            } else {
                odet.Quantity = 0.0;
            }
            if (!txt_Price.getText().toString().trim().equals("")) {
                odet.Price = Functions.DoubleTryParse(txt_Price.getText().toString());
            } else {
                odet.Price = 0.0;
            }
            odet.theItemId = btn_Items.getTag().toString();

            order.OrderNote = "";

            // Must run before RefId is set. SaveDof3a inserts, updates or removes the payment
            // record and leaves money.MoneyId at its id, or at 0 when there is no payment.
            SaveDof3a();
            odet.RefId = (int) money.MoneyId;
            if (AddData) {
                // The steps after this rely on order.OrderId holding the new order's id once
                // Insert returns: the money notes text and the detail lines use it.
                order.Insert();
                if (order.OrderType.startsWith("I")) {
                    // Adds a second money record for the invoice itself, with notes "M" followed
                    // by the order id, and one line that puts the subtotal on the account found by
                    // name.
                    Money M_ = new Money();
                    M_.MoneyNotes1 = "M" + order.OrderId;
                    M_.MoneyString = "فاتورة ";
                    M_.MoneyDate = order.OrderDate;
                    M_.MoneyType = Enums.MoneyType.ByHand.toString();

                    MoneyDet MDet_ = new MoneyDet();
                    MDet_.MoneyDetString = "";
                    MDet_.MoneyDetType = "";
                    if (order.OrderType.startsWith("IBuy")) {
                        M_.MoneyString += "شراء";
                        MDet_.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                        MDet_.MoneyPos = Functions.DoubleTryParse(txt_SubTot.getText().toString());
                    } else if (order.OrderType.startsWith("ISell")) {
                        M_.MoneyString += "بيع";
                        MDet_.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                        MDet_.MoneyNeg = Functions.DoubleTryParse(txt_SubTot.getText().toString());
                    }
                    M_.Insert();
                    new AndroidMoney("Money", M_.MoneyId).Insert();
                    MDet_.MoneyId = M_.MoneyId;
                    MDet_.InsertWithDetId();
                }
                // The counter advances only for new orders. A blank or non-numeric stored value
                // counts as 0.
                SystemOptions.Update("Type-Counter", "" + (Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1));
            } else {
                order.Update();
                // The detail lines are removed here and all of them are inserted again below with
                // DetIds 1 to 3, so an edit never leaves duplicates.
                OrdersDet.Delete("" + order.OrderId);

                Money M_ = new Money();
                // Finds the invoice money record by order id and refreshes its text and subtotal
                // line for the edited values.
                M_.retreiveMoneyByOrderId("" + order.OrderId);
                M_.Delete("" + M_.MoneyId);

                M_.MoneyNotes1 = "M" + order.OrderId;
                M_.MoneyString = "فاتورة ";
                M_.MoneyDate = order.OrderDate;
                MoneyDet MDet_ = new MoneyDet();
                MDet_.MoneyDetString = "";
                MDet_.MoneyDetType = "";
                if (order.OrderType.startsWith("IBuy")) {
                    M_.MoneyString += "شراء";
                    MDet_.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                    MDet_.MoneyPos = Functions.DoubleTryParse(txt_SubTot.getText().toString());

                } else if (order.OrderType.startsWith("ISell")) {
                    M_.MoneyString += "بيع";
                    MDet_.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                    MDet_.MoneyNeg = Functions.DoubleTryParse(txt_SubTot.getText().toString());
                }
                M_.Update();
                MDet_.MoneyId = M_.MoneyId;
                MDet_.Update();
            }
            odet.theOrderId = order.OrderId;
            // The main line is inserted on both paths. It needs the order id, so this comes after
            // order.Insert or order.Update.
            odet.InsertWithDetId();
            // Extra lines are written only with a quantity. GetMinValRosoom sets both through
            // Math.abs, so they are never negative, and a zero quantity line is skipped.
            if (mingazdet != null && mingazdet.Quantity != 0) {
                mingazdet.DetId = 2;
                mingazdet.theOrderId = order.OrderId;
                mingazdet.InsertWithDetId();
            }
            if (rosomgazdet != null && rosomgazdet.Quantity > 0) {
                rosomgazdet.DetId = 3;
                rosomgazdet.theOrderId = order.OrderId;
                rosomgazdet.InsertWithDetId();
            }
            // After a first successful save, later saves update the same order.
            AddData = false;
            setResult(Activity.RESULT_OK);
            Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
        } catch (Exception w) {
            Log.i("Error", "1 " + w.getMessage());
            // If the insert got as far as assigning an order id before failing, a retry goes to
            // the update path instead of inserting a second order.
            if (order.OrderId != 0)
                AddData = false;
            Functions.ScreenMessages(context, "حدث خطأ أثناء الحفظ", true);
        }
    }

    /**
     * Writes the payment as a money record with two equal lines: the chosen account gets MoneyNeg
     * and the user's DefMoneyBox gets MoneyPos. For example, a payment of 40 gives 40 on each
     * side.
     */
    private void SaveDof3a() {

        Double Dof3a = 0.0;
        try {
            Dof3a = Functions.DoubleTryParse(txt_Dof3a.getText().toString());
        } catch (Exception e) {
        }
        // A zero or blank payment removes any existing payment record and resets MoneyId to 0, so
        // Save stores RefId 0.
        if (Dof3a == 0.0) {
            MoneyDet.DeleteByMoneyId("" + money.MoneyId);
            Money.DeleteByMoneyID("" + money.MoneyId);
            money.MoneyId = 0;
            return;
        }
        money.MoneyType = Enums.MoneyType.MoneyIn.toString();
        money.MoneyString = "سند قبض";
        money.MoneyNotes1 = "";
        money.MoneyNotes2 = "";
        money.MoneyDate = Functions.DateTimeNowDate();

        MoneyDet MDet1 = new MoneyDet();
        MoneyDet MDet2 = new MoneyDet();
        MDet1.theAccountId = btn_Account.getTag().toString();
        MDet2.theAccountId = UserParameter.CurrentUser.DefMoneyBox;
        MDet2.MoneyDetString = MDet1.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
        MDet2.MoneyDetType = MDet1.MoneyDetType = Enums.MoneyDetailType.Cash.toString();
        MDet1.MoneyNeg = Dof3a;
        MDet2.MoneyPos = Dof3a;
        List<MoneyDet> ListDet = new ArrayList<>();
        ListDet.add(MDet1);
        ListDet.add(MDet2);

        // A new record is inserted. An existing one is updated and its lines are deleted, so the
        // two lines written below replace them rather than add to them.
        if (money.MoneyId == 0) {
            money.Insert();
        } else {
            money.Update();
            MoneyDet.DeleteByMoneyId("" + money.MoneyId);
        }
        for (int i = 0; i < ListDet.size(); i++) {
            ListDet.get(i).MoneyId = money.MoneyId;
            // Detail ids are 1 for the account side and 2 for the money box. onCreate reads the
            // amount back from the first line.
            ListDet.get(i).DetId = (i + 1);
            ListDet.get(i).Checks = 0;
            ListDet.get(i).InsertWithDetId();
        }
    }

    /**
     * Switches to the picker filled with all accounts. The list tag "Account" tells
     * MutableWatcher.onClick how to handle a row click, and the row matching the current account
     * is marked red.
     */
    public void ChooseAccount(View view) {
        txt_Search.setHint("اسم الحساب");
        SLMain.setVisibility(View.GONE);
        SLayoutAccoutItems.setVisibility(View.VISIBLE);
        // The old rows are removed before the search text is cleared, so clearing the text does
        // not filter rows that are about to go. The alpha is reset because the last row click
        // faded the picker to 0.
        LayoutAccoutItems.removeAllViews();
        LayoutAccoutItems.setTag("Account");
        SLayoutAccoutItems.setAlpha(1f);
        txt_Search.setText("");
        int count = 0;
        for (String tmp : ListAccounts) {
            String[] tmps = tmp.split(AndVars.SEPD2);
            inflateLayoutInScroll(count, tmps[0], tmps[1], btn_Account.getTag(), "", "");
            count++;
        }
    }

    /**
     * Needs ListItems, which is filled only by choosing an account or by loading an existing
     * order. Each entry splits into a name, an item id and a serial.
     */
    public void ChooseItem(View view) {
        if (ListItems == null) {
            Functions.ScreenMessages(context, "الرجاء اختيار الحساب أولاً", true);
            return;
        }

        txt_Search.setHint("اسم الصنف");
        SLMain.setVisibility(View.GONE);
        SLayoutAccoutItems.setVisibility(View.VISIBLE);
        LayoutAccoutItems.removeAllViews();
        LayoutAccoutItems.setTag("Item");
        SLayoutAccoutItems.setAlpha(1f);
        txt_Search.setText("");
        int count = 0;
        if (ListItems != null)
            for (String tmp : ListItems) {
                String[] tmps = tmp.split(AndVars.SEPD2);
                inflateLayoutInScroll(count, tmps[0], tmps[1], btn_Items.getTag(), tmps[2], "");
                count++;
            }
    }

    /**
     * Lists items across all accounts. The fourth part of each entry is an account id kept in the
     * row's second tag, and a click uses it to select that account and the item together.
     */
    public void ChooseBySerial(View view) {
        txt_Search.setHint("بحث بالسيريال");
        SLMain.setVisibility(View.GONE);
        SLayoutAccoutItems.setVisibility(View.VISIBLE);
        LayoutAccoutItems.removeAllViews();
        LayoutAccoutItems.setTag("Serial");
        SLayoutAccoutItems.setAlpha(1f);
        txt_Search.setText("");
        int count = 0;
        for (String tmp : Items.getOneStoreCountGeneral()) {
            String[] tmps = tmp.split(AndVars.SEPD2);
            inflateLayoutInScroll(count, tmps[0], tmps[1], btn_Items.getTag(), tmps[2], tmps[3]);
            count++;
        }
    }

    /**
     * Builds one picker row with its own ViewHolder in the view's tag and its own MutableWatcher
     * as the click listener. The index argument is not used.
     */
    private void inflateLayoutInScroll(int i, String txt1, String txt1tag, Object txtselected, String txt2, String txt2tag) {
        View addView = LayoutInflater.from(AStoreCountBuying.this).inflate(R.layout.sub_astorecount, null);
        viewHolder = new ViewHolder();
        viewHolder.mWatcher1 = new MutableWatcher();
        viewHolder.text1 = (TextView) addView.findViewById(R.id.sub_AStoreCount_text1);
        viewHolder.text2 = (TextView) addView.findViewById(R.id.sub_AStoreCount_text2);
        viewHolder.text1.setText(txt1);
        viewHolder.text1.setTag(txt1tag);
        viewHolder.text2.setText(txt2);
        if (txt2.trim().equals("")) {
            viewHolder.text2.setVisibility(View.GONE);
        } else {
            viewHolder.text2.setVisibility(View.VISIBLE);
        }
        viewHolder.text2.setTag(txt2tag);

        // A row is marked red when its id equals the currently selected tag and its serial is
        // blank or equals SelectedSerial. The red colour also blocks a second click on that row in
        // onClick.
        if (txt1tag.equals(txtselected) && (txt2.trim().equals("") || txt2.trim().equals(SelectedSerial.trim()))) {
            viewHolder.text1.setBackgroundColor(Color.RED);
            viewHolder.text2.setBackgroundColor(Color.RED);
        }

        addView.setOnClickListener(viewHolder.mWatcher1);
        Functions.TextFonts(context, viewHolder.text1, 16);
        addView.setTag(viewHolder);
        LayoutAccoutItems.addView(addView);
    }

    public void Back(View v) {
        onBackPressed();
    }

    /**
     * Back closes the picker first, and only leaves the activity when the form is already showing.
     */
    @Override
    public void onBackPressed() {
        if (SLayoutAccoutItems.getVisibility() == View.VISIBLE) {
            SLayoutAccoutItems.setVisibility(View.GONE);
            SLMain.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One class with two roles: a row click listener in the picker and a text watcher on the form
     * inputs. Both roles work only through the activity's fields, so any instance acts the same.
     */
    private class MutableWatcher implements View.OnClickListener, TextWatcher {
        @Override
        public void onClick(View view) {
            viewHolder = (ViewHolder) view.getTag();

            // A row that is already red is the current selection, so clicking it again does
            // nothing.
            if (viewHolder.text1.getBackground() instanceof ColorDrawable && ((ColorDrawable) viewHolder.text1.getBackground()).getColor() == Color.RED)
                return;
            SelectedSerial = "";

            viewHolder.text1.setBackgroundColor(Color.RED);
            viewHolder.text2.setBackgroundColor(Color.RED);
            if (LayoutAccoutItems.getTag().toString().equals("Account")) {
                LoadAccData(viewHolder.text1.getText().toString(), viewHolder.text1.getTag().toString());
            } else if (LayoutAccoutItems.getTag().toString().equals("Item")) {
                LoadItemData(viewHolder.text1.getText().toString(), viewHolder.text1.getTag().toString(), viewHolder.text2.getText().toString());
            } else if (LayoutAccoutItems.getTag().toString().equals("Serial")) {
                // In serial mode the account is loaded first, because LoadAccData clears the item
                // button, and then the item is applied.
                LoadAccData(Accounts.getAccountString(viewHolder.text2.getTag().toString()), viewHolder.text2.getTag().toString());
                LoadItemData(viewHolder.text1.getText().toString(), viewHolder.text1.getTag().toString(), viewHolder.text2.getText().toString());
            }
            // The form and the action buttons appear only when both an account and an item are
            // chosen. Choosing only an account hides them, because LoadAccData clears the item.
            if (btn_Items.getTag() == null || btn_Account.getTag() == null) {
                LayoutVis.setVisibility(View.GONE);
                btn_Save.setVisibility(View.GONE);
                btn_Print.setVisibility(View.GONE);
                btn_Delete.setVisibility(View.GONE);
            } else {
                LayoutVis.setVisibility(View.VISIBLE);
                btn_Save.setVisibility(View.VISIBLE);
                btn_Print.setVisibility(View.VISIBLE);
                btn_Delete.setVisibility(View.VISIBLE);
                txt_CurrRead.requestFocus();
            }
            // Fades the picker out over 300 ms and swaps back to the form only when the fade ends.
            SLayoutAccoutItems.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SLayoutAccoutItems.setVisibility(View.GONE);
                    SLMain.setVisibility(View.VISIBLE);
                    super.onAnimationEnd(animation);
                }
            });
        }

        /**
         * Choosing an account loads its item list and balance, and clears the chosen item, so the
         * item must be picked again after any account change.
         */
        private void LoadAccData(String Mtxt1, String Mtxt1tag) {
            ListItems = Items.getOneStoreCount(Mtxt1tag);
            btn_Account.setText(Mtxt1);
            btn_Account.setTag(Mtxt1tag);

            Double prevM = Money.TotalMoneyByCurr(Mtxt1tag, "1", "1");

            Double Q = 0.0;
            if (btn_Account.getTag() != null) {
                Q = Functions.DoubleTryParse(Accounts.getAccountTel3(btn_Account.getTag().toString()));
            }
            // Caps the value the same way as onCreate. txt_Qist is set before txt_PrevMoney
            // because setting the watched txt_PrevMoney runs the recalculation, which reads
            // txt_Qist.
            Q = prevM < Q ? prevM : Q;
            txt_Qist.setText(Functions.DoubleFormat(Q, 2));

            txt_PrevMoney.setText(Functions.DoubleFormat(prevM, 2));
            btn_Items.setText("اسم الصنف");
            btn_Items.setTag(null);
        }

        /**
         * Sets the item button to name and serial, fills the previous reading for that serial, and
         * fills the price. Each setText on a watched field recalculates the totals.
         */
        private void LoadItemData(String Mtxt1, String Mtxt1tag, String Mtxt2) {
            SelectedSerial = Mtxt2;
            btn_Items.setText(Mtxt1 + "\n" + SelectedSerial);
            btn_Items.setTag(Mtxt1tag);

            if (!SelectedSerial.equals("")) {
                // The lookup is made twice with the same arguments except the last flag. The false
                // call gives the reading shown in the field, and the true call gives the tag value
                // that Print shows in the previous-reading date cell.
                txt_PreRead.setText(InvoicesDet.getLastSellBriceA_Count(Mtxt1tag, order == null ? "0" : "" + order.OrderId, SelectedSerial, "", "", false));
                txt_PreRead.setTag(InvoicesDet.getLastSellBriceA_Count(Mtxt1tag, order == null ? "0" : "" + order.OrderId, SelectedSerial, "", "", true));
            } else
                txt_PreRead.setText("0.0");

            // The previous reading can be typed only when it is "0.0", either because no earlier
            // reading was found or because there is no serial.
            if (txt_PreRead.getText().toString().equals("0.0")) {
                txt_PreRead.setEnabled(true);
            } else {
                txt_PreRead.setEnabled(false);
            }

            String tm = "";
            if (btn_Account.getTag() != null) {
                // Takes the last cost recorded for this item and account pair first.
                tm = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId", btn_Items.getTag().toString(), "theAccountId", btn_Account.getTag().toString());
                txt_Price.setText(tm);
            }

            // Falls back to the item's sell price only when the last cost is blank or exactly "0".
            // A value such as "0.0" is kept.
            if (tm.equals("") || tm.equals("0")) {
                txt_Price.setText(MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId", btn_Items.getTag().toString()));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Recomputes everything from the current text. Blank fields count as 0, and the guard is
         * set while the output fields are written.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (loaddata)
                return;
            loaddata = true;
            // prer holds the current reading and curr the previous one, so txt_Diff is current
            // minus previous. For example, 150 - 120 gives 30.00.
            String prer = txt_CurrRead.getText().toString();
            String curr = txt_PreRead.getText().toString();
            String price = txt_Price.getText().toString();
            String total = txt_Total.getText().toString();
            prer = prer.trim().equals("") ? "0" : prer;
            curr = curr.trim().equals("") ? "0" : curr;
            price = price.trim().equals("") ? "0" : price;
            total = total.trim().equals("") ? "0" : total;

            Double Dprer = Functions.DoubleTryParse(prer);
            Double aDcurr = Functions.DoubleTryParse(curr);
            txt_Diff.setText(Functions.DoubleFormat(Dprer - aDcurr, 2));

            Double Dprice = Functions.DoubleTryParse(price);
            Double Dtotal = Functions.DoubleTryParse(total);

            // The reading amount is the difference times the price; for example, 30 × 2 gives 60.
            // It is passed on when txt_Total is 0 or differs from it by more than 0.02; when
            // txt_Total is non-zero and within 0.02, 0 is passed instead.
            Double SubTot = GetMinValRosoom(Math.abs((Dprer - aDcurr) * Dprice - Dtotal) > 0.02 || Dtotal == 0.0 ? (Dprer - aDcurr) * Dprice : 0);
            txt_SubTot.setText(Functions.DoubleFormat(SubTot, 3));

            Double qist = Functions.DoubleTryParse(txt_Qist.getText().toString());
            txt_GetTotal.setText(Functions.DoubleFormat(SubTot + qist, 3));

            Double getSubTot = 0.0;
            Double getPrevMoney = 0.0;
            Double getDof3a = 0.0;
            try {
                // Re-parses the subtotal text, so the totals below use it rounded to 3 decimals.
                getSubTot = Functions.DoubleTryParse(txt_SubTot.getText().toString());
            } catch (Exception e) {
            }
            try {
                getPrevMoney = Functions.DoubleTryParse(txt_PrevMoney.getText().toString());
            } catch (Exception e) {
            }
            try {
                getDof3a = Functions.DoubleTryParse(txt_Dof3a.getText().toString());
            } catch (Exception e) {
            }
            // The net total is subtotal plus txt_Qist plus previous balance minus payment. For
            // example, 60 + 10 + 25 − 40 gives 55.00.
            txt_TotalEdt.setText(Functions.DoubleFormat(getSubTot + qist + getPrevMoney - getDof3a, 2));
            loaddata = false;
        }

        /**
         * Adds the configured extra amounts to the reading amount and returns the sum. It returns
         * the input unchanged when no account is chosen or neither option element is set, with
         * GMinVal and GRosom left at 0.
         */
        private Double GetMinValRosoom(Double Dcurr) {
            GMinVal = GRosom = 0.0;
            if (btn_Account.getTag() == null) {
                return Dcurr;
            }
            String AccountId = btn_Account.getTag().toString();
            // && binds tighter than ||, so element 1 is read only after the length check passes.
            if (!StoreCountGazID[0].trim().equals("") || StoreCountGazID.length > 1 && !StoreCountGazID[1].trim().equals("")) {
                Double startread = Dcurr;
                if (StoreCountGazID.length > 1 && !StoreCountGazID[1].trim().equals("")) {
                    if (mingazdet == null) {
                        mingazdet = new OrdersDet();
                    }
                    Double minutes = 0.0;
                    try {
                        minutes = Functions.DoubleTryParse(Accounts.getAccountWorktime(AccountId));
                    } catch (Exception e) {
                    }
                    mingazdet.theItemId = StoreCountGazID[1];
                    mingazdet.Price = 1.0;
                    // Tops up to the account's worktime when that value is non-zero and above the
                    // amount. For example, 50 against 30 adds 20 for a result of 50; against 60
                    // nothing is added and GMinVal becomes -1.
                    if (minutes != 0 && minutes > Dcurr) {
                        mingazdet.Quantity = Math.abs(Dcurr - minutes);
                        GMinVal = Math.abs(mingazdet.Quantity);
                    } else {
                        mingazdet.Quantity = 0.0;
                        GMinVal = -1.0;
                    }
                    startread += Math.abs(mingazdet.Quantity);
                }
                if (!StoreCountGazID[0].trim().equals("")) {
                    if (rosomgazdet == null) {
                        rosomgazdet = new OrdersDet();
                    }
                    Double Rosoom = 0.0;
                    try {
                        Rosoom = Functions.DoubleTryParse(Accounts.getAccountTel4(AccountId));
                    } catch (Exception e) {
                    }
                    rosomgazdet.theItemId = StoreCountGazID[0];
                    rosomgazdet.Price = 1.0;
                    // Adds the absolute value of getAccountTel4. For example, 5 turns 50 into 55;
                    // a zero value adds nothing and sets GRosom to -1. The Price of 1.0 makes each
                    // line's quantity equal to its amount.
                    if (Rosoom != 0) {
                        rosomgazdet.Quantity = Math.abs(Rosoom);
                        GRosom = Math.abs(rosomgazdet.Quantity);
                    } else {
                        rosomgazdet.Quantity = 0.0;
                        GRosom = -1.0;
                    }
                    startread += Math.abs(rosomgazdet.Quantity);
                }
                return startread;
            } else
                return Dcurr;
        }
    }

    /**
     * Per-row holder kept in the row's tag. text1 carries the name with the id as its tag, text2
     * carries the serial with an account id as its tag in serial mode, and mWatcher1 is the row's
     * click listener.
     */
    private class ViewHolder {
        TextView text1, text2;
        MutableWatcher mWatcher1;
    }
}
