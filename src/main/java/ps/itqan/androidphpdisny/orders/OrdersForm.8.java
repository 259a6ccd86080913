/*
 * Turns the item rows of an order form into text for a printed receipt, then offers to share it as
 * a PDF or send it to Bluetooth printers. SendToPrinter checks the inputs and builds header, body
 * and footer strings from the account, the order number and each row's ViewHolder. It stores them
 * in fields that a choice dialog's callback reads later. The share choices run on a worker thread.
 * The printer choice adds account balances before and after the order. Leaving the screen frees
 * images for some order types.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

/**
 * Order entry screen; the fields below are filled elsewhere in the class and are read by
 * SendToPrinter and onBackPressed.
 */
public class OrdersForm extends AppCompatActivity {

    //<editor-fold desc="Section 0: Programmer's Variables">
    public Orders order;

    /**
     * Set by SendToPrinter and read later inside the dialog callback, so they must hold the last
     * built receipt when the user picks an option.
     */
    String name, header, accname, Ptype, footer;

    private Context context;

    private ViewHolder viewHolder;

    /**
     * Set to true from the worker thread when PDF creation or sharing throws.
     */
    private boolean ProccedEnd;
    //</editor-fold>


    //<editor-fold desc="Section : Views Declaration and types">
    private TextView Label;
    private LinearLayout ScrollLayout;
    private AutoCompleteTextView AccName;
    private Spinner SpinAccName;
    /**
     * When true the account comes from SpinAccName; otherwise it comes from the text typed into
     * AccName.
     */
    private boolean SpinnSrch;
    /**
     * count is one more than the number of item rows that are read, so a count of 1 means no rows.
     * tax picks the footer layout: 1 for included, 2 for excluded, anything else adds no tax line.
     */
    private int count, type, tax;
    /**
     * Running receipt total, rebuilt from zero on every print.
     */
    private Double Sum;
    private AlertDialog levelDialog;

    /**
     * Holds the views of one item row; each row view in ScrollLayout carries its holder as its
     * tag.
     */
    public class ViewHolder {
        private MutableWatcher mWatcher1;
        private MutableWatcher mWatcher2;
        private MutableWatcher mWatcher3;
        private MutableWatcher mWatcher4;
        private MutableWatcher mWatcher5;
        private MutableWatcher mWatcher6;
        private MutableWatcher mWatcher7;
        public AutoCompleteTextView text1;   //ItemName
        public TextView text2;
        public EditText text3;
        public EditText text3_Qnt2;
        public TextView label_Qnt2;
        public EditText text4;
        public EditText txt_Bonus;
        public EditText text5;
        public TextView L_ItemName;
        public TextView L_Qnt;
        public TextView L_bonus;
        public TextView L_Note;
        public EditText txt_Note;
        public TextView textSerial;
        public Spinner Spin_Unit, Spin_Color;
        public LinearLayout LayColor;
        public String ItemString = "";
        public String ItemUnit = "";
        public String ItemId = "";
    }

    //</editor-fold>

