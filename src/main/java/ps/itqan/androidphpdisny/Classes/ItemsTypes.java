/*
 * Maps rows of ItemsTypes onto instances; each item type has four one-character tags, an order
 * number and an active flag. InsertWithId and Update write the current fields, and the static
 * readers return all types, or only their names, sorted by OrderNum. Char fields are written as
 * one-character strings and read back with charAt(0).
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class ItemsTypes {
	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS ItemsTypes( " +
												"ItemTypeId VARCHAR(30), " +
												"ItemTypeString VARCHAR(30),  " +
												"Tag1 VARCHAR(1),  " +
												"Tag2 VARCHAR(1),  " +
												"Tag3 VARCHAR(1),  " +
												"Tag4 VARCHAR(1),  " +
												"OrderNum INT,  " +
												"IsActive VARCHAR(1), " +
												"PRIMARY KEY(ItemTypeId) );";
	
	public String ItemTypeId, ItemTypeString;
    /**
     * New instances default every tag to '1' and the active flag to 'Y'.
     */
    public char Tag1 = '1', Tag2 = '1', Tag3 = '1', Tag4 = '1', isActive = 'Y';
    public int OrderNum = 1;
    
    /**
     * Any database error, such as an ItemTypeId already present, makes it return false instead of
     * throwing.
     */
    public boolean InsertWithId()
    {
		DBVariables.SQLQuery = "INSERT INTO ItemsTypes(ItemTypeId,ItemTypeString,Tag1,Tag2,Tag3,Tag4,OrderNum,isActive)" +
				"VALUES (?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?," +
					"?);";
		try {
			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
					String.valueOf(ItemTypeId), String.valueOf(ItemTypeString),
					String.valueOf(Tag1), String.valueOf(Tag2), String.valueOf(Tag3), String.valueOf(Tag4),
					String.valueOf(OrderNum), String.valueOf(isActive)});
			return true;
		} catch (Exception e) {
			return false;
		}
    }

    /**
     * Unlike InsertWithId, errors are not caught here and reach the caller. Updating an id that
     * has no row changes nothing and still returns true.
     */
    public boolean Update()
    {
		DBVariables.SQLQuery = "UPDATE ItemsTypes SET " +
				" ItemTypeString =?, " +
				" Tag1 =?, " +
				" Tag2 =?, " +
				" Tag3 =?, " +
				" Tag4 =?, " +
				" OrderNum =?, " +
				" isActive = ? " +
				" WHERE ItemTypeId = ? ;";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				String.valueOf(ItemTypeString),
				String.valueOf(Tag1), String.valueOf(Tag2), String.valueOf(Tag3), String.valueOf(Tag4),
				String.valueOf(OrderNum), String.valueOf(isActive), String.valueOf(ItemTypeId)});
        return true;
    }

    public static Boolean DeleteAll()
    {
		DBVariables.SQLQuery = "Delete From ItemsTypes;";
		DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * Columns are read by position, in the order of DATABASE_CREATE. Each tag and IsActive column
     * must hold at least one character for charAt(0).
     */
    public static ArrayList<ItemsTypes> getAllItemsTypes()
    {
    	ArrayList<ItemsTypes> a = new ArrayList<ItemsTypes>();
		DBVariables.SQLQuery = "select * from ItemsTypes ORDER BY OrderNum;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
		while(c.moveToNext())
		{
			ItemsTypes it = new ItemsTypes();
			it.ItemTypeId=c.getString(0);
			it.ItemTypeString=c.getString(1);
			it.Tag1=c.getString(2).charAt(0);
			it.Tag2=c.getString(3).charAt(0);
			it.Tag3=c.getString(4).charAt(0);
			it.Tag4=c.getString(5).charAt(0);
			it.OrderNum=c.getInt(6);
			it.isActive=c.getString(7).charAt(0);
			a.add(it);
		}
		c.close();
		return a;
    }

    public static ArrayList<String> getAllItemsTypesString()
    {
    	ArrayList<String> a = new ArrayList<String>();
		DBVariables.SQLQuery = "select ItemTypeString from ItemsTypes ORDER BY OrderNum;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
		while(c.moveToNext())
		{
			a.add(c.getString(0));
		}
		c.close();
		return a;
    }

    /**
     * An instance shows as its type name, the same strings getAllItemsTypesString returns.
     */
    @Override
    public String toString() {
    	return this.ItemTypeString;
    }
}
