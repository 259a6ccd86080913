/*
 * Turns reports, receipts and labels into printer command text and sends it to a printer over a
 * Bluetooth RFCOMM serial socket. Older layouts write '!'-headed text blocks that end in PRINT.
 * Newer ones collect rows as four-string arrays {text, position, font size, mode}, or as pairs of
 * such a row and a gap, and print_centered_arabic, custom_print_centered_arabic or
 * print_centered_arabic_ZQ521 render them to ZPL through the center_line helpers. Each Bluetooth
 * printing method either starts its own thread that cancels discovery, connects an insecure
 * socket, pauses one second, writes and closes through closeSocket in finally, or hands its rows
 * to PrintMe1 or PrintMeCustom, which do that.
 */
package ps.itqan.androidphpdisny.Classes.OtherClasses;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.adapters.ListAdapter;
import ps.itqan.androidphpdisny.orders.OrdersForm;

/**
 * Every field and method is static. The layout constants, the ZPL prologues and the dots bit set
 * are therefore shared by all callers and by every print thread running at the same time.
 */
public class Bluetooth {

    public static byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A, 33, -128, 0};

    public static byte[] SET_LINE_SPACING_24 = new byte[]{0x1B, 0x33, 24};

    public static byte[] SET_LINE_SPACING_30 = new byte[]{0x1B, 0x33, 30};

    public static byte[] FEED_LINE = new byte[]{10};

    /**
     * Blank text block: a TEXT command with no data, then PRINT. The text-mode layouts append it
     * between sections and at the end to leave an empty strip instead of running straight into the
     * next block.
     */
    static String empty = "! 0 200 200 50 1\r\nTEXT 5 0 310 0 \r\nPRINT\r\n";

    static String header1 = "! U1 setvar \"device.languages\" \"zpl\"\n" +
            "! U1 setvar \"media.type\" \"mark\"\n" +
            "! U1 setvar \"media.sense_mode\" \"bar\"\n" +
            "^XA^LRN^CI0^XZ\n" +
            "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n" +
            "^XA\n" +
            "^XZ\n" +
            "^XA\n" +
            "\n" +
            "^PA1,1,1,1^FS ^FX Enables Advanced Text ^FS";

    /**
     * ZPL prologue used only by print_centered_arabic_ZQ521 for item labels. It switches the
     * printer to ZPL with label media and bar sensing, selects UTF-8 with ^CI28 and binds font Z
     * to a stored font file. It ends on an open ^XA that the emitted fields and the footer then
     * close. It holds no (Width) token, so the replace call made on it returns it unchanged.
     */
    static String header2 = "! U1 setvar \"device.languages\" \"zpl\"\n" +
            "! U1 setvar \"media.type\" \"label\"\n" +
            "! U1 setvar \"media.sense_mode\" \"bar\"\n" +
            "^XA^LRN^CI28^XZ\n" +
            "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n" +
            "^XA\n" +
            "^XZ\n" +
            "^XA\n" +
            "\n" +
            "^PA1,1,1,1^FS ^FX Enables Advanced Text ^FS";

    /**
     * ZPL prologue for the receipt and report layouts on continuous journal media. The (Width)
     * token inside ^LL is replaced with the computed label length; that length is set in its own
     * ^XA..^XZ format, and the final ^XA then opens the label that the rows fill. Its ^CI0 does
     * not govern field text, because every text field from center_line switches to ^CI28 itself.
     */
    static String header = "! U1 setvar \"device.languages\" \"zpl\"\n" +
            "! U1 setvar \"media.type\" \"journal\"\n" +
            "! U1 setvar \"ezpl.media_type\" \"continuous\"\n" +
            "^XA^LRN^CI0^XZ\n" +
            "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n" +
            "^XA\n" +
            "^LL(Width)^XZ\n" +
            "^XA\n" +
            "\n" +
            "^PA1,1,1,1^FS ^FX Enables Advanced Text ^FS";

    /**
     * Closes the label opened by the last ^XA of a prologue. ^PQ1 asks for one copy, so a method
     * that wants two copies, such as Conjestion, writes the whole label twice.
     */
    static String footer = "^PQ1\n" +
            "^XZ";

    /**
     * Printable width in dots assumed by the centring maths. A "C" row starts at (700 - estimated
     * text width) / 2, and an "L" row starts at 700 - estimated width, so that its text ends at
     * the edge.
     */
    static int page_width = 700;

    /**
     * Estimated dot width of one character; no font metrics are involved. A 20-character string
     * counts as 20 × 13.7 = 274 dots, so a centred row starts at round((700 - 274) / 2) = 213.
     */
    static double font_width = 13.7;

    /**
     * Result of the last convertBitmap call: bit y × width + x is set when that pixel is dark.
     * Each conversion replaces the whole set, so a caller must read it before converting another
     * bitmap.
     */
    public static BitSet dots;

    /**
     * Connects on the caller's thread and returns an open socket, which the caller must close. An
     * insecure (unauthenticated) RFCOMM socket is tried first. When its connect fails, that socket
     * is closed and a secure one is tried, and an IOException from this second attempt is thrown
     * to the caller.
     */
    public static BluetoothSocket connectToPrinter(String Bsid) throws IOException {
        BluetoothSocket socket = null;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Bsid);
        // The standard Bluetooth Serial Port Profile UUID; every method here that opens a socket
        // uses this same value.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        try {
            socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            socket.connect();
        } catch (IOException e) {
            // If creating the insecure socket threw, socket is still null here, and closeSocket
            // ignores null. Otherwise the failed socket is released before the second one is made.
            closeSocket(socket);
            socket = device.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
        }
        return socket;
    }

    /**
     * Best-effort close, used by every print thread's finally block, often after the thread has
     * already closed the socket itself. A null socket is ignored, and an IOException from close is
     * discarded so that it cannot escape the finally block.
     */
    private static void closeSocket(BluetoothSocket socket) {
        if (socket == null)
            return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Prints an account-money slip in the '!'-block text format. Eios is split on SEPR2: record 0
     * is the boxed title, records 1 to n-2 are three-cell rows split on SEPD2 and placed at x 30,
     * 260 and 390, and the last record is a two-cell totals row. Example: four records give a
     * title, two detail rows and one totals row. The slip is built and written on a new thread, so
     * the call returns at once.
     */
    public static void General_All(String Eios, String PrinterBsid) {
        final String s = Eios;
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterBsid;
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                // Declared outside try so that finally can close it whichever step failed,
                // including a failed connect.
                BluetoothSocket BAS = null;
                try {
                    // Discovery is stopped before connecting, because an active scan slows down an
                    // RFCOMM connect.
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    // A socket fresh from createInsecureRfcommSocketToServiceRecord is not yet
                    // connected, so this branch runs on every call. The one-second sleep therefore
                    // always comes between connect and the first write.
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    // SEPR2 + "" turns the separator into a String, and split reads it as a
                    // regular expression.
                    String[] Dy = s.split(AndVars.SEPR2 + "");

                    String arrabicLogoText = "! 0 200 200 50 1\r\nSETSP 5\r\nTEXT 5 2 120 0 Account Money\r\nPRINT\r\n" + empty;
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 Date : " + Functions.DateNow()
                            + "\r\nTEXT 5 0 335 0 Time :" + Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM()) + "\r\nPRINT\r\n";
                    // PAGE-WIDTH and BOX frame the title Dy[0] inside this block; it is the only
                    // record that is not split into cells.
                    arrabicLogoText += "! 0 200 200 50 1\r\nPAGE-WIDTH 700\r\nBOX 25 0 500 45 3\r\nTEXT 5 0 35 12 " + Dy[0] + "\r\nPRINT\r\n";
                    arrabicLogoText += empty;

                    Dy[1].split(AndVars.SEPD2);

                    int I;
                    for (I = 1; I < Dy.length - 1; I++) {
                        String[] Details = Dy[I].split(AndVars.SEPD2);
                        arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + Details[0] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 260 0 " + Details[1] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 390 0 " + Details[2] + "\r\n";
                        arrabicLogoText += "PRINT\r\n";
                    }

                    // Totals row: two cells placed under the second and third detail columns (x
                    // 260 and 390), so they line up with the amounts above them.
                    String[] Details = Dy[I].split(AndVars.SEPD2);
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 260 0 " + Details[0] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 390 0 " + Details[1] + "\r\n";
                    arrabicLogoText += "PRINT\r\n";

                    arrabicLogoText += empty;
                    arrabicLogoText += empty;

                    // The whole slip goes out in one write. String.getBytes() uses the platform
                    // charset, which on Android is UTF-8.
                    os.write(arrabicLogoText.getBytes());

                    // Stream and socket are closed here on success. The finally block closes again
                    // on every path, this one included.
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    // Runs on success too, after the explicit close above; closeSocket swallows
                    // any IOException from closing a second time.
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Prints a five-column account slip. Eios is split on SEPR2: record 0 is the boxed title,
     * record 1 the five column titles, records 2 to n-2 five-cell rows, and the last record a
     * three-cell totals row under the last three columns (x 265, 340, 420). At least three records
     * are needed. With two, the totals step reads Dy[2] and throws an exception that neither catch
     * clause handles.
     */
    public static void General_One(String Eios, String PrinterBsid) {
        final String s = Eios;
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterBsid;
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    String[] Dy = s.split(AndVars.SEPR2 + "");

                    String arrabicLogoText = "! 0 200 200 50 1\r\nSETSP 5\r\nTEXT 5 2 120 0 Account Money\r\nPRINT\r\n" + empty;
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 Date : " + Functions.DateNow()
                            + "\r\nTEXT 5 0 335 0 Time :" + Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM()) + "\r\nPRINT\r\n";
                    arrabicLogoText += "! 0 200 200 50 1\r\nPAGE-WIDTH 700\r\nBOX 25 0 500 45 3\r\nTEXT 5 0 35 12 " + Dy[0] + "\r\nPRINT\r\n";
                    arrabicLogoText += empty;

                    // The title row puts column two at x 160, while data rows put it at x 120; the
                    // other four positions match.
                    String[] Titles = Dy[1].split(AndVars.SEPD2);
                    arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + Titles[0] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 160 0 " + Titles[1] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 265 0 " + Titles[2] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 340 0 " + Titles[3] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 420 0 " + Titles[4] + "\r\n";
                    arrabicLogoText += "PRINT\r\n";

                    int I;
                    for (I = 2; I < Dy.length - 1; I++) {
                        String[] Details = Dy[I].split(AndVars.SEPD2);
                        arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + Details[0] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 120 0 " + Details[1] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 265 0 " + Details[2] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 340 0 " + Details[3] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 420 0 " + Details[4] + "\r\n";
                        arrabicLogoText += "PRINT\r\n";
                    }

                    String[] Details = Dy[I].split(AndVars.SEPD2);
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 265 0 " + Details[0] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 340 0 " + Details[1] + "\r\n";
                    arrabicLogoText += "TEXT 5 0 420 0 " + Details[2] + "\r\n";
                    arrabicLogoText += "PRINT\r\n";

                    arrabicLogoText += empty;
                    arrabicLogoText += empty;
                    os.write(arrabicLogoText.getBytes());

                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }


    /**
     * s is a SEP-separated list read in pairs. The first pair holds the column titles, and each
     * later pair is a name and a quantity. An odd count makes IO1[I + 1] throw. "Print-QuantFooter"
     * must split into at least two fields, and "Car#-Address-To" into at least three.
     */
    public static void ItemWithQuantity(String Eios, String PrinterBsid) {
        final String s = Eios;
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterBsid;
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    // The note opens with a blank block, then two header lines from
                    // "Print-Header". A header with no second field prints an empty second line
                    // rather than failing.
                    String arrabicLogoText = "" + empty;

                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + Headers[0] + "\r\nPRINT\r\n";
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + (Headers.length > 1 ? Headers[1] : "") + "\r\nPRINT\r\n";

                    arrabicLogoText += "! 0 200 200 50 1\r\nSETSP 5\r\nTEXT 5 2 100 0 Delivery Note\r\nPRINT\r\n";

                    arrabicLogoText += empty;

                    // The operator line reads "Company-Number" and the date, and the next line
                    // reads "Delivery-Type-Counter" and the time. These option reads happen on the
                    // print thread while the slip is built.
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 Operator #" + SystemOptions.retreiveSystemOptions("Company-Number")
                            + "\r\nTEXT 5 0 350 0 " + Functions.DateNow() + "\r\nPRINT\r\n";

                    String Time = Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM());
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 DeliveryNote #" + SystemOptions.retreiveSystemOptions("Delivery-Type-Counter")
                            + "\r\nTEXT 5 0 350 0 " + Time + "\r\nPRINT\r\n";

                    // IO[0] and IO[1] share one line at x 30 and 350; IO[2] goes on its own line
                    // after the "To :" label.
                    String[] IO = SystemOptions.retreiveSystemOptions("Car#-Address-To").split("" + AndVars.SEP);
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + IO[0] + "\r\nTEXT 5 0 350 0 " + IO[1] + "\r\nPRINT\r\n";
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 To :" + IO[2] + "\r\nPRINT\r\n";

                    arrabicLogoText += empty;

                    // The first pair of s becomes the column-title row, with its second cell at x
                    // 350. The loop from index 2 prints the remaining pairs with the quantity at x
                    // 390. Example: [Item, Qty, Tea, 3, Sugar, 5] prints a title row and two item
                    // rows.
                    String[] IO1 = s.split("" + AndVars.SEP);
                    arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + IO1[0] + "\r\nTEXT 5 0 350 0 " + IO1[1] + "\r\nPRINT\r\n";

                    // The ArrayIndexOutOfBoundsException from an odd count is not caught by either
                    // catch clause. It ends the thread before the write, so nothing is printed.
                    for (int I = 2; I < IO1.length; I += 2) {
                        arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + IO1[I]
                                + "\r\nTEXT 5 0 390 0 " + IO1[I + 1] + "\r\nPRINT\r\n";
                    }

                    // A block holding only the IL line command closes the item table before the
                    // footer.
                    arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3PRINT\r\n";

                    String[] Commect = SystemOptions.retreiveSystemOptions("Print-QuantFooter").split("" + AndVars.SEP);
                    arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + Commect[0] + "\r\nTEXT 5 0 320 0 " + Commect[1] + "\r\nPRINT\r\n";

                    arrabicLogoText += empty;
                    arrabicLogoText += empty;

                    os.write(arrabicLogoText.getBytes());

                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }


    /**
     * Prints an invoice in the '!'-block format, once or twice. Eios is the customer text shown in
     * the box, and Dys is a SEP list read in groups of four, the first group being the column
     * titles. NbalOld holds the totals, RealInvType the copy mode and InvoiceId the printed
     * invoice number.
     */
    public static void pairPrinter1(String Eios, String Dys, String NbalOld, String RealInvType, String InvoiceId, String PrinterBsid) {
        final String s = Eios;
        final String s1 = Dys;
        final String NbalOld1 = NbalOld;
        final String RealInv2 = RealInvType;
        final String InvoiceId1 = InvoiceId;
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterBsid;
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);

                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }

                    OutputStream os = BAS.getOutputStream();

                    // Copy mode: "1" prints one copy marked "Original"; "2" prints one copy marked
                    // "Copy"; "3" prints two copies, the first "Original" and the second "Copy";
                    // any other value prints one copy with a blank mark.
                    String InvoiceNum = "Original";
                    int RealInvoiceType;
                    if (RealInv2.equals("1")) {
                        RealInvoiceType = 1;
                    } else if (RealInv2.equals("2")) {
                        InvoiceNum = "Copy";
                        RealInvoiceType = 1;
                    } else if (RealInv2.equals("3")) {
                        RealInvoiceType = 2;
                    } else {
                        InvoiceNum = "";
                        RealInvoiceType = 1;
                    }

                    // Each pass starts from the text of the earlier passes, so after the loop
                    // FinalDy holds every copy back to back. A single write then sends them all,
                    // and nothing is sent if any pass throws.
                    String FinalDy = "";
                    for (int X = 0; X < RealInvoiceType; X++) {

                        if (X == 1) {
                            InvoiceNum = "Copy";
                        }

                        String arrabicLogoText = FinalDy + empty;

                        String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                        arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + Headers[0] + "\r\nPRINT\r\n";
                        String SecondHeader = "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + (Headers.length > 1 ? Headers[1] : "") + "\r\nPRINT\r\n";
                        // The second header line is appended twice, so it prints on two
                        // consecutive blocks.
                        arrabicLogoText += SecondHeader;
                        arrabicLogoText += SecondHeader;

                        arrabicLogoText += empty;

                        arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 Operator #" + SystemOptions.retreiveSystemOptions("Company-Number")
                                + "\r\nTEXT 5 0 350 0 " + InvoiceNum + "\r\nPRINT\r\n";
                        arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 Invoice #" + InvoiceId1
                                + "\r\nTEXT 5 0 350 0 " + Functions.DateNow() + "\r\nPRINT\r\n";
                        arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 350 0 "
                                + Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM()) + "\r\nPRINT\r\n";
                        // s is placed inside the box as one string and is not split.
                        arrabicLogoText += "! 0 200 200 50 1\r\nPAGE-WIDTH 700\r\nBOX 25 0 500 45 3\r\nTEXT 5 0 35 12 " + s + "\r\nPRINT\r\n";

                        arrabicLogoText += empty;

                        // Dys must hold a multiple of four fields. Group one prints as titles with
                        // the second column at x 200; later groups print as rows with it at x 220.
                        // A trailing partial group makes Dy[I + 1..3] throw; the catch-all below
                        // reports it, and no data is written.
                        String[] Dy = s1.split("" + AndVars.SEP);
                        arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + Dy[0] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 200 0 " + Dy[1] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 340 0 " + Dy[2] + "\r\n";
                        arrabicLogoText += "TEXT 5 0 430 0 " + Dy[3] + "\r\n";
                        arrabicLogoText += "PRINT\r\n";

                        for (int I = 4; I < Dy.length; I += 4) {
                            arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3TEXT 5 0 30 0 " + Dy[I] + "\r\n";
                            arrabicLogoText += "TEXT 5 0 220 0 " + Dy[I + 1] + "\r\n";
                            arrabicLogoText += "TEXT 5 0 340 0 " + Dy[I + 2] + "\r\n";
                            arrabicLogoText += "TEXT 5 0 430 0 " + Dy[I + 3] + "\r\n";
                            arrabicLogoText += "PRINT\r\n";
                        }

                        // Totals print only when NbalOld has more than three fields, and the block
                        // reads indexes up to 6. Seven or more fields print all three lines. Four
                        // to six fields throw ArrayIndexOutOfBoundsException, which the catch-all
                        // below takes, so nothing is printed.
                        String[] FooterTotal = NbalOld1.split("" + AndVars.SEP);
                        if (FooterTotal.length > 3) {
                            arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + FooterTotal[0] + "\r\nTEXT 5 0 340 0 " + FooterTotal[1]
                                    + "\r\nTEXT 5 0 430 0 " + FooterTotal[2] + "\r\nPRINT\r\n";
                            arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 340 0 " + FooterTotal[3] + "\r\nTEXT 5 0 430 0 " + FooterTotal[4]
                                    + "\r\nPRINT\r\n";
                            arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 340 0 " + FooterTotal[5] + "\r\nTEXT 5 0 430 0 " + FooterTotal[6]
                                    + "\r\nPRINT\r\n";
                        }

                        arrabicLogoText += "! 0 200 200 50 1\r\nIL 25 35 500 35 3PRINT\r\n";

                        // "Print-InvFooter" is padded to two parts, so a footer without a
                        // separator still prints. A value made only of separators splits to an
                        // empty array, and then InvFooter[0] throws.
                        String[] InvFooter = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                        if (InvFooter.length < 2) InvFooter = new String[]{InvFooter[0], ""};
                        arrabicLogoText += "! 0 200 200 50 1\r\nTEXT 5 0 30 0 " + InvFooter[0] + "\r\nTEXT 5 0 320 0 " + InvFooter[1]
                                + "\r\nPRINT\r\n";

                        // Three blank blocks end each copy; they keep the two copies of mode "3"
                        // apart.
                        arrabicLogoText += empty;
                        arrabicLogoText += empty;
                        arrabicLogoText += empty;

                        FinalDy = arrabicLogoText;
                    }
                    os.write(FinalDy.getBytes());
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (Exception e2) {
                    // Catches every other exception, such as the out-of-range indexes described
                    // above. The thread then ends with only a stack trace, and nothing is printed.
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    private static int getTextWidth(String text, int width, int space) {
        if (width == 0)
            width = 15;
        if (space == 0)
            space = 2;
        int Length = text.length();
        return ((Length * width) + (Length - 1) * space) / 8;
    }

    /**
     * Renders one row as ZPL fields at height y; text_columns holds {text, position, font width,
     * mode}. Position "C" centres by the font_width estimate, "L" ends the text at page_width, and
     * "R", blank or a SEPD2 list gives x 20; anything else is parsed as the x coordinate. Mode
     * "border" or "border2" (any case) draws a box, and "Line" (exact case) draws a 530-dot rule
     * 10 dots above the text. Text uses font Z, orientation I (rotated 180°), 25 dots high, with
     * the row's width.
     */
    private static String center_line(String[] text_columns, int y) {
        // Example: "Total" is 5 × 13.7 = 68.5 dots. "C" gives round((700 - 68.5) / 2) = 316, and
        // "L" gives (int) 631.5 = 631.
        double Length = text_columns[0].length() * font_width;
        String SpBar = "";
        int x;
        if (text_columns[1].equals("C")) {
            x = (int) Math.round((page_width - Length) / 2);
        } else if (text_columns[1].equals("L")) {
            x = (int) (page_width - Length);
        } else if (text_columns[1].equals("R") || text_columns[1].trim().equals("") || text_columns[1].contains(AndVars.SEPD2)) {
            x = 20;
        } else
            x = Functions.IntegerTryParse(text_columns[1]);
        // "border" draws a 530 × 40 box, 2 dots thick, at x and starting 10 above y. "border2"
        // draws a 530 × 100 box, 3 thick, fixed at x 20 and starting 65 above y.
        if (text_columns[3].toLowerCase().equals("border")) {
            SpBar = "^FO" + x + "," + (y - 10) + "^GB530,40,2,,0^FS";
        } else if (text_columns[3].toLowerCase().equals("border2")) {
            SpBar = "^FO20," + (y - 65) + "^GB530,100,3,,0^FS";
        }
        // Multi-cell row: the text is split into records on SEPR2 and each record into cells on
        // SEPD2, and cell n is drawn at the n-th SEPD2 position. Every record is drawn at the same
        // y. The position list needs at least as many entries as a record has cells, or XY[y2]
        // throws.
        if (text_columns[0].contains(AndVars.SEPD2)) {
            String[] All = text_columns[0].split(AndVars.SEPR2);
            for (int x2 = 0; x2 < All.length; x2++) {
                if (text_columns[3].equals("Line")) {
                    SpBar = "^FO" + x + "," + (y - 10) + "^GB530,0,2,,0^FS";
                }
                String[] Details = All[x2].split(AndVars.SEPD2);
                String[] XY = text_columns[1].split(AndVars.SEPD2);
                for (int y2 = 0; y2 < Details.length; y2++)
                    SpBar += "^FO" + XY[y2] + "," + (y) + "^CI28^AZI,25," + text_columns[2] + "^FD" + Details[y2] + "^FS";
            }
            return SpBar;
        } else {
            // Single-cell row: the Line rule, or else the border string (empty when there is
            // none), precedes one field at x, y. A row of empty strings therefore emits an empty
            // field and only takes up one step of vertical space.
            return (text_columns[3].equals("Line") ? "^FO" + x + "," + (y - 10) + "^GB530,0,2,,0^FS" : SpBar) + "^FO" + x + "," + y + "^CI28^AZI,25," + text_columns[2] + "^FD" + text_columns[0] + "^FS";
        }
    }

    /**
     * Lays out all rows as one label whose length is (rows + 1) × 50 dots, starting at y 50 and
     * stepping 50 per row. Example: three rows give ^LL200, with rows 2, 1 and 0 at y 50, 100 and
     * 150.
     */
    private static String print_centered_arabic(ArrayList<String[]> array) {
        // replace builds a new String, so the shared header keeps its (Width) token for the next
        // call.
        String PrintString = header.replace("(Width)", "" + ((array.size() + 1) * 50));
        int y = 50;
        for (int i = array.size() - 1; i >= 0; i--) {
            PrintString += center_line(array.get(i), y);
            y += 50;
        }
        return PrintString + footer;
    }

    /**
     * Like print_centered_arabic, but each pair's second value is the gap in dots added after that
     * row. The label length is therefore known only after the loop, and (Width) is replaced last.
     * Example: rows A(50), B(35), C(20) place C at 50, B at 70 and A at 105, and the length
     * becomes 155.
     */
    private static String custom_print_centered_arabic(ArrayList<Pair<String[], String>> array) {
        String PrintString = header;
        int y = 50;
        for (int i = array.size() - 1; i >= 0; i--) {
            PrintString += center_line(array.get(i).first, y);
            y += Functions.IntegerTryParse(array.get(i).second);
        }
        return PrintString.replace("(Width)", "" + y) + footer;
    }

    /**
     * Rows are added in reading order, and print_centered_arabic reverses them for the inverted
     * font.
     */
    public static void Conjestion(final Context context, final String MiniBalance, final String FullBalance, final String HeadersList, final String CopyType, String Share, final String ReportBalance, final String PrinterMAC) {

        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterMAC.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {

                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    // Only CopyType "3" gives two copies; "1", "2" and any other value give one.
                    // Two copies are two complete labels written one after the other.
                    int Copy = 1;
                    if (CopyType.equals("1"))
                        Copy = 1;
                    else if (CopyType.equals("2")) {
                        Copy = 1;
                    } else if (CopyType.equals("3")) {
                        Copy = 2;
                    }
                    ArrayList<String[]> array = new ArrayList<>();
                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    // Blank header lines are left out rather than printed as empty rows.
                    // "Print-Header" must still split into at least one element.
                    if (!Headers[0].trim().equals("")) {
                        array.add(new String[]{Headers[0], "30", "20", ""});
                    }
                    if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                        array.add(new String[]{Headers[1], "30", "20", ""});
                    }
                    // This holds the time text; the row below puts it at x 20 and today's date at
                    // x 425.
                    String Date = Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM());
                    String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
                    if (!ReportTitle.trim().equals("")) {
                        array.add(new String[]{ReportTitle, "C", "35", ""});
                    }
                    array.add(new String[]{Date + AndVars.SEPD2 + Functions.DateNow(), "20" + AndVars.SEPD2 + "425", "20", ""});

                    {
                        // MiniBalance field 0 is the account name in a bordered row; an optional
                        // field 1 prints on its own line below it.
                        String[] Dy = MiniBalance.split(AndVars.SEP + "");

                        array.add(new String[]{("  الحساب : " + Dy[0]), "R", "30", "Border"});
                        if (Dy.length > 1)
                            array.add(new String[]{Dy[1], "R", "30", ""});
                    }

                    {
                        // FullBalance is a flat SEP list in groups of four. The first group is the
                        // heading row, and each later group is a ruled row with cells at x 20,
                        // 270, 370 and 460. A length that is not a multiple of four makes Dy[I +
                        // 1..3] throw; the catch then shows the message, and nothing is printed.
                        String[] Dy = FullBalance.split(AndVars.SEP + "");

                        array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1] + AndVars.SEPD2 + Dy[2] + AndVars.SEPD2 + Dy[3], "20" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
                        for (int I = 4; I < Dy.length; I += 4) {
                            array.add(new String[]{Dy[I] + AndVars.SEPD2 + Dy[I + 1] + AndVars.SEPD2 + Dy[I + 2] + AndVars.SEPD2 + Dy[I + 3], "20" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
                        }

                    }
                    {
                        String[] Dy = HeadersList.split(AndVars.SEP + "");

                        array.add(new String[]{"", "", "20", ""});
                        // HeadersList fields 1 and 2 form a ruled total line, and field 2 is
                        // truncated down to one decimal. For example, 12.37 becomes floor(123.7) /
                        // 10 = 12.3, and -1.25 becomes -1.3.
                        array.add(new String[]{Dy[1].trim() + ": " + AndVars.SEPD2 + Math.floor(Functions.DoubleTryParse(Dy[2]) * 10) / 10, "20" + AndVars.SEPD2 + "460", "20", "Line"});
                        // Previous and current balances are added only when "Report-Cost-Preview"
                        // is exactly "Y". ReportBalance must then hold at least two SEP fields.
                        if (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y")) {
                            String[] Balances = ReportBalance.split(AndVars.SEP + "");
                            array.add(new String[]{"الرصيد السابق: " + AndVars.SEPD2 + Balances[0], "20" + AndVars.SEPD2 + "460", "20", "Line"});
                            array.add(new String[]{"الرصيد الحالي: " + AndVars.SEPD2 + Balances[1], "20" + AndVars.SEPD2 + "460", "20", "Line"});
                        }
                        // When there are more than three fields, indexes 3 to 6 are read, so such
                        // a list needs seven fields.
                        if (Dy.length > 3) {
                            array.add(new String[]{Dy[3] + AndVars.SEPD2 + Dy[4], "340" + AndVars.SEPD2 + "430", "20", ""});
                            array.add(new String[]{Dy[5] + AndVars.SEPD2 + Dy[6], "340" + AndVars.SEPD2 + "430", "20", ""});
                        }
                    }
                    array.add(new String[]{"", "", "20", "Line"});
                    String[] Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                    if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
                    // The footer row is left out only when both parts are blank; a missing second
                    // part counts as blank.
                    if (!Dy[0].trim().equals("") || !Dy[1].trim().equals("")) {
                        array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});
                    }

                    // A trailing empty row adds one more 50-dot step to the label.
                    array.add(new String[]{"", "", "", ""});
                    for (int c = 0; c < Copy; c++)
                        os.write(print_centered_arabic(array).getBytes());

                    // Waits one second after the last write before closing the stream and the
                    // socket.
                    Thread.sleep(1000);
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (Exception e) {
                    // Any failure, including malformed input lists, is reported through
                    // ScreenMessages with the exception message, called from this worker thread.
                    Functions.ScreenMessages(context, e.getMessage(), true);
                    Log.e("", "IOException");
                    e.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Sends rows already built by the caller as one label, in the row format of
     * print_centered_arabic. PM is upper-cased because getRemoteDevice accepts only upper-case hex
     * addresses.
     */
    public static void PrintStoreCount(final ArrayList<String[]> All, final String PM) {

        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PM.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    os.write(print_centered_arabic(All).getBytes());
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Builds an account statement on the caller's thread and hands it to PrintMe1, which sends it
     * on its own thread. All, GiftAll and OtherBals are optional sections of SEPR2 records with
     * SEP fields: five fields each for the first two, three for the last. MiniBalancesNums needs
     * at least nine entries; indexes 0–2 and 4–8 are read.
     */
    public static void OrderQuantityPrint(String AcountName, String All, String GiftAll, String OtherBals, String[] MiniBalancesNums, String PrinterMac) {
        ArrayList<String[]> array = new ArrayList<>();
        String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
        if (!Headers[0].trim().equals("")) {
            array.add(new String[]{Headers[0], "30", "20", ""});
        }
        // A "Print-Header" with a single field prints only its first line.
        if (Headers.length > 1 && !Headers[1].trim().equals("")) {
            array.add(new String[]{Headers[1], "30", "20", ""});
        }
        array.add(new String[]{Functions.DateTimeNow_AM_PM(), "30", "20", ""});
        // The option key here is Arabic text, and its value becomes a centred title row.
        array.add(new String[]{SystemOptions.retreiveSystemOptions("كشف حساب"), "C", "35", ""});
        {
            String[] Dy = {AcountName};

            array.add(new String[]{("  الحساب : " + Dy[0]), "R", "30", "Border"});
            // A balance line is left out when its value is the placeholder لا يوجد or "0.0". The
            // previous balance at index 0 also needs "Report-Cost-Preview" set to "Y", and the
            // amount due at index 8 is also skipped for "0".
            if (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y"))
                if (!MiniBalancesNums[0].equals("لا يوجد") && !MiniBalancesNums[0].equals("0.0"))
                    array.add(new String[]{"الرصيد السابق " + AndVars.SEPD2 + MiniBalancesNums[0], "20" + AndVars.SEPD2 + "425", "20", ""});
            if (!MiniBalancesNums[7].equals("لا يوجد") && !MiniBalancesNums[7].equals("0.0"))
                array.add(new String[]{"الرصيد الكلي " + AndVars.SEPD2 + MiniBalancesNums[7], "20" + AndVars.SEPD2 + "425", "20", ""});
        }

        // A section is skipped when it is blank after trimming. Otherwise it gets a blank row, a
        // section title and one ruled row per SEPR2 record, with cells at x 20, 170, 270, 370 and
        // 460. The first record uses the same layout as the rest, and a record with fewer than
        // five SEP fields throws to the caller.
        if (All.trim().length() != 0) {

            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{"المبيعات", "30", "20", ""});
            String[] Dy = All.split("" + AndVars.SEPR2);
            String[] Details = Dy[0].split("" + AndVars.SEP);
            array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2] + AndVars.SEPD2 + Details[3] + AndVars.SEPD2 + Details[4],
                    "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});

            for (int I = 1; I < Dy.length; I++) {
                Details = Dy[I].split("" + AndVars.SEP);
                array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2] + AndVars.SEPD2 + Details[3] + AndVars.SEPD2 + Details[4],
                        "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
            }
        }

        if (GiftAll.trim().length() != 0) {
            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{"المردودات", "30", "20", ""});
            String[] Dy = GiftAll.split("" + AndVars.SEPR2);
            String[] Details = Dy[0].split("" + AndVars.SEP);
            array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2] + AndVars.SEPD2 + Details[3] + AndVars.SEPD2 + Details[4],
                    "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});

            for (int I = 1; I < Dy.length; I++) {
                Details = Dy[I].split("" + AndVars.SEP);
                array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2] + AndVars.SEPD2 + Details[3] + AndVars.SEPD2 + Details[4],
                        "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
            }
        }
        // OtherBals records have three fields, so only the first three of the five positions are
        // used, and its section title is empty text.
        if (OtherBals.trim().length() != 0) {
            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{"", "30", "20", ""});
            String[] Dy = OtherBals.split("" + AndVars.SEPR2);
            String[] Details = Dy[0].split("" + AndVars.SEP);
            array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2],
                    "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});

            for (int I = 1; I < Dy.length; I++) {
                Details = Dy[I].split("" + AndVars.SEP);
                array.add(new String[]{Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2],
                        "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
            }
        }
        array.add(new String[]{"", "", "", ""});
        {
            // Summary lines for indexes 1, 2, 4, 5, 6 and 8. Each is skipped when it holds the
            // placeholder or zero.
            if (!MiniBalancesNums[1].equals("لا يوجد") && !MiniBalancesNums[1].equals("0.0"))
                array.add(new String[]{"المبيعات " + AndVars.SEPD2 + MiniBalancesNums[1], "20" + AndVars.SEPD2 + "425", "20", ""});
            if (!MiniBalancesNums[2].equals("لا يوجد") && !MiniBalancesNums[2].equals("0.0"))
                array.add(new String[]{"المردودات " + AndVars.SEPD2 + MiniBalancesNums[2], "20" + AndVars.SEPD2 + "425", "20", ""});
            if (!MiniBalancesNums[4].equals("لا يوجد") && !MiniBalancesNums[4].equals("0.0"))
                array.add(new String[]{"الشيكات " + AndVars.SEPD2 + MiniBalancesNums[4], "20" + AndVars.SEPD2 + "425", "20", ""});
            if (!MiniBalancesNums[5].equals("لا يوجد") && !MiniBalancesNums[5].equals("0.0"))
                array.add(new String[]{"الدفعة " + AndVars.SEPD2 + MiniBalancesNums[5], "20" + AndVars.SEPD2 + "425", "20", ""});
            if (!MiniBalancesNums[6].equals("لا يوجد") && !MiniBalancesNums[6].equals("0.0"))
                array.add(new String[]{"الخصم " + AndVars.SEPD2 + MiniBalancesNums[6], "20" + AndVars.SEPD2 + "425", "20", ""});

            if (!MiniBalancesNums[8].equals("لا يوجد") && !MiniBalancesNums[8].equals("0.0") && !MiniBalancesNums[8].equals("0"))
                array.add(new String[]{"المطلوب للدفع " + AndVars.SEPD2 + MiniBalancesNums[8], "20" + AndVars.SEPD2 + "425", "20", ""});
        }
        array.add(new String[]{"", "", "20", "Line"});
        // Unlike Conjestion, the footer row is added even when both parts are blank.
        String[] Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
        if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
        array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});

        array.add(new String[]{"", "", "", ""});
        array.add(new String[]{"", "", "", ""});

        // Sending happens on PrintMe1's thread, so this method returns as soon as that thread is
        // started.
        PrintMe1(array, PrinterMac);
    }

    /**
     * Prints an account statement from flat lists on a worker thread. r1 and r2 are SEP lists in
     * groups of five, the first group being the column headings. An empty string skips a section,
     * but a string of spaces does not. OnlineBalances needs at least five entries, printed in
     * order as previous balance, sales, returns, payment and total balance.
     */
    public static void Conjestion2(String MiniBalance, String r1, String r2, String s, String share, String south, String Balances, String PrinterMAC, String[] OnlineBalances) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterMAC.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    String[] Dy;

                    ArrayList<String[]> Details = new ArrayList<>();

                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    if (!Headers[0].trim().equals("")) {
                        Details.add(new String[]{Headers[0], "30", "20", ""});
                    }
                    if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                        Details.add(new String[]{Headers[1], "30", "20", ""});
                    }
                    String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
                    // The title row is added even when the option is blank; Conjestion skips a
                    // blank title.
                    Details.add(new String[]{ReportTitle, "C", "35", ""});

                    Details.add(new String[]{("  الحساب : " + MiniBalance), "R", "30", "Border"});

                    if (r1.length() != 0) {

                        Details.add(new String[]{"", "", "", ""});
                        Details.add(new String[]{"المبيعات", "30", "20", ""});
                        Dy = r1.split("" + AndVars.SEP);

                        Details.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1] + AndVars.SEPD2 + Dy[2] + AndVars.SEPD2 + Dy[3] + AndVars.SEPD2 + Dy[4],
                                "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});

                        // The list length must be a multiple of five. A trailing partial group
                        // throws ArrayIndexOutOfBoundsException, which neither catch clause
                        // handles, so nothing prints.
                        for (int I = 5; I < Dy.length; I += 5) {
                            Details.add(new String[]{Dy[I] + AndVars.SEPD2 + Dy[I + 1] + AndVars.SEPD2 + Dy[I + 2] + AndVars.SEPD2 + Dy[I + 3] + AndVars.SEPD2 + Dy[I + 4],
                                    "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
                        }
                    }

                    if (r2.length() != 0) {

                        Details.add(new String[]{"", "", "", ""});
                        Details.add(new String[]{"المردودات", "30", "20", ""});
                        Dy = r2.split("" + AndVars.SEP);

                        Details.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1] + AndVars.SEPD2 + Dy[2] + AndVars.SEPD2 + Dy[3] + AndVars.SEPD2 + Dy[4],
                                "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});

                        for (int I = 5; I < Dy.length; I += 5) {
                            Details.add(new String[]{Dy[I] + AndVars.SEPD2 + Dy[I + 1] + AndVars.SEPD2 + Dy[I + 2] + AndVars.SEPD2 + Dy[I + 3] + AndVars.SEPD2 + Dy[I + 4],
                                    "20" + AndVars.SEPD2 + "170" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "370" + AndVars.SEPD2 + "460", "20", "Line"});
                        }
                    }
                    Details.add(new String[]{"", "", "", ""});

                    Details.add(new String[]{"الرصيد السابق " + AndVars.SEPD2 + OnlineBalances[0], "20" + AndVars.SEPD2 + "425", "20", ""});
                    Details.add(new String[]{"المبيعات " + AndVars.SEPD2 + OnlineBalances[1], "20" + AndVars.SEPD2 + "425", "20", ""});
                    Details.add(new String[]{"المردودات " + AndVars.SEPD2 + OnlineBalances[2], "20" + AndVars.SEPD2 + "425", "20", ""});
                    Details.add(new String[]{"الدفعة " + AndVars.SEPD2 + OnlineBalances[3], "20" + AndVars.SEPD2 + "425", "20", ""});
                    Details.add(new String[]{"الرصيد الكلي " + AndVars.SEPD2 + OnlineBalances[4], "20" + AndVars.SEPD2 + "425", "20", ""});

                    Details.add(new String[]{"", "", "20", "Line"});
                    Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                    if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
                    Details.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});

                    Details.add(new String[]{"", "", "", ""});
                    Details.add(new String[]{"", "", "", ""});

                    os.write(print_centered_arabic(Details).getBytes());
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }


    /**
     * Prints a payment receipt on a worker thread. test can override three font sizes. AccoutName
     * is SEP-split into a bordered name and an optional second line. ChecksBalance, when not
     * blank, lists cheques. Errors of any kind, including bad size text, are shown through
     * ScreenMessages, and no receipt is printed.
     */
    public static void Dof3a(final Context context, final String AccoutName, final String AccountDepit, final String SendMony, final String DiscountTxt, final double Balance, final String AllSmalat, final String ChecksBalance, final String PrinterMAC, final String test) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterMAC.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    String[] Dy;

                    ArrayList<String[]> All = new ArrayList<>();

                    // font sizes as "header-size-all"
                    String HeaderSize = "50";
                    String Size = "20";
                    String AllSize = "20";
                    // A non-empty test must split on '-' into at least three parts, e.g.
                    // "50-20-20". Fewer parts throw, and the receipt is not printed.
                    if (!test.isEmpty()) {
                        String[] Sizing = test.split("-");
                        HeaderSize = Sizing[0];
                        Size = Sizing[1];
                        AllSize = Sizing[2];
                    }

                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    if (!Headers[0].trim().equals("")) {
                        All.add(new String[]{Headers[0], "30", Size, ""});
                    }
                    if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                        All.add(new String[]{Headers[1], "30", Size, ""});
                    }
                    String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
                    if (!ReportTitle.trim().equals("")) {
                        All.add(new String[]{ReportTitle, "C", HeaderSize, ""});
                        All.add(new String[]{"", "", "", ""});
                    }
                    // AccountDepit and the current time share one row, at x 20 and 425.
                    All.add(new String[]{AccountDepit + AndVars.SEPD2 + Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM()), "20" + AndVars.SEPD2 + "425", Size, ""});

                    {
                        Dy = AccoutName.split(AndVars.SEP + "");

                        All.add(new String[]{(Dy[0]), "R", "30", "Border"});
                        if (Dy.length > 1)
                            All.add(new String[]{Dy[1], "R", "30", ""});
                    }

                    All.add(new String[]{"", "", "", ""});

                    {
                        // Empty text at x 10 in the body size: a spacer row before the cash and
                        // discount lines.
                        All.add(new String[]{"", "10", Size, ""});
                        All.add(new String[]{("المبلغ المستلم نقداً: " + AndVars.SEPD2 + SendMony), "20" + AndVars.SEPD2 + "425", Size, "Line"});
                        All.add(new String[]{("الخصم: " + AndVars.SEPD2 + DiscountTxt), "20" + AndVars.SEPD2 + "425", Size, "Line"});

                        // ChecksBalance is split on SEPR2 into cheques of four SEPD2 cells:
                        // number, bank, date and value. They are laid out at x 20, 120, 270 and
                        // 430 in the AllSize font, and each cheque needs four cells.
                        if (!ChecksBalance.trim().equals("")) {
                            All.add(new String[]{"", "", "", ""});
                            All.add(new String[]{("رقم الشيك" + AndVars.SEPD2 + "رقم البنك" + AndVars.SEPD2 + "تاريخ الشيك" + AndVars.SEPD2 + "قيمة الشيك"), "20" + AndVars.SEPD2 + "120" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "430", AllSize, "Line"});
                            String[] temp = ChecksBalance.split(AndVars.SEPR2);
                            for (int i = 0; i < temp.length; i++) {
                                String[] temp1 = temp[i].split(AndVars.SEPD2);
                                All.add(new String[]{
                                        (temp1[0] + AndVars.SEPD2 + temp1[1] + AndVars.SEPD2 + temp1[2] + AndVars.SEPD2 + temp1[3]),
                                        "20" + AndVars.SEPD2 + "120" + AndVars.SEPD2 + "270" + AndVars.SEPD2 + "430", AllSize, "Line"});
                            }
                        }
                        All.add(new String[]{"", "", "", ""});
                        All.add(new String[]{"", "", "", "Line"});
                        // The previous balance appears only when "Report-Cost-Preview" is "Y",
                        // formatted to one decimal by DoubleFormat.
                        if (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y"))
                            All.add(new String[]{("الرصيد السابق : " + AndVars.SEPD2 + Functions.DoubleFormat(Balance, 1)), "20" + AndVars.SEPD2 + "425", AllSize, "Line"});
                        // The payment line adds AllSmalat, SendMony and DiscountTxt parsed as
                        // doubles, and the current balance subtracts the same three from Balance.
                        // Example: Balance 500 with "100", "10" and "40" prints a payment of
                        // 150.0, and 500 - 150 = 350 goes to RoundNumberLargeNumberE with two
                        // places.
                        All.add(new String[]{("الدفعة : " + AndVars.SEPD2 + (Functions.DoubleTryParse(AllSmalat) + Functions.DoubleTryParse(SendMony) + Functions.DoubleTryParse(DiscountTxt))), "20" + AndVars.SEPD2 + "425", AllSize, "Line"});
                        String balance = Functions.RoundNumberLargeNumberE(Balance - Functions.DoubleTryParse(SendMony) - Functions.DoubleTryParse(DiscountTxt) - Functions.DoubleTryParse(AllSmalat), 2);
                        All.add(new String[]{("الرصيد الحالي : " + AndVars.SEPD2 + balance), "20" + AndVars.SEPD2 + "425", AllSize, "Line"});
                    }
                    All.add(new String[]{"", "", "20", "Line"});

                    Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                    if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
                    if (!Dy[0].trim().equals("") || !Dy[1].trim().equals("")) {
                        All.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", AllSize, ""});
                    }

                    All.add(new String[]{"", "", "", ""});

                    os.write(print_centered_arabic(All).getBytes());

                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    // Errors are shown through ScreenMessages with the exception message; they are
                    // not logged.
                    Functions.ScreenMessages(context, e1.getMessage(), true);
                } catch (Exception e2) {
                    Functions.ScreenMessages(context, e2.getMessage(), true);
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Prints price labels: each IHolder becomes its own two-row ZPL label, and all labels are
     * joined and sent in one write.
     */
    public static void PrintWhiteYellowPage(final Context context, final String MA, final List<OrdersForm.IHolder> Dy) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        // Not declared final, but the Runnable can still read it because it is never reassigned.
        String PrinterBsid1 = MA.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    ArrayList<String[]> array = new ArrayList<>();
                    String s = "";
                    for (int i = 0; i < Dy.size(); i++) {
                        // The name is centred by the font_width estimate. A 10-character name
                        // counts as 137 dots, so x = round((700 - 137) / 2) = round(281.5) = 282.
                        double Length = Dy.get(i).ItemString.length() * font_width;
                        int x = (int) Math.round((page_width - Length) / 2);
                        // Row one puts the name at x and ItemId at 470, with sizes 40 and 50; the
                        // mode list " " and Bold leaves the name plain and draws the id in bold.
                        // Row two puts Barcode at 200 and the ₪-prefixed price at 510, both at
                        // size 60, with the price in bold. A Barcode starting with BQ is drawn as
                        // a barcode by GetZPLStringFormat.
                        array.add(new String[]{Dy.get(i).ItemString + AndVars.SEPD2 + Dy.get(i).ItemId,
                                x + AndVars.SEPD2 + "470", ((Dy.get(i).ItemString.length() > 15) ? "40" : "40") + AndVars.SEPD2 + "50", " " + AndVars.SEPD2 + "Bold"});
                        array.add(new String[]{Dy.get(i).Barcode + AndVars.SEPD2 + "₪" + Dy.get(i).Price,
                                "200" + AndVars.SEPD2 + "510", "60" + AndVars.SEPD2 + "60", " " + AndVars.SEPD2 + "Bold"});

                        s += print_centered_arabic_ZQ521(array);
                        // The list is cleared after each item, so every label holds only that
                        // item's two rows.
                        array.clear();

                    }
                    os.write(s.getBytes());
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Functions.ScreenMessages(context, e1.getMessage(), true);
                } catch (Exception e2) {
                    Functions.ScreenMessages(context, e2.getMessage(), true);
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();

    }

    /**
     * Builds one label from header2, starting at y 60, stepping y by 160 dots and walking the rows
     * from last to first. With the two rows from PrintWhiteYellowPage, the price row lands at y 60
     * and the name row at y 220.
     */
    private static String print_centered_arabic_ZQ521(ArrayList<String[]> array) {
        String PrintString = header2.replace("(Width)", "" + ((array.size() + 1) * 60));
        int y = 60;
        for (int i = array.size() - 1; i >= 0; i--) {
            PrintString += center_line_ZQ521(array.get(i), y);
            y += 160;
        }
        return PrintString + footer;
    }

    /**
     * Uses the same positioning and box rules as center_line, but text is upright (orientation N).
     * Multi-cell rows carry per-cell sizes and modes as SEPD2 lists alongside the positions. A
     * cell's font height and width both equal its size, and each cell goes through
     * GetZPLStringFormat, which can turn it into a barcode.
     */
    private static String center_line_ZQ521(String[] text_columns, int y) {
        double Length = text_columns[0].length() * font_width;
        String SpBar = "";
        int x;
        if (text_columns[1].equals("C")) {
            x = (int) Math.round((page_width - Length) / 2);
        } else if (text_columns[1].equals("L")) {
            x = (int) (page_width - Length);
        } else if (text_columns[1].equals("R") || text_columns[1].trim().equals("") || text_columns[1].contains(AndVars.SEPD2)) {
            x = 20;
        } else
            x = Functions.IntegerTryParse(text_columns[1]);
        if (text_columns[3].toLowerCase().equals("border")) {
            SpBar = "^FO" + x + "," + (y - 10) + "^GB530,40,2,,0^FS";
        } else if (text_columns[3].toLowerCase().equals("border2")) {
            SpBar = "^FO20," + (y - 65) + "^GB530,100,3,,0^FS";
        }
        // SizeN serves only the single-cell path; multi-cell rows build a font string per cell
        // from Sizes.
        String SizeN = "^AZN," + text_columns[2] + "," + text_columns[2] + ",B:CYRI_UB.FNT";

        if (text_columns[0].contains(AndVars.SEPD2)) {
            String[] All = text_columns[0].split(AndVars.SEPR2);
            for (int x2 = 0; x2 < All.length; x2++) {
                if (text_columns[3].equals("Line")) {
                    SpBar = "^FO" + x + "," + (y - 10) + "^GB530,0,2,,0^FS";
                }
                String[] Details = All[x2].split(AndVars.SEPD2);
                String[] XY = text_columns[1].split(AndVars.SEPD2);
                // Sizes, Modes and XY must each have at least as many entries as the record has
                // cells. A single size or mode on a multi-cell row throws
                // ArrayIndexOutOfBoundsException at the second cell.
                String[] Sizes = text_columns[2].split(AndVars.SEPD2);
                String[] Modes = text_columns[3].split(AndVars.SEPD2);
                for (int y2 = 0; y2 < Details.length; y2++) {
                    String Size = "^AZN," + Sizes[y2] + "," + Sizes[y2] + ",B:CYRI_UB.FNT";

                    SpBar += GetZPLStringFormat(Functions.IntegerTryParse(XY[y2]), y, Size, Details[y2]);
                    // bold is drawn by repeating the text with small vertical offsets
                    if (Modes[y2].equals("Bold")) {
                        // Together with the plain draw above, a bold cell is emitted five times:
                        // three at y, one 2 dots lower and one 2 dots higher.
                        SpBar += GetZPLStringFormat(Functions.IntegerTryParse(XY[y2]), y, Size, Details[y2]);
                        SpBar += GetZPLStringFormat(Functions.IntegerTryParse(XY[y2]), y + 2, Size, Details[y2]);
                        SpBar += GetZPLStringFormat(Functions.IntegerTryParse(XY[y2]), y - 0, Size, Details[y2]);
                        SpBar += GetZPLStringFormat(Functions.IntegerTryParse(XY[y2]), y - 2, Size, Details[y2]);
                    }
                }
            }
            return SpBar;
        } else {
            return (text_columns[3].equals("Line") ? "^FO" + x + "," + (y - 10) + "^GB530,0,2,,0^FS" : SpBar) + "^FO" + x + "," + y + "^CI28" + SizeN + "^FD" + text_columns[0] + "^FS";
        }
    }

    /**
     * Returns one ZPL field: origin ^FO x,y, UTF-8 through ^CI28, the given font command, then the
     * data between ^FD and ^FS.
     */
    private static String GetZPLStringFormat(int x, int y, String Size, String Text) {
        String Add = "";
        // a "BQ" prefix prints the rest of the text as a barcode
        if (Text.startsWith("BQ")) {
            // The BQ prefix is removed and the field moves 20 dots up. ^BY1^BCN,70,N,N,N then
            // makes the data a Code 128 barcode, 70 dots high, upright, with no human-readable
            // line. Example: "BQ12345" prints 12345 as a barcode.
            Text = Text.substring(2);
            y = y - 20;
            Add = "^BY1^BCN,70,N,N,N";
        }
        return "^FO" + x + "," + y + "^CI28" + Size + Add + "^FD" + Text + "^FS";
    }

    /**
     * Converts hex text to bytes two digits at a time, high nibble first, so "1B2A" gives {0x1B,
     * 0x2A}. An odd length makes charAt(cnt + 1) throw StringIndexOutOfBoundsException. A non-hex
     * digit counts as -1, so "G0" yields (-1 << 4) + 0 = -16, the byte 0xF0.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for (int cnt = 0; cnt < length; cnt += 2) {
            bytes[cnt / 2] = (byte) ((Character.digit(hex.charAt(cnt), 16) << 4) + Character.digit(hex.charAt(cnt + 1), 16));
        }
        return bytes;
    }


    /**
     * Prints a stock list without prices on a worker thread. BrIdentify goes in a bordered row,
     * and each Balances entry is a SEPD2 pair of item and quantity drawn at x 20 and 470.
     */
    public static void Ma5zan_NoPrice(final String BrIdentify, final List<String> Balances, final String PrinterMAC) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterMAC.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    String[] Dy;

                    ArrayList<String[]> array = new ArrayList<>();
                    array.add(new String[]{"", "", "", ""});
                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    if (!Headers[0].trim().equals("")) {
                        array.add(new String[]{Headers[0], "30", "20", ""});
                    }
                    if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                        array.add(new String[]{Headers[1], "30", "20", ""});
                    }
                    String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
                    if (!ReportTitle.trim().equals("")) {
                        array.add(new String[]{ReportTitle, "C", "50", ""});
                    }
                    array.add(new String[]{"", "", "", ""});
                    // The date uses Locale.US, so its digits stay ASCII whatever the device
                    // locale. The time goes through ArrabicNumbersProblem.
                    array.add(new String[]{(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()) +
                            AndVars.SEPD2 +
                            Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM())), "20" + AndVars.SEPD2 + "425", "20", ""});

                    array.add(new String[]{(" " + BrIdentify), "R", "30", "Border"});
                    array.add(new String[]{"", "", "", ""});


                    // An entry without a SEPD2 part throws on All[1]. The generic catch below then
                    // logs only the message, and nothing prints.
                    for (int I = 0; I < Balances.size(); I++) {
                        String[] All = (Balances.get(I)).split(AndVars.SEPD2 + "");
                        array.add(new String[]{All[0] + AndVars.SEPD2 + All[1], "20" + AndVars.SEPD2 + "470", "20", "Line"});
                    }

                    array.add(new String[]{"", "", "", ""});

                    array.add(new String[]{"", "", "20", "Line"});
                    Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                    if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
                    array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});

                    array.add(new String[]{"", "", "", ""});
                    array.add(new String[]{"", "", "", ""});

                    os.write((print_centered_arabic(array).getBytes()));
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Prints a stock report to every printer address in the "Mac-Address" option. Talb selects the
     * layout: 0 quantities only, 1 cost, 2 and 3 sale or purchase price, 4 and 5 price with a
     * two-part AcountName, and 6 a five-column breakdown. Above 6 nothing happens, and a negative
     * value prints only the headers and footer. Each All entry holds SEPD2 cells: name, quantity
     * and price, or five cells for type 6.
     */
    public static void Stores(String AcountName, List<String> All, int Talb, int IncludeZero) {
        if (Talb <= 6) {
            ArrayList<String[]> array = new ArrayList<>();

            array.add(new String[]{"", "", "", ""});
            String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
            if (!Headers[0].trim().equals("")) {
                array.add(new String[]{Headers[0], "30", "20", ""});
            }
            if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                array.add(new String[]{Headers[1], "30", "20", ""});
            }
            String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
            if (!ReportTitle.trim().equals("")) {
                array.add(new String[]{ReportTitle, "C", "50", ""});
            }
            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime()) +
                    AndVars.SEPD2 +
                    Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM())), "20" + AndVars.SEPD2 + "425", "20", ""});

            boolean IncludeZero2 = (IncludeZero % 2 == 1); // odd: also list rows with zero quantity
            boolean ShowOnePrice = (IncludeZero >= 2); // 2 or more: show the price column only

            // Qauant is true only for Talb 0; every other value up to 6 goes through the priced
            // branches.
            boolean Qauant = false;
            if (Talb == 0)
                Qauant = true;
            if (Qauant) {
                array.add(new String[]{(" " + AcountName), "R", "30", "Border"});
                array.add(new String[]{(" تقرير كميات"), "R", "30", "Border"});
                array.add(new String[]{"", "", "", ""});
                array.add(new String[]{("الصنف" + AndVars.SEPD2 + "الكمية"), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                for (int I = 0; I < All.size(); I++) {
                    String[] Details = All.get(I).split(AndVars.SEPD2);
                    // Quantities are read with IntegerTryParse. A row is listed when its quantity
                    // is not zero or when IncludeZero is odd. A negative odd IncludeZero gives -1
                    // from %, so it does not count as odd here.
                    if (Functions.IntegerTryParse(Details[1]) != 0 || IncludeZero2)
                        array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[1]), "20" + AndVars.SEPD2 + "470", "20", ""});

                }
            } else {
                // Tots accumulates quantity × price for the totals row; it is truncated only when
                // printed.
                double Tots = 0;
                if (Talb == 1) {
                    array.add(new String[]{(" " + AcountName), "R", "30", "Border"});
                    array.add(new String[]{(" تقرير كميات بسعر التكلفة"), "R", "30", "Border"});
                    array.add(new String[]{"", "", "", ""});
                    if (!ShowOnePrice) {
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + "الكمية" + AndVars.SEPD2 + "التكلفة"), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});
                    } else {
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + "التكلفة"), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                    }
                    for (int I = 0; I < All.size(); I++) {
                        String[] Details = All.get(I).split(AndVars.SEPD2);
                        if (Functions.IntegerTryParse(Details[1]) != 0 || IncludeZero2)
                            if (!ShowOnePrice) {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", ""});
                            } else {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "470", "20", ""});
                            }
                        // The total runs over every entry, listed or not; a filtered row has
                        // quantity 0 and adds nothing. Example: quantities 2 and 3 at prices 1.5
                        // and 4.25 give 3 + 12.75 = 15.75.
                        Tots += (Functions.IntegerTryParse(Details[1]) * Functions.DoubleTryParse(Details[2]));
                    }
                    if (!ShowOnePrice) {
                        array.add(new String[]{"", "", "20", "Line"});
                        // The total is truncated to two decimals, so 10.239 becomes floor(1023.9)
                        // / 100 = 10.23. With ShowOnePrice, the cost report prints no total at
                        // all.
                        array.add(new String[]{("المجموع" + AndVars.SEPD2 + ((Math.floor(Tots * 100.00)) / 100)), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                    }
                } else if (Talb == 2 || Talb == 3) {
                    array.add(new String[]{(" " + AcountName), "R", "30", "Border"});
                    array.add(new String[]{(" تقرير كميات بسعر " + ((Talb == 2) ? "البيع " : "الشراء ") + "العادي"), "R", "30", "Border"});
                    array.add(new String[]{"", "", "", ""});

                    if (!ShowOnePrice) {
                        // Talb is 2 or 3 in this branch, so the Talb == 1 test is false and the
                        // heading is always the price label.
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + "الكمية" + AndVars.SEPD2 + ((Talb == 1) ? "التكلفة" : "السعر")), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});
                    } else {
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + ((Talb == 1) ? "التكلفة" : "السعر")), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                    }
                    for (int I = 0; I < All.size(); I++) {
                        String[] Details = All.get(I).split(AndVars.SEPD2);
                        if (Functions.IntegerTryParse(Details[1]) != 0 || IncludeZero2)
                            if (!ShowOnePrice) {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", ""});
                            } else {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "470", "20", ""});
                            }
                        Tots += (Functions.IntegerTryParse(Details[1]) * Functions.DoubleTryParse(Details[2]));

                    }

                    array.add(new String[]{"", "", "20", "Line"});
                    array.add(new String[]{("المجموع" + AndVars.SEPD2 + ((Math.floor(Tots * 100.00)) / 100)), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                } else if (Talb == 4 || Talb == 5) {
                    // AcountName must contain a SEPD2. Part 0 is the account, and part 1 prints in
                    // a second bordered row after the report title.
                    array.add(new String[]{(" " + AcountName.split(AndVars.SEPD2)[0]), "R", "30", "Border"});
                    array.add(new String[]{(" تقرير كميات بسعر " + ((Talb == 4) ? "البيع " : "الشراء ")), "R", "30", "Border"});


                    array.add(new String[]{(" " + AcountName.split(AndVars.SEPD2)[1]), "R", "30", "Border"});
                    if (!ShowOnePrice) {
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + "الكمية" + AndVars.SEPD2 + "السعر"), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});
                    } else {
                        array.add(new String[]{("الصنف" + AndVars.SEPD2 + "السعر"), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                    }
                    for (int I = 0; I < All.size(); I++) {
                        String[] Details = All.get(I).split(AndVars.SEPD2);
                        if (Functions.IntegerTryParse(Details[1]) != 0 || IncludeZero2)
                            if (!ShowOnePrice) {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[1] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", ""});
                            } else {
                                array.add(new String[]{(Details[0] + AndVars.SEPD2 + Details[2]), "20" + AndVars.SEPD2 + "470", "20", ""});
                            }
                        Tots += (Functions.IntegerTryParse(Details[1]) * Functions.DoubleTryParse(Details[2]));

                    }
                    array.add(new String[]{"", "", "20", "Line"});
                    array.add(new String[]{("المجموع" + AndVars.SEPD2 + (Math.floor(Tots * 100.00) / 100)), "20" + AndVars.SEPD2 + "470", "20", "Line"});
                } else if (Talb == 6) {
                    array.add(new String[]{("تفاصيل الكميات والمردودات"), "R", "30", "Border"});
                    // Type 6 copies five cells per entry straight into rows with fixed positions.
                    // Each entry needs five SEPD2 cells, and no total or zero filter applies.
                    array.add(new String[]{("الصنف" + AndVars.SEPD2 + "المجموع" + AndVars.SEPD2 + "سليم" + AndVars.SEPD2 + "تالف" + AndVars.SEPD2 + "خطا"), "10" + AndVars.SEPD2 + "320" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "460" + AndVars.SEPD2 + "510", "20", "Line"});
                    for (int I = 0; I < All.size(); I++) {
                        String[] Details = new String[4];
                        String[] Spl = All.get(I).split(AndVars.SEPD2);
                        Details[0] = (Spl[0] + AndVars.SEPD2 + Spl[1] + AndVars.SEPD2 + Spl[2] + AndVars.SEPD2 + Spl[3] + AndVars.SEPD2 + Spl[4]);
                        Details[1] = "10" + AndVars.SEPD2 + "320" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "460" + AndVars.SEPD2 + "510";
                        Details[2] = "20";
                        Details[3] = "Line";
                        array.add(Details);
                    }
                    array.add(new String[]{"", "", "20", "Line"});

                }
            }

            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{"", "", "20", "Line"});
            String[] Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
            if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
            array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});

            array.add(new String[]{"", "", "", ""});
            array.add(new String[]{"", "", "", ""});
            // Each configured address gets its own PrintMe1 call and thread. All of them read the
            // same array, which is not changed after this point.
            String[] PN = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
            for (String MA : PN) {

                PrintMe1(array, MA);
            }
        }
    }

    /**
     * Sends prebuilt rows as one label in a single write, on a new thread for each call.
     */
    public static void PrintMe1(final ArrayList<String[]> All, final String PAM) {

        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PAM.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    os.write(print_centered_arabic(All).getBytes());
                    // Waits two seconds after the write before closing the stream and the socket.
                    Thread.sleep(2000);
                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Works like PrintMe1, but writes the label in 512-byte pieces and does not wait before
     * closing.
     */
    public static void PrintMe(final ArrayList<String[]> All, final String PAM) {

        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PAM.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    byte[] PrinterArray = print_centered_arabic(All).getBytes();

                    // send in chunks of 512 bytes
                    int x = 0;
                    // Example: 1300 bytes go out as 512, 512 and 276. x then passes the length,
                    // and the loop ends.
                    while (x < PrinterArray.length) {
                        if (PrinterArray.length - x > 512) {
                            os.write(PrinterArray, x, 512);
                        } else {
                            os.write(PrinterArray, x, PrinterArray.length - x);
                        }
                        x += 512;
                        // Flushing after each piece pushes it out before the next one is written.
                        os.flush();
                    }
                    os.close();

                    BAS.close();

                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } catch (Exception e) {
                    Log.e("", e.getMessage());
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Chunked sender for rows that carry their own gaps; it renders them with
     * custom_print_centered_arabic. Any failure is shown through ScreenMessages.
     */
    public static void PrintMeCustom(final Context context, final ArrayList<Pair<String[], String>> All, final String PAM) {

        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PAM.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                // Without a Bluetooth adapter, the thread returns at once and nothing is reported.
                if (BA == null)
                    return;
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    byte[] PrinterArray = custom_print_centered_arabic(All).getBytes();

                    // send in chunks of 512 bytes
                    int x = 0;
                    while (x < PrinterArray.length) {
                        if (PrinterArray.length - x > 512) {
                            os.write(PrinterArray, x, 512);
                        } else {
                            os.write(PrinterArray, x, PrinterArray.length - x);
                        }
                        x += 512;
                        os.flush();
                    }
                    os.close();

                    BAS.close();

                    BA.cancelDiscovery();
                } catch (Exception e1) {
                    Functions.ScreenMessages(context, e1.getMessage(), true);
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Prints an account statement. In details, each record takes seven entries; description, date,
     * debit and credit are printed, and the other three are not read here. The rows are built
     * before connecting, so bad input fails without opening a socket. Every error is shown through
     * ScreenMessages.
     */
    public static void Kashf(final Context context, final String kashf, final String DateTimes, final List<String> details, final String VatNum, final String PrinterMAC) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        final String PrinterBsid1 = PrinterMAC.toUpperCase();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                if (BA == null)
                    return;
                BluetoothSocket BAS = null;
                try {
                    ArrayList<String[]> array = new ArrayList<>();
                    String[] Dy;
                    array.add(new String[]{"", "", "", ""});
                    String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
                    if (!Headers[0].trim().equals("")) {
                        array.add(new String[]{Headers[0], "30", "20", ""});
                    }
                    if (Headers.length > 1 && !Headers[1].trim().equals("")) {
                        array.add(new String[]{Headers[1], "30", "20", ""});
                    }
                    String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
                    if (!ReportTitle.trim().equals("")) {
                        array.add(new String[]{ReportTitle, "C", "50", ""});
                    }
                    array.add(new String[]{"", "", "", ""});
                    array.add(new String[]{(DateTimes + AndVars.SEPD2 + Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM())), "20" + AndVars.SEPD2 + "425", "20", ""});

                    array.add(new String[]{(" " + kashf), "R", "30", "Border"});

                    array.add(new String[]{"", "", "", ""});
                    array.add(new String[]{("البيان" + AndVars.SEPD2 + "التاريخ" + AndVars.SEPD2 + "مدين" + AndVars.SEPD2 + "دائن"), "20" + AndVars.SEPD2 + "180" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});

                    double income = 0;
                    double paid = 0;
                    // each record spans 7 entries
                    for (int I = 0; I < details.size(); I += 7) {
                        // details.size() must be a multiple of seven, or details.get(I + n) throws
                        // on the last partial record. FinalizeDetail rewrites voucher and
                        // opening-balance descriptions, and any '*' left in the text is dropped
                        // before printing.
                        array.add(new String[]{
                                FinalizeDetail(details.get(I)).replace("*", "") + AndVars.SEPD2
                                        + details.get(I + 1) + AndVars.SEPD2
                                        + details.get(I + 2) + AndVars.SEPD2
                                        + details.get(I + 3),
                                "20" + AndVars.SEPD2 + "180" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});
                        income += Functions.DoubleTryParse(details.get(I + 2));
                        paid += Functions.DoubleTryParse(details.get(I + 3));
                    }
                    // Totals are truncated to two decimals and printed in Java's default double
                    // form, e.g. 250.5 rather than 250.50.
                    String TotalIncome = "" + Math.floor(income * 100.0) / 100.0;
                    String TotalPaid = "" + Math.floor(paid * 100.0) / 100.0;

                    array.add(new String[]{"", "", "", "Line"});
                    array.add(new String[]{"المجموع : " + AndVars.SEPD2 + TotalIncome + AndVars.SEPD2 + TotalPaid, "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"});
                    array.add(new String[]{"", "", "", "Line"});
                    // The balance label reads debit (مدين) when debits exceed credits, credit
                    // (دائن) when credits exceed debits, and nothing when they are equal; the
                    // amount is the absolute difference. Example: debits 250.5 and credits 100
                    // print the debit label with 150.5.
                    array.add(new String[]{"الرصيد " + " " + ((income == paid) ? "" : ((income > paid) ? "(مدين)" : "(دائن)")) + " :" + AndVars.SEPD2
                            + Functions.DoubleFormat(Math.abs(income - paid), 1), "20" + AndVars.SEPD2 + "470", "20", "Line"});

                    array.add(new String[]{"", "", "20", "Line"});
                    Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
                    if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
                    array.add(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""});

                    array.add(new String[]{"", "", "", ""});
                    array.add(new String[]{"", "", "", ""});

                    // Connecting starts only after the whole layout has been built.
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterBsid1);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();

                    os.write(print_centered_arabic(array).getBytes());
                    os.close();

                    BAS.close();
                    BA.cancelDiscovery();
                } catch (Exception e1) {
                    Functions.ScreenMessages(context, e1.getMessage(), true);
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }

    /**
     * Returns false on a device with no Bluetooth adapter instead of throwing; otherwise it
     * returns the adapter's own enabled state.
     */
    public static boolean isEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        } else
            return bluetoothAdapter.isEnabled();
    }

    /**
     * Sends a fixed one-line test job in the '!'-block format to a fixed network address and port
     * over TCP. It runs on the caller's thread and blocks until the connect and the writes finish.
     * Failures are only printed as stack traces.
     */
    public static void pairWifi() {

        Socket socket = null;
        try {
            socket = new Socket("192.168.100.100", 6101);
            DataOutputStream dout = new DataOutputStream(socket.getOutputStream());
            dout.writeBytes("! 0 200 200 203 1\n"
                    + "CENTER\n");
            dout.writeBytes("TEXT 0 3 10 50 JAVA TEST\n" + "PRINT\n");

            socket.close();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Sends several fixed Arabic test strings with no printer commands around them: one in the
     * platform charset, one in UTF-16LE and the rest in UTF-8. PrinterMAC is used as given, so it
     * must already be upper-case. getRemoteDevice rejects lower-case hex with
     * IllegalArgumentException, which neither catch clause handles.
     */
    public static void ArrabicPrinter(final String PrinterMAC) {
        final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        final BluetoothAdapter BA = BluetoothAdapter.getDefaultAdapter();
        Thread pairpri = new Thread(new Runnable() {
            public void run() {
                BluetoothSocket BAS = null;
                try {
                    BA.cancelDiscovery();
                    BluetoothDevice PrinterDevice = BA.getRemoteDevice(PrinterMAC);
                    BAS = PrinterDevice.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
                    if (!BAS.isConnected()) {
                        BAS.connect();
                        Thread.sleep(1000);
                    }
                    OutputStream os = BAS.getOutputStream();
                    os.write("سبسيلس".getBytes());
                    os.write("هذه فاتورة فادي".getBytes("UTF-16LE"));
                    os.write("هذه فاتورة فادي".getBytes(Charset.forName("UTF8")));
                    // Logs a UTF-8 encode and decode round trip of the same text.
                    Log.i("data", new String("هذه فاتورة فادي".getBytes(Charset.forName("UTF8")), "UTF8"));
                    os.write("م. فادي منصور".getBytes(Charset.forName("UTF-8")));

                    os.close();
                    BAS.close();
                    BA.cancelDiscovery();
                } catch (IOException e1) {
                    Log.e("", "IOException");
                    e1.printStackTrace();
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                } finally {
                    closeSocket(BAS);
                }
            }
        });
        pairpri.start();
    }


    /**
     * Converts for the side effect only: the dark-pixel map is left in dots, and the returned
     * string is always empty.
     */
    public static String convertBitmap(Bitmap inputBitmap) {

        convertArgbToGrayscale(inputBitmap, inputBitmap.getWidth(), inputBitmap.getHeight());
        return "";
    }

    // marks every dark pixel of the bitmap in dots
    private static void convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height) {

        // A fresh BitSet replaces the previous map. k numbers the pixels row by row, so pixel (x,
        // y) is bit y × width + x.
        dots = new BitSet();

        int pixel;
        int k = 0;
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ) {
                try {
                    pixel = bmpOriginal.getPixel(x, y);

                    // pixel intensity
                    int gray = (int) (Color.red(pixel) * 0.299 + Color.green(pixel) * 0.587 + Color.blue(pixel) * 0.114);

                    // The weights 0.299, 0.587 and 0.114 are the usual luma coefficients. Alpha is
                    // ignored, so a transparent black pixel counts as dark. Example: pure red
                    // gives 76 and stays clear, while grey (50, 50, 50) gives about 50 and is set.
                    if (gray < 55) {
                        dots.set(k);
                    }

                    k++;
                    x++;
                } catch (Exception ex) {
                    // getPixel throws for coordinates outside the bitmap. The conversion then
                    // stops, and dots keeps only the pixels read so far.
                    return;
                }
            }
        }
    }


    /**
     * Prints a single-invoice statement through PrintMeCustom to every address in the
     * "Mac-Address" option. Each pair's second value is the gap in dots after that row: 50 for
     * most rows, 35 for item rows and 20 for thin spacers. Each details entry is one item of four
     * SEP fields, drawn at x 5, 350, 410 and 470.
     */
    public static void KashfDetailedOneInvoice(final Context context, final String AccountName, final ArrayList<String> details, String TotalIncome, String TotalPaid) {
        ArrayList<Pair<String[], String>> pairs = new ArrayList<>();
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));
        String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
        if (!Headers[0].trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{Headers[0], "30", "20", ""}, "50"));
        }
        if (Headers.length > 1 && !Headers[1].trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{Headers[1], "30", "20", ""}, "50"));
        }
        String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
        if (!ReportTitle.trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{ReportTitle, "C", "50", ""}, "50"));
        }
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));
        String DateTimes = Functions.DateNow();
        pairs.add(new Pair<String[], String>(new String[]{(DateTimes + AndVars.SEPD2 + Functions.TimeOnlyNow_AM_PM()), "20" + AndVars.SEPD2 + "425", "20", ""}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{
                ("البيان"
                        + AndVars.SEPD2 + "التاريخ" + AndVars.SEPD2 + "مدين" + AndVars.SEPD2 + "دائن"
                ),
                "20"
                        + AndVars.SEPD2 + "230"
                        + AndVars.SEPD2 + "380"
                        + AndVars.SEPD2 + "470"
                , "20", "Line"}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "20"));

        // The account name has no SEPD2, so center_line takes its single-cell path and places it
        // at x 20 with a rule above.
        pairs.add(new Pair<String[], String>(new String[]{AccountName, "20" + AndVars.SEPD2 + "230", "20", "Line"}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{
                ("صنف"
                        + AndVars.SEPD2 + "كمية" + AndVars.SEPD2 + "سعر" + AndVars.SEPD2 + "مجموع"
                ),
                "100" + AndVars.SEPD2 + "350" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "470", "20", "Line"}, "35"));
        for (int i = 0; i < details.size(); i++) {
            String[] Dy = details.get(i).split(AndVars.SEP + "");
            pairs.add(new Pair<String[], String>(new String[]{(Dy[0] + AndVars.SEPD2 + Dy[1] + AndVars.SEPD2 + Dy[2] + AndVars.SEPD2 + Dy[3]),
                    "5" + AndVars.SEPD2 + "350" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "470", "20", "Line"}, "35"));
        }

        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "20"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", "Line"}, "50"));

        double income = Functions.TryParseDouble(TotalIncome);
        double paid = Functions.TryParseDouble(TotalPaid);
        // The single total is the income when it is non-zero, otherwise the paid amount. For
        // example, TotalIncome "0" and TotalPaid "75.5" print 75.5.
        double total = (income == 0 ? paid : income);

        pairs.add(new Pair<String[], String>(new String[]{("المجموع : " + AndVars.SEPD2 + total), "20" + AndVars.SEPD2 + "380", "20", "Line"}, "50"));

        String[] Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
        if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
        pairs.add(new Pair<String[], String>(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));

        String[] PN = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
        for (String pm : PN) {
            PrintMeCustom(context, pairs, pm);
        }
    }

    /**
     * Prints a detailed account statement. Each seven-entry record in details becomes one ruled
     * line, and invoice records also get an item table looked up in rows. The rows carry their own
     * gaps and are sent through PrintMeCustom to every address in the "Mac-Address" option. A
     * malformed record throws on the caller's thread before anything is sent.
     */
    public static void KashfDetailed(final Context context, final String AccountName, final String DateTimes, final List<String> details, String VatNum, HashMap<String, ArrayList<String>> rows) {
        ArrayList<Pair<String[], String>> pairs = new ArrayList<>();
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));
        String[] Headers = SystemOptions.retreiveSystemOptions("Print-Header").split("" + AndVars.SEP);
        if (!Headers[0].trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{Headers[0], "30", "20", ""}, "50"));
        }
        if (Headers.length > 1 && !Headers[1].trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{Headers[1], "30", "20", ""}, "50"));
        }
        String ReportTitle = SystemOptions.retreiveSystemOptions("Conjestion-Report-Title");
        if (!ReportTitle.trim().equals("")) {
            pairs.add(new Pair<String[], String>(new String[]{ReportTitle, "C", "50", ""}, "50"));
        }
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));
        String Date = Functions.ArrabicNumbersProblem(Functions.TimeOnlyNow_AM_PM());
        // DateTimes is printed as given, next to the current time.
        pairs.add(new Pair<String[], String>(new String[]{(DateTimes + AndVars.SEPD2 + Date), "20" + AndVars.SEPD2 + "425", "20", ""}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{(" " + AccountName), "R", "30", "Border"}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{
                ("البيان"
                        + AndVars.SEPD2 + "التاريخ" + AndVars.SEPD2 + "مدين" + AndVars.SEPD2 + "دائن"
                ),
                "20"
                        + AndVars.SEPD2 + "230"
                        + AndVars.SEPD2 + "380"
                        + AndVars.SEPD2 + "470"
                , "20", "Line"}, "50"));

        double income = 0;
        double paid = 0;
        // needFreeSpace adds a 20-dot spacer before an invoice block only when the previous record
        // was not an invoice, because each invoice block already ends with one. It starts true, so
        // the first invoice is spaced from the heading.
        boolean needFreeSpace = true;
        // each record spans 7 entries; invoices also list their item rows
        for (int I = 0; I < details.size(); I += 7) {
            // Plain records put the date column at x 180; invoice records, detected by فاتورة in
            // the rewritten description, put it at x 230.
            String Det = FinalizeDetail(details.get(I));
            if (!Det.contains("فاتورة")) {
                pairs.add(new Pair<String[], String>(new String[]{
                        Det.replace("*", "") + AndVars.SEPD2
                                + details.get(I + 1) + AndVars.SEPD2
                                + details.get(I + 2) + AndVars.SEPD2
                                + details.get(I + 3),
                        "20" + AndVars.SEPD2 + "180" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"}
                        , "50"));

                income += Functions.DoubleTryParse(details.get(I + 2));
                paid += Functions.DoubleTryParse(details.get(I + 3));
                needFreeSpace = true;
            } else if (Det.contains("فاتورة")) {
                if (needFreeSpace)
                    pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "20"));
                pairs.add(new Pair<String[], String>(new String[]{
                        Det.replace("*", "") + AndVars.SEPD2
                                + details.get(I + 1) + AndVars.SEPD2
                                + details.get(I + 2) + AndVars.SEPD2
                                + details.get(I + 3),
                        "20" + AndVars.SEPD2 + "230" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"}
                        , "50"));

                income += Functions.DoubleTryParse(details.get(I + 2));
                paid += Functions.DoubleTryParse(details.get(I + 3));
                ArrayList<String> InvoiceRows;
                // A '*' in the description, which FinalizeDetail leaves in place for invoices,
                // means the key is entry 5 as an integer plus ListAdapter.DesktopInvoices.
                // Otherwise entry 5 is the key as it stands. A key not in rows makes InvoiceRows
                // null, and the loop below throws NullPointerException to the caller.
                if (Det.contains("*"))
                    InvoiceRows = rows.get("" + (Functions.IntegerTryParse(details.get(I + 5)) + ListAdapter.DesktopInvoices));
                else
                    InvoiceRows = rows.get(details.get(I + 5));


                pairs.add(new Pair<String[], String>(new String[]{
                        ("صنف"
                                + AndVars.SEPD2 + "كمية" + AndVars.SEPD2 + "سعر" + AndVars.SEPD2 + "مجموع"
                        ),
                        "100" + AndVars.SEPD2 + "350" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "470", "20", "Line"}, "35"));
                // Each item row holds four SEP fields at x 5, 350, 410 and 470, with a 35-dot gap.
                for (int i = 0; i < InvoiceRows.size(); i++) {
                    String[] Dy = InvoiceRows.get(i).split(AndVars.SEP + "");
                    pairs.add(new Pair<String[], String>(new String[]{(Dy[0] + AndVars.SEPD2 + Dy[1] + AndVars.SEPD2 + Dy[2] + AndVars.SEPD2 + Dy[3]),
                            "5" + AndVars.SEPD2 + "350" + AndVars.SEPD2 + "410" + AndVars.SEPD2 + "470", "20", "Line"}, "35"));
                }
                // Each invoice block ends with a 20-dot spacer, which is why needFreeSpace is
                // cleared after it.
                pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "20"));
                needFreeSpace = false;
            }
        }

        // Totals and the balance line follow the same truncation and debit/credit rule as in
        // Kashf.
        String TotalIncome = "" + Math.floor(income * 100.0) / 100.0;
        String TotalPaid = "" + Math.floor(paid * 100.0) / 100.0;
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", "Line"}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{"المجموع : " + AndVars.SEPD2 + TotalIncome + AndVars.SEPD2 + TotalPaid, "20" + AndVars.SEPD2 + "380" + AndVars.SEPD2 + "470", "20", "Line"}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", "Line"}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"الرصيد " + " " + ((income == paid) ? "" : ((income > paid) ? "(مدين)" : "(دائن)")) + " :" + AndVars.SEPD2
                + Functions.DoubleFormat(Math.abs(income - paid), 1), "20" + AndVars.SEPD2 + "470", "20", "Line"}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{"", "", "20", "Line"}, "50"));

        String[] Dy = SystemOptions.retreiveSystemOptions("Print-InvFooter").split("" + AndVars.SEP);
        if (Dy.length < 2) Dy = new String[]{Dy[0], ""};
        pairs.add(new Pair<String[], String>(new String[]{Dy[0] + AndVars.SEPD2 + Dy[1], "30" + AndVars.SEPD2 + "370", "20", ""}, "50"));

        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));
        pairs.add(new Pair<String[], String>(new String[]{"", "", "", ""}, "50"));

        String[] PN = SystemOptions.retreiveSystemOptions("Mac-Address").split(AndVars.SEP + "");
        for (String pm : PN) {
            PrintMeCustom(context, pairs, pm);
        }
    }


    /**
     * Normalises a statement description for printing. Text containing سند (voucher) becomes "سند
     * kind - method": kind is قبض (receipt) when that word is present, otherwise صرف (payment).
     * Text containing افتتاحي becomes the fixed opening-balance label; the voucher test runs
     * first, so it wins when both words appear. Anything else, including any '*', is returned
     * unchanged.
     */
    public static String FinalizeDetail(String detail) {
        if (detail.contains("سند")) {
            String value;

            String type = detail.replace("*", "");
            if (type.contains("قبض")) {
                value = "قبض";
            } else
                value = "صرف";

            String method;
            // Method order matters: cheques (شيكات) are checked before discount (خصم), so a
            // description naming both is labelled cheques, and one naming neither is labelled cash
            // (نقدي).
            if (type.contains("شيكات")) {
                method = "شيكات";
            } else if (type.contains("خصم")) {
                method = "خصم";
            } else
                method = "نقدي";

            return String.format("سند %s - %s", value, method);
        }
        if (detail.contains("افتتاحي")) {
            return "رصيد افتتاحي";
        }
        return detail;
    }
}
