/*
 * Builds and runs a dialog that adds a new account or edits an existing one, covering its type,
 * parent, phone, address, default price list and opening balance. The constructor fills the
 * spinners and the parent field, wires the button handlers, then picks add or edit mode from
 * AccName. A successful add, or picking an existing account, hands the account to Edit, which
 * switches to the centre layout and loads its details. The Finish handler reads the same widgets
 * back, updates the account and, when the openings section is shown, rewrites the opening money
 * record as balanced detail pairs against a fixed capital account.
 */
package ps.itqan.androidphpdisny.money.Account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.Classes.AccountTypes;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Category_Account;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

/**
 * Callers read isOK and getName after the dialog closes to learn whether an account was added and
 * under which name.
 */
public class AccountForm {
    /**
     * Only the two-argument constructor sets dialog and context, so setAccountType needs an
     * instance built that way.
     */
    Dialog dialog;
    Context context;

    Spinner PriceListSpinner;
    /**
     * Created only inside Edit when Functions.isDefaultVersion is true; while it stays null, the
     * Finish handler skips renaming.
     */
    EditText AccNameText;

    /**
     * Set to true only by the Add handler, after Insert succeeds.
     */
    boolean isOK=false;

    /**
     * Same list and order as the adapter shared by both type spinners, so a spinner position
     * indexes it directly.
     */
    List<String> AccountsTypesList;

    public boolean isOK() {
        return isOK;
    }
    public void setOK(boolean OK) {
        isOK = OK;
    }

    String name="";
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Set to "Add" or "Edit" at the end of the constructor; the Finish handler uses "Edit" to
     * rewrite the opening record even when both amounts are zero.
     */
    String Type="Add";

    /**
     * Leaves dialog, context and AccountsTypesList null.
     */
    public AccountForm(){
    }



    /**
     * An empty AccName, or one starting with "X", opens add mode; for "XShop" the name field is
     * prefilled with "Shop". Any other value is treated as the account string to edit.
     */
    public AccountForm(final Context context, String AccName) {


        this.context = context;
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_accountform);
        dialog.show();

