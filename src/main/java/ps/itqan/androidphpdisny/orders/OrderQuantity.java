/*
 * Runs a field-sales screen where a salesperson picks a customer account, enters sold, bonus,
 * returned and replaced quantities for items in stock, records payments, discounts and checks, and
 * can save the lot as orders plus receipt vouchers and print it over Bluetooth. Selecting an
 * account through ClickAccList rebuilds every tab's rows with GetListItem, which registers one
 * ViewHolder per row in the list for its type. The text watchers on those rows and on the money
 * fields call UpdateTotalValue to keep the totals and the final balance current. SaveOperation
 * turns the holders and money fields into database records and keeps the created orders and
 * vouchers in fields, so a later save replaces them instead of adding new ones. PrintInvoice and
 * SendToPrinterOld read those saved lists, so printing only works after a save, which IsSaved
 * enforces.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Currency;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Discounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.ESCPosPrinter.ESCPosPrint;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.AccountsWatcher;
import ps.itqan.androidphpdisny.money.Account.AccountForm;

public class OrderQuantity extends Activity {
    Context context;
    TextView TotSell, TotRSell, AccMoney, ChecksTxt, PaymentTxt, DiscountTxt, FinalRes;
    AutoCompleteTextView AC_Text;
    Button BSell, BSellWOBonus, BRSell, BTalef, BPay;
    LinearLayout SellLayout, SellWOBonusLayout, RSellLayout, TalefRepalcementLayout, TotalLayout;
    TextView Title;
    /**
     * Empty until ClickAccList resolves the typed account; GetPrice, the saved order headers and
     * the money details all use the current value.
     */
    String AccountID = "";
    /**
     * Turned on by the first flag of the Item-Quantity-Options option; it enables the store-sell
     * tab and the extra item list that tab picks from.
     */
    boolean ShowSellAStore;
    /**
     * Checks with a non-zero value collected by the last SaveOperation; both print paths read this
     * list rather than the dialog rows.
     */
    List<Check> chkToAdd;
    /**
     * Backing data for the checks dialog; row i of the dialog always edits ChecksList.get(i),
     * found through the row's tag.
     */
    ArrayList<Check> ChecksList;
    /**
     * One holder list per tab, filled by GetListItem according to row type: 0 goes to
     * ALLSellBonusView, 1 to AllSellStoreView, 2 and 3 to AllRSellView, and 4 to AllTalefView.
     * Saving and totals walk these lists, not the layouts.
     */
    ArrayList<ViewHolder> ALLSellBonusView, AllRSellView, AllTalefView, AllSellStoreView;
    /**
     * Item rows are AndVars.SEP-separated strings whose fields 0, 1 and 2 are read as name, item
     * id and quantity. ItemsStoreAdapter holds the names of ItemStoreDetails and ItemsAdapter the
     * names of ItemListZero at the same indexes, so an index found in a name list selects the full
     * row in its partner list.
     */
    ArrayList<String> ItemsList, ItemsStoreAdapter, ItemsAdapter, ItemStoreDetails, ItemListZero;
    /**
     * Order headers created by the last save for the current account; a non-null value makes the
     * next save delete and rewrite its details under the same header.
     */
    Orders OSell, ORSell, OBuy;
    /**
     * Detail lines rebuilt from scratch on each SaveOperation; the print methods format these
     * instead of the on-screen rows.
     */
    ArrayList<OrdersDet> OSellList, ORSellList, OBuyList;
    /**
     * When the option is "N", sold plus bonus may not exceed the shown stock, and items with zero
     * stock get no fixed row but can still be picked in the editable return rows.
     */
    private boolean PreventNegative = SystemOptions.retreiveSystemOptions("Order-Quantity-Negative").equals("N");
    /**
     * When false, the print button is hidden and SaveInvoice runs a confirm, save and print
     * sequence instead of a plain save.
     */
    private boolean MoneyEdit = SystemOptions.retreiveSystemOptions("Money-Edit").equals("Y");
    /**
     * When true, payments and discounts are entered per currency in dialogs, and money is saved as
     * one voucher per currency used.
     */
    private boolean Multi_Payments = SystemOptions.retreiveSystemOptions("Multi-Payments").equals("Y");
    /**
     * When false, price fields get a password input type so the price is masked on screen.
     */
    private boolean DispCost = SystemOptions.retreiveSystemOptions("Invoice-Cost").equals("Y");

    /**
     * Set by SaveInvoice; both print paths refuse to run until the last save succeeded.
     */
    private boolean IsSaved = false;
    /**
     * Index of the visible tab, set by OnClickTabButtons (0 sell, 1 return, 2 payment, 3 store
     * sell, 4 replacement).
     */
    int Type = 0;
    boolean ShowReturn = false, ShowPrice = false;
    private boolean Show_Bonus = true;

    /**
     * Set by AutoFillPay and cleared by ClickAccList; while true, every quantity change calls
     * AutoFillPay again so the payment field tracks the totals.
     */
    boolean autopressed = false;
    /**
     * Counts confirmed saves in the non-editable flow: it starts at 1, the first save moves it to
     * 2, and the second save both shows the warning message and closes the activity after
     * printing.
     */
    int CountBeforeClose = 1;
    /**
     * Printer-format choice dialog; the choice handlers dismiss it through this field, so it must
     * be assigned before the dialog can be clicked.
     */
    private AlertDialog levelDialog;


    //Money
    ArrayList<Money> MoneyList;
    /**
     * Money vouchers from the last save, with MoneyList above them: MoneyList holds one voucher
     * per currency in multi-payment mode, and money holds the single voucher otherwise.
     */
    Money money;


    ArrayList<String> BanksStr;
    ArrayList<Currency> CList;
    /**
     * The four detail rows of the single-payment voucher; SendToPrinterOld prints MoneyNeg of the
     * payment and discount rows.
     */
    MoneyDet MdetPayment, MdetCacheBox, MdetDiscount, MdetDiscountBox;
    /**
     * Voucher that carries the check detail rows; its MoneyId times 10 plus 1 is the key under
     * which the checks themselves are stored.
     */
    Money MoneyChk;

    /**
     * Text buffers and sums for the old-style printout, filled by SendToPrinterOld and read again
     * inside its printer-choice callback.
     */
    String bodySell = "", bodyTalef = "", bodyRSell = "", bodyCheck = "", header = "", name = "", footer = "", Ptype = "";
    double SellSum = 0, TalefSum = 0, RSellSum = 0, CheckSum = 0;

    //--------------------------------------------------------------------
    //--------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the screen options, wires the money-field and tab listeners, and sets up account
        // search; no item rows exist until an account is chosen through ClickAccList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_quantity);
        context = this;
        Prices = new HashMap<String, String>();

        BSell = findViewById(R.id.Order_Quantity_Sell);
        BSellWOBonus = findViewById(R.id.Order_Quantity_SellWOBonus);
        BRSell = findViewById(R.id.Order_Quantity_Rsell);
        BTalef = findViewById(R.id.Order_Quantity_Talef);
        BPay = findViewById(R.id.Order_Quantity_Payment);
        Title = findViewById(R.id.Order_Quantity_Label);

        AC_Text = findViewById(R.id.Order_Quantity_AccString);
        TotSell = findViewById(R.id.Order_Quantity_TotalSell);
        TotRSell = findViewById(R.id.Order_Quantity_TotalRSell);
        AccMoney = findViewById(R.id.Order_Quantity_PrevMoney);
        PaymentTxt = findViewById(R.id.Order_Quantity_PaymentVal);
        DiscountTxt = findViewById(R.id.Order_Quantity_DiscountVal);
        ChecksTxt = findViewById(R.id.Order_Quantity_ChecksValue);
        FinalRes = findViewById(R.id.Order_Quantity_Total);



        BanksStr = Bank.getAllBanksString("");
        CList = ps.itqan.androidphpdisny.Classes.Currency.GetAll();


        // With quantity discounts disabled, the discount field is made non-focusable and starts at
        // 0.
        if (SystemOptions.retreiveSystemOptions("Item-Quantity-Discount").equals("N")) {
            DiscountTxt.setFocusable(false);
            DiscountTxt.setText("0");
        }
        // The option is a pipe-separated list of "1" flags for store sell, returns, price display
        // and bonus. For example "1|0|1" gives store sell on, returns off, price on, and bonus off
        // because the fourth field is missing.
        if (!SystemOptions.retreiveSystemOptions("Item-Quantity-Options").trim().equals("")) {
            String[] combo = SystemOptions.retreiveSystemOptions("Item-Quantity-Options").trim().split("\\|");
            ShowSellAStore = combo[0].equals("1");
            ShowReturn = combo[1].equals("1");
            ShowPrice = combo[2].equals("1");
            if (combo.length > 3) {
                Show_Bonus = combo[3].equals("1");
            } else
                Show_Bonus = false;
        } else {
            // Defaults when the option is blank: returns and bonus shown, store sell and price
            // hidden.
            ShowSellAStore = false;
            ShowReturn = true;
            ShowPrice = false;
            Show_Bonus = true;
        }
        if (!ShowReturn)
            BRSell.setVisibility(View.GONE);

        if (!ShowSellAStore)
            BSellWOBonus.setVisibility(View.GONE);

        // The store item list is loaded once here from the user's default store and is not
        // reloaded when the account changes.
        if (ShowSellAStore) {
            ItemsStoreAdapter = new ArrayList<String>();
            ItemStoreDetails = Items.GetAllITemsWithQuantity_SP_Type("a_store", UserParameter.CurrentUser.DefStore);
            for (String itm : ItemStoreDetails)
                ItemsStoreAdapter.add(itm.split("" + AndVars.SEP)[0]);
        }
        // Without money editing the separate print button is hidden, because SaveInvoice prints by
        // itself in that mode.
        if(!MoneyEdit)
            findViewById(R.id.OrderQuantity_Print).setVisibility(View.GONE);
        // In multi-payment mode both fields become tappable placeholders that open the
        // per-currency dialogs. The dialogs are built once here, so their entries keep their
        // values across account changes.
        if (Multi_Payments) {
            PaymentTxt.setFocusable(false);
            PaymentTxt.setText("استعراض");
            DiscountTxt.setFocusable(false);
            DiscountTxt.setText("استعراض");
            // These lists must exist before GetDialog runs, because GetDialog appends each
            // currency's EditText to one of them.
            CPaymentsValues = new ArrayList<EditText>();
            CDiscountValues = new ArrayList<EditText>();
            final Dialog PaymentsDialog = GetDialog(0), DiscountDialog = GetDialog(1);

            PaymentTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentsDialog.show();
                    // The window size is set after show so the dialog spans the screen width.
                    PaymentsDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
            DiscountTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DiscountDialog.show();
                    DiscountDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
        } else {
            // In single-payment mode any edit to payment or discount recalculates only the
            // summary; passing -1 leaves the tab totals as they are.
            PaymentTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    UpdateTotalValue(-1);
                }
            });
            DiscountTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    UpdateTotalValue(-1);
                }
            });
        }


        ChecksTxt.setText("");
        // Any change to the checks text, including the one made when the checks dialog closes,
        // recalculates the final balance.
        ChecksTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                UpdateTotalValue(-1);
            }
        });

        // The checks dialog is rebuilt on each tap from ChecksList, so earlier entries reappear.
        // On close, the non-zero values are summed into the field.
        ChecksTxt.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Dialog dialog = GetChecksDialog();
                dialog.show();
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (ChecksList != null) {
                            String currString = "";
                            double value = 0;
                            currString = ps.itqan.androidphpdisny.Classes.Currency.retrieveCurrStringByID(UserParameter.CurrentUser.DefCurrency);
                            for (Check c : ChecksList)
                                if (c.CheckValue != 0)
                                    value = value + c.CheckValue;
                            // For example, checks of 100 and 50 show "150.0", followed by " / "
                            // and the default currency text in multi-payment mode;
                            // UpdateTotalValue reads only the part before the slash. A zero sum
                            // empties the field.
                            if(value>0) {
                                ChecksTxt.setText(value + (Multi_Payments ? " / "+currString : ""));
                            }else
                                ChecksTxt.setText("");
                        }
                    }
                });
            }
        });

        // Each tab button passes its tab index to OnClickTabButtons.
        BSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTabButtons(0);
            }
        });

        BRSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTabButtons(1);
            }
        });
        BPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTabButtons(2);
            }
        });
        BSellWOBonus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTabButtons(3);
            }
        });
        BTalef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickTabButtons(4);
            }
        });


        // The start colors match tab 0, the sell tab, which ClickAccList selects again after
        // loading an account.
        BSell.setBackgroundColor(Color.GREEN);
        BRSell.setBackgroundColor(Color.GRAY);
        BPay.setBackgroundColor(Color.GRAY);
        BSellWOBonus.setBackgroundColor(Color.GRAY);
        BTalef.setBackgroundColor(Color.GRAY);

        SellLayout = findViewById(R.id.Order_Quantity_Sell_Layout);
        SellWOBonusLayout = findViewById(R.id.Order_Quantity_Sell_WO_Bonus_Layout);
        RSellLayout = findViewById(R.id.Order_Quantity_RSell_Layout);
        TalefRepalcementLayout = findViewById(R.id.Order_Quantity_Talef_Replacement);
        TotalLayout = findViewById(R.id.Order_Quantity_Total_Layout);

        Title.setText("فاتورة بيع");
        // The payment summary layout stays hidden until the payment tab is chosen.
        TotalLayout.setVisibility(View.GONE);
        // The Sales-Account option limits which accounts the search adapter suggests.
        String allaccounts = SystemOptions.retreiveSystemOptions("Sales-Account");
        AC_Text.setAdapter(new AccountsSearcher(this, R.layout.my_custom_dropdown, allaccounts));
        final AccountsWatcher accountsWatcher = new AccountsWatcher(AC_Text, context);
        AC_Text.addTextChangedListener(accountsWatcher);
        AC_Text.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The special "add account" entry opens AccountForm seeded with "X" plus the typed
                // name. A background task loops until the form reports isOK, then on the UI thread
                // it shows the resulting name: an empty name returns focus to the field, and any
                // other name loads that account.
                if (parent.getItemAtPosition(position) == "إضافة الحساب") {
                    final AccountForm accountForm = new AccountForm(context, "X" + accountsWatcher.getName());
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            while (true) {
                                if (accountForm.isOK()) break;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void s) {
                            AC_Text.setText(accountForm.getName());
                            if (accountForm.getName().equals("")) {
                                AC_Text.requestFocus();
                            } else
                                ClickAccList();
                        }
                    }.execute();
                } else {
                    ClickAccList();
                }
            }
        });
    }

    //Dialog Section start
    public void DiscTypeChange(View view) {
        // Switches the label between the percentage and fixed-discount texts, deciding by whether
        // the current text contains "%".
        TextView v = (TextView) view;
        if (v.getText().toString().contains("%")) {
            v.setText("خصم ثابت");
        } else
            v.setText("خصم نسبة %");
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // In landscape the account panel is hidden; in any other orientation it is shown again.
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            findViewById(R.id.Order_Account_Panel).setVisibility(View.GONE);
        else
            findViewById(R.id.Order_Account_Panel).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the checks dialog: a header layout, a scrolling list of check rows and a done button.
     */
    public Dialog GetChecksDialog() {
        final Dialog dialog = new Dialog(this);
        ScrollView v = new ScrollView(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 9));
        LinearLayout MainLayout = new LinearLayout(this);
        MainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        MainLayout.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout ScrollLayout = new LinearLayout(this);
        ScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollLayout.setOrientation(LinearLayout.VERTICAL);

        Button closeBtn = new Button(this);
        closeBtn.setText("تم");
        closeBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        // A missing or empty list is filled with three blank checks so the dialog always opens
        // with rows to type in.
        if (ChecksList == null || ChecksList.size() == 0) {
            if (ChecksList == null) ChecksList = new ArrayList<Check>();
            for (int i = 0; i < 3; i++)
                ChecksList.add(new Check());
        }
        for (int i = 0; i < ChecksList.size(); i++) {
            AddNewCheckItem(i, ScrollLayout);
        }
        // Focus goes to the check-number field of the first row; the cast relies on each row's
        // root being a LinearLayout.
        if (ScrollLayout.getChildCount() > 0) {
            LinearLayout ParentLayout = (LinearLayout) ScrollLayout.getChildAt(0);
            View et = ParentLayout.getChildAt(0).findViewById(R.id.order_quanity_checkNum);
            et.requestFocus();
            et.setFocusable(true);
        }

        v.addView(ScrollLayout);
        MainLayout.addView(getLayoutInflater().inflate(R.layout.order_quantity_checks_label, null));
        MainLayout.addView(v);
        MainLayout.addView(closeBtn);
        closeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(MainLayout);
        dialog.setTitle("الشيكات");
        // The dialog cannot be cancelled, so it closes only through the done button, which then
        // triggers the dismiss listener that sums the checks.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Row widgets for one check; used only while AddNewCheckItem binds a row.
     */
    private class CheckItem {
        EditText CheckNum;
        AutoCompleteTextView BankStr;
        ImageView BtnImages;
        TextView Date;
        EditText Total;
    }

    /**
     * Adds the dialog row for check i, first appending a blank Check when i is past the end so the
     * rows and the list stay aligned.
     */
    private void AddNewCheckItem(int i, LinearLayout ParentLayout) {
        if (i >= ChecksList.size())
            ChecksList.add(new Check());
        View v = getLayoutInflater().inflate(R.layout.order_quantity_checks_item, null);
        CheckItem checkItem = new CheckItem();
        checkItem.CheckNum = v.findViewById(R.id.order_quanity_checkNum);
        checkItem.BankStr = v.findViewById(R.id.order_quanity_checkBankStr);
        checkItem.Date = v.findViewById(R.id.order_quanity_checkDate);
        checkItem.BtnImages = v.findViewById(R.id.order_quanity_checkImgBtn);
        checkItem.Total = v.findViewById(R.id.order_quanity_checkTotal);

        // Each field is filled before its watcher is attached, so filling the row does not fire
        // T_WatchCheck and append an extra row.
        checkItem.CheckNum.setText(ChecksList.get(i).ChId + "");
        checkItem.CheckNum.addTextChangedListener(new T_WatchCheck(checkItem.CheckNum));

        checkItem.BankStr.setText(ps.itqan.androidphpdisny.Classes.Bank.retreiveBankString(ChecksList.get(i).BankId + ""));
        checkItem.BankStr.addTextChangedListener(new T_WatchCheck(checkItem.BankStr));
        checkItem.BankStr.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, BanksStr));
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The bank suggestion list is 85 percent of the screen width.
        checkItem.BankStr.setDropDownWidth((int) (size.x * 0.85));

        checkItem.Date.setText(Functions.DateOnlytoString(ChecksList.get(i).CheckDate));
        checkItem.Date.addTextChangedListener(new T_WatchCheck(checkItem.Date));
        checkItem.Total.setText((ChecksList.get(i).CheckValue == 0 ? "" : ChecksList.get(i).CheckValue + ""));
        checkItem.Total.addTextChangedListener(new T_WatchCheck(checkItem.Total));
        checkItem.Date.setOnClickListener(new CheckDatePickerClick());

        // Even rows get the blue stripe.
        if (i % 2 == 0)
            v.setBackgroundResource(R.color.Cblue1);
        // The tag holds the row index; T_WatchCheck and CheckDatePickerClick read it through the
        // field's parent chain to find the Check being edited.
        v.setTag(i);
        ParentLayout.addView(v);
    }

    /**
     * Per-currency inputs filled by GetDialog in CList order. The payment and discount lists end
     * up the same length and order, which SaveOperation and PrintInvoice rely on when they pair
     * entry i of each.
     */
    ArrayList<EditText> CPaymentsValues, CDiscountValues;

    /**
     * Builds the payments dialog (Type 0) or the discounts dialog (Type 1) with one row per
     * currency. Each EditText is tagged with its Currency so totals can convert by CurrVal.
     */
    public Dialog GetDialog(final int Type) {
        final Dialog dialog = new Dialog(this);
        ArrayList<EditText> ValuesList = (Type == 0 ? CPaymentsValues : CDiscountValues);
        ScrollView v = new ScrollView(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 9));
        LinearLayout MainLayout = new LinearLayout(this);
        MainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        MainLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout ScrollLayout = new LinearLayout(this);
        ScrollLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ScrollLayout.setOrientation(LinearLayout.VERTICAL);
        int CTag = 0;
        // CTag only alternates the row background.
        for (Currency cr : CList) {
            View appView = LayoutInflater.from(this).inflate(R.layout.dof3a_item, null);
            appView.setBackgroundResource(CTag % 2 == 0 ? R.color.Cblue1 : R.color.CBackColor);
            final TextView tv = appView.findViewById(R.id.dof3aTitle);
            tv.setText(cr.CurrString);
            tv.setTag(cr.CurrVal + "");
            // Tapping a currency name shows its exchange value, stored as the title's tag.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tv.getTag() != null)
                        Toast.makeText(OrderQuantity.this, tv.getTag().toString(), Toast.LENGTH_SHORT).show();
                }
            });
            EditText et = appView.findViewById(R.id.dof3aval);
            et.setTag(cr);
            // Registering the EditText here is what makes it count in UpdateTotalValue and
            // SaveOperation.
            ValuesList.add(et);
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    UpdateTotalValue(-1);
                }
            });

            ScrollLayout.addView(appView);
            CTag++;
        }
        v.addView(ScrollLayout);
        Button closeBtn = new Button(this);
        closeBtn.setText("تم");
        closeBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        MainLayout.addView(v);
        MainLayout.addView(closeBtn);
        closeBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(MainLayout);
        // Unlike the checks dialog, this one can be cancelled, because nothing runs on its close.
        dialog.setTitle((Type == 0 ? "الدفعات" : "الخصومات"));
        return dialog;
    }

    //Dialog Section End
    public void dropDownListAccounts(View v) {
        // A popup alternative to typing: lists the sales accounts, and picking one fills the field
        // and loads the account.
        PopupMenu popup = new PopupMenu(this, v);
        List<String> allaccounts = Accounts.getAllAccountsName(2, false, SystemOptions.retreiveSystemOptions("Sales-Account"));
        for (String s : allaccounts) {
            popup.getMenu().add(s);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                AC_Text.setText(item.getTitle().toString());
                AC_Text.dismissDropDown();
                ClickAccList();
                return true;
            }
        });

        popup.show();//showing popup menu
    }

    public void ClickAccList() {
        // Loads the account typed in AC_Text and rebuilds every tab for it. An unknown account
        // returns at once and leaves the screen as it was.
        autopressed = false;
        String PreviousAccountID = AccountID;
        AccountID = ps.itqan.androidphpdisny.Classes.Accounts.getAccountIdByAccString(AC_Text.getText().toString());
        if (AccountID.trim().isEmpty())
            return;
        // Another account gets its own invoices and vouchers; those saved stay with the previous one.
        if (!AccountID.equals(PreviousAccountID)) {
            // The saved records are forgotten but not deleted; they stay in the database under the
            // previous account.
            OSell = ORSell = OBuy = null;
            money = MoneyChk = null;
            MoneyList = null;
        }
        String discountId = ps.itqan.androidphpdisny.Classes.Accounts.getDiscountIdByAccId(AccountID);
        // The tag carries the account's discount rule, either a number or a value with "%", and
        // "0" means none. UpdateTotalValue applies the rule whenever totals change.
        DiscountTxt.setTag("0");
        if (!discountId.equals("0") && !discountId.equals("")) {
            Discounts discounts = ps.itqan.androidphpdisny.Classes.Discounts.retreiveDiscount(discountId);
            DiscountTxt.setTag(discounts.DiscountValue);
        }

        double AMoney = 0;

        try {
            // The last line of the account statement ends with the balance followed by a separator
            // and a sign character. For example "1250.5 -" drops its last two characters to give
            // 1250.5, and the '-' makes it -1250.5. Any failure shows "0.0".
            List<String> ms = ps.itqan.androidphpdisny.Classes.Money.Account_Money(AccountID, "", "");
            String mo = ms.get(ms.size() - 1);
            char sign = mo.charAt(mo.length() - 1);
            AMoney = Functions.DoubleTryParse(mo.substring(0, mo.length() - 2).trim());
            if (sign == '-')
                AMoney *= -1;

            AccMoney.setText(Functions.roundmetopay(AMoney) + "");
        } catch (Exception e) {
            AccMoney.setText("0.0");
        }

        // The totals are reset. In multi-payment mode the currency entries are left alone, because
        // they live in the dialogs.
        FinalRes.setText("0.0");
        if (!Multi_Payments) {
            PaymentTxt.setText("");
            DiscountTxt.setText("");
        }
        TotSell.setText("0.0");
        TotRSell.setText("0.0");
        ChecksTxt.setText("");

        // Clearing the checks makes the next checks dialog start with three blank rows.
        if (ChecksList != null)
            ChecksList.clear();
        // The holder lists are emptied or created before any row is built, because GetListItem
        // appends to them.
        if (ALLSellBonusView != null)
            ALLSellBonusView.clear();
        else
            ALLSellBonusView = new ArrayList<ViewHolder>();

        if (AllSellStoreView != null)
            AllSellStoreView.clear();
        else
            AllSellStoreView = new ArrayList<ViewHolder>();

        if (AllRSellView != null)
            AllRSellView.clear();
        else
            AllRSellView = new ArrayList<ViewHolder>();


        if (AllTalefView != null)
            AllTalefView.clear();
        else
            AllTalefView = new ArrayList<ViewHolder>();

        // Items are reloaded for the user's default store, with stock on every account change.
        if (ItemsList != null && ItemsList.size() > 0)
            ItemsList.clear();

        if (ItemListZero != null)
            ItemListZero.clear();
        else
            ItemListZero = new ArrayList<String>();

        if (ItemsAdapter != null)
            ItemsAdapter.clear();
        else
            ItemsAdapter = new ArrayList<String>();


        ItemsList = Items.GetAllITemsWithQuantity_SP_Type("a_storeBonus", UserParameter.CurrentUser.DefStore);
        SellLayout.removeAllViews();
        RSellLayout.removeAllViews();
        SellWOBonusLayout.removeAllViews();
        TalefRepalcementLayout.removeAllViews();
        // With PreventNegative on, zero-stock items only go to the return picker lists. Every
        // other item gets a sell row, a return row when returns are shown, and a replacement row,
        // all sharing the stripe counter CC. For example, stock A=5, B=0, C=2 gives rows for A and
        // C, while B can only be picked in a blank return row.
        if (ItemsList.size() > 0) {

            int CC = 0;
            for (int i = 0; i < ItemsList.size(); i++) {
                double qunt = 0;
                try {
                    qunt = Functions.DoubleTryParse(ItemsList.get(i).split(AndVars.SEP + "")[2]);
                } catch (Exception e) {
                }
                if (qunt == 0 && PreventNegative) {
                    ItemListZero.add(ItemsList.get(i));
                    ItemsAdapter.add(ItemsList.get(i).split(AndVars.SEP + "")[0]);
                } else {
                    SellLayout.addView(GetListItem(ItemsList.get(i), CC, 0));
                    if (ShowReturn)
                        RSellLayout.addView(GetListItem(ItemsList.get(i), CC, 2));
                    TalefRepalcementLayout.addView(GetListItem(ItemsList.get(i), CC, 4));
                    CC++;
                }
            }
            // A blank editable return row (type 3) follows the fixed ones and reproduces itself
            // whenever the last one is filled.
            if (ShowReturn)
                RSellLayout.addView(GetListItem("", AllRSellView.size(), 3));
        }
        // The store-sell tab starts with one blank editable row (type 1).
        if (ShowSellAStore)
            SellWOBonusLayout.addView(GetListItem("", AllRSellView.size(), 1));

        AC_Text.clearFocus();
        // Loading always ends on the sell tab.
        BSell.callOnClick();
    }

    /**
     * A name-to-price map created in onCreate.
     */
    HashMap<String, String> Prices;

    /**
     * Returns the unit price of item iID for account AId. When the account has a default price
     * list, the lookup is limited to it. A non-empty P reads the column P+"Price". An empty P, as
     * every caller here passes, takes the last cost for this item and account and falls back to
     * SellPrice when that cost is empty or "0". A value that fails to parse gives 0.
     */
    private double GetPrice(String AId, String iID, String P) {
        double price = 0;
        String pc = MySqlGlobal.getval("Defprc", "accounts", "accountstring", Accounts.getAccountString(AId));
        String append = "";
        if (!pc.equals("") && !pc.equals("0"))
            append = " AND PriceListId = '" + pc + "' ";
        String valueKey = "";
        if (!P.isEmpty()) {
            valueKey = P + "Price";
            valueKey = MySqlGlobal.getval(valueKey, "ItemsPrices", "ItemId = '" + iID + "' " + append);
        } else {
            valueKey = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId", iID, "theAccountId", AId);

            if (valueKey.equals("") || valueKey.equals("0"))
                valueKey = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId = '" + iID + "' " + append);
        }
        try {
            price = Functions.DoubleTryParse(valueKey);
        } catch (Exception e) {
        }
        return price;
    }

    /**
     * Builds one item row. values is a SEP-separated name, id and quantity, or empty for a blank
     * editable row. i only picks the stripe color. IType selects the row kind and the holder list
     * it is registered in.
     */
    private View GetListItem(String values, final int i, int IType) {
        View appView = LayoutInflater.from(this).inflate(R.layout.sub_order_quantity_item_list, null);
        final ViewHolder holder = new ViewHolder();
        String[] defaultValues = (!values.isEmpty() ? values.split(AndVars.SEP + "") : new String[]{""});
        holder.ItmType = IType;
        holder.et_Name = appView.findViewById(R.id.Order_Sub_Txt1);
        holder.tv_Qnt = appView.findViewById(R.id.Order_Sub_Txt2);
        holder.et_Sold = appView.findViewById(R.id.Order_Sub_Txt3);
        holder.DecBtn = appView.findViewById(R.id.Order_Sub_dec);
        holder.et_Bonus = appView.findViewById(R.id.Order_Sub_Txt4);
        holder.BonusLBL = appView.findViewById(R.id.Order_Sub_lbl_Bonus);
        holder.SellLBL = appView.findViewById(R.id.Order_Sub_lbl_Sell);

        // The unit price is looked up once, when the row is created; blank rows get it later when
        // an item name matches.
        if (values.isEmpty()) {
            holder.ItmID = "";
            holder.ItmPrice = 0.0;
            holder.et_Name.setText("");
            holder.tv_Qnt.setText("");
        } else {
            holder.ItmID = defaultValues[1];
            holder.ItmPrice = GetPrice(AccountID, defaultValues[1], "");
            holder.et_Name.setText(defaultValues[0]);
            holder.tv_Qnt.setText(defaultValues[2]);
        }

        switch (IType) {
            // Fixed sell row: the name is read-only. With ShowPrice the second field becomes a
            // prefilled price instead of a bonus, and with Show_Bonus off that field and its label
            // are hidden either way.
            case 0: {
                holder.et_Name.setEnabled(false);
                holder.et_Name.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.border));
                holder.et_Name.setTextColor(Color.WHITE);
                holder.SellLBL.setText("مبيع");
                holder.BonusLBL.setText(ShowPrice ? "السعر" : "بونص");
                if(ShowPrice)holder.et_Bonus.setText(holder.ItmPrice+"");
                holder.et_Bonus.setVisibility(Show_Bonus ? View.VISIBLE : View.GONE );
                holder.BonusLBL.setVisibility(Show_Bonus ? View.VISIBLE : View.GONE );
                break;
            }
            // Store-sell row: the name is typed, and the second field is always the price.
            case 1: {
                holder.et_Name.setEnabled(true);
                holder.et_Name.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.edittext_rounded_corners));
                holder.et_Name.setTextColor(Color.BLACK);
                holder.SellLBL.setText("مبيع");
                holder.BonusLBL.setText("السعر");
                if (ShowPrice) {
                    holder.et_Bonus.setText(holder.ItmPrice + "");
                }
                break;
            }
            // Return and replacement rows use the second field for a state chosen from a popup
            // menu, set up further down.
            case 2: {
                holder.et_Name.setEnabled(false);
                holder.et_Name.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.border));
                holder.et_Name.setTextColor(Color.WHITE);
                holder.SellLBL.setText("مرتجع");
                holder.BonusLBL.setText("الحالة");
                break;
            }
            case 3: {
                holder.et_Name.setEnabled(true);
                holder.et_Name.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.edittext_rounded_corners));
                holder.et_Name.setTextColor(Color.BLACK);
                holder.SellLBL.setText("مرتجع");
                holder.BonusLBL.setText("الحالة");
                break;
            }
            case 4: {
                holder.et_Name.setEnabled(false);
                holder.et_Name.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.border));
                holder.et_Name.setTextColor(Color.WHITE);
                holder.SellLBL.setText("مستبدل");
                holder.BonusLBL.setText("الحالة");
                break;
            }
        }

        // This brace-less if covers the whole if/else below, so only price-carrying rows (sell
        // with ShowPrice, and store sell) get a new input type; other rows keep the layout's.
        if(holder.ItmType == 0 && ShowPrice || holder.ItmType == 1)
        if (!DispCost) {
            holder.et_Bonus.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else
            holder.et_Bonus.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Tapping the stock quantity adds one to the sold amount. For sell rows with
        // PreventNegative the result is capped at the stock, so stock 3 and sold 3 leave "3.0" and
        // show a message. Blank rows ignore the tap.
        holder.tv_Qnt.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.ItmID.isEmpty())
                    return;

                Double qntSold;
                try {
                    qntSold = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
                } catch (Exception e) {
                    qntSold = 0.0;
                }
                Double qntAval;
                try {
                    qntAval = Functions.DoubleTryParse(holder.tv_Qnt.getText().toString());
                } catch (Exception e) {
                    qntAval = 0.0;
                }
                qntSold = qntSold + 1;
                if (qntSold > qntAval && holder.ItmType <= 1 && PreventNegative) {
                    Toast.makeText(OrderQuantity.this, "لم يتبقى مزيد من الكميات للبيع من هذاالصنف", Toast.LENGTH_SHORT).show();
                    holder.et_Sold.setText(qntAval + "");
                } else
                    holder.et_Sold.setText(qntSold + "");
                // The payment is auto-filled before totals are recalculated, so the summary
                // already uses the new payment.
                if (autopressed)
                    AutoFillPay(null);
                UpdateTotalValue(holder.ItmType);
            }
        });
        // For sell rows with PreventNegative, typed quantities are checked against stock: the
        // values are captured before the edit and compared after it. For example, stock 10, bonus
        // 2 and a typed 9 give 11 > 10, so the old amount is written back; that write fires the
        // watcher again and then passes.
        if (holder.ItmType <= 1 && PreventNegative) {
            holder.et_Sold.addTextChangedListener(new TextWatcher() {
                double oldQnt, oldBonus, totQnt, newQnt;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Blank store rows have no stock to compare, so their values are not captured.
                    if (holder.ItmType != 1 || !holder.ItmID.isEmpty()) {
                        try {
                            oldQnt = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
                        } catch (Exception e) {
                            oldQnt = 0;
                        }
                        try {
                            oldBonus = Functions.DoubleTryParse(holder.et_Bonus.getText().toString());
                        } catch (Exception e) {
                            oldBonus = 0;
                        }
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.ItmType > 1) return;
                    if (holder.ItmID.isEmpty()) return;

                    try {
                        newQnt = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
                    } catch (Exception e) {
                        newQnt = 0;
                    }
                    try {
                        totQnt = Functions.DoubleTryParse(holder.tv_Qnt.getText().toString());
                    } catch (Exception e) {
                        totQnt = 0;
                    }
                    double bonus = oldBonus;
                    // When the second field holds a price, not a bonus, it must not count toward
                    // stock.
                    if (ShowPrice || holder.ItmType == 1) bonus = 0;

                    if ((newQnt + bonus) > totQnt) {
                        Toast.makeText(OrderQuantity.this, "لم يتبقى مزيد من الكميات للبيع من هذاالصنف", Toast.LENGTH_SHORT).show();
                        holder.et_Sold.setText(oldQnt + "");
                    }
                    if (autopressed) AutoFillPay(null);
                    UpdateTotalValue(holder.ItmType);
                }
            });
        } else {
            // Rows without the stock check only refresh the payment and totals.
            holder.et_Sold.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (autopressed)
                        AutoFillPay(null);
                    UpdateTotalValue(holder.ItmType);
                }
            });
        }
        // The minus button lowers sold by one and never goes below 0; blank rows ignore it.
        holder.DecBtn.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.ItmID.isEmpty())
                    return;
                Double qntSold;
                try {
                    qntSold = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
                } catch (Exception e) {
                    qntSold = 0.0;
                }
                qntSold = qntSold - 1;

                if (qntSold < 0)
                    qntSold = 0.0;
                holder.et_Sold.setText(qntSold + "");
                if (autopressed)
                    AutoFillPay(null);
                UpdateTotalValue(holder.ItmType);
            }
        });

        // For sell rows the bonus field is stock-checked unless it holds a price or the row is
        // blank. Bonus plus sold may not exceed stock: stock 10, sold 8 and bonus 3 give 11, so
        // the old bonus is put back. The bonus path does not recalculate totals, because bonus
        // units are not priced.
        if (IType <= 1) {
            holder.et_Bonus.addTextChangedListener(new TextWatcher() {
                double oldQnt, oldBonus, totQnt, newBonus;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if ((holder.ItmType == 1 && holder.ItmID.isEmpty()) || ShowPrice) return;
                    try {
                        oldQnt = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
                    } catch (Exception e) {
                        oldQnt = 0;
                    }
                    try {
                        oldBonus = Functions.DoubleTryParse(holder.et_Bonus.getText().toString());
                    } catch (Exception e) {
                        oldBonus = 0;
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.ItmType == 1 || holder.ItmID.isEmpty() || ShowPrice) {
                        if (autopressed) AutoFillPay(null);
                        UpdateTotalValue(holder.ItmType);
                        return;
                    }
                    try {
                        newBonus = Functions.DoubleTryParse(holder.et_Bonus.getText().toString());
                    } catch (Exception e) {
                        oldQnt = 0;
                    }
                    try {
                        totQnt = Functions.DoubleTryParse(holder.tv_Qnt.getText().toString());
                    } catch (Exception e) {
                        totQnt = 0;
                    }
                    if ((newBonus + oldQnt) > totQnt) {
                        Toast.makeText(OrderQuantity.this, "لم يتبقى مزيد من الكميات للبيع من هذاالصنف", Toast.LENGTH_SHORT).show();
                        holder.et_Bonus.setText(oldBonus + "");
                    }
                }
            });
        } else {
            // For return and replacement rows the second field becomes a non-typable state picker.
            // It starts with the same word as the first menu item and is saved as the line's note.
            holder.et_Bonus.setText("تالف");
            holder.et_Bonus.setFocusable(false);
            holder.et_Bonus.setFocusableInTouchMode(false);
            final PopupMenu popmenu = new PopupMenu(this, holder.et_Bonus);
            popmenu.getMenuInflater().inflate(R.menu.order_quantity, popmenu.getMenu());
            popmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.order_menu_1) {
                        holder.et_Bonus.setText("تالف");
                        return true;
                    }
                    if (itemId == R.id.order_menu_2) {
                        holder.et_Bonus.setText("خطا");
                        return true;
                    }
                    if (itemId == R.id.order_menu_3) {
                        holder.et_Bonus.setText("سليم");
                        return true;
                    }
                    return false;
                }
            });
            holder.et_Bonus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popmenu.show();
                }
            });
        }

        // Rows of the editable types (1 and 3) pick their item by name
        if (IType % 2 == 1) {
            // Sold and the second field cannot be focused until a known item name is chosen.
            holder.et_Sold.setFocusable(false);
            holder.et_Bonus.setFocusable(false);

            // Editable rows (store sell and new return) find their item by exact name, in the name
            // list that matches their type.
            holder.et_Name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Each edit first clears the item id, so a half-typed name never keeps the
                    // previous item.
                    holder.ItmID = "";
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(final Editable s) {


                    // The index found in the name list is reused in the partner details list to
                    // read the id (field 1) and the stock (field 2).
                    int index = -1;
                    ArrayList<String> CItemsList;
                    if (holder.ItmType == 1) {
                        try {
                            index = ItemsStoreAdapter.indexOf(holder.et_Name.getText().toString());
                        } catch (Exception e) {
                            index = -1;
                        }
                        CItemsList = ItemStoreDetails;
                    } else {
                        try {
                            index = ItemsAdapter.indexOf(holder.et_Name.getText().toString());
                        } catch (Exception e) {
                            index = -1;
                        }
                        CItemsList = ItemListZero;
                    }
                    if (index != -1) {
                        holder.ItmID = CItemsList.get(index).toString().split(AndVars.SEP + "")[1];
                        holder.tv_Qnt.setText(CItemsList.get(index).toString().split(AndVars.SEP + "")[2]);

                        holder.et_Sold.setFocusableInTouchMode(true);
                        holder.et_Sold.setFocusable(true);
                        // Store rows prefill their price by looking the item up by name. Every
                        // matched row also refreshes ItmPrice by id for totals and saving.
                        if (holder.ItmType == 1) {
                            double price = GetPrice(AccountID, Items.getItemIdByItemString(holder.et_Name.getText().toString()), "");
                            holder.et_Bonus.setText(price + "");
                        }
                        holder.et_Bonus.setFocusableInTouchMode(true);
                        holder.et_Bonus.setFocusable(true);
                        holder.ItmPrice = GetPrice(AccountID, holder.ItmID, "");
                        Toast.makeText(OrderQuantity.this, holder.ItmID, Toast.LENGTH_SHORT).show();
                    } else {
                        // A name with no match empties the row and locks its inputs again.
                        holder.ItmID = "";
                        holder.tv_Qnt.setText("");
                        holder.et_Sold.setText("");
                        if (holder.ItmType == 1)
                            holder.et_Bonus.setText("");

                        holder.et_Sold.setFocusableInTouchMode(false);
                        holder.et_Sold.setFocusable(false);

                        holder.et_Bonus.setFocusableInTouchMode(false);
                        holder.et_Bonus.setFocusable(false);
                    }
                    ArrayList<ViewHolder> CViewList = null;
                    LinearLayout CLayout;
                    // Determine Which Array of Views list use
                    if (holder.ItmType == 1) {
                        CViewList = AllSellStoreView;
                    } else {
                        CViewList = AllRSellView;
                    }
                    // Determine Which LinearLayout To use
                    if (holder.ItmType == 1) {
                        CLayout = SellWOBonusLayout;
                    } else {
                        CLayout = RSellLayout;
                    }

                    // Editing the last row of its list appends a fresh blank row, so the tab
                    // always ends with an empty row.
                    if (CViewList.get(CViewList.size() - 1) == holder) {
                        CLayout.addView(GetListItem("", CViewList.size(), holder.ItmType));
                    }
                }
            });

            // Suggestions come from the store names for type 1 and from the zero-stock names for
            // type 3.
            holder.et_Name.setAdapter(new ArrayAdapter(this, android.R.layout.simple_expandable_list_item_1, (holder.ItmType == 1 ? ItemsStoreAdapter : ItemsAdapter)));
            Point size = new Point();
            getWindowManager().getDefaultDisplay().getSize(size);
            holder.et_Name.setDropDownWidth(size.x);
        }

        // Registering the holder here is what makes the row count in totals and saving.
        if (IType == 0)//Sell
            ALLSellBonusView.add(holder);
        else if (IType == 1)//Sell WO Bonus
            AllSellStoreView.add(holder);
        else if (IType == 2 || IType == 3)//Rsell
            AllRSellView.add(holder);
        else if (IType == 4)//Talef replacement
            AllTalefView.add(holder);


        if (i % 2 == 0)
            appView.setBackgroundResource(R.color.Cblue1);
        else
            appView.setBackgroundResource(R.color.transparent);

        // Names longer than 15 characters get a smaller font, 14 instead of 16.
        if (holder.et_Name.getText().toString().length() > 15)
            Functions.OverrideFonts(context, appView, 14);
        else
            Functions.OverrideFonts(context, appView, 16);

        return appView;
    }

    private class ViewHolder {
        AutoCompleteTextView et_Name;
        TextView tv_Qnt;
        EditText et_Sold, et_Bonus;
        TextView DecBtn, BonusLBL, SellLBL;
        String ItmID;
        /**
         * The row type decides which list holds the row, how its fields behave and how totals and
         * saving read it.
         */
        int ItmType;//0 Sell 1 SellWOBonus 2 RSell 3 New RSell 4 Talef
        /**
         * Unit price from GetPrice; blank rows hold 0.0 until an item is chosen.
         */
        Double ItmPrice;
    }

    /**
     * Date handler for check rows. Each row gets its own instance, which remembers the tapped
     * field so onDateSet knows where to write.
     */
    private class CheckDatePickerClick implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
        TextView tv;

        @Override
        public void onClick(View v) {
            tv = (TextView) v;
            // The row index comes from the tag on the row, two parents above the field, and the
            // picker opens on that Check's stored date (Date.getYear counts from 1900).
            LinearLayout parent = (LinearLayout) tv.getParent().getParent();
            final int pos = Functions.IntegerTryParse(parent.getTag().toString());
            Date date = ChecksList.get(pos).CheckDate;
            final int year = date.getYear() + 1900, month = date.getMonth(), day = date.getDate();

            DatePickerDialog dialog = new DatePickerDialog(context, this, year, month, day);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Only the shown text is set; the field's T_WatchCheck then parses it back into the
            // Check.
            if (tv != null && view.isShown()) {
                try {
                    java.sql.Date date = new java.sql.Date(year - 1900, month, day);
                    tv.setText(Functions.DateOnlytoString(date));
                } catch (Exception e) {
                    tv.setText(Functions.DateOnlytoString(Functions.DateOnlyNow()));
                }
            }
        }
    }

    /**
     * Watcher on check-row fields: keeps the matching Check in sync and grows the list as the user
     * fills it.
     */
    private class T_WatchCheck implements TextWatcher {
        View v;

        public T_WatchCheck(View v) {
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (v != null) {
                // Each field's tag, read here, selects which Check property the edit updates.
                String tagg = v.getTag().toString();
                int index = Functions.IntegerTryParse(((LinearLayout) v.getParent().getParent()).getTag().toString());
                // Editing the last row appends another blank row to the scroll container three
                // parents up, so a spare row is always left.
                if (index == ChecksList.size() - 1)
                    AddNewCheckItem(index + 1, ((LinearLayout) v.getParent().getParent().getParent()));
                switch (tagg) {
                    case "ChkNum":
                        try {
                            ChecksList.get(index).ChId = ((EditText) v).getText().toString();
                        } catch (Exception e) {
                            ChecksList.get(index).ChId = "";
                        }
                        break;
                    case "ChkBankStr":
                        try {
                            ChecksList.get(index).BankId = ps.itqan.androidphpdisny.Classes.Bank.retreiveBankId(((AutoCompleteTextView) v).getText().toString());
                        } catch (Exception e) {
                            ChecksList.get(index).BankId = 0;
                        }
                        break;
                    case "ChkDate":
                        try {
                            ChecksList.get(index).CheckDate = Functions.DateFromString(((TextView) v).getText().toString());
                        } catch (Exception e) {
                            ChecksList.get(index).CheckDate = Functions.DateTimeNowDate();
                        }
                        break;
                    case "ChkValue":
                        try {
                            ChecksList.get(index).CheckValue = Functions.DoubleTryParse(((EditText) v).getText().toString());
                        } catch (Exception e) {
                            ChecksList.get(index).CheckValue = 0.0;
                        }
                        break;

                }
            }
        }
    }

    private void UpdateTotalValue(int See) {
        // Recalculates totals. See is the type of the row that changed, or -1 to refresh only the
        // summary. It returns while either money field is disabled; the discount code below
        // disables DiscountTxt during its own setText, so the watcher call that setText triggers
        // returns here instead of recursing.
        if (!(DiscountTxt.isEnabled() && PaymentTxt.isEnabled())) return;

        Double Total = 0.0;
        if (See != -1) {
            ArrayList<ViewHolder> ALL = null;
            // Sell and store-sell changes total both sell lists into TotSell. Changes to return or
            // replacement rows total AllRSellView into TotRSell; replacement rows are not in that
            // list, so they add nothing.
            if (See == 0 || See == 1) {
                ALL = new ArrayList<ViewHolder>(ALLSellBonusView);
                ALL.addAll(AllSellStoreView);
            } else if (See == 2 || See == 3 || See == 4)
                ALL = AllRSellView;

            for (int i = 0; i < ALL.size(); i++) {
                Double Val;
                try {
                    // Even types always count their sold amount, while odd (editable) types count
                    // it only once an item is chosen.
                    Val = ((ALL.get(i).ItmType % 2 == 0 || (ALL.get(i).ItmType % 2 == 1 && !ALL.get(i).ItmID.isEmpty())) ? Functions.DoubleTryParse(ALL.get(i).et_Sold.getText().toString()) : 0.0);
                } catch (Exception e) {
                    Val = 0.0;
                }

                double price = 0;
                try {
                    // The unit price comes from the typed field for store rows and for sell rows
                    // in price mode; otherwise it is the looked-up ItmPrice. For example, sold 3
                    // at 2.5 adds 7.5.
                    price = (ALL.get(i).ItmType == 1 ? Functions.DoubleTryParse(ALL.get(i).et_Bonus.getText().toString()) : (ShowPrice && ALL.get(i).ItmType == 0) ? Functions.DoubleTryParse(ALL.get(i).et_Bonus.getText().toString()) : ALL.get(i).ItmPrice);
                } catch (Exception e) {
                }
                Total += Val * price;
            }
            if (See <= 1)
                TotSell.setText(Functions.roundmetopay(Total) + "");
            else
                TotRSell.setText(Functions.roundmetopay(Total) + "");

        }
        double SoldVal = 0;
        try {
            SoldVal = Functions.DoubleTryParse(TotSell.getText().toString());
        } catch (Exception e) {

        }
        double RsoldVal = 0;
        try {
            RsoldVal = Functions.DoubleTryParse(TotRSell.getText().toString());
        } catch (Exception e) {

        }
        Double OldMoney;
        try {
            OldMoney = Functions.DoubleTryParse(AccMoney.getText().toString());
        } catch (Exception e) {
            OldMoney = 0.0;
        }

        //DiscountTxt.getTag() not null then we have previos discount value as you remeber
        if (DiscountTxt.getTag() != null) {

            String theDiscountValue = DiscountTxt.getTag().toString();
            // A percentage rule applies to sell minus returns and only when that is positive: sell
            // 200, return 50 and "10%" give round(15.0) = "15". A fixed rule is written as its
            // rounded value.
            if (!theDiscountValue.equals("0")) {
                DiscountTxt.setEnabled(false);
                if (theDiscountValue.contains("%")) {
                    if ((SoldVal - RsoldVal) > 0)
                        DiscountTxt.setText(Math.round(((SoldVal - RsoldVal) * Functions.DoubleTryParse(theDiscountValue.replace("%", "")) / 100)) + "");
                } else
                    DiscountTxt.setText(Math.round(Functions.DoubleTryParse(theDiscountValue)) + "");
                DiscountTxt.setEnabled(true);
            }

        }

        Double PayValue, DiscoValue, ChecksValue;
        // Single mode reads the three fields. Multi mode converts each currency entry by its rate,
        // so 100 at rate 1 plus 20 at rate 3.5 pays 170.
        if (!Multi_Payments) {
            try {
                PayValue = Functions.DoubleTryParse(PaymentTxt.getText().toString());
            } catch (Exception e) {
                PayValue = 0.0;
            }
            try {
                DiscoValue = Functions.DoubleTryParse(DiscountTxt.getText().toString());
            } catch (Exception e) {
                DiscoValue = 0.0;
            }
            try {
                ChecksValue = Functions.DoubleTryParse(ChecksTxt.getText().toString());
            } catch (Exception e) {
                ChecksValue = 0.0;
            }
        } else {
            PayValue = 0.0;
            DiscoValue = 0.0;

            for (EditText et : CPaymentsValues) {
                double val = 0;
                try {
                    val = Functions.DoubleTryParse(et.getText().toString());
                } catch (Exception e) {
                }
                double cval = 0;
                try {
                    cval = ((Currency) et.getTag()).CurrVal;
                } catch (Exception e) {
                }
                PayValue = PayValue + (val * cval);
            }

            for (EditText et : CDiscountValues) {

                double val = 0;
                try {
                    val = Functions.DoubleTryParse(et.getText().toString());
                } catch (Exception e) {
                }
                double cval = 0;
                try {
                    cval = ((Currency) et.getTag()).CurrVal;
                } catch (Exception e) {
                }
                DiscoValue = DiscoValue + (val * cval);
            }
            try {
                // Only the part before " / " is read, because multi mode appends the currency text
                // to the checks value.
                ChecksValue = (ChecksTxt.getText().toString().trim().isEmpty() ? 0.0 : Functions.DoubleTryParse(ChecksTxt.getText().toString().split("/")[0].trim()));
            } catch (Exception e) {
                ChecksValue = 0.0;
            }
        }

        // Example: balance 500, sell 300, paid 200, checks 0, discount 15 and returns 50 give 535.
        Double value = (Double) (OldMoney + SoldVal - PayValue - ChecksValue - DiscoValue - RsoldVal);
        FinalRes.setText(Functions.roundmetopay(value) + "");
    }

    //********************************************************************************************************************************
    // From Here You Could See All The Criticle Functions To Save and Print the Whole mess
    //********************************************************************************************************************************
    //********************************************************************************************************************************
    public void DeleteAll() {
        // Removes everything the last save created for this screen: order headers with their
        // details, and vouchers with their checks and details. SaveInvoice calls it after a failed
        // confirmed save so no partial records stay.
        if (OSell != null) {
            OrdersDet.Delete("" + OSell.OrderId);
            Orders.Delete(OSell.OrderId + "");
        }
        if (ORSell != null) {
            OrdersDet.Delete("" + ORSell.OrderId);
            Orders.Delete(ORSell.OrderId + "");
        }
        if (OBuy != null) {
            OrdersDet.Delete("" + OBuy.OrderId);
            Orders.Delete(OBuy.OrderId + "");
        }

        if (Multi_Payments) {
            if (MoneyList != null) {
                for (Money m : MoneyList) {
                    Check.DeleteByMoneyID(m.MoneyId);
                    Money.DeleteByMoneyID(m.MoneyId + "");
                    MoneyDet.DeleteByMoneyId(m.MoneyId + "");
                }
                MoneyList.clear();
                MoneyList = null;
            }
        } else if (money != null) {
            Check.DeleteByMoneyID(money.MoneyId);
            MoneyDet.DeleteByMoneyId(money.MoneyId + "");
            Money.DeleteByMoneyID(money.MoneyId + "");
            money = null;
        }
    }

    public void SaveInvoice(View Saveview) {
        // Without money editing, saving is a confirmed step that also prints, so Bluetooth must be
        // on before anything is written.
        if (!MoneyEdit) {
            String Msg = "";
            // The warning text appears only from the second save on, which is the one that closes
            // the screen.
            if (CountBeforeClose == 2)
                Msg = "لن تتمكن من اعادة تعديل الفاتورة";
            Alertdialog alertdialog = new Alertdialog(this, "تأكيد الحفظ", Msg, R.drawable.alert);
            alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                @Override
                public Void call() {
                    if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                        Functions.ScreenMessages(OrderQuantity.this, "قم بتشغيل البلوتوث", true);
                    } else {
                        if (SaveOperation()) {
                            Functions.ScreenMessages(OrderQuantity.this, "تم الحفظ وستتم الطباعة الآن", false);
                            IsSaved = true;
                            PrintInvoice(null);
                            Functions.ScreenMessages(OrderQuantity.this, "تمت الطباعة", false);
                            // Post-increment: the first save compares 1 and moves to 2, and the
                            // second compares 2 and finishes the activity.
                            if (CountBeforeClose++ == 2)
                                finish();
                        } else {
                            IsSaved = false;
                            DeleteAll();
                            Functions.ScreenMessages(OrderQuantity.this, "لم يتم الحفظ", true);
                        }
                    }
                    return null;
                }
            });
            alertdialog.setNegativeButton("إلغاء");
            alertdialog.show();
            return;
        }


        // With money editing, saving only writes; printing is a separate action guarded by
        // IsSaved.
        if (SaveOperation()) {
            Functions.ScreenMessages(this, "تم الحفظ بنجاح", false);
            IsSaved = true;
        } else {
            IsSaved = false;
            Functions.ScreenMessages(this, "لم يتم الحفظ", true);
        }
    }

    /**
     * Writes the current screen in a fixed order: sell order, return order, money vouchers, then
     * checks, which attach to a voucher from the money step. It returns true when any part was
     * written. In single-payment mode the voucher step always sets the result, so only the null
     * guards and the zero-price return check give false.
     */
    public boolean SaveOperation() {

        if (OSellList == null) OSellList = new ArrayList<OrdersDet>();
        else OSellList.clear();
        if (ORSellList == null) ORSellList = new ArrayList<OrdersDet>();
        else ORSellList.clear();
        if (OBuyList == null) OBuyList = new ArrayList<OrdersDet>();
        else OBuyList.clear();


        // The holder lists are null until an account has been loaded, so nothing can be saved
        // before that.
        if (ALLSellBonusView == null)
            return false;
        if (ShowSellAStore && AllSellStoreView == null)
            return false;
        if (ShowReturn && AllRSellView == null)
            return false;


        // The sell order takes sell rows, store rows when that tab is enabled, and replacement
        // rows.
        ArrayList<ViewHolder> All = new ArrayList<ViewHolder>(ALLSellBonusView);
        if (ShowSellAStore)
            All.addAll(AllSellStoreView);
        All.addAll(AllTalefView);

        //****************************************** O.Sell Start ******************************************
        for (int c = 0; c < All.size(); c++) {
            ViewHolder holder = All.get(c);
            //Sold Value
            Double SoldQnt = 0.0;
            try {
                SoldQnt = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
            } catch (Exception e) {
            }
            //بونص or price
            double BonusQnt = 0;
            // Ptype marks the line: "B" for a sale and "T" for a replacement. A strict parse of
            // the second field decides. A number gives "B". A non-number keeps "T" with the text
            // as note for replacement rows, and gives "B" with BonusQnt 0 for other rows, such as
            // an empty bonus.
            String Ptype = "T";
            String Note = "";
            //Check Bonus Value that could be Bonus or cost for that item
            //(a state text such as "تالف" must throw here, which the lenient DoubleTryParse does not)
            try {
                BonusQnt = Double.parseDouble(holder.et_Bonus.getText().toString());
                Ptype = "B";
            } catch (Exception e) {
                // That could be Catched Because it was on Talef Replacement List
                if (AllTalefView.contains(holder)) {
                    try {
                        Note = holder.et_Bonus.getText().toString();
                    } catch (Exception e1) {
                    }
                } else
                    Ptype = "B";
            }
            // In price mode and on store rows the parsed field is the price; otherwise it is the
            // looked-up price, and BonusQnt is a bonus count saved in Col2.
            double Price = (ShowPrice || holder.ItmType == 1) ? BonusQnt : holder.ItmPrice;

            //Fake value for first List View
            if (SoldQnt == 0 && (holder.ItmType == 4 || holder.ItmType == 1 || (holder.ItmType == 0 && (ShowPrice || BonusQnt == 0))))
                continue;


            // Zero-sold rows are skipped above, except sell rows in bonus mode with a bonus, so
            // sold 0 with bonus 2 still saves a bonus-only line. Clearing the background removes
            // any red mark from an earlier failed save.
            holder.et_Sold.setBackgroundResource(R.drawable.edittext_rounded_corners);

            // DetId runs 1, 2, 3 in list order, and quantities are stored as absolute values.
            OrdersDet NewOrd = new OrdersDet();
            //Fill Values
            NewOrd.DetId = OSellList.size() + 1;
            //Values Qunatity
            NewOrd.Quantity = Math.abs(SoldQnt);
            NewOrd.Price = Price;
            //Values StoreId
            if (!UserParameter.CurrentUser.DefStore.equals("0"))
                NewOrd.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
            //Values theItemId
            NewOrd.theItemId = holder.ItmID;
            //Values Col5\
            if (!ShowPrice && holder.ItmType == 0)
                NewOrd.Col2 = (BonusQnt == 0 ? 0 : BonusQnt);
            // Col5 carries the replacement state text and is empty for sales.
            NewOrd.Col5 = Note;
            //C0l6 here is to Show wether Sold or thrown to Throw file
            NewOrd.Col6 = Ptype;
            //Add it to the list
            OSellList.add(NewOrd);
        }
        //Now if Old invoice Exists Remove The Details Of it Cause it Will be Inserted again with is Total sum
        if (OSell != null)
            OrdersDet.Delete("" + OSell.OrderId);
        // Details of an existing header were deleted just above and are rewritten below, so the
        // header keeps its id across saves.
        boolean Result = false;

        if (OSellList.size() != 0) {
            Result = true;
            // A header is created only once per account. Its print note takes the current
            // Type-Counter option, and the option is then raised by one: "41" becomes the note and
            // the option becomes "42".
            if (OSell == null) {
                OSell = new Orders();
                OSell.theAccountId = AccountID;
                OSell.OrderType = "ISell";
                OSell.ManualId = "SellInvoice";
                OSell.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
                OSell.OrderPrintNote = ps.itqan.androidphpdisny.Classes.SystemOptions.retreiveSystemOptions("Type-Counter");
                OSell.Insert();
                ps.itqan.androidphpdisny.Classes.SystemOptions.Update("Type-Counter", (Functions.IntegerTryParse(ps.itqan.androidphpdisny.Classes.SystemOptions.retreiveSystemOptions("Type-Counter")) + 1) + "");
            }
            for (int i = 0; i < OSellList.size(); i++) {
                OSellList.get(i).theOrderId = OSell.OrderId;
                OSellList.get(i).InsertWithDetId();
            }
        } else if (OSell != null) {
            // If nothing is sold any more, the earlier header is deleted too and forgotten.
            Orders.Delete(OSell.OrderId + "");
            OSell = null;
        }
        // End *******************************************************************************************

        //****************************************** O.Return Sell Start ******************************************
        //Well We Will Not about Returning an Item That doesnt exists so we dont retrieve Things that are 0
        All = new ArrayList<ViewHolder>(AllRSellView);
        // The return order takes return rows plus the replacement rows, so replacements appear in
        // both orders: marked "T" in each.
        All.addAll(AllTalefView);

        for (int c = 0; c < All.size(); c++) {
            ViewHolder holder = All.get(c);
            //ORSell
            if (holder.ItmType == 2 && holder.ItmID.isEmpty())
                continue;
            // "R" marks a real return and "T" a replacement line.
            String PType = (AllTalefView.contains(holder) ? "T" : "R");
            Double SoldQnt = 0.0;
            try {
                SoldQnt = Functions.DoubleTryParse(holder.et_Sold.getText().toString());
            } catch (Exception e) {
            }

            if (SoldQnt != 0) {
                // A returned or replaced item with price 0 stops the whole save with false and a
                // red field. The sell order is already written by then, which is why the confirmed
                // flow calls DeleteAll on failure.
                if (holder.ItmPrice == 0) {
                    Functions.ScreenMessages(this, "احد الاصناف المختارة سعره يساوي 0", true);
                    holder.et_Sold.requestFocus();
                    holder.et_Sold.setBackgroundColor(Color.RED);
                    return false;
                } else
                    holder.et_Sold.setBackgroundResource(R.drawable.edittext_rounded_corners);

                OrdersDet NewOrd = new OrdersDet();
                //Fill Values
                NewOrd.DetId = ORSellList.size() + 1;
                //Values Qunatity
                NewOrd.Quantity = Math.abs(SoldQnt);
                NewOrd.Price = holder.ItmPrice;
                //Values StoreId
                if (!UserParameter.CurrentUser.DefStore.equals("0"))
                    NewOrd.StoreId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefStore);
                //Values theItemId
                NewOrd.theItemId = holder.ItmID;
                //Values Col5\
                String Note = "!";
                // The note is the state picked from the row's popup.
                try {
                    Note = holder.et_Bonus.getText().toString();
                } catch (Exception e) {
                }
                NewOrd.Col5 = Note;
                //C0l6 here is to Show wether Sold or thrown to Throw file
                NewOrd.Col6 = PType;
                //Add it to the list
                ORSellList.add(NewOrd);
            }
        }
        //Now if Old invoice Exists Remove The Details Of it Cause it Will be Inserted again with is Total sum
        if (ORSell != null)
            OrdersDet.Delete("" + ORSell.OrderId);
        if (ORSellList.size() != 0) {
            // Same header handling as the sell order: one header per account, numbered from
            // Type-Counter, with details rewritten on each save.
            Result = true;
            if (ORSell == null) {
                ORSell = new Orders();
                ORSell.theAccountId = AccountID;
                ORSell.OrderType = "IReturnSell";
                ORSell.ManualId = "Return" + Enums.OrderType.SellInvoice;
                ORSell.theUserId = "," + UserParameter.CurrentUser.UserId + ",";
                ORSell.OrderPrintNote = ps.itqan.androidphpdisny.Classes.SystemOptions.retreiveSystemOptions("Type-Counter");
                ORSell.Insert();
                ps.itqan.androidphpdisny.Classes.SystemOptions.Update("Type-Counter", (Functions.IntegerTryParse(ps.itqan.androidphpdisny.Classes.SystemOptions.retreiveSystemOptions("Type-Counter")) + 1) + "");
            }
            for (int i = 0; i < ORSellList.size(); i++) {
                ORSellList.get(i).theOrderId = ORSell.OrderId;
                ORSellList.get(i).InsertWithDetId();
            }
        } else if (ORSell != null) {
            Orders.Delete(ORSell.OrderId + "");
            ORSell = null;
        }
        //****************************************** O.Return Sell End ******************************************


        //****************************************** Piad Money Start ******************************************
        if (Multi_Payments) {
            // A checks voucher of its own (no payment in the default currency) goes too.
            if (MoneyChk != null && (MoneyList == null || !MoneyList.contains(MoneyChk))) {
                MoneyDet.DeleteByMoneyId(MoneyChk.MoneyId + "");
                Money.DeleteByMoneyID(MoneyChk.MoneyId + "");
            }
            // All earlier currency vouchers are deleted and rebuilt from the current dialog
            // entries.
            if (MoneyList != null) {
                for (Money m : MoneyList) {
                    MoneyDet.DeleteByMoneyId(m.MoneyId + "");
                    Money.DeleteByMoneyID(m.MoneyId + "");
                }
                MoneyList.clear();
            }
            MoneyList = new ArrayList<Money>();
            // Entry i of the payment and discount lists belongs to the same currency, because both
            // dialogs were built from CList.
            for (int i = 0; i < CPaymentsValues.size(); i++) {
                EditText PayET = CPaymentsValues.get(i);
                EditText DiscoET = CDiscountValues.get(i);

                double cval = ((Currency) PayET.getTag()).CurrVal;
                long cId = ((Currency) PayET.getTag()).CurrID;

                double Payval = 0;
                try {
                    Payval = Functions.DoubleTryParse(PayET.getText().toString());
                } catch (Exception e) {
                }
                double DiscoVal = 0;
                try {
                    DiscoVal = Functions.DoubleTryParse(DiscoET.getText().toString());
                } catch (Exception e) {
                }
                // A currency with neither payment nor discount gets no voucher.
                if (Payval == 0 && DiscoVal == 0)
                    continue;

                // One receipt voucher per currency used, recording that currency's id and rate.
                Money mm = new Money();
                mm.MoneyDate = Functions.DateTimeNowDate();
                mm.MoneyString = "سند قبض";
                mm.MoneyType = Enums.MoneyType.MoneyIn.toString();
                mm.CurrVal = cval;
                mm.CurrId = (int) cId;
                mm.Insert();

                // Each amount becomes a pair of rows: the customer is credited (MoneyNeg) and the
                // cash or discount box is debited (MoneyPos), both converted by the rate. A
                // payment of 50 at rate 3.5 writes 175 on each side as rows 1 and 2, and a
                // discount then takes rows 3 and 4, or 1 and 2 when there was no payment.
                int DetID = 1;
                if (Payval != 0) {
                    MoneyDet cache = new MoneyDet();
                    MoneyDet mCBox = new MoneyDet();

                    cache.theAccountId = AccountID;
                    mCBox.theAccountId = UserParameter.CurrentUser.DefMoneyBox.toString();

                    cache.MoneyDetString = mCBox.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
                    cache.MoneyDetType = mCBox.MoneyDetType = Enums.MoneyDetailType.Cash.toString();

                    cache.MoneyNeg = mCBox.MoneyPos = Payval * mm.CurrVal;

                    cache.MoneyId = mCBox.MoneyId = mm.MoneyId;

                    cache.DetId = DetID;//Cache
                    cache.InsertWithDetId();
                    mCBox.DetId = ++DetID;//CacheBox
                    mCBox.InsertWithDetId();

                    DetID++;
                    Result = true;
                }

                if (DiscoVal != 0) {
                    MoneyDet discount = new MoneyDet();
                    MoneyDet discountBox = new MoneyDet();
                    discount.theAccountId = AccountID;
                    discountBox.theAccountId = UserParameter.CurrentUser.DefDiscountInBox.toString();

                    discount.MoneyDetString = discountBox.MoneyDetString = Enums.MoneyDetailString.خصم.toString();
                    discount.MoneyDetType = discountBox.MoneyDetType = Enums.MoneyDetailType.DisCount.toString();

                    discount.MoneyNeg = discountBox.MoneyPos = DiscoVal * mm.CurrVal;

                    discount.MoneyId = discountBox.MoneyId = mm.MoneyId;

                    discount.DetId = DetID;//discount
                    discount.InsertWithDetId();
                    discountBox.DetId = ++DetID;//discountBox
                    discountBox.InsertWithDetId();
                    Result = true;
                }
                MoneyList.add(mm);
            }
        } else {
            // Single mode always writes one voucher with four detail rows, even when the amounts
            // are 0, after removing the previous voucher.
            double PayValue = 0, DiscountValue = 0, CheckOldValue = 0;

            try {
                PayValue = Functions.DoubleTryParse(PaymentTxt.getText().toString());
            } catch (Exception e) {
                PayValue = 0.0;
            }
            try {
                DiscountValue = Functions.DoubleTryParse(DiscountTxt.getText().toString());
            } catch (Exception e) {
                DiscountValue = 0.0;
            }
            try {
                CheckOldValue = Functions.DoubleTryParse(ChecksTxt.getText().toString());
            } catch (Exception e) {
                CheckOldValue = 0.0;
            }
            //Treat Money
            if (money != null) {
                Money.DeleteByMoneyID(money.MoneyId + "");
                MoneyDet.DeleteByMoneyId(money.MoneyId + "");
            }
            // The voucher is new on every save, so its id changes; the check key below follows it.
            money = new Money();
            money.MoneyDate = Functions.DateTimeNowDate();
            money.MoneyString = "سند قبض";
            money.MoneyType = Enums.MoneyType.MoneyIn.toString();
            money.Insert();

            MdetDiscountBox = null;
            MdetCacheBox = null;
            MdetDiscount = null;
            MdetPayment = null;

            MdetPayment = new MoneyDet();
            MdetDiscount = new MoneyDet();
            MdetCacheBox = new MoneyDet();
            MdetDiscountBox = new MoneyDet();

            MdetPayment.theAccountId = MdetDiscount.theAccountId = AccountID;
            MdetCacheBox.theAccountId = UserParameter.CurrentUser.DefMoneyBox.toString();
            MdetDiscountBox.theAccountId = UserParameter.CurrentUser.DefDiscountInBox.toString();
            MdetPayment.MoneyDetString = MdetCacheBox.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
            MdetDiscount.MoneyDetString = MdetDiscountBox.MoneyDetString = Enums.MoneyDetailString.خصم.toString();
            MdetPayment.MoneyDetType = MdetCacheBox.MoneyDetType = Enums.MoneyDetailType.Cash.toString();
            MdetDiscount.MoneyDetType = MdetDiscountBox.MoneyDetType = Enums.MoneyDetailType.DisCount.toString();

            //We Make Sure That the negative value would get on the right side
            MdetPayment.MoneyNeg = MdetCacheBox.MoneyPos = PayValue;
            // The customer is credited and the box debited by the same amount, taken from the
            // fields without conversion; rows 1 to 4 are payment, cash box, discount and discount
            // box.
            MdetDiscount.MoneyNeg = MdetDiscountBox.MoneyPos = DiscountValue;

            MdetDiscountBox.MoneyId = MdetDiscount.MoneyId = MdetCacheBox.MoneyId = MdetPayment.MoneyId = money.MoneyId;
            MdetPayment.DetId = 1;
            MdetPayment.InsertWithDetId();
            MdetCacheBox.DetId = 2;
            MdetCacheBox.InsertWithDetId();


            MdetDiscount.DetId = 3;
            MdetDiscount.InsertWithDetId();
            MdetDiscountBox.DetId = 4;
            MdetDiscountBox.InsertWithDetId();
            Result = true;
        }
        //****************************************** Piad Money End ******************************************

        //****************************************** Check Start ******************************************
        if (MoneyChk != null)
            Check.DeleteByMoneyID(MoneyChk.MoneyId * 10 + 1);
        // Checks from the previous save were just deleted under the old voucher's id*10+1 key;
        // only checks with a value are inserted again.
        if (chkToAdd == null)
            chkToAdd = new ArrayList<Check>();
        else
            chkToAdd.clear();
        if (ChecksList != null)
            for (Check c : ChecksList)
                if (c.CheckValue != 0)
                    chkToAdd.add(c);

        if (chkToAdd.size() > 0) {
            //ReInitiate MoneyChk
            if (Multi_Payments) {
                // Multi mode reuses the first currency voucher when it is in the user's default
                // currency; otherwise it creates a separate default-currency voucher just for
                // checks. Single mode attaches the checks to the main voucher.
                if (MoneyList != null && MoneyList.size() != 0 && MoneyList.get(0).CurrId == Functions.IntegerTryParse(UserParameter.CurrentUser.DefCurrency))
                    MoneyChk = MoneyList.get(0);
                else {
                    MoneyChk = new Money();
                    MoneyChk.MoneyDate = Functions.DateTimeNowDate();
                    MoneyChk.MoneyString = "سند قبض";
                    MoneyChk.MoneyType = Enums.MoneyType.MoneyIn.toString();
                    MoneyChk.CurrId = Functions.IntegerTryParse(UserParameter.CurrentUser.DefCurrency);
                    MoneyChk.CurrVal = ps.itqan.androidphpdisny.Classes.Currency.retrieveCurrVal(UserParameter.CurrentUser.DefCurrency);
                    MoneyChk.Insert();
                }
            } else
                MoneyChk = money;

            // Checks are grouped under the voucher id times 10 plus 1, so voucher 37 stores its
            // checks under 371.
            long MoneyCheksID = MoneyChk.MoneyId * 10 + 1;
            double CValue = 0;
            for (Check Chk : chkToAdd) {
                CValue += Chk.CheckValue;
                Chk.MoneyId = MoneyCheksID;
                Chk.Status = Enums.CheckDetailStatus.In.toString();
                Chk.Insert();
            }

            // The two check rows go after the voucher's existing rows: the customer is credited
            // with the total and the check box debited. A voucher with 4 rows gets rows 5 and 6.
            int DetCount = Money.GetMoneyDetailsCount(MoneyChk.MoneyId + "");
            //take care of ChecksBon
            MoneyDet mec = new MoneyDet();
            mec.MoneyId = MoneyChk.MoneyId;
            mec.DetId = DetCount + 1;
            mec.MoneyDetType = Enums.MoneyDetailType.Checks.toString();
            mec.MoneyDetString = "شيكات";
            mec.theAccountId = AccountID;
            mec.MoneyPos = 0.0;
            mec.MoneyNeg = CValue;
            mec.Checks = MoneyCheksID;
            mec.InsertWithDetId();


            mec = new MoneyDet();
            mec.MoneyId = MoneyChk.MoneyId;
            mec.DetId = DetCount + 2;
            mec.MoneyDetType = Enums.MoneyDetailType.Checks.toString();
            mec.MoneyDetString = "شيكات";
            mec.theAccountId = UserParameter.CurrentUser.DefCheckInBox;
            mec.MoneyNeg = 0.0;
            mec.MoneyPos = CValue;
            mec.Checks = MoneyCheksID;
            mec.InsertWithDetId();
            Result = true;
        }
        //****************************************** Check End ******************************************
        return Result;
    }

    public void AutoFillPay(View v) {
        // Sets the payment to what this visit leaves to pay: sell minus checks minus discount
        // minus returns, to one decimal; the old balance is not included. For example 300 - 0 - 15
        // - 50 gives 235.0.
        double sold = 0;
        try {
            sold = Functions.DoubleTryParse(TotSell.getText().toString());
        } catch (Exception e) {
        }
        double Rsold = 0;
        try {
            Rsold = Functions.DoubleTryParse(TotRSell.getText().toString());
        } catch (Exception e) {
        }
        Double DisVal = 0.0;
        try {
            DisVal = Functions.DoubleTryParse(DiscountTxt.getText().toString());
        } catch (Exception e) {
        }
        Double ChkVal = 0.0;
        try {
            ChkVal = Functions.DoubleTryParse(ChecksTxt.getText().toString());
        } catch (Exception e) {
        }
        double result = sold - ChkVal - DisVal - Rsold;
        PaymentTxt.setText(Functions.RoundNumber(result, 1) + "");
        // From now on every quantity change refills the payment, until another account is loaded.
        autopressed = true;
    }

    public void PrintTest(View view) {
        // Prints a short sample with the account and its balance to the first address in the
        // Mac-Address option.
        if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {

            // The option may list several printer addresses separated by AndVars.SEP; only the
            // first is used here.
            String[] strMac = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
            ArrayList<String[]> Lines = new ArrayList<String[]>();
            String[] ItemLine1 = new String[]{"طباعة تجريبية", "R", "30", "Border"};
            Lines.add(ItemLine1);

            String[] ItemLine4 = new String[]{"  الحساب : " + (!AccountID.isEmpty() ? Accounts.getAccountString(AccountID) : " ### "), "R", "30", "Border"};
            Lines.add(ItemLine4);

            String[] ItemLine78 = new String[]{"  الرصيد الحالي  " + AccMoney.getText().toString(), "R", "30", "Border"};
            Lines.add(ItemLine78);

            Lines.add(new String[]{"", "", "", ""});
            Lines.add(new String[]{"", "", "", ""});

            Bluetooth.PrintMe(Lines, strMac[0]);
        } else
            Functions.ScreenMessages(OrderQuantity.this, "قم بتفعيل البلوتوث", true);
    }

    public void PrintInvoice(View v) {
        // Formats the saved order lines, not the current rows, as SEP-separated cells and
        // SEPR2-separated rows. The old-style printer is used when the Arabic-Report-Print option
        // is "N".
        if (!IsSaved) {
            Functions.ScreenMessages(this, "يجب الحفظ قبل الطباعة", true);
            return;
        }
        if (SystemOptions.retreiveSystemOptions("Arabic-Report-Print").equals("N")) {
            SendToPrinterOld();
            return;
        }

        String[] strMac = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");

        String InvoiceString = "", ROrderString = "", CheckString = "";
        double SoldValue = 0, TalefVal = 0, RSellValue = 0, CheckValue = 0;
        // Header rows for sales, returns and checks; sales and returns both have five columns.
        String P2_1 = "اسم الصنف" + AndVars.SEP + "كمية" + AndVars.SEP + "بونص" + AndVars.SEP + "سعر" + AndVars.SEP + "مجموع" + AndVars.SEPR2;
        String P2_2 = "اسم الصنف" + AndVars.SEP + "كمية" + AndVars.SEP + "النوع" + AndVars.SEP + "سعر" + AndVars.SEP + "مجموع" + AndVars.SEPR2;
        String P2_3 = "#" + AndVars.SEP + "تاريخ" + AndVars.SEP + "قيمة" + AndVars.SEPR2;
        // Values holds: 0 old balance, 1 sales, 2 returns, 3 replacements, 4 checks, 5 paid, 6
        // discount, 7 new balance, 8 net of this visit.
        String[] Values = new String[9];
        Values[0] = AccMoney.getText().toString();
        /// Create Sell
        if (OSell != null && OSellList != null && OSellList.size() != 0) {
            // Needed Variables Based on the Order Sell
            String ItemName, ItemText = "", sellText = P2_1;
            double ItemSum;
            for (int i = 0; i < OSellList.size(); i++) {
                // "T" lines go to a replacement table below the sales and "B" lines to the sales
                // table, each with its own sum.
                if (OSellList.get(i).Col6.contains("T")) {
                    ItemName = Items.getItemString(OSellList.get(i).theItemId);
                    ItemText += ItemName + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Quantity, 1) + AndVars.SEP + OSellList.get(i).Col5 + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Price, 1) + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Price * OSellList.get(i).Quantity, 1) + AndVars.SEPR2;
                    ItemSum = OSellList.get(i).Price * OSellList.get(i).Quantity;
                    TalefVal += ItemSum;
                } else if (OSellList.get(i).Col6.contains("B")) {
                    ItemName = Items.getItemString(OSellList.get(i).theItemId);
                    sellText += ItemName + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Quantity, 1) + AndVars.SEP + OSellList.get(i).Col2 + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Price, 1) + AndVars.SEP + Functions.DoubleFormat(OSellList.get(i).Price * OSellList.get(i).Quantity, 1) + AndVars.SEPR2;
                    ItemSum = OSellList.get(i).Price * OSellList.get(i).Quantity;
                    SoldValue += ItemSum;
                }
            }

            sellText += " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "المجموع" + AndVars.SEP + Functions.DoubleFormat(SoldValue, 1) + AndVars.SEPR2;
            if (!ItemText.equals("")) {
                try {
                    sellText += "المستبدل" + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEPR2;
                    sellText += P2_1 + ItemText;
                    sellText += " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "المجموع" + AndVars.SEP + Functions.DoubleFormat(TalefVal, 1) + AndVars.SEPR2;
                } catch (Exception e) {
                }
            }

            // The last character, the final row separator, is cut off.
            InvoiceString = sellText.substring(0, sellText.length() - 1);
        }
        Values[1] = Functions.DoubleFormat(SoldValue, 1) + "";

        //Start Return Invoice
        if (ShowReturn) {
            // Only "R" lines are printed as returns; the replacement lines saved in the same order
            // are left out.
            if (ORSell != null && ORSellList != null && ORSellList.size() != 0) {
                String ItemName, sellText = P2_2;
                double ItemSum;

                for (int i = 0; i < ORSellList.size(); i++) {
                    if (ORSellList.get(i).Col6.contains("R")) {
                        ItemName = Items.getItemString(ORSellList.get(i).theItemId);
                        sellText += ItemName + AndVars.SEP + Functions.DoubleFormat(ORSellList.get(i).Quantity, 1) + AndVars.SEP + ORSellList.get(i).Col5 + AndVars.SEP + Functions.DoubleFormat(ORSellList.get(i).Price, 1) + AndVars.SEP + Functions.DoubleFormat(ORSellList.get(i).Price * ORSellList.get(i).Quantity, 1) + AndVars.SEPR2;
                        ItemSum = ORSellList.get(i).Price * ORSellList.get(i).Quantity;
                        RSellValue += ItemSum;
                    }
                }
                sellText += " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "المجموع" + AndVars.SEP + Functions.DoubleFormat(RSellValue, 1) + AndVars.SEPR2;
                ROrderString = sellText.substring(0, sellText.length() - 1);
            }
            Values[2] = Functions.DoubleFormat(RSellValue, 1) + "";
        }
        //Check
        if (chkToAdd != null && chkToAdd.size() > 0) {
            // The checks table comes from chkToAdd, the checks written by the last save.
            CheckString = P2_3;
            for (Check chk : chkToAdd) {
                CheckString += chk.ChId + AndVars.SEP + Functions.DateOnlytoString(chk.CheckDate) + AndVars.SEP + chk.CheckValue + AndVars.SEPR2;
                CheckValue += chk.CheckValue;
            }
            CheckString += AndVars.SEP + "المجموع" + AndVars.SEP + CheckValue + AndVars.SEPR2;
        }
        //General Informations
        double Paid = 0;
        try {
            Paid = Functions.DoubleTryParse(PaymentTxt.getText().toString());
        } catch (Exception e) {
        }
        double Discount = 0;
        try {
            Discount = Functions.DoubleTryParse(DiscountTxt.getText().toString());
        } catch (Exception e) {
        }
        // With multi-payments both fields show a placeholder: the amounts are the currency rows.
        if (Multi_Payments)
            for (int i = 0; i < CPaymentsValues.size(); i++) {
                // Each currency amount is converted by its rate: 20 at 3.5 adds 70.
                Paid += Functions.DoubleTryParse(CPaymentsValues.get(i).getText().toString()) * ((Currency) CPaymentsValues.get(i).getTag()).CurrVal;
                Discount += Functions.DoubleTryParse(CDiscountValues.get(i).getText().toString()) * ((Currency) CDiscountValues.get(i).getTag()).CurrVal;
            }
        double Account_Ac = 0;
        try {
            Account_Ac = Functions.DoubleTryParse(AccMoney.getText().toString());
        } catch (Exception e) {
        }

        // Missing amounts print as a fixed "none" text instead of 0.
        Values[3] = (TalefVal != 0 ? TalefVal + "" : "لا يوجد");
        Values[4] = (CheckValue != 0 ? CheckValue + "" : "لا يوجد");
        Values[5] = (Paid != 0 ? Paid + "" : "لا يوجد");
        Values[6] = (Discount != 0 ? Discount + "" : "لا يوجد");
        // Example: balance 500, sales 300, returns 50, paid 200, checks 0 and discount 15 give
        // 535.0, and Values[8] gives 35.
        Values[7] = Functions.DoubleFormat((Account_Ac + SoldValue - RSellValue - Paid - CheckValue - Discount), 1) + "";
        Values[8] = Functions.roundmetopay(SoldValue - RSellValue - Paid - CheckValue - Discount) + "";

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Functions.ScreenMessages(this, "لا يوجد دعم للبلوتوث في هذا الهاتف", true);
        } else if (bluetoothAdapter.isEnabled()) {

            // The user picks a format. The first sends to the first address, and also to a second
            // one when configured; the second opens the ESC/POS dialog for the first address only.
            final CharSequence[] items = {"قديم", "جديد"};
            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Final copies let the click handler use the values built above.
            final String[] finalStrMac = strMac;
            final String finalROrderString = ROrderString;
            final String finalInvoiceString = InvoiceString;
            final String finalCheckString = CheckString;
            final String[] finalValues = Values;
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:

                            Bluetooth.OrderQuantityPrint(Accounts.getAccountString(AccountID), finalInvoiceString, finalROrderString, finalCheckString, finalValues, finalStrMac[0]);
                            if (finalStrMac.length > 1)
                                Bluetooth.OrderQuantityPrint(Accounts.getAccountString(AccountID), finalInvoiceString, finalROrderString, finalCheckString, finalValues, finalStrMac[1]);


                            Functions.ScreenMessages(OrderQuantity.this, "تم ارسال الفاتورة للطباعة", false);
                            levelDialog.dismiss();
                            break;
                        case 1:
                            new ESCPosPrint().showAlbanHammodaDialogXML(context
                                    , Accounts.getAccountString(AccountID), finalInvoiceString, finalROrderString, finalCheckString
                                    , finalValues, finalStrMac[0]);
                            levelDialog.dismiss();
                            break;
                    }
                }

            });

            levelDialog = builder.create();
            // Showing the dialog
            levelDialog.show();
        } else
            Functions.ScreenMessages(this, "قم بتفعيل البلوتوث", true);
    }

    private void SendToPrinterOld() {

        // The old-style printout is a flat SEP stream with four cells per row and one trailing
        // separator cut off at print time.
        if (!IsSaved) {
            Functions.ScreenMessages(this, "يجب الحفظ قبل الطباعة", true);
            return;
        }
        // Each print builds its lines and sums anew.
        bodySell = bodyTalef = bodyRSell = bodyCheck = "";
        // Buffers and sums are reset so printing twice does not duplicate lines.
        SellSum = TalefSum = RSellSum = CheckSum = 0;
        final boolean Arlang = SystemOptions.retreiveSystemOptions("Arabic-Report-Print").equals("Y");
        String __accStr = AC_Text.getText().toString();
        // The header uses the account's NameLang1 when it is set, otherwise the displayed account
        // text.
        String __accNameLang = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", __accStr);
        if (!__accNameLang.trim().equals(""))
            header = __accNameLang;
        else
            header = __accStr;

        if (Arlang)
            name = "اسم الصنف" + AndVars.SEP + "كمية" + AndVars.SEP + "سعر" + AndVars.SEP + "مجموع" + AndVars.SEP;
        else
            name = "ItemName" + AndVars.SEP + "Qty" + AndVars.SEP + "Cost" + AndVars.SEP + "Total" + AndVars.SEP;

        String[] Values = new String[9];
        Values[0] = AccMoney.getText().toString();

        if (OSell != null && OSellList != null && OSellList.size() != 0) {
            String ItemName;
            for (int i = 0; i < OSellList.size(); i++) {

                if (OSellList.get(i).Col6.contains("T")) {
                    if (bodyTalef.equals(""))
                        bodyTalef = name;
                    // The item name prefers the item's prop6 field and falls back to its item
                    // string.
                    ItemName = MySqlGlobal.getval("prop6", "Items", "ItemId", OSellList.get(i).theItemId);
                    if (ItemName.trim().equals(""))
                        ItemName = Items.getItemString(OSellList.get(i).theItemId);
                    bodyTalef = bodyTalef + ItemName + AndVars.SEP + OSellList.get(i).Quantity.toString() + AndVars.SEP + OSellList.get(i).Price.toString() + AndVars.SEP + OSellList.get(i).Price * OSellList.get(i).Quantity + AndVars.SEP;
                    // Each line total goes through Functions.ArrabicNumbersProblem before parsing,
                    // and the result is added to the running sum.
                    String temp = Functions.ArrabicNumbersProblem((OSellList.get(i).Price * OSellList.get(i).Quantity) + "");
                    TalefSum += (Functions.DoubleTryParse(temp));
                } else if (OSellList.get(i).Col6.contains("B")) {
                    if (bodySell.equals(""))
                        bodySell = name;
                    ItemName = MySqlGlobal.getval("prop6", "Items", "ItemId", OSellList.get(i).theItemId);
                    if (ItemName.trim().equals(""))
                        ItemName = Items.getItemString(OSellList.get(i).theItemId);

                    bodySell = bodySell + ItemName + AndVars.SEP + OSellList.get(i).Quantity.toString() + AndVars.SEP + OSellList.get(i).Price.toString() + AndVars.SEP + OSellList.get(i).Price * OSellList.get(i).Quantity + AndVars.SEP;
                    String temp = Functions.ArrabicNumbersProblem((OSellList.get(i).Price * OSellList.get(i).Quantity) + "");
                    SellSum += (Functions.DoubleTryParse(temp));


                }
            }
            // The sell table ends with a sum row to two decimals; replacement, return and check
            // tables follow, each with a title row and its own sum.
            if (!bodySell.equals(""))
                bodySell = bodySell + "Tax Included" + AndVars.SEP + " " + AndVars.SEP + "Sum" + AndVars.SEP + Functions.DoubleFormat(SellSum, 2) + AndVars.SEP;

            if (!bodyTalef.equals("")) {
                try {
                    bodyTalef = AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "Replaced" + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + bodyTalef + " " + AndVars.SEP + " " + AndVars.SEP + "Sum" + AndVars.SEP + Functions.DoubleFormat(TalefSum, 2) + AndVars.SEP;
                    bodySell = bodySell + bodyTalef;
                } catch (Exception e) {
                }
            }
        }

        if (ShowReturn) {
            if (ORSell != null && ORSellList != null && ORSellList.size() != 0) {
                String ItemName;
                for (int i = 0; i < ORSellList.size(); i++) {
                    if (ORSellList.get(i).Col6.contains("R")) {
                        if (bodyRSell.equals(""))
                            bodyRSell = name;
                        ItemName = MySqlGlobal.getval("prop6", "Items", "ItemId", ORSellList.get(i).theItemId);
                        if (ItemName.trim().equals(""))
                            ItemName = Items.getItemString(ORSellList.get(i).theItemId);
                        bodyRSell = bodyRSell + ItemName + AndVars.SEP + ORSellList.get(i).Quantity.toString() + AndVars.SEP + ORSellList.get(i).Price.toString() + AndVars.SEP + ORSellList.get(i).Price * ORSellList.get(i).Quantity + AndVars.SEP;
                        String temp = Functions.ArrabicNumbersProblem((ORSellList.get(i).Price * ORSellList.get(i).Quantity) + "");
                        RSellSum += (Functions.DoubleTryParse(temp));
                    }
                }
                if (!bodyRSell.equals("")) {
                    try {
                        bodyRSell = " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "Return Sell" + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + bodyRSell + " " + AndVars.SEP + " " + AndVars.SEP + "Sum" + AndVars.SEP + Functions.DoubleFormat(RSellSum, 2) + AndVars.SEP;
                        bodySell = bodySell + bodyRSell;
                    } catch (Exception e) {
                    }
                }
            }


        }


        if (chkToAdd != null && chkToAdd.size() > 0) {
            String P2_3 = "#" + AndVars.SEP + "Date" + AndVars.SEP + " " + AndVars.SEP + "Value" + AndVars.SEP;
            for (Check chk : chkToAdd) {
                bodyCheck += chk.ChId + AndVars.SEP + Functions.DateOnlytoString(chk.CheckDate) + AndVars.SEP + " " + AndVars.SEP + chk.CheckValue + AndVars.SEP;
                CheckSum += chk.CheckValue;
            }
            if (!bodyCheck.equals("")) {
                try {
                    bodyCheck = " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + "Checks" + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + P2_3 + bodyCheck + " " + AndVars.SEP + " " + AndVars.SEP + "Sum" + AndVars.SEP + Functions.DoubleFormat(CheckSum, 2) + AndVars.SEP;
                    bodySell = bodySell + bodyCheck;
                } catch (Exception e) {
                }
            }
        }
        // A blank row is added, and its trailing separator is removed at print time.
        bodySell = bodySell + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;
        final String accid = Accounts.getAccountIdByAccString(__accStr);

        Values[1] = SellSum + "";
        Values[2] = RSellSum + "";
        Values[3] = (TalefSum != 0 ? TalefSum + "" : "لا يوجد");
        Values[4] = (CheckSum != 0 ? CheckSum + "" : "لا يوجد");

        // Paid and discount come from the single-mode detail rows; in multi-payment mode
        // SaveOperation never sets them, so the "none" text is used.
        if (MdetPayment != null)
            Values[5] = (MdetPayment.MoneyNeg + "");
        else
            Values[5] = ("لا يوجد");

        if (MdetDiscount != null)
            Values[6] = (MdetDiscount.MoneyNeg + "");
        else
            Values[6] = ("لا يوجد");

        double oldAMoney = 0;
        try {
            oldAMoney = Functions.DoubleTryParse(AccMoney.getText().toString());
        } catch (Exception e) {
        }
        Values[7] = (oldAMoney + SellSum - RSellSum - (MdetPayment != null ? MdetPayment.MoneyNeg : 0) - CheckSum - (MdetDiscount != null ? MdetDiscount.MoneyNeg : 0)) + "";
        Values[8] = (SellSum - RSellSum - (MdetPayment != null ? MdetPayment.MoneyNeg : 0) - CheckSum - (MdetDiscount != null ? MdetDiscount.MoneyNeg : 0)) + "";

        // Summary rows are added only for amounts that are neither the "none" text nor exactly
        // "0.0".
        if (!Values[1].equals("لا يوجد") && !Values[1].equals("0.0"))
            bodySell += "Sell" + AndVars.SEP + Values[1] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        if (!Values[2].equals("لا يوجد") && !Values[2].equals("0.0"))
            bodySell += "Return Sell" + AndVars.SEP + Values[2] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        if (!Values[4].equals("لا يوجد") && !Values[4].equals("0.0"))
            bodySell += "Checks" + AndVars.SEP + Values[4] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        if (!Values[5].equals("لا يوجد") && !Values[5].equals("0.0"))
            bodySell += "Dofa" + AndVars.SEP + Values[5] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        if (!Values[6].equals("لا يوجد") && !Values[6].equals("0.0"))
            bodySell += "Discount" + AndVars.SEP + Values[6] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        if (!Values[8].equals("لا يوجد") && !Values[8].equals("0.0"))
            bodySell += "To Pay" + AndVars.SEP + Values[8] + AndVars.SEP + " " + AndVars.SEP + " " + AndVars.SEP;

        // Two layouts: the first goes to pairPrinter1, the second to Bluetooth.Conjestion together
        // with the old and new balances.
        final CharSequence[] items = {"ضريبة", "إرسالية"};
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        String[] strMac2 = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
                        Bluetooth.pairPrinter1(header, bodySell.substring(0, bodySell.length() - 1), footer, Ptype, "", strMac2[0]);
                        if (strMac2.length > 1)
                            Bluetooth.pairPrinter1(header, bodySell.substring(0, bodySell.length() - 1), footer, Ptype, "", strMac2[1]);
                        levelDialog.dismiss();
                        break;
                    case 1:
                        // The balance text may use the Arabic decimal separator U+066B, which is
                        // changed to '.' before parsing. When a sell order exists, its total is
                        // added to give the balance before this sale.
                        Double oldMoney = Functions.DoubleTryParse(Accounts.TotalMoney(accid).toString().replace('\u066b', '.'));
                        if (OSell != null && OSell.OrderId != 0) {
                            double newMoney = OrdersDet.TotalMoney(accid, OSell.OrderId + "");
                            double nnMoney = oldMoney + newMoney;
                            oldMoney = nnMoney;
                        }
                        // The tax wording is blanked from the footer, then translated when Arlang
                        // is set.
                        footer = footer.replace("Tax", " ").replace("Excluded", " ").replace("Included", " ");
                        if (Arlang)
                            footer = footer.replace("Tax", "ضريبة").replace("Included", "شامل").replace("Excluded", "غير شامل").replace("Total", "مجموع");
                        String[] strMac = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
                        // Each chosen format goes to the first printer address, and also to a
                        // second one when the option lists it.
                        Bluetooth.Conjestion(context, header, bodySell.substring(0, bodySell.length() - 1), footer, Ptype, "", oldMoney.toString() + AndVars.SEP + (oldMoney + SellSum), strMac[0]);
                        if (strMac.length > 1)
                            Bluetooth.Conjestion(context, header, bodySell.substring(0, bodySell.length() - 1), footer, Ptype, "", oldMoney.toString() + AndVars.SEP + (oldMoney + SellSum), strMac[1]);
                        levelDialog.dismiss();
                        break;
                }
            }

        });

        levelDialog = builder.create();
        // Showing the dialog
        levelDialog.show();

    }

    private void OnClickTabButtons(int i) {
        // Each tab shows its own layout and hides the others, colors its button green and the rest
        // gray, and sets Type and the title; the summary layout appears only on the payment tab
        // (2).
        switch (i) {
            case 0:
                Type = 0;
                TotalLayout.setVisibility(View.GONE);
                RSellLayout.setVisibility(View.GONE);
                TalefRepalcementLayout.setVisibility(View.GONE);
                SellLayout.setVisibility(View.VISIBLE);
                SellWOBonusLayout.setVisibility(View.GONE);
                BSell.setBackgroundColor(Color.GREEN);
                BRSell.setBackgroundColor(Color.GRAY);
                BPay.setBackgroundColor(Color.GRAY);
                BTalef.setBackgroundColor(Color.GRAY);
                BSellWOBonus.setBackgroundColor(Color.GRAY);
                Title.setText("فاتورة بيع");
                break;
            case 1:
                Type = 1;
                SellLayout.setVisibility(View.GONE);
                RSellLayout.setVisibility(View.VISIBLE);
                TalefRepalcementLayout.setVisibility(View.GONE);
                SellWOBonusLayout.setVisibility(View.GONE);
                TotalLayout.setVisibility(View.GONE);
                BSell.setBackgroundColor(Color.GRAY);
                BRSell.setBackgroundColor(Color.GREEN);
                BTalef.setBackgroundColor(Color.GRAY);
                BPay.setBackgroundColor(Color.GRAY);
                BSellWOBonus.setBackgroundColor(Color.GRAY);
                Title.setText("فاتورة مردود مبيعات");

                break;
            case 2:
                Type = 2;
                SellLayout.setVisibility(View.GONE);
                RSellLayout.setVisibility(View.GONE);
                SellWOBonusLayout.setVisibility(View.GONE);
                TalefRepalcementLayout.setVisibility(View.GONE);
                TotalLayout.setVisibility(View.VISIBLE);
                BSell.setBackgroundColor(Color.GRAY);
                BRSell.setBackgroundColor(Color.GRAY);
                BTalef.setBackgroundColor(Color.GRAY);
                BPay.setBackgroundColor(Color.GREEN);
                BSellWOBonus.setBackgroundColor(Color.GRAY);
                Title.setText("سند قبض");
                break;
            case 3:
                Type = 3;
                TotalLayout.setVisibility(View.GONE);
                RSellLayout.setVisibility(View.GONE);
                SellLayout.setVisibility(View.GONE);
                TalefRepalcementLayout.setVisibility(View.GONE);
                SellWOBonusLayout.setVisibility(View.VISIBLE);
                BSell.setBackgroundColor(Color.GRAY);
                BRSell.setBackgroundColor(Color.GRAY);
                BPay.setBackgroundColor(Color.GRAY);
                BTalef.setBackgroundColor(Color.GRAY);
                BSellWOBonus.setBackgroundColor(Color.GREEN);
                Title.setText("فاتورة بيع مخزني");
                break;
            case 4:
                Type = 4;
                TotalLayout.setVisibility(View.GONE);
                RSellLayout.setVisibility(View.GONE);
                SellLayout.setVisibility(View.GONE);
                TalefRepalcementLayout.setVisibility(View.VISIBLE);
                SellWOBonusLayout.setVisibility(View.GONE);
                BSell.setBackgroundColor(Color.GRAY);
                BRSell.setBackgroundColor(Color.GRAY);
                BPay.setBackgroundColor(Color.GRAY);
                BSellWOBonus.setBackgroundColor(Color.GRAY);
                BTalef.setBackgroundColor(Color.GREEN);
                Title.setText("استبدال التالف");
                break;
            default:
                break;
        }

    }
}
