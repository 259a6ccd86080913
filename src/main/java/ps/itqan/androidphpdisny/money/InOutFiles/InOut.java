/*
 * Runs a receipt-voucher screen with tabs for incoming checks, voucher details and a main page,
 * loads a stored voucher when a MoneyId extra is given, and saves the voucher with its detail rows
 * and checks. onCreate resets the static shared state (money, mdets, ChecksList and
 * ChecksInAdapter.Sum) that the tab pages read and write, then builds the tabs for the FormType
 * extra ("All", "Checks" or "Dof3a"). Leaving the checks tab turns the flat ChecksList strings
 * into Check objects, which the save and print paths use later. Saving passes option checks, then
 * one of two builders writes the Money row, its MoneyDet rows and the checks, which are keyed by
 * MoneyId*10+1. The menu's print item sends a slip to each configured Bluetooth printer.
 */
package ps.itqan.androidphpdisny.money.InOutFiles;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ChecksInAdapter;
import ps.itqan.androidphpdisny.adapters.TabPagerAdapter;

public class InOut extends FragmentActivity {
    /**
     * Static, so one voucher object serves the whole class; onCreate replaces it on each opening,
     * and the save builders fill and write this same object.
     */
    public static Money money;
    /**
     * Detail rows of the voucher: RetreiveData loads them in edit mode, and btn_Checks clears and
     * refills them before saving.
     */
    public static ArrayList<MoneyDet> mdets;
    /**
     * Flat list of check fields as text, five entries per check in the order owner, number, bank,
     * date, value; RetreiveData swaps in the stored checks, and both back paths clear it.
     */
    public static ArrayList<String> ChecksList;
    /**
     * Check objects parsed from ChecksList by the tab listener; its size decides whether details
     * carry the Checks key and whether old checks are deleted on edit.
     */
    private ArrayList<Check> checksList;

    private Context context;

    private TabPagerAdapter TabAdapter;
    private ActionBar actionBar;
    private ViewPager Tab;

    private Calendar mycalendar = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener d;

    /**
     * Read once when the activity object is built, so a later change to the Money-Edit option
     * takes effect only on the next opening; only the exact value "Y" enables saving.
     */
    boolean Money_Edit = SystemOptions.retreiveSystemOptions("Money-Edit").equals("Y");

    /**
     * Tab positions before and after the latest selection; both start at 2, so the first selection
     * can never match the 0-after-1 case in the listener.
     */
    int PrevPage = 2, CurrentPage = 2;
    /**
     * Form kind from the FormType extra; the code compares it with "All", "Checks" and "Dof3a" to
     * choose the tabs and the save path.
     */
    String formtype = "All";
    /**
     * Pager position opened first: 2 by default and 1 for the Checks form, which is the main tab's
     * position in the All and Checks forms.
     */
    int lastpage = 2;

    /**
     * Used once in the Checks form to skip the first selection of position 1 in the tab listener.
     */
    boolean firsttime = true;