        // Keeps the keyboard up while the name is typed; Edit and the Add handler switch it to
        // hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        PriceListSpinner =dialog.findViewById(R.id.dialog_txt_Pricelist);
        // Edit later selects an entry here, and Finish maps the selected name back to a price list
        // id.
        Styling.MySpinnerAdapter adapter3=new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown,PriceLists.getPriceListString(),1);
        adapter3.forecolor=Color.WHITE;
        PriceListSpinner.setAdapter(adapter3);

        final AutoCompleteTextView edtAccStr=(AutoCompleteTextView) dialog.findViewById(R.id.dialog_txt_AccStr);
        final AutoCompleteTextView edtAccStrParent=(AutoCompleteTextView) dialog.findViewById(R.id.dialog_txt_AccStrParent);
        edtAccStrParent.setAdapter(new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown,Accounts.getAllAccountsNameParent(false),2));
        // Starts the parent field at the first parent the current user is allowed, keyed by user
        // id.
        edtAccStrParent.setText(Category_Account.FirstParentAllowed(""+UserParameter.CurrentUser.UserId));

        AccountsTypesList = AccountTypes.getAllAccountTypesName();
        final Styling.MySpinnerAdapter acctypeadapter = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown,AccountsTypesList,1);
        acctypeadapter.forecolor=Color.WHITE;
        final Spinner SpinAccountType =dialog.findViewById(R.id.dialog_Account_Spinner);
        // Both spinners share one adapter and are kept on the same position by copying the first
        // one's selection into the second.
        Spinner SpinAccountType2 =dialog.findViewById(R.id.dialog_account_spinner);
        SpinAccountType.setAdapter(acctypeadapter);
        SpinAccountType2.setAdapter(acctypeadapter);
        // With no account types both spinners are hidden, and the Add and Finish handlers then
        // fall back to type "1" instead of reading a selection.
        if(SpinAccountType.getCount()==0)
        {
            SpinAccountType.setVisibility(View.GONE);
            SpinAccountType2.setVisibility(View.GONE);
        }

        // When account "11" has no string, the openings section is hidden and Finish saves details
        // without touching money records.
        if(Accounts.getAccountString("11").equals("")){
            dialog.findViewById(R.id.OpeningsLayout).setVisibility(View.GONE);
            dialog.findViewById(R.id.OpeningsLabel).setVisibility(View.GONE);
        }


        // Choosing a type replaces the parent text with the string of that type's DefParent
        // account, or, if that string is empty, with getAccountStringFirstParent for the same id.
        SpinAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                edtAccStrParent.setEnabled(false);
                AccountTypes accountType = AccountTypes.getAccountType(AccountsTypesList.get(position));

                String AccName = Accounts.getAccountString(accountType.DefParent);
                if(AccName.isEmpty()){
                    AccName = Accounts.getAccountStringFirstParent(accountType.DefParent);
                }

                edtAccStrParent.setText(AccName);

                edtAccStrParent.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });


        // Picking a suggestion loads that account by the chosen text, aligns both type spinners
        // with its type and moves into the edit view.
        edtAccStr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                Accounts Acc =new Accounts();
                Acc.retreiveAccount(edtAccStr.getText().toString());

                if(SpinAccountType.getCount()!=0)
                {
                    // Turns the numeric type id into its type string, then into that string's
                    // adapter position.
                    int pos =acctypeadapter.getPosition(MySqlGlobal.getval("accounttypeString", "accounttypes","accounttypeid",""+Acc.AccountType));
                    SpinAccountType.setSelection(pos);
                    SpinAccountType2.setSelection(SpinAccountType.getSelectedItemPosition());
                }

                Edit(dialog,Acc);

            }
        });


        final EditText MoneyIn = dialog.findViewById(R.id.dialog_MoneyIn);
        final EditText MoneyOut = dialog.findViewById(R.id.dialog_MoneyOut);

        Button AddButton=(Button) dialog.findViewById(R.id.dialog_Done_Add);
        // Checks run in a fixed order and stop at the first failure: name present, name unused,
        // parent present, parent of type 2, user level allowed, and type resolvable.
        AddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                if (edtAccStr.getText().toString().trim().equals("")) {
                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "EnterName"), true);
                    return;
                }
                // A non-empty id means an account with this exact string already exists.
                if (!Accounts.getAccountIdByAccString(edtAccStr.getText().toString()).equals("")) {
                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "AccountNameUsed"), true);
                    return;
                }

                if (edtAccStrParent.getText().toString().isEmpty()) {
                    Functions.ScreenMessages(context, "تأكد من حساب الأب", true);
                    return;
                }
                final String P_id = Accounts.getAccountIdByAccString(edtAccStrParent.getText().toString());
                String LEVEL =  Category_Account.User_Privilage(P_id,""+UserParameter.CurrentUser.UserId);
                final int ParentType = Accounts.getAccountType(P_id);
                // Only a parent whose account type is 2 may hold new accounts.
                if (ParentType != 2) {
                    Functions.ScreenMessages(context, "حساب الأب يجب أن يكون رئيسي", true);
                    return;
                }
                // privilege levels that may not add accounts under this parent
                String List = ",0,1,2,3,4,";
                // Wrapping LEVEL in commas makes the match exact: "1" finds ",1," and is rejected,
                // while "12" gives ",12,", which is not in the list.
                if (List.contains("," + LEVEL + ",")) {
                    Functions.ScreenMessages(context, "ليس لديك صلاحيات لإضافة الحساب", true);
                    return;
                }

                // Default when no type spinner is shown; an unknown type string yields "" and is
                // rejected below.
                String ACCtype="1";
                if(SpinAccountType.getCount()!=0)
                {
                    ACCtype=MySqlGlobal.getval("accounttypeid", "accounttypes","accounttypestring",SpinAccountType.getSelectedItem().toString());
                }
                if(ACCtype.trim().equals("")){
                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ChooseType"), true);
                    return;
                }
                if(SpinAccountType.getCount()!=0) {
                    SpinAccountType2.setSelection(SpinAccountType.getSelectedItemPosition());
                }
                Accounts Acc = new Accounts();
                // The id is "A", then AndVars.SEPD2, then the name; for the name Shop that is "A"
                // + SEPD2 + "Shop".
                Acc.AccountId = "A" +AndVars.SEPD2+ edtAccStr.getText().toString();
                Acc.AccountString = edtAccStr.getText().toString();
                // The star check runs before Insert, so a rejected name is never stored.
                if(Acc.AccountString.contains("*")){

                    Functions.ScreenMessages(context,"يمنع ادخال الرموز في اسم الحساب", true);
                    return;
                }
                Acc.AccountType =Functions.IntegerTryParse(ACCtype);
                Acc.ParentId = P_id;
                Acc.Insert();
                // Locks the parent once the account exists, records the result for the caller,
                // then Edit shows the detail fields for the new account.
                edtAccStrParent.setEnabled(false);
                ((TextView)dialog.findViewById(R.id.dialog_AccText)).setText(edtAccStr.getText().toString()+"\n");
                setName(edtAccStr.getText().toString());
                setOK(true);
                Edit(dialog,Acc);

            }
        });

        final Button EditButton=(Button) dialog.findViewById(R.id.dialog_Done_Edit);
        EditButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditButton.setVisibility(View.GONE);
                // Gives the name field suggestions over all accounts, which is what lets the
                // item-click handler above load an existing account.
                Styling.MySpinnerAdapter adapter=new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown,Accounts.getAllAccountsName(0,true),3);
                edtAccStr.setAdapter(adapter);

                Styling.EditTextBackColor(edtAccStr);
            }
        });

        Functions.OverrideFonts(context,(View) AddButton.getParent());



        Button FinishButton = (Button) dialog.findViewById(R.id.dialog_Done);
        // Reloads the account by the name field's current text, so the field must hold an existing
        // account string; otherwise the handler returns without a message.
        FinishButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final Accounts Acc =new Accounts();
                Acc.retreiveAccount(edtAccStr.getText().toString());
                if(Acc.AccountString.trim().equals(""))
                    return;


                String ACCtype="1";
                if(SpinAccountType.getCount()!=0)
                {
                    ACCtype=MySqlGlobal.getval("accounttypeid", "accounttypes","accounttypestring",SpinAccountType.getSelectedItem().toString());
                }
                if(ACCtype.trim().equals("")){
                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ChooseType"), true);
                    return;
                }


                Acc.AccountType=Functions.IntegerTryParse(ACCtype);

                Acc.Tel1=((EditText)dialog.findViewById(R.id.dialog_txt_Tel1)).getText().toString();
                Acc.AccountAddress=((EditText)dialog.findViewById(R.id.dialog_txt_AccAddress)).getText().toString();

                // Maps the selected price list name back to its id; an empty lookup stores 0.
                String PriceId=MySqlGlobal.getval("pricelistid", "pricelists","priceliststring", PriceListSpinner.getSelectedItem().toString());
                if(PriceId.equals("")) Acc.DefPrc =0; else Acc.DefPrc =Functions.IntegerTryParse(PriceId);


                    // The first update saves type, phone, address and price list. A rename follows
                    // only when the editable name differs, so a rejected rename still leaves the
                    // first update saved and the dialog open.
                    Acc.UpdateAccount();

                if(AccNameText!=null) {
                    if (!AccNameText.getText().toString().trim().equals(Acc.AccountString)) {
                        Acc.AccountString = AccNameText.getText().toString().trim();
                        if(Acc.AccountString.contains("*")){

                            Functions.ScreenMessages(context,"يمنع ادخال الرموز في اسم الحساب", true);
                            return;
                        }
                        Acc.UpdateAccount();
                    }
                }

                // With the openings section hidden, saving ends here.
                if(dialog.findViewById(R.id.OpeningsLayout).getVisibility()==View.GONE){
                    dialog.dismiss();

                    Functions.ScreenMessages(context, Functions.NamebyIdName(context, "SaveDone"), false);
                    return;
                }
