/*
 * Persists invoice headers in the local SQLite Invoices table and runs reporting queries that join
 * invoices with their detail lines, orders, items, money records and item prices. The instance
 * methods write one header from the public fields and bind the dates through
 * Functions.DateTimetoString. The static methods read aggregates such as remaining stock per item,
 * weighted purchase cost, and sales, purchase and stock totals. Every query is first stored in the
 * shared static DBVariables.SQLQuery and then run on DBVariables.database. getMoneyItemQuantity
 * also publishes its highest invoice id to ListAdapter.DesktopInvoices; it adds that same value to
 * order ids to build keys in its map.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.adapters.ListAdapter;

public class Invoices {
    /**
     * Insert fills this in from the database after writing the row; Update and InsertWithId need
     * it to be set beforehand.
     */
    public  long InvoiceId ;
    public  String     theAccountId;
    public  String     InvoiceNote= "";
    // both dates share the same initial value
    public  Date  InvoiceDate = GetDate = Functions.DateTimeNowDate();
    public  Date  GetDate;
    @SerializedName("invoiceType")
    public  String  InvoiceType;
    public  String ManualId= "";
    public int theProjectId = 1;
    public int MaintenanceId = 0;
    public  int TaxId = 0;
    public int DiscountId = 0;
    public int ResourceId = 0;
    public  Double     totValue;
    public  String DiscountValue;

    /**
     * Leaves InvoiceId out of the column list so that the database assigns it, then copies the new
     * id into InvoiceId through MySqlGlobal.LastInsertId. Each value passes through
     * String.valueOf, so a null theAccountId, InvoiceType, totValue or DiscountValue is written as
     * the text null rather than SQL NULL. This method always returns true; a failing execSQL
     * throws to the caller.
     */
    public Boolean Insert(){
        DBVariables.SQLQuery =  "INSERT INTO "+ "Invoices" +"(" +
                        "theAccountId" + "," +
                        "InvoiceNote" + "," +
                        "InvoiceDate" + "," +
                        "GetDate"+ "," +
                        "InvoiceType"+ "," +
                        "ManualId" + "," +
                        "MaintenanceId"  + "," +
                        "ResourceId"  + "," +
                        "totValue"+ "," +
                        "TaxId" + "," +
                        "DiscountId" + "," +
                        "DiscountValue" + "," +
                        "theProjectId" +  ")"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theAccountId),
                String.valueOf(InvoiceNote),
                String.valueOf(Functions.DateTimetoString(InvoiceDate)),
                String.valueOf(Functions.DateTimetoString(GetDate)),
                String.valueOf(InvoiceType),
                String.valueOf(ManualId),
                String.valueOf(MaintenanceId),
                String.valueOf(ResourceId),
                String.valueOf(totValue),
                String.valueOf(TaxId),
                String.valueOf(DiscountId),
                String.valueOf(DiscountValue),
                String.valueOf(theProjectId)});
        InvoiceId = MySqlGlobal.LastInsertId();

        return true;

    }

    /**
     * Works like Insert but sends InvoiceId itself, for rows whose id is already known; afterwards
     * InvoiceId is still overwritten with whatever LastInsertId returns.
     */
    public Boolean InsertWithId(){
        DBVariables.SQLQuery =  "INSERT INTO "+ "Invoices" +"(" +
                        "InvoiceId" + "," +
                        "theAccountId" + "," +
                        "InvoiceNote" + "," +
                        "InvoiceDate" + "," +
                        "GetDate"+ "," +
                        "InvoiceType"+ "," +
                        "ManualId" + "," +
                        "MaintenanceId"  + "," +
                        "ResourceId"  + "," +
                        "totValue"+ "," +
                        "TaxId" + "," +
                        "DiscountId" + "," +
                        "DiscountValue" + "," +
                        "theProjectId" +  ")"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(InvoiceId),
                String.valueOf(theAccountId),
                String.valueOf(InvoiceNote),
                String.valueOf(Functions.DateTimetoString(InvoiceDate)),
                String.valueOf(Functions.DateTimetoString(GetDate)),
                String.valueOf(InvoiceType),
                String.valueOf(ManualId),
                String.valueOf(MaintenanceId),
                String.valueOf(ResourceId),
                String.valueOf(totValue),
                String.valueOf(TaxId),
                String.valueOf(DiscountId),
                String.valueOf(DiscountValue),
                String.valueOf(theProjectId)});
        InvoiceId =  MySqlGlobal.LastInsertId();

        return true;

    }


    /**
     * Rewrites every column of the row whose InvoiceId matches; the id is bound last to match the
     * WHERE placeholder, and errors propagate because there is no try.
     */
    public Boolean Update(){
            DBVariables.SQLQuery =  "UPDATE "+ "Invoices" +"" +
                            " SET  "+
                                    "theAccountId" + " = ?, " +
                                    "InvoiceNote" + " = ?, "+
                                    "InvoiceDate" + " = ?, "+
                                    "GetDate" + " = ?, "+
                                    "InvoiceType" + " = ?, "+
                                    "ManualId" + " = ?, "+
                                    "MaintenanceId" + " = ?, "+
                                    "ResourceId" + " = ?, "+
                                    "totValue" + " = ?, "+
                                    "TaxId" + " = ?, "+
                                    "DiscountId" + " = ?, "+
                                    "DiscountValue"  + " = ?, "+
                                    "theProjectId" + " = ?"+
                            " WHERE "+ "InvoiceId" +" = ? ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theAccountId),
                String.valueOf(InvoiceNote),
                String.valueOf(Functions.DateTimetoString(InvoiceDate)),
                String.valueOf(Functions.DateTimetoString(GetDate)),
                String.valueOf(InvoiceType),
                String.valueOf(ManualId),
                String.valueOf(MaintenanceId),
                String.valueOf(ResourceId),
                String.valueOf(totValue),
                String.valueOf(TaxId),
                String.valueOf(DiscountId),
                String.valueOf(DiscountValue),
                String.valueOf(theProjectId),
                String.valueOf(InvoiceId)});

        return true;
    }



    /**
     * Empties the table, then removes any sqlite_sequence entry named Invoices, which is the
     * SQLite table that stores AUTOINCREMENT counters.
     */
    public static Boolean DeleteAll(){
        DBVariables.SQLQuery = "Delete From "+"Invoices"+";";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        DBVariables.database.execSQL("DELETE FROM sqlite_sequence where name = '" + "Invoices" + "';");
        return true;

    }




    /**
     * InvoiceId is declared INTEGER with a PRIMARY KEY constraint, which in SQLite makes it an
     * alias of the rowid, so leaving it out on insert produces a generated id.
     */
    public static final  String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS" +
                " "+"Invoices"+"("+
                    "InvoiceId"+" "+"INTEGER"+","+
                        "theAccountId"+" "+"VARCHAR(30)"+","+
                            "InvoiceNote"+" "+"TEXT"+","+
                                "InvoiceDate"+" "+"DATETIME"+","+
                                    "GetDate"+" "+"DATETIME"+","+
                                        "InvoiceType"+" "+"VARCHAR(10)"+","+
                                            "ManualId"+" "+"VARCHAR(20)"+","+
                                                "MaintenanceId"+" "+"INTEGER"+","+
                                                    "ResourceId"+" "+"INTEGER"+","+
                                                        "totValue"+" "+"DOUBLE"+","+
                                                            "TaxId"+" "+"INTEGER"+","+
                                                                "DiscountId"+" "+"INTEGER"+","+
                                                                    "DiscountValue"+ " VARCHAR(15)," +
                                                                    "theProjectId"+" "+"INTEGER"+","+
                                                                            "PRIMARY KEY("+"InvoiceId"+")"+
            ");" ;


    /**
     * COUNT always yields one row, so the loop runs once and returns the number of rows with a
     * non-null InvoiceId, or 0 for an empty table.
     */
    public static int getCount(){
        int result = 0;
        DBVariables.SQLQuery = " SELECT COUNT("+"InvoiceId"+") FROM "+"Invoices"+";";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()){
            result =  cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
    /**
     * Counts the distinct invoice ids that appear in InvoicesDet, so an invoice with three detail
     * lines counts once and an invoice with none is not counted.
     */
    public static int getCount2(){
        int result = 0;
        DBVariables.SQLQuery = " SELECT COUNT(Distinct(" + "theInvoiceId" + ")) " +
                "FROM " + "InvoicesDet" + ";";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()){
            result =  cursor.getInt(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Despite the name, this reads Items of type a_store and the stock each has left after its
     * order lines. When an item has no OrdersDet rows, SUM is NULL, the subtraction is NULL, and
     * IFNULL falls back to the plain Quantity. The result is a flat list that alternates name and
     * quantity, so an item of 10 with order lines of 3 and 2 adds its name followed by a remaining
     * quantity of 5.
     */
    public static ArrayList<String> getAllInvoicesString() {
        ArrayList<String> result = new ArrayList<>();
        DBVariables.SQLQuery = "SELECT "+ "ItemString" + "," +
                "IFNULL(IT."+"Quantity"+ " - "+
                "SUM(Odet."+"Quantity"+"),"+
                "IT."+"Quantity"+")  " +
                "from " + "Items" + " AS IT " +
                "LEFT JOIN " + "OrdersDet" + " AS Odet " +
                "ON IT." + "ItemId" +" = Odet."+"theItemId"+" "+
                "WHERE IT." + "ItemType" + " = 'a_store' "+
                "GROUP BY "+ "ItemId" +" "+
                "ORDER BY "+ "ItemId" +";";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()){
            result.add( cursor.getString(0));
            result.add( cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns the ItemString of the a_store item with this id, or an empty string when there is
     * none; the join can repeat the item once per order line, and the loop keeps the last row,
     * which carries the same name.
     */
    public static String getInvoiceName(String itemId) {
        String result = "";
        DBVariables.SQLQuery = "SELECT "+ "ItemString" + "  " +
                "from " + "Items" + " AS IT " +
                "LEFT JOIN " + "OrdersDet" + " AS Odet " +
                "ON IT." + "ItemId" +" = Odet."+"theItemId" +" "+
                "WHERE IT." + "ItemType" + " = 'a_store' "+
                "AND " + "ItemId" + " = ?;";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(itemId)});

        while (cursor.moveToNext()){
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }

    /**
     * Works like getAllInvoicesString but does not subtract orders, and LIKE 'a_store%' also
     * accepts any type that begins with a_store; the list again alternates name and quantity.
     */
    public static ArrayList<String> getAllItemsQuantity() {
        ArrayList<String> result = new ArrayList<>();
        DBVariables.SQLQuery = "SELECT "+ "ItemString" + "," +
                "IT."+"Quantity"+ "  " +
                "from " + "Items" + " AS IT " +
                " WHERE IT." + "ItemType" + " like 'a_store%' "+
                "GROUP BY "+ "ItemId" +" "+
                "ORDER BY "+ "ItemId" +";";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (cursor.moveToNext()){
            result.add( cursor.getString(0));
            result.add( cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    /**
     * Returns an item's stock minus its ordered quantities. With ignore set, the lines of the
     * order whose id is passed as invoiceId are left out, and the argument array grows to two
     * entries to match the extra placeholder. For an item of 10 where order 5 takes 3 and order 6
     * takes 2, ignoring order 5 yields 8.
     */
    public static String getItemQuant(String id , String invoiceId,boolean ignore) {

        String result;
        DBVariables.SQLQuery = "SELECT "+"IFNULL(IT."+"Quantity"+ " - "+
                                    "SUM(Odet."+"Quantity"+"),"+
                                    "IT."+"Quantity"+")  " +
                "from " + "Items" + " AS IT " +
                "LEFT JOIN " + "OrdersDet" + " AS Odet " +
                "ON IT." + "ItemId" +" = Odet."+"theItemId" +" "+
                "WHERE IT."+"ItemId"+" = ? " +  (  ignore ?  " AND Odet."+"theOrderId"+" != ? " : "") +
                " GROUP BY "+ "ItemId" +" "+
                "ORDER BY "+ "ItemId" +";";
        String[] args = ignore
                ? new String[]{String.valueOf(id), String.valueOf(invoiceId)}
                : new String[]{String.valueOf(id)};
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, args);

        // The theOrderId test in WHERE drops items that have no remaining order lines, because
        // NULL != ? is not true; when no row comes back, the quantity is read straight from Items
        // through MySqlGlobal.getval.
        if (cursor.moveToNext()){
            result =  cursor.getString(0);
        } else {
            result = MySqlGlobal.getval("Quantity","Items","ItemId",id);
        }

        cursor.close();
        return result;

    }

    /**
     * Groups sale lines by document: each key is an invoice id, or an order id shifted past the
     * highest invoice id, and each value is a list of strings that join name, quantity, price,
     * total, detail id and item id with AndVars.SEP. When the Android-Items-Unit-Equivalent option
     * is Y, names get the unit from itemunitequivalent, and quantity and price come from the spcol
     * columns.
     */
    public static HashMap<String,ArrayList<String>> getMoneyItemQuantity()
    {
        HashMap<String,ArrayList<String>> map = new HashMap<>();
        Long maxInvoiceId = 0L;

        boolean dep = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent").equals("Y");

        // Only invoices that have MoneyDet rows are joined, and DISTINCT removes the duplicates
        // that several MoneyDet rows for one invoice would create. For item types containing note
        // with a non-empty col5, the name gets a dash and col5 appended. Column order matters:
        // indexes 7 to 10 are spcol9, spcol7, col6 and color, which are read only in unit mode.
        DBVariables.SQLQuery ="SELECT DISTINCT IDet."+"theInvoiceId" + ",IT."+"ItemString"+" "+
                (dep ? " || ' ' || ifnull(ieq.itemunit, '') ": "") +
                "|| (case when IT."+"ItemType"+" like '%note%' AND IDet."+"col5"+" != '' then '-' || IDet."+"col5"+" else '' end),"+
                "ABS(IDet."+"Quantity"+"),"+
                "IDet."+"Price"+","+
                "ABS(IDet."+"Quantity" +"*IDet." + "Price"+ "),"+
                "IDet."+"detid"+",IT."+"itemid"+" AS 'Important'," +
                "spcol9,spcol7,ifnull(col6,0),ifnull(color,'')" +

                "  " +
                "FROM " + "MoneyDet" + " AS D " +
                "JOIN " + "InvoicesDet" + " AS IDet " +
                "ON D." + "theInvoiceId" +" = IDet."+"theInvoiceId"+" " +
                " JOIN " + "ITEMS" + " AS IT ON IT." + "ItemId" +" = IDet."+"theItemId"+" "+
                    (!dep ?  " " : " LEFT join itemunitequivalent AS ieq ON ieq.id = IDet.spcol8 ");
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        String itemName ;
        double quantity,price;
        while (cursor.moveToNext()){
            if(!map.containsKey(cursor.getString(0)))
            {
                map.put(cursor.getString(0), new ArrayList<String>());
                // Only the first row of each invoice updates the maximum, which is later added to
                // order ids as the offset; invoices without MoneyDet rows never count toward it.
                maxInvoiceId = Math.max(cursor.getLong(0),maxInvoiceId);
            }
            itemName = cursor.getString(1);
            quantity = cursor.getDouble(2);
            price = cursor.getDouble(3);

            if(dep){
                try {
                    // When both spcol9 and spcol7 hold text, quantity becomes spcol9, price
                    // becomes col6 parsed by Functions.DoubleTryParse, and a non-empty color is
                    // appended in brackets; the total sent at index 4 still comes from the SQL.
                    if (!cursor.getString(7).isEmpty() && !cursor.getString(8).isEmpty()) ///كميه في كرتونه
                    {
                        quantity = cursor.getDouble(7);
                        price = Functions.DoubleTryParse(cursor.getString(9));
                        if (!cursor.getString(10).isEmpty()) {
                            itemName += " [" + cursor.getString(10) + "]";
                        }
                    }
                }
                catch (Exception ex){
                    // A failure here, such as a null column reaching isEmpty, is only logged; any
                    // values already replaced before it stay, and the line is still added.
                    Log.i("data" , ex.getMessage());
                }
            }

            map.get(cursor.getString(0)).add(itemName +
                    AndVars.SEP +
                    quantity +
                    AndVars.SEP +
                    price +
                    AndVars.SEP +
                    cursor.getString(4) +
                    AndVars.SEP +
                    cursor.getString(5)+
                    AndVars.SEP +
                    cursor.getString(6)
                    );
        }

        cursor.close();

        // Published after the invoice pass so that readers can tell the two kinds of key apart: as
        // long as order ids are positive, every order key is greater than this value.
        ListAdapter.DesktopInvoices = maxInvoiceId;

        // order ids are offset by the highest invoice id so their keys don't collide
        DBVariables.SQLQuery ="SELECT ordet.theorderid, "+
                "i.itemstring " + (!dep ? "" : (" || ' ' || ifnull(ieq.itemunit, '') ")) + ", ABS(ordet.quantity), ordet.price, ABS(ordet.quantity * ordet.price), ordet.detid, i.itemid,spcol9,spcol7  from Orders as ord " +
                "join OrdersDet as ordet on ord.orderid = ordet.theorderid join items as i on i.itemid = ordet.theitemid "+
                (!dep ?  " " : " LEFT join itemunitequivalent AS ieq ON ieq.id = ordet.spcol8 ");
        cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        while (cursor.moveToNext()){
            // If the highest invoice id is 40, order 3 is stored under the key 43.
            Long lng = Long.parseLong(cursor.getString(0)) + maxInvoiceId;
            if(!map.containsKey(""+ lng ))
            {
                map.put(""+ lng , new ArrayList<String>());
            }


                price = cursor.getDouble(3);
                quantity = cursor.getDouble(2);
            // In unit mode, quantity always comes from spcol9; when spcol7 contains █, the price
            // is multiplied by the number after the first █, so a price of 2.5 with an spcol7 of
            // box█12 becomes 30.
            if(dep){
                quantity  =  cursor.getDouble(7);
                String pack = cursor.getString(8);
                if(pack.contains("█")){
                    price =  price *Functions.DoubleTryParse(pack.split("█")[1]);
                }
            }

            map.get(""+ lng).add(cursor.getString(1) +
                    AndVars.SEP +
                    quantity+
                    AndVars.SEP +
                    price +
                    AndVars.SEP +
                    cursor.getString(4) +
                    AndVars.SEP +
                    cursor.getString(5) +
                    AndVars.SEP +
                    cursor.getString(6)
                    );

        }

        cursor.close();

        return map;
    }

    /**
     * Weighted average price of the stock still unused on Buy and ReturnSell invoices for the
     * item, computed as SUM(price × remaining) / SUM(remaining) over lines whose quantity exceeds
     * used. Remaining lines of 5 at 10 and 5 at 20 give 15. The aggregate always yields one row,
     * and IFNULL makes the result 0 when no line qualifies.
     */
    public static String CalculateItemPrice(String itemID){


        DBVariables.SQLQuery = "SELECT "+
                "IFNULL(SUM(det." + "Price"+ " * (det." + "Quantity"+ " - det."+"used"+"))/SUM(det." + "Quantity"+ " - det."+"used"+")"+
                                 ",0) AS 'free'  " +
                         "FROM " + "invoicesdet" + " AS det " +
                         "LEFT JOIN " + "invoices" + " AS invoice " +
                         "ON det." + "theInvoiceId" +" = invoice." +"InvoiceId"+ " "+
                         " WHERE (det."+"Quantity"+" - det."+"used"+") > 0 AND  det."+ "theItemId"+" = ? "+
                             " AND (invoice."+"InvoiceType"+" = 'Buy' OR invoice."+"InvoiceType"+"='ReturnSell');";


        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(itemID)});
        String result = "";
        while (cursor.moveToNext()){
            result = cursor.getString(0);
        }
        cursor.close();
        return result;
    }



    //Calculate TSelling , TPurchase , remaining stock value , TProfit
    // [0] == SELL & [1] == Purchases & [2] == Remain & [3] == Profit
    // costMode 0 == buy Last price , 1 == Average , 2 == card Price
    public static double[] GetTotalIncomes(int costMode){
        // Sales and purchases each sum quantity × price over order lines and invoice lines
        // combined with UNION ALL, so identical lines from both sources all count.
        double[] result = new double[4];

        DBVariables.SQLQuery ="select sum(quantity * price) as totalSell from \n" +
                "(\n" +
                "select  quantity,price\n" +
                "from orders as o join ordersdet as od \n" +
                "on o.orderid = od.theorderid and o.ordertype = 'ISell'\n" +
                "Union All \n" +
                "select quantity,price\n" +
                "from invoices as i join invoicesdet as id \n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = 'Sell'\n" +
                ")";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        if( cursor.moveToNext()){
            result[0] = cursor.getDouble(0);
        }else {
            result[0] = 0;
        }
        cursor.close();

        DBVariables.SQLQuery ="select sum(quantity * price) as totalBuy from \n" +
                "(\n" +
                "select  quantity,price\n" +
                "from orders as o join ordersdet as od \n" +
                "on o.orderid = od.theorderid and o.ordertype = 'IBuy'\n" +
                "Union All \n" +
                "select quantity,price\n" +
                "from invoices as i join invoicesdet as id \n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = 'Buy'\n" +
                ")\n";

        Cursor cursor1 = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        if( cursor1.moveToNext()){
            result[1] = cursor1.getDouble(0);
        }else {
            result[1] = 0;
        }
        cursor1.close();
        // Stock left per item is the sum of its quantities, signed +1 for document types ending in
        // Buy and -1 for all others, multiplied by a per-item cost; items without a cost row drop
        // out of the inner join. Mode 1 averages buy prices per item without weighting by quantity
        // and rounds to two decimals, so buys at 10, 12 and 14 cost 12; any costMode other than 0
        // or 1 uses the nonzero buy prices of price list 1.
        DBVariables.SQLQuery ="select sum(res.Total * costs.price) from (\n" +
                "select theitemid,sum(tot) as Total from \n" +
                "(\n" +
                "select  theitemid,quantity * case when o.ordertype like'%Buy' then 1 else -1 end as tot\n" +
                "from orders as o join ordersdet as od \n" +
                "on o.orderid = od.theorderid\n" +
                "Union All \n" +
                "select theitemid,quantity * case when i.invoicetype like'%Buy' then 1 else -1 end as tot\n" +
                "from invoices as i join invoicesdet as id \n" +
                "on i.invoiceid = id.theinvoiceid \n" +
                ") as r group by theitemid ) as res\n" +
                "join (" + (costMode == 0 ? "select * from (\n" +
                "select od.theitemid as itmID,o.orderdate as idate,od.price as price\n" +
                "from ordersdet as od \n" +
                "join orders as o \n" +
                "on o.orderid = od.theorderid and o.ordertype = 'IBuy'\n" +
                "Union ALL\n" +
                "select id.theitemid as itmID,i.invoicedate as idate,id.price as price\n" +
                "from invoicesdet as id \n" +
                "join invoices as i\n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = 'Buy'\n" +
                ") group by itmID\n" +
                "having max(idate)": costMode == 1 ? "select itmID,Round(sum(price)/count(*),2) as price from (\n" +
                "select od.theitemid as itmID,od.price as price\n" +
                "from ordersdet as od \n" +
                "join orders as o \n" +
                "on o.orderid = od.theorderid and o.ordertype = 'IBuy'\n" +
                "Union ALL\n" +
                "select id.theitemid as itmID,id.price as price\n" +
                "from invoicesdet as id \n" +
                "join invoices as i\n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = 'Buy'\n" +
                ") group by itmID"
                : "select itemid as itmID,buyprice  as price from itemsprices\n" +
                "where pricelistid = '1' and buyprice != 0" ) +
                ") as costs on costs.itmID = res .theitemid";

        Cursor cursor2 = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        if( cursor2.moveToNext()){
            result[2] = cursor2.getDouble(0);
        }else {
            result[2] = 0;
        }
        cursor2.close();

        // With sales of 1000, purchases of 800 and stock worth 300 left, profit is 1000 - (800 -
        // 300) = 500.
        result[3] = result[0] -(result[1] -  result[2]); // Sell - (buy - Remaining)
        return result;
    }
}
