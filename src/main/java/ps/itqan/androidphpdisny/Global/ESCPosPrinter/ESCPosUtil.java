/*
 * Draws receipt pieces onto an Android Canvas and turns bitmaps into ESC/POS printer bytes. Each
 * draw method takes a y position and returns the y where the next piece should start, so a caller
 * can chain a logo, tables and text down one canvas. They also change the typeface of the Paint
 * passed in (WriteText also sets its alignment and size), and those settings stay after the call.
 * Table columns are laid out from the right margin leftward, so the first header is the rightmost
 * column. printBitmap sends a finished bitmap over Bluetooth as GS v 0 raster stripes on its own
 * thread, while bitmapToESC and decodeBitmap only build ESC * bit-image byte arrays.
 */
package ps.itqan.androidphpdisny.Global.ESCPosPrinter;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;

public class ESCPosUtil {


    /**
     * Returns a fixed 100 whenever the header logo file exists and 0 otherwise; it does not read
     * the configured logo size that AddLogo uses, so the space AddLogo takes (h + 10) can differ
     * from this value.
     */
    public static int LogoHeight(Context context) {

        File hDir  = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Header");
        File black =new File(hDir, "black.png");
        if (black.exists()) {

            return 100;
        }

        return 0;
    }

    /**
     * Draws the header logo centred at startY and returns the y below it; with no logo file, or
     * when an exception is thrown before the draw (bad option text, undecodable file), it returns
     * startY unchanged.
     */
    public static int AddLogo(Context context,Canvas canvas,int startY,int printerWidth) {


        int y = startY;

        File hDir  = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Header");
        File black =new File(hDir, "black.png");

        try {
            if (black.exists()) {
                Bitmap bg = BitmapFactory.decodeFile(black.getAbsolutePath());
                String wxh = SystemOptions.retreiveSystemOptions("Logo-Width-Height");
                // The option is read as "W-H", so "200-100" gives w = 200 and h = 100; a value
                // with no dash or non-numeric parts throws and skips the logo.
                String[] out = wxh.split("-");
                int w = Integer.parseInt(out[0]);
                int h = Integer.parseInt(out[1]);


                // draw bg bitmap
                int bgX = ( printerWidth - w) / 2;
                int bgY = y;
                // Centring example: printerWidth 576 and w 200 give bgX = 188; a logo wider than
                // the printer gets a negative x and is clipped on both sides.
                canvas.drawBitmap(Bitmap.createScaledBitmap(bg, w, h, true), bgX, bgY, null);
                // Leaves a 10 pixel gap below the logo before the next piece.
                y += h + 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return y;
    }

    /**
     * One main-table row. A non-empty subRows makes drawTableNested draw a nested table under the
     * row, but that table draws nothing if subHeader is null or empty. subColPercents must have at
     * least one entry per subHeader entry.
     */
    public static class EscTableRow {
        public String[] cells;

        // optional nested table
        public String[] subHeader;
        public List<String[]> subRows;
        public float[] subColPercents;
    }


    /**
     * Draws a bordered table with a header row, where any row may carry a nested table directly
     * beneath it, and returns a y half a row below the last line. Only horizontal lines and the
     * two outer verticals belong to this table; columns get no divider lines here.
     */
    public static int drawTableNested(
            Canvas canvas,
            Paint paint,
            Paint linePaint,
            int startY,
            int printerWidth,
            String[] headers,
            List<EscTableRow> rows,
            float[] colPercents,
            Typeface headerFont,
            int rowHeight
    ) {

        // Text padding is 1% of the printer width but never below 4, e.g. 5.76 at width 576 and 4
        // at width 384.
        float TEXT_H_PADDING = Math.max(4, printerWidth * 0.010f);

        int MARGIN_RIGHT = 10;
        int MARGIN_LEFT  = 10;
        int tableWidth = printerWidth - MARGIN_LEFT - MARGIN_RIGHT;

        int colCount = headers.length;
        int[] colWidths = new int[colCount];
        int used = 0;

        for (int i = 0; i < colCount; i++) {
            colWidths[i] = Math.round(tableWidth * colPercents[i]);
            used += colWidths[i];
        }

        // The last column absorbs the rounding remainder, so the widths always add up to
        // tableWidth; for example, three 1/3 columns of 556 round to 185 each, and the last
        // becomes 186.
        colWidths[colCount - 1] += tableWidth - used;

        // colRight[i] is the right edge of column i, starting at the right margin and stepping
        // left. Because the widths sum to tableWidth, colRight[colCount] always ends at
        // MARGIN_LEFT.
        int[] colRight = new int[colCount + 1];
        colRight[0] = printerWidth - MARGIN_RIGHT;

        for (int i = 1; i <= colCount; i++) {
            colRight[i] = colRight[i - 1] - colWidths[i - 1];
        }

        int y = startY;
        int left  = MARGIN_LEFT;
        int right = printerWidth - MARGIN_RIGHT;

        // ===== Outer top
        canvas.drawLine(left, y, right, y, linePaint);
        // The header baseline sits at y - 8, inside the band between the top line and the line
        // drawn at the new y.
        y += rowHeight;

        // ===== Header
        paint.setTypeface(headerFont);
        for (int i = 0; i < headers.length; i++) {
            // The x is just inside the column's right edge. Text stays within its column only if
            // the caller's paint is right-aligned, because this method never sets alignment.
            canvas.drawText(headers[i], colRight[i] - 2 - TEXT_H_PADDING, y - 8, paint);
        }
        canvas.drawLine(left, y, right, y, linePaint);

        // ===== Data
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

        for (EscTableRow row : rows) {

            y += rowHeight;

            // ---- Main row
            for (int i = 0; i < headers.length && i < row.cells.length; i++) {

                // Cells past the header count are ignored, and a row with fewer cells leaves its
                // leftmost columns blank. Each cell is cut with an ellipsis to the column width
                // minus 4 and the padding.
                String text = truncateToFit(
                        paint,
                        row.cells[i],
                        colWidths[i] - 4 - TEXT_H_PADDING
                );

                canvas.drawText(text, colRight[i] - 2 - TEXT_H_PADDING, y - 8, paint);
            }

            canvas.drawLine(left, y, right, y, linePaint);

            // ===============================
            // NESTED SUB TABLE (FIT TO PARENT)
            // ===============================
            if (row.subRows != null && !row.subRows.isEmpty()) {

                // The nested table shrinks the text and changes the typeface, so both are saved
                // here and restored after it returns.
                float oldTextSize  = paint.getTextSize();
                Typeface oldFont   = paint.getTypeface();

                // smaller text for nested table
                paint.setTextSize(oldTextSize * 0.90f);
                paint.setTypeface(Typeface.create(oldFont, Typeface.NORMAL));

                // The nested table starts at this row's bottom line, uses a row height 5 smaller,
                // and spans MARGIN_LEFT to printerWidth - MARGIN_LEFT. Because both margins are
                // 10, that span matches the parent's edges. Its returned y becomes the new bottom
                // of the parent table.
                y = drawSubtableInside(
                        canvas,
                        paint,
                        linePaint,
                        y,
                         printerWidth ,
                        MARGIN_LEFT,      // same left margin as the parent table
                        row.subHeader,
                        row.subRows,
                        row.subColPercents,
                        headerFont,
                        rowHeight - 5
                );

                paint.setTextSize(oldTextSize);
                paint.setTypeface(oldFont);
            }
        }

        // ===== Outer left & right (same as main table)
        canvas.drawLine(left,  startY, left,  y, linePaint);
        canvas.drawLine(right, startY, right, y, linePaint);

        return y + rowHeight / 2;
    }

    /**
     * Draws a header line, row lines and inner column dividers between the given left edge and its
     * mirror on the right, then returns the y of its last line. Null or empty headers return y
     * untouched, and rows must not be null.
     */
    private static int drawSubtableInside(
            Canvas canvas,
            Paint paint,
            Paint linePaint,
            int y,
            int printerWidth,
            int parentLeft,
            String[] headers,
            List<String[]> rows,
            float[] colPercents,
            Typeface headerFont,
            int rowHeight
    ) {

        if (headers == null || headers.length == 0) {
            return y;
        }

        int left  = parentLeft;
        // The right edge mirrors the left margin: with width 576 and parentLeft 10, the table
        // spans 10 to 566, which is 556 wide.
        int right = printerWidth - parentLeft;
        int width = right - left;

        int colCount = headers.length;
        int[] colWidths = new int[colCount];
        int used = 0;

        for (int i = 0; i < colCount; i++) {
            colWidths[i] = Math.round(width * colPercents[i]);
            used += colWidths[i];
        }

        colWidths[colCount - 1] += width - used;

        int[] colRight = new int[colCount + 1];
        colRight[0] = right;

        for (int i = 1; i <= colCount; i++) {
            colRight[i] = colRight[i - 1] - colWidths[i - 1];
        }

        // With a rowHeight of 35, the header baseline lands at y + 22.5 and the header line at y +
        // 40.
        int textY = y + 5;       // small white space above header


        // ===== Header
        paint.setTypeface(headerFont);
        for (int i = 0; i < colCount; i++) {
            canvas.drawText(headers[i],
                    colRight[i] - 6,
                    textY + rowHeight / 2f,
                    paint);
        }
        textY += rowHeight ;
        // ===== Header bottom line
        canvas.drawLine(left, textY, right, textY, linePaint);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

        // ===== Data rows
        for (String[] row : rows) {

            textY += rowHeight;

            for (int i = 0; i < colCount && i < row.length; i++) {

                String text = truncateToFit(
                        paint,
                        row[i],
                        colWidths[i] - 8
                );

                // Text is cut to the column width minus 8 and drawn 6 pixels inside the right
                // edge; it depends on right alignment just as the parent table does.
                canvas.drawText(text, colRight[i] - 6, textY - 8, paint);
            }

            canvas.drawLine(left, textY, right, textY, linePaint);
        }

        // ===== Vertical grid lines (ONLY between columns)
        for (int i = 1; i < colCount; i++) {

            // Dividers are recomputed from the float percentages, not from colRight, so they can
            // be off by less than a pixel. For example, with a third of 556, the divider is at
            // 380.67 while colRight[1] is 381.
            float x = right;
            for (int j = 0; j < i; j++) {
                x -= width * colPercents[j];
            }

            // Each divider runs from the parent row line at y down to the last row line.
            canvas.drawLine(x, y, x, textY, linePaint);
        }

        // IMPORTANT: no outer left / right borders here
        // Parent table already owns them

        return textY;
    }


    // -------------------------------------------------------------
    // Helper to truncate text with "…" if too long for column
    // -------------------------------------------------------------
    private static String truncateToFit(Paint paint, String text, float maxWidth) {
        // Text that fits is returned as is. Otherwise characters are dropped from the end until
        // the text plus the ellipsis fits, and if even the ellipsis alone is too wide, the loop
        // stops at empty text and returns just the ellipsis.
        if (paint.measureText(text) <= maxWidth) return text;

        String ellipsis = "…";
        while (paint.measureText(text + ellipsis) > maxWidth && text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }


    /**
     * The header text is drawn above startY (baseline startY - 8) and the first line sits at
     * startY. The widths get no remainder correction, so the leftmost column edge can miss the
     * left margin by the rounding error.
     */
    public static int drawSimpleTable(
            Canvas canvas,
            Paint paint,
            Paint linePaint,
            int startY,
            int printerWidth,
            String[] headers,
            List<String[]> rows,
            float[] colPercents,
            Typeface headerFont,
            int rowHeight
    ) {

        // Padding is 1% of the printer width but at least 3, with margins of 20 on each side.
        float TEXT_H_PADDING = Math.max(3, printerWidth * 0.010f);

        int MARGIN_RIGHT =  20;
        int MARGIN_LEFT  =  20;
        int tableWidth = printerWidth - MARGIN_LEFT - MARGIN_RIGHT;

        int[] colWidths = new int[headers.length];

        for (int i = 0; i < headers.length; i++) {
            colWidths[i] = Math.round(tableWidth * colPercents[i]);
        }

        int[] colRight = new int[headers.length + 1];
        colRight[0] = printerWidth - MARGIN_RIGHT;

        for (int i = 1; i <= headers.length; i++) {
            colRight[i] = colRight[i - 1] - colWidths[i - 1];
        }

        int y = startY;

        int left  = MARGIN_LEFT;
        int right = printerWidth - MARGIN_RIGHT;

        // ===== Header text
        paint.setTypeface(headerFont);
        for (int i = 0; i < headers.length; i++) {
            canvas.drawText(headers[i], colRight[i] - 3 - TEXT_H_PADDING, y - 8, paint);
        }

        // ===== Top line
        canvas.drawLine(left, y, right, y, linePaint);

        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

        // ===== Data rows
        for (String[] row : rows) {

            y += rowHeight;

            for (int i = 0; i < headers.length && i < row.length; i++) {

                String text = truncateToFit(
                        paint,
                        row[i],
                        colWidths[i] - 6 - TEXT_H_PADDING
                );

                canvas.drawText(text, colRight[i] - 3 - TEXT_H_PADDING, y - 8, paint);
            }

            canvas.drawLine(left, y, right, y, linePaint);
        }

        // ===== Outer Left & Right Lines
        canvas.drawLine(left,  startY - rowHeight, left,  y, linePaint);
        canvas.drawLine(right, startY - rowHeight, right, y, linePaint);


        // Returns half a row below the last row line.
        return y + rowHeight /2;
    }



    /**
     * Widths come from the table width, then any rounding difference goes into the last
     * column. At 576 with four 0.25 columns: 139 each, diff 556-556 = 0, so the last column is
     * 139.
     */
    public static int drawTable(
            Canvas canvas,
            Paint paint,
            Paint linePaint,
            int startY,
            int printerWidth,
            String[] headers,
            List<String[]> rows,
            float[] colPercents,
            Typeface headerFont,
            int rowHeight
    ) {

        // Padding is 1% of the printer width but at least 4, inside 10 pixel margins.
        float TEXT_H_PADDING = Math.max(4, printerWidth * 0.010f);

        // margins
        int RIGHT_MARGIN = 10;
        int LEFT_MARGIN  = 10;

        int tableContentWidth = printerWidth - LEFT_MARGIN - RIGHT_MARGIN;

        // --- convert percentages → column widths
        int[] colWidths = new int[headers.length];
        int totalCalc = 0;

        for (int i = 0; i < headers.length; i++) {
            int w = Math.round(colPercents[i] * tableContentWidth);
            colWidths[i] = w;
            totalCalc += w;
        }

        // exact fit to table width
        int diff = tableContentWidth - totalCalc;
        if (diff != 0) {
            // Another case: width 364 with 0.35, 0.35 and 0.3 rounds to 127, 127 and 109, a sum of
            // 363, so the last column becomes 110.
            colWidths[headers.length - 1] += diff;
        }

        // compute column positions
        int[] colX = new int[headers.length + 1];
        // colX runs right to left like colRight in the other tables; colX[headers.length] always
        // equals LEFT_MARGIN after the remainder correction.
        colX[0] = printerWidth - RIGHT_MARGIN;  // right edge

        for (int i = 1; i <= headers.length; i++) {
            colX[i] = colX[i - 1] - colWidths[i - 1];
        }

        int y = startY;
        int rowCount = rows.size();

        int left   = LEFT_MARGIN;
        int right  = printerWidth - RIGHT_MARGIN;

        // ---- table top line ----
        canvas.drawLine(left, y, right, y, linePaint);
        // The header band lies between the top line and the line drawn at this new y, with its
        // baseline 8 above that line.
        y += rowHeight;

        // ---- header text ----
        paint.setTypeface(headerFont);
        for (int i = 0; i < headers.length; i++) {
            canvas.drawText(
                    headers[i],
                    colX[i] - 1 - TEXT_H_PADDING,
                    y - 8,
                    paint
            );
        }

        // ---- header bottom line ----
        canvas.drawLine(left, y, right, y, linePaint);

        // ---- main rows ----
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));

        for (String[] row : rows) {
            y += rowHeight;

            for (int i = 0; i < headers.length; i++) {

                // Missing cells leave a blank column, and cells beyond the header count are never
                // drawn.
                if (i < row.length) {
                    String text = row[i];
                    // Same ellipsis cut as truncateToFit, with a budget of the column width minus
                    // 2 and the padding.
                    float maxW = colWidths[i] - 2 - TEXT_H_PADDING;
                    float w = paint.measureText(text);

                    if (w > maxW) {
                        String ellipsis = "…";
                        while (paint.measureText(text + ellipsis) > maxW && text.length() > 0) {
                            text = text.substring(0, text.length() - 1);
                        }
                        text = text + ellipsis;
                    }

                    canvas.drawText(text, colX[i] - 1 - TEXT_H_PADDING, y - 8, paint);
                }
            }

            canvas.drawLine(left, y, right, y, linePaint);
        }

        int tableBottom = y;

        // ---- vertical outer lines ----
        canvas.drawLine(left, startY, left, tableBottom, linePaint);
        canvas.drawLine(right, startY, right, tableBottom, linePaint);

        // ---- vertical inner lines ----
        for (int i = 1; i < headers.length; i++) {

            // compute boundary position using percentages
            float boundary = right;

            for (int j = 0; j < i; j++) {
                // Uses the same tableContentWidth-based percents as colWidths, so lines match colX up
                // to rounding.
                boundary -= colPercents[j] * tableContentWidth;
            }

            canvas.drawLine(boundary, startY, boundary, tableBottom, linePaint);
        }

        // Returns half a row below the last row line.
        return y + rowHeight / 2;
    }




    /**
     * Sets the alignment, typeface and size on the shared paint, which stay for later drawing,
     * then draws at x = availableWidth - size. For example, 576 and 10 with RIGHT end the text at
     * 566, while 576 and 288 with CENTER centre it.
     */
    public static void WriteText(
            Canvas canvas,
            Paint paint,
            Paint.Align align,
            int y,
            int availableWidth,
            int size,
            String text,
            Typeface typeface,
            int textSize
    ) {

        paint.setTextAlign(align);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        canvas.drawText(text, availableWidth - size, y, paint);

    }

    /**
     * Scales to the exact printer width and keeps the aspect ratio: 800x600 scaled to 384 gives a
     * ratio of 0.48 and a height of 288, with the height truncated.
     */
    public static Bitmap scaleToPrinterWidth(Bitmap bitmap, int printerWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) printerWidth / width;
        int newHeight = (int) (height * ratio);
        return Bitmap.createScaledBitmap(bitmap, printerWidth, newHeight, true);
    }

