/*
 * The print paths of the order forms, shared by OrdersForm and OrdersFormNew: the print button's
 * route choice, ESC/POS and Zebra label printing over Bluetooth, the receipt text with its share
 * and Bluetooth choices, and the PDF share. Both forms use the order_form layout, so the account,
 * title, total and row views are found by their ids there. Each row view of LScroll_OrderForm
 * carries an OrdersForm.ViewHolder as its tag; count is the number of rows.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import ps.itqan.androidphpdisny.Global.ESCPosPrinter.ESCPosPrint;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.ManagePermissions;
import ps.itqan.androidphpdisny.Global.pdfShare;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.orders.OrdersForm.IHolder;
import ps.itqan.androidphpdisny.orders.OrdersForm.ViewHolder;

public class OrdersFormPrint {
    private final Activity context;
    private final Orders order;
    private final int type, tax, count;
    private Double Sum;
    private final boolean SpinnSrch = SystemOptions.retreiveSystemOptions("Accounts-Spinner-Search").equals("Y");
    private final boolean EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent")
            .equals("Y");
    private final AutoCompleteTextView AccName;
    private final Spinner SpinAccName;
    private final TextView Label, txt_Total;
    private final LinearLayout ScrollLayout;
    private ViewHolder viewHolder;
    private AlertDialog levelDialog;
    private String Ptype = "", header = "", name = "", footer = "", accname = "";
    private boolean ProccedEnd = true;

    /**
     * type and tax are the form's order type and tax mode, Sum its running total, and count the
     * number of rows in LScroll_OrderForm.
     */
    public OrdersFormPrint(Activity context, Orders order, int type, int tax, Double Sum, int count) {
        this.context = context;
        this.order = order;
        this.type = type;
        this.tax = tax;
        this.Sum = Sum;
        this.count = count;
        AccName = context.findViewById(R.id.Order_Form_AccName);
        SpinAccName = context.findViewById(R.id.Order_Form_AccName_Spinner);
        Label = context.findViewById(R.id.Order_Form_label);
        txt_Total = context.findViewById(R.id.Order_totalAll);
        ScrollLayout = context.findViewById(R.id.LScroll_OrderForm);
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
            ePrinter.printInvoiceDirect(context, AccName.getText().toString(), TotalDebtBefore, TotalDebtAfter, dataItems, pGetMac[0]);
            return;
        } catch (Exception ex) {
            // A print failure goes to standard output and is shown to the user.
            System.out.println(ex.getMessage());
            Functions.ScreenMessages(context, ex.getMessage(), true);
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
            // The extra call runs only when more than one address is configured and sends to the
            // second address.
            if (pGetMac.length > 1)
                Bluetooth.PrintWhiteYellowPage(context, pGetMac[1], itemList);
        } catch (Exception ex) {
            Functions.ScreenMessages(context, ex.getMessage(), true);
        }
    }

/*
 * Turns the item rows of an order form into text for a printed receipt, then offers to share it as
 * a PDF or send it to Bluetooth printers. SendToPrinter checks the inputs and builds header, body
 * and footer strings from the account, the order number and each row's ViewHolder. It stores them
 * in fields that a choice dialog's callback reads later. The share choices run on a worker thread.
 * The printer choice adds account balances before and after the order. Leaving the screen frees
 * images for some order types.
 */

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
        OrderNumberPre = (OrderNumberPre.isEmpty()) ? "" + order.OrderId : OrderNumberPre.substring(0, Math.max(0, OrderNumberPre.length() - ("" + order.OrderId).length())) + order.OrderId;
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

