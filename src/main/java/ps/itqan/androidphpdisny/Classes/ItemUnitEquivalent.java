/*
 * Maps rows of the ItemUnitEquivalent table onto instances with public fields; each row links an
 * item id to a unit name, a quantity and a barcode. Instance methods write the current field
 * values through DBVariables.database, and static methods read rows back into new instances or
 * lists. Every method first stores its SQL in the shared static DBVariables.SQLQuery, so that
 * field holds whatever query ran last. All values are bound as strings through String.valueOf, so
 * a Double quantity of 2.0 is sent as "2.0".
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class ItemUnitEquivalent {
	
	/**
	 * The primary key is the triple of id, unit and item id, so the same id may repeat across
	 * units or items, yet Update and delete match on id alone.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS ItemUnitEquivalent" +
			" (id INTEGER," +
			"itemunit VARCHAR(100)," +
			"quantity DOUBLE," +
			"Barcode VARCHAR(500)," +
			"theitemid VARCHAR(30)," +
			"PRIMARY KEY(id,itemunit,theitemid));";
	
	public long Id;
    public String ItemUnit;
    public Double Quantity = 0.0;
    public String Barcode = "";
    public String theItemId = "";    

    /**
     * The new id is the largest existing id plus one, or 0 when the table is empty; with ids 0, 1
     * and 4 present the row gets 5. It returns true after the read-back, since a failing statement
     * throws instead.
     */
    public Boolean Insert()
    {
		DBVariables.SQLQuery = "INSERT INTO ItemUnitEquivalent(Id,ItemUnit,Quantity,Barcode,theItemId) VALUES ((Select IFNULL(max(id)+1,0) from ItemUnitEquivalent),"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?);";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				String.valueOf(ItemUnit), String.valueOf(Quantity), String.valueOf(Barcode), String.valueOf(theItemId)});
        // Id is read back from the id column of the row just inserted, which holds the max+1
        // value computed in the statement.
        Cursor c = DBVariables.database.rawQuery("Select id From ItemUnitEquivalent WHERE rowid = last_insert_rowid();", null);
        if (c.moveToNext())
        {
        	this.Id = c.getLong(0);
        }
        c.close();
        return true;
    }

    /**
     * Uses the caller's Id unchanged; a row with the same id, unit and item triple makes execSQL
     * throw.
     */
    public Boolean InsertWithId()
    {
		DBVariables.SQLQuery = "INSERT INTO ItemUnitEquivalent(Id,ItemUnit,Quantity,Barcode,theItemId) VALUES ("
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?,"
					+ "?);";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				String.valueOf(Id), String.valueOf(ItemUnit), String.valueOf(Quantity), String.valueOf(Barcode), String.valueOf(theItemId)});
        return true;
    }

    /**
     * Matches on Id only, so every row sharing that id is overwritten with the same unit,
     * quantity, barcode and item id.
     */
    public Boolean Update()
    {
		DBVariables.SQLQuery = "UPDATE ItemUnitEquivalent SET  "
					+ "ItemUnit = ?, "
					+ "Quantity = ?, "
					+ "Barcode = ?, "
					+ "theItemId = ?  "
					+ "WHERE Id = ? ;";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				String.valueOf(ItemUnit), String.valueOf(Quantity), String.valueOf(Barcode), String.valueOf(theItemId), String.valueOf(Id)});
        return true;
    }

    public Boolean delete()
    {
        DBVariables.SQLQuery = "Delete From ItemUnitEquivalent WHERE Id = ?;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(Id)});
        return true;
    }

    public static Boolean DeleteAll()
    {
        DBVariables.SQLQuery = "Delete From ItemUnitEquivalent;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * The barcode is matched as a substring, so "123" also finds a row with barcode "A1234", and
     * only the first row returned is read. With no match the result is a new instance with default
     * fields, not null.
     */
    public static ItemUnitEquivalent retreiveItemBarcode(String barcode)
    {
    	DBVariables.SQLQuery = "Select * From ItemUnitEquivalent WHERE barcode LIKE ?;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{"%" + barcode + "%"});
        ItemUnitEquivalent iue = new ItemUnitEquivalent();
        if (c.moveToNext())
        {
        	iue.Id= c.getLong(0);
        	iue.ItemUnit=c.getString(1);
        	iue.Quantity=c.getDouble(2);
        	iue.Barcode=c.getString(3);
        	iue.theItemId= c.getString(4);
        }
        c.close();
        return iue;
    }
    
    /**
     * Returns a default instance rather than null when no row has this item and unit.
     */
    public static ItemUnitEquivalent retreiveItem(String itemid, String itemunit)
    {
    	DBVariables.SQLQuery = "Select * From ItemUnitEquivalent WHERE theitemId = ? and itemUnit = ?;";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(itemid), String.valueOf(itemunit)});
        ItemUnitEquivalent iue = new ItemUnitEquivalent();
        if (c.moveToNext())
        {
        	iue.Id= c.getLong(0);
        	iue.ItemUnit=c.getString(1);
        	iue.Quantity=c.getDouble(2);
        	iue.Barcode=c.getString(3);
        	iue.theItemId= c.getString(4);
        }
        c.close();
        return iue;
    }
    
    /**
     * Returns null when the item has no row whose quantity equals 1, unlike the other two lookups.
     */
    public static ItemUnitEquivalent retreiveItemDef(String itemid)
    {
    	DBVariables.SQLQuery = "Select * From ItemUnitEquivalent WHERE theitemId = ? and Quantity = '1';";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(itemid)});
        ItemUnitEquivalent iue = null;
        if (c.moveToNext())
        {
        	iue = new ItemUnitEquivalent();
        	iue.Id= c.getLong(0);
        	iue.ItemUnit=c.getString(1);
        	iue.Quantity=c.getDouble(2);
        	iue.Barcode=c.getString(3);
        	iue.theItemId= c.getString(4);
        }
        c.close();
        return iue;
    }
    
    public static ArrayList<String> getAllUnitsString(String itemid)
    {
    	ArrayList<String> lstunits = new ArrayList<String>();
    	Cursor c = null;
    	DBVariables.SQLQuery = "Select ItemUnit From ItemUnitEquivalent WHERE theitemId = ?;";
    	// A query error is logged under the tag "err" and the units read so far are returned; the
    	// cursor is closed in either case.
    	try
        {
            c = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(itemid)});
            while (c.moveToNext())
            {
            	lstunits.add(c.getString(0));
            }
        }catch (Exception ex)
		{
			Log.i("err", ex.getMessage());
		}
    	if (c != null)
        {
    		c.close();
        }
    	return lstunits;
    }
}
