/*
 * Maps one invoice line of the SQLite table InvoicesDet to public fields and writes or reads it
 * with SQL built as text. Callers fill the fields, then call InsertWithDetId or Update; both put
 * their statement in the shared static SQLQuery and run it on the shared database. The static
 * helpers count rows, empty the table, or look up an earlier sale of an item. Every text value
 * goes through escape before it is placed between single quotes. Numbers are quoted too, and
 * SQLite's column affinity turns them back into numbers.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class InvoicesDet {
    public long theInvoiceId, DetId;
    /**
     * Numeric line values start at 0.0, so an insert from a fresh object writes zeros rather than
     * the word null.
     */
    public Double Quantity = 0.00, Col1 = 0.00, Col2 = 0.00, Col3 = 0.00, Col4 = 0.00, Price = 0.00, Used = 0.00;
    public String Status , Col5 = "", Col6 = "", InvCost = "0", SPCol7 = "", SPCol8 = "", SPCol9 = "", theItemId = "";
    public String Size = "", Color = "", tSize = "", tQnts = "", Note1 = "", Note2 = "";
    public int UnitId = 0,  StoreId;

    /**
     * A new line defaults to Status "B", store 1 and item "0". theInvoiceId and DetId stay 0 until
     * the caller sets them.
     */
    public InvoicesDet(){
        Status = "B";
        StoreId = 1 ;

        theItemId = "0";
    }

    /**
     * The pair (theInvoiceId, DetId) is the primary key, so each line number can appear only once
     * per invoice. IF NOT EXISTS lets this run on every start without touching an existing table.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS InvoicesDet("
            + "theInvoiceId INTEGER,"
            + "DetId INTEGER,"
            + "Quantity DOUBLE,"
            + "Status VARCHAR(10),"
            + "Col1 DOUBLE,"
            + "Col2 DOUBLE,"
            + "Col3 DOUBLE,"
            + "Col4 DOUBLE,"
            + "Col5 VARCHAR(100),"
            + "Col6 VARCHAR(100),"
            + "SPCol7 VARCHAR(300),"
            + "SPCol8 VARCHAR(300),"
            + "SPCol9 VARCHAR(300),"
            + "Size VARCHAR(300),"
            + "Color VARCHAR(300),"
            + "tSize VARCHAR(300),"
            + "tQnts VARCHAR(300),"
            + "UnitId INTEGER,"
            + "Note1 VARCHAR(300),"
            + "Note2 VARCHAR(300),"
            + "InvCost VARCHAR(30),"
            + "Price DOUBLE,"
            + "StoreId INTEGER DEFAULT 1," +
            "theItemId VARCHAR(100),"+
            "Used DOUBLE," +
            "PRIMARY KEY(theInvoiceId, DetId));";

    /**
     * Inserts the row with the DetId the caller chose. A second insert with the same theInvoiceId
     * and DetId makes execSQL throw a constraint exception instead of returning. The column list
     * and the VALUES list must stay in the same order, with 25 entries each. The method returns
     * true whenever no exception was thrown.
     */
    public Boolean InsertWithDetId() {
        SQLQuery = "INSERT INTO InvoicesDet("
                + "theInvoiceId, "
                + "DetId, "
                + "Quantity, "
                + "Status, "
                + "Col1, "
                + "Col2, "
                + "Col3, "
                + "Col4, "
                + "Col5, "
                + "Col6, "
                + "SPCol7, "
                + "SPCol8, "
                + "SPCol9, "
                + "Size, "
                + "Color, "
                + "tSize, "
                + "tQnts, "
                + "UnitId, "
                + "Note1, "
                + "Note2, "
                + "InvCost, "
                + "Price, "
                + "StoreId,"
                + "theItemId,"
                + "Used) "

                + "VALUES ('"
                + theInvoiceId + "','"
                + DetId + "','"
                + Quantity + "','"
                + escape(Status) + "','"
                + Col1 + "','"
                + Col2 + "','"
                + Col3 + "','"
                + Col4 + "','"
                + escape(Col5) + "','"
                + escape(Col6) + "','"
                + escape(SPCol7) + "','"
                + escape(SPCol8) + "','"
                + escape(SPCol9) + "','"
                + escape(Size) + "','"
                + escape(Color) + "','"
                + escape(tSize) + "','"
                + escape(tQnts) + "','"

                + UnitId + "','"
                + escape(Note1) + "','"
                + escape(Note2) + "','"

                + escape(InvCost) + "','"
                + Price + "','"
                + StoreId + "','"
                + escape(theItemId) + "','"
                + Used + "');";

        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Rewrites every non-key column of the row matched by theInvoiceId and DetId. If no row has
     * that pair, nothing changes and true is still returned.
     */
    public Boolean Update() {
        SQLQuery = "UPDATE InvoicesDet SET "
                + " Quantity ='" + Quantity + "', "
                + " Status ='" + escape(Status) + "', "
                + " Col1 ='" + Col1 + "', "
                + " Col2 ='" + Col2 + "', "
                + " Col3 ='" + Col3 + "', "
                + " Col4 ='" + Col4 + "', "
                + " Col5 ='" + escape(Col5) + "', "
                + " Col6 ='" + escape(Col6) + "', "
                + " SPCol7 ='" + escape(SPCol7) + "', "
                + " SPCol8 ='" + escape(SPCol8) + "', "
                + " SPCol9 ='" + escape(SPCol9) + "', "
                + " Size ='" + escape(Size) + "', "
                + " Color ='" + escape(Color) + "', "
                + " tSize ='" + escape(tSize) + "', "
                + " tQnts ='" + escape(tQnts) + "', "

                + " UnitId ='" + UnitId + "', "
                + " Note1 ='" + escape(Note1) + "', "
                + " Note2 ='" + escape(Note2) + "', "

                + " InvCost ='" + escape(InvCost) + "', "
                + " Price ='" + Price + "', "

                + " StoreId ='" + StoreId + "', "
                + " theItemId ='" + escape(theItemId) + "', "
                + " Used ='" + Used + "' "

                + " WHERE theInvoiceId = '" + theInvoiceId + "' "
                + " AND DetId = '" + DetId + "';";

        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Empties the table, then removes any InvoicesDet counter row from sqlite_sequence.
     */
    public static Boolean DeleteAll() {
        SQLQuery = "Delete From InvoicesDet;";
        database.execSQL(SQLQuery);

        database.execSQL("DELETE FROM sqlite_sequence where name = 'InvoicesDet';");

        return true;
    }
    /**
     * COUNT(theInvoiceId) counts the rows whose theInvoiceId is not null. An empty table yields
     * one row holding 0, and the 0 default covers a cursor with no row.
     */
    public static int getCount() {
        SQLQuery = " SELECT COUNT(theInvoiceId) FROM InvoicesDet;";
        Cursor c = database.rawQuery(SQLQuery, null);
        int i = 0;
        if (c.moveToNext()) {
            i = c.getInt(0);
        }
        c.close();
        return i;
    }

    /**
     * Finds the most recent sale of the item in any invoice other than theInvoiceId and returns
     * that row's col3, or the invoice's invoicedate when InvoiceDate is true. Rows must match
     * theitemid and col5, and also col2 and col3 unless those arguments are empty strings, in
     * which case that filter is dropped. The join keeps only invoices whose invoicetype is 'Sell'.
     * Most recent means the highest theinvoiceid, so with matches in invoices 12 and 40 the value
     * from 40 is returned.
     */
    public static String getLastSellBriceA_Count(String theItemId, String theInvoiceId, String Col5, String Col2, String Col3, boolean InvoiceDate) {
        // These are the results when nothing matches: "0.0" for the col3 lookup and "-----" for
        // the date lookup.
        String Result = "0.0";
        if(InvoiceDate)Result = "-----";
        SQLQuery = "SELECT "+(InvoiceDate?"invoicedate":"col3")
                +" FROM invoicesdet JOIN invoices ON theinvoiceid = invoiceid \n" +
                        " WHERE theitemid = '"+escape(theItemId)+"' \n" +
                        " AND theinvoiceid != '"+escape(theInvoiceId)+"' \n" +
                        " AND col5 = '"+escape(Col5)+"' \n"+
                        ("".equals(Col2)?"":" AND col2 = '"+escape(Col2)+"' \n") +
                        ("".equals(Col3)?"":" AND col3 = '"+escape(Col3)+"' \n") +
                        " AND  invoicetype = 'Sell' \n " +
                        " ORDER BY theinvoiceid DESC LIMIT 1;";
        Cursor c = database.rawQuery(SQLQuery, null);

        if (c.moveToNext()) {
            Result = c.getString(0);
        }
        c.close();
        return Result;

    }

    // Doubles single quotes so a value cannot end the SQL string literal it is placed in
    private static String escape(Object value) {
        return String.valueOf(value).replace("'", "''");
    }
}
