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
package ps.itqan.androidphpdisny.orders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.ManagePermissions;
import ps.itqan.androidphpdisny.Global.pdfShare;
import ps.itqan.androidphpdisny.R;

/**
 * Activity whose item rows are children of ScrollLayout, each carrying its ViewHolder as the view
 * tag so the PDF builder can read the row back without looking views up again.
 */
public class OrdersForm extends AppCompatActivity {

    /**
     * Used to find the PDF path, to show error messages and to share the finished file.
     */
    private Context context;
    /**
     * The PDF reads OrderDate for the header row, OrderType to decide whether a balance block is
     * shown and with which sign, and OrderId to decide whether an extra balance term is added.
     */
    public Orders order;

    /**
     * Added to or subtracted from the previous balance to give the current balance; it is unboxed
     * there, so it must be non-null whenever the balance block runs.
     */
    private Double Sum;

    /**
     * Only the first count - 5 children of ScrollLayout are read as item rows; with count 12 the
     * loop visits children 0 to 6. Above 10 it also makes rows with an empty item name be skipped.
     */
    private int count;
    /**
     * When true and the row's Spin_Unit has a tag, that tag, not text2's text, becomes the barcode
     * content.
     */
    private boolean EnableItemUnitEquiv;
    /**
     * Reset to false at the start of CreatePdfAndShare and set to true only after the share call,
     * so it stays false after a permission failure.
     */
    private boolean ProccedEnd;

    private LinearLayout ScrollLayout;

    /**
     * Overwritten on every loop pass with the row being printed, so after the call it refers to
     * the last row that was read.
     */
    private ViewHolder viewHolder;

    /**
     * Views and values of one item row, stored as the row view's tag. The PDF uses text1 as the
     * item name, text3 and text3_Qnt2 as the price factors, text4 and text5 as the last two
     * numeric columns, and text2 (tag and text) to choose the pricing mode and as a barcode
     * fallback.
     */
    public class ViewHolder {
        public AutoCompleteTextView text1;
        private MutableWatcher mWatcher1;

        /**
         * A tag of "a_multiply" on this view switches the row to the two-factor price; its text is
         * also a barcode source.
         */
        public TextView text2;

        public TextView L_bonus;
        public EditText txt_Bonus;
        public EditText txt_Note;

        /**
         * Price text, or the first factor when text2 is tagged "a_multiply".
         */
        public EditText text3;

        private MutableWatcher mWatcher2;
        private MutableWatcher mWatcher7;

        public TextView L_Qnt;
        /**
         * Second factor, read only in the "a_multiply" mode.
         */
        public EditText text3_Qnt2;
        public TextView label_Qnt2;

        public EditText text4;
        private MutableWatcher mWatcher3;
        private MutableWatcher mWatcher4;

        public EditText text5;
        private MutableWatcher mWatcher5;
        private MutableWatcher mWatcher6;

        public TextView textSerial;

        public TextView L_ItemName;
        public TextView L_Note;

        public String ItemString = "";
        /**
         * Trimmed and appended after the item name, separated by a space, in the first column.
         */
        public String ItemUnit = "";
        public String ItemId = "";

        /**
         * Its tag, when set, is preferred over text2's text as barcode content if
         * EnableItemUnitEquiv is on.
         */
        public Spinner Spin_Unit;
        public LinearLayout LayColor;
        public Spinner Spin_Color;
    }

    /**
     * Its text is printed in the account row; the view also posts error messages back to the UI
     * thread.
     */
    private AutoCompleteTextView AccName;
    /**
     * Label's text becomes the full-width title row above the column headers; txt_Total's text is
     * parsed for the total cell.
     */
    private TextView Label, txt_Total;
    /**
     * Used only to look up the account id for the balance block, separately from the text shown in
     * AccName.
     */
    String accname;

    /**
     * Writes the PDF to pdfShare.GetPath(context) and shares it. A sharetype of 0 or 1 sends to
     * WhatsApp and any other value to a general share; only 1 marks the file as a photo. If the
     * failure message contains "Permission denied", nothing is shared and permissions are
     * requested again.
     */
    public void CreatePdfAndShare(final int sharetype) {
        ManagePermissions.CheckPermissions(OrdersForm.this, null);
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
            for (int i = 0; i < count - 5; i++) {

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
            ShouldBePhrase = ((TextView) findViewById(R.id.textView41)).getText().toString();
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
            Functions.CheckPermissions(OrdersForm.this, null);
        } else {
            // sharetype 0 sends a PDF to WhatsApp, 1 sends a photo-type file to WhatsApp, and any
            // other value offers the PDF to any app.
            pdfShare.Share(context, path, sharetype == 1 || sharetype == 0 ? pdfShare.ShareType.WhatsApp : pdfShare.ShareType.ShareAny,
                    sharetype == 1 ? pdfShare.FileType.Photo : pdfShare.FileType.Pdf);
            // Set only after the share request is issued.
            ProccedEnd = true;
        }
    }

}