    /**
     * Returns at once and does the connect, send and close on a new thread. Failures there are
     * caught and shown as a toast, not thrown, and the bitmap is read only after this returns.
     */
    public static void printBitmap(Context context, String mac, Bitmap bitmap) throws IOException {

        new Thread(() -> {

            BluetoothSocket socket = null;
            OutputStream os = null;

            try {
                // =========================
                // 1️⃣ CONNECT TO PRINTER
                // =========================
                socket = Bluetooth.connectToPrinter(mac);
                os = socket.getOutputStream();

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Eight pixels per byte, rounded up: 384 gives 48 and 385 gives 49.
                int widthBytes = (width + 7) / 8;
                int maxStripeHeight = 256;

                // =========================
                // 2️⃣ PRINT IN SAFE CHUNKS
                // =========================
                for (int y = 0; y < height; y += maxStripeHeight) {

                    // Each stripe of at most 256 rows gets its own GS v 0 header, so 600 rows go
                    // out as 256, 256 and 88.
                    int stripeHeight = Math.min(maxStripeHeight, height - y);

                    // GS v 0
                    os.write(new byte[]{0x1D, 0x76, 0x30, 0x00});

                    // The row byte count and then the stripe height follow, each as a low byte
                    // then a high byte.
                    os.write(widthBytes & 0xFF);
                    os.write((widthBytes >> 8) & 0xFF);

                    os.write(stripeHeight & 0xFF);
                    os.write((stripeHeight >> 8) & 0xFF);

                    // Pixel data
                    for (int row = 0; row < stripeHeight; row++) {

                        for (int x = 0; x < widthBytes; x++) {

                            int b = 0;

                            for (int bit = 0; bit < 8; bit++) {

                                // The leftmost pixel goes in the high bit. Bits past the bitmap
                                // width stay 0 and print blank.
                                int pixelX = x * 8 + bit;
                                int pixelY = y + row;

                                if (pixelX < width && pixelY < height) {

                                    int color = bitmap.getPixel(pixelX, pixelY);

                                    // Gray is the plain RGB average with alpha ignored, so a fully
                                    // transparent pixel whose RGB is 0 counts as dark and prints.
                                    int gray = (
                                            (color >> 16 & 0xFF) +
                                                    (color >> 8 & 0xFF) +
                                                    (color & 0xFF)
                                    ) / 3;

                                    if (gray < 128) {
                                        b |= (1 << (7 - bit));
                                    }
                                }
                            }

                            os.write(b);
                        }
                    }

                    // Flush & Pause
                    os.flush();
                    // Each stripe is flushed and followed by a 30 ms pause, so 600 rows add about
                    // 90 ms.
                    Thread.sleep(30);
                }

                // =========================
                // 3️⃣ FEED + RESET
                // =========================
                byte[] feedAndCut = {
                        0x1B, 0x64, 0x02,  // feed lines
                        0x1B, 0x40         // ESC @
                };

                // Feeds 2 lines and then resets the printer with ESC @.
                os.write(feedAndCut);
                os.flush();

                // =========================
                // 4️⃣ UI FEEDBACK
                // =========================
                new Handler(context.getMainLooper()).post(() ->
                        Toast.makeText(context, "Invoice sent to printer", Toast.LENGTH_SHORT).show()
                );

            } catch (Exception e) {

                e.printStackTrace();

                // Toasts are posted to the main looper because this runs on the worker thread; a
                // null exception message shows as "Print failed: null".
                new Handler(context.getMainLooper()).post(() ->
                        Toast.makeText(context,
                                "Print failed: " + e.getMessage(),
                                Toast.LENGTH_LONG).show()
                );

            } finally {

                // Close errors are swallowed so one failed close does not hide the print result.
                try {
                    if (os != null) os.close();
                    if (socket != null) socket.close();
                } catch (Exception ignored) {}
            }

        }).start();
    }