//<editor-fold defaultstate="collapsed" desc="Money">

                double moneyIn=0;
                // Blank fields count as 0.
                if(!MoneyIn.getText().toString().trim().equals("")){
                    moneyIn = Functions.DoubleTryParse(MoneyIn.getText().toString());
                }

                double moneyOut=0;
                if(!MoneyOut.getText().toString().trim().equals("")){
                    moneyOut = Functions.DoubleTryParse(MoneyOut.getText().toString());
                }

                // In add mode, nothing is written when both amounts are 0. In edit mode the record
                // is always processed, so clearing both amounts removes an existing opening.
                if(moneyIn!=0 || moneyOut!=0 || Type.equals("Edit")){
                    // An empty id means there is no opening record yet, so a new Opening money
                    // header is inserted. Otherwise the header is loaded and its details deleted
                    // so they can be rewritten from scratch.
                    String MoneyId = Money.retreiveOpeningMoneyId(Acc.AccountId);
                    Money money=new Money();

                    if(MoneyId.equals(""))
                    {
                        money.MoneyString = "رصيد افتتاحي";
                        money.MoneyNotes2 = "";
                        money.MoneyNotes1 = "";
                        money.MoneyType = Enums.MoneyType.Opening.toString();
                        money.Insert();
                    }else {
                        money.retreiveMoney(MoneyId);
                        MoneyDet.DeleteByMoneyId(MoneyId);
                    }

                    // det and det3 post to this account, det2 and det4 to the capital account
                    // found by its fixed name. moneyIn is a Neg on det paired with a Pos on det4;
                    // moneyOut is a Neg on det2 paired with a Pos on det3, so each amount
                    // balances.
                    MoneyDet det=new MoneyDet();
                    MoneyDet det2=new MoneyDet();
                    MoneyDet det3=new MoneyDet();
                    MoneyDet det4=new MoneyDet();

                    det.theAccountId=det3.theAccountId=Acc.AccountId;
                    det2.theAccountId=det4.theAccountId=Accounts.getAccountIdByAccString("رأس مال الشركة");
                    det4.MoneyDetString=det.MoneyDetString="دائن";
                    det2.MoneyDetString=det3.MoneyDetString="مدين";
                    det.MoneyDetType=det3.MoneyDetType= Enums.MoneyDetailType.Cash.toString();
                    det2.MoneyDetType=det4.MoneyDetType= Enums.MoneyDetailType.Cash.toString();

                    det.MoneyNeg=det4.MoneyPos=moneyIn;
                    det2.MoneyNeg=det3.MoneyPos=moneyOut;

                    det.MoneyId=money.MoneyId;
                    det2.MoneyId=money.MoneyId;
                    det3.MoneyId=money.MoneyId;
                    det4.MoneyId=money.MoneyId;

                    // DetIds run from 1 over only the lines written. For in=500 and out=0, det
                    // (this account, Neg 500) gets 1 and det4 (capital, Pos 500) gets 2.
                    if(moneyIn==0 && moneyOut!=0) {
                        det2.DetId=1;
                        det3.DetId=2;
                        det2.InsertWithDetId();
                        det3.InsertWithDetId();
                    }else if(moneyIn!=0 && moneyOut==0) {
                        det.DetId=1;
                        det4.DetId=2;
                        det.InsertWithDetId();
                        det4.InsertWithDetId();
                    }else if(moneyIn!=0 && moneyOut!=0){
                        det.DetId=1;
                        det2.DetId=2;
                        det3.DetId=3;
                        det4.DetId=4;
                        det.InsertWithDetId();
                        det2.InsertWithDetId();
                        det3.InsertWithDetId();
                        det4.InsertWithDetId();
                    }else {
                        money.Delete(""+money.MoneyId);
                    }
                }
