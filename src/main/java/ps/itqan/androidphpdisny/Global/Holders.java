/*
 * Two plain data carriers whose String fields start empty rather than null, with Quantity kept as
 * a boxed Double and Price as text.
 */
package ps.itqan.androidphpdisny.Global;

public class Holders
{
    public static class CheckHolder
    {
        public String CheckId = "", CheckDate = "", CheckValue = "";
    }

    public static class ItemsHolder
    {
        public String ItemId= "", ItemString = "", ItemUnit = "", Barcode = "";
        public Double Quantity = 0.0;
        public String Price = "";
    }
}
