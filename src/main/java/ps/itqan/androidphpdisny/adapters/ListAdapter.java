/*
 * Backs an Android list of account statement rows read from one flat string list, seven strings
 * per row, and handles the actions on each row. The constructor moves three trailing totals into
 * the summary text views. getView then binds each row through a ViewHolder and, only in
 * "General-One" mode, wires three things: an expand button that builds the invoice's item lines
 * from ItemDet and DicItemSerial, a long press menu for attachments, printing and sharing, and a
 * tap that opens the matching form for rows whose text contains '*'. The sharing choices run
 * CreatePdfInvoice or CreatePdfMoney on a background thread; each writes an iText table to the
 * path from pdfShare.GetPath and then passes it to pdfShare.Share. Listeners find their row
 * through view tags, while viewHolder, id_2 and listsubViewHolder are shared by all rows and
 * rewritten by whichever row was bound or clicked last.
 */
package ps.itqan.androidphpdisny.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AppData;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.pdfShare;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.files.files;
import ps.itqan.androidphpdisny.money.Account.AccountForm;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;
import ps.itqan.androidphpdisny.orders.OrdersForm;
import ps.itqan.androidphpdisny.orders.OrdersFormNew;

//-------------------------------------------------------------------ListAdapter----------------------------------------
public class ListAdapter extends BaseAdapter
{
    /**
     * Number of complete rows, set once in the constructor as the remaining list size divided by
     * sep; getCount returns it, so a trailing group of fewer than seven strings is never shown.
     */
    int                     count;
    /**
     * Holder of the row most recently inflated, recycled or clicked; getView and the click
     * listeners all overwrite it, so code that runs later and needs a particular row copies the
     * reference first, as the long press does with clicked.
     */
    ViewHolder              viewHolder;
    /**
     * Holder of the sub-row being built in the expand loop; its value matters only while that loop
     * runs.
     */
    SubViewHolder           subViewHolder;
    /**
     * Sub-row holders of the invoice last expanded, in display order: one per item line, each
     * followed directly by one for its serial line when DicItemSerial has an entry. The list is
     * stored in the item panel's tag, and the fill loop walks it in the same order.
     */
    ArrayList<SubViewHolder> listsubViewHolder;
    LayoutInflater  inflater;
    /**
     * Flat row data: row n takes indices n*7 to n*7+6, in this order: the description, the texts
     * for text4, text3, text2 and text1, then the invoice id and the money id.
     */
    List<String> AccountMoneyList;
    /**
     * Offset added to a desktop invoice's numeric id to form its ItemDet key; it has to be set
     * before a desktop invoice row is expanded, printed or shared.
     */
    public static Long DesktopInvoices;
    /**
     * Account whose statement is listed; it feeds the balance figures in both PDFs and the special
     * case for account "11" in the opening-entry tap.
     */
    String AccId="";
    /**
     * Account name printed under the title of both PDFs.
     */
    String AccString="";
    /**
     * Strings per row in AccountMoneyList; every index in this class is position * sep plus a
     * field offset from 0 to 6.
     */
    int sep = 7;
    /**
     * Id passed to the attachments screen; the long press sets it before its dialog opens, and the
     * dialog reads it when a choice is made.
     */
    String id_2 ="";
    /**
     * Serial text per item line, keyed "invoiceId|field4|field5" from the item's split string; a
     * hit adds a gray line under that item, both on screen and in the fill loop.
     */
    Hashtable<String, String> DicItemSerial;
    /**
     * Item lines per invoice key; each string splits on AndVars.SEP into name, quantity, price,
     * total and two further parts that only serve as the DicItemSerial key.
     */
    HashMap<String, ArrayList<String>> ItemDet;
    /**
     * Only the value "General-One" turns on the detailed layout, the item panel and all click
     * handlers; any other value gives a compact three-column row with no actions.
     */
    String Type;
    /**
     * When false, the expand button stays hidden and its handler returns at once.
     */
    boolean ShowInvDet;
    Context context;
    /**
     * Kept so the sharing background threads can post toasts to the UI thread through this view's
     * post().
     */
    TextView txt_totalIn;

    /**
     * The list passed in is changed in place, since its last three strings are removed once they
     * have been copied to the three summary views.
     */
    public ListAdapter(Context context, List<String> AccountMoneyListn,HashMap<String, ArrayList<String>> ItemDetn,Hashtable<String, String> DicItemSerialn,
                       boolean ShowInvDet, String Typen,TextView txt_totalIn,TextView txt_start,TextView txt_totalout,
                       String AccIdn,String AccStringn)
    {
        this.context = context;
        AccountMoneyList = AccountMoneyListn;
        inflater = LayoutInflater.from(context);
        Type = Typen ;
        ItemDet = ItemDetn;
        DicItemSerial = DicItemSerialn;
        this.ShowInvDet = (ShowInvDet);
        AccId = (AccIdn);
        AccString = (AccStringn);
        int Acccount = AccountMoneyList.size();
        this.txt_totalIn = txt_totalIn;
        // Totals are expected only when there is more than one row's worth of data. With 24
        // strings, indices 21, 22 and 23 go to totalIn, start and totalout, leaving 21 strings
        // (three rows). A list of exactly seven is read as a single row with no totals.
        if (Acccount > sep)
        {
            txt_totalIn.setText(AccountMoneyList.get(Acccount - 3));
            txt_start.setText(AccountMoneyList.get(Acccount - 2));
            txt_totalout.setText(AccountMoneyList.get(Acccount - 1));
            // Removing from the highest index down keeps the lower indices valid for the removals
            // that follow.
            AccountMoneyList.remove(Acccount - 1);
            AccountMoneyList.remove(Acccount - 2);
            AccountMoneyList.remove(Acccount - 3);
        }
        // Integer division: 21 strings give 3 rows, 20 give 2, and an empty list gives 0.
        this.count = AccountMoneyList.size() / sep;
    }

