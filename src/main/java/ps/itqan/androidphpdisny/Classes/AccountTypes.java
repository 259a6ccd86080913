/*
 * Keeps account types, with their Y/N flags, parent and sort order, in the local AccountTypes
 * table. An instance is filled in by hand and written with Insert (database-assigned id),
 * InsertWithId (caller's id) or Update, or built from a row by getAccountType; other static
 * helpers return one type's name or the active names in order. Each call writes its SQL into the
 * shared DBVariables.SQLQuery before running it.
 */
package ps.itqan.androidphpdisny.Classes;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class AccountTypes 
{
	
	/**
	 * Because AccountTypeId is declared INTEGER and is the primary key, SQLite uses it as the
	 * rowid and assigns it when an insert leaves it out.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS AccountTypes"
			+ "("+
				"AccountTypeId INTEGER,"+
				"AccountTypeString VARCHAR(20),"+
				"DefParent VARCHAR(30),"+
				"canEdit VARCHAR(1),"+
				"isEmp VARCHAR(1),"+
				"isCash VARCHAR(1),"+
				"islastprice VARCHAR(1),"+
				"OrderNum INTEGER," +
				" isActive VARCHAR(1)," +
				"PRIMARY KEY(AccountTypeId)" +
			");";


	public int AccountTypeId;
	public String AccountTypeString;
    /**
     * These are the defaults for a new type; getAccountType returns them unchanged when no row
     * matches.
     */
    public String DefParent = "0";
    public String canEdit = "N";
    public String isEmp = "N";
    public String isCash = "N";
	public String isLastPrice = "Y";
	public int OrderNum = 1;
	/**
	 * Stored as a one-letter string; getAllAccountTypesName lists only types whose stored value is
	 * "Y".
	 */
	public char isActive = 'Y';
	
	
	public boolean Insert()
	{
		DBVariables.SQLQuery = "INSERT INTO AccountTypes" +
				"(" +
				"AccountTypeString," +
				" DefParent," +
				" canEdit," +
				" isEmp," +
				"isCash," +
				"isLastPrice," +
				"OrderNum," +
				" isActive" +
				")" +
				"VALUES (?,?,?,?,?,?,?,?);";
		
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				AccountTypeString,
				DefParent,
				canEdit,
				isEmp,
				isCash,
				isLastPrice,
				String.valueOf(OrderNum),
				String.valueOf(isActive)});	
		// The id column is left out of the insert so the database picks it; the value from
		// MySqlGlobal.LastInsertId() is then narrowed to int and kept on this object.
		AccountTypeId = (int) MySqlGlobal.LastInsertId();
		return true;
	}
	
	public boolean InsertWithId()
	{
		DBVariables.SQLQuery = "INSERT INTO AccountTypes" +
				"(" +
				"AccountTypeId," +
				"AccountTypeString," +
				" DefParent," +
				" canEdit," +
				" isEmp," +
				"isCash," +
				"isLastPrice," +
				"OrderNum," +
				" isActive" +
				")" +
				"VALUES (?,?,?,?,?,?,?,?,?);";
		// Any failure, such as an id that already exists, returns false instead of throwing.
		try {
			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
					String.valueOf(AccountTypeId),
					AccountTypeString,
					DefParent,
					canEdit,
					isEmp,
					isCash,
					isLastPrice,
					String.valueOf(OrderNum),
					String.valueOf(isActive)});
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public  boolean Update()
	{
		DBVariables.SQLQuery = "UPDATE AccountTypes SET  " +
				"AccountTypeString = ?, " +
				" DefParent = ?, " +
				" canEdit = ?, " +
				" isEmp = ?, " +
				" isCash = ?, " +
				" isLastPrice = ?, " +
				" OrderNum = ?, " +
				" isActive = ? " +
				" WHERE AccountTypeId = ? ;";

		// Parameters follow the placeholder order, with the id last for the WHERE clause.
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				AccountTypeString,
				DefParent,
				canEdit,
				isEmp,
				isCash,
				isLastPrice,
				String.valueOf(OrderNum),
				String.valueOf(isActive),
				String.valueOf(AccountTypeId)});
		return true;
	}
	
	public static Boolean DeleteAll()
	{
		DBVariables.SQLQuery = "Delete From AccountTypes;";
		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;
	}
	
	@SuppressLint("Range")
	public static AccountTypes getAccountType(String AccountTypeId)
	{
		DBVariables.SQLQuery = "Select * From AccountTypes WHERE AccountTypeId = ? OR AccountTypeString = ?;";
		// The one argument is bound to both the id and the name, so "3" finds type 3 or a type
		// named "3"; only the first row returned is read.
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{String.valueOf(AccountTypeId), String.valueOf(AccountTypeId)});
		// With no match, the defaults come back: id 0 and a null name.
		AccountTypes AccountType = new  AccountTypes();
		if (c.moveToNext()) 
		{
			AccountType.AccountTypeId = c.getInt(0);
			AccountType.AccountTypeString = c.getString(1);
			AccountType.DefParent = c.getString(2);
			AccountType.canEdit = c.getString(3);
			AccountType.isEmp = c.getString(4);
			AccountType.isCash = c.getString(5);
			AccountType.isLastPrice = c.getString(6);
			AccountType.OrderNum = c.getInt(7);
			String active = c.getString(8);
			// Only the first letter of the stored value is kept; a null or empty value leaves the
			// default 'Y'.
			if (active != null && active.length() > 0) AccountType.isActive = active.charAt(0);
		}
		c.close();
		return AccountType;
	}


	@SuppressLint("Range")
	public static String getAccountTypeString(String AccountTypeId)
	{
		DBVariables.SQLQuery = "Select AccountTypeString From AccountTypes WHERE AccountTypeId = ?;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{String.valueOf(AccountTypeId)});
		// Stays empty when no id matches; a matching row with a null name returns null.
		String str = "";
		if (c.moveToNext())
		{
			str = c.getString(0);
		}
		c.close();
		return str;
	}

	@SuppressLint("Range")
	public static List<String> getAllAccountTypesName()
	{
		List<String> AccountTypeList = new ArrayList<String>();
		// Inactive types are skipped and the rest come back in OrderNum order.
		DBVariables.SQLQuery = "select AccountTypeString from AccountTypes where isActive = 'Y' Order By OrderNum;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
		while (c.moveToNext())
		{
			AccountTypeList.add(c.getString(0));
		}
		c.close();
		return AccountTypeList;
	}
}
