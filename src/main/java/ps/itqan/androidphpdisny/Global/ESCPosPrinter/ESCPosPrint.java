/*
 * Draws printable receipts as bitmaps on an Android Canvas and sends them to a device through
 * ESCPosUtil.printBitmap. There are four kinds of receipt: a dof3a payment receipt, an account
 * statement, a sales invoice and a multi-section AlbanHammoda summary. The show...DialogXML
 * methods and createInvoiceDialogXML inflate a preview dialog with a width spinner, rebuild the
 * bitmap whenever the width changes, and rebuild it once more when Print is pressed. The chosen
 * width can be kept in SharedPreferences through savePrinterWidth and loadPrinterWidth. The
 * print...Direct methods skip the dialog and read the width from the "Print-Width" system option.
 * Every generator scales its sizes by printerWidth/576, draws downward by advancing a baseline y,
 * and finishes with ESCPosUtil.scaleToPrinterWidth.
 */
package ps.itqan.androidphpdisny.Global.ESCPosPrinter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.ListAdapter;
import ps.itqan.androidphpdisny.money.InOutNew.MMain;
import ps.itqan.androidphpdisny.orders.OrdersForm;

/**
 * Keeps no per-instance state, so one instance can serve any number of dialogs. The only shared
 * state is the SharedPreferences entry named by the two constants below.
 */
public class ESCPosPrint {

    /**
     * Preferences file and key shared by savePrinterWidth and loadPrinterWidth; changing either
     * makes widths saved earlier unreadable, and the dialogs fall back to 58mm.
     */
    private static final String PREFS_NAME = "POS_SETTINGS";
    private static final String KEY_WIDTH = "printer_width";

    public ESCPosPrint(){

    }

    // ======================== Shared Dialog Launcher ========================
    public void showDof3aDialogXML(Context context, String accName, String date,
                                   String dof3a, String disc, double oldbalance, String checksSummation,
                                   String chkdata, String title, String device) {
        // The order of these labels sets the spinner positions that onItemSelected maps back to
        // widths: 0 is 58mm, 1 is 72mm and 2 is 80mm.
        String[] widthOptions = {"58mm", "72mm", "80mm"};
        // A one-element array lets the spinner listener and the Print lambda both change the width
        // while the variable stays effectively final, as anonymous classes and lambdas require.
        final int[] selectedWidth = {PrinterWidth.WIDTH_58MM}; // default 58mm
        // loadPrinterWidth returns -1 when no width was ever saved. In that case the 58mm default
        // and spinner position 0 stay in force.
        final int savedWidth = loadPrinterWidth(context);

        // ===== Inflate dialog layout =====
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invoice_preview, null);
        Spinner spinner = dialogView.findViewById(R.id.spinner_width);
        CheckBox cbRemember = dialogView.findViewById(R.id.checkbox_remember);
        ImageView preview = dialogView.findViewById(R.id.image_preview);

