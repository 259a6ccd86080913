/*
 * Stores and reads sales and purchase orders in an SQLite table named Orders, and builds totals,
 * stock levels and export payloads from it. Instance methods write the public fields as one row or
 * fill them from one row. Static methods join Orders with OrdersDet, Accounts and Items to compute
 * sums and remaining stock, often filtering by an order-type prefix and by the current user's id
 * inside the comma-wrapped theUserId column. Export methods turn selected rows into objects or
 * delimited strings and PNG files into Base64 text. Every method assigns the shared SQLQuery
 * before running it on the shared database handle.
 */
package ps.itqan.androidphpdisny.Classes;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ps.itqan.androidphpdisny.Global.Functions;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;
import static ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal.LastInsertId;
import static ps.itqan.androidphpdisny.Classes.OtherClasses.Images.getCompressedBitmap;
import static ps.itqan.androidphpdisny.Classes.OtherClasses.MyBase64.encode;
import static ps.itqan.androidphpdisny.Global.AndVars.DateTimeFormat;
import static ps.itqan.androidphpdisny.Global.AndVars.SEP;
import static ps.itqan.androidphpdisny.Global.AndVars.SEPD2;
import static ps.itqan.androidphpdisny.Global.AndVars.SEPR2;
import static ps.itqan.androidphpdisny.Global.UserParameter.CurrentUser;

/**
 * Plain data holder whose public fields mirror the Orders columns one to one; callers set the
 * fields, then call Insert or Update, or call a retreive method to load them.
 */
public class Orders {

    public Orders(){}
    public long OrderId;
    public String theAccountId;
    public String OrderNote = "";
    /**
     * The chained assignment gives OrderDate and GetDate the same Date object at construction.
     * GetDate's own declaration below has no initializer, so it does not overwrite that value.
     */
    public Date OrderDate = GetDate = Functions.DateTimeNowDate();
    public Date GetDate;
    public String OrderType;
    public String ManualId = "";
    /**
     * The per-user queries match this column with LIKE '%,' || id || ',%', so an id is found only
     * when commas surround it. For example, ",3,7," matches user 7, but "7" alone matches nothing.
     */
    public String theUserId = "";
    public int ImagesCount = 0;
    public String OrderPrintNote;
    public int TaxId = 0;
    public int DiscountId = 0;
    public String DiscountValue = "";


    /**
     * OrderId is left out of the column list, so SQLite assigns the INTEGER PRIMARY KEY itself.
     * The method returns true whenever execSQL returns.
     */
    public Boolean Insert(){
        SQLQuery = "INSERT INTO Orders(theAccountId,OrderNote,OrderDate,GetDate,OrderType,ManualId,"+
            "theUserId,ImagesCount,OrderPrintNote,TaxId,DiscountId,DiscountValue) "+
            "VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";
        // Dates are stored as text from DateTimetoString, and every reader parses them back with
        // DateTimeFormat, so the two formats must agree.
        database.execSQL(SQLQuery, new Object[]{theAccountId, OrderNote, Functions.DateTimetoString(OrderDate),
            Functions.DateTimetoString(GetDate), OrderType, ManualId, theUserId, ImagesCount, OrderPrintNote,
            TaxId, DiscountId, DiscountValue});
        // Reads the key SQLite just assigned into OrderId. It must run right after the insert,
        // before any other insert on the same handle.
        OrderId =  LastInsertId();
        return true;
    }
    /**
     * Overwrites every column of the row whose key equals OrderId. If no row has that key, nothing
     * changes and the method still returns true.
     */
    public Boolean Update(){
        SQLQuery = "UPDATE Orders SET "+
        " theAccountId = ?, OrderNote = ?,"+
        " OrderDate = ?, GetDate = ?,"+
        " OrderType = ?, ManualId = ?,"+
        " theUserId = ?, ImagesCount = ?,  OrderPrintNote = ?, "+
            " TaxId = ?,  DiscountId = ?,  DiscountValue = ? "+
        " WHERE OrderId = ? ;";
        database.execSQL(SQLQuery, new Object[]{theAccountId, OrderNote, Functions.DateTimetoString(OrderDate),
            Functions.DateTimetoString(GetDate), OrderType, ManualId, theUserId, ImagesCount, OrderPrintNote,
            TaxId, DiscountId, DiscountValue, OrderId});
        return true;
    }

