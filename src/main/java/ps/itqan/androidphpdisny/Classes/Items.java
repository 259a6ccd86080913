/*
 * Maps one row of the local Items table onto public fields and offers static queries that join
 * Items with orders, invoices, money and price tables to list items, stock levels, costs and
 * profits. The instance methods Insert, Update, delete and retreiveItem read or write the current
 * object's fields, keyed by ItemId; the static methods return rows flattened into strings joined
 * with AndVars separator constants, which callers split again. Every method first writes its SQL
 * text into the shared static DBVariables.SQLQuery and then runs it on DBVariables.database, so
 * that handle must be open before any call, and the text of the last query stays in SQLQuery
 * afterwards. Stock is computed the same way in several places: invoice-detail quantity, plus
 * order-detail quantity with ISell lines negated, plus a negated COL2 sum for a_storeBonus items.
 * Several queries limit items to the current user's ItemsRoot id prefix unless that value is "0".
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;

/**
 * Instances are plain data holders. A new object starts with the defaults below, and retreiveItem
 * replaces them only when a row matches.
 */
public class Items {

    /**
     * ItemType defaults to "a_store", which the "a_store%" filters in the search and listing
     * queries accept, so an item inserted without setting a type appears there. ItemId has no
     * default and stays null until it is assigned.
     */
    public String ItemId,ItemString = "",Barcode = "",ItemType = "a_store",ItemParent = "";
    /**
     * These are boxed Doubles. The constructor sets both to 0.0 so that String.valueOf in Insert
     * and Update binds "0.0" rather than the text "null".
     */
    public Double ItemCost,Quantity;
    public String Prop1 = "",Prop2= "",Prop3= "",Prop4= "",Prop5= "",Prop6= "",Prop7= "",Prop8= "",Prop9= ""
                 ,ItemNote = "";
    /**
     * Stored in a one-character column. Insert and Update write it with String.valueOf, and
     * retreiveItem reads back only its first character.
     */
    public char isActive = 'Y';

    public Items()
    {
        ItemCost = Quantity = 0.0 ;
    }

    /**
     * The column order here fixes the positional indexes 0 to 17 that retreiveItem reads through
     * "Select *", so inserting or reordering columns shifts every read after that point. IF NOT
     * EXISTS makes a repeated run a no-op that keeps the existing schema. ItemId is the primary
     * key, so inserting an id that already exists makes execSQL throw a constraint exception.
     */
    public static final String DATABASE_CREATE =
            "create table IF NOT EXISTS Items (" +
                    "ItemId text," +
                    "ItemString text," +
                    "Barcode text," +
                    "ItemType VARCHAR(30)," +
                    "ItemCost DOUBLE," +
                    "Quantity DOUBLE," +
                    "ItemParent VARCHAR(30)," +
                    "Prop1 VARCHAR(200)," +
                    "Prop2 VARCHAR(200)," +
                    "Prop3 VARCHAR(200)," +
                    "Prop4 VARCHAR(200)," +
                    "Prop5 VARCHAR(200)," +
                    "Prop6 VARCHAR(200)," +
                    "Prop7 VARCHAR(200)," +
                    "Prop8 VARCHAR(200)," +
                    "Prop9 VARCHAR(200)," +
                    "isActive VARCHAR(1)," +
                    "ItemNote text," +
                    "PRIMARY KEY(ItemId)" +
                    ");";

