package ps.itqan.androidphpdisny.Global.ESCPosPrinter;

/**
 * Three fixed integer widths named by paper size in millimetres.
 */
public class PrinterWidth {
    public static final int WIDTH_58MM = 384;
    public static final int WIDTH_72MM = 576;
    public static final int WIDTH_80MM = 640;
}
