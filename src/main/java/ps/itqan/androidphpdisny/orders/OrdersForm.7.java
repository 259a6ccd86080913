/*
 * Builds the order and invoice form screen: the title, a tax-mode menu, deletion of the order with
 * its details and images, and printing of the form's item rows. Each item row is a child view of
 * ScrollLayout that carries a ViewHolder tag. The print paths read the first count-1 of these rows
 * into IHolder lists. The chosen print route depends on the "Print-Page-Num" and "Print-Options"
 * system options. A print only starts after the order has been saved, unless printing without
 * saving is allowed, and after a tax mode has been picked from the menu.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.ESCPosPrinter.ESCPosPrint;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;

public class OrdersForm extends AppCompatActivity {
    /**
     * type selects the document kind used for the title and the menu; tax is 0, 1 or 2 for
     * without, inclusive or exclusive tax, and Print refuses to run while it is 0; count bounds
     * the row loops in the print methods.
     */
    private int type = 0, count, formtype1, tax;
    private AlertDialog levelDialog;
    private Context context;
    private LinearLayout ScrollLayout, ImageAll;
    private TextView Label;
    String Ptype, name;
    private Double Sum;
    private AutoCompleteTextView AccName;
    public Orders order;
    private ViewHolder viewHolder;
    private boolean EnableItemUnitEquiv;

    /**
     * Plain data for one printed line or label. ItemId starts empty but the print methods set it
     * to a single space.
     */
    public static class IHolder
    {
        public String ItemId = "", ItemString = "", ItemUnit = "", Barcode = "", Price = "";
        public Double Quantity = 0.0;
    }

    /**
     * Shows the post-save dialog. When issaved is true it shows the save message with its image;
     * otherwise it shows an add-money-transaction prompt and hides the image.
     */
    private void ShowPaymentDialog(boolean issaved)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_done_options);
        ((Dialog) dialog).getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        if (issaved)
            ((TextView) dialog.findViewById(R.id.dialog_done_options_msg)).setText(Functions.NamebyIdName(context, "SaveDone"));
        else
        {
            ((TextView) dialog.findViewById(R.id.dialog_done_options_msg)).setText(Functions.NamebyIdName(context, "Add") + " " + Functions.NamebyIdName(context, "MoneyTransaction"));
            ((ImageView) dialog.findViewById(R.id.dialog_done_options_img)).setVisibility(View.GONE);
        }

        ((Button) dialog.findViewById(R.id.dialog_done_options_addMoneyIn)).setOnClickListener(new View.OnClickListener() {
            // Opens MINOUT with a receipt-type FormType and the current account name. The dialog
            // stays open behind the new screen.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MINOUT.class);
                intent.putExtra("FormType", "سند قبض");
                intent.putExtra("PaymentAccName", AccName.getText().toString());
                startActivity(intent);
            }
        });
        ((Button) dialog.findViewById(R.id.dialog_done_options_addMoneyOut)).setOnClickListener(new View.OnClickListener() {
            // Same as the receipt button, but passes the payment-type FormType value.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MINOUT.class);
                intent.putExtra("FormType", "سند صرف");
                intent.putExtra("PaymentAccName", AccName.getText().toString());
                startActivity(intent);
            }
        });
        ((Button) dialog.findViewById(R.id.dialog_done_options_Done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Case 0 only records formtype1, and any other value changes nothing. Case 1 also builds the
     * localized title from type and order.OrderId. For example, type 2 with OrderId 15 gives the
     * sell-invoice label followed by the number label and "(15)". A type not listed in the chain
     * leaves the title unchanged.
     */
    private void setFormType(int _type) {
        switch (_type) //title
        {
            case 0: {
                formtype1 = 0;
                break;
            }
            case 1: {
                formtype1 = 1;
                if (type == 1 || type == 6) //sell order
                    Label.setText(Functions.NamebyIdName(context, "SellOrder") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                else if (type == 2 || type == 3) //sell invoice
                    Label.setText(Functions.NamebyIdName(context, "SellInvoice") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                else if (type == 4) //buy order
                    Label.setText(Functions.NamebyIdName(context, "BuyOrder") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                else if (type == 5) //buy invoice
                    Label.setText(Functions.NamebyIdName(context, "BuyInvoice") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                else if (type == 7) //return Sell invoice
                    Label.setText(Functions.NamebyIdName(context, "ReturnSellInvoice") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                else if (type == 8) //return Buy invoice
                    Label.setText(Functions.NamebyIdName(context, "ReturnBuyInvoice") + " " + Functions.NamebyIdName(context, "Number") + " (" + order.OrderId + ")");
                break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orders_form, menu);
        // Items 1 to 3 sit in group 1, which is made exclusive-checkable, so only one tax mode
        // shows as checked. Their ids are the ones onOptionsItemSelected switches on.
        SubMenu sub = menu.addSubMenu(Functions.NamebyIdName(context, "Tax"));
        sub.add(1, 1, 1, Functions.NamebyIdName(context, "WithoutTax")).setCheckable(true);
        sub.add(1, 2, 2, Functions.NamebyIdName(context, "InclusiveTax")).setCheckable(true);
        sub.add(1, 3, 3, Functions.NamebyIdName(context, "ExclusiveTax")).setCheckable(true);
        sub.setGroupCheckable(1, true, true);
        // The toggle-images item, id 4, is added only for types 3 and 6. Id 5 (Delete) is always
        // added.
        if (type == 3 || type == 6)
            menu.add(0, 4, 4, Functions.NamebyIdName(context, "DisplayImages"));
        menu.add(2, 5, 5, Functions.NamebyIdName(context, "Delete"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Each tax choice is saved under the "Tax-Type" system option and mirrored in the tax
            // field. Print reads the field, not the stored option.
            case 1: //withoutTax
                SystemOptions.Update("Tax-Type", "0");
                tax = 0;
                return true;

            case 2: //InclusiveTax
                SystemOptions.Update("Tax-Type", "1");
                tax = 1;
                return true;

            case 3: //ExclusiveTax
                SystemOptions.Update("Tax-Type", "2");
                tax = 2;
                return true;
            // Toggles the ImageAll panel between VISIBLE and GONE. Any state other than VISIBLE,
            // including INVISIBLE, becomes VISIBLE.
            case 4:
                if (ImageAll.getVisibility() != View.VISIBLE)
                    ImageAll.setVisibility(View.VISIBLE);
                else
                    ImageAll.setVisibility(View.GONE);
                return true;
            case 5:

                // The delete runs only when the user confirms. Cancel just closes the dialog.
                Alertdialog ad = new Alertdialog(context, Functions.NamebyIdName(context, "DeleteConfirm"), Functions.NamebyIdName(context, "Delete") + "?", R.drawable.alert);
                ad.setPositiveButtonFunction(Functions.NamebyIdName(context, "Ok"), new Callable<Void>() {
                    @Override
                    public Void call() {

                        //delete order and order details and also order images
                        Orders.Delete(order.OrderId + "");
                        // The order row goes first, then its detail rows, then its image files.
                        // After that the screen returns RESULT_OK to its caller and closes.
                        OrdersDet.Delete(order.OrderId + "");
                        ClearOrderImages(order.OrderId + "");
                        setResult(RESULT_OK);
                        onBackPressed();
                        return null;
                    }
                });
                ad.setNegativeButton(Functions.NamebyIdName(context, "Cancel"));
                ad.show();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Deletes the order's PNG images from the app's external Pictures/Orders folder. If the folder
     * is missing or cannot be listed, listFiles returns null and nothing is deleted.
     */
    public void ClearOrderImages(String OId) {
        String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
        File directory = new File(path);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String path = file.getPath();
                String fileName = file.getName();
                //skip temporary files
                if (path.contains("TmpFiles"))
                    return false;
                // A file matches only if its path ends in ".png" (any case) and its name starts
                // with the order id plus "_". For order 12, "12_a.PNG" matches, but "123_a.png"
                // and "12.png" do not. The prefix comes from order.OrderId, not from the OId
                // argument.
                return (path.toLowerCase().endsWith(".png") && fileName.startsWith(order.OrderId + "_"));
            }
        };

        // fail is set only when delete throws. A false return from delete does not set it, so that
        // case shows no message.
        boolean fail = false;
        File[] files = directory.listFiles(fileFilter);
        if (files != null) {
            for (File file : files) {
                try {
                    file.delete();
                } catch (Exception ex) {
                    fail = true;
                }
            }
        }
        if (fail)
            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "FailedOperation"), true);
    }

    /**
     * Entry point for the print button. All checks and dialog setup sit inside one try, so any
     * exception is shown to the user as its message.
     */
    public void Print(View view) {
        try {
            // An unsaved order (OrderId 0) is blocked only when "Print-Without-Save" is exactly
            // "N".
            if (order.OrderId == 0 && SystemOptions.retreiveSystemOptions("Print-Without-Save").equals("N")) {
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ConfirmSaveFirst"), true);
                return;
            }
            
            if (tax == 0) {
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "ChooseTax"), true);
                return;
            }
            
            // With the page-number option set to "4", the user picks from three choices that map
            // to Ptype "1", "2" or "3" before SendToPrinter runs. levelDialog has to be assigned
            // before any click can happen, because each branch dismisses it.
            if (SystemOptions.retreiveSystemOptions("Print-Page-Num").equals("4")) {
                final CharSequence[] Opt = {Functions.NamebyIdName(context, "Original"), Functions.NamebyIdName(context, "Copy"), Functions.NamebyIdName(context, "Both")};

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(Functions.NamebyIdName(context, "ChooseTax"));
                builder.setSingleChoiceItems(Opt, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                Ptype = "1";//Original
                                SendToPrinter();
                                levelDialog.dismiss();
                                break;
                            case 1:
                                Ptype = "2";//Copy
                                SendToPrinter();
                                levelDialog.dismiss();
                                break;
                            case 2:
                                Ptype = "3";
                                SendToPrinter();
                                levelDialog.dismiss();
                        }
                    }
                });
                levelDialog = builder.create();
                levelDialog.show();

            } else {
                // For any other page-number value, the list offers two label-style choices when
                // "Print-Options" is "Zebra" and a single choice otherwise. The handler below
                // switches on these same literal strings, so the two places must stay identical.
                String Select = SystemOptions.retreiveSystemOptions("Print-Options");
                final ArrayList listOptions = new ArrayList();
                if (Select.equals("Zebra")) {
                    listOptions.add("عادي");
                    listOptions.add("ليبل أبيض وأصفر");
                } else
                    listOptions.add("جديد");

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("اختر نوع الطباعة");
                builder.setSingleChoiceItems((String[]) listOptions.toArray(new String[0]), -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String selectedText = (String) listOptions.get(which);
                        switch (selectedText) {
                            case "عادي":
                                // This route passes the raw "Print-Page-Num" value as Ptype,
                                // unlike the three-way dialog, which uses fixed codes.
                                Ptype = SystemOptions.retreiveSystemOptions("Print-Page-Num");
                                levelDialog.dismiss();
                                SendToPrinter();
                                break;
                            case "جديد":
                                levelDialog.dismiss();
                                SendToESCPosPrinter();
                                break;
                            case "ليبل أبيض وأصفر":
                                levelDialog.dismiss();
                                SendToPrinterZQ521();
                                break;
                        }
                    }
                });
                levelDialog = builder.create();
                levelDialog.show();
            }
        } catch (Exception e) {
            Functions.ScreenMessages(context, e.getMessage(), true);
        }
    }

    /**
     * Builds one IHolder per filled row and prints an invoice over Bluetooth to the first
     * configured printer address. A row is skipped when its item name, quantity or price is blank
     * after trimming.
     */
    private void SendToESCPosPrinter() {
        try {

            if (!Bluetooth.isEnabled()) { // first check if turned on
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "TurnOnBluetooth"), true);
                return;
            }

            List<IHolder> dataItems = new ArrayList<>();
            IHolder dataItem;
            // Reads rows 0 through count-2 of ScrollLayout. Each child's tag must be a ViewHolder,
            // or the cast throws and the catch ends the print.
            for (int i = 0; i < count - 1; i++) {
                viewHolder = (ViewHolder) ScrollLayout.getChildAt(i).getTag();
                if (viewHolder.text1.getText().toString().trim().equals("") || viewHolder.text3.getText().toString().trim().equals("") || viewHolder.text4.getText().toString().trim().equals(""))
                    continue;
                dataItem = new IHolder();
                dataItem.ItemId = " ";
                dataItem.ItemString = viewHolder.text1.getText().toString().trim();
                if (EnableItemUnitEquiv)
                    dataItem.ItemUnit = viewHolder.ItemUnit;
                dataItem.Barcode = viewHolder.text2.getText().toString().trim();
                // A barcode holding the AndVars.SEP separator keeps only the part before the first
                // separator.
                if (dataItem.Barcode.contains(AndVars.SEP + ""))
                    dataItem.Barcode = dataItem.Barcode.split(AndVars.SEP + "")[0];
                dataItem.Quantity = Functions.DoubleTryParse(viewHolder.text3.getText().toString().trim());
                dataItem.Price = viewHolder.text4.getText().toString().trim();
                // An empty barcode falls back to ItemId, which is a single space. That row
                // therefore prints as "BQ ", and every other barcode also gets the "BQ" prefix.
                if (dataItem.Barcode.trim().equals(""))
                    dataItem.Barcode = dataItem.ItemId;
                dataItem.Barcode = "BQ" + dataItem.Barcode;
                dataItems.add(dataItem);
            }

            // get printer devices
            String[] pGetMac = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
            Double TotalDebtBefore = 0.0, TotalDebtAfter = 0.0;
            // The balance lines are filled in only when "Report-Cost-Preview" is "Y" and the order
            // type starts with "I". Otherwise both totals stay 0.0.
            boolean Need2PrintPrev = (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y") && order.OrderType.startsWith("I"));
            if (Need2PrintPrev) {
                String AccId = Accounts.getAccountIdByAccString(AccName.getText().toString());
                TotalDebtBefore = Functions.DoubleTryParse(Accounts.TotalMoney(AccId)); // previous money
                // For a saved order, the amount this order already contributed to the account is
                // added to the previous total.
                if (order.OrderId != 0)
                    TotalDebtBefore += OrdersDet.TotalMoney(AccId, order.OrderId + "");
                // Return-sell orders subtract Sum, and all other types add it. For example, before
                // 100 and Sum 30 gives 70 for a return-sell order and 130 otherwise.
                TotalDebtAfter = TotalDebtBefore + ((order.OrderType.contains("ReturnSell")) ? -1 : 1) * Sum; // sum after add current order
            }

            ESCPosPrint ePrinter = new ESCPosPrint();
            ePrinter.printInvoiceDirect(this, AccName.getText().toString(), TotalDebtBefore, TotalDebtAfter, dataItems, pGetMac[0]);
            return;
        } catch (Exception ex) {
            // A print failure goes only to standard output. The user sees no message.
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Prints one white/yellow label per unit of quantity for each filled row, using the same row
     * filter and barcode rules as the ESC/POS path.
     */
    private void SendToPrinterZQ521() {
        try {
            if (!Bluetooth.isEnabled()) {
                Functions.ScreenMessages(context, Functions.NamebyIdName(context, "TurnOnBluetooth"), true);
                return;
            }
            List<IHolder> itemList = new ArrayList<>();
            IHolder iholder;
            for (int i = 0; i < count - 1; i++) {
                viewHolder = (ViewHolder) ScrollLayout.getChildAt(i).getTag();
                // skip rows with missing values
                if (viewHolder.text1.getText().toString().trim().equals("") || viewHolder.text3.getText().toString().trim().equals("") || viewHolder.text4.getText().toString().trim().equals(""))
                    continue;
                // one label per unit of quantity
                for (int j = (int) (Functions.DoubleTryParse(viewHolder.text3.getText().toString().trim()) - 1); j >= 0; j--) {
                    iholder = new IHolder();
                    iholder.ItemId = " ";
                    iholder.ItemString = viewHolder.text1.getText().toString().trim();
                    if (EnableItemUnitEquiv)
                        iholder.ItemUnit = viewHolder.ItemUnit;
                    iholder.Barcode = viewHolder.text2.getText().toString().trim();
                    if (iholder.Barcode.contains(AndVars.SEP + ""))
                        iholder.Barcode = iholder.Barcode.split(AndVars.SEP + "")[0];
                    // Each label stands for a single unit, so its quantity is fixed at 1.0 however
                    // many labels the row produces.
                    iholder.Quantity = 1.0;
                    iholder.Price = viewHolder.text4.getText().toString().trim();
                    if (iholder.Barcode.trim().equals(""))
                        iholder.Barcode = iholder.ItemId;
                    iholder.Barcode = "BQ" + iholder.Barcode;
                    itemList.add(iholder);
                }
            }
            // get printer devices
            String[] pGetMac = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");

            Bluetooth.PrintWhiteYellowPage(context, pGetMac[0], itemList);
            // The extra call runs only when more than one address is configured. Both calls pass
            // pGetMac[0].
            if (pGetMac.length > 1)
                Bluetooth.PrintWhiteYellowPage(context, pGetMac[0], itemList);
        } catch (Exception ex) {

        }
    }

    /**
     * Holds the views of one item row and is stored as that row's tag. The print loops read text1
     * (name), text2 (barcode), text3 (quantity), text4 (price) and ItemUnit from it.
     */
    public class ViewHolder {
        public AutoCompleteTextView text1; //ItemString
        public TextView text2; //Barcode
        public TextView textSerial;
        public EditText text3; //Quantity
        public EditText text3_Qnt2; //Quantity2
        public EditText text4; //Price
        public EditText text5; //Discount
        //for display number in dialog
        public TextView L_Qnt, L_ItemName, L_Note, L_bonus, label_Qnt2;
        public EditText txt_Bonus, txt_Note;
        public Spinner Spin_Unit, Spin_Color;
        //It's for Text Watcher
        private MutableWatcher mWatcher1, mWatcher2, mWatcher3, mWatcher4, mWatcher5, mWatcher6, mWatcher7;
        //for Items
        public String ItemString = "", ItemUnit = "", ItemId = "";
        public LinearLayout LayColor;
    }

    /**
     * Returns, in ascending order, every index whose element equals obj using obj.equals. An empty
     * list gives an empty result, and a null obj throws NullPointerException when the list is not
     * empty. For example, obj "a" in [a, b, a] gives [0, 2].
     */
    static ArrayList<Integer> indexOfAll(Object obj, ArrayList list) {
        ArrayList<Integer> indexList = new ArrayList<Integer>();
        for (int i = 0; i < list.size(); i++)
            if (obj.equals(list.get(i)))
                indexList.add(i);
        return indexList;
    }
}
