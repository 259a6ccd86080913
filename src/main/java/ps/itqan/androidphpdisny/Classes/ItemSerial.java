/*
 * Keeps item serial numbers in the SQLite table ItemSerials. Each row ties a serial to the invoice
 * line that brought it in, and through UsedInvoice and UsedInvoiceDetId to the line that later
 * consumed it. Instance methods write one object's fields as a row; static methods look serials
 * up, list the ones still free, and export the rows of chosen invoices. Queries are built as text
 * in the shared static SQLQuery, with text values passed through escape, and cursor columns are
 * read by position in the table's column order. StartLogData moves the current rows into
 * ItemSerialsLog, which the export methods can read instead.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class ItemSerial {
    public String SerialString = "";

    /**
     * A UsedInvoice of 0 means no invoice has consumed the serial yet, and the same holds for a
     * UsedInvoiceDetId of 0. Several queries filter on these two values.
     */
    public long UsedInvoice = 0, InvoiceId = 0;

    public int UsedInvoiceDetId = 0,InvoiceDetId = 0;

    public String Status = "";

    public String ItemId = "";


    /**
     * The table has no key, so the same serial can be stored more than once. This column order is
     * the order the readers rely on when they read getString(0) through getInt(6).
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS ItemSerials("
                    + "SerialString VARCHAR(300),"
                    + "InvoiceId INTEGER,"
                    + "InvoiceDetId INTEGER,"
                    + "ItemId VARCHAR(30),"
                    + "Status VARCHAR(10),"
                    + "UsedInvoice INTEGER,"
                    + "UsedInvoiceDetId INTEGER"
                    + ");";

    /**
     * Writes all seven fields as a new row. Nothing stops a duplicate row for the same serial and
     * invoice line.
     */
    public Boolean Insert() {
        SQLQuery = "INSERT INTO ItemSerials("
                + "SerialString,"
                + "InvoiceId,"
                + "InvoiceDetId,"
                + "ItemId,"
                + "Status,"
                + "UsedInvoice,"
                + "UsedInvoiceDetId) "

                + "VALUES ('"
                + escape(SerialString) + "','"
                + InvoiceId + "','"
                + InvoiceDetId + "','"
                + escape(ItemId) + "','"
                + escape(Status) + "','"
                + UsedInvoice + "','"
                + UsedInvoiceDetId + "');";

        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Matches rows by SerialString, InvoiceId, InvoiceDetId and ItemId, and sets their Status and
     * usage fields. Because the table has no key, every row with that combination is updated.
     */
    public Boolean Update() {
        SQLQuery = "UPDATE itemserials SET "
                + " ItemId = '" + escape(ItemId) + "', "
                + " Status = '" + escape(Status) + "', "
                + " UsedInvoice = '" + UsedInvoice + "', "
                + " UsedInvoiceDetId = '"+UsedInvoiceDetId+"' "
                + " WHERE SerialString = '" + escape(SerialString) + "' "
                + " AND InvoiceId = '" + InvoiceId + "' "
                + " AND InvoiceDetId = '"+InvoiceDetId+"' "
                + " AND ItemId = '" + escape(ItemId) + "' ;";

        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Deletes every row that matches the object's serial, invoice, line and item.
     */
    public Boolean delete() {
        SQLQuery = "DELETE FROM itemserials WHERE SerialString = '" + escape(SerialString) + "' AND InvoiceId ='" + InvoiceId + "' AND InvoiceDetId ='"+InvoiceDetId+"' AND ItemId = '" + escape(ItemId) + "';";
        database.execSQL(SQLQuery);
        return true;
    }

    public static Boolean DeleteAll() {
        SQLQuery = "Delete From itemserials;";
        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Removes the serials this invoice brought in, but only those still unused, so serials already
     * taken by another invoice line stay in place.
     */
    public static Boolean RemoveItemSerialByInvoiceId(String InvoiceId) {
        SQLQuery = "DELETE FROM itemserials WHERE InvoiceId = '" + escape(InvoiceId) + "' AND usedinvoice = '0' AND usedinvoicedetid = '0';";
        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Builds a map for one account from "invoiceid|detid|itemid" to the serials of that line. A
     * key such as "12|3|A7" that appears in three rows ends up as "S1, S2, S3", joined in cursor
     * order.
     */
    public static Hashtable<String, String> GetItemserialForAccBtDates(String accountid) {
        Hashtable<String, String> serials = new Hashtable<>();
        SQLQuery = "SELECT " +
                "i.invoiceid || '|' || idet.detid || '|' || its.itemid,its.serialstring  " +
                "FROM invoices AS i " +
                "JOIN invoicesdet AS idet ON i.invoiceid = idet.theinvoiceid  " +
                "JOIN itemserials AS its ON its.invoiceid = idet.theinvoiceid AND its.invoicedetid = idet.detid  " +
                "WHERE theaccountid = '" + escape(accountid) + "'  " +
                "ORDER BY detid; ";

        try {
            Cursor c = database.rawQuery(SQLQuery, null);
            while (c.moveToNext()) {
                // The first row for a key stores its serial alone; each later row appends ", " and
                // its serial.
                if(! serials.containsKey(c.getString(0))) {
                    serials.put(c.getString(0), c.getString(1));
                }else{
                    serials.put(c.getString(0), serials.get(c.getString(0)) + ", "+ c.getString(1));
                }
            }
            c.close();
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        }

        serials.clear();
        SQLQuery = "SELECT " +
                "i.invoiceid || '|' || idet.detid || '|' || its.itemid,its.serialstring  " +
                "FROM invoices AS i " +
                "JOIN invoicesdet AS idet ON i.invoiceid = idet.theinvoiceid  " +
                "JOIN itemserials AS its ON its.invoiceid = idet.theinvoiceid AND its.invoicedetid = idet.detid  " +
                "WHERE theaccountid = '" + escape(accountid) + "'  " +
                "ORDER BY detid; ";

        try {
            Cursor c = database.rawQuery(SQLQuery, null);
            while (c.moveToNext()) {
                if(! serials.containsKey(c.getString(0))) {
                    serials.put(c.getString(0), c.getString(1));
                }else{
                    serials.put(c.getString(0), serials.get(c.getString(0)) + ", "+ c.getString(1));
                }
            }
            c.close();
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        }

        return serials;
    }

    /**
     * Looks up one serial that can be used now: its status is Buy or ReturnSell, and it is either
     * unused or already used by InvoiceId. Passing 0 drops the second case, so only unused rows
     * match. A nonzero id lets an invoice being edited find the serials it already holds. Returns
     * null when nothing matches or the query fails.
     */
    public static ItemSerial GetItemserialAvailable(String SerialString, long InvoiceId) {
        ItemSerial Current = null;

        SQLQuery = "SELECT * FROM itemserials WHERE SerialString = '" + escape(SerialString) + "' " +
                "AND (Status = 'Buy' OR Status = 'ReturnSell') " +
                "AND ( " +
                "UsedInvoice = '0' " +
                (InvoiceId != 0 ? " OR UsedInvoice = '" + InvoiceId + "' " : " ") +
                ")  LIMIT 1;";

        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            if (c.moveToNext()) {

                Current = new ItemSerial();

                // Columns are read by position, which works because SELECT * returns them in the
                // DATABASE_CREATE order.
                Current.SerialString = c.getString(0);
                Current.InvoiceId  = c.getLong(1);
                Current.InvoiceDetId = c.getInt(2);
                Current.ItemId = c.getString(3);
                Current.Status = c.getString(4);
                Current.UsedInvoice = c.getLong(5);
                Current.UsedInvoiceDetId = c.getInt(6);
            }
            c.close();
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Current;
    }

    public static ItemSerial GetItemserialAvailable(String SerialString, long UsedInvoice, int UsedInvoiceDetId) {
        ItemSerial Current = null;

        SQLQuery = "SELECT * FROM  itemserials WHERE SerialString = '" + escape(SerialString) + "' " +
                " AND (Status = 'Buy' OR Status = 'ReturnSell') " +
                "AND (UsedInvoice = '0' OR UsedInvoice = '" + UsedInvoice + "') " +
                "AND (UsedInvoiceDetId ='0' OR UsedInvoiceDetId = '"+UsedInvoiceDetId+"') " +
                "  LIMIT 1;";



        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            if (c.moveToNext()) {

                Current = new ItemSerial();

                Current.SerialString = c.getString(0);
                Current.InvoiceId = c.getLong(1);
                Current.InvoiceDetId = c.getInt(2);
                Current.ItemId = c.getString(3);
                Current.Status = c.getString(4);
                Current.UsedInvoice = c.getLong(5);
                Current.UsedInvoiceDetId = c.getInt(6);
            }
            c.close();
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Current;
    }

    /**
     * Lists the distinct serial strings of an item that an invoice of the given type may pick,
     * optionally filtered by a substring. The default query takes unused Buy or ReturnSell
     * serials. When InvoiceId is not empty, it also takes the item's IReturnBuy or ISell serials
     * already on that invoice; because AND binds tighter than OR, that second group ignores the
     * usage and search filters. Type 4 replaces the query with unused Sell serials, and type 7
     * with unused Sell or Buy serials. inlocaleonly overrides all of these with every serial of
     * the item on InvoiceId, dropping the search filter.
     */
    public static ArrayList<String> GetListOfAvailableItemserial(String InvoiceId, String ItemId, int InvoiceType, String serachitem, boolean inlocaleonly) {
        ArrayList<String> data = new ArrayList<>();

        // A non-empty search text becomes a LIKE '%text%' condition, so "45" matches "A1450". An
        // empty one adds nothing.
        serachitem = serachitem.equals("") ? "" : " AND SerialString like '%" + escape(serachitem) + "%' ";

        SQLQuery = "SELECT * FROM itemserials AS its " +
                " WHERE (its.status = 'Buy' OR its.status = 'ReturnSell') "+ serachitem +" AND usedinvoice = '0' AND usedinvoicedetid = '0' AND ItemId = '" + escape(ItemId) + "' " +

                (InvoiceId.equals("") ? "" : " OR ((its.status = 'IReturnBuy' OR its.status = 'ISell') AND InvoiceId = '" + escape(InvoiceId) + "' AND ItemId = '" + escape(ItemId) + "'); ");

        if (InvoiceType == 4) {
            SQLQuery = "SELECT * FROM itemserials AS its " +
                    " WHERE (its.status = 'Sell' ) "+ serachitem +" AND usedinvoice = '0' AND usedinvoicedetid = '0' AND ItemId = '" + escape(ItemId) + "';";
        }

        if (InvoiceType == 7) {
            SQLQuery = "SELECT * FROM itemserials AS its " +
                    " WHERE (its.status = 'Sell' OR its.status = 'Buy') "+ serachitem +" AND usedinvoice = '0' AND usedinvoicedetid = '0' AND ItemId = '" + escape(ItemId) + "';";
        }

        if (inlocaleonly) {
            SQLQuery = "SELECT DISTINCT * FROM itemserials AS its " +
                    "  WHERE " +
                    "InvoiceId = '"+escape(InvoiceId)+"' AND ItemId = '" + escape(ItemId) + "';";
        }

        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            while (c.moveToNext()) {
                String Serial = c.getString(0);
                // Serial strings that appear more than once are kept only once, in the order first
                // seen.
                if (!data.contains(Serial)) {
                    data.add(Serial);
                }
            }
            c.close();
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return data;
    }

    /**
     * Returns true if an unused row exists with the same item, serial and status, and whose
     * invoice id and line id both differ from the given ones. A query failure is logged and
     * reported as false.
     */
    public static boolean CheckIFExist( String ItemId, String searialstring, String Status, String InvoiceId, String InvoiceDetId) {
        boolean Found = false;

        SQLQuery ="SELECT 1 FROM itemserials AS its " +
                "WHERE " +
                "its.itemid = '" + escape(ItemId) + "' " +
                "AND its.serialstring = '" + escape(searialstring) + "' " +
                "AND its.status = '" + escape(Status) + "' " +
                "AND its.invoiceid != '" + escape(InvoiceId) + "' " +
                "AND its.invoicedetid != '" + escape(InvoiceDetId) + "' " +
                "AND usedinvoice = '0' " +
                "AND usedinvoicedetid = '0';";

        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            if (c.moveToNext()) {
                // the same unused item serial already exists at another invoice
                Found = true;
            }

        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Found;
    }

    /**
     * Fetches the row of a serial on the given invoice line, whatever its status or usage. Returns
     * null when there is no such row.
     */
    public static ItemSerial GetItemserialBySerailStringAndInvoiceId(String SerialString, long InvoiceId, int InvoiceDetId) {
        ItemSerial Current = null;

        SQLQuery = "SELECT * FROM  itemserials WHERE SerialString = '" + escape(SerialString) + "' " +
                "AND InvoiceId = '" + InvoiceId + "' AND InvoiceDetId = '" + InvoiceDetId + "'  LIMIT 1;";

        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            if (c.moveToNext()) {

                Current = new ItemSerial();

                Current.SerialString = c.getString(0);
                Current.InvoiceId = c.getLong(1);
                Current.InvoiceDetId = c.getInt(2);
                Current.ItemId = c.getString(3);
                Current.Status = c.getString(4);
                Current.UsedInvoice = c.getLong(5);
                Current.UsedInvoiceDetId = c.getInt(6);

            }
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Current;
    }

    /**
     * Joins the serials of one invoice line and item with newlines, so rows "S1" and "S2" give
     * "S1\nS2". The final newline is cut off. An empty string means there were no rows or the
     * query failed.
     */
    public static String GetItemserialAsListString(long InvoiceId, String InvoiceDetId, String itemid) {
        String AvailableSerialsString = "";

        SQLQuery = "SELECT SerialString FROM  itemserials WHERE InvoiceId = '" + InvoiceId + "' AND InvoiceDetId = '" + escape(InvoiceDetId) + "' AND ItemId ='" + escape(itemid) + "' ;";
        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            while (c.moveToNext()) {

                AvailableSerialsString += c.getString(0) + "\n";

            }
            if (!AvailableSerialsString.equals("")) {
                AvailableSerialsString = AvailableSerialsString.substring(0, AvailableSerialsString.length() - 1);
            }


        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return AvailableSerialsString;
    }

    public static List<ItemSerial> ExportAllItemSerial(String InvicesIds, boolean log) {

        List<ItemSerial> ItemSerialsData = new ArrayList<>();
        ItemSerial Current;
        SQLQuery = "Select Its.*  FROM ItemSerials" + (log ? "Log" : "") + " AS Its  Where Its.InvoiceId IN (" + InvicesIds + ") AND Its.Status LIKE 'I%'  ORDER BY Its.InvoiceId ASC;";

        Cursor c = null;

        try {
            c = database.rawQuery(SQLQuery, null);

            while (c.moveToNext()) {
                Current = new ItemSerial();

                Current.SerialString = c.getString(0);
                Current.InvoiceId = c.getLong(1);
                Current.InvoiceDetId = c.getInt(2);
                Current.ItemId = c.getString(3);
                Current.Status = c.getString(4);
                Current.UsedInvoice = c.getLong(5);
                Current.UsedInvoiceDetId = c.getInt(6);

                ItemSerialsData.add(Current);
            }
        } catch (Exception ex) {
            Log.i("SQL", ex.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return ItemSerialsData;

    }

    /**
     * Flattens the same rows as ExportAllItemSerial into one string of seven comma-terminated
     * values per row, so two rows give fourteen values and a trailing comma. Any failure discards
     * the partial output and returns "".
     */
    public static String ExportItemSerial(String InvicesIds, boolean log) {
        String ITS_ExportString = "";
        SQLQuery = "Select Its.*  FROM ItemSerials" + (log ? "Log" : "") + " AS Its  Where Its.InvoiceId IN (" + InvicesIds + ") AND Its.Status LIKE 'I%'  ORDER BY Its.InvoiceId ASC;";

        try {
            Cursor c = database.rawQuery(SQLQuery, null);

            while (c.moveToNext()) {
                ITS_ExportString += c.getString(0) + ",";
                ITS_ExportString += c.getString(1) + ",";
                ITS_ExportString += c.getString(2) + ",";
                ITS_ExportString += c.getString(3) + ",";
                ITS_ExportString += c.getString(4) + ",";
                ITS_ExportString += c.getString(5) + ",";
                ITS_ExportString += c.getString(6) + ",";
            }
            c.close();
        } catch (Exception e) {
            ITS_ExportString = "";
        }

        return ITS_ExportString;

    }

    /**
     * Makes the current serial rows the log table and starts an empty ItemSerials. The old log
     * must be dropped first, because the rename fails while ItemSerialsLog still exists. A drop
     * error, such as when there is no log yet, is ignored. The recreated table repeats the
     * DATABASE_CREATE schema, so positional reads keep working.
     */
    public static void StartLogData() {

        try{
            SQLQuery = "Drop table ItemSerialsLog;";
            database.execSQL(SQLQuery);
        }catch (Exception e){}

        SQLQuery = "alter table ItemSerials rename to ItemSerialsLog;";
        database.execSQL(SQLQuery);


        SQLQuery = "CREATE TABLE IF NOT EXISTS ItemSerials(SerialString VARCHAR(300),InvoiceId INTEGER,InvoiceDetId INTEGER,ItemId VARCHAR(30),Status VARCHAR(10),UsedInvoice INTEGER,UsedInvoiceDetId INTEGER);";
        database.execSQL(SQLQuery);

    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

}