    public int getCount() {     return count;}

    public Object getItem(int position)
    {
        // Joins fields 0 to 5 of the row, with " " plus AndVars.SEPRASKRIGHT between them; the
        // money id at offset 6 is left out. Position 2 reads indices 14 to 19.
        return AccountMoneyList.get(position * sep) + " " + AndVars.SEPRASKRIGHT + AccountMoneyList.get(position * sep + 1) + " " + AndVars.SEPRASKRIGHT +
                AccountMoneyList.get(position * sep + 2) + " " + AndVars.SEPRASKRIGHT + AccountMoneyList.get(position * sep + 3) + " " + AndVars.SEPRASKRIGHT
                + AccountMoneyList.get(position * sep + 4) + " " + AndVars.SEPRASKRIGHT + AccountMoneyList.get(position * sep + 5) + " ";
    }

    public long getItemId(int position) {  return position;}

    /**
     * Inflates and wires a row only when no view is recycled, and otherwise reuses the holder from
     * the tag. In both cases it then rebinds the five texts and, in "General-One" mode, the ids
     * and the expand button.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A ViewHolder keeps references to children views to avoid unneccessary calls  to findViewById() on each row.
        if (convertView == null)
        {
            {
                // Listeners are attached only here, so a recycled row keeps the listeners it got
                // when first created; they reach the current data through tags, not through a
                // captured position.
                convertView = inflater.inflate(R.layout.sub_account_money, null);
                viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) convertView.findViewById(R.id.Sub_AccMoney1);
                viewHolder.text2 = (TextView) convertView.findViewById(R.id.Sub_AccMoney2);
                viewHolder.text3 = (TextView) convertView.findViewById(R.id.Sub_AccMoney3);
                viewHolder.text4 = (TextView) convertView.findViewById(R.id.Sub_AccMoney4);
                viewHolder.text5 = (TextView) convertView.findViewById(R.id.Sub_AccMoney5);
                viewHolder.Img = (ImageView) convertView.findViewById(R.id.Sub_Acc_Minim_Img);
                viewHolder.ItemLayout = (LinearLayout) convertView.findViewById(R.id.Sub_AccMoney_Items_Layout);
                // Compact mode hides text3, text4 and the item panel and splits the width 50/25/25
                // between the description, text2 and text1.
                if (!Type.equals("General-One"))
                {
                    viewHolder.text4.setVisibility(View.GONE);    viewHolder.text3.setVisibility(View.GONE);
                    viewHolder.ItemLayout.setVisibility(View.GONE);
                    viewHolder.text5.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 50F));
                    viewHolder.text2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25F));
                    viewHolder.text1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 25F));
                }
                else
                { // details
                    // Detailed mode narrows those three to weights 24, 17 and 18 and shows text3
                    // and text4 beside them.
                    viewHolder.text5.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 24F));
                    viewHolder.text2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 17F));
                    viewHolder.text1.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 18F));
                    viewHolder.text4.setVisibility(View.VISIBLE);    viewHolder.text3.setVisibility(View.VISIBLE);
                    // The button carries its holder so the handler acts on the row currently bound
                    // to this view, even after recycling.
                    viewHolder.Img.setTag(viewHolder);
                    viewHolder.Img.setOnClickListener(new View.OnClickListener()
                    {     public void onClick(View v)
                        {
                            final ViewHolder vHolder = (ViewHolder) v.getTag();
                            // Expanding applies only to invoice rows with a nonzero id while
                            // details are enabled; getView uses the same three tests to decide
                            // whether the button is visible at all.
                            if (!ShowInvDet || vHolder.Invid.equals("0")|| !vHolder.text5.getText().toString().contains("فاتورة"))
                            { return; }
                            ArrayList<String> itemdetail;
                            // A '*' in the text marks a desktop entry, whose items are keyed by
                            // the numeric id plus DesktopInvoices: id "15" with an offset of 1000
                            // looks up "1015". Other rows use the id string as it is.
                            if (vHolder.text5.getText().toString().contains("*"))
                            { itemdetail = ItemDet.get("" + (Functions.IntegerTryParse(vHolder.Invid)+DesktopInvoices)); }
                            else  {  itemdetail = ItemDet.get(vHolder.Invid);  }
                            // With no items stored for this invoice, the panel is left unchanged
                            // and not toggled.
                            if (itemdetail == null)  return;
                            // The item sub-rows are inflated on the first expand after getView
                            // binds this row and cached in its tag. Later expands only rewrite
                            // their texts.
                            if (vHolder.ItemLayout.getTag() == null) {

                                listsubViewHolder = new ArrayList<>();    //for performance
                                for (int i = 0; i < itemdetail.size(); i++)
                                {
                                    // One sub-row per item line, added to the panel in item order.
                                    View convertView = inflater.inflate(R.layout.sub_account_money_items, null);
                                    subViewHolder = new SubViewHolder();
                                    subViewHolder.text1 = (TextView) convertView.findViewById(R.id.txt_itemstring);
                                    subViewHolder.text2 = (TextView) convertView.findViewById(R.id.txt_quantity);
                                    subViewHolder.text3 = (TextView) convertView.findViewById(R.id.txt_price);
                                    subViewHolder.text4 = (TextView) convertView.findViewById(R.id.txt_total);
                                    listsubViewHolder.add(subViewHolder);
                                    vHolder.ItemLayout.addView(convertView);
                                    Functions.OverrideFonts(context, convertView, 16);
                                    // Fields 4 and 5 are used here only to build the serial key;
                                    // fields 0 to 3 are written by the fill loop below, not while
                                    // the rows are built.
                                    String[] ItemSplit = itemdetail.get(i).split("" + AndVars.SEP);
                                    String DicStr = (DicItemSerial.get(vHolder.Invid + "|" + ItemSplit[4] + "|" + ItemSplit[5]));
                                    if (DicStr != null)
                                    {
                                        // The serial line is a second sub-row placed right after
                                        // its item; only its first text shows, across the full
                                        // width on a gray background.
                                        convertView = inflater.inflate(R.layout.sub_account_money_items, null);
                                        subViewHolder = new SubViewHolder();
                                        subViewHolder.text1 = (TextView) convertView.findViewById(R.id.txt_itemstring);
                                        subViewHolder.text2 = (TextView) convertView.findViewById(R.id.txt_quantity);
                                        subViewHolder.text3 = (TextView) convertView.findViewById(R.id.txt_price);
                                        subViewHolder.text4 = (TextView) convertView.findViewById(R.id.txt_total);
                                        listsubViewHolder.add(subViewHolder);
                                        vHolder.ItemLayout.addView(convertView);
                                        Functions.OverrideFonts(context, convertView, 16);
                                        subViewHolder.text1.setText(DicStr);
                                        //.......set invisible
                                        subViewHolder.text2.setVisibility(View.GONE);
                                        subViewHolder.text3.setVisibility(View.GONE);
                                        subViewHolder.text4.setVisibility(View.GONE);
                                        subViewHolder.text1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                                        convertView.setBackgroundColor(Color.GRAY);
                                    }
                                } //...end for loop
                                // Caching the holders in the tag lets later expands of this row
                                // skip inflation; getView clears this tag and the panel each time
                                // the row is rebound.
                                vHolder.ItemLayout.setTag(listsubViewHolder);
                            } //........End if
                            else { listsubViewHolder = (ArrayList<SubViewHolder>) vHolder.ItemLayout.getTag(); }

                            // j is the position in listsubViewHolder, which runs one ahead of i
                            // for each serial line already passed. With two items where the first
                            // has a serial, i = 0 fills j = 0 and the serial at j = 1, and i = 1
                            // fills j = 2.
                            int j = 0;
                            try
                            {
                                for (int i = 0; i < itemdetail.size(); i++) {
                                    String[] ItemSplit = itemdetail.get(i).split("" + AndVars.SEP);
                                    listsubViewHolder.get(j).text1.setText(ItemSplit[0]);
                                    listsubViewHolder.get(j).text2.setText(ItemSplit[1]);
                                    listsubViewHolder.get(j).text3.setText(ItemSplit[2]);
                                    listsubViewHolder.get(j).text4.setText(ItemSplit[3]);

                                    // Same key as in the building loop, so a serial text always
                                    // lands on the gray row built for it.
                                    String ser = (DicItemSerial.get(vHolder.Invid + "|" + ItemSplit[4] + "|" + ItemSplit[5]));
                                    if (ser != null) {
                                        j++;
                                        listsubViewHolder.get(j).text1.setText(ser);
                                    }
                                    j++;
                                }
                            } catch (Exception ex) { }
                            // A visible panel fades to transparent and is then hidden; a hidden
                            // one is shown at zero alpha and faded in. Each press of the button
                            // toggles the panel.
                            if (vHolder.ItemLayout.getVisibility() == View.VISIBLE) {
                                vHolder.ItemLayout.animate().alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        vHolder.ItemLayout.setVisibility(View.GONE);
                                        // The end listener is cleared after it runs, so a later
                                        // fade-in on the same animator does not hide the panel
                                        // again when it finishes.
                                        vHolder.ItemLayout.animate().setListener(null);
                                    }
                                });
                            } else {
                                vHolder.ItemLayout.setVisibility(View.VISIBLE);
                                vHolder.ItemLayout.setAlpha(0.0f);
                                vHolder.ItemLayout.animate().alpha(1.0f);
                            }
                        }
                    });
                    //******************                                                     //***************

                    convertView.setOnLongClickListener(new View.OnLongClickListener() {
                        // Shows an action menu for invoice and voucher rows, told apart by the
                        // words in the description. Other rows get no menu, but the press is still
                        // consumed because true is returned.
                        public boolean onLongClick(View v)
                        {
                            viewHolder = (ViewHolder) v.getTag();
                            // clicked holds this press's row for the background thread below,
                            // because the shared viewHolder field may point to another row by the
                            // time the thread runs.
                            final ViewHolder clicked = viewHolder;
                            String Detail=viewHolder.text5.getText().toString();
                            if (Detail.contains("فاتورة"))
                            {
                                // Desktop invoices pass their raw id prefixed with '*'; other
                                // invoices pass data1 of the "Invoice" AppData record for that id.
                                if (Detail.contains("*"))  {  id_2  =  "*" + viewHolder.Invid; }
                                else {    AppData appData = AppData.RetreiveData(viewHolder.Invid, "Invoice");
                                    id_2=appData.data1;
                                }
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        // The order of this array sets the whichButton values used
                                        // below: 0 attachments, 1 Bluetooth printing, 2 and 3
                                        // sharing.
                                        String[] arry ={"• إضافة مرفقات","• طباعة","• "+Functions.NamebyIdName(context,"Sharewhatsapp"),"• ارسال للواتس صورة"};
                                        builder.setSingleChoiceItems(arry,
                                                0, new DialogInterface.OnClickListener()
                                                {   public void onClick(final DialogInterface dialog, final int whichButton)
                                                    {
                                                        // Dismissing first makes the single-choice list act
                                                        // as a one-tap menu.
                                                        dialog.dismiss();
                                                        switch (whichButton) {
                                                            // Attachments screen for this invoice. The row text
                                                            // goes along without its "*".
                                                            case 0:Intent i = new  Intent(context, files.class);
                                                                i.putExtra("InvoiceId", id_2);
                                                                i.putExtra("InvoiceString", Detail.replace("*",""));
                                                                context.startActivity(i);
                                                                break;
                                                            // Both sharing choices pass whichButton straight to
                                                            // CreatePdfInvoice, where 2 shares a PDF to WhatsApp
                                                            // and 3 shares a photo through any app.
                                                            case 2:
                                                            case 3: {  Functions.ScreenMessages(context, "انتظر قليلاً", false);
                                                                final String invId = clicked.Invid;
                                                                // PDF building and the account total lookups run off
                                                                // the UI thread; any feedback from this thread goes
                                                                // through txt_totalIn.post.
                                                                Thread backgroundThread = new Thread(new Runnable() {
                                                                    public void run()  {   try {
                                                                        String id = invId;
                                                                        String Stri = Detail;
                                                                        // desktop entries carry their id inside the text
                                                                        if (id.equals("0") && Stri.startsWith("*")) {
                                                                            if (Stri.contains("فاتورة")) {
                                                                                int i = Stri.indexOf("# ");
                                                                                id = Stri.substring(i + 2);
                                                                            } else if (Stri.contains("سند")) {
                                                                                int i = Stri.indexOf("#");
                                                                                int m = Stri.indexOf(" -");
                                                                                id = Stri.substring(i + 2, m);
                                                                            }else if (Stri.contains("افتتاحي")) {
                                                                                int i = Stri.indexOf("#");
                                                                                int m = Stri.indexOf(" -");
                                                                                id = Stri.substring(i + 2, m);
                                                                            }
                                                                        }
                                                                        ArrayList<String> itemdetail;
                                                                        // Same key rule as the expand handler: a '*' row
                                                                        // adds DesktopInvoices to the parsed id.
                                                                        if (Stri.contains("*"))
                                                                             itemdetail = ItemDet.get("" + (Functions.IntegerTryParse(id)+DesktopInvoices));
                                                                        else
                                                                            itemdetail = ItemDet.get(id);
                                                                        // An empty item list is also rejected here, while
                                                                        // the expand handler checks only for null.
                                                                        if (itemdetail == null || itemdetail.size() == 0) {
                                                                            txt_totalIn.post(new Runnable() {
                                                                                public void run() {
                                                                                    Toast.makeText(context, "لا يوجد بيانات", Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                            return;
                                                                        }
                                                                        // Runs on this background thread, including the
                                                                        // share call at its end.
                                                                        CreatePdfInvoice(clicked, itemdetail, whichButton);
                                                                    }  catch (Exception ex) {
                                                                        txt_totalIn.post(new Runnable() {
                                                                            public void run() {   Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        });
                                                                    }
                                                                    }
                                                                });
                                                                backgroundThread.start();     break;
                                                            }
                                                            // Prints the invoice over Bluetooth: the description
                                                            // without '*', joined by AndVars.SEPD2 with text4,
                                                            // plus the item lines and the texts of text3 and
                                                            // text2.
                                                            case 1:
                                                            {
                                                                ArrayList<String> itemdetail;
                                                                if (Detail.contains("*"))
                                                                {  itemdetail = ItemDet.get("" + (Functions.IntegerTryParse(viewHolder.Invid)+DesktopInvoices)); }
                                                                else  {  itemdetail = ItemDet.get(viewHolder.Invid); }

                                                                // A missing item list prints nothing.
                                                                if (itemdetail == null) return;
                                                                Bluetooth.KashfDetailedOneInvoice(context, Detail.replace("*","") + AndVars.SEPD2
                                                                        + viewHolder.text4.getText().toString(), itemdetail,viewHolder.text3.getText().toString(),viewHolder.text2.getText().toString());
                                                                break;
                                                            }
                                                        }
                                                    }});
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }
                                });
                            }
                            else if (Detail.contains("سند")) {
                                // Voucher rows use the money id, with a '*' prefix for desktop
                                // entries, as the attachment id.
                                if (Detail.contains("*"))
                                { id_2 = "*" + viewHolder.Moneyid; }
                                else
                                { id_2 = viewHolder.Moneyid;}
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        // The array order gives 0 attachments, 1 PDF to WhatsApp
                                        // and 2 photo to WhatsApp.
                                        String[] arry = {"• إضافة مرفقات", "• ارسال للواتس (PDF)", "• ارسال للواتس صورة"};
                                        builder.setSingleChoiceItems(arry,
                                                0, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, final int whichButton) {
                                                        dialog.dismiss();
                                                        // The wait message appears for every choice,
                                                        // including attachments.
                                                        Functions.ScreenMessages(context, "انتظر قليلاً", false);
                                                        Thread backgroundThread = new Thread(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    switch (whichButton)
                                                                    {
                                                                        case 0:
                                                                            Intent i = new Intent(context, files.class);
                                                                            i.putExtra("MoneyId", id_2);
                                                                            i.putExtra("MoneyString", Detail.replace("*",""));
                                                                            context.startActivity(i);
                                                                            break;
                                                                        case 1:
                                                                        case 2:
                                                                            // Checks are looked up by the money id times ten
                                                                            // plus one, formatted as a double: Moneyid "5" gives
                                                                            // the key "51.0".
                                                                            List<Check> ListCheck = Check.GetCheckByMoneyId("" + (Functions.DoubleTryParse(viewHolder.Moneyid) * 10 + 1));
                                                                            // Adding 2 maps choice 1 to type 3 (WhatsApp PDF)
                                                                            // and choice 2 to type 4 (WhatsApp photo) in
                                                                            // CreatePdfMoney.
                                                                            CreatePdfMoney(viewHolder, ListCheck, whichButton + 2);
                                                                            break;
                                                                    }
                                                                } catch (Exception ex) {
                                                                    txt_totalIn.post(new Runnable() {
                                                                        public void run() {
                                                                            Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });
                                                        backgroundThread.start();
                                                    }
                                                });
                                        AlertDialog alert = builder.create();
                                        alert.show();    }
                                });
                            }
                            return true;
                        }
                    });
                    //**********************
                    convertView.setOnClickListener(new View.OnClickListener() {
                        // Only desktop rows, whose text contains '*', open a form on a plain tap,
                        // and the words in the text pick the form.
                        public void onClick(View v) {
                            viewHolder = (ViewHolder) v.getTag();
                            String Stri = viewHolder.text5.getText().toString();
                            if (Stri.contains("*"))
                            {
                                Intent intent;
                                if (Stri.contains("فاتورة")) //فاتوره
                                {
                                    // The "Android-Style" option picks the newer order form when
                                    // it mentions invoicenew or ordernew, in any letter case.
                                    String Style_open = SystemOptions.retreiveSystemOptions("Android-Style");
                                    if (Style_open.toLowerCase().contains("invoicenew") || Style_open.toLowerCase().contains("ordernew"))
                                        intent = new Intent(context, OrdersFormNew.class);
                                    else  intent = new Intent(context, OrdersForm.class);

                                    // Sale text sends the sell invoice type and purchase text the
                                    // buy invoice type; text with neither sends no Type extra.
                                    if (Stri.contains("بيع")) {
                                        intent.putExtra("Type", Enums.OrderType.SellInvoice.toString());
                                    } else if (Stri.contains("شراء")) {
                                        intent.putExtra("Type", Enums.OrderType.BuyInvoice.toString());
                                    }
                                    intent.putExtra("OrderId", viewHolder.Invid);
                                    context.startActivity(intent);
                                }
                                else if (Stri.contains("سند"))  // سند
                                {
                                    String A = viewHolder.text5.getText().toString();
                                    String Access = A.substring(A.indexOf("# ") + 2, A.indexOf('-') - 1);
                                    intent = new Intent(context, MINOUT.class);
                                    // Text containing قبض opens a receipt form; any other voucher
                                    // opens a payment form.
                                    if (Stri.contains("قبض")) {
                                        intent.putExtra("FormType", "سند قبض");
                                    } else if (Stri.contains("سند")) {
                                        intent.putExtra("FormType", "سند صرف");
                                    }
                                    // The form gets the row's Invid as its money id; for a desktop
                                    // voucher, getView has already parsed that from the text.
                                    intent.putExtra("MoneyId", viewHolder.Invid);
                                    context.startActivity(intent);
                                }
                                else if (Stri.contains("افتتاحي"))  // افتتاحي
                                {
                                    // On account "11" the opening entry is opened from the other
                                    // side: of the first two money detail lines, the one that is
                                    // not "11" is used, so accounts "11" and "34" open "34". Any
                                    // other account opens its own form.
                                    if (AccId.equals("11")) {
                                        Money m = new Money();     m.retreiveMoney(viewHolder.Invid);
                                        ArrayList<MoneyDet> det = MoneyDet.retreiveMoneyDetList(viewHolder.Invid);
                                        String acc1 = det.get(0).theAccountId; String acc2 = det.get(1).theAccountId;
                                        if (acc1.equals("11")) { acc1 = acc2; }
                                        new AccountForm(context, Accounts.getAccountString(acc1));
                                    } else
                                        new AccountForm(context, Accounts.getAccountString(AccId));
                                }
                            }
                        }

                        private void startActivityForResult(Intent intent, int i) {}
                    });
                }
            }
            // The tag is set here because every listener above reads its holder back through
            // v.getTag().
            convertView.setTag(viewHolder);
            // Fonts are applied once per inflation; recycled views keep them.
            Functions.OverrideFonts(context, convertView, 16);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Field mapping: offset 0 goes to text5, 1 to text4, 2 to text3, 3 to text2 and 4 to
        // text1, rebound for each position.
        viewHolder.text5.setText(AccountMoneyList.get(position * sep));
        viewHolder.text4.setText(AccountMoneyList.get(position * sep + 1));
        viewHolder.text3.setText(AccountMoneyList.get(position * sep + 2));
        viewHolder.text2.setText(AccountMoneyList.get(position * sep + 3));
        viewHolder.text1.setText(AccountMoneyList.get(position * sep + 4));
        // Compact rows stop here, and their Invid and Moneyid are never set.
        if (!Type.equals("General-One"))
        {
            viewHolder.ItemLayout.setVisibility(View.GONE);     return convertView;
        }
            // A recycled view drops the item rows cached for its previous invoice.
            viewHolder.ItemLayout.removeAllViews();
            viewHolder.ItemLayout.setTag(null);
            // An exception while reading the ids leaves this row with whatever ids and visibility
            // it had before.
            try
            {
                // Ids sit at offsets 5 and 6; a desktop row may store "0" here and carry its real
                // id in the description.
                viewHolder.Invid = (AccountMoneyList.get(position * sep + 5));
                viewHolder.Moneyid = (AccountMoneyList.get(position * sep + 6));
                String Stri = viewHolder.text5.getText().toString();
                // desktop entries carry their id inside the text
                if (viewHolder.Invid.equals("0") && Stri.startsWith("*"))
                {
                    if (Stri.contains("فاتورة")) {
                        int i = Stri.indexOf("# ");
                        viewHolder.Invid = Stri.substring(i + 2);
                    } else if (Stri.contains("سند")) {
                        int i = Stri.indexOf("#");
                        int m = Stri.indexOf(" -");
                        viewHolder.Invid = Stri.substring(i + 2, m);
                    }else if (Stri.contains("افتتاحي")) {
                        int i = Stri.indexOf("#");
                        int m = Stri.indexOf(" -");
                        viewHolder.Invid = Stri.substring(i + 2, m);
                    }
                }
                // The panel always starts collapsed after a rebind; the button shows only when the
                // expand handler would act.
                if (ShowInvDet && !viewHolder.Invid.equals("0") && Stri.contains("فاتورة")) {
                    viewHolder.Img.setVisibility(View.VISIBLE);
                    viewHolder.ItemLayout.setVisibility(View.GONE);
                }
                else {
                    viewHolder.ItemLayout.setVisibility(View.GONE);
                    viewHolder.Img.setVisibility(View.GONE);
                }
            }
            catch (Exception ex) { }
        return convertView;
    }

    /**
     * Builds a single-table PDF of an invoice's item lines and shares it. type picks the target: 0
     * or 2 go to WhatsApp and others to any app, while 3 or 4 send a photo instead of a PDF. The
     * long press menu calls it with 2 or 3.
     */
    void CreatePdfInvoice(ViewHolder vHolder,ArrayList<String> itemdetail,int type )
    {
        Document document = new Document(); //إنشاء مستند جديد
        File f = null; String str="";
        // The same path is used both to write the file and to share it afterwards.
        String path = pdfShare.GetPath(context);
        try
        {
            f= new File(path);
            PdfWriter.getInstance(document, new FileOutputStream(f));
            document.open();
            // Five relative column widths summing to 12: item names span the first two (5/12 of
            // the width), followed by quantity, price and total.
            PdfPTable table = new PdfPTable(new float[]{3,2,2,1,4});
            table.setWidthPercentage(100);// Width 100%
            table.getDefaultCell().setUseAscender(true); table.getDefaultCell().setUseDescender(true); //leading
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);         //RTL
            // The first five full-width rows (title, blank, account name, blank, date) repeat at
            // the top of each page.
            table.setHeaderRows(5);     //important place to header
            table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            // Fonts come from a TTF asset with Identity-H encoding so that Arabic text can be
            // drawn and embedded.
            String NewFont = "assets/fonts/m05.ttf";
            Font font ;
            Font boldFont = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H, 16, Font.BOLD);
//...................................................................................................