//</editor-fold>


                dialog.dismiss();

                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "SaveDone"), false);

            }
        });

        // Closes without saving, leaving isOK and the name unchanged.
        Button CloseButton=(Button) dialog.findViewById(R.id.dialog_Close);
        CloseButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });






        ((Button) dialog.findViewById(R.id.dialog_Done_Edit)).setVisibility(View.GONE);
        // The Edit button was hidden just above in both modes; the top layout shows only in add
        // mode or, in edit mode, in the default version.
        if(AccName.trim().equals("") || AccName.startsWith("X")) {
            Type="Add";
            if(AccName.startsWith("X"))
            {
                (((EditText)dialog.findViewById(R.id.dialog_txt_AccStr))).setText(AccName.substring(1).trim());
            }
            (dialog.findViewById(R.id.dialog_Uplayout)).setVisibility(View.VISIBLE);
            (dialog.findViewById(R.id.dialog_Centerlayout)).setVisibility(View.GONE);
        }
        else
        {
            Type="Edit";
            edtAccStr.setText(AccName);
            (dialog.findViewById(R.id.dialog_Uplayout)).setVisibility(Functions.isDefaultVersion(context)?View.VISIBLE:View.GONE);
            (dialog.findViewById(R.id.dialog_Centerlayout)).setVisibility(View.GONE);
            // An account string with no accounttype value ends the constructor here, before the
            // font overrides below run.
            String id= MySqlGlobal.getval("accounttype", "accounts","accountstring",AccName);
            if(id.trim().equals("")) return;
            Accounts Acc=new Accounts();
            Acc.retreiveAccount(AccName);
            // If looking up the parent fails, the field stays disabled with whatever text it held.
            try {
                edtAccStrParent.setEnabled(false);
                edtAccStrParent.setText(Accounts.getAccountString(Acc.ParentId));
            }
            catch (Exception ignored)
            {

            }


            if(SpinAccountType.getCount()!=0)
            {
                int pos =acctypeadapter.getPosition(MySqlGlobal.getval("accounttypeString", "accounttypes","accounttypeid",""+Acc.AccountType));
                SpinAccountType.setSelection(pos);
                SpinAccountType2.setSelection(SpinAccountType.getSelectedItemPosition());
            }

            // The first value fills the money-in field and the second fills money-out.
            Pair OPenings = Money.getOpenings(Acc.AccountId);
            ((EditText)dialog.findViewById(R.id.dialog_MoneyIn)).setText(OPenings.first+"");
            ((EditText)dialog.findViewById(R.id.dialog_MoneyOut)).setText(OPenings.second+"");


            Edit(dialog,Acc);

        }
        Functions.OverrideFonts(this.context, (View) SpinAccountType2.getParent());
        Functions.OverrideFonts(context,(View) FinishButton.getParent());
    }

    /**
     * Needs a non-empty AccountString, and otherwise only shows a message. It hides the keyboard,
     * swaps to the centre layout, in the default version inserts an editable copy of the name at
     * index 1 of that layout, and fills phone, address and price list from Acc.
     */
    private void Edit(final Dialog dialog,Accounts Acc){

        if(Acc.AccountString.trim().equals(""))
        {

            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "EnterName"), true);
            return;
        }

        ((TextView)dialog.findViewById(R.id.dialog_AccText)).setText(Acc.AccountString);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        (dialog.findViewById(R.id.dialog_Uplayout)).setVisibility(View.GONE);
        (dialog.findViewById(R.id.dialog_Centerlayout)).setVisibility(View.VISIBLE);


        if(Functions.isDefaultVersion(context)) {
            AccNameText = new EditText(context);
            AccNameText.setText(Acc.AccountString);

            AccNameText.setBackgroundResource(R.drawable.edittext_rounded_corners);
            // Reuses the name field's layout params so the inserted field takes the same size.
            AccNameText.setLayoutParams(dialog.findViewById(R.id.dialog_txt_AccStr).getLayoutParams());

            ((LinearLayout)dialog.findViewById(R.id.dialog_Centerlayout)).addView(AccNameText,1);
        }


        // Disabling around setText makes the watcher below skip this programmatic change.
        final EditText edtTel1=(EditText)dialog.findViewById(R.id.dialog_txt_Tel1);
        edtTel1.setEnabled(false);
        edtTel1.setText(Acc.Tel1);
        edtTel1.setEnabled(true);
        edtTel1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // disabled while the text is being set programmatically
                if (edtTel1.isEnabled()) {
                    // A non-empty result replaces the text. The field is disabled during that
                    // replacement so the watcher does not validate its own output again.
                    String V = Functions.validateTelNum(s.toString());
                    if (!V.equals("")) {
                        edtTel1.setEnabled(false);
                        edtTel1.setText(V);
                        edtTel1.setEnabled(true);
                    }
                }

            }
        });
        ((EditText)dialog.findViewById(R.id.dialog_txt_AccAddress)).setText(Acc.AccountAddress);

        // Uses the user's MinPriceList unless it is empty or "0", and otherwise the account's
        // DefPrc. For MinPriceList "" and DefPrc 3, PriceID is "3"; an empty result becomes "0".
        String PriceID =UserParameter.CurrentUser.MinPriceList.isEmpty() ||UserParameter.CurrentUser.MinPriceList.equals("0")?""+Acc.DefPrc:UserParameter.CurrentUser.MinPriceList;
        PriceID=PriceID.isEmpty()?"0":PriceID;
        Styling.MySpinnerAdapter adapter3 =  (Styling.MySpinnerAdapter)PriceListSpinner.getAdapter();
        // Selects the first entry whose price list id equals PriceID, clearing the tag during the
        // selection; if nothing matches, the selection is left as it was.
        for (int i = 0; i <adapter3.getCount() ; i++) {
            if((PriceLists.GetPriceListID(adapter3.getItem(i))+"").equals(PriceID))
            {
                PriceListSpinner.setTag(null);
                PriceListSpinner.setSelection(i);
                break;
            }
        }
        // The tag holds the account's own DefPrc after selection, even when MinPriceList decided
        // the selected entry.
        PriceListSpinner.setTag(Acc.DefPrc);


    }


    /**
     * Applies the same position to both spinners so they stay in step.
     */
    public void setAccountType(int position){
        Spinner SpinAccountType =dialog.findViewById(R.id.dialog_Account_Spinner);
        Spinner SpinAccountType2 =dialog.findViewById(R.id.dialog_account_spinner);
        SpinAccountType.setSelection(position);
        SpinAccountType2.setSelection(position);
    }

    /**
     * Finds the index of the first entry equal to Type in AccountsTypesList, which shares the
     * spinners' order, and selects that index in both.
     */
    public void setAccountType(String Type){
        Spinner SpinAccountType =dialog.findViewById(R.id.dialog_Account_Spinner);
        Spinner SpinAccountType2 =dialog.findViewById(R.id.dialog_account_spinner);
        int i=0;
        for (String s : AccountsTypesList) {
            if(s.equals(Type)){
                break;
            }
            i++;
        }
        SpinAccountType.setSelection(i);
        SpinAccountType2.setSelection(i);
    }


}