    public static Boolean Delete(String OrderId){
        SQLQuery = "DELETE FROM Orders WHERE OrderId = ?;";
        database.execSQL(SQLQuery, new Object[]{OrderId});
        return true;
    }
    public static Boolean DeleteAll(){
        SQLQuery = "Delete From Orders;";
        database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Takes a comma-separated id list, in the same form as element 0 of ExportOrders, and binds
     * one placeholder per id. Example: "5, 7,9" becomes the ids "5", "7", "9" with marks "?,?,?".
     */
    public static Boolean DeleteExported(String SearchValue){
        String[] ids = SearchValue.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ids[i].trim();
            marks.append(i == 0 ? "?" : ",?");
        }
        SQLQuery = "Delete From Orders where OrderId IN ("+marks+");";
        database.execSQL(SQLQuery, ids);
        return true;
    }

    /**
     * COUNT returns one row even on an empty table, giving 0. The else branch covers a cursor with
     * no row at all.
     */
    public static int getCount(){
        int count;
        SQLQuery = " SELECT COUNT(OrderId)"+" FROM Orders;";
        Cursor cursor = database.rawQuery(SQLQuery, null);
        if( cursor.moveToNext()){count = cursor.getInt(0);}else{count=0;}
        cursor.close();
        return count;
    }

    /**
     * Loads only the first matching row. If none matches, every field keeps its value. A
     * ParseException is printed and skips the rest of the try block, so an unparsable OrderDate
     * also leaves GetDate as it was, while the later fields still load.
     */
    public void retreiveOrder(String OrderId){
        SQLQuery = "Select OrderId,theAccountId,OrderNote,OrderDate,GetDate,OrderType,ManualId,theUserId,ImagesCount,OrderPrintNote,"+
            "TaxId,DiscountId,DiscountValue "+
            "From Orders WHERE OrderId = ?;";
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{OrderId});
        if( cursor.moveToNext()){
            this.OrderId = cursor.getLong(0);
            this.theAccountId = cursor.getString(1);
            this.OrderNote = cursor.getString(2);
            try {
                this.OrderDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                this.GetDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {e.printStackTrace();}
            this.OrderType = cursor.getString(5);
            this.ManualId = cursor.getString(6);
            this.theUserId = cursor.getString(7);
            this.ImagesCount = cursor.getInt(8);
            this.OrderPrintNote = cursor.getString(9);
            this.TaxId = cursor.getInt(10);
            this.DiscountId = cursor.getInt(11);
            this.DiscountValue = cursor.getString(12);
        }
        cursor.close();
    }
    /**
     * Same mapping as retreiveOrder, but selected by account. When the account has several orders,
     * the query has no ORDER BY, so which row arrives first is not fixed by the query.
     */
    public void retreiveOrderAccId(String AccountId){
        SQLQuery = "Select OrderId,theAccountId,OrderNote,OrderDate,GetDate,OrderType,ManualId,theUserId,ImagesCount,OrderPrintNote,"+
                "TaxId,DiscountId,DiscountValue "+
                "From Orders WHERE theAccountId = ?;";
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{AccountId});
        if( cursor.moveToNext()){
            this.OrderId = cursor.getLong(0);
            this.theAccountId = cursor.getString(1);
            this.OrderNote = cursor.getString(2);
            try {
                this.OrderDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                this.GetDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {e.printStackTrace();}
            this.OrderType = cursor.getString(5);
            this.ManualId = cursor.getString(6);
            this.theUserId = cursor.getString(7);
            this.ImagesCount = cursor.getInt(8);
            this.OrderPrintNote = cursor.getString(9);
            this.TaxId = cursor.getInt(10);
            this.DiscountId = cursor.getInt(11);
            this.DiscountValue = cursor.getString(12);
        }
        cursor.close();
    }