    private final int _Add = 0;
    private final int _Edit = 1;
    /**
     * Add or edit mode; it becomes _Edit after a stored voucher is loaded or after a successful
     * save, so a second save updates instead of inserting again.
     */
    private int formtype1 = _Add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.AppBaseTheme);
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        setContentView(R.layout.activity_in_out);

        context = this;
        money = new Money();
        mdets = new ArrayList<MoneyDet>();
        ChecksList = new ArrayList<String>();
        checksList = new ArrayList<Check>();
        // Running check total kept in a static field of the adapter; it is reset so a total from
        // an earlier screen does not carry into this voucher.
        ChecksInAdapter.Sum = 0.0;

        Bundle b = getIntent().getExtras();
        formtype = b.getString("FormType");

        // The Checks form has only the checks and main tabs, so its main tab sits at position 1.
        if (formtype.equals("Checks"))
            lastpage = 1;

        // The title is shown only in landscape; onConfigurationChanged applies the same rule after
        // a rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setDisplayShowTitleEnabled(false);
        } else {
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // The title is a run of tab characters; onConfigurationChanged sets the same text again.
        actionBar.setTitle("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");

        TabAdapter = new TabPagerAdapter(getSupportFragmentManager(), formtype);
        Tab = (ViewPager) findViewById(R.id.pager);
        // Swiping the pager selects the matching action-bar tab, which runs tabListener, and that
        // listener calls Tab.setCurrentItem, so the pager and the tabs stay in step in both
        // directions.
        Tab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });
        Tab.setAdapter(TabAdapter);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Shared by every tab: it tracks the previous and current positions, pushes the check
        // total into the field that shows it, and rebuilds checksList from ChecksList.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
                PrevPage = CurrentPage;
                CurrentPage = tab.getPosition();

                // Going from position 1 back to 0 shows the action bar again, which RetreiveData
                // may have hidden, and makes Main's sub-layout visible.
                if (CurrentPage == 0 && PrevPage == 1) {
                    actionBar.show();
                    Main.InOut_SubLayoutMain32.setVisibility(View.VISIBLE);
                } else if (CurrentPage == 1 || (formtype.equals("All") && CurrentPage == 2 && PrevPage == 0 && ChecksInAdapter.Sum != 0)) {
                    if (formtype.equals("All")) {
                        Page1.M2.setText(ChecksInAdapter.Sum + "");
                    } else if (formtype.equals("Checks")) {
                        // In the Checks form, the first selection of position 1 returns here,
                        // skipping the total, the rebuild of checksList and the pager move.
                        if(firsttime) {
                            firsttime = false;
                            return;
                        }
                        Main.EdT_ChecksTot.setText(ChecksInAdapter.Sum + "");
                    }

                    // Check rows are read back from ChecksList, which each row writes as it is
                    // edited, so rows scrolled off screen count too. This happens only when
                    // leaving the checks tab (page 0) with a non-zero sum. The Dof3a form has no
                    // checks tab.
                    if (formtype.equals("Dof3a") == false && PrevPage == 0 && ChecksInAdapter.Sum != 0) {
                        // Cleared first so a second pass does not add the same checks twice.
                        checksList.clear();
                        // Each check is five entries: owner, number, bank, date, value.
                        for (int i = 0; i + 4 < ChecksList.size(); i += 5) {
                            // Rows whose value parses to zero are skipped.
                            if (Functions.DoubleTryParse(ChecksList.get(i + 4).trim()) == 0)
                                continue;

                            Check c = new Check();
                            c.Status = "In";
                            c.AccountOwnerNo = ChecksList.get(i);
                            c.ChId = ChecksList.get(i + 1);
                            // The bank is stored by id, looked up from the bank text entered in
                            // the row.
                            c.BankId = Bank.retreiveBankId(ChecksList.get(i + 2));
                            // A blank date leaves CheckDate as the new Check's default.
                            if (ChecksList.get(i + 3).trim().length() != 0) {
                                c.CheckDate = Functions.DateFromString(ChecksList.get(i + 3));
                            }
                            c.CheckValue = Functions.DoubleTryParse(ChecksList.get(i + 4));

                            checksList.add(c);
                        }
                    }

                }
                // Moves the pager to the chosen tab; the early return above skips this.
                Tab.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
            }
        };
        actionBar.setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black)));

        // Tabs are added in the order checks, details, main: the All form gets all three, Checks
        // drops details, Dof3a drops checks, and main is always last.
        if (!formtype.equals("Dof3a")) {
            actionBar.addTab(actionBar.newTab().setText("الشيكات الواردة").setIcon(R.drawable.tick).setTabListener(tabListener));
        }
        if (!formtype.equals("Checks")) {
            actionBar.addTab(actionBar.newTab().setText("تفاصيل السند").setIcon(R.drawable.tick).setTabListener(tabListener));
        }
        actionBar.addTab(actionBar.newTab().setText("الرئيسية").setIcon(R.drawable.tick).setTabListener(tabListener));
        // Selecting this page also selects the matching tab through the pager listener, which runs
        // tabListener.
        Tab.setCurrentItem(lastpage);

        d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so
                // monthOfYear 2 with dayOfMonth 5 ends the text in "-3-5".
                EditText editText = (EditText) findViewById(R.id.InOut_EdTMain_Date);
                editText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        };

        Bundle extras = getIntent().getExtras();
        // A missing MoneyId extra means a new voucher; otherwise the stored one is loaded.
        RetreiveData(extras.getString("MoneyId"));
    }

    /**
     * Loads a stored voucher into the static fields and switches to edit mode; with a null id it
     * only hides the action bar and stays in add mode.
     */
    private void RetreiveData(String EnMoneyId) {
        if (EnMoneyId != null) {
            money.retreiveMoney(EnMoneyId);
            mdets = MoneyDet.retreiveMoneyDetList(EnMoneyId);

            // Stored checks are keyed by MoneyId*10+1, computed here as a double, so the id "57"
            // is passed as the text "571.0".
            ChecksList = Check.GetCheckByMoneyId1("" +
                                                  ((Functions.DoubleTryParse(EnMoneyId) * 10) + 1));
            // With no stored checks the action bar, and with it the tab bar, is hidden.
            if (ChecksList.size() == 0)
                actionBar.hide();
            setFormType(_Edit);
        }
        else {
            actionBar.hide();
        }
    }

    /**
     * Any value other than _Add and _Edit leaves the mode unchanged.
     */
    private void setFormType(int mode) {
        switch (mode) {
            case _Add:
                formtype1 = _Add;
                break;
            case _Edit:
                formtype1 = _Edit;
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            actionBar.setDisplayShowTitleEnabled(true);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        actionBar.setTitle("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
    }

    /**
     * The picker opens at mycalendar's date, which is set when the activity is created and never
     * changed by the listener, so it does not follow the text already in the field.
     */
    public void InOut_EdtMain_setDate(View view) {
        new DatePickerDialog(InOut.this, d, mycalendar.get(Calendar.YEAR),
                             mycalendar.get(Calendar.MONTH),
                             mycalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Save handler: it refuses when Money-Edit is off, and in edit mode also when Edit-Invoice is
     * exactly "N", then picks the builder by form kind; the Dof3a form uses the All builder.
     */
    public void InOut_Main_BtnSave(View view) {
        if (!Money_Edit) {
            Functions.ScreenMessages(InOut.this, "تعديل السندات غير مفعل", true);
            return;
        }
        if (formtype1 == _Edit) {
            if (SystemOptions.retreiveSystemOptions("Edit-Invoice").equals("N")) {
                Functions.ScreenMessages(context,"لا يمكن تعديل السند",true);
                return;
            }
        }

        if (formtype.equals("Checks")) {
            btn_Checks();
        } else {
            btn_AllAndDof3a();
        }
    }

    /**
     * Builder for the All and Dof3a forms: up to three detail pairs for cash (M1), checks
     * (Page1.M2) and discount (M3), each posted between Acc1 and its own box account.
     */
    private void btn_AllAndDof3a() {
        // Alias of the static voucher, so the fields set below stay on it after the save.
        Money m = money;
        MoneyDet mdet = new MoneyDet();
        MoneyDet mdet1 = new MoneyDet();
        //      insert into Money
        m.MoneyType = Enums.MoneyType.MoneyIn.toString();
        m.MoneyString = "سند قبض";
        m.MoneyNotes1 = Page1.EdTNote1.getText().toString();
        m.MoneyNotes2 = Page1.EdTNote2.getText().toString();

        Double TotalM1M3, TotalAll;
        TotalAll = 0.0;
        List<MoneyDet> list = new ArrayList<MoneyDet>();
        String Acc1;
        String sDate = "";
        sDate = Main.EdT_Date.getText().toString();

        // The account name must be filled and must resolve to an id; an empty id from the lookup
        // means no match.
        if (Main.AutoCompleteAccName.getText().toString().equals("")) {
            Toast.makeText(context, "الرجاء إدخال اسم الحساب", Toast.LENGTH_LONG).show();
            Main.AutoCompleteAccName.requestFocus();
            Styling.EditTextBackColor(Main.AutoCompleteAccName);
            return;
        }
        Acc1 = Accounts.getAccountIdByAccString(Main.AutoCompleteAccName.getText().toString());
        if (Acc1.equals("")) {
            Toast.makeText(context, "الرجاء التأكد من اسم الحساب", Toast.LENGTH_LONG).show();
            Main.AutoCompleteAccName.requestFocus();
            Styling.EditTextBackColor(Main.AutoCompleteAccName);
            return;
        }

        // Only year, month and day are copied into the existing MoneyDate, so its other fields
        // stay as they were.
        Date dt = Functions.DateFromString(sDate);
        m.MoneyDate.setYear(dt.getYear());
        m.MoneyDate.setMonth(dt.getMonth());
        m.MoneyDate.setDate(dt.getDate());
        //   TOTAL M1 & M2
        if (Page1.M1.getText().toString().equals("") == false) {
            TotalM1M3 = Functions.DoubleTryParse(Page1.M1.getText().toString());
            TotalM1M3 += 0;
            TotalAll = TotalM1M3;
        } else {
            TotalM1M3 = 0.0;
        }
        //      Insert into MoneyDet
        if (TotalM1M3 != 0 && Page1.M1.getText().toString().equals("") == false) {
            if (Page1.MAccId1.getText().toString().equals("")) {
                // On a missing or unknown box account, the pager moves to position 1 (the details
                // tab in the All form) and the save stops.
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء إدخال اسم الصندوق النقدي", Toast.LENGTH_LONG).show();
                Page1.MAccId1.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId1);
                return;
            }
            mdet.theAccountId = Acc1;
            mdet1.theAccountId = Accounts.getAccountIdByAccString(Page1.MAccId1.getText().toString());
            if (mdet1.theAccountId.equals("")) {
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء التأكد من الصندوق النقدي", Toast.LENGTH_LONG).show();
                Page1.MAccId1.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId1);
                return;
            }
            mdet.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
            mdet.MoneyDetType = Enums.MoneyDetailType.Cash.toString();
            mdet1.MoneyDetString = mdet.MoneyDetString;
            mdet1.MoneyDetType = mdet.MoneyDetType;
            mdet.MoneyNeg = Functions.DoubleTryParse(Page1.M1.getText().toString());
            mdet1.MoneyPos = mdet.MoneyNeg;

            list.add(mdet);
            list.add(mdet1);
            // Fresh objects so the next pair does not overwrite the rows already in the list.
            mdet = new MoneyDet();
            mdet1 = new MoneyDet();
        }
        // TotalAll counts the adapter's check total, while the pair below takes its amount from
        // Page1.M2's text, which the tab listener fills from that total.
        TotalAll += ChecksInAdapter.Sum;
        if (ChecksInAdapter.Sum != 0) {
            if (Page1.MAccId2.getText().toString().equals("")) {
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء إدخال اسم الصندوق الشيكات", Toast.LENGTH_LONG).show();
                Page1.MAccId2.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId2);
                return;
            }
            mdet = new MoneyDet();
            mdet1 = new MoneyDet();

            mdet.theAccountId = Acc1;
            mdet1.theAccountId = Accounts.getAccountIdByAccString(Page1.MAccId2.getText().toString());
            if (mdet1.theAccountId.equals("")) {
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء التأكد من الصندوق الشيكات", Toast.LENGTH_LONG).show();
                Page1.MAccId2.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId2);
                return;
            }
            mdet.MoneyDetString = Enums.MoneyDetailString.شيكات.toString();
            mdet.MoneyDetType = Enums.MoneyDetailType.Checks.toString();
            mdet1.MoneyDetString = mdet.MoneyDetString;
            mdet1.MoneyDetType = mdet.MoneyDetType;
            mdet.MoneyNeg = Functions.DoubleTryParse(Page1.M2.getText().toString());
            mdet1.MoneyPos = mdet.MoneyNeg;

            list.add(mdet);
            list.add(mdet1);
            mdet = new MoneyDet();
            mdet1 = new MoneyDet();
        }

        // M3 Discount
        if (Page1.M3.getText().toString().equals("") == false) {
            TotalM1M3 = Functions.DoubleTryParse(Page1.M3.getText().toString());
            TotalAll += TotalM1M3;
        } else TotalM1M3 = 0.0;
        if (TotalM1M3 != 0 && Page1.M3.getText().toString().equals("") == false) {
            if (Page1.MAccId3.getText().toString().equals("")) {
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء إدخال اسم الصندوق الشيكات", Toast.LENGTH_LONG).show();
                Page1.MAccId3.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId3);
                return;
            }
            mdet = new MoneyDet();
            mdet1 = new MoneyDet();

            mdet.theAccountId = Acc1;
            mdet1.theAccountId = Accounts.getAccountIdByAccString(Page1.MAccId3.getText().toString());
            if (mdet1.theAccountId.equals("")) {
                Tab.setCurrentItem(1);
                Toast.makeText(context, "الرجاء التأكد من الصندوق الشيكات", Toast.LENGTH_LONG).show();
                Page1.MAccId3.requestFocus();
                Styling.EditTextBackColor(Page1.MAccId3);
                return;
            }
            mdet.MoneyDetString = Enums.MoneyDetailString.خصم.toString();
            mdet.MoneyDetType = Enums.MoneyDetailType.DisCount.toString();
            mdet1.MoneyDetString = mdet.MoneyDetString;
            mdet1.MoneyDetType = mdet.MoneyDetType;
            mdet.MoneyNeg = Functions.DoubleTryParse(Page1.M3.getText().toString());
            mdet1.MoneyPos = mdet.MoneyNeg;

            list.add(mdet);
            list.add(mdet1);
        }

        try {
            // Example: M1 100, check total 0 and M3 5 give TotalAll 105 and four details; a total
            // of 0 saves nothing.
            if (TotalAll == 0) {
                Functions.ScreenMessages(context, "لا يمكن حفظ القيد بقيمة صفر", true);
            } else {
                // Details read m.MoneyId after Insert, and their DetIds run from 1 upward in list
                // order.
                if (formtype1==_Add) {
                    m.Insert();

                    for (int i = 0; i < list.size(); i++) {
                        //set Moneydet id
                        list.get(i).MoneyId = m.MoneyId;
                        list.get(i).DetId = i+1;
                        // In add mode the Checks key is set only when checks were collected; the
                        // checks are then stored under MoneyId*10+1, so voucher 57 gives 571.
                        if (checksList.size() > 0)
                            list.get(i).Checks = (m.MoneyId * 10) + 1;
                        list.get(i).InsertWithDetId();
                    }

                    for (int k = 0; k < checksList.size(); k++) {
                        Check c = checksList.get(k);
                        c.MoneyId = (m.MoneyId * 10) + 1;
                        checksList.get(k).Insert();
                    }
                }
                else {
                    // In edit mode the details are deleted and reinserted, as in btn_Checks. Checks
                    // are replaced only when new ones were collected from the list.
                    m.Update();
                    MoneyDet.DeleteByMoneyId("" + m.MoneyId);
                    if (checksList.size() > 0)
                        Check.DeleteByMoneyId("" + ((m.MoneyId * 10) + 1));
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).MoneyId = m.MoneyId;
                        list.get(i).DetId = i+1;
                        // Here the key is also set when the check total is non-zero, even if no
                        // Check objects were collected.
                        if (checksList.size() > 0 || ChecksInAdapter.Sum != 0)
                            list.get(i).Checks = (m.MoneyId * 10) + 1;
                        list.get(i).InsertWithDetId();
                    }
                    for (int k = 0; k < checksList.size(); k++) {
                        checksList.get(k).MoneyId = (m.MoneyId * 10) + 1;
                        checksList.get(k).Insert();
                    }

                }
                setFormType(_Edit);
                Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
            }


        } catch (Exception ex) {
            Log.i("Error", "" + ex.getMessage());
            Functions.ScreenMessages(context, "حدث خطأ أثناء الحفظ", true);
        }
    }

    /**
     * Checks-form builder: it writes exactly two details on the same account Acc1, cash from
     * EdT_Dof3a and checks from the adapter total, both as MoneyNeg.
     */
    private void btn_Checks() {
        MoneyDet mdet = new MoneyDet();
        MoneyDet mdet1 = new MoneyDet();
        //      insert into Money
        money.MoneyType = Enums.MoneyType.MoneyIn.toString();
        money.MoneyString = "سند قبض";
        money.MoneyNotes1 = "";
        money.MoneyNotes2 = "";

        Double TotalCashDof3a;
        String Acc1;
        String sDate = "";
        sDate = Main.EdT_Date.getText().toString();
        TotalCashDof3a = 0.0;
        // A parse failure leaves the cash amount at zero.
        try {
            TotalCashDof3a = Functions.DoubleTryParse(Main.EdT_Dof3a.getText().toString());
        } catch (Exception ex) {

        }
        // The account is required only when there is cash; with checks alone, an empty name passes
        // and Acc1 may be empty.
        if (TotalCashDof3a != 0 && Main.AutoCompleteAccName.getText().toString().equals("")) {
            Toast.makeText(context, "الرجاء إدخال اسم الحساب", Toast.LENGTH_LONG).show();
            Main.AutoCompleteAccName.requestFocus();
            Styling.EditTextBackColor(Main.AutoCompleteAccName);
            return;
        }
        Acc1 = Accounts.getAccountIdByAccString(Main.AutoCompleteAccName.getText().toString());
        if (TotalCashDof3a != 0 && Acc1.equals("")) {

            Toast.makeText(context, "الرجاء التأكد من اسم الحساب", Toast.LENGTH_LONG).show();
            Main.AutoCompleteAccName.requestFocus();
            Styling.EditTextBackColor(Main.AutoCompleteAccName);
            return;

        }

        Date dt = Functions.DateFromString(sDate);
        money.MoneyDate.setYear(dt.getYear());
        money.MoneyDate.setMonth(dt.getMonth());
        money.MoneyDate.setDate(dt.getDate());

        // It refuses only when cash and checks are both zero; otherwise both details are written
        // even if one of them is zero.
        if (ChecksInAdapter.Sum == 0 && TotalCashDof3a == 0) {
            Functions.ScreenMessages(context, "لا يمكن حفظ القيد بقيمة صفر", true);
        } else {
            mdet.theAccountId = Acc1;
            mdet1.theAccountId = Acc1;
            mdet.MoneyDetString = Enums.MoneyDetailString.نقدي.toString();
            mdet1.MoneyDetString = Enums.MoneyDetailString.شيكات.toString();
            mdet.MoneyDetType = Enums.MoneyDetailType.Cash.toString();
            mdet1.MoneyDetType = Enums.MoneyDetailType.Checks.toString();
            mdet.MoneyNeg = TotalCashDof3a;
            mdet1.MoneyNeg = ChecksInAdapter.Sum;

            // mdets is cleared first so details loaded by RetreiveData are not saved again.
            mdets.clear();
            mdets.add(mdet);
            mdets.add(mdet1);
            try {
                if (formtype1 == _Add)
                    money.Insert();
                else {
                    money.Update();
                    // Old details are deleted, and old checks when new ones were collected, before
                    // the loops below reinsert them, so DetIds start again at 1.
                    MoneyDet.DeleteByMoneyId("" + money.MoneyId);
                    if (checksList.size() > 0)
                        Check.DeleteByMoneyId("" + ((money.MoneyId * 10) + 1));
                }

                for (int i = 0; i < mdets.size(); i++) {
                    mdets.get(i).MoneyId = money.MoneyId;
                    mdets.get(i).DetId = i+1;
                    // Same key rule as the edit path of btn_AllAndDof3a: the key is set when
                    // checks were collected or the check total is non-zero.
                    if (checksList.size() > 0 || ChecksInAdapter.Sum != 0)
                        mdets.get(i).Checks = (money.MoneyId * 10) + 1;
                    mdets.get(i).InsertWithDetId();
                }

                for (int k = 0; k < checksList.size(); k++) {
                    checksList.get(k).MoneyId = (money.MoneyId * 10) + 1;
                    checksList.get(k).Insert();
                }

                setFormType(_Edit);
                // Only this builder reports RESULT_OK to the caller, with no data intent.
                setResult(Activity.RESULT_OK, null);
                Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
            } catch (Exception ex) {
                Log.i("Error", "" + ex.getMessage());
                Functions.ScreenMessages(context, "حدث خطأ أثناء الحفظ", true);
            }

        }
    }

    /**
     * Clears the shared check fields, then leaves through onBackPressed, which clears them again.
     */
    public void InOut_Main_BtnBack(View view) {
        ChecksList.clear();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            // Wrapped so that any exception from the clear does not stop the back navigation.
            ChecksList.clear();
        } catch (Exception ex) {
        }
        super.onBackPressed();
    }

    // region Print

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.in_out__dof3a, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The menu item with id item1 starts printing; other items go to the default handling.
        if (id == R.id.item1) {
            SendToPrinter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prints a slip over Bluetooth; it needs Bluetooth on, an account name and a non-zero cash
     * amount in EdT_Dof3a.
     */
    private void SendToPrinter() {
        if (!Bluetooth.isEnabled()) {
            Functions.ScreenMessages(context, "الرجاء تشغيل البلوتوث", true);
            return;
        }
        if (Main.AutoCompleteAccName.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "الرجاء أدخل اسم الحساب", true);
            return;
        }
        Double TotalCashDof3a = 0.0;

        try {
            TotalCashDof3a = Functions.DoubleTryParse(Main.EdT_Dof3a.getText().toString());
        } catch (Exception ex) {
        }
        if (TotalCashDof3a == 0) {
            Functions.ScreenMessages(context, "الرجاء أدخل القيمة", true);
            return;
        }

        // Looks up the account's NameLang1 by its AccountString, and falls back to the typed text
        // when the lookup is blank.
        String AccName = MySqlGlobal.getval("NameLang1","Accounts","AccountString", Main.AutoCompleteAccName.getText().toString());
        if (!AccName.trim().equals("")) {
            AccName = "Account     : " + AccName;
        } else{
            AccName = "Account     : " + Main.AutoCompleteAccName.getText().toString();
        }

        // One row per collected check (number, date and value separated by SEPD2, ended by SEPR2),
        // then a total row with a blank number and Main.EdT_ChecksTot's text.
        String ChecksTbl = "";
        if(checksList.size()>0) {
            for (int i = 0; i < checksList.size(); i++) {
                Check c = checksList.get(i);
                ChecksTbl += c.ChId + AndVars.SEPD2 + c.CheckDate + AndVars.SEPD2 + c.CheckValue + AndVars.SEPR2;
            }
            if(!ChecksTbl.trim().equals(""))
                ChecksTbl = ChecksTbl + " " + AndVars.SEPD2 + "Total" + AndVars.SEPD2 + Main.EdT_ChecksTot.getText().toString();
        }

        // The last entry of the account's list holds the balance, ending in its sign; the last two
        // characters are cut before parsing. Example: "250.0 -" gives sign "-" and value -250.0.
        List<String> AccMony = Money.Account_Money(Accounts.getAccountIdByAccString(Main.AutoCompleteAccName.getText().toString()), "", "");

        String AccMoney = AccMony.get(AccMony.size()-1);
        String sign = (AccMoney.charAt(AccMoney.length() - 1)) + "";
        AccMoney = AccMoney.substring(0,AccMoney.length()-2);
        Double AccMoneyD = Functions.DoubleTryParse(AccMoney);
        if (sign.equals("-")) {
            AccMoneyD *= -1;
        }

        // AccMoney is reused for the checks total text, so that text goes out as an amount
        // argument while the balance goes as AccMoneyD.
        AccMoney = Functions.ArrabicNumbersProblem(Main.EdT_ChecksTot.getText().toString());
        ChecksTbl = Functions.ArrabicNumbersProblem(ChecksTbl);
        // Mac-Address may list several printers separated by AndVars.SEP; the slip is sent once to
        // each of them.
        String[] mac = SystemOptions.retreiveSystemOptions("Mac-Address").split(""+AndVars.SEP);
        String extrasize = SystemOptions.retreiveSystemOptions("Print-FontSize");
        for (String m:mac) {
            Bluetooth.Dof3a(context, AccName, Main.EdT_Date.getText().toString(), Main.EdT_Dof3a.getText().toString(), "0.0", AccMoneyD, AccMoney, ChecksTbl, m,extrasize);
        }

    }

    // endregion Print
}
