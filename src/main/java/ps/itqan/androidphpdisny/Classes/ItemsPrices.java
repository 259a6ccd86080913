/*
 * Holds price list entries, where each row gives an item's sell and buy price in one unit under a
 * numbered price list. Instance methods write or load a single entry. The static helpers count and
 * delete rows, fetch one price column, or build account-adjusted price strings by joining
 * itemsprices, itemslastprices, accounts and items. Every method sets the shared
 * DBVariables.SQLQuery first, and Insert also prints it to standard output.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.AndVars;

public class ItemsPrices {

    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS ItemsPrices (" +
    							 "PriceListId INT, ItemId VARCHAR(30), " +
			                     "SellPrice DOUBLE, BuyPrice DOUBLE, " +
			                     "ItemUnit VARCHAR(100), " +
			                     "PRIMARY KEY(PriceListId, ItemId,ItemUnit));";
	
	public int PriceListId;
    public String ItemId;
    public Double BuyPrice = 0., SellPrice = 0.;
    @SerializedName("itemunit")
    public String ItemUnit = "";

    public Boolean Insert()
    {
        DBVariables.SQLQuery = "INSERT INTO ItemsPrices(PriceListId,ItemId,SellPrice,BuyPrice,ItemUnit) VALUES ("+
                "?,"+
                "?,"+
                "?,"+
                "?,"+
                "?);";
        System.out.println(DBVariables.SQLQuery);
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(PriceListId), String.valueOf(ItemId), String.valueOf(SellPrice),
                String.valueOf(BuyPrice), String.valueOf(ItemUnit)});
        return true;
    }

    /**
     * With a non-empty ItemUnit only that unit's row changes, while with ItemUnit "" every unit of
     * the item in that price list gets the same two prices. The argument array gains the unit only
     * when the fifth placeholder is present, so the placeholder and argument counts match in both
     * cases.
     */
    public Boolean Update()
    {
        boolean byUnit = !ItemUnit.equals("");
        DBVariables.SQLQuery = "UPDATE ItemsPrices SET " +
                " SellPrice = ?" +
                ", BuyPrice = ? " +
                " WHERE PriceListId = ? "+
                "AND ItemId = ? "+
                (byUnit ? " AND itemunit = ? ":"");
        Object[] args = byUnit
                ? new Object[]{String.valueOf(SellPrice), String.valueOf(BuyPrice), String.valueOf(PriceListId), String.valueOf(ItemId), ItemUnit}
                : new Object[]{String.valueOf(SellPrice), String.valueOf(BuyPrice), String.valueOf(PriceListId), String.valueOf(ItemId)};
        DBVariables.database.execSQL(DBVariables.SQLQuery, args);
        return true;
    }

    public static Boolean DeleteAll()
    {
        DBVariables.SQLQuery = "Delete From ItemsPrices;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * COUNT(ItemId) counts every row with a non-null item id across all price lists.
     */
    public  static int getCount()
    {
        DBVariables.SQLQuery = " SELECT COUNT(ItemId) FROM ItemsPrices;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        int num = 0;
        if(c.moveToNext())
            num = c.getInt(0);
        c.close();
        return num;
    }

    /**
     * The unit is ignored, so for an item with several units LIMIT 1 picks one of them, and with
     * no match this instance keeps its current values.
     */
    public void retreiveItemsPrices(String PriceId, String ItemId)
    {
        DBVariables.SQLQuery = "Select * From ItemsPrices WHERE PriceListId = ? AND ItemId = ? LIMIT 1;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(PriceId), String.valueOf(ItemId)});

        if (c.moveToNext())
        {
            this.PriceListId = c.getInt(0);
            this.ItemId = c.getString(1);
            this.SellPrice = c.getDouble(2);
            this.BuyPrice = c.getDouble(3);
            this.ItemUnit = c.getString(4);
        }
        c.close();
    }

    /**
     * The count covers all units of the item in that list; LIMIT 1 only bounds the single
     * aggregate row and does not change the number.
     */
    public int CountItemsPrices(String PriceId, String ItemId)
    {
        DBVariables.SQLQuery = "Select count(ItemId) From ItemsPrices WHERE PriceListId = ? AND ItemId = ? LIMIT 1;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(PriceId), String.valueOf(ItemId)});
        int count=0;
        if (c.moveToNext())
        {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    /**
     * An empty price list id falls back to "1" and an empty column name to SellPrice. The column
     * name cannot be bound as a parameter, so it is wrapped in double quotes with any inner quote
     * doubled. The price comes back as text, and as "0.0" when the item is not in that list.
     */
    public static String GetItemPrice(String ItemId, String pricelistid,String Pricecolumn)
    {
        String _pricelistid = pricelistid.isEmpty()? "1" : pricelistid;
        String col = Pricecolumn.isEmpty()? "SellPrice" : Pricecolumn;
        DBVariables.SQLQuery = "select \"" + col.replace("\"", "\"\"") +  "\" From itemsprices where  itemid = ?"
                + " AND pricelistid = ?";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(ItemId), _pricelistid});
        String price="0.0";
        if (c.moveToNext())
        {
            price = c.getString(0);
        }
        c.close();
        return price;
    }
    
    /**
     * One string per row: itemstring, price and price, joined with AndVars.SEPD2. The account's
     * last cost replaces the list sell price unless it is 0 or NULL, and Field1 likewise replaces
     * the buy price, unit by unit. Example: cost 0 and sellprice 12.5 give 12.5. Only last-price
     * rows whose account is AccId or has no match in accounts are used; other items keep the list
     * prices.
     * Items without an itemstring are dropped.
     */
    public static ArrayList<String> retreiveAccItemsPrices(String AccId){
        ArrayList<String> strs = new ArrayList<String>();
        DBVariables.SQLQuery =
                " SELECT it.itemstring,"
           + "(CASE WHEN (itls.cost = 0 OR itls.cost IS NULL) THEN its.sellprice ELSE itls.cost END), "
           + " (CASE WHEN (itls.field1 = 0 OR itls.field1 IS NULL) THEN its.buyprice ELSE itls.field1 END) "
           + " FROM itemsprices AS its"
           + " LEFT JOIN itemslastprices AS itls ON itls.theitemid = its.itemid AND itls.itemunit = its.itemunit "
           + " AND IFNULL((SELECT a.accountid FROM accounts AS a WHERE a.accountid = itls.theaccountid),?) = ? "
           + " LEFT JOIN accounts AS ac ON ac.accountid = itls.theaccountid "
           + " LEFT JOIN items AS it ON it.itemid = its.itemid "
           + " WHERE "+
                "IFNULL(ac.accountid,?) = ?" +
                " AND it.itemstring NOT NULL " +
                " ORDER BY it.itemid;";
        // All four placeholders take AccId. The first two limit the join to last prices of that
        // account or of an account missing from accounts. The last two keep rows with no joined
        // account or with AccId itself.
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(AccId), String.valueOf(AccId), String.valueOf(AccId), String.valueOf(AccId)});
        while (c.moveToNext())
        {
            strs.add(c.getString(0) + AndVars.SEPD2 + c.getString(1) + AndVars.SEPD2 +c.getString(2));
        }
        c.close();
        return strs;
    }
}