    /**
     * Sums Quantity*Price over the detail lines of all orders whose type starts with OrderType and
     * whose theUserId contains the current user. The inner join with Accounts drops orders whose
     * account row is missing.
     */
    public static Double TotalOrder( String OrderType ){
        Double TotalOrder = 0.0;
        SQLQuery = "Select Sum(Odet.Quantity*Odet.Price) \n "+
                "FROM Orders AS O JOIN Accounts AS ac ON O.theAccountId = ac.AccountId \n "+
                "JOIN OrdersDet AS Odet On O.OrderId = Odet.theOrderId \n "+
                "WHERE O.OrderType like ? || '%' \n "+
                "AND O.theUserId LIKE '%,' || ? || ',%' \n "+
                "ORDER BY O.OrderId Desc;\n";
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{String.valueOf(OrderType), String.valueOf(CurrentUser.UserId)});
        if( cursor.moveToNext()){
            TotalOrder = cursor.getDouble(0);
        }
        cursor.close();
        return TotalOrder;
    }

    /**
     * IFNULL turns the NULL sum of an order with no lines into 0. ABS makes a negative total
     * positive: quantity -2 at price 5 gives 10.
     */
    public static Double TotalOrderId( String OrderId ){
        Double TotalOrder = 0.0;
        SQLQuery = "Select IFNULL(ABS(Sum(Odet.Quantity*Odet.Price)),0) \n "+
                "FROM OrdersDet AS Odet \n "+
                "WHERE Odet.theOrderId = ?;";
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{OrderId});
        if( cursor.moveToNext()){
            TotalOrder = cursor.getDouble(0);
        }
        cursor.close();
        return TotalOrder;
    }

    /**
     * Returns a flat list with six entries per order, newest first: id, AccountString, line total,
     * month-day, ManualId and a label, so callers must read it in strides of six. GROUP BY gives
     * one entry per order. The inner joins leave out orders with no detail lines or no account.
     */
    public static List<String> Order_OrderAll( char OrderType){
        List<String> OrdersData = new ArrayList<String>();
        SQLQuery = "Select O.OrderId,ac.AccountString,Sum(Odet.Quantity*Odet.Price),O.OrderDate,O.ManualId \n "+
                "FROM Orders AS O JOIN Accounts AS ac ON O.theAccountId = ac.AccountId \n "+
                "JOIN OrdersDet AS Odet On O.OrderId = Odet.theOrderId \n "+
                "WHERE O.OrderType like ? || '%' \n "+
                "AND O.theUserId LIKE '%,' || ? || ',%' \n "+
                "Group By O.OrderId ORDER BY O.OrderId Desc;\n";
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{String.valueOf(OrderType), String.valueOf(CurrentUser.UserId)});
        while( cursor.moveToNext()){
            // The date text is split on dashes. The second part and the third part, with its time
            // cut off at the first space, form a "month-day" string.
            String[] dt = cursor.getString(3).split("-");
            OrdersData.add(cursor.getString(0));
            OrdersData.add(cursor.getString(1));
            OrdersData.add(cursor.getString(2));
            OrdersData.add(dt[1]+"-"+(dt[2].split(" ")[0]));
            String ManualId = cursor.getString(4);
            OrdersData.add(ManualId);
            // Picks the first fixed label when ManualId contains "Buy" or equals
            // "ReturnSellInvoice", and the second label for any other ManualId.
            if(ManualId.contains("Buy") || ManualId.equals("ReturnSellInvoice")){
                OrdersData.add("شراء");}
            else{OrdersData.add("بيع");}
        }
        cursor.close();
        return  OrdersData;
    }

    /**
     * The pattern is the type character followed by "Sell", so 'I' matches types starting with
     * "ISell". The sum is returned as text. An aggregate always yields one row, and ifnull turns
     * an empty sum into "0", so the empty default is not reached.
     */
    public static String Order_OrderAllSync( char OrderType ){
        String TotalInvo = "";
        SQLQuery = "Select ifnull(Sum(Odet.Quantity*Odet.Price),0) \n "+
                "FROM Orders AS O \n "+
                "JOIN OrdersDet AS Odet On O.OrderId = Odet.theOrderId \n "+
                "WHERE O.OrderType like ? || 'Sell%' \n "+
                "AND O.theUserId LIKE '%,' || ? || ',%'; \n" ;
        Cursor cursor = database.rawQuery(SQLQuery, new String[]{String.valueOf(OrderType), String.valueOf(CurrentUser.UserId)});
        if( cursor.moveToNext()){
            TotalInvo = cursor.getString(0);
        }
        cursor.close();
        return  TotalInvo;
    }

    /**
     * Returns the remaining stock of one item as text. Optional filters exclude one invoice's own
     * lines and limit the count to one store or one spcol8 value. "0" and "" both mean no invoice
     * is excluded.
     */
    public static String getItemQuantity(String ItemId,char InvoiceType,String StoreId,String InvoiceID,String Col8 ){
        String qty = "";
        // Arguments are added in the same order as their placeholders appear in the SQL built
        // below: InvoiceID, StoreId, Col8, ItemId, then InvoiceType twice. Adding or reordering a
        // conditional clause means moving its argument too.
        List<String> args = new ArrayList<String>();
        if (!(InvoiceID.equals("0")||InvoiceID.equals(""))) { args.add(InvoiceID); }
        if (!StoreId.equals("")) { args.add(StoreId); }
        if (!Col8.isEmpty()) { args.add(Col8); }
        args.add(ItemId);
        args.add(String.valueOf(InvoiceType));
        args.add(String.valueOf(InvoiceType));
        // Filters on Odet sit in the LEFT JOIN's ON clause, not in WHERE, so an item with no
        // matching detail lines still returns a row. SUM is then NULL, the subtraction is NULL,
        // and the result falls back to IT.Quantity (or 0). Example: stock 10, details 3 and 2,
        // giving "5". An aggregate without GROUP BY always yields one row, so an unknown item
        // gives "0", not the empty default. Purchases and sales returns bring stock in, so their
        // lines count back.
        SQLQuery = "SELECT IFNULL(IT.Quantity - SUM(CASE WHEN O.OrderType IN ('IBuy','IReturnSell') THEN -Odet.Quantity ELSE Odet.Quantity END),IFNULL(IT.Quantity,0)) " +
                " FROM Items AS IT LEFT JOIN OrdersDet AS Odet ON IT.ItemId = Odet.theItemId "+
                (InvoiceID.equals("0")||InvoiceID.equals("")?"":" AND Odet.theOrderId != ? ")+
                (StoreId.equals("")?"":" AND Odet.storeid = ? ")+
                (Col8.isEmpty()? "":" AND Odet.spcol8 = ? ")+
                " LEFT JOIN Orders AS O ON IFNULL(Odet.theOrderId,0) = IFNULL(O.OrderId,0) "+
                " WHERE ItemId = ? AND IFNULL(O.OrderType,?) LIKE ? || '%' ";
        // In the WHERE clause, a detail line with no order, or an item with no lines, takes
        // InvoiceType as its type and so always passes the prefix filter. Other lines count only
        // when their order type starts with InvoiceType, for example 'I' matching 'IBuy' and
        // 'IReturnSell'.
        Cursor cursor = database.rawQuery(SQLQuery, args.toArray(new String[0]));
        if( cursor.moveToNext()){qty = cursor.getString(0);}
        cursor.close();
        return  qty;
    }


    /**
     * FromLog switches the source from Orders to OrdersLog. InOut true keeps orders used as a buy
     * or sell id in TransferItems. False keeps orders found in neither, because NOT IN is combined
     * with AND. A non-blank SearchValue narrows the result to that one OrderId. Orders whose
     * ManualId ends in "$$" are always excluded.
     */
    public static List<Orders> ExportAllOrders(String InvoiceType,String SearchValue,boolean FromLog,boolean InOut){
        List<Orders> InvoList = new ArrayList<Orders>();
        Orders Invo;
        String Logv = FromLog?"Log":"";
        String InString = InOut?"":" NOT ";String ConPar = InOut? " OR ":" AND ";
        List<String> args = new ArrayList<String>();
        args.add(InvoiceType);
        if (!SearchValue.trim().equals("")) { args.add(SearchValue); }
        // O.* is read by position below, so the index mapping relies on the column order in
        // DATABASE_CREATE. OrdersLog shares that order because StartLogData renames Orders into
        // it.
        SQLQuery = "Select O.*  FROM Orders"+Logv+" AS O "+
                " Where O.OrderType Like ? || '%' " +
                " AND (O.ORDERID "+InString+" IN (SELECT InvoiceBuyId FROM TransferItems) "+ConPar+
                " O.ORDERID "+InString+" IN (SELECT InvoiceSellId FROM TransferItems)) "+
                (SearchValue.trim().equals("")?"":" AND O.OrderId = ? ")+
                " AND O.ManualId NOT LIKE '%$$' " +
                " ORDER BY O.OrderId DESC;";
        Cursor cursor = database.rawQuery(SQLQuery, args.toArray(new String[0]));
        while( cursor.moveToNext()){
            Invo = new Orders();
            Invo.OrderId = cursor.getLong(0);
            Invo.theAccountId = cursor.getString(1);
            Invo.OrderNote = cursor.getString(2);
            try {
                Invo.OrderDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                Invo.GetDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {e.printStackTrace();}
            Invo.OrderType = cursor.getString(5);
            Invo.ManualId = cursor.getString(6);
            Invo.theUserId = cursor.getString(7);
            Invo.ImagesCount = cursor.getInt(8);
            Invo.OrderPrintNote = cursor.getString(9);
            Invo.TaxId = cursor.getInt(10);
            Invo.DiscountId = cursor.getInt(11);
            Invo.DiscountValue = cursor.getString(12);
            InvoList.add(Invo);
        }
        cursor.close();
        return InvoList;
    }
    /**
     * Uses the same filters as ExportAllOrders but fills Invoices objects. Columns 7 to 9
     * (theUserId, ImagesCount, OrderPrintNote) are not copied.
     */
    public static List<Invoices> ExportAllOrdersAsInvoice(String InvoiceType,String SearchValue,boolean FromLog,boolean InOut){
        List<Invoices> InvoList = new ArrayList<Invoices>();
        Invoices Invo;
        String Logv = FromLog?"Log":"";
        String InString = InOut?"":" NOT ";String ConPar = InOut? " OR ":" AND ";
        List<String> args = new ArrayList<String>();
        args.add(InvoiceType);
        if (!SearchValue.trim().equals("")) { args.add(SearchValue); }
        SQLQuery = "Select O.*  FROM Orders"+Logv+" AS O "+
                " Where O.OrderType Like ? || '%' " +
                " AND (O.ORDERID "+InString+" IN (SELECT InvoiceBuyId FROM TransferItems) "+ConPar+
                " O.ORDERID "+InString+" IN (SELECT InvoiceSellId FROM TransferItems)) "+
                (SearchValue.trim().equals("")?"":" AND O.OrderId = ? ")+
                " AND O.ManualId NOT LIKE '%$$' " +
                " ORDER BY O.OrderId DESC;";
        Cursor cursor = database.rawQuery(SQLQuery, args.toArray(new String[0]));
        while( cursor.moveToNext()){
            Invo = new Invoices();
            Invo.InvoiceId = cursor.getLong(0);
            Invo.theAccountId = cursor.getString(1);
            Invo.InvoiceNote = cursor.getString(2);
            try {
                Invo.InvoiceDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                Invo.GetDate = new Date(new SimpleDateFormat(DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {e.printStackTrace();}
            Invo.InvoiceType = cursor.getString(5);
            Invo.ManualId = cursor.getString(6);
            Invo.TaxId = cursor.getInt(10);
            Invo.DiscountId = cursor.getInt(11);
            Invo.DiscountValue = cursor.getString(12);
            InvoList.add(Invo);
        }
        cursor.close();
        return InvoList;
    }
    /**
     * Returns a two-element array. Element 0 holds the ids joined by commas with the trailing
     * comma removed, for example orders 9 and 4 give "9,4", or "" when none match. Element 1 holds
     * twelve values per order, each followed by SEP, including the last one. The column list
     * leaves out OrderPrintNote, so cursor indices 9 to 11 are TaxId, DiscountId and
     * DiscountValue, unlike the O.* readers.
     */
    public static Object[] ExportOrders(String InvoiceType,String SearchValue,boolean FromLog,boolean InOut){
        String InvoicesString="";String InvoiceValues="";
        String Logv = FromLog?"Log":"";
        String InString = InOut?"":" NOT ";String ConPar = InOut? " OR ":" AND ";
        List<String> args = new ArrayList<String>();
        args.add(InvoiceType);
        if (!SearchValue.trim().equals("")) { args.add(SearchValue); }
        SQLQuery = "Select OrderId,theAccountId,OrderNote,OrderDate,GetDate,OrderType,ManualId,theUserId,ImagesCount,"+
                "TaxId,DiscountId,DiscountValue"+
                "  FROM Orders"+Logv+" AS O "+
                " Where O.OrderType Like ? || '%' " +
                " AND (O.ORDERID "+InString+" IN (SELECT InvoiceBuyId FROM TransferItems) "+ConPar+
                " O.ORDERID "+InString+" IN (SELECT InvoiceSellId FROM TransferItems)) "+
                (SearchValue.trim().equals("")?"":" AND O.OrderId = ? ")+
                " AND O.ManualId NOT LIKE '%$$' " +
                " ORDER BY O.OrderId DESC;";
        Cursor cursor = database.rawQuery(SQLQuery, args.toArray(new String[0]));
        while( cursor.moveToNext()){
            InvoicesString += cursor.getString(0)+",";
            InvoiceValues += cursor.getString(0)+SEP; //OrderId
            InvoiceValues += cursor.getString(1)+SEP; //theAccountId
            InvoiceValues += cursor.getString(2)+SEP; //OrderNote
            InvoiceValues += cursor.getString(3)+SEP; //OrderDate
            InvoiceValues += cursor.getString(4)+SEP; //GetDate
            InvoiceValues += cursor.getString(5)+SEP; //OrderType
            InvoiceValues += cursor.getString(6)+SEP; //ManualId
            InvoiceValues += cursor.getString(7)+SEP; //theUserId
            InvoiceValues += cursor.getString(8)+SEP; //ImagesCount
            InvoiceValues += cursor.getString(9)+SEP; //TaxId
            InvoiceValues += cursor.getString(10)+SEP; //DiscountId
            InvoiceValues += cursor.getString(11)+SEP; //DiscountValue
        }
        // The ids are in descending order, in the comma form that DeleteExported accepts.
        Object OrderId[] = {"", ""};
        OrderId[0] = InvoicesString.equals("")?InvoicesString:InvoicesString.substring(0,InvoicesString.length()-1);
        OrderId[1] = InvoiceValues;
        cursor.close();
        return OrderId;
    }

    /**
     * Reads every .png file, matched without regard to case, in the app's external Pictures/Orders
     * folder, and returns "" when that folder is missing. Each image is compressed, Base64-encoded
     * and stored as key SEPD2 data SEPR2.
     */
    public static String ExportOrdersImgs(Context Context){
        String EncodedImages = "";
        String filesDirPath = Context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)+File.separator+"Orders";
        File filesDir = new File(filesDirPath);
        if( !filesDir.isDirectory() ){return EncodedImages;}
        File[] files = filesDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".png");
            }
        });
        byte[] PrVal;String[] tempv;
        for(File enf:files){
            try {
                PrVal = getCompressedBitmap(enf.getAbsolutePath());
                // The key is the part of the file name before the first "." and then before the
                // first "_". For example, "12_3.png" gives "12".
                tempv = enf.getName().split("\\.")[0].split("_");
                EncodedImages += tempv[0] +SEPD2+ encode(PrVal) +SEPR2;
            } catch (Exception p) {
                continue;
            }
        }
        // Removes one trailing character from the joined text, which ends with the SEPR2 added
        // after the last image.
        if(!EncodedImages.trim().equals("")){
            EncodedImages = EncodedImages.substring(0,EncodedImages.length()-1);
        }
        return EncodedImages;
    }

    /**
     * Replaces the log with the current orders and starts an empty Orders table. The drop comes
     * first because a rename onto an existing OrdersLog fails, and an error from a missing
     * OrdersLog is ignored. The create must follow the rename, since CREATE TABLE IF NOT EXISTS
     * does nothing while Orders still exists. The previous OrdersLog contents are lost.
     */
    public static void StartLogData() {
        try {
            SQLQuery = "Drop table OrdersLog;";
            database.execSQL(SQLQuery);
        }catch (Exception p){}
        SQLQuery = "alter table Orders rename to OrdersLog;";
        database.execSQL(SQLQuery);
        SQLQuery = Orders.DATABASE_CREATE;
        database.execSQL(SQLQuery);
    }

    /**
     * Column order here sets the cursor indices used by the O.* readers. OrderId, declared INTEGER
     * as the primary key, becomes SQLite's rowid, which lets Insert omit it.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS Orders("+
                    "OrderId INTEGER,"+
                    "theAccountId VARCHAR(30),"+
                    "OrderNote TEXT,"+
                    "OrderDate DATETIME,"+
                    "GetDate DATETIME,"+
                    "OrderType VARCHAR(10),"+
                    "ManualId VARCHAR(20),"+
                    "theUserId VARCHAR(150),"+
                    "ImagesCount INTEGER,"+
                    "OrderPrintNote TEXT,"+
                    "TaxId INTEGER,"+
                    "DiscountId INTEGER,"+
                    "DiscountValue VARCHAR(15),"+
                    "PRIMARY KEY(OrderId));";

}