    private void SendToPrinter() {
        // Stops early when no account has been chosen, checking whichever input SpinnSrch selects.
        if ((SpinnSrch && SpinAccName.getSelectedItem() == null) || (!SpinnSrch && AccName.getText().toString().trim().equals(""))) {
            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "EnterAccountName"), true);
            return;
        }
        // With count 1 there are no rows to print, so the user is asked to enter an item.
        if ((count - 1) == 0) {
            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "EnterItemName"), true);
            return;
        }

        Boolean Arlang = (SystemOptions.retreiveSystemOptions("Arabic-Report-Print").equals("Y"));


        accname = SpinnSrch ? SpinAccName.getSelectedItem().toString() : AccName.getText().toString();
        // Uses the account's NameLang1 as the header when it is not blank; otherwise the account
        // string is used.
        String nameLang = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", accname);
        header = (!nameLang.trim().equals("")) ? nameLang : accname;

        String OrderNumberPre = SystemOptions.retreiveSystemOptions("Print-Prefix");
        // Keeps the prefix but replaces its tail with the order id. For example, prefix "P0000"
        // and id 12 give "P00" + "12" = "P0012". An empty prefix gives just the id.
        OrderNumberPre = (OrderNumberPre.isEmpty()) ? "" + order.OrderId : OrderNumberPre.substring(0, OrderNumberPre.length() - ("" + order.OrderId).length()) + order.OrderId;
        header += AndVars.SEP + "الرقم: " + OrderNumberPre;

        // Column headings in Arabic or English, following the Arabic-Report-Print option.
        name = (Arlang) ? "اسم الصنف" + AndVars.SEP + "كمية" + AndVars.SEP + "سعر" + AndVars.SEP + "مجموع" + AndVars.SEP :
                "ItemName" + AndVars.SEP + "Qty" + AndVars.SEP + "Cost" + AndVars.SEP + "Total" + AndVars.SEP;

        String itemName, itemLabel, s;
        Double total, itemPrice;
        itemPrice = total = 0.0;
        Sum = 0.0;


        int itemWith = 1;
        // Reads only the first count - 1 rows. Rows with a blank item name, text3 or text4 are
        // skipped.
        for (int i = 0; i < count - 1; i++) {
            viewHolder = (ViewHolder) ScrollLayout.getChildAt(i).getTag();

            if (viewHolder.text1.getText().toString().trim().equals("") || viewHolder.text3.getText().toString().trim().equals("") || viewHolder.text4.getText().toString().trim().equals(""))
                continue;

            // The item's prop6 value is printed as its label when it is set; otherwise the item
            // name is used.
            itemLabel = MySqlGlobal.getval("prop6", "Items", "ItemString", viewHolder.text1.getText().toString());
            itemName = viewHolder.text1.getText().toString();
            itemLabel = itemLabel.trim().equalsIgnoreCase("") ? itemName : itemLabel;
            // Rows tagged a_multiply print both quantities after the label and use their product.
            // For example, 2 and 3.5 give 7.0. Blank fields count as 0.
            if ((viewHolder.text2.getTag() != null) && (viewHolder.text2.getTag().toString().equals("a_multiply"))) {
                Double price1 = Functions.DoubleTryParse(Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString()).isEmpty() ? "0" : Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString()));
                Double price2 = Functions.DoubleTryParse(Functions.ArrabicNumbersProblem(viewHolder.text3_Qnt2.getText().toString()).isEmpty() ? "0" : Functions.ArrabicNumbersProblem(viewHolder.text3_Qnt2.getText().toString()));
                itemLabel += " \u06431" + price1 + ",\u06432" + price2;
                total = price1 * price2;
            } else {
                itemPrice = Functions.DoubleTryParse(Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString()));
                total = itemPrice;
            }

            // A row whose computed value is zero is left off the receipt and kept out of Sum. Rows
            // are numbered only as they are printed.
            if (total != 0) {
                name += (itemWith++) + ". " + itemLabel + AndVars.SEP + total + AndVars.SEP + viewHolder.text4.getText().toString() + AndVars.SEP + viewHolder.text5.getText().toString() + AndVars.SEP;
                s = Functions.ArrabicNumbersProblem(viewHolder.text5.getText().toString());
                // Sum adds the text5 value of each printed row, not the computed value.
                Sum += Functions.DoubleTryParse(s);
            }
        }

        // Negates the total when the screen label contains the marker text, so 40.0 becomes -40.0.
        Sum = (Label.getText().toString().contains("شراء")) ? Sum * -1 : Sum;

        footer = (Arlang) ? "المجموع" + AndVars.SEP + Functions.DoubleFormat(Sum, 2) :
                "Sum" + AndVars.SEP + Functions.DoubleFormat(Sum, 2);

        // For tax 2 the footer adds Sum times 0.18 and the grand total. For example, Sum 100
        // prints Tax 18.00 and Total 118.00.
        footer = (tax == 1) ? "Tax Included" + AndVars.SEP + footer :
                (tax == 2) ? "Tax Excluded" + AndVars.SEP + footer + AndVars.SEP + "Tax" + AndVars.SEP + Functions.DoubleFormat((Sum * 0.18), 2) + AndVars.SEP + "Total" + AndVars.SEP + Functions.DoubleFormat(((Sum * 0.18) + Sum), 2) : footer;

        String accid = Accounts.getAccountIdByAccString(accname);
        final String[] items;
        List<String> list = new ArrayList<String>();
        list.add(Functions.NamebyIdName(context, "Sharewhatsapp"));
        list.add(Functions.NamebyIdName(context, "Sharewhatsapp1"));
        list.add(Functions.NamebyIdName(context, "Share"));
        // The fourth option only exists when type is not 1, 4 or 6, so the dialog's case 3 can
        // only be reached for the other types.
        if (type != 1 && type != 4 && type != 6) list.add("إرسالية");
        Object[] objItems = list.toArray();  // Use Object[]
        // Copies the list into a String array, the type setSingleChoiceItems needs.
        items = Arrays.copyOf(objItems, objItems.length, String[].class);  // Coerce to String[]
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final Boolean isArabic = Arlang;
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int item) {
                switch (item) {
                    case 0:
                    case 1:
                    case 2: {

                        //Pdf & Share
                        Functions.ScreenMessages(context, "انتظر قليلاً", false);

                        // PDF creation runs off the UI thread. Any error is shown back on the UI
                        // thread through AccName.post, since Toasts need that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CreatePdfAndShare(item);
                                } catch (Exception e) {
                                    ProccedEnd = true;
                                    AccName.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Functions.ScreenMessages(context, e.getMessage(), true);
                                            Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            }
                        }).start();
                        // Closes the dialog right away without waiting for the worker thread to
                        // finish.
                        levelDialog.dismiss();
                        break;
                    }
                    case 3: {
                        //ارسالية
                        //<editor-fold desc="Message">
                        Double AccMoney = Functions.DoubleTryParse(Accounts.TotalMoney(accid));
                        // For a saved order (nonzero OrderId), the order's own detail total is
                        // added to the account's total.
                        AccMoney += order.OrderId != 0 ? OrdersDet.TotalMoney(accid, order.OrderId + "") : 0;
                        // This removes the English tax words first, so the Arabic pass below only
                        // finds Total to translate.
                        footer = footer.replace("Tax", " ").replace("Excluded", " ").replace("Included", " ");
                        if (isArabic) {
                            footer = footer.replace("Tax", "ضريبة").replace("Included", "شامل").replace("Excluded", "غير شامل").replace("Total", "مجموع");
                        }
                        // The option may hold several printer addresses joined by the separator.
                        // The first is always used and a second one gets a copy.
                        String[] macAdresses = SystemOptions.retreiveSystemOptions("Mac-Address").split("" + AndVars.SEP);
                        // The body text is passed without its last character. The balance text is
                        // the old balance and the new balance rounded to one decimal. For example,
                        // 50 and Sum 20 give 50 and 70, while a ReturnSell order gives 30.
                        Bluetooth.Conjestion(context,
                                header,
                                name.substring(0, name.length() - 1),
                                footer,
                                Ptype,
                                order.OrderPrintNote,
                                Functions.RoundNumber(AccMoney, 1) + "" + AndVars.SEP + Functions.RoundNumber(AccMoney + (Sum * (order.OrderType.contains("ReturnSell") ? -1 : 1)), 1) + "",
                                macAdresses[0]);

                        if (macAdresses.length > 1) {
                            Bluetooth.Conjestion(context,
                                    header,
                                    name.substring(0, name.length() - 1),
                                    footer,
                                    Ptype,
                                    order.OrderPrintNote,
                                    Functions.RoundNumber(AccMoney, 1) + "" + AndVars.SEP + Functions.RoundNumber(AccMoney + (Sum * (order.OrderType.contains("ReturnSell") ? -1 : 1)), 1) + "",
                                    macAdresses[1]);
                        }

                        levelDialog.dismiss();
                        //</editor-fold>
                    }
                }


            }
        });
        levelDialog = builder.create();
        levelDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Order types 3 and 6 use the images layout, so its drawables are released before leaving.
        if (type == 3 || type == 6) {
            unbindDrawables(findViewById(R.id.OItemsViewer_ImagesLayout_All));
        }
        // Only asks the runtime to run a collection; it is not certain to run.
        System.gc();
    }

}
