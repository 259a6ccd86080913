/*
 * Splits one width into five column widths using fixed fractions of 10, 35, 15, 20 and 20 percent,
 * with each result truncated to an int.
 */
package ps.itqan.androidphpdisny.Global.ESCPosPrinter;

public class ColumnLayout {

    public int id;
    public int name;
    public int qty;
    public int price;
    public int total;

    public ColumnLayout(int width) {

        id    = (int)(width * 0.10);
        name  = (int)(width * 0.35);
        qty   = (int)(width * 0.15);
        price = (int)(width * 0.20);
        total = (int)(width * 0.20);
    }
}