    /**
     * Emits one ESC * line per 24-row band. The sizing is 5 header bytes plus widthBits * 3 + 6 per
     * band: 384x100 needs (1152+6)*5+5 = 5795 bytes.
     */
    public static byte[] bitmapToESC(Bitmap bitmap) {
        int widthBits = bitmap.getWidth();
        int heightLines = bitmap.getHeight();
        int widthBytes = (widthBits + 7) / 8;

        // 5 header bytes, then per line: 5 command bytes + data + line feed
        byte[] buffer = new byte[(widthBits * 3 + 6) * ((heightLines + 23) / 24) + 5];
        // Each band writes 5 command bytes, widthBits * 3 data bytes and a line feed, so pos ends
        // exactly at the allocated size.
        int pos = 0;

        // Initialize printer
        buffer[pos++] = 0x1B;
        buffer[pos++] = 0x40;

        // Line spacing = 0
        buffer[pos++] = 0x1B;
        buffer[pos++] = 0x33;
        buffer[pos++] = 0x00;

        // Bands of 24 rows: 100 rows give y = 0, 24, 48, 72 and 96, which is five bands, the last
        // one mostly blank.
        for (int y = 0; y < heightLines; y += 24) {
            // ESC * 33
            buffer[pos++] = 0x1B;
            buffer[pos++] = 0x2A;
            buffer[pos++] = 33;
            // nL and nH carry the dot count, e.g. 384 gives 128 and 1.
            buffer[pos++] = (byte) (widthBits % 256);
            buffer[pos++] = (byte) (widthBits / 256);

            for (int x = 0; x < widthBits; x++) {
                // Each column gives 3 bytes covering rows y..y+7, y+8..y+15 and y+16..y+23, with
                // the top row of each group in the high bit; rows past the bottom stay 0.
                for (int k = 0; k < 3; k++) {
                    byte b = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int yy = y + k * 8 + bit;
                        if (yy < heightLines) {
                            int color = bitmap.getPixel(x, yy);
                            // Uses the plain RGB average, unlike decodeBitmap, so pure green
                            // (0,255,0) gives 85 and prints.
                            int gray = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
                            if (gray < 128) b |= (1 << (7 - bit));
                        }
                    }
                    buffer[pos++] = b;
                }
            }

            // Line feed
            buffer[pos++] = 0x0A;
        }