    /**
     * Writes all eighteen fields as one new row through bound arguments. It returns true whenever
     * it returns at all, because a failure surfaces as an exception from execSQL rather than as
     * false.
     */
    public Boolean Insert()
    {
       DBVariables.SQLQuery = "INSERT INTO Items(ItemId," +
                "ItemString," +
                "Barcode," +
                "ItemType," +
                "ItemCost," +
                "Quantity," +
                "ItemParent," +
                "Prop1," +
                "Prop2," +
                "Prop3," +
                "Prop4," +
                "Prop5," +
                "Prop6," +
                "Prop7," +
                "Prop8," +
                "Prop9," +
                "isActive," +
                "ItemNote) " +
                "VALUES (?,?,?,?,?,?,?" +
               ",?,?,?,?,?,?,?,?,?,?,?);";


       // The argument array has to follow the column list one-to-one. The numbers and isActive are
       // bound as text (for example ItemCost 12.5 binds "12.5"), and SQLite's numeric affinity on
       // DOUBLE columns stores such text as a number.
       DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{ItemId, ItemString, Barcode, ItemType,
               String.valueOf(ItemCost), String.valueOf(Quantity), ItemParent,
               Prop1, Prop2, Prop3, Prop4, Prop5, Prop6, Prop7, Prop8, Prop9,
               String.valueOf(isActive), ItemNote});
       return true;
    }

    /**
     * Overwrites every non-key column of the row whose ItemId equals this object's ItemId. ItemId
     * goes last in the arguments because its placeholder sits in the WHERE clause. When no row
     * matches, nothing changes and the method still returns true.
     */
    public Boolean Update()
    {
        DBVariables.SQLQuery = "UPDATE Items SET  " +
                "ItemString = ?, " +
                "Barcode = ?, " +
                "ItemType = ?, " +
                "ItemCost = ?, " +
                "Quantity = ?, " +
                "ItemParent = ?, " +
                "Prop1 = ?, " +
                "Prop2 = ?, " +
                "Prop3 = ?, " +
                "Prop4 = ?, " +
                "Prop5 = ?, " +
                "Prop6 = ?, " +
                "Prop7 = ?, " +
                "Prop8 = ?, " +
                "Prop9 = ?, " +
                "isActive = ?, " +
                "ItemNote = ? " +
                " WHERE ItemId = ? ;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{ItemString, Barcode, ItemType,
                String.valueOf(ItemCost), String.valueOf(Quantity), ItemParent,
                Prop1, Prop2, Prop3, Prop4, Prop5, Prop6, Prop7, Prop8, Prop9,
                String.valueOf(isActive), ItemNote, ItemId});
        return true;
    }

    /**
     * Removes the row keyed by this object's ItemId. It returns true even when no row matched.
     */
    public Boolean delete()
    {
        DBVariables.SQLQuery = "Delete From Items WHERE ItemId = ?;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{ItemId});
        return true;
    }

    /**
     * Empties the whole Items table without any condition.
     */
    public static Boolean DeleteAll()
    {
        DBVariables.SQLQuery = "Delete From Items;";

        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    public static Boolean DeleteExported()
    {
        // Builds the pattern "A" + AndVars.SEPD2 + "%" as a double-quoted literal, which removes
        // every item whose id starts with "A" followed by that separator. The separator is spliced
        // in as-is, so any % or _ inside it acts as a LIKE wildcard.
        DBVariables.SQLQuery = "Delete From Items WHERE ItemId LIKE \"A"+AndVars.SEPD2+"%\";";

        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * COUNT ignores NULL ItemIds and always yields exactly one row. The 0 default is therefore
     * only returned when the cursor is empty.
     */
    public static int getCount()
    {
        DBVariables.SQLQuery = " SELECT COUNT(ItemId) FROM Items;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        int Count = 0;

        if (eCursor.moveToNext()) { Count = eCursor.getInt(0);  }

        eCursor.close();
        return Count;
    }

    /**
     * Loads the row whose ItemId is pid into this object, reading columns by position in
     * DATABASE_CREATE order. When no row matches, every field keeps its previous value, so a
     * caller can detect a miss only by comparing ItemId with pid.
     */
    public void retreiveItem(String pid)
    {

        DBVariables.SQLQuery = "Select * From Items WHERE ItemId = ?;";


        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{pid});

       if(eCursor.moveToNext())
        {
            ItemId = eCursor.getString(0);
            ItemString = eCursor.getString(1);
            Barcode = eCursor.getString(2);
            ItemType = eCursor.getString(3);
            ItemCost = eCursor.getDouble(4);
            Quantity = eCursor.getDouble(5);
            ItemParent = eCursor.getString(6);
            Prop1 = eCursor.getString(7);
            Prop2 = eCursor.getString(8);
            Prop3 = eCursor.getString(9);
            Prop4 = eCursor.getString(10);
            Prop5 = eCursor.getString(11);
            Prop6 = eCursor.getString(12);
            Prop7 = eCursor.getString(13);
            Prop8 = eCursor.getString(14);
            Prop9 = eCursor.getString(15);
            // Takes the first character of the stored text. A stored empty string makes charAt
            // throw StringIndexOutOfBoundsException, but rows written by Insert or Update always
            // hold one character.
            isActive = eCursor.getString(16).charAt(0);
            ItemNote = eCursor.getString(17);
        }

        eCursor.close();
        return ;
    }


    /**
     * Produces one entry per sale line, taken from both ISell order details and Sell invoice
     * details, each paired with a buy cost chosen by BuyPriceType. A value of 0 groups the IBuy
     * order lines and Buy invoice lines per item with HAVING max(idate); 1 averages all of those
     * buy prices; any other value takes the non-zero buyprice from price list "1".
     */
    public static List<String> getProfits_using_LastPrice(int BuyPriceType /* 0 last price | 1 average | 2 from Card*/) {

        List<String> itemsReturn = new ArrayList<>();

        // With BuyPriceType 1, buy prices of 10, 12 and 14.5 for one item give Round(36.5/3,2) =
        // 12.17. Each subquery exposes itmID and price, because the outer query joins on
        // cost.itmID and reads cost.price.
        String AvPriceorlastPrice = BuyPriceType == 0 ? "select * from (\n" +
                "select od.theitemid as itmID,o.orderdate as idate,od.price as price\n" +
                "from ordersdet as od \n" +
                "join orders as o \n" +
                "on o.orderid = od.theorderid and o.ordertype = \"IBuy\"\n" +
                "Union ALL\n" +
                "select id.theitemid as itmID,i.invoicedate as idate,id.price as price\n" +
                "from invoicesdet as id \n" +
                "join invoices as i\n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = \"Buy\"\n" +
                ") group by itmID\n" +
                "having max(idate)" : BuyPriceType == 1
                ? "select itmID,Round(sum(price)/count(*),2) as price from (\n" +
                "select od.theitemid as itmID,od.price as price\n" +
                "from ordersdet as od \n" +
                "join orders as o \n" +
                "on o.orderid = od.theorderid and o.ordertype = \"IBuy\"\n" +
                "Union ALL\n" +
                "select id.theitemid as itmID,id.price as price\n" +
                "from invoicesdet as id \n" +
                "join invoices as i\n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = \"Buy\"\n" +
                ") group by itmID"
                : "select itemid as itmID,buyprice  as price from itemsprices\n" +
                "where pricelistid = \"1\" and buyprice != 0";

        // res contains item id, item name, document id, a note, a date and the sale price. Order
        // rows prefix their id with "*", carry orderprintnote and show the date as month-day;
        // invoice rows carry the moneystring of one linked money record and the full date. Cost
        // falls back to 0, so for a sale at 15, a cost of 12.17 gives a profit of 2.83, and an
        // item with no buy history reports a profit equal to its sale price.
        DBVariables.SQLQuery =
                "select res.*,IFNULL(cost.price,0),res.price - IFNULL(cost.price,0) from (\n" +
                "select od.theitemid as itemID,it.itemstring,\"*\" || o.orderid,o.orderprintnote,strftime(\"%m-%d\",date(o.orderdate)),od.price  from ordersdet as od join orders as o \n" +
                "on o.orderid = od.theorderid and o.ordertype = \"ISell\"\n" +
                "left join items as it on it.itemid = od.theitemid\n" +
                "UNION ALL \n" +
                "select id.theitemid,it.itemstring,i.invoiceid,dt.moneystring,date(i.invoicedate),id.price  from invoicesdet as id join invoices as i\n" +
                "on i.invoiceid = id.theinvoiceid and i.invoicetype = \"Sell\"\n" +
                "left join items as it on it.itemid = id.theitemid\n" +
                "left join \n" +
                "(select md.theinvoiceid,m.moneystring from money as m left join moneydet as md on m.moneyid = md.moneyid\n" +
                "group by md.theinvoiceid\n" +
                ") as dt on dt.theinvoiceid = i.invoiceid\n" +
                ") as res left join\n" +
                "( " + AvPriceorlastPrice + ") as cost on cost.itmID = res.itemID\n";

        Cursor itemCurosr = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

        while (itemCurosr.moveToNext()) {

            String itemStr = "";

            // Column 0, the item id, is skipped. The entry joins columns 1 to 7 with AndVars.SEP:
            // name, document id, note, date, sale price, cost and profit.
            itemStr = itemCurosr.getString(1) + AndVars.SEP + itemCurosr.getString(2);
            itemStr += AndVars.SEP + itemCurosr.getString(3);
            itemStr += AndVars.SEP + itemCurosr.getString(4);
            itemStr += AndVars.SEP + itemCurosr.getString(5);
            itemStr += AndVars.SEP + itemCurosr.getString(6);
            itemStr += AndVars.SEP + itemCurosr.getString(7);

            itemsReturn.add(itemStr);
        }

        return itemsReturn;
    }

    /**
     * Exact match on the item name. When several items share that name, only the first returned
     * row's id is given; when none match, the result is "".
     */
    public static String getItemIdByItemString(String ItemName)
    {
        DBVariables.SQLQuery = "Select ItemId From Items WHERE ItemString = ?;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemName});

        if(eCursor.moveToNext())
        {
            String ItId = eCursor.getString(0);

            eCursor.close();
            return ItId;
        }
        else {
            eCursor.close();
            return "";
        }
    }

    /**
     * Returns the note of the item with this id, or "" when there is no such item. The cursor is
     * closed on both paths.
     */
    public static String getItemNote(String ItemId)
    {
        DBVariables.SQLQuery = "Select ItemNote From Items WHERE ItemId = ?;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemId});

        if(eCursor.moveToNext())
        {
            String ItItemnote = eCursor.getString(0);

            eCursor.close();
            return ItItemnote;
        }
        else {
            eCursor.close();
            return "";
        }
    }

    /**
     * Same lookup pattern as getItemNote, but it returns ItemString, or "" when the id is absent.
     */
    public static String getItemString(String ItemId)
    {
        DBVariables.SQLQuery = "Select ItemString From Items WHERE ItemId = ?;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemId});

        if(eCursor.moveToNext())
        {
            String ItItemnote = eCursor.getString(0);

            eCursor.close();
            return ItItemnote;
        }
        else {
            eCursor.close();
            return "";
        }
    }

    /**
     * Exact barcode match. It returns the first matching id, or "" when no item carries this
     * barcode.
     */
    public static String getItemIdByBarcode(String Barcode)
    {
        DBVariables.SQLQuery = "Select ItemId From Items WHERE Barcode = ?;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{Barcode});

        if(eCursor.moveToNext())
        {
            String ItId = eCursor.getString(0);

            eCursor.close();
            return ItId;
        }
        else {
            eCursor.close();
            return "";
        }
    }

    /**
     * Substring search for Name in the item name or barcode, limited to a_store*, a_ProdAuto and,
     * when Fatoora_Paper is true, a_Serial* types. With ItemUnitBarcode the query joins
     * ItemUnitEquivalent, so each unit row yields an entry whose name has the unit appended and
     * whose barcode comes from the unit. Entries are "name,id,barcode,type", ordered by name.
     */
    public static ArrayList<String> getAllItemsString(String Name,boolean Fatoora_Paper,int n,boolean ItemUnitBarcode)
    {

        ArrayList<String> Items = new ArrayList<>();

        // n caps the row count and 0 means no limit. For example, Name "cola", n 20 and both flags
        // false give the condition (ItemString Like "%cola%" OR it.Barcode Like "%cola%") followed
        // by " limit 20;".
        DBVariables.SQLQuery = "Select "+(ItemUnitBarcode ? "ItemString || \" \" || itq.ItemUnit" :"ItemString")+",ItemId,"+(ItemUnitBarcode ? "itq." : "it.")+"Barcode,ItemType FROM Items AS it "+(ItemUnitBarcode ? " JOIN ItemUnitEquivalent AS itq on itq.theitemid = it.itemid " : " ")+ "Where (ItemString Like ? OR "+(!ItemUnitBarcode ? "it." : "itq.")+"Barcode Like ?) AND (ItemType LIKE \"a_store%\" OR ItemType LIKE \"a_ProdAuto\" "+(Fatoora_Paper ? " OR ItemType LIKE \"a_Serial%\" " : " ")+") Order By ItemString "+((n != 0 ) ? " limit "+n+";" : ";");

        Cursor eCursor = null;

        try {
            // The same "%Name%" pattern is bound twice: once for the name placeholder and once for
            // the barcode placeholder.
            eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{"%" + Name + "%", "%" + Name + "%"});

            while (eCursor.moveToNext())
                Items.add(eCursor.getString(0) + "," + eCursor.getString(1) + "," + eCursor.getString(2) + "," + eCursor.getString(3));
        }
        catch (Exception ex){}

        // Closing happens outside the try, so the cursor is also released when reading stops
        // part-way through.
        if(eCursor != null) eCursor.close();

        return Items;
    }





    /**
     * Multi-word search. Name is split on spaces, each non-empty word is passed through
     * Functions.StringChange and trimmed, and an item matches when its barcode contains every word
     * or its name contains every word. Compared with getAllItemsString, it also accepts a_multiply
     * and a_shoes* types, restricts ids to the ItemsRoot prefix, and applies DISTINCT so the unit
     * join does not repeat an item.
     */
    public static ArrayList<String> getAllItemsStringTest(String Name,boolean Fatoora_Paper,int n,boolean ItemUnitBarcode)
    {
        ArrayList<String> Items = new ArrayList<>();

        String filterName = "",orName = "";
        List<String> orArgs = new ArrayList<>(), filterArgs = new ArrayList<>();

        String []splitedName = Name.split(" ");

        for (int i = 0; i < splitedName.length; i++) {
            if(splitedName[i].equals(""))
                continue;

            String nt = Functions.StringChange(splitedName[i]).trim();

            if(nt != "")
            {
                orName += (ItemUnitBarcode ? "itq." : "it.") + "Barcode Like ? AND ";
                filterName += " ItemString Like ? AND ";
                orArgs.add("%" + nt + "%");
                filterArgs.add("%" + nt + "%");
            }
        }

        // For "red cup" this yields " (it.Barcode Like ? AND it.Barcode Like ?  OR  ItemString
        // Like ? AND ItemString Like ?  )". Because AND binds tighter than OR, each side demands
        // all the words.
        Name = (orName != "") ? " ("+orName.substring(0,orName.length() - 4) + " OR "+filterName.substring(0,filterName.length() - 4)+" )" : Name;

        // The argument order follows the placeholders: the barcode words, then the name words,
        // then the ItemsRoot prefix, which belongs to the it.itemid LIKE clause placed after the
        // type filter.
        List<String> args = new ArrayList<>(orArgs);
        args.addAll(filterArgs);
        if (!UserParameter.CurrentUser.ItemsRoot.equals("0"))
            args.add(UserParameter.CurrentUser.ItemsRoot + "%");

        DBVariables.SQLQuery = "Select DISTINCT ItemString,ItemId,it.Barcode,ItemType FROM Items AS it "
                +(ItemUnitBarcode ? " JOIN ItemUnitEquivalent AS itq on itq.theitemid = it.itemid " : " ")+ "Where "+Name
                  +" AND (ItemType LIKE \"a_store%\" OR ItemType LIKE \"a_multiply\" OR ItemType LIKE \"a_shoes%\" OR ItemType LIKE \"a_ProdAuto\" "+(Fatoora_Paper ? " OR ItemType LIKE \"a_Serial%\" " : " ")+") "+

                 (!UserParameter.CurrentUser.ItemsRoot.equals("0") ? " AND it.itemid LIKE ? " : "")

                  +"Order By ItemString "
                  +((n != 0 ) ? " limit "+n+";" : ";");

        Cursor eCursor = null;

        try {
            eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,args.toArray(new String[0]));

            while(eCursor.moveToNext())
                Items.add(eCursor.getString(0)+","+eCursor.getString(1)+","+eCursor.getString(2)+","+eCursor.getString(3));

        }
        catch (Exception ex){}

        if(eCursor != null) eCursor.close();

        return Items;
    }

    /**
     * Concatenates prop6 and Quantity for every item in id order into one string. Each value is
     * followed by AndVars.SEP, so the result also ends with a separator, and it is "" when the
     * table is empty.
     */
    public static String getAllItemsReportString()
    {

        DBVariables.SQLQuery = "Select prop6,Quantity from Items Order By ItemId;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        String Items = "";

        while (eCursor.moveToNext())
            Items += eCursor.getString(0)+AndVars.SEP+eCursor.getString(1)+AndVars.SEP;

        eCursor.close();
        return Items;
    }

    /**
     * operation is spliced directly before "=". For example, "" gives "itemtype = ?" and "!" gives
     * "itemtype != ?". Columns is raw SQL inserted after that condition, so it must be empty or
     * begin with a connector such as AND. Rows are sorted by Prop7 and then itemid, and each entry
     * is "name SEP id".
     */
    public static ArrayList<String> getAllItemsByOrder(String ItemType,String Columns,String operation)
    {
        ArrayList<String> Items = new ArrayList<>();
        DBVariables.SQLQuery = "select ItemString,ItemId from Items Where itemtype "+operation+"= ? "+Columns+ " Order By Prop7,itemid ASC;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemType});

        while (eCursor.moveToNext())
            Items.add(eCursor.getString(0)+AndVars.SEP+eCursor.getString(1));

        eCursor.close();

        return Items;
    }

    /**
     * Works like getAllItemsByOrder, except that the sort is by ItemId alone and OrderBy is
     * appended after it as raw text, for example "DESC".
     */
    public static ArrayList<String> getAllItemsStringAndId(String ItemType, String OrderBy,String Columns,String operation)
    {
        ArrayList<String> Items = new ArrayList<>();

        DBVariables.SQLQuery = "select ItemString,ItemId from Items Where itemtype "+operation+"= ? "+Columns+ " Order By ItemId "+OrderBy+";";


        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemType});
        while (eCursor.moveToNext())
        Items.add(eCursor.getString(0)+AndVars.SEP+eCursor.getString(1));


        eCursor.close();

        return Items;
    }

    /**
     * Computes stock per item across all stores. The sum of invoice-detail quantities is added to
     * the order net, where ISell lines count negative and every other order type counts positive.
     * For a_storeBonus items the negated COL2 total is added as well. For example, invoices 10,
     * IBuy 5 and ISell 3 give 12, and a bonus item with a COL2 total of 2 then shows 10. Entries
     * are "name SEP id SEP total", ordered by prop7 and then id.
     */
    public static ArrayList<String> getAllItemsWithQnt()
    {
        ArrayList<String> Items = new ArrayList<>();

        DBVariables.SQLQuery =
                "SELECT q1.ItemString,q1.ItemId,IFNULL(IFNULL(q1.Qa,0)+IFNULL(CurrQnt.Qn,0)+(CASE WHEN  q1.ItemType LIKE \"a_storeBonus\"  THEN IFNULL(CurrQnt.Bonus,0) ELSE 0 END ),0) AS totQuantS,q1.prop7 \n" +
                        "FROM \n" +
                        "(\n" +
                        "SELECT i.itemid,i.ItemString,i.ItemType,SUM(IFNULL(idet.Quantity,0)) AS Qa,prop7 \n" +
                        "FROM Items AS i LEFT JOIN Invoicesdet AS idet ON idet.theitemid = i.itemid  \n" +
                        "WHERE  i.itemtype != \"c_cont\" AND i.itemtype != \"\" \n" +
                        "AND IFNULL(i.BARCODE,'') != '***' AND IFNULL(i.BARCODE,'') != 'C' OR IFNULL(i.BARCODE,'') = 'A' \n " +
                        "AND i.isActive = 'Y' \n" +
                        "GROUP BY i.itemid\n" +
                        ") AS q1\n" +
                        "LEFT JOIN \n" +
                        "( \n" +
                        "SELECT theitemid,\n" +
                        "SUM(CASE WHEN o.OrderType = \"ISell\" THEN (IFNULL(odet.Quantity,0)*-1) ELSE IFNULL(odet.Quantity,0) END) AS Qn,\n" +
                        "SUM((IFNULL(COL2,0)*-1)) AS Bonus \n" +
                        "FROM ordersdet AS odet JOIN orders AS o ON o.orderid = odet.theorderid \n" +
                        "GROUP BY theitemid\n" +
                        ")AS CurrQnt \n" +
                        "ON q1.itemid = CurrQnt.theitemid ORDER BY q1.prop7,q1.ItemId";


        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (eCursor.moveToNext())
            Items.add(eCursor.getString(0)+AndVars.SEP+eCursor.getString(1)+AndVars.SEP+eCursor.getDouble(2));

        eCursor.close();
        return Items;
    }

    /**
     * ItemIds is pasted verbatim inside IN (...), so the caller must pass a ready comma-separated
     * list of SQL literals. The resulting map is keyed by id, and each value carries only ItemId,
     * ItemString and ItemType; every other field keeps its constructor default.
     */
    public static HashMap<String,Items> retreiveInvItemDic(String ItemIds)
    {
        HashMap<String,Items> Itemq = new HashMap<>();


        DBVariables.SQLQuery = "SELECT ItemId,ItemString,0,ItemType FROM items WHERE ItemId IN ("+ItemIds+");";



        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);


        while(eCursor.moveToNext())
        {
            Items Item = new Items();
            Item.ItemId = eCursor.getString(0);
            Item.ItemString = eCursor.getString(1);
            Item.ItemType  = eCursor.getString(3);
            Itemq.put(Item.ItemId,Item);
        }

        eCursor.close();

        return  Itemq;
    }

    /**
     * Sums the raw Quantity of this item over ordersdet when Order is true, or over invoicesdet
     * otherwise, leaving out the document whose id is orderid. StoreId 0 drops the store
     * condition. For example, lines of 5 in document 7 and 3 in document 9 give 3 for orderid 7.
     */
    public static double getItemCountWithout1(long orderid,String Itemid,int StoreId,boolean Order)
    {

        if(Order)
            DBVariables.SQLQuery = " SELECT SUM(Quantity) FROM ordersdet WHERE theItemId= ? AND theOrderId != "+orderid+""
                    +(StoreId != 0 ? " AND StoreId = "+StoreId : " ")+" ; ";
        else
            DBVariables.SQLQuery = " SELECT SUM(Quantity) FROM invoicesdet WHERE theItemId= ? AND theInvoiceId != "+orderid+""
                    +(StoreId != 0 ? " AND StoreId = "+StoreId : " ")+" ; ";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{Itemid});

        double Count = 0;
        // SUM over no rows returns NULL, so the isNull check makes a missing item or line set come
        // back as 0.
        if (eCursor.moveToNext() && !eCursor.isNull(0))
        {
            Count = eCursor.getDouble(0);
        }

        eCursor.close();

        return Count;
    }

    /**
     * Lists items of type c_cont, limited to the ItemsRoot prefix when it is set. The list always
     * starts with a fixed literal entry: on its own when Descs is true, or followed by
     * AndVars.SEPAMB and "0" as its id otherwise. Each later entry is SEPAMB + name when Descs is
     * true, or name + SEPAMB + id otherwise.
     */
    public static ArrayList<String> GetAllCategories(boolean Descs)
    {
        ArrayList<String> Categories = new ArrayList<String>();
        DBVariables.SQLQuery = "Select itemstring,itemid from items where itemtype = \"c_cont\""+(!UserParameter.CurrentUser.ItemsRoot.equals("0") ? " AND itemid LIKE ? " : "")+"; ";

        // The argument array is null exactly when the SQL carries no placeholder, that is, when
        // ItemsRoot is "0".
        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,
                !UserParameter.CurrentUser.ItemsRoot.equals("0") ? new String[]{UserParameter.CurrentUser.ItemsRoot + "%"} : null);

        if(Descs) Categories.add("الكل");
        else
        Categories.add("الكل"+AndVars.SEPAMB+"0");

        while (eCursor.moveToNext())
            Categories.add((Descs ? AndVars.SEPAMB+eCursor.getString(0): eCursor.getString(0)+AndVars.SEPAMB+eCursor.getString(1)));

        return Categories;

    }

    /**
     * Returns the item's type, or "" both when the id is absent and when reading throws.
     */
    public static String retreiveItemType(String ItemId)
    {
        DBVariables.SQLQuery = "Select ItemType From Items where ItemId = ? ;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{ItemId});

        try {
            if (eCursor.moveToNext())
                return eCursor.getString(0);
        }
        catch (Exception ex){
            return "";}

        return "";
    }

    /**
     * Reads the numeric itemcost column as text, for example "12.5". Like retreiveItemType, it
     * returns "" on a miss or an exception.
     */
    public static String retreiveItemCost(String ItemId)
    {
        DBVariables.SQLQuery = "Select itemcost From Items where ItemId = ? ;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{ItemId});

        try {
            if (eCursor.moveToNext())
                return eCursor.getString(0);
        }
        catch (Exception ex){
            return "";}

        return "";
    }

    /**
     * Returns Prop2 for the id, with the same "" fallbacks as retreiveItemType.
     */
    public static String retreiveItemProp2(String ItemId)
    {
        DBVariables.SQLQuery = "Select Prop2 From Items where ItemId = ? ;";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{ItemId});

        try {
            if (eCursor.moveToNext())
                return eCursor.getString(0);
        }
        catch (Exception ex){
            return "";}

        return "";
    }


    /**
     * Lists a_store* items whose itemparent equals Parent, ordered by barcode. Only the emptiness
     * of Filter matters: any non-empty value drops items whose barcode contains "*". Entries are
     * "name SEPAMB id".
     */
    public static ArrayList<String> retreiveAllItems(String Parent,String Filter)
    {
        ArrayList<String> items = new ArrayList<String>();

        DBVariables.SQLQuery = "Select itemstring,itemid from items where itemtype like \"a_store%\" AND "+
                "itemparent = ? " + (!Filter.isEmpty() ? " AND barcode NOT LIKE \"%*%\" " : "")+" Order by barcode; ";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{Parent});

        while (eCursor.moveToNext())
            items.add(eCursor.getString(0)+AndVars.SEPAMB+eCursor.getString(1));

        return items;
    }

    /**
     * Returns one "itemId:value" entry per item id found in ordersdet. The value column comes from
     * the ISell sign CASE over an ungrouped column.
     */
    public static ArrayList<String> TestFunc(String F,String Y)
    {
        ArrayList<String> items = new ArrayList<String>();

        DBVariables.SQLQuery = "Select odet.theItemId,CASE WHEN o.OrderType = \"ISell\" THEN (IFNULL(odet.Quantity,0)*-1) ELSE (IFNULL(odet.Quantity,0)) END  as Qn " +
                " from ordersdet as odet left join orders as o on o.orderid = odet.theorderid " +
                 " group by odet.theitemid ";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        while (eCursor.moveToNext())
            items.add(eCursor.getString(0)+":"+eCursor.getString(1));

        eCursor.close();
        return items;
    }

    /**
     * Returns the names of non-category items ordered by id. An empty argument returns them all;
     * otherwise both placeholders receive the same "%text%" pattern, to be matched against the id
     * and the name.
     */
    public static List<String> getAllItemsName(String ItemId_ItemName)
    {

         List<String> ItemString = new ArrayList<>();

         DBVariables.SQLQuery =  "select ItemString from Items WHERE itemtype != \"c_cont\" " +
                        " "+(!ItemId_ItemName.equals("") ? " AND ItemId Like ? OR ItemString Like ? " : "")+
                         " Order By itemid";

         Cursor itemCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,
                 !ItemId_ItemName.equals("") ? new String[]{"%" + ItemId_ItemName + "%", "%" + ItemId_ItemName + "%"} : null);

        while (itemCursor.moveToNext())
                ItemString.add(itemCursor.getString(0));

        itemCursor.close();

        return  ItemString;
    }


    /**
     * Stock per item of exactly type Type. Invoice lines count only from StoreId, while order
     * lines count from every store. ISell lines subtract; IBuy and IReturnSell lines add unless
     * Col5 is one of the two excluded literals; all other order lines add 0. The bonus term
     * applies to a_storeBonus items. StoreId is bound first because its placeholder sits in the
     * invoice subquery, which comes before the type condition.
     */
    public static ArrayList<String>  GetAllITemsWithQuantity_SP_Type
            (String Type,String StoreId)
    {
        ArrayList<String> Items = new ArrayList<>();

        		DBVariables.SQLQuery =  "select q1.ItemString,q1.ItemId,IFNULL(q1.Qa,0)+IFNULL(CurrQnt.Qn,0)+(CASE when  q1.ItemType like \"a_storeBonus\"  Then IFNULL(CurrQnt.Bonus,0) Else 0 END ) from \n" +
                        " (select i.itemid,i.ItemString,i. ItemType,Sum(IFNULL(idet.Quantity,0)) as Qa\n" +
                        "FROM Items AS i LEFT JOIN (select * from Invoicesdet where storeid = ?) AS idet ON idet.theitemid = i.itemid  \n" +
                        "WHERE  i.itemtype = ?  " +
                        "GROUP BY i.itemid) as q1\n" +
                        "left join \n" +
                        "( select theitemid," +
                        "SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) \n" +
                        " WHEN (o.OrderType =\"IBuy\" OR o.OrderType =\"IReturnSell\") AND odet.Col5 NOT IN (\"خطا\",\"تالف\") THEN IFNULL(odet.Quantity,0) ELSE 0 END) as Qn," +
                        "Sum((IFNULL(COL2,0)*-1)) as Bonus from ordersdet as odet\n" +
                        " left join orders as o on o.orderid = odet.theorderid group by theitemid )as CurrQnt \n" +
                        "on q1.itemid = CurrQnt.theitemid";

        Cursor ItemS = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{StoreId, Type});

        while (ItemS.moveToNext()) {
            Items.add(ItemS.getString(0) + AndVars.SEP + ItemS.getString(1) + AndVars.SEP + ItemS.getString(2));
        }

        ItemS.close();
        return Items;
    }


    /**
     * Lists a_store* and a_ProdAuto items ordered by id as "name SEPD2 id".
     */
    public static ArrayList<String> getOrderOneItems()
    {
        ArrayList<String> Items = new ArrayList<>();

        DBVariables.SQLQuery = "select ItemString,ItemId from Items where ItemType like \"a_store%\" OR ItemType = \"a_ProdAuto\" Order By ItemId;";
        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

        while (eCursor.moveToNext())
            Items.add(eCursor.getString(0)+AndVars.SEPD2+eCursor.getString(1));

        eCursor.close();

        return Items;
    }

    /**
     * Returns the distinct name, id and col5 combinations of a_storeCount items sold on Sell
     * invoices to this account, joined with AndVars.SEPD2.
     */
    public static ArrayList<String>  getOneStoreCount(String accountid){
        ArrayList<String> Items = new ArrayList<>();

        DBVariables.SQLQuery = "SELECT DISTINCT it.itemstring,it.itemid,idet.col5\n" +
                "FROM invoicesdet AS idet \n" +
                "JOIN invoices as i ON i.invoiceid = idet.theinvoiceid \n" +
                "JOIN items as it on it.itemid = idet.theitemid\n" +
                "WHERE invoicetype = \"Sell\" and i.theaccountid = ?\n" +
                "and it.itemtype = \"a_storeCount\"\n";
        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{accountid});

        while (eCursor.moveToNext())
            Items.add(eCursor.getString(0)+AndVars.SEPD2+eCursor.getString(1)+AndVars.SEPD2+eCursor.getString(2));

        eCursor.close();

        return Items;
    }

    /**
     * Same query as getOneStoreCount across all accounts, with the account id added as a fourth
     * SEPD2-joined field.
     */
    public static ArrayList<String>  getOneStoreCountGeneral(){
        ArrayList<String> Items = new ArrayList<>();

        DBVariables.SQLQuery = "SELECT DISTINCT it.itemstring,it.itemid,idet.col5,i.theaccountid\n" +
                "FROM invoicesdet AS idet \n" +
                "JOIN invoices as i ON i.invoiceid = idet.theinvoiceid \n" +
                "JOIN items as it on it.itemid = idet.theitemid\n" +
                "WHERE invoicetype = \"Sell\" and it.itemtype = \"a_storeCount\"\n" ;
        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

        while (eCursor.moveToNext())
            Items.add(eCursor.getString(0)+AndVars.SEPD2+eCursor.getString(1)+AndVars.SEPD2+eCursor.getString(2)+AndVars.SEPD2+eCursor.getString(3));

        eCursor.close();

        return Items;
    }


    /**
     * Covers only a_storeBonus items, because the inner join with itmsSpec keeps just those. For
     * each one it computes the stock as in getItemWithQuantity, with invoice lines taken only from
     * storeId. c1, c2 and c3 total the IReturnSell order lines in that store whose COL6 is T or R,
     * split by three COL5 literals, and the reported quantity is the stock minus c1+c2+c3. When
     * ShowZeroItems is false, rows are kept only where res + c1 + c2 + c3 != 0.
     */
    public static ArrayList<String> getItemWithQuantityAndDetails(String storeId,boolean ShowZeroItems)
    {
        ArrayList<String> ItemsWithQuantityAndDetails = new ArrayList<>();

        final int ColumnsSize = 5;

        DBVariables.SQLQuery = "Select ItmAll.ItemString,(ItmAll.res-(itmsSpec.c1+itmsSpec.c2+itmsSpec.c3)) as res," +
                "itmsSpec.c1,itmsSpec.c2,itmsSpec.c3 " +
                "FROM   ( select q1.itemid,q1.ItemString,IFNULL(q1.Qa,0)+IFNULL(CurrQnt.Qn,0)+(CASE when  q1.ItemType like \"a_storeBonus\"  Then IFNULL(CurrQnt.Bonus,0) Else 0 END ) as res from \n" +
                "(select i.itemid,i.ItemString,i. ItemType,Sum(IFNULL(idet.Quantity,0)) as Qa\n" +
                "FROM Items AS i LEFT JOIN (select * from Invoicesdet where storeid = ?) AS idet ON idet.theitemid = i.itemid  \n" +
                "WHERE  i.itemtype != \"c_cont\" and i.itemtype !=\"\" GROUP BY i.itemid) as q1\n" +
                "left join \n" +
                "( select theitemid,SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) \n" +
                " Else IFNULL(odet.Quantity,0) END) as Qn,Sum((IFNULL(COL2,0)*-1)) as Bonus from ordersdet as odet\n" +
                " left join orders as o on o.orderid = odet.theorderid group by theitemid )as CurrQnt \n" +
                "on q1.itemid = CurrQnt.theitemid )  as ItmAll join (select i.itemid," +
                "IFNULL(Sum(a),0) as c1,IFNULL(Sum(b),0) as c2,IFNULL(Sum(c),0) as c3 from items as i left join"+
                "\n(Select theitemid,IFNULL(SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) Else IFNULL(odet.Quantity,0) END),0) as a,0 as b,0 as c"+
                " from Ordersdet as odet left join orders as o on o.orderid = odet.theorderid where COL5=\"سليم\" AND ((o.ordertype = \"IReturnSell\" AND COL6 = \"T\") OR (o.ordertype = \"IReturnSell\" AND COL6 = \"R\")) AND storeid = ? group by theitemid UNION  \n" +
                "Select theitemid,0 as a,IFNULL(SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) Else IFNULL(odet.Quantity,0) END),0) as b,0 as c"+
                " from Ordersdet as odet left join orders as o on o.orderid = odet.theorderid where COL5=\"تالف\" AND ((o.ordertype = \"IReturnSell\" AND COL6 = \"T\") OR (o.ordertype = \"IReturnSell\" AND COL6 = \"R\")) AND storeid = ? group by theitemid UNION\n" +
                "Select theitemid,0 as a,0 as b,IFNULL(SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) Else IFNULL(odet.Quantity,0) END),0) as c"+
                " from Ordersdet as odet left join orders as o on o.orderid = odet.theorderid where COL5=\"خطا\" AND ((o.ordertype = \"IReturnSell\" AND COL6 = \"T\") OR (o.ordertype = \"IReturnSell\" AND COL6 = \"R\")) AND storeid = ? group by theitemid) as q on i.itemid=q.theitemid\n" +
                "WHERE  i.itemtype =\"a_storeBonus\" GROUP BY i.itemid Order By i.ItemId ) as itmsSpec  on itmsSpec.itemid = ItmAll.itemid"+(!ShowZeroItems ? " WHERE (res + itmsSpec.c1 + itmsSpec.c2 + itmsSpec.c3) != 0 " : " ");

        // There are four placeholders and all take storeId: one for the invoice subquery and one
        // for each of the three return subqueries.
        Cursor ItemsWithQnt = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{storeId, storeId, storeId, storeId});

        // A single array is reused for every row; every slot is overwritten before it is read, so
        // no value carries over from the previous row.
        String[] ColumnsValue = new String[ColumnsSize];

        while (ItemsWithQnt.moveToNext()) {
            for (int i = 0; i < ColumnsValue.length; i++) ColumnsValue[i] = ItemsWithQnt.getString(i);

            // Counting starts at 2, so the name and net quantity stay as read, while a c column
            // that reads exactly "0" becomes " ". For example, c1 "0" and c2 "3" produce " " and
            // "3".
            for (int i = 2; i < ColumnsValue.length; i++)
                ColumnsValue[i] = ColumnsValue[i].equals("0") ? " " : ColumnsValue[i];

            ItemsWithQuantityAndDetails.add(ColumnsValue[0] + AndVars.SEPD2 + ColumnsValue[1] +
                    AndVars.SEPD2 + ColumnsValue[2] + AndVars.SEPD2 + ColumnsValue[3] + AndVars.SEPD2 + ColumnsValue[4]);
        }

        ItemsWithQnt.close();

        return ItemsWithQuantityAndDetails;
    }

    /**
     * Returns "name SEPD2 quantity" per item, where invoice lines and order lines are both taken
     * only from storeId. The list is optionally narrowed by ItemParent, by the ItemsRoot prefix
     * and by word search on barcode or name. When the "Disp-Zero-Item" system option is "N", items
     * whose total is 0 are hidden. getItemWithCostPrice, getItemWithLastPrice and
     * getItemWithListPrice use this list to look up quantities.
     */
    public static ArrayList<String> getItemWithQuantity(String storeId,String ItemParent,String ItemName_Code)  {

        ArrayList<String> ItemsWithQuantity = new ArrayList<>();


        boolean HideZeroItems = SystemOptions.retreiveSystemOptions("Disp-Zero-Item").equals("N") ? true : false;

        DBVariables.SQLQuery = "";

        // The arguments are built in placeholder order: the invoice store, then the optional
        // parent, then the optional ItemsRoot prefix, then the order store. Search words are
        // appended later, because their clause goes at the very end of the query.
        List<String> args = new ArrayList<>();
        args.add(storeId);
        if (!ItemParent.isEmpty()) args.add(ItemParent);
        if (!UserParameter.CurrentUser.ItemsRoot.equals("0")) args.add(UserParameter.CurrentUser.ItemsRoot + "%");
        args.add(storeId);

        DBVariables.SQLQuery = "select q1.ItemString,IFNULL(IFNULL(q1.Qa,0)+IFNULL(CurrQnt.Qn,0)+(CASE when  q1.ItemType like \"a_storeBonus\"  Then IFNULL(CurrQnt.Bonus,0) Else 0 END ),0) as totQuantS from \n" +
                " (select i.itemid,i.ItemString,i.ItemType,Sum(IFNULL(idet.Quantity,0)) as Qa,i.Barcode \n" +
                "FROM Items AS i LEFT JOIN (select * from Invoicesdet where storeid = ?) AS idet ON idet.theitemid = i.itemid  \n" +
                "WHERE  i.itemtype != \"c_cont\" and i.itemtype !=\"\" "
                +(!ItemParent.isEmpty() ? " AND i.itemparent = ? " : "")
                +(UserParameter.CurrentUser.ItemsRoot.equals("0") ? "" : " AND i.itemid LIKE ? ")+
                " GROUP BY i.itemid) as q1\n" +
                "left join \n" +
                "( select theitemid,SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity,0)*-1) \n" +
                " Else IFNULL(odet.Quantity,0) END) as Qn,Sum((IFNULL(COL2,0)*-1)) as Bonus from ordersdet as odet\n" +
                " left join orders as o on o.orderid = odet.theorderid where storeid = ? group by theitemid )as CurrQnt \n" +
                "on q1.itemid = CurrQnt.theitemid";

            // This block runs only when hiding zero totals or searching; otherwise the query gets
            // no outer WHERE.
            if(HideZeroItems ||  !ItemName_Code.isEmpty()){
                String filterName = "",orName = "";
                List<String> orArgs = new ArrayList<>(), filterArgs = new ArrayList<>();

                //for search using item name or item barcode
                if (ItemName_Code.length() != 0) {

                    String []splitedName = ItemName_Code.split(" ");

                    for (int i = 0; i < splitedName.length; i++) {
                        if(splitedName[i].equals(""))
                            continue;

                        String nt = Functions.StringChange(splitedName[i]).trim();

                        if(nt != "") {
                            // The word search works as in getAllItemsStringTest, but on the q1
                            // columns, so that it can filter the outer query on the stock total.
                            orName += "q1.Barcode Like ?" + " AND ";
                            filterName += " q1.ItemString Like ? AND ";
                            orArgs.add("%" + nt + "%");
                            filterArgs.add("%" + nt + "%");
                        }
                    }
                }

                String Conditions = "";

                if(orName != "") {
                    Conditions += " ("+orName.substring(0,orName.length() - 4) + " OR "+filterName.substring(0,filterName.length() - 4)+" )";
                    args.addAll(orArgs);
                    args.addAll(filterArgs);
                }

                // The outer WHERE can refer to the alias totQuantS. A search for "milk" with
                // hiding on gives " (q1.Barcode Like ?  OR  q1.ItemString Like ? ) AND
                // IFNULL(totQuantS,0) != 0 ".
                if(HideZeroItems)
                    Conditions += (Conditions.isEmpty() ? "" : " AND") + " IFNULL(totQuantS,0) != 0 ";

                if(!Conditions.isEmpty())
                    DBVariables.SQLQuery += " where "+Conditions;
            }

        Cursor ItemQn = DBVariables.database.rawQuery(DBVariables.SQLQuery,args.toArray(new String[0]));

        while (ItemQn.moveToNext()) {
            ItemsWithQuantity.add(ItemQn.getString(0) + AndVars.SEPD2+ ItemQn.getString(1));
            // Every returned row is also logged at info level under the tag "ddd".
            Log.i("ddd",ItemQn.getString(0) + "  "+ ItemQn.getString(1));
        }

        ItemQn.close();
        return ItemsWithQuantity;
    }

    /**
     * Returns, as text, the quantity of the first order line for this item whose order id appears
     * as a moneydet invoice id whose account id contains the fixed literal. It returns "" when
     * there is no such line.
     */
    public static String GetInitialQntForItem(String ItemId)
    {
        String InitialQnt="";
         DBVariables.SQLQuery = "select quantity from \n" +
                 "ordersdet as od join moneydet as md \n" +
                 "on od.theorderid = md.theinvoiceid\n" +
                 "where md.theaccountid like \"%حساب المخزن الافتتاحي%\" \n" +
                 "and theitemid = ?";

        Cursor eCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemId});

        if(eCursor.moveToNext())
           InitialQnt =  eCursor.getString(0);

        return InitialQnt;
    }

    /**
     * Available stock of one item in one store. OrderId lets an order be left out of the total:
     * "0" or "" leaves every order in. With ItemUnit, only lines whose spcol8 equals the unit's Id
     * are counted, and their quantities are divided by the unit's Quantity. The bonus term is not
     * divided. The result is 0.0 when the item is missing or is a c_cont item.
     */
    public static double FreeQuantityItem(String ItemId,String StoreId,String OrderId,ItemUnitEquivalent ItemUnit){

        double ItemQuantity = 0.0;

        // The division is spliced into the SQL text. A unit Quantity of 12 turns
        // IFNULL(idet.Quantity,0) into IFNULL(idet.Quantity/12,0), so an invoice line of 24 counts
        // as 2.
        String ItemUnitQuantity = (ItemUnit != null ? "/"+ItemUnit.Quantity : ""),ItemUnitEq="";

        if (ItemUnit != null)            {
            ItemUnitEq = " AND spcol8 = ? ";
        }

        DBVariables.SQLQuery = " Select q1.ItemString,IFNULL(q1.Qa,0)+IFNULL(CurrQnt.Qn,0)+(CASE when  q1.ItemType like \"a_storeBonus\"  Then IFNULL(CurrQnt.Bonus,0) Else 0 END ) AS QNTT \n" +
                " FROM  (select i.itemid,i.ItemString,i.ItemType,Sum(IFNULL(idet.Quantity"+ItemUnitQuantity+",0)) as Qa\n" +
                " FROM Items AS i LEFT JOIN (select * from Invoicesdet where storeid = ? AND theitemid = ? "+(ItemUnit != null  ? ItemUnitEq : "" )+") AS idet ON idet.theitemid = i.itemid  \n" +
                " WHERE  i.itemtype != \"c_cont\" and i.itemtype !=\"\" AND i.itemid = ?) as q1\n" +
                " LEFT JOIN \n" +
                " (Select theitemid,SUM(CASE When o.OrderType = \"ISell\" Then (IFNULL(odet.Quantity"+ItemUnitQuantity+",0)*-1) \n" +
                " Else IFNULL(odet.Quantity"+ItemUnitQuantity+",0) END) as Qn,Sum((IFNULL(COL2,0)*-1)) as Bonus from ordersdet as odet\n" +
                " LEFT JOIN orders as o ON o.orderid = odet.theorderid  where storeid = ? AND odet.theitemid = ? "+(!OrderId.equals("0") && !OrderId.equals("") ?  " AND odet.theOrderId != ? " : "")+ (ItemUnit != null ? " AND odet.spcol8 = ? " : "") + " ) as CurrQnt \n" +
                " ON q1.itemid = CurrQnt.theitemid";

        // The argument order mirrors the placeholders: invoice store, item, optional unit id,
        // outer item id, order store, order item, optional excluded order, optional unit id.
        List<String> args = new ArrayList<>();
        args.add(StoreId);
        args.add(ItemId);
        if (ItemUnit != null) args.add(String.valueOf(ItemUnit.Id));
        args.add(ItemId);
        args.add(StoreId);
        args.add(ItemId);
        if (!OrderId.equals("0") && !OrderId.equals("")) args.add(OrderId);
        if (ItemUnit != null) args.add(String.valueOf(ItemUnit.Id));

        Cursor ItemCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,args.toArray(new String[0]));

        if(ItemCursor.moveToNext())
            ItemQuantity = ItemCursor.getDouble(1);

        ItemCursor.close();

        return ItemQuantity;
    }

    /**
     * Pairs each item that has an invoice line in storeId with its stored ItemCost. The WHERE on
     * idet.storeid keeps only such items, despite the LEFT JOIN. The quantity comes from
     * getItemWithQuantity, matched by item name, and each entry is "name SEPD2 quantity SEPD2
     * cost".
     */
    public static ArrayList<String> getItemWithCostPrice(String storeId,String ItemParent)
    {
        ArrayList<String> ItemsWithCostPrice = new ArrayList<>();
        HashMap<String,String> ItemWithQuantity = new HashMap<String, String>();

        DBVariables.SQLQuery = "select ItemString, IFNULL(ItemCost,0) FROM Items AS i LEFT JOIN Invoicesdet AS idet ON idet.theitemid = i.itemid WHERE idet.storeid = ? AND i.itemtype != \"c_cont\" "+(UserParameter.CurrentUser.ItemsRoot.equals("0") ? "" : " AND i.itemid LIKE ? ")
        +(ItemParent.trim() != "" ? "AND i.itemparent = ? " : "")+"GROUP BY i.itemid Order By i.ItemId;";

        List<String> args = new ArrayList<>();
        args.add(storeId);
        if (!UserParameter.CurrentUser.ItemsRoot.equals("0")) args.add(UserParameter.CurrentUser.ItemsRoot + "%");
        if (ItemParent.trim() != "") args.add(ItemParent);

        Cursor ItemsWithCostCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,args.toArray(new String[0]));

        ArrayList<String> Items_Quantity = getItemWithQuantity(storeId,ItemParent,"");
        String[] Item_QntSplit;

        // The quantity list is walked forward only, and i is not advanced after a match. Cost rows
        // A and C against quantity rows A, B, C match A at index 0 and C at index 2. The walk
        // therefore depends on both lists naming items in the same relative order; a name that
        // does not appear further ahead runs past the end and throws IndexOutOfBoundsException.
        int i = 0;
        while(ItemsWithCostCursor.moveToNext()){

            Item_QntSplit = Items_Quantity.get(i).split(AndVars.SEPD2);

            while (!Item_QntSplit[0].equals(ItemsWithCostCursor.getString(0)))
               Item_QntSplit = Items_Quantity.get(++i).split(AndVars.SEPD2);

            String itemQENT = Item_QntSplit[1];

            ItemsWithCostPrice.add(ItemsWithCostCursor.getString(0)+AndVars.SEPD2+itemQENT+AndVars.SEPD2+ItemsWithCostCursor.getString(1));
        }

        ItemsWithCostCursor.close();
        return ItemsWithCostPrice;
    }

    /**
     * For each item with an invoice line in StoreId, it reads Cost from ItemsLastPrices for the
     * account named AccountString, falling back to the account's default price list. BuySellPrice
     * 0 selects SellPrice and any other value BuyPrice. Quantities are merged by name exactly as
     * in getItemWithCostPrice, under the same same-order precondition.
     */
    public static ArrayList<String>  getItemWithLastPrice(String StoreId,String AccountString,int BuySellPrice) //0 - sell ,1 - buy
    {
        ArrayList<String> ItemsWithCostPrice = new ArrayList<>();

        DBVariables.SQLQuery = "SELECT i.ItemString,IFNULL(Cost, " + (BuySellPrice == 0 ? "SellPrice" : "BuyPrice") + ") FROM Items AS i " +
                "LEFT JOIN Invoicesdet AS idet ON idet.theitemid = i.itemid " +
                "LEFT JOIN ACCOUNTS as a ON ilp.theaccountid = a.accountid " +
                "LEFT JOIN ItemsLastPrices as ilp on i.ItemId = ilp.theItemId " +
                "LEFT JOIN PriceLists as pl on pl.PriceListid = a.DefPrc " +
                "LEFT JOIN ItemsPrices as ip on (pl.PriceListid = ip.PriceListid and i.itemid = ip.itemid) " +
                "WHERE a.accountstring = ? AND idet.storeid = ? AND i.itemtype != \"c_cont\" GROUP BY i.itemid Order By i.ItemId;";


        Cursor ItemsWithCostCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{AccountString, StoreId});

        ArrayList<String> Items_Quantity = getItemWithQuantity(StoreId,"","");
        String[] Item_QntSplit;

        int i = 0;
        while(ItemsWithCostCursor.moveToNext()){

            Item_QntSplit = Items_Quantity.get(i).split(AndVars.SEPD2);

            while (!Item_QntSplit[0].equals(ItemsWithCostCursor.getString(0)))
                Item_QntSplit = Items_Quantity.get(++i).split(AndVars.SEPD2);

            String itemQENT = Item_QntSplit[1];

            ItemsWithCostPrice.add(ItemsWithCostCursor.getString(0)+AndVars.SEPD2+itemQENT+AndVars.SEPD2+ItemsWithCostCursor.getString(1));
        }

        ItemsWithCostCursor.close();
        return ItemsWithCostPrice;
    }

    /**
     * Reads the SellPrice (BuySellPrice 0) or BuyPrice (otherwise) from the price list ListPriceId
     * for items with an invoice line in StoreId. Quantities are merged by name as in
     * getItemWithCostPrice, under the same same-order precondition.
     */
    public static ArrayList<String> getItemWithListPrice(String StoreId,String ListPriceId,int BuySellPrice) //0 - sell ,1 - buy
    {
        ArrayList<String> ItemsWithCostPrice = new ArrayList<>();

        DBVariables.SQLQuery = "select ItemString, " + (BuySellPrice == 0 ? "SellPrice" : "BuyPrice") + " FROM Items AS i " +
                "LEFT JOIN Invoicesdet AS idet ON idet.theitemid = i.itemid " +
                "LEFT JOIN ItemsPrices as ip on i.itemid = ip.itemid " +
                "WHERE ip.PriceListId = ? AND idet.storeid = ? AND i.itemtype != \"c_cont\" GROUP BY i.itemid Order By i.ItemId;";


        Cursor ItemsWithCostCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ListPriceId, StoreId});

        ArrayList<String> Items_Quantity = getItemWithQuantity(StoreId,"","");
        String[] Item_QntSplit;

        int i = 0;
        while(ItemsWithCostCursor.moveToNext()){

            Item_QntSplit = Items_Quantity.get(i).split(AndVars.SEPD2);

            while (!Item_QntSplit[0].equals(ItemsWithCostCursor.getString(0)))
                Item_QntSplit = Items_Quantity.get(++i).split(AndVars.SEPD2);

            String itemQENT = Item_QntSplit[1];

            ItemsWithCostPrice.add(ItemsWithCostCursor.getString(0)+AndVars.SEPD2+itemQENT+AndVars.SEPD2+ItemsWithCostCursor.getString(1));
        }

        ItemsWithCostCursor.close();
        return ItemsWithCostPrice;
    }


    public static String getItemQuantityWithItemID(String ItemId){

        // Adds the raw quantity sums of this item from ordersdet and invoicesdet, with no sign
        // applied for sales, and returns the result as text; IFNULL makes an item with no lines
        // come back as "0".
        DBVariables.SQLQuery  = "SELECT IFNULL(Sum(RES.Q),0) from (select sum(Quantity) as Q from ordersdet where theitemid = ? "+
                " UNION select sum(Quantity) as Q from invoicesdet where theitemid = ?) as RES ;";

         Cursor ItemCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{ItemId, ItemId});

        if(ItemCursor.moveToNext()) {
            try{
                return ItemCursor.getString(0);
            }
            catch (Exception e){    ItemCursor.close();    return "0.0";            }
        }

        return "0.0";
    }

    /**
     * Returns the ids of non-category items whose stored Quantity column is at or below 0, in id
     * order. It uses the Quantity column rather than the stock computed from orders and invoices.
     */
    public static ArrayList<String> getItemZeroQuantity(){
        ArrayList<String> ItemsQuantityZero = new ArrayList<String>();


        DBVariables.SQLQuery = "select Itemid FROM Items AS i WHERE i.Quantity <= 0 AND i.itemtype != \"c_cont\" Order By i.ItemId;";

        Cursor ItemQuantityCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

        while (ItemQuantityCursor.moveToNext())
            ItemsQuantityZero.add(ItemQuantityCursor.getString(0));

        ItemQuantityCursor.close();

        return ItemsQuantityZero;
    }



}