/*
 * Builds a right-to-left A4 PDF of an order from the rows on the form, then hands the file to a
 * share step. CreatePdfAndShare reads each item row's ViewHolder from the tag of a ScrollLayout
 * child. It parses that row's price and quantity text into six cells of a six-column table, and
 * nests those tables in chunks inside a one-column outer table. Totals come from the form's total
 * view; when a system option allows it, an account balance before and after the order is also
 * computed through Accounts and OrdersDet. The fields count, Sum, EnableItemUnitEquiv, accname and
 * order, and the views, must be set before the call. ProccedEnd is false while the call runs and
 * turns true only after the share request is issued.
 */

    /**
     * Writes the PDF to pdfShare.GetPath(context) and shares it. A sharetype of 0 or 1 sends to
     * WhatsApp and any other value to a general share; only 1 marks the file as a photo. If the
     * failure message contains "Permission denied", nothing is shared and permissions are
     * requested again.
     */
    public void CreatePdfAndShare(final int sharetype) {
        ManagePermissions.CheckPermissions(context, null);
        // Cleared first so any caller reading it while this method runs, or after a permission
        // failure, sees false.
        ProccedEnd = false;

        // A4 page with 20-point margins on every side; the document must be bound to a writer and
        // opened before content is added.
        Document document = new Document(PageSize.A4, 20, 20, 20, 20);
        Image image = null;


        String path = pdfShare.GetPath(context);
        String Message = "";
        try {

            // An earlier file at the same path is removed before the new one is written.
            File pdfFile = new File(path);
            if (pdfFile.exists())
                pdfFile.delete();

            // The writer must be attached before document.open(), otherwise the added table has
            // nowhere to go.
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();

            // Relative widths of the six columns, so the sum 12.5 is the whole width and the first
            // column gets 1.5/12.5, or 12%.
            float[] columnWidths = {1.5f, 1.f, 1.f, 2.f, 2.f, 5.0f};


            // One-column borderless outer table; each chunk of item rows is added to it as a
            // nested table cell, so the chunks stack vertically.
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(100);

            table.getDefaultCell().setBorder(0);
            table.getDefaultCell().setUseAscender(true);
            table.getDefaultCell().setUseDescender(true);
            // iText lays out and joins Arabic glyphs only in right-to-left run direction, which is
            // why this and every text cell set RUN_DIRECTION_RTL.
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);


            PdfPTable tableData = new PdfPTable(columnWidths);
            tableData.setWidthPercentage(100);

            tableData.getDefaultCell().setUseAscender(true);
            tableData.getDefaultCell().setUseDescender(true);
            tableData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            // GetLogo receives the page width; a null result leaves out both the logo row and the
            // blank row after it.
            image = GetLogo(document.getPageSize().getWidth());

            if (image != null) {
                // With fit set to false the image keeps its own size instead of being scaled to
                // the cell.
                PdfPCell cellImage = new PdfPCell(image, false);
                cellImage.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellImage.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellImage.setBorder(0);
                // Spanning all six columns makes the logo a full row by itself.
                cellImage.setColspan(6);
                tableData.addCell(cellImage);

                Phrase footer = new Phrase(" ");
                PdfPCell cellSpace = new PdfPCell(footer);
                cellSpace.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cellSpace.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellSpace.setVerticalAlignment(Element.ALIGN_CENTER);

                cellSpace.setBorder(0);
                cellSpace.setColspan(6);
                tableData.addCell(cellSpace);
            }

            Font b = null;
            String ShouldBePhrase = null;
            PdfPCell Cell;
            // Bold 15-point font loaded from the app's font asset with IDENTITY_H encoding, so
            // Unicode text, including Arabic, can be embedded; it is used for headers, totals and
            // balances.
            b = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 15, Font.BOLD);

            //AccName
            ShouldBePhrase = "اسم الحساب";
            // Each header row pairs a label cell spanning 1 column with a value cell spanning 5,
            // filling the six columns exactly.
            Phrase header = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(header);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBorder(0);
            Cell.setColspan(1);
            tableData.addCell(Cell);

            ShouldBePhrase = AccName.getText().toString();
            Phrase ph = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(ph);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBorder(0);
            Cell.setColspan(5);
            tableData.addCell(Cell);

            //OrderDate
            ShouldBePhrase = "تاريخ الفاتورة";
            Phrase footer = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(footer);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBorder(0);
            Cell.setColspan(1);
            tableData.addCell(Cell);

            // Order date text as formatted by Functions.DateTimetoString.
            ShouldBePhrase = Functions.DateTimetoString(order.OrderDate);
            Phrase phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBorder(0);
            Cell.setColspan(5);
            tableData.addCell(Cell);

            //Space
            ShouldBePhrase = " ";
            // A single space gives a borderless full-width spacer row.
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBorder(0);
            Cell.setColspan(6);
            tableData.addCell(Cell);

            // Orders
            ShouldBePhrase = Label.getText().toString();
            // Title row spanning all six columns, shaded light gray.
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
            Cell.setColspan(6);
            tableData.addCell(Cell);


            tableData.getDefaultCell().setBackgroundColor(new GrayColor(.75f));
            // Six column headers, in the same order as the six cells each item row adds below:
            // name with unit, barcode, note, price, then the text4 and text5 values.
            ShouldBePhrase = "اسم الصنف";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            ShouldBePhrase = "الباركود";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            ShouldBePhrase = "الملاحظة";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);

            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            ShouldBePhrase = "الكمية";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);

            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            ShouldBePhrase = "السعر";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);

            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            ShouldBePhrase = "المجموع";
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            // Marks the leading rows of this first chunk as header rows; chunks created later in
            // the loop get no header rows.
            tableData.setHeaderRows(6);
            tableData.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
            tableData.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);

            // Regular 16-point font for item cells, from the same font asset.
            Font f = FontFactory.getFont("assets/fonts/m05.ttf", BaseFont.IDENTITY_H, 16, Font.NORMAL);

            // Total sums the first factor and TotalNumber sums the products of "a_multiply" rows;
            // AddTax sums the second factor. Rows priced the plain way add to none of them.
            Double Total = 0.0, TotalNumber = 0.0, AddTax;
            AddTax = 0.0;
            for (int i = 0; i < count - 1; i++) {

                // The row's ViewHolder is taken from the child's tag, so every child read here
                // must carry one.
                viewHolder = (ViewHolder) ScrollLayout.getChildAt(i).getTag();
                // With more than 10 form rows, blank rows are left out of the PDF; with 10 or
                // fewer they are still printed, and their price and last two columns show empty
                // text.
                if (count > 10 && viewHolder.text1.getText().toString().equals(""))
                    continue;

                Double ItemPrice = 0.0;

                String note = "";

                // Any parse failure is swallowed, leaving ItemPrice at whatever it last held (0.0
                // if no parse finished), so one bad row cannot stop the document.
                try {
                    if (viewHolder.text2.getTag() != null) {
                        // Two-factor mode. With text3 "2" and text3_Qnt2 "3" the note becomes "2.0
                        // * 3.0", Total grows by 2, AddTax by 3, and ItemPrice and TotalNumber by
                        // 6.
                        if (viewHolder.text2.getTag().toString().equals("a_multiply")) {
                            // The text goes through Functions.ArrabicNumbersProblem before
                            // parsing, and an empty result is read as "0".
                            String text3s = Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString());
                            if (text3s.isEmpty())
                                text3s = "0";
                            ItemPrice = Functions.DoubleTryParse(text3s);
                            text3s = Functions.ArrabicNumbersProblem(viewHolder.text3_Qnt2.getText().toString());
                            if (text3s.isEmpty())
                                text3s = "0";
                            Double QntDbl = Functions.DoubleTryParse(text3s);
                            note = "" + ItemPrice + " * " + QntDbl;

                            Total += ItemPrice;
                            AddTax += QntDbl;
                            ItemPrice = ItemPrice * QntDbl;
                            TotalNumber += ItemPrice;
                        } else {
                            // Without a tag or with another tag the price is text3 alone, and it
                            // stays 0.0 when text3 is empty.
                            if (!viewHolder.text3.getText().toString().isEmpty()) {
                                String text3 = Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString());
                                if (text3.isEmpty())
                                    text3 = "0";
                                ItemPrice = Functions.DoubleTryParse(text3);
                            }

                        }
                    } else {
                        if (!viewHolder.text3.getText().toString().isEmpty()) {
                            String text3 = Functions.ArrabicNumbersProblem(viewHolder.text3.getText().toString());
                            if (text3.isEmpty())
                                text3 = "0";
                            ItemPrice = Functions.DoubleTryParse(text3);
                        }

                    }
                } catch (Exception ignored) {
                }

                // Item name followed by the trimmed unit, for example a name and a unit of " kg "
                // giving "name kg".
                ShouldBePhrase = String.valueOf(viewHolder.text1.getText().toString() + " " + viewHolder.ItemUnit.trim());
                phrase = new Phrase(ShouldBePhrase, f);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                String ShouldBeUnit;
                // Barcode content is the Spin_Unit tag when unit equivalents are on and that tag
                // exists; otherwise it is text2's text.
                if (EnableItemUnitEquiv && viewHolder.Spin_Unit.getTag() != null)
                    ShouldBeUnit = viewHolder.Spin_Unit.getTag().toString();
                else
                    ShouldBeUnit = viewHolder.text2.getText().toString();

                // Barcode; falls back to a text cell when it is empty or cannot be drawn
                ShouldBeUnit = "" + ShouldBeUnit;
                try {
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    // Empty content is thrown on purpose so the catch below builds a text cell
                    // instead of an image.
                    if (ShouldBeUnit.isEmpty())
                        throw new Exception();
                    // CODE_128 barcode sized 11 pixels per character and 30 high; content "12345"
                    // gives a 55 by 30 matrix.
                    BitMatrix bitMatrix = multiFormatWriter.encode(ShouldBeUnit, BarcodeFormat.CODE_128, ShouldBeUnit.length() * 11, 30);

                    // The matrix is copied pixel by pixel into a bitmap of the same size, black
                    // for set modules and white otherwise.
                    Bitmap bitmap = Bitmap.createBitmap(ShouldBeUnit.length() * 11, 30, Bitmap.Config.ARGB_8888);
                    for (int I = 0; I < ShouldBeUnit.length() * 11; I++) {
                        for (int J = 0; J < 30; J++) {
                            bitmap.setPixel(I, J, bitMatrix.get(I, J) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // JPEG at quality 100 gives iText bytes that Image.getInstance can read.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bs);
                    byte[] byteArray = bs.toByteArray();

                    Image barcodeImage = null;
                    try {
                        barcodeImage = Image.getInstance(byteArray);
                    } catch (BadElementException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Fit is false, so the barcode keeps its pixel size inside a cell fixed at 40
                    // points high.
                    Cell = new PdfPCell(barcodeImage, false);
                    Cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    Cell.setFixedHeight(40f);

                } catch (Exception e) {
                    // Any barcode failure prints the content as text; when the content is empty,
                    // text2's text is printed instead.
                    if (!ShouldBeUnit.isEmpty()) {
                        phrase = new Phrase(ShouldBeUnit, f);
                        Cell = new PdfPCell(phrase);
                    } else {
                        ShouldBeUnit = viewHolder.text2.getText().toString();
                        phrase = new Phrase(ShouldBeUnit, f);
                        Cell = new PdfPCell(phrase);
                    }
                    Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                    Cell.setMinimumHeight(25f);
                }

                // Applies to both the barcode cell and the text fallback before the cell is added.
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                tableData.addCell(Cell);

                // Third column: the "price * qty" note in two-factor mode, empty otherwise.
                ShouldBeUnit = note;
                phrase = new Phrase(ShouldBeUnit, f);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                // Fourth column: ItemPrice formatted by Functions.formatDouble, which is the
                // product in two-factor mode, or empty when the item name is blank.
                ShouldBeUnit = String.valueOf(viewHolder.text1.getText().toString().trim().isEmpty() ? "" : Functions.formatDouble(ItemPrice));
                phrase = new Phrase(ShouldBeUnit, f);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                // Fifth and sixth columns come from text4 and text5 as typed, parsed and
                // reformatted, not from the ItemPrice worked out above.
                ShouldBeUnit = String.valueOf(viewHolder.text1.getText().toString().trim().isEmpty() ? "" : Functions.formatDouble(Functions.DoubleTryParse(viewHolder.text4.getText().toString())));
                phrase = new Phrase(ShouldBeUnit, f);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                ShouldBeUnit = String.valueOf(viewHolder.text1.getText().toString().trim().isEmpty() ? "" : Functions.formatDouble(Functions.DoubleTryParse(viewHolder.text5.getText().toString())));
                phrase = new Phrase(ShouldBeUnit, f);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                // start a new inner table every 15 rows
                if (i != 0 && i % 15 == 0) {
                    // After rows with i = 15, 30 and so on, the current chunk is closed into the
                    // outer table and a fresh six-column table started, so the first chunk holds
                    // 16 item rows and each later one 15.
                    table.addCell(tableData);
                    tableData = new PdfPTable(columnWidths);
                    tableData.setWidthPercentage(100);

                    tableData.getDefaultCell().setUseAscender(true);
                    tableData.getDefaultCell().setUseDescender(true);
                    tableData.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                }
            }

            // Shown only when some "a_multiply" row had a non-zero first factor. These four cells
            // and the two total cells after them fill one six-column row; the sums are printed
            // unformatted, for example "2.0".
            if (Total != 0) {
                ShouldBePhrase = "الكمية 1";
                phrase = new Phrase(ShouldBePhrase, b);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                Cell.setColspan(1);
                tableData.addCell(Cell);

                ShouldBePhrase = String.valueOf(Total);
                ph = new Phrase(ShouldBePhrase, b);
                Cell = new PdfPCell(ph);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);

                phrase = new Phrase("الكمية", b);
                Cell = new PdfPCell(phrase);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                Cell.setMinimumHeight(25f);
                Cell.setColspan(1);
                tableData.addCell(Cell);

                ShouldBePhrase = String.valueOf(TotalNumber);
                ph = new Phrase(ShouldBePhrase, b);
                Cell = new PdfPCell(ph);
                Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                Cell.setMinimumHeight(25f);
                tableData.addCell(Cell);
            }

            //Total
            ShouldBePhrase = ((TextView) context.findViewById(R.id.textView41)).getText().toString();
            // The total's label is copied from the on-screen label view, so the PDF matches the
            // form's wording.
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setColspan(1);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            // Total text is parsed, rounded to 2 decimals, then formatted; 12.345 becomes 12.35
            // before formatting.
            ShouldBePhrase = Functions.formatDouble(Functions.RoundNumber(Functions.TryParseDouble(txt_Total.getText().toString()), 2));
            phrase = new Phrase(ShouldBePhrase, b);
            Cell = new PdfPCell(phrase);
            Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            Cell.setVerticalAlignment(Element.ALIGN_CENTER);
            Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
            Cell.setMinimumHeight(25f);
            tableData.addCell(Cell);

            // Balance block: only when the system option "Report-Cost-Preview" is "Y" and the
            // order type starts with "I".
            if (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y")) {
                if (order.OrderType.startsWith("I")) {

                    String AccountId = Accounts.getAccountIdByAccString(accname);
                    // Starting balance of the account found from accname.
                    Double PrevBalance = Functions.DoubleTryParse(Accounts.TotalMoney(AccountId));

                    // For an order that already has an id, OrdersDet.TotalMoney for this account
                    // and order is added to the starting balance.
                    if (order.OrderId != 0)
                        PrevBalance += OrdersDet.TotalMoney(AccountId, "" + order.OrderId);

                    // Orders whose type contains "ReturnSell" subtract Sum, all others add it.
                    // With 100 before and Sum 40, the result is 140, or 60 for a return.
                    Double CurrBalance = PrevBalance + (order.OrderType.contains("ReturnSell") ? -1 : 1) * Sum;
                    // When both balances are zero the whole block, spacers included, is left out.
                    if (!(PrevBalance == 0 && CurrBalance == 0)) {
                        //Space
                        ShouldBePhrase = " ";
                        // A full-width blank row, then two rows that each use 3 blank columns, a
                        // 2-column label and a 1-column value, keeping every row at six columns.
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setBorder(0);
                        Cell.setColspan(6);
                        tableData.addCell(Cell);

                        ShouldBePhrase = " ";
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setBorder(0);
                        Cell.setColspan(3);
                        tableData.addCell(Cell);

                        //previous balance
                        ShouldBePhrase = "السابق";
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setColspan(2);
                        tableData.addCell(Cell);

                        ShouldBePhrase = Functions.formatDouble(Functions.RoundNumber(PrevBalance, 2));
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                        tableData.addCell(Cell);

                        //Space
                        ShouldBePhrase = " ";
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setBorder(0);
                        Cell.setColspan(3);
                        tableData.addCell(Cell);

                        ShouldBePhrase = "الحالي";
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setColspan(2);
                        tableData.addCell(Cell);

                        ShouldBePhrase = Functions.formatDouble(Functions.RoundNumber(CurrBalance, 2));
                        phrase = new Phrase(ShouldBePhrase, b);
                        Cell = new PdfPCell(phrase);
                        Cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                        Cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        Cell.setVerticalAlignment(Element.ALIGN_CENTER);
                        Cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                        tableData.addCell(Cell);
                    }

                }
            }
            // The last chunk, which holds the remaining item rows, totals and balances, is added
            // here.
            table.addCell(tableData);

            // Nothing reaches the page until the outer table is added to the document.
            document.add(table);

        } catch (Exception ex) {
            // Keeps the message so the code after finally can tell a permission failure from
            // others.
            Message = ex.getMessage();
            // Failures other than a permission denial are shown to the user; the message is posted
            // through AccName so it runs on the UI thread.
            if (!ex.getMessage().contains("Permission denied"))
                AccName.post(() -> {
                    try {
                        Functions.ScreenMessages(context, ex.getMessage(), true);
                    } catch (Exception ex1) {
                    }
                });
        } finally {
            try {
                // Closing the document flushes it to the file, and runs even after a failure so
                // the output stream is released.
                document.close();
            } catch (Exception e) {
                Log.e("PDFCreator", "ioException:" + e);
            }
        }

        // A permission failure asks for permissions again and shares nothing; every other outcome
        // reaches the share call below.
        if (Message.contains("Permission denied")) {
            Functions.CheckPermissions(context, null);
        } else {
            // sharetype 0 sends a PDF to WhatsApp, 1 sends a photo-type file to WhatsApp, and any
            // other value offers the PDF to any app.
            pdfShare.Share(context, path, sharetype == 1 || sharetype == 0 ? pdfShare.ShareType.WhatsApp : pdfShare.ShareType.ShareAny,
                    sharetype == 1 ? pdfShare.FileType.Photo : pdfShare.FileType.Pdf);
            // Set only after the share request is issued.
            ProccedEnd = true;
        }
    }

    /**
     * Loads Header/black.png from the app's external pictures folder and scales it to 30% of the
     * page width, keeping its aspect ratio. For example, pageWidth 595 gives logoWidth 178, and a
     * 400x200 bitmap gets ratio 0.445 and height 89. It returns null when the file is absent or
     * any step throws.
     */
    private Image GetLogo(float pageWidth) {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Header");
        File imgFile = new File(path, "black.png");

        try {
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                int logoWidth = (int) (pageWidth * 0.30f);
                float ratio = logoWidth / (float) myBitmap.getWidth();
                int height = (int) (myBitmap.getHeight() * ratio);
                Bitmap Eimage = Bitmap.createScaledBitmap(myBitmap, logoWidth, height, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output
                // bytes.
                Eimage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image image = null;
                try {
                    image = Image.getInstance(byteArray);
                    return image;
                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return null;
    }
}