        // Since pos equals the buffer length, this copy has the same size as the buffer.
        return Arrays.copyOf(buffer, pos);
    }

    /**
     * Sends one ESC * line per 24-row band, each column covering rows y..y+23. Pixels outside the
     * bitmap count as white and print blank.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        // Differs from bitmapToESC in three ways: no ESC @ reset, the width padded up to a
        // multiple of 8, and luminance weighting instead of a plain average.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        List<Byte> bytesList = new ArrayList<>();

        // Calculate padding for 8-bit boundary
        int widthBytes = (width + 7) / 8;
        // 385 pixels give 49 bytes and 392 columns, and the 7 extra columns are sent as white.
        int widthBits = widthBytes * 8;
        int padding = (8 - width % 8) % 8;

        // Set line spacing
        bytesList.add((byte) 0x1B); // ESC
        bytesList.add((byte) 0x33); // '3'
        bytesList.add((byte) 0x00); // Line spacing = 0

        for (int y = 0; y < height; y += 24) {
            bytesList.add((byte) 0x1B); // ESC
            bytesList.add((byte) 0x2A); // '*'
            bytesList.add((byte) 33);   // Bit image mode: 24-dot double-density
            // Carries widthBits, matching the widthBits*3 data bytes per line; 384 wide gives
            // nL=128, nH=1 and 1152 data bytes.
            bytesList.add((byte) (widthBits % 256));
            bytesList.add((byte) (widthBits / 256));

            for (int x = 0; x < widthBits; x++) {
                int for_v = 0;

                // The 24 rows of one column are packed into 3 bytes, one byte emitted after every
                // 8th row, with the top row of each group in the high bit.
                for (int v = 0; v < 24; v++) {
                    int y1 = y + v;

                    int color = Color.WHITE;

                    // Safe pixel fetching
                    if (x < width && y1 < height) {
                        color = bitmap.getPixel(x, y1);
                    }

                    // Weighted luminance: pure green (0,255,0) gives 149 and stays blank here,
                    // while pure red gives 76 and prints.
                    if ((int) (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) < 128) {
                        for_v |= (1 << (7 - (v % 8)));
                    }

                    if (v % 8 == 7) {
                        bytesList.add((byte) for_v);
                        for_v = 0;
                    }
                }
            }
            bytesList.add((byte) 0x0A); // Line feed
        }

        // Convert List<Byte> to byte[]
        byte[] bytes = new byte[bytesList.size()];
        for (int i = 0; i < bytesList.size(); i++) {
            bytes[i] = bytesList.get(i);
        }
        return bytes;
    }

}