        // ===== Setup spinner =====
        ArrayAdapter<String> adapterAccC = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, widthOptions);
        adapterAccC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAccC);

        // A saved width sets both the value used for rendering and the visible spinner position. A
        // saved value that is neither the 72mm nor the 80mm constant shows position 0 but still
        // renders at the saved value until the user picks an item.
        if (savedWidth != -1) {
            selectedWidth[0] = savedWidth;
            if (savedWidth == PrinterWidth.WIDTH_72MM) {
                spinner.setSelection(1);
            } else if (savedWidth == PrinterWidth.WIDTH_80MM) {
                spinner.setSelection(2);
            } else {
                spinner.setSelection(0); // fallback
            }
        }

        // ===== Initial preview =====
        Bitmap bitmap = createDof3aBitmap(context,accName,MMain.EdT_Date.getText().toString(), dof3a.toString(), disc, oldbalance, checksSummation, chkdata,title, selectedWidth[0]);
        // The date drawn in the preview is read from the text of MMain.EdT_Date on every
        // rendering. Editing that field between preview and print therefore changes the printed
        // date.
        preview.setImageBitmap(bitmap);

        // ===== On spinner selection =====
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Maps the spinner position back to a width constant; any position other than 1 or
                // 2 falls to 58mm.
                if(pos==1)
                    selectedWidth[0] = PrinterWidth.WIDTH_72MM;
                else if(pos==2)
                    selectedWidth[0] = PrinterWidth.WIDTH_80MM;
                else
                    selectedWidth[0] = PrinterWidth.WIDTH_58MM;
                // Renders the whole receipt again at the new width, because every size inside
                // createDof3aBitmap is derived from printerWidth.
                Bitmap newBitmap = createDof3aBitmap(context,accName,MMain.EdT_Date.getText().toString(), dof3a.toString(), disc, oldbalance, checksSummation, chkdata,title, selectedWidth[0]);
                preview.setImageBitmap(newBitmap);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // ===== Create dialog =====
        AlertDialog.Builder builder = new AlertDialog.Builder(context,androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Invoice Preview")
                .setView(dialogView)
                .setPositiveButton("Print", (dialog, which) -> {
                    // The width is stored only when Print is pressed with the box ticked; Cancel
                    // never saves, and an unticked Print leaves the earlier saved value in place.
                    if (cbRemember.isChecked()) {
                        savePrinterWidth(context, selectedWidth[0]);
                    }
                    // Built again at click time instead of reusing the preview, so the printed
                    // bitmap matches the width selected at that moment and the current
                    // MMain.EdT_Date text.
                    Bitmap bmp = createDof3aBitmap(context,accName,MMain.EdT_Date.getText().toString(), dof3a.toString(), disc, oldbalance, checksSummation, chkdata,title, selectedWidth[0]);
                    try {
                        // Any exception from printing is caught here and reported as a long toast
                        // carrying the exception message. The dialog is dismissed by the positive
                        // button either way.
                        ESCPosUtil.printBitmap(context, device, bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Same preview, remember and print flow as showDof3aDialogXML, but for the account statement
     * from createAccMoneyBitmap. Here accName becomes the drawn title, and itemDetails supplies
     * the optional per-invoice sub tables.
     */
    public void showAccMoneyDialogXML(Context context, String accName,
                                      List<ListAdapter.ViewHolder> items,
                                      HashMap<String, ArrayList<String>> itemDetails,
                                      String total, String device) {

        String[] widthOptions = {"58mm", "72mm", "80mm"};
        final int[] selectedWidth = {PrinterWidth.WIDTH_58MM}; // default 58mm
        final int savedWidth = loadPrinterWidth(context);

        // ===== Inflate dialog layout (same as before) =====
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invoice_preview, null);
        Spinner spinner = dialogView.findViewById(R.id.spinner_width);
        CheckBox cbRemember = dialogView.findViewById(R.id.checkbox_remember);
        ImageView preview = dialogView.findViewById(R.id.image_preview);

        // ===== Setup spinner =====
        ArrayAdapter<String> adapterAccC = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, widthOptions);
        adapterAccC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAccC);

        // Restores a saved width exactly as in showDof3aDialogXML, so the three dialogs share one
        // remembered width.
        if (savedWidth != -1) {
            selectedWidth[0] = savedWidth;
            if (savedWidth == PrinterWidth.WIDTH_72MM) spinner.setSelection(1);
            else if (savedWidth == PrinterWidth.WIDTH_80MM) spinner.setSelection(2);
            else spinner.setSelection(0);
        }

        // ===== Initial preview =====
        Bitmap bitmap = createAccMoneyBitmap(context,accName,items,itemDetails, total, selectedWidth[0]);
        // The first preview uses the saved width when there is one, and otherwise 58mm.
        preview.setImageBitmap(bitmap);

        // ===== On spinner selection =====
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same position-to-width mapping as the other dialogs; it must stay in step with
                // the order of widthOptions.
                if (pos == 1) selectedWidth[0] = PrinterWidth.WIDTH_72MM;
                else if (pos == 2) selectedWidth[0] = PrinterWidth.WIDTH_80MM;
                else selectedWidth[0] = PrinterWidth.WIDTH_58MM;

                // The items list and itemDetails map are read again on every rebuild. Changes made
                // to them while the dialog is open show up in the next preview and in the print.
                Bitmap newBitmap = createAccMoneyBitmap(context,accName,items,itemDetails, total, selectedWidth[0]);
                preview.setImageBitmap(newBitmap);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // ===== Create dialog =====
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Account Details Preview")
                .setView(dialogView)
                .setPositiveButton("Print", (dialog, which) -> {
                    // Persisting happens before printing, so the width is saved even when
                    // printBitmap then fails.
                    if (cbRemember.isChecked()) savePrinterWidth(context, selectedWidth[0]);

                    // Rebuilt at the width selected when Print is pressed.
                    Bitmap bmp = createAccMoneyBitmap(context,accName,items,itemDetails, total, selectedWidth[0]);
                    try {
                        ESCPosUtil.printBitmap(context, device, bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Preview and print flow for the AlbanHammoda summary. mbiabat, mrdodat and chikat are the
     * three encoded table strings, and values holds the summary lines read by
     * createAlBanHammodaBitmap.
     */
    public void showAlbanHammodaDialogXML(Context context, String accname,
                                                        String mbiabat, String mrdodat,
                                                        String chikat, String values[],
                                                        String device) {

        String[] widthOptions = {"58mm", "72mm", "80mm"};
        final int[] selectedWidth = {PrinterWidth.WIDTH_58MM}; // default 58mm
        final int savedWidth = loadPrinterWidth(context);

        // ===== Inflate dialog layout =====
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invoice_preview, null);
        Spinner spinner = dialogView.findViewById(R.id.spinner_width);
        CheckBox cbRemember = dialogView.findViewById(R.id.checkbox_remember);
        ImageView preview = dialogView.findViewById(R.id.image_preview);

        // ===== Setup spinner =====
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, widthOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The remembered width is shared with the other dialogs through the same preference key.
        if (savedWidth != -1) {
            selectedWidth[0] = savedWidth;
            if (savedWidth == PrinterWidth.WIDTH_72MM) spinner.setSelection(1);
            else if (savedWidth == PrinterWidth.WIDTH_80MM) spinner.setSelection(2);
            else spinner.setSelection(0);
        }

        // ===== Initial preview =====
        Bitmap bitmap = createAlBanHammodaBitmap(
                context,
                accname,
                mbiabat,mrdodat,chikat,
                values,
                selectedWidth[0]
        );
        // The preview is built from the encoded strings as passed in; no parsing happens before
        // createAlBanHammodaBitmap.
        preview.setImageBitmap(bitmap);

        // ===== On spinner selection =====
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (pos == 1) selectedWidth[0] = PrinterWidth.WIDTH_72MM;
                else if (pos == 2) selectedWidth[0] = PrinterWidth.WIDTH_80MM;
                else selectedWidth[0] = PrinterWidth.WIDTH_58MM;

                // Rebuilds the three tables and the summary at the new width.
                Bitmap newBitmap = createAlBanHammodaBitmap(
                        context,
                        accname,
                        mbiabat,mrdodat,chikat,
                        values,
                        selectedWidth[0]
                );
                preview.setImageBitmap(newBitmap);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // ===== Create dialog =====
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Invoice Preview")
                .setView(dialogView)
                .setPositiveButton("Print", (dialog, which) -> {
                    // Saved only when ticked and Print is pressed.
                    if (cbRemember.isChecked()) savePrinterWidth(context, selectedWidth[0]);

                    Bitmap bmp = createAlBanHammodaBitmap(
                            context,
                            accname,
                            mbiabat,mrdodat,chikat,
                            values,
                            selectedWidth[0]
                    );
                    try {
                        ESCPosUtil.printBitmap(context, device, bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    // ======================== Bitmap Generators ========================
    public Bitmap createDof3aBitmap(Context context, String accName, String date,
                                    String dof3a, String disc, double oldbalance, String checksSummation,
                                    String chkdata, String title, int printerWidth) {
        // ===== Scale fonts =====
        float scaleXY = 576f;
        // Every size is scaled against a 576 px base width with float division and then truncated.
        // At 576 this gives margin 10, font 26 and small offset 8; a 384 px width gives 6, 17 and
        // 5.
        int sidemargin = (int) (10 * printerWidth / scaleXY);
        int fontSize = (int) (26 * printerWidth / scaleXY);
        int fontSizeSmall = (int) (8 * printerWidth / scaleXY);
        // Base typeface in NORMAL style; the bold runs below derive a BOLD variant from it with
        // Typeface.create(boldTypeface, Typeface.BOLD).
        Typeface boldTypeface = Typeface.create("Noto Naskh Arabic", Typeface.NORMAL);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line step is the font's full text height plus 12 px of spacing. Ascent is negative, so
        // ascent -20 with descent 5 gives 25 + 12 = 37.
        int lineHeight = (int) (fm.descent - fm.ascent + 12);


        // iv is the number of text lines reserved for the height. It is 15 without cheques, and
        // otherwise 18 plus one per cheque row, so three rows reserve 6 + (12 + 3) = 21 lines.
        int iv = 0;
        if(chkdata.isEmpty())
            iv = 15;
        else
            iv = 6 + (12 + (chkdata.split(AndVars.SEPR2).length));


        // The reserved lines plus the logo height, with 50 px more added at creation. The drawing
        // below has to fit in this estimate, because anything drawn past the bottom is lost.
        int contentHeight = lineHeight*iv+ESCPosUtil.LogoHeight(context);
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, contentHeight+50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint p2 = new Paint();
        p2.setColor(Color.BLACK);
        p2.setStrokeWidth(2);

        // ===== Draw Logo =====
        int y = sidemargin + lineHeight;
        // AddLogo draws at y and returns the baseline to continue from; 15 px more separates the
        // logo from the title.
        y = ESCPosUtil.AddLogo(context, canvas, y, printerWidth)+15;

        // ===== Draw Title =====
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize + 5);
        canvas.drawText(title, printerWidth / 2f, y, paint);
        // A line and a half below the title, so the larger title font does not touch the account
        // line.
        y += (int)(1.5*lineHeight);

        // ===== Draw Inv Details =====
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.RIGHT);

        String ss[] = accName.split(AndVars.SEP+"");
        accName=ss[0]; // keep only the first part of the account string
        canvas.drawText(accName, printerWidth - sidemargin, y, paint);
        y+= (int)(1.5*lineHeight);
        canvas.drawText("التاريخ : "+date, printerWidth - sidemargin, y, paint);

        // ===== Table content =====
        y+= 2*lineHeight;
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("المبالغ النقدية", printerWidth / 2f, y, paint);
        y+=(lineHeight+5);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(boldTypeface);
        // The rule is drawn one lineHeight above the first baseline, which puts it at the top edge
        // of the cash rows.
        canvas.drawLine(sidemargin, y-lineHeight,printerWidth-sidemargin,y-lineHeight, p2);
        canvas.drawText("المبلغ المستلم نقداً", printerWidth-sidemargin, y, paint);
        // Values are right-aligned at a fixed x 60% of the width in from the right edge, less the
        // small offset. At 576 that is 576 - 345 - 8 = 223, so labels and values share one line.
        canvas.drawText(dof3a, printerWidth - (int)(printerWidth*0.60)-fontSizeSmall, y, paint);
        y+=lineHeight;
        canvas.drawText("الخصم", printerWidth-sidemargin, y, paint);
        canvas.drawText(disc, printerWidth - (int)(printerWidth*0.60)-fontSizeSmall, y, paint);
        // A half-line step puts the closing rule between the discount row and whatever comes next.
        y+=(lineHeight/2);
        canvas.drawLine(sidemargin, y,printerWidth-sidemargin,y, p2);

        // Drawn under the same empty test that chose iv, so the cheque rows are counted in the
        // height only when they are drawn.
        if (!chkdata.isEmpty()) {
            y+= (int)(1.5*lineHeight);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("الشيكات", printerWidth / 2f, y, paint);
            y+=(lineHeight);

            paint.setTypeface(boldTypeface);
            String header[] = {"رقم الشيك", "رقم البنك", "تاريخ الشيك", "قيمة الشيك"};
            // The four column widths add up to the full printer width, and each header or cell is
            // right-aligned at its column's right edge. At 576 the widths are 144, 115, 172 and
            // 144, and with tx 566 the texts end at 558, 414, 299 and 127.
            int[] cw = {(int)(printerWidth*0.25),(int)(printerWidth*0.2),(int)(printerWidth*0.3),(int)(printerWidth*0.25)};
            int tx = printerWidth-sidemargin;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            canvas.drawText(header[0], tx - fontSizeSmall, y, paint);
            canvas.drawText(header[1], tx-cw[0] -fontSizeSmall, y, paint);
            canvas.drawText(header[2], tx-cw[0]-cw[1] -fontSizeSmall, y, paint);
            canvas.drawText(header[3], tx-cw[0]-cw[1]-cw[2] -fontSizeSmall, y, paint);


            y += lineHeight;
            paint.setTypeface(boldTypeface);
            // chkdata is split into rows by SEPR2 and each row into fields by SEPD2. A row with
            // fewer than four fields throws ArrayIndexOutOfBoundsException, and the receipt is not
            // built.
            for (int i = 0; i < chkdata.split(AndVars.SEPR2).length; i++) {
                String[] row = chkdata.split(AndVars.SEPR2)[i].split(AndVars.SEPD2);
                canvas.drawText(row[0], tx - fontSizeSmall, y, paint);
                canvas.drawText(row[1], tx-cw[0] -fontSizeSmall, y, paint);
                canvas.drawText(row[2], tx-cw[0]-cw[1] -fontSizeSmall, y, paint);
                canvas.drawText(row[3], tx-cw[0]-cw[1]-cw[2] -fontSizeSmall, y, paint);
                y += lineHeight;
            }
            // The closing rule sits half a line above the next baseline, just under the last
            // cheque row.
            canvas.drawLine(sidemargin, y-(lineHeight/2),printerWidth-sidemargin,y-(lineHeight/2), p2);
        }

        // ===== Draw Balances =====
        y+=lineHeight;
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("الأرصدة", printerWidth / 2f, y, paint);
        y+=(lineHeight);
        paint.setTextAlign(Paint.Align.RIGHT);

        paint.setTypeface(boldTypeface);
        canvas.drawText("الرصيد السابق", printerWidth-sidemargin, y, paint);
        // The old balance is formatted with Functions.DoubleFormat; the other amounts in this
        // block go through Functions.DoubleTryParse.
        canvas.drawText(Functions.DoubleFormat(oldbalance,1), printerWidth - (int)(printerWidth*0.60)-fontSizeSmall, y, paint);
        y+=lineHeight;
        canvas.drawText("الدفعة", printerWidth-sidemargin, y, paint);
        // The payment shown is cheques + cash + discount, each parsed with DoubleTryParse and
        // printed as a raw double string. Cheques "300", cash "200" and discount "50" print as
        // 550.0.
        canvas.drawText((Functions.DoubleTryParse(checksSummation)+Functions.DoubleTryParse(dof3a)+Functions.DoubleTryParse(disc))+"", printerWidth - (int)(printerWidth*0.60)-fontSizeSmall, y, paint);

        // Current balance is the old balance minus the same three amounts. An old balance of 1000
        // with the amounts above gives 450, rounded to two places on the next line.
        double rr = oldbalance-Functions.DoubleTryParse(dof3a)-Functions.DoubleTryParse(disc)-Functions.DoubleTryParse(checksSummation);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        y+=lineHeight;
        canvas.drawText("الرصيد الحالي", printerWidth-sidemargin, y, paint);
        canvas.drawText(Functions.RoundNumberLargeNumberE(rr,2), printerWidth - (int)(printerWidth*0.60)-fontSizeSmall, y, paint);


        // ===== Return final bitmap scaled to printer width =====
        bitmap = ESCPosUtil.scaleToPrinterWidth(bitmap, printerWidth);
        // No crop is applied here, so any height left over from the iv estimate stays as blank
        // paper below the balances.
        return bitmap;
    }
    
    /**
     * Account statement drawn as a hand-built five-column grid, with no logo. The description
     * column wraps onto a second line when it is too wide for its column.
     */
    public Bitmap createAccMoneyBitmapbackup(Context context,String title,List<ListAdapter.ViewHolder> items,String totalStr, int printerWidth) {
        // Right edges of the five columns, filled in right-to-left order and read again when the
        // vertical grid lines are drawn.
        int[] colX = new int[5];

        // Scale factors based on printer width vs base 576px
        float scale = 576f;
        // Same 576-based scaling as the other generators, with a base font of 22. At 384 px that
        // gives a font of 14.
        int sidemargin = (int) (10 * printerWidth / scale);
        int fontSize = (int) (22 * printerWidth / scale);
        int fontSizeSmall = (int) (8 * printerWidth / scale);

        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/m05.ttf");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int) (fm.descent - fm.ascent + 12); // spacing added

        // Height allows two lines per item, room for a wrapped description, plus 8 more, and two
        // further lines are added when the bitmap is created. The excess below the old height of
        // one line per item is cropped at the end.
        int contentHeight = (int) ((2*items.size()+8)*lineHeight);
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, contentHeight+(lineHeight*2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);


        // Columns run from right to left: description 36%, date 12%, then two 15% columns, and the
        // rest goes to the last. At 576 the right edges are 566, 359, 290, 204 and 118.
        int iw = (int)(printerWidth*0.36);//5 items (from right to left) each one takes fixed percentage
        int ib = (int)(printerWidth*0.15);

        int cx = printerWidth-sidemargin;
        int di = cx-iw;
        int da = di-(int)(printerWidth*0.12);
        int ci = da-ib;
        int na = ci-ib;
        // ===== Draw Title =====
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+10);
        // The title baseline is one lineHeight from the top, and the date follows two lines
        // further down.
        canvas.drawText(title, printerWidth/2, lineHeight ,paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(boldTypeface);
        paint.setTextSize(fontSize);
        int y = lineHeight+(2*lineHeight);
        String d = "التاريخ: "+Functions.DateTimeNow_AM_PM();
        canvas.drawText(d, cx, y, paint);
        y+=(lineHeight+10);

        // ===== Table Headers =====
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        colX[4] = cx;
        colX[3] = di;
        colX[2] = da;
        colX[1] = ci;
        colX[0] = na;
        // Header texts are pulled left and up by the small offset, so they sit inside their cell
        // instead of on the border.
        canvas.drawText("البيان", cx-fontSizeSmall , y-fontSizeSmall, paint);
        canvas.drawText("التاريخ", di-fontSizeSmall, y-fontSizeSmall, paint);
        canvas.drawText("مدين", da-fontSizeSmall, y-fontSizeSmall, paint);
        canvas.drawText("دائن", ci-fontSizeSmall, y-fontSizeSmall, paint);
        canvas.drawText("اجمالي", na-fontSizeSmall, y-fontSizeSmall, paint);

        // ===== Draw Grid Lines =====
        Paint line = new Paint();
        line.setColor(Color.BLACK);
        line.setStrokeWidth(2);

        // The top grid line is one line above the header baseline. by is reset to the last row
        // bottom after the rows are drawn.
        int ty = y-lineHeight;
        int by = ty+((items.size()+1)*lineHeight);

        // ===== Table content =====
        paint.setTypeface(boldTypeface);
        // Centres text vertically in a row: half of the 12 px spacing above, then the ascent. With
        // ascent -20, descent 5 and lineHeight 37, fn is 6 and the baseline is 26 px below the row
        // top.
        float fn = (lineHeight - (fm.descent - fm.ascent)) / 2f;
        float baseline = fn - fm.ascent;
        for (ListAdapter.ViewHolder data : items) {
            // After this step y is the bottom of the row, so y - lineHeight is its top.
            y+=lineHeight;
            float textY = y-lineHeight+baseline;
            int w = (iw-(fontSizeSmall*2));
            // The description from text5 goes through Bluetooth.FinalizeDetail before it is
            // measured, so the wrap works on the final text.
            String t = Bluetooth.FinalizeDetail(data.text5.getText().toString());
            float tw = paint.measureText(t);
            String line2 = "";
            if(tw>w){
                // keep the longest prefix that still fits, the rest goes to a second line
                int i = t.length()/2;
                String s1 = t;
                while(i<t.length() && paint.measureText(t.substring(0,i))<=w){
                    s1 = t.substring(0,i);
                    line2 = t.substring(i);
                    i++;
                }
                t=s1;
            }
            canvas.drawText(t, cx - fontSizeSmall, textY, paint);
            // A wrapped description makes the row two lines tall. The other columns stay on the
            // first line, and the bottom rule moves down with y.
            if(!line2.isEmpty()){
                float textY2 = y-lineHeight+baseline+lineHeight;
                canvas.drawText(line2, cx - fontSizeSmall, textY2, paint);
                y+=lineHeight;
            }
            canvas.drawText(data.text4.getText().toString(), di-fontSizeSmall, textY, paint);
            canvas.drawText(data.text3.getText().toString(), da-fontSizeSmall, textY, paint);
            canvas.drawText(data.text2.getText().toString(), ci-fontSizeSmall, textY, paint);
            canvas.drawText(data.text1.getText().toString(), na-fontSizeSmall, textY, paint);
            // Each row draws its own bottom border, so the grid stays closed even with a varying
            // number of wrapped rows.
            canvas.drawLine(sidemargin, y, cx, y, line);
        }

        // Vertical lines
        by = y;
        // Vertical borders run from the header top down to the last row bottom, at each column
        // edge and at both outer margins.
        for (int x : colX) canvas.drawLine(x, ty, x, by, line);
        canvas.drawLine(cx, ty, cx, by, line);
        canvas.drawLine(sidemargin, ty, sidemargin, by, line);

        // Horizontal lines of the header; each row draws its own bottom line above
        for (int i = 0; i <= 1; i++) {
            // Draws the top of the header and the line under it, which is also the top of the
            // first row.
            canvas.drawLine(sidemargin, ty, cx, ty, line);
            ty+=lineHeight;
        }

        // ===== Summary =====
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+5);
        paint.setTextAlign(Paint.Align.RIGHT);
        d="الإجمالي : "+totalStr+"₪";
        canvas.drawText(d, cx, y+lineHeight+sidemargin, paint);
        // Keeps at least items + 10 lines of height even for short tables, and crops only when
        // that is less than the allocated height.
        int used = Math.max(y+(2*lineHeight)+sidemargin, (items.size()+10)*lineHeight);
        if (used < bitmap.getHeight()) bitmap = Bitmap.createBitmap(bitmap, 0, 0, printerWidth, used);

        // ===== Return final bitmap scaled to printer width =====
        bitmap = ESCPosUtil.scaleToPrinterWidth(bitmap, printerWidth);
        return bitmap;

    }
    /**
     * Account statement with a logo, where each row can carry a nested sub table of invoice lines.
     * Rows are collected into EscTableRow objects and drawn in one ESCPosUtil.drawTableNested
     * call, and the bitmap is then cropped to the height used.
     */
    public Bitmap createAccMoneyBitmap(Context context,String title,List<ListAdapter.ViewHolder> items,HashMap<String, ArrayList<String>> itemDetails,String totalStr, int printerWidth) {

        float scale = 576f;
        int sidemargin = (int) (10 * printerWidth / scale);
        int fontSize = (int) (22 * printerWidth / scale);

        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/m05.ttf");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int) (fm.descent - fm.ascent + 12);

        // Generous estimate of one and a half lines per row plus 33, with the logo and 20 px
        // added; nested sub rows have to fit inside it. Ten items at lineHeight 30 reserve 1935 px
        // before the logo.
        int contentHeight = (int)((items.size()+33)*lineHeight*1.5) + ESCPosUtil.LogoHeight(context) + 20;
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Drawing starts one line down, and the title goes 10 px below the point AddLogo returns.
        int y = ESCPosUtil.AddLogo(context, canvas, lineHeight, printerWidth)+10;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+10);
        canvas.drawText(title, printerWidth/2, y ,paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(boldTypeface);
        paint.setTextSize(fontSize);
        y+=(2*lineHeight);
        String d = "التاريخ: "+Functions.DateTimeNow_AM_PM();
        canvas.drawText(d, printerWidth-sidemargin, y, paint);

        String[] headers = {"البيان", "التاريخ", "مدين", "دائن", "اجمالي"};
        // Column fractions add up to 1.0, and their order matches headers from right to left:
        // description, date, then the three amount columns.
        float[] widths = {0.36f, 0.12f, 0.15f, 0.15f, 0.22f};
        List<ESCPosUtil.EscTableRow> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ListAdapter.ViewHolder v = items.get(i);
            ESCPosUtil.EscTableRow row = new ESCPosUtil.EscTableRow();
            row.cells = new String[] {
                    Bluetooth.FinalizeDetail(v.text5.getText().toString()),
                    v.text4.getText().toString(),
                    v.text3.getText().toString(),
                    v.text2.getText().toString(),
                    v.text1.getText().toString()
            };
            // Attach the item details as sub rows when available
            if (itemDetails != null) {

                // A malformed detail throws inside this try. The row keeps any sub rows added
                // before the failure, and it is still added to rows below.
                try {
                    ArrayList<String> details = null;

                    // A description containing "*" looks up its details under Invid parsed as an
                    // integer plus ListAdapter.DesktopInvoices, converted back to a string. Other
                    // rows use Invid as it is.
                    if (v.text5.getText().toString().contains("*")) {
                        details = itemDetails.get(String.valueOf(Functions.IntegerTryParse(v.Invid) + ListAdapter.DesktopInvoices));
                    } else {
                        details = itemDetails.get(v.Invid);
                    }

                    // A sub header and sub rows are attached only when details exist and are
                    // non-empty, so rows without details draw as plain rows.
                    if (details != null && !details.isEmpty()) {

                        row.subHeader = new String[] { "الصنف", "الكمية", "السعر", "المجموع" };
                        // Sub columns also add up to 1.0 and line up with the four sub header
                        // labels.
                        row.subColPercents = new float[] { 0.55f, 0.15f, 0.15f, 0.15f };

                        row.subRows = new ArrayList<>();

                        for (String item : details) {

                            // Each detail is split by SEP and its first four parts are used. A
                            // detail with fewer than four parts throws, and the catch below
                            // absorbs it.
                            String[] parts = item.split(AndVars.SEP + "");

                            String[] subCells = new String[] {
                                    parts[0],
                                    parts[1],
                                    parts[2],
                                    parts[3]
                            };

                            row.subRows.add(subCells);
                        }
                    }

                } catch (Exception e) {
                    // ignore malformed details
                }
            }
            rows.add(row);
        }

        // Line paint for the table borders
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        Typeface headerTypeface = Typeface.create(boldTypeface, Typeface.BOLD);
        // drawTableNested draws from 10 px below the date and returns the y below the table, which
        // places the total.
        y = ESCPosUtil.drawTableNested(canvas, paint, linePaint, y+10, printerWidth, headers, rows, widths, headerTypeface, lineHeight);
        y+=(lineHeight+sidemargin);

        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+5);
        paint.setTextAlign(Paint.Align.RIGHT);
        d="الإجمالي : "+totalStr+"₪";
        canvas.drawText(d, printerWidth-sidemargin, y, paint);
        y+=lineHeight;
        // Crops the unused bottom so the printer does not feed blank paper; when the estimate was
        // exact or too small, the bitmap is kept whole.
        if (y < contentHeight) {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, printerWidth, y);
            bitmap = cropped;
        }
        bitmap = ESCPosUtil.scaleToPrinterWidth(bitmap, printerWidth);
        return bitmap;
    }
    /**
     * Sales invoice bitmap with a logo, optional header and footer lines from system options, a
     * numbered item table, the total, and the old and new debt lines when they are non-zero.
     */
    public Bitmap createInvoiceBitmap(Context context, String header,double olddebptemp, double newdebt, List<OrdersForm.IHolder> listItems, int printerWidth) {
        float scale = 576f;
        int sidemargin = (int) (10 * printerWidth / scale);
        int fontSize = (int) (26 * printerWidth / scale);

        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/m05.ttf");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int) (fm.descent - fm.ascent + 12);

        // Integer estimate of one and a half lines per item plus 33; five items at lineHeight 40
        // give (38 * 40) * 3 / 2 = 2280, before the logo and 50 px are added.
        int len = ((listItems.size()+33)*lineHeight)*3/2;
        int contentHeight = len+ESCPosUtil.LogoHeight(context)+50;
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        int y = ESCPosUtil.AddLogo(context, canvas, lineHeight, printerWidth)+10;

        // Print-Header holds two texts joined by SEP. Part 0 is drawn right-aligned and part 1
        // left-aligned on the same line. A value with only the first part (String.split drops
        // trailing empty parts, so a value ending in SEP too) draws no second part.
        String[] ss = SystemOptions.retreiveSystemOptions("Print-Header").split(AndVars.SEP+"");
        // A blank first part draws nothing, while the second part may still be drawn on the same
        // baseline.
        if(!ss[0].trim().equals("")){
            String eb = ss[0].trim();
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth,sidemargin ,eb, Typeface.create(boldTypeface, Typeface.NORMAL),fontSize);
        }
        if(ss.length>1 && !ss[1].trim().equals("")){
            String eb = ss[1].trim();
            // The left-aligned part is anchored at x = sidemargin, while the right-aligned part
            // above used printerWidth.
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.LEFT, y, sidemargin,sidemargin ,eb, Typeface.create(boldTypeface, Typeface.NORMAL),fontSize);
        }
        y=y+lineHeight+5;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+10);
        canvas.drawText("فاتورة المبيعات", printerWidth/2, y ,paint);


        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        y+=(lineHeight+10);
        String d = "اسم الحساب: "+header;
        canvas.drawText(d, printerWidth-sidemargin, y, paint);

        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);
        y+=(lineHeight+10);
        d = "التاريخ: "+Functions.DateTimeNow_AM_PM();
        canvas.drawText(d, printerWidth-sidemargin, y, paint);

        String[] headers = {"#", "الاسم", "الكمية", "السعر", "المجموع"};
        float[] widths = {0.1f, 0.41f, 0.13f, 0.13f, 0.13f};

        // Build table rows from the order items
        List<String[]> rows = new ArrayList<>();
        // i serves both as the loop index and, plus one, as the row number shown in the first
        // column.
        int i =0;
        double s = 0;
        while (i < listItems.size()) {
            OrdersForm.IHolder l = listItems.get(i);
            // The line total is Quantity times Price parsed with Double.parseDouble. A Price that
            // is not a number throws NumberFormatException, and no invoice is produced.
            String[] row = new String[] {
                    (i+1)+"", // row number
                    l.ItemString,
                    l.Quantity+"",
                    l.Price,
                    (l.Quantity*Double.parseDouble(l.Price))+"",
            };
            i++;
            rows.add(row);
            // The total is summed from the same products as the row totals, so the printed total
            // always equals the sum of the row values. For example 2 at 12.5 adds 25.0.
            s+=(l.Quantity*Double.parseDouble(l.Price));
        }

        // Line paint for the table borders
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);
        Typeface headerTypeface = Typeface.create(boldTypeface, Typeface.BOLD);
        // drawTable returns the y below the last row, which places the total one line further
        // down.
        y = ESCPosUtil.drawTable(canvas, paint, linePaint, y+10, printerWidth, headers, rows, widths, headerTypeface, lineHeight);
        y=y+lineHeight;
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+5);
        paint.setTextAlign(Paint.Align.RIGHT);
        d = "الإجمالي : "+s+"₪";
        canvas.drawText(d, printerWidth-sidemargin, y, paint);

        // Old and new debt lines are drawn only when non-zero, each one line below the previous
        // text and printed as raw double strings.
        if(olddebptemp!=0){
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextSize(fontSize+5);
            y+=lineHeight;
            d = "السابق : "+olddebptemp+"₪";
            canvas.drawText(d, printerWidth-sidemargin, y, paint);
        }
        if(newdebt!=0){
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextSize(fontSize+5);
            y+=lineHeight;
            d = "الحالي : "+newdebt+"₪";
            canvas.drawText(d, printerWidth-sidemargin, y, paint);
        }

        // The footer option holds the same two parts as the header; a missing second part is skipped.
        ss = SystemOptions.retreiveSystemOptions("Print-InvFooter").split(AndVars.SEP+"");
        // The footer starts one line plus 5 px below the last amount line, whether or not the debt
        // lines were drawn.
        y=y+lineHeight+5;
        if(!ss[0].trim().equals("")){
            String eb = ss[0].trim();
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth,sidemargin ,eb, Typeface.create(boldTypeface, Typeface.NORMAL),fontSize);
        }
        if(ss.length>1 && !ss[1].trim().equals("")){
            String eb = ss[1].trim();
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.LEFT, y, sidemargin,sidemargin ,eb, Typeface.create(boldTypeface, Typeface.NORMAL),fontSize);
        }
        y+=lineHeight;
        // Crops to the drawn height when that is below the estimate; otherwise the full bitmap is
        // scaled.
        if (y < contentHeight) {
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, printerWidth, y);
            bitmap = cropped;
        }
        bitmap = ESCPosUtil.scaleToPrinterWidth(bitmap, printerWidth);

        return bitmap;
    }
    /**
     * AlbanHammoda summary bitmap, with no logo: a title, the account name and the date, then up
     * to three optional tables and a list of summary amounts taken from values.
     */
    public Bitmap createAlBanHammodaBitmap(Context context, String title, String inv1, String inv4, String inv11, String[] values, int printerWidth) {
        float scale = 576f;
        int sidemargin = (int) (10 * printerWidth / scale);
        int fontSize = (int) (26 * printerWidth / scale);

        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/m05.ttf");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setTypeface(boldTypeface);

        Paint.FontMetrics fm = paint.getFontMetrics();
        int lineHeight = (int) (fm.descent - fm.ascent + 12);

        // Estimate content height
        int contentHeight = lineHeight * 5 + estimateTableHeight(paint, lineHeight, inv1) + estimateTableHeight(paint, lineHeight, inv4) + estimateTableHeight(paint, lineHeight, inv11) + lineHeight * 8 + lineHeight * 3;
        // Sixteen fixed lines plus each table's estimate. At lineHeight 40, with a four-row sales
        // string and the other two empty, that is 640 + 180 = 820 px.
        Bitmap bitmap = Bitmap.createBitmap(printerWidth, contentHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // Draw title
        int y = lineHeight;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize+10);
        canvas.drawText("فاتورة المبيعات", printerWidth/2, y ,paint);
        y+= lineHeight;
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize);
        canvas.drawText(title, printerWidth - sidemargin, y, paint);
        y+= lineHeight + 10;
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
        paint.setTextSize(fontSize);
        canvas.drawText("التاريخ: " + Functions.DateTimeNow_AM_PM(), printerWidth - sidemargin, y, paint);

        // Draw sections
        Paint linePaint = new Paint();
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);

        // A blank string skips its section, both its heading and its table, which matches
        // estimateTableHeight returning 0 for it.
        if (!inv1.trim().isEmpty()) {
            y += lineHeight + 10;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextSize(fontSize);
            canvas.drawText("المبيعات", printerWidth - sidemargin, y, paint);
            // Rows are split by SEPR2. Row 0 supplies the headers split by SEP, and the rest are
            // data rows split the same way.
            String[] rows = inv1.split(AndVars.SEPR2+"");
            String[] headers = rows[0].split(AndVars.SEP+"");
            List<String[]> data = new ArrayList<>();
            for (int i = 1; i < rows.length; i++) data.add(rows[i].split(AndVars.SEP+""));
            // Five columns covering 90% of the width; the returns section below uses the same
            // layout.
            y = ESCPosUtil.drawTable(canvas, paint, linePaint, y+10, printerWidth, headers, data, new float[] {0.30f, 0.15f, 0.15f, 0.15f, 0.15f}, Typeface.create(boldTypeface, Typeface.BOLD), lineHeight);
        }

        if (!inv4.trim().isEmpty()) {
            y += lineHeight;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextSize(fontSize);
            canvas.drawText("المردودات", printerWidth - sidemargin, y, paint);
            String[] rows = inv4.split(AndVars.SEPR2+"");
            String[] headers = rows[0].split(AndVars.SEP+"");
            List<String[]> data = new ArrayList<>();
            for (int i = 1; i < rows.length; i++) data.add(rows[i].split(AndVars.SEP+""));
            y = ESCPosUtil.drawTable(canvas, paint, linePaint, y+10, printerWidth, headers, data, new float[] {0.30f, 0.15f, 0.15f, 0.15f, 0.15f}, Typeface.create(boldTypeface, Typeface.BOLD), lineHeight);
        }

        if (!inv11.trim().isEmpty()) {
            y += lineHeight;
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTypeface(Typeface.create(boldTypeface, Typeface.BOLD));
            paint.setTextSize(fontSize);
            canvas.drawText("الشيكات", printerWidth - sidemargin, y, paint);
            String[] rows = inv11.split(AndVars.SEPR2+"");
            String[] headers = rows[0].split(AndVars.SEP+"");
            List<String[]> data = new ArrayList<>();
            for (int i = 1; i < rows.length; i++) data.add(rows[i].split(AndVars.SEP+""));
            // The cheques table has three columns with fractions adding up to 1.0.
            y = ESCPosUtil.drawTable(canvas, paint, linePaint, y+10, printerWidth, headers, data, new float[] {0.20f, 0.60f, 0.20f}, Typeface.create(boldTypeface, Typeface.BOLD), lineHeight);
        }

        // Summary section
        y+= lineHeight + 10; // padding
        // values[1] through values[7] each give one summary line, skipped when it equals the
        // Arabic placeholder text or "0.0". values needs at least eight entries, or an
        // ArrayIndexOutOfBoundsException is thrown.
        if (!values[1].equals("لا يوجد") && !values[1].equals("0.0")) {
            String txt = "المبيعات : " + values[1];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[2].equals("لا يوجد") && !values[2].equals("0.0")) {
            // The first summary line is drawn at the padded y without a step. Each later line
            // steps first, so skipped lines leave no gaps.
            y += lineHeight + 5;
            String txt = "المردودات : " + values[2];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[3].equals("لا يوجد") && !values[3].equals("0.0")) {
            y += lineHeight + 5;
            String txt = "المستبدل : " + values[3];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[4].equals("لا يوجد") && !values[4].equals("0.0")) {
            y += lineHeight + 5;
            String txt = "الشيكات : " + values[4];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[5].equals("لا يوجد") && !values[5].equals("0.0")) {
            y += lineHeight + 5;
            String txt = "الدفعة : " + values[5];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[6].equals("لا يوجد") && !values[6].equals("0.0")) {
            y += lineHeight + 5;
            String txt = "الخصم : " + values[6];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        if (!values[7].equals("لا يوجد") && !values[7].equals("0.0")) {
            y += lineHeight + 5;
            String txt = "المطلوب للدفع : " + values[7];
            ESCPosUtil.WriteText(canvas, paint, Paint.Align.RIGHT, y, printerWidth, sidemargin, txt, Typeface.create(boldTypeface, Typeface.BOLD), fontSize + 5);
        }
        // No crop is done here; the bitmap keeps its estimated height even when the summary ends
        // higher up.
        bitmap = ESCPosUtil.scaleToPrinterWidth(bitmap, printerWidth);
        return bitmap;
    }

    /**
     * Height estimate for one encoded table string, used only to size the AlbanHammoda bitmap
     * before drawing.
     */
    public static int estimateTableHeight(Paint paint, int lineHeight, String data) {
        if (data == null || data.trim().isEmpty()) return 0;
        String[] rows = data.split(AndVars.SEPR2 + "");
        // A string with only a header row counts as no table and returns 0, even though the
        // section heading would still be drawn.
        if (rows.length <= 1) return 0;
        int dataRows = rows.length;
        int rowsH = dataRows * lineHeight; // approximate height of all rows
        // Counts the header row with the data rows and adds half a line: four rows at lineHeight
        // 30 give 120 + 15 = 135.
        return rowsH + (lineHeight / 2); // +padding
    }

    // ======================== Printing Methods ========================
    public void printInvoiceDirect(Context context, String header, double olddebtemp, double newdebt, List<OrdersForm.IHolder> listItems, String device) {
        // The width comes from the "Print-Width" option with "px" removed and trimmed, so "576px"
        // becomes 576. Text that does not parse throws NumberFormatException out of this method.
        int printerWidth = Integer.parseInt(SystemOptions.retreiveSystemOptions("Print-Width").replace("px","").trim());
        Bitmap bmp = createInvoiceBitmap(context, header,olddebtemp,newdebt,listItems, printerWidth);
        try {
            ESCPosUtil.printBitmap(context, device, bmp);
        } catch (IOException ex) {}
    }
    /**
     * Preview dialog for the sales invoice with the same spinner, remember box and
     * print-on-confirm flow as the other dialogs.
     */
    public void createInvoiceDialogXML(Context context, String header,double olddebtemp,double newdebt, List<OrdersForm.IHolder> listItems, String device) {
        String[] widthOptions = {"58mm", "72mm", "80mm"};
        final int[] selectedWidth = {PrinterWidth.WIDTH_58MM}; // default 58mm
        final int savedWidth = loadPrinterWidth(context);

        // ===== Inflate dialog layout =====
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invoice_preview, null);
        Spinner spinner = dialogView.findViewById(R.id.spinner_width);
        CheckBox cbRemember = dialogView.findViewById(R.id.checkbox_remember);
        ImageView preview = dialogView.findViewById(R.id.image_preview);

        // ===== Setup spinner =====
        ArrayAdapter<String> adapterAccC = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, widthOptions);
        adapterAccC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapterAccC);

        // Restores a saved width, mapping it to its spinner position.
        if (savedWidth != -1) {
            selectedWidth[0] = savedWidth;
            if (savedWidth == PrinterWidth.WIDTH_72MM) {
                spinner.setSelection(1);
            } else if (savedWidth == PrinterWidth.WIDTH_80MM) {
                spinner.setSelection(2);
            } else {
                spinner.setSelection(0); // fallback
            }
        }

        // ===== Initial preview =====
        Bitmap bitmap = createInvoiceBitmap(context,header,olddebtemp,newdebt, listItems, selectedWidth[0]);
        preview.setImageBitmap(bitmap);

        // ===== On spinner selection =====
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 1 and 2 select 72mm and 80mm; anything else selects 58mm.
                if(pos==1)
                    selectedWidth[0] = PrinterWidth.WIDTH_72MM;
                else if(pos==2)
                    selectedWidth[0] = PrinterWidth.WIDTH_80MM;
                else
                    selectedWidth[0] = PrinterWidth.WIDTH_58MM;
                Bitmap bitmap = createInvoiceBitmap(context,header,olddebtemp,newdebt, listItems, selectedWidth[0]);
                preview.setImageBitmap(bitmap);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });

        // ===== Create dialog =====
        AlertDialog.Builder builder = new AlertDialog.Builder(context,androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle("Invoice Preview")
                .setView(dialogView)
                .setPositiveButton("Print", (dialog, which) -> {
                    // Stores the width only when the box is ticked, before printing.
                    if (cbRemember.isChecked()) {
                        savePrinterWidth(context, selectedWidth[0]);
                    }
                    // Rebuilt at click time so the printed invoice uses the width selected at that
                    // moment.
                    Bitmap bitmap2 = createInvoiceBitmap(context,header,olddebtemp,newdebt, listItems, selectedWidth[0]);
                    try {
                        ESCPosUtil.printBitmap(context, device, bitmap2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Print failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Prints the account statement with no preview, at the width from the "Print-Width" option.
     */
    public void printAccMoneyDirect(Context context,String accName,List<ListAdapter.ViewHolder> items,HashMap<String, ArrayList<String>> itemDetails,String totalStr, String device) {
        int printerWidth = Integer.parseInt(SystemOptions.retreiveSystemOptions("Print-Width").replace("px","").trim());
        Bitmap bmp = createAccMoneyBitmap(context,accName,items,itemDetails, totalStr, printerWidth);
        try {
            ESCPosUtil.printBitmap(context, device, bmp);
        } catch (IOException ex) {}
    }
    public void printDof3aDirect(Context context,String accName,String date,
                                 String dof3a, String disc, double oldbalance, String checksSummation,
                                 String chkdata, String title, String device) {
        // Same "Print-Width" parsing as printInvoiceDirect. The date drawn comes from
        // MMain.EdT_Date, as in the dialog.
        int printerWidth = Integer.parseInt(SystemOptions.retreiveSystemOptions("Print-Width").replace("px","").trim());
        Bitmap bmp = createDof3aBitmap(context,accName,MMain.EdT_Date.getText().toString(), dof3a.toString(), disc, oldbalance, checksSummation, chkdata,title, printerWidth);
        try {
            ESCPosUtil.printBitmap(context, device, bmp);
        } catch (IOException ex) {}
    }

    // ======================== Printer Width Preferences ========================
    public void savePrinterWidth(Context context, int width) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes in the background and does not report failure; the in-memory value is
        // readable at once through loadPrinterWidth.
        prefs.edit().putInt(KEY_WIDTH, width).apply();
    }
    public int loadPrinterWidth(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns -1 when the key is absent, which the dialogs treat as no saved width.
        return prefs.getInt(KEY_WIDTH, -1);
    }



}
