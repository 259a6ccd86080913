/*
 * Stores the detail lines of orders in a local SQLite table and maps its rows to and from
 * OrdersDet objects. Every method first puts its SQL text in the shared static
 * DBVariables.SQLQuery and then runs it on DBVariables.database, so that field only holds the most
 * recent query. All readers take columns by position 0 to 26, which follows the column order of
 * DATABASE_CREATE, so a change to the table must be matched in every reader. StartLogData moves
 * the current lines into OrdersDetLog and starts an empty OrdersDet. The export methods read that
 * log table when IsImport is true.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.UserParameter;

public class OrdersDet {

    /**
     * Rows are keyed by the pair (theOrderId, DetId), so a second insert with the same pair fails.
     * SELECT * in the readers returns columns in this order, which sets the cursor indexes they
     * use. StoreId defaults to 1 and RefId to 0 when an insert leaves them out.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " +
            "OrdersDet(" +
            "theOrderId INTEGER," +
            "DetId INTEGER," +
            "Quantity DOUBLE," +
            "Status VARCHAR(10)," +
            "Col1 DOUBLE," +
            "Col2 DOUBLE," +
            "Col3 DOUBLE," +
            "Col4 DOUBLE," +
            "Col5 VARCHAR(30)," +
            "Col6 VARCHAR(30)," +
            "SPCol7 VARCHAR(300)," +
            "SPCol8 VARCHAR(300)," +
            "SPCol9 VARCHAR(300)," +
            "Size VARCHAR(300)," +
            "Color VARCHAR(300)," +
            "tSize VARCHAR(300)," +
            "tQnts VARCHAR(300)," +
            "UnitId INTEGER," +
            "Note1 VARCHAR(300)," +
            "Note2 VARCHAR(300)," +
            "InvCost VARCHAR(30)," +
            "Cost DOUBLE," +
            "Price DOUBLE," +
            "StoreId INTEGER DEFAULT 1," +
            "RefId INTEGER DEFAULT 0 ," +
            "theUserId INTEGER," +
            "theItemId VARCHAR(100)," +
            "PRIMARY KEY(theOrderId, DetId));";

    public long theOrderId;
    public long DetId;
    /**
     * Boxed Double fields start at 0.0, so a new object binds zeros rather than nulls on insert.
     */
    public Double Quantity = 0.0,Col4 = 0.0,Col3 = 0.0,Col2 = 0.0,Col1 = 0.0;
    public Double Cost = 0.0,Price = 0.0;
    public String Col6 = "",Col5 = "",SPCol9 = "",SPCol8 = "",SPCol7 = "";
    /**
     * InvCost is kept as text even though Cost and Price are numeric; its default is the string
     * "0".
     */
    public String Size = "",Color = "",tSize = "",tQnts = "",InvCost = "0",Note1 = "",Note2 = "";
    public String Status = "B";
    /**
     * theUserId is read from UserParameter.CurrentUser when the object is built, so CurrentUser
     * must be non-null before any OrdersDet is created. Otherwise the initializer throws a
     * NullPointerException.
     */
    public int UnitId,StoreId, theUserId = (int) UserParameter.CurrentUser.UserId,RefId;
    public String theItemId = "0";


    public OrdersDet(){

        // These values repeat the field defaults and match the table defaults for StoreId and
        // RefId.
        StoreId = 1; RefId = 0; UnitId = 0; theItemId = "0";
    }

    /**
     * The caller must set both theOrderId and DetId, because neither is generated. The 27 values
     * are bound in the same order as the column list. The method returns true whenever execSQL
     * returns, so a failure, such as a duplicate key, shows up as an exception and not as false.
     */
    public Boolean InsertWithDetId(){

        DBVariables.SQLQuery = "INSERT INTO OrdersDet(theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6," +
                "SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,UnitId,Note1,Note2,InvCost, Cost, Price, StoreId, RefId," +
                "theUserId, theItemId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,
                SPCol7, SPCol8, SPCol9, Size, Color, tSize, tQnts, UnitId, Note1, Note2,
                InvCost, Cost, Price, StoreId, RefId, theUserId, theItemId});

        return true;
    }

    /**
     * The 25 SET values come first and the key pair is bound last to the two WHERE placeholders,
     * so the array order must follow the SQL. If no row has that key, nothing changes and the
     * method still returns true.
     */
    public Boolean Update(){

        DBVariables.SQLQuery = "UPDATE OrdersDet SET  " +
                "Quantity = ?, " +
                "Status = ?, " +
                "Col1 = ?, " +
                "Col2 = ?, " +
                "Col3 = ?, " +
                "Col4 = ?, " +
                "Col5 = ?, " +
                "Col6 = ?, " +
                "SPCol7 = ?, " +
                "SPCol8 = ?, " +
                "SPCol9 = ?, " +
                "Size = ?, " +
                "Color = ?, " +
                "tSize = ?, " +
                "tQnts = ?, " +
                "UnitId = ?, " +
                "Note1 = ?, " +
                "Note2 = ?, " +
                "InvCost = ?, " +
                "Cost = ?, " +
                "Price = ?, " +
                "StoreId = ?, " +
                "RefId = ?, " +
                "theUserId = ?, " +
                "theItemId = ?" +
                " WHERE theOrderId = ? " +
                " AND DetId = ?;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,
                SPCol7, SPCol8, SPCol9, Size, Color, tSize, tQnts, UnitId, Note1, Note2,
                InvCost, Cost, Price, StoreId, RefId, theUserId, theItemId,
                theOrderId, DetId});

        return true;
    }

    public static Boolean Delete(String ThisOrderId){

        // Removes every line of the given order, not just one DetId.
        DBVariables.SQLQuery = "DELETE FROM OrdersDet WHERE theOrderId = ?;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{ThisOrderId});

        return true;
    }

    public static Boolean DeleteAll(){

        DBVariables.SQLQuery = "Delete From OrdersDet;";

        DBVariables.database.execSQL(DBVariables.SQLQuery);

        return true;
    }

    public static Boolean DeleteExported(String theOrdersId){

        // theOrdersId is pasted into the SQL as a comma-separated list of ids. For example, "5,7"
        // becomes IN (5,7), which deletes the lines of both orders.
        DBVariables.SQLQuery = "Delete From OrdersDet where theOrderId IN (" + theOrdersId + ");";

        DBVariables.database.execSQL(DBVariables.SQLQuery);

        return true;
    }

    public static int getCount() {

        int Count = 0;

        // COUNT always returns one row, so an empty table gives 0 and the default of 0 is only a
        // fallback.
        DBVariables.SQLQuery = " SELECT COUNT(theOrderId) FROM OrdersDet;";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        if (cursor.moveToNext())  {

            Count = cursor.getInt(0);
        }

        cursor.close();

        return Count;
    }

    /**
     * ORDER BY DetId with LIMIT 1 loads only the lowest-numbered line of the order into this
     * object. If the order has no lines, every field keeps its previous value.
     */
    public void retreiveByOrderId(String theOrderId){

        DBVariables.SQLQuery = "SELECT * " +
                "FROM OrdersDet WHERE theOrderId = ? ORDER BY DetId Limit 1; ";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{theOrderId});

        if (cursor.moveToNext()){

            // Indexes 0 to 26 follow the column order of DATABASE_CREATE.
            this.theOrderId = cursor.getLong(0);
            this.DetId  = cursor.getLong(1);
            this.Quantity = cursor.getDouble(2);
            this.Status = cursor.getString(3);
            this.Col1 = cursor.getDouble(4);
            this.Col2= cursor.getDouble(5);
            this.Col3 = cursor.getDouble(6);
            this.Col4 = cursor.getDouble(7);
            this.Col5 = cursor.getString(8);
            this.Col6 = cursor.getString(9);
            this.SPCol7 = cursor.getString(10);
            this.SPCol8 = cursor.getString(11);
            this.SPCol9 = cursor.getString(12);
            this.Size = cursor.getString(13);
            this.Color = cursor.getString(14);
            this.tSize = cursor.getString(15);
            this.tQnts = cursor.getString(16);
            this.UnitId = cursor.getInt(17);
            this.Note1 = cursor.getString(18);
            this.Note2 = cursor.getString(19);
            this.InvCost = cursor.getString(20);
            this.Cost = cursor.getDouble(21);
            this.Price = cursor.getDouble(22);
            this.StoreId = cursor.getInt(23);
            this.RefId = cursor.getInt(24);
            this.theUserId = cursor.getInt(25);
            this.theItemId = cursor.getString(26);
        }

        cursor.close();
    }

    /**
     * Returns a new object for each line of the order, in DetId order. If the order has no lines,
     * the list is empty.
     */
    public static List<OrdersDet> retreiveAllByOrderId(String CurrentOrderId){

        List<OrdersDet> OrdersDetList = new ArrayList<>();

        DBVariables.SQLQuery = "SELECT * " +
                "FROM OrdersDet WHERE theOrderId = ? ORDER BY DetId; ";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{CurrentOrderId});

        OrdersDet theOrdersDet;

        while (cursor.moveToNext())  {

            theOrdersDet = new OrdersDet();

            theOrdersDet.theOrderId = cursor.getLong(0);
            theOrdersDet.DetId  = cursor.getLong(1);
            theOrdersDet.Quantity = cursor.getDouble(2);
            theOrdersDet.Status = cursor.getString(3);
            theOrdersDet.Col1 = cursor.getDouble(4);
            theOrdersDet.Col2= cursor.getDouble(5);
            theOrdersDet.Col3 = cursor.getDouble(6);
            theOrdersDet.Col4 = cursor.getDouble(7);
            theOrdersDet.Col5 = cursor.getString(8);
            theOrdersDet.Col6 = cursor.getString(9);
            theOrdersDet.SPCol7 = cursor.getString(10);
            theOrdersDet.SPCol8 = cursor.getString(11);
            theOrdersDet.SPCol9 = cursor.getString(12);
            theOrdersDet.Size = cursor.getString(13);
            theOrdersDet.Color = cursor.getString(14);
            theOrdersDet.tSize = cursor.getString(15);
            theOrdersDet.tQnts = cursor.getString(16);
            theOrdersDet.UnitId = cursor.getInt(17);
            theOrdersDet.Note1 = cursor.getString(18);
            theOrdersDet.Note2 = cursor.getString(19);
            theOrdersDet.InvCost = cursor.getString(20);
            theOrdersDet.Cost = cursor.getDouble(21);
            theOrdersDet.Price = cursor.getDouble(22);
            theOrdersDet.StoreId = cursor.getInt(23);
            theOrdersDet.RefId = cursor.getInt(24);
            theOrdersDet.theUserId = cursor.getInt(25);
            theOrdersDet.theItemId = cursor.getString(26);

            OrdersDetList.add(theOrdersDet);
        }

        cursor.close();

        return OrdersDetList;
    }

    /**
     * The query starts from Items and left-joins this order's lines, so every item appears at
     * least once. Its row carries the matching line, or all NULL line columns when the item has no
     * line in this order. Items are sorted by itemid. CurrentOrderId is pasted into the SQL as a
     * literal, so it must be numeric text. For example, with order 12, an item with a line in
     * order 12 yields that line, and an item with lines only in order 9 yields one row of NULLs.
     */
    public static List<OrdersDet> retreiveAllItemsByOrderId(String CurrentOrderId){

        List<OrdersDet> OrdersDetList = new ArrayList<>();

        DBVariables.SQLQuery = " SELECT odet.* " +
                " FROM Items AS it" +
                " LEFT JOIN OrdersDet AS odet" +
                " ON odet.theitemid=it.itemid  " +
                "AND IFNULL(theOrderId," + CurrentOrderId + ") = " + CurrentOrderId + "  ORDER BY itemid;";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

        OrdersDet theOrdersDet;

        while (cursor.moveToNext())  {

            theOrdersDet = new OrdersDet();

            theOrdersDet.theOrderId = cursor.getLong(0);
            theOrdersDet.DetId  = cursor.getLong(1);
            theOrdersDet.Quantity = cursor.getDouble(2);
            theOrdersDet.Status = cursor.getString(3);
            theOrdersDet.Col1 = cursor.getDouble(4);
            theOrdersDet.Col2= cursor.getDouble(5);
            theOrdersDet.Col3 = cursor.getDouble(6);
            theOrdersDet.Col4 = cursor.getDouble(7);
            theOrdersDet.Col5 = cursor.getString(8);
            theOrdersDet.Col6 = cursor.getString(9);
            theOrdersDet.SPCol7 = cursor.getString(10);
            theOrdersDet.SPCol8 = cursor.getString(11);
            theOrdersDet.SPCol9 = cursor.getString(12);
            theOrdersDet.Size = cursor.getString(13);
            theOrdersDet.Color = cursor.getString(14);
            theOrdersDet.tSize = cursor.getString(15);
            theOrdersDet.tQnts = cursor.getString(16);
            theOrdersDet.UnitId = cursor.getInt(17);
            theOrdersDet.Note1 = cursor.getString(18);
            theOrdersDet.Note2 = cursor.getString(19);
            theOrdersDet.InvCost = cursor.getString(20);
            theOrdersDet.Cost = cursor.getDouble(21);
            theOrdersDet.Price = cursor.getDouble(22);
            theOrdersDet.StoreId = cursor.getInt(23);
            theOrdersDet.RefId = cursor.getInt(24);
            theOrdersDet.theUserId = cursor.getInt(25);
            theOrdersDet.theItemId = cursor.getString(26);

            OrdersDetList.add(theOrdersDet);
        }

        cursor.close();

        return OrdersDetList;
    }

    /**
     * Builds a flat list with five strings per line: item string, barcode, quantity, price and the
     * absolute line total. Callers must read it in groups of five. For example, quantity -2 and
     * price 3.5 give a total of "7.0". Because of the inner join, lines whose item is missing from
     * Items are left out.
     */
    public static List<String> GetByOrderId(String TheOrderId) {

        List<String> ItemsList = new ArrayList<>();

        DBVariables.SQLQuery = " SELECT ItemString,Barcode,OrdersDet.Quantity,Price,ABS(OrdersDet.Quantity*Price) " +
                " FROM OrdersDet" +
                " JOIN Items ON Items.ItemId = OrdersDet.theItemId " +
                " WHERE theOrderId = ?;";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{TheOrderId});

        while (cursor.moveToNext()) {

            ItemsList.add(cursor.getString(0));
            ItemsList.add(cursor.getString(1));
            ItemsList.add(cursor.getString(2));
            ItemsList.add(cursor.getString(3));
            ItemsList.add(cursor.getString(4));
        }

        cursor.close();

        return ItemsList;
    }

    /**
     * Sums quantity times price over all lines of the account's orders whose OrderType starts with
     * 'I', skipping DisabledOrderId. 'ISell' lines add to the total and every other 'I' type
     * subtracts. For example, an ISell line of 2 x 10 and another I-type line of 1 x 5 give 20 - 5
     * = 15. IFNULL turns the sum of no rows into 0.
     */
    public static Double TotalMoney(String AccountId, String DisabledOrderId){

        Double TotalMoney = 0.0;

        try {

            DBVariables.SQLQuery = "Select IFNULL(Sum(CASE WHEN O.OrderType = 'ISell' THEN Odet.Quantity * Odet.Price ELSE Odet.Quantity * Odet.Price * -1 END),0) " +
                    " FROM OrdersDet AS Odet JOIN Orders AS O " +
                    "ON O.theAccountId = ? AND o.orderid != ? AND o.orderid = odet.theorderid " +
                    " WHERE O.OrderType LIKE 'I%'; ";

            Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{AccountId, DisabledOrderId});

            if (cursor.moveToNext()) {

                TotalMoney = cursor.getDouble(0);
            }

            cursor.close();

        }
        catch (Exception e){
            // Any error in building or reading the query returns 0.0 instead of throwing.
            TotalMoney = 0.0;
        }

        return TotalMoney ;
    }

    /**
     * IsImport switches the source to OrdersDetLog, the table filled by StartLogData. OrdersIdList
     * is pasted in as a comma-separated id list, such as "3,4". Rows come back grouped by
     * ascending order id.
     */
    public static List<OrdersDet> ExportAllOrdersDet(String OrdersIdList,boolean IsImport){

        List<OrdersDet> OrdersDetList = new ArrayList<>();

        DBVariables.SQLQuery = " Select Odet.*  FROM OrdersDet"  + (IsImport ? "Log" : "") + " AS Odet" +
                " Where Odet.theOrderId IN (" + OrdersIdList + ")" +
                "  ORDER BY Odet.theOrderId ASC;";

        OrdersDet theOrdersDet;
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()) {

            theOrdersDet = new OrdersDet();

            theOrdersDet.theOrderId = cursor.getLong(0);
            theOrdersDet.DetId  = cursor.getLong(1);
            theOrdersDet.Quantity = cursor.getDouble(2);
            theOrdersDet.Status = cursor.getString(3);
            theOrdersDet.Col1 = cursor.getDouble(4);
            theOrdersDet.Col2 = cursor.getDouble(5);
            theOrdersDet.Col3 = cursor.getDouble(6);
            theOrdersDet.Col4 = cursor.getDouble(7);
            theOrdersDet.Col5 = cursor.getString(8);
            theOrdersDet.Col6 = cursor.getString(9);
            theOrdersDet.SPCol7 = cursor.getString(10);
            theOrdersDet.SPCol8 = cursor.getString(11);
            theOrdersDet.SPCol9 = cursor.getString(12);
            theOrdersDet.Size = cursor.getString(13);
            theOrdersDet.Color = cursor.getString(14);
            theOrdersDet.tSize = cursor.getString(15);
            theOrdersDet.tQnts = cursor.getString(16);
            theOrdersDet.UnitId = cursor.getInt(17);
            theOrdersDet.Note1 = cursor.getString(18);
            theOrdersDet.Note2 = cursor.getString(19);
            theOrdersDet.InvCost = cursor.getString(20);
            theOrdersDet.Cost = cursor.getDouble(21);
            theOrdersDet.Price = cursor.getDouble(22);
            theOrdersDet.StoreId = cursor.getInt(23);
            theOrdersDet.RefId = cursor.getInt(24);
            theOrdersDet.theUserId = cursor.getInt(25);
            theOrdersDet.theItemId = cursor.getString(26);

            OrdersDetList.add(theOrdersDet);
        }

        cursor.close();

        return OrdersDetList;
    }

    /**
     * Reads the same rows as ExportAllOrdersDet but maps them onto InvoicesDet. theOrderId becomes
     * theInvoiceId. Cost (index 21), RefId (24) and theUserId (25) are not copied, so they keep
     * InvoicesDet's own values.
     */
    public static List<InvoicesDet> ExportAllOrdersDetAsInvoice(String OrdersIdList,boolean IsImport){

        List<InvoicesDet> InvoicesDetList = new ArrayList<>();

        DBVariables.SQLQuery = " Select Odet.*  FROM OrdersDet"  + (IsImport ? "Log" : "") + " AS Odet" +
                " Where Odet.theOrderId IN (" + OrdersIdList + ")" +
                "  ORDER BY Odet.theOrderId ASC;";

        InvoicesDet theInvoicesDet;
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()) {

            theInvoicesDet = new InvoicesDet();

            theInvoicesDet.theInvoiceId = cursor.getLong(0);
            theInvoicesDet.DetId  = cursor.getLong(1);
            theInvoicesDet.Quantity = cursor.getDouble(2);
            theInvoicesDet.Status = cursor.getString(3);
            theInvoicesDet.Col1 = cursor.getDouble(4);
            theInvoicesDet.Col2 = cursor.getDouble(5);
            theInvoicesDet.Col3 = cursor.getDouble(6);
            theInvoicesDet.Col4 = cursor.getDouble(7);
            theInvoicesDet.Col5 = cursor.getString(8);
            theInvoicesDet.Col6 = cursor.getString(9);
            theInvoicesDet.SPCol7 = cursor.getString(10);
            theInvoicesDet.SPCol8 = cursor.getString(11);
            theInvoicesDet.SPCol9 = cursor.getString(12);
            theInvoicesDet.Size = cursor.getString(13);
            theInvoicesDet.Color = cursor.getString(14);
            theInvoicesDet.tSize = cursor.getString(15);
            theInvoicesDet.tQnts = cursor.getString(16);
            theInvoicesDet.UnitId = cursor.getInt(17);
            theInvoicesDet.Note1 = cursor.getString(18);
            theInvoicesDet.Note2 = cursor.getString(19);
            theInvoicesDet.InvCost = cursor.getString(20);
            theInvoicesDet.Price = cursor.getDouble(22);
            theInvoicesDet.StoreId = cursor.getInt(23);
            theInvoicesDet.theItemId = cursor.getString(26);

            InvoicesDetList.add(theInvoicesDet);
        }

        cursor.close();

        return InvoicesDetList;
    }

    /**
     * Joins every column of every selected row into one comma-separated string, with no separator
     * between rows. A reader can only split rows by counting columns, 27 per row. For example, two
     * rows give 54 values joined by 53 commas. A null from getString is appended as the text null.
     */
    public static String ExportOrdersDet(String OrdersIdList,boolean IsImport) {

        String TempSt = "";

        DBVariables.SQLQuery = " Select Odet.*  FROM OrdersDet"  + (IsImport ? "Log" : "") + " AS Odet" +
                " Where Odet.theOrderId IN (" + OrdersIdList + ")" +
                "  ORDER BY Odet.theOrderId ASC;";

        try {

            Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

            int ColsNum = cursor.getColumnCount();

            while (cursor.moveToNext()) {

                for ( int i = 0; i< ColsNum; i++)
                     TempSt += cursor.getString(i) + ",";
            }

            cursor.close();
        }
        catch (Exception e){
            // Any failure is rethrown unchecked, unlike TotalMoney, which swallows it.
            throw new RuntimeException(e);
        }

        // Drops the single trailing comma. An empty result stays "".
        return (TempSt.isEmpty()?TempSt:TempSt.substring(0,TempSt.length()-1));
    }

    /**
     * Afterwards OrdersDet is empty and its former rows sit in OrdersDetLog. The export methods
     * can read them there by passing IsImport true. The rename must come before the create,
     * because CREATE TABLE IF NOT EXISTS does nothing while OrdersDet still exists.
     */
    public static void StartLogData(){

        // Remove any previous backup table, then rename the current table to become the backup
        try {
            // The drop fails when no log table exists yet, such as on the first run, and that
            // error is ignored on purpose.
            DBVariables.SQLQuery = "Drop table OrdersDetLog;";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
        }
        catch (Exception ignored){	}

        // The rename is outside any try, so it throws if OrdersDet does not exist. The new empty
        // table is then not created.
        DBVariables.SQLQuery = "alter table OrdersDet rename to OrdersDetLog;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);

        // Create The Empty Table To Use it In Usual Used Table
        DBVariables.SQLQuery = DATABASE_CREATE;
        DBVariables.database.execSQL(DBVariables.SQLQuery);
    }
}
