/*
 * Records rows in the local AndroidMoney table, each pairing a table name with a reference id, and
 * can copy them into AndroidMoneyLog. Insert lets the database assign ID and then copies it from
 * MySqlGlobal.LastInsertId(); Update finds the row by that ID. Each statement is written into the
 * shared DBVariables.SQLQuery before it runs.
 */
package ps.itqan.androidphpdisny.Classes;

import android.util.Log;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class AndroidMoney
{
	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS AndroidMoney " +
			"("+
				"ID INTEGER,"+
				"TableString varchar(50)," +
				"TableRefId INTEGER," +
				"PRIMARY KEY(ID)" +
			");"; 


	public long ID;
	public String TableString;
	public long TableRefId;

	
	/**
	 * ID stays 0 until Insert sets it.
	 */
	public AndroidMoney()
	{
		TableString = "";
		TableRefId = 0;
	}

	public AndroidMoney(String TableString, long TableRefId)
	{
		this.TableString = TableString;
		this.TableRefId = TableRefId;
	}
	
	public Boolean Insert()
	{
		try {
			DBVariables.SQLQuery = "INSERT INTO AndroidMoney" +
					"" +
					"(TableString,TableRefId) " +
					"" +
					"VALUES (?,?);";
			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{TableString, String.valueOf(TableRefId)});
			// On failure the error is logged, ID keeps its previous value, and false is
			// returned.
			ID = MySqlGlobal.LastInsertId();
		} catch (Exception e) {
			Log.e("Errror",e.getMessage());
			return false;
		}
		
		return true;
	}
	
	public  Boolean Update()
	{
		DBVariables.SQLQuery = "UPDATE AndroidMoney SET  " +
				"TableString = ?, " +
				" TableRefId = ? " +
				" WHERE ID = ? ;";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{TableString, String.valueOf(TableRefId), String.valueOf(ID)});
		return true;
	}
	
	/**
	 * Removes only rows with the given table name; an error is logged and true is still returned.
	 */
	public static Boolean DeleteAll(String TableString)
	{
		try {
			DBVariables.SQLQuery = "Delete From AndroidMoney where TableString = ?;";
			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{TableString});	
		} catch (Exception e) {
			Log.e("Errror",e.getMessage());
		}
		
		return true;
	}
	
	/**
	 * Copies the current AndroidMoney rows into a freshly cleared AndroidMoneyLog table
	 */
	public static void StartLogData() {
		
        try
        {
        	// Only the table name contains "AndroidMoney", so the replace yields the same three
        	// columns under AndroidMoneyLog.
        	DBVariables.SQLQuery = DATABASE_CREATE.replace("AndroidMoney", "AndroidMoneyLog");
            DBVariables.database.execSQL(DBVariables.SQLQuery);
        }
        catch (Exception e)
        {
          Log.e("Errror",e.getMessage());
        }
        
        
        // Each step catches and logs its own error, so a failed create or delete does not stop the
        // steps after it.
        try
		{
        	DBVariables.SQLQuery = "Delete From AndroidMoneyLog;";
        	DBVariables.database.execSQL(DBVariables.SQLQuery);
		}
		catch (Exception e)
		{
			Log.e("Errror",e.getMessage());
		}


		try
		{
			// SELECT * relies on AndroidMoney's column order matching (ID,TableString,TableRefId);
			// IDs are copied unchanged.
			DBVariables.SQLQuery = "INSERT INTO AndroidMoneyLog (ID,TableString,TableRefId) " +
					" SELECT * FROM AndroidMoney;";
			DBVariables.database.execSQL(DBVariables.SQLQuery);

		}
		catch (Exception e)
		{
			Log.e("Errror",e.getMessage());
		}
	}
}