            font = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H, 16, Font.NORMAL);
            // The row's description becomes the title line.
            String CompnyName= vHolder.text5.getText().toString();
            Font headingFont = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H,  24, Font.BOLD);
            Phrase phrase1 = new Phrase(CompnyName, headingFont);
            PdfPCell cell = new PdfPCell(phrase1);
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);          //RTL
            cell.setBorder(0); cell.setHorizontalAlignment(Element.ALIGN_CENTER);cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell);
            //...............................................
            phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //..........باسم
            phrase1 = new Phrase("اسم الحساب: " +AccString, boldFont);
            cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER);cell.setColspan(5); table.addCell(cell);
            //........................التاريخ
            phrase1 = new Phrase("  ", boldFont);  cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //...............................................
            phrase1 = new Phrase("التاريخ: "+Functions.DateTimeNow_AM_PM(), boldFont);
            cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER);cell.setColspan(5); table.addCell(cell);
            //........................فارغ
            phrase1 = new Phrase("  ", boldFont);  cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //...............................................
            table.getDefaultCell().setBackgroundColor(new GrayColor(0.75f));
            // A null list produces one blank row and is then treated as empty, so only headers and
            // a zero total follow.
            if( itemdetail == null )
            {
                phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell);
                itemdetail= new ArrayList<>();
            }
            //.............................حقل الاسم اللون
            //...........................name
            phrase1 = new Phrase("الصنف", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setColspan(2);        table.addCell(cell);
            //...........................number
            phrase1 = new Phrase("الكمية", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);          table.addCell(cell);
            //..............................cost
            phrase1 = new Phrase("السعر", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setVerticalAlignment(Element.ALIGN_CENTER);         table.addCell(cell);
            //..............................Total
            phrase1 = new Phrase("المجموع", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setVerticalAlignment(Element.ALIGN_CENTER);          table.addCell(cell);
            Double total=0.0;
            // Each item line becomes one table row of name, quantity, price rounded to one
            // decimal, and total. A line that fails to split or convert ends the loop, and the
            // rows already added stay.
            for(int m=0;m<itemdetail.size();m++)
            {
                try {
                    String[] AccountMoneyList=itemdetail.get(m).split(""+ AndVars.SEP);
                    phrase1 =new Phrase(""+ AccountMoneyList[0], font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell);
                    phrase1 =new Phrase(""+ AccountMoneyList[1], font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(cell);
                    phrase1 =new Phrase(""+ Functions.RoundNumber(Functions.DoubleTryParse(""+ AccountMoneyList[2]),1), font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(cell);

                    phrase1 =new Phrase(""+ AccountMoneyList[3], font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(cell);
                    // Sums the parsed total fields: totals "12.5" and "7.5" give 20.0.
                    total=total+Functions.DoubleTryParse(AccountMoneyList[3]);
                }
                catch (Exception ex){ break;}
            }

            phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell);

            // A blank three-column cell pushes the label and the sum under the price and total
            // columns, so the row fills all five columns.
            phrase1 =new Phrase("  ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(3); table.addCell(cell);  //emptyfont
            //..................
            phrase1 = new Phrase("المجموع", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);           table.addCell(cell);
            phrase1 =new Phrase(""+Functions.RoundNumber(total,1), boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); table.addCell(cell);
            //........................................... حقل القيمه في الاخر
            if(Integer.valueOf(SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y")?1:0)==1)
            {
                // Previous balance is the account total (with the Arabic decimal sign swapped for
                // a dot) plus the order total minus this invoice; the current balance adds the
                // invoice back. An account total of 100, orders of 250 and an invoice of 50 give
                // 300 and 350.
                Double DiffbetweenCb = Functions.DoubleTryParse(Accounts.TotalMoney(AccId).toString().replace('٫','.'))   +   (OrdersDet.TotalMoney(AccId,"")-total);
                Double TotalBalanceAccount = DiffbetweenCb+total;
                // The two balance rows are skipped only when both figures are zero.
                if (DiffbetweenCb!=0 ||TotalBalanceAccount!=0)
                {
                    phrase1 =new Phrase("  ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(3); table.addCell(cell);  //emptyfont
                    //..................
                    phrase1 = new Phrase("السابق", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);          table.addCell(cell);
                    phrase1 =new Phrase(""+DiffbetweenCb.toString(), boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER);         table.addCell(cell);

                    phrase1 =new Phrase("  ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(3); table.addCell(cell);  //emptyfont
                    phrase1 = new Phrase("الحالي", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);          table.addCell(cell);

                    phrase1 =new Phrase(""+TotalBalanceAccount.toString(), boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER);         table.addCell(cell);
                }
            }

            // The table is added only at the end, so an exception before this line leaves a
            // document without the table.
            document.add(table);
        }
        catch (DocumentException e) { Log.e("PDFCreator", "DocumentException:" + e); }
        catch (IOException e)   { str= e.getMessage(); Log.e("PDFCreator", "ioException:" + e); }
        finally { try { document.close(); } catch (Exception e) { Log.e("PDFCreator", "ioException:" + e); } } //NOTE, CLOSE WHEN FINISHED !!!!! OR IT WONT WORK.
        // The document is closed in the finally block above before sharing. Only an IOException
        // whose message contains "Permission denied" stops the share and asks for permissions; any
        // other failure still shares whatever was written.
        if(str.contains("Permission denied")) { { Functions.CheckPermissions(context,null); return; } }
        // From the menu, type 2 gives a WhatsApp PDF and type 3 a photo shared through any app.
        pdfShare.Share(context, path, type==0||type==2? pdfShare.ShareType.WhatsApp :pdfShare.ShareType.ShareAny,type==3||type==4? pdfShare.FileType.Photo :pdfShare.FileType.Pdf);
    }

    /**
     * Builds a voucher PDF with title, account, date, amount, the voucher's checks and, when
     * enabled, balances, then shares it. type 3 sends a PDF and 4 a photo, both to WhatsApp.
     */
    void CreatePdfMoney(ViewHolder vHolder,List<Check> ListCheck, int type )
    {
        Document document = new Document();
        File f = null;      String str="";
        String path = pdfShare.GetPath(context);
        try
        {
            f=new File(path);
            PdfWriter.getInstance(document, new FileOutputStream(f));
            document.open();
            // Same five-column grid and five repeating header rows as the invoice PDF.
            PdfPTable table = new PdfPTable(new float[]{3,2,2,1,4});
            table.setWidthPercentage(100);// Width 100%
            table.getDefaultCell().setUseAscender(true); table.getDefaultCell().setUseDescender(true); //leading
            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);         //RTL
            table.setHeaderRows(5);     //important place to header
            table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            String NewFont = "assets/fonts/m05.ttf";
            Font font = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H, 16, Font.NORMAL);
            Font boldFont = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H, 16, Font.BOLD);
//...................................................................................................

            String CompnyName= vHolder.text5.getText().toString();
            Font headingFont = FontFactory.getFont(NewFont, BaseFont.IDENTITY_H, 24  , Font.BOLD);
            Phrase phrase1 = new Phrase(CompnyName, headingFont);
            PdfPCell cell = new PdfPCell(phrase1);
            cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);         //RTL
            cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);cell.setVerticalAlignment(Element.ALIGN_CENTER);cell.setColspan(5);
            table.addCell(cell);
            //...............................................
            phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //.........................
            phrase1 = new Phrase("اسم الحساب: " +AccString, boldFont);
            cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER);cell.setColspan(5); table.addCell(cell);
            //........................التاريخ
            phrase1 = new Phrase("  ", boldFont);  cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //...............................................
            phrase1 = new Phrase("التاريخ: "+Functions.DateTimeNow_AM_PM(), boldFont);
            cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER);cell.setColspan(5); table.addCell(cell);
            //........................فارغ
            phrase1 = new Phrase("  ", boldFont);  cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //........................القيمة
            phrase1 = new Phrase("القيمة", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setColspan(1); table.addCell(cell);
            // The amount is the absolute difference of text2 and text3, so "0" and "120" print
            // 120.0. It is laid out as a one-column label, a two-column value and a blank
            // two-column cell.
            phrase1 = new Phrase(""+Math.abs(Functions.DoubleTryParse(vHolder.text2.getText().toString()) - Functions.DoubleTryParse(vHolder.text3.getText().toString())), boldFont);
            cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell);
            phrase1 = new Phrase(" ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell); //emptyfont
            phrase1 = new Phrase("  ", boldFont);  cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell); //emptyfont
            //...............................................
            table.getDefaultCell().setBackgroundColor(new GrayColor(0.75f));
            String MoneyId=vHolder.Invid;
            String Stri = vHolder.text5.getText().toString();
            // the parsed id is not used; a malformed desktop entry text throws here
            if (MoneyId.equals("0") && Stri.startsWith("*"))
            {
                if (Stri.contains("فاتورة"))      { Stri.substring(Stri.indexOf("# ") + 2); }
                else if (Stri.contains("سند"))  { Stri.substring(Stri.indexOf("#") + 2, Stri.indexOf(" -")); }
                else if (Stri.contains("افتتاحي"))  { Stri.substring(Stri.indexOf("#") + 2, Stri.indexOf(" -")); }
            }
            // Sum of the check values shown. It stays 0 when there are no checks, which also hides
            // the total row further down.
            Double total=0.0;
            // With checks, a header of number (two columns), owner, due date and amount is added,
            // followed by one row per check; without checks, a single blank row is added.
            if( ListCheck!= null && !ListCheck.isEmpty())
            {
                phrase1 = new Phrase("رقم الشيك", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER); cell.setVerticalAlignment(Element.ALIGN_CENTER);
                cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setColspan(2);  table.addCell(cell);
                phrase1 = new Phrase("صاحب الشيك", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                table.addCell(cell);
                phrase1 = new Phrase("ت. استحقاق", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);cell.setBackgroundColor(GrayColor.LIGHT_GRAY);cell.setVerticalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                phrase1 = new Phrase("المبلغ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);
                cell.setVerticalAlignment(Element.ALIGN_CENTER); table.addCell(cell);
                //....................................محتويات الشيكات................

                for(int m=0;m<ListCheck.size();m++)
                {
                    try {
                        Check ch=ListCheck.get(m);
                        phrase1 = new Phrase(""+ch.ChId, font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER); cell.setColspan(2);table.addCell(cell);
                        phrase1 = new Phrase(""+ch.AccountOwnerNo, font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);

                        phrase1 = new Phrase(""+ Functions.DateOnlytoString(ch.CheckDate), font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        phrase1 =new Phrase(""+ch.CheckValue, font); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        // A check that throws while being read ends the loop, and the total covers
                        // only the checks added before it.
                        total=total+ch.CheckValue;
                    } catch (Exception ex) { break;}
                }
            }
            else
            {
                phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);cell.setBorder(0);
                cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell);
            }
            //*****************************************************************************************************************
            phrase1 = new Phrase("  ", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT); cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(5); table.addCell(cell);

            // The total row follows the invoice layout: a blank three-column cell, then the label
            // and the rounded sum.
            if (total != 0)
            {
                phrase1 =new Phrase("  ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(3); table.addCell(cell);  //emptyfont
                phrase1 = new Phrase("المجموع", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY);           table.addCell(cell);
                phrase1 =new Phrase(""+Functions.RoundNumber(total,1), boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                cell.setVerticalAlignment(Element.ALIGN_CENTER); table.addCell(cell);
            }
            //........................................... حقل القيمه في الاخر
            if(Integer.valueOf(SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y")?1:0)==1)
            {
                // Difference is text2 minus text3, current is account total plus order total, and
                // previous is their sum. text2 "0", text3 "120" and a current 500 give a previous
                // 380.
                Double DiffbetweenCb = Functions.TryParseDouble(vHolder.text2.getText().toString())   - Functions.TryParseDouble(vHolder.text3.getText().toString());

                Double TotalBalanceAccount = Functions.DoubleTryParse(Accounts.TotalMoney(AccId).toString()) +   (OrdersDet.TotalMoney(AccId,""));

                Double PreviousBalance = DiffbetweenCb + TotalBalanceAccount;

                // The rows are skipped only when both figures are zero; each row is label,
                // two-column value and blank two-column cell.
                if (PreviousBalance!=0 || TotalBalanceAccount!=0)
                {
                    phrase1 =new Phrase("السابق", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setColspan(1);     table.addCell(cell);

                    str=""+PreviousBalance.toString();
                    phrase1 =new Phrase(""+str, boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell);

                    phrase1 =new Phrase(" ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell);  //emptyfont
                    //..................

                    phrase1 = new Phrase("الحالي", boldFont); cell = new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setBackgroundColor(GrayColor.LIGHT_GRAY); cell.setColspan(1);           table.addCell(cell);

                    str=""+TotalBalanceAccount.toString();
                    phrase1 =new Phrase(""+str, boldFont); cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2);         table.addCell(cell);

                    phrase1 =new Phrase(" ", boldFont);cell =new PdfPCell(phrase1); cell.setRunDirection(PdfWriter.RUN_DIRECTION_RTL); cell.setBorder(0);  cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cell.setVerticalAlignment(Element.ALIGN_CENTER); cell.setColspan(2); table.addCell(cell);  //emptyfont
                }
            }
            //.................................................................
            str="";
            // As in the invoice PDF, the table is written only after all rows are built.
            document.add(table);
        }
        catch (DocumentException e) { Log.e("PDFCreator", "DocumentException:" + e); }
        catch (IOException e)   { str= e.getMessage(); Log.e("PDFCreator", "ioException:" + e); }
        finally { try { document.close(); } catch (Exception e) { Log.e("PDFCreator", "ioException:" + e); } } //NOTE, CLOSE WHEN FINISHED !!!!! OR IT WONT WORK.
        if(str.contains("Permission denied")) { { Functions.CheckPermissions(context,null); return; } }
        // type 3 shares a PDF to WhatsApp and 4 a photo to WhatsApp; other values would share a
        // photo through any app.
        pdfShare.Share(context, path, type==3||type==4? pdfShare.ShareType.WhatsApp :pdfShare.ShareType.ShareAny,type==3? pdfShare.FileType.Pdf :pdfShare.FileType.Photo);
    }
//............................................................ End print
    public static class ViewHolder
    {
        public TextView text1;  public TextView text2;
        public TextView text3;  public TextView text4;
        public  TextView text5;
        public ImageView Img;
        /**
         * Panel holding the invoice's item sub-rows; once they are built, its tag caches their
         * holders until getView rebinds the row.
         */
        public LinearLayout ItemLayout;
        /**
         * Filled from offsets 5 and 6 in "General-One" mode; for a desktop row stored with id "0",
         * Invid is replaced by the number parsed from the description.
         */
        public  String Invid ; public  String Moneyid;
    }
    public static class SubViewHolder
    {
        /**
         * Show an item's name, quantity, price and total; on a serial line only text1 is visible.
         */
        public TextView text1;  public TextView text2;
        public TextView text3;  public  TextView text4;
    }
}
