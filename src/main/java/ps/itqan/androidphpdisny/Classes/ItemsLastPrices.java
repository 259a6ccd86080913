/*
 * Stores per-account last prices, with each row keying an account, item and unit to a cost and a
 * second value, Field1. Rows are written by Insert or Update and read back one at a time by
 * retreiveItemsPrices into the calling instance. ItemsPrices.retreiveAccItemsPrices joins this
 * table so these values override price list prices. Each method sets the shared
 * DBVariables.SQLQuery first.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class ItemsLastPrices {

    public static final String DATABASE_CREATE =
    						"CREATE TABLE IF NOT EXISTS ItemsLastPrices" +
    						"(theAccountId VARCHAR(30)," +
		                    "theItemId VARCHAR(30)," +
		                    "Cost DOUBLE," +
		                    "Field1 DOUBLE," +
                            "ItemUnit VARCHAR(100)," +
                            "PRIMARY KEY(theAccountId, theItemId,itemunit));";

    public String theAccountId,theItemId;
    public Double Cost = 0., Field1 = 0.;
    /**
     * Gson fills this field from the JSON key "itemunit".
     */
    @SerializedName("itemunit")
    public String ItemUnit = "";

    public Boolean Insert()
    {
        DBVariables.SQLQuery = "INSERT INTO ItemsLastPrices(theAccountId,theItemId,Cost,Field1,itemunit) VALUES ("+
                "?,"+
                "?,"+
                "?,"+
                "?," +
                "?);";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theAccountId), String.valueOf(theItemId), String.valueOf(Cost),
                String.valueOf(Field1), String.valueOf(ItemUnit)});
        return true;
    }

    /**
     * REPLACE deletes any row with the same account, item and unit before inserting. This makes it
     * insert-or-overwrite, so it does not fail on a duplicate key.
     */
    public Boolean Update()
    {
        DBVariables.SQLQuery = "REPLACE INTO ItemsLastPrices(theAccountId,theItemId,Cost,Field1,ItemUnit) VALUES ("+
                "?,"+
                "?,"+
                "?,"+
                "?," +
                "?);";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(theAccountId), String.valueOf(theItemId), String.valueOf(Cost),
                String.valueOf(Field1), String.valueOf(ItemUnit)});
        return true;
    }

    /**
     * Removes this item's rows for this account in every unit, since the unit is not matched.
     */
    public Boolean delete()
    {
        DBVariables.SQLQuery = "Delete From ItemsLastPrices WHERE theItemId = ? AND theAccountId = ?;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(theItemId), String.valueOf(theAccountId)});
        return true;
    }

    public static Boolean DeleteAll()
    {
        DBVariables.SQLQuery = "Delete From ItemsLastPrices;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * COUNT(theItemId) skips rows whose item id is NULL.
     */
    public static int getCount()
    {
        DBVariables.SQLQuery = " SELECT COUNT(theItemId) FROM ItemsLastPrices;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        int num = 0;
        if(c.moveToNext())
            num = c.getInt(0);
        c.close();
        return num;
    }

    /**
     * Copies the matching row into this instance; with no match the fields are left as they were.
     * When the item has several units, LIMIT 1 keeps one of them without choosing which.
     */
    public void retreiveItemsPrices(String AccId, String ItemId)
    {
        DBVariables.SQLQuery = "Select * From ItemsLastPrices WHERE theItemId = ? AND theAccountId = ? LIMIT 1;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(ItemId), String.valueOf(AccId)});

        if (c.moveToNext())
        {
            this.theAccountId = c.getString(0);
            this.theItemId = c.getString(1);
            this.Cost = c.getDouble(2);
            this.Field1 = c.getDouble(3);
            this.ItemUnit = c.getString(4);
        }
        c.close();
    }
}
