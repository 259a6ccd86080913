/*
 * Maps rows of ItemsCollecting onto instances; each row pairs a component item id with a reference
 * item id and holds a quantity and a price. Insert and Update write the current fields, while
 * retreiveItem reads one row by component and allitems reads every row under one reference item.
 * Each method sets the shared DBVariables.SQLQuery before running it.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class ItemsCollecting {
	/**
	 * The key is the pair of item ids, so one component can appear under many reference items but
	 * only once under each.
	 */
	public static final String DATABASE_CREATE  =
			"CREATE TABLE IF NOT EXISTS ItemsCollecting" +
							" (theItemId VARCHAR(30)," +
			                 "Quantity DOUBLE," +
                             "Price DOUBLE," +
                             "RefItemId VARCHAR(30)," +
                             "PRIMARY KEY(theItemId, RefItemId));";
	
	public String theItemId = "",RefItemId;
    public Double Quantity = 0., Price = 0.;

    
    public Boolean Insert()
    {
        DBVariables.SQLQuery = "INSERT INTO ItemsCollecting(theItemId,Quantity,Price,RefItemId) VALUES("+
                "?,"+
                "?,"+
                "?,"+
                "?);";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theItemId), String.valueOf(Quantity), String.valueOf(Price), String.valueOf(RefItemId)});
        return true;
    }

    /**
     * theItemId is written back with its own value, so the effect is to change Quantity and Price
     * of the row keyed by both ids; nothing changes if the pair is absent.
     */
    public Boolean Update()
    {
        DBVariables.SQLQuery = "UPDATE ItemsCollecting SET " +
                " theItemId = ?" +
                ", Quantity = ?" +
                ", Price = ?" +
                " WHERE theItemId = ? AND RefItemId = ?; ";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theItemId), String.valueOf(Quantity), String.valueOf(Price),
                String.valueOf(theItemId), String.valueOf(RefItemId)});
        return true;
    }

    public static Boolean DeleteAll()
    {
        DBVariables.SQLQuery = "Delete From ItemsCollecting;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * Filters on theItemId alone, so when the item sits under several reference items only the
     * first returned row is read. With no match the fields keep their defaults: empty id, null
     * RefItemId, and zero quantity and price.
     */
    public static ItemsCollecting retreiveItem(String ItemId)
    {
        DBVariables.SQLQuery = "Select * From itemscollecting WHERE theitemId = ?;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(ItemId)});
        ItemsCollecting Item = new ItemsCollecting();
        if (c.moveToNext())
        {
            Item.theItemId = c.getString(0);
            Item.Quantity = c.getDouble(1);
            Item.Price = c.getDouble(2);
            Item.RefItemId = c.getString(3);
        }
        c.close();
        return Item;
    }

    /**
     * Returns an empty list when no row refers to refItemId.
     */
    public static ArrayList<ItemsCollecting> allitems(String refItemId){
        DBVariables.SQLQuery = "Select * From itemscollecting WHERE RefItemId = ?;";
        ArrayList<ItemsCollecting> itemsCollecting = new ArrayList<ItemsCollecting>();
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(refItemId)});
        while (c.moveToNext())
        {
            ItemsCollecting Item = new ItemsCollecting();
            Item.theItemId = c.getString(0);
            Item.Quantity = c.getDouble(1);
            Item.Price = c.getDouble(2);
            Item.RefItemId = c.getString(3);
            itemsCollecting.add(Item);
        }
        c.close();
        return itemsCollecting;
    }
}
