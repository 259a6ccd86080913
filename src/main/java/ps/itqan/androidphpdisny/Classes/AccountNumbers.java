/*
 * Keeps account numbers, each with an optional text, in the local AccountNumbers table, and reads
 * them back as one object, a list, a comma-joined export string or a map. Every method first
 * writes its SQL into the shared static DBVariables.SQLQuery and then runs it on
 * DBVariables.database. Write methods have no catch, so a failing statement throws rather than
 * returning false.
 */
package ps.itqan.androidphpdisny.Classes;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class AccountNumbers {

	/**
	 * The table has no key or unique constraint, so the same AccountNumber can be inserted more
	 * than once; only AccountNumber must be non-null.
	 */
	public static final String DATABASE_CREATE = "create table IF NOT EXISTS AccountNumbers (AccountNumber text not null,AccountString text);";

	public String AccountNumber ;
	public String AccountString ;
	/**
	 * AccountNumber stays null here, so it must be set before Insert, whose not-null column
	 * rejects a null value.
	 */
	public AccountNumbers()
	{
		AccountString = "";
	}
	
	public Boolean Insert()
	{
		DBVariables.SQLQuery = "INSERT INTO AccountNumbers(AccountNumber,AccountString) VALUES (?,?);";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountNumber, AccountString});
		return true;
	}
	/**
	 * Duplicates are allowed, so this changes the text of every row with this AccountNumber.
	 */
	public  Boolean UpdateAccountNumbers()
	{
		DBVariables.SQLQuery = "UPDATE AccountNumbers SET  AccountString = ?  WHERE AccountNumber = ? ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountString, AccountNumber});
		return true;
	}
	public  Boolean deleteAccountNumbers()
	{
        DBVariables.SQLQuery = "Delete From AccountNumbers WHERE AccountNumber = ?;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountNumber});
		return true;
	}
	
	public static Boolean DeleteAll()
	{
        DBVariables.SQLQuery = "Delete From AccountNumbers;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;
	}
	
	@SuppressLint("Range")
	public void retreiveAccountNumbers(String AccountNum)
	{
        DBVariables.SQLQuery = "Select * From AccountNumbers WHERE AccountNumber = ?;";
        // String.valueOf turns a null argument into the text "null", which matches only a row
        // stored under that literal.
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{String.valueOf(AccountNum)});
		// Each match overwrites the fields, so the last row returned wins; with no match the
		// object keeps its previous values.
		while (c.moveToNext()) {
			AccountNumber = c.getString(0);
			AccountString = c.getString(1);
		}
		c.close();
	}
	@SuppressLint("Range")
	public List<AccountNumbers> getAllAccountNumbers()
    {
		List<AccountNumbers> AccountNumbersList = new ArrayList<AccountNumbers>();
        DBVariables.SQLQuery = "select * from AccountNumbers";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
		while (c.moveToNext()) 
		{
			AccountNumbers AccNum = new AccountNumbers();
			AccNum.AccountNumber = c.getString(0);
			AccNum.AccountString = c.getString(1);
			AccountNumbersList.add(AccNum);
		}
		c.close();
		return AccountNumbersList;
    }
	
	@SuppressLint("Range")
	public List<String> getAllAccountNumbString()
    {
		List<String> AccountNumbersList = new ArrayList<String>();
        DBVariables.SQLQuery = "select AccountNumber from AccountNumbers";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
		while (c.moveToNext()) 
		{
			AccountNumbersList.add(c.getString(0));
		}
		c.close();
		return AccountNumbersList;
    }
	@SuppressLint("Range")
	public String ExportAccounts()
	{
        String exp = "";
        DBVariables.SQLQuery = "select * from AccountNumbers;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
		// Each row adds its number and text, each followed by a comma, so rows (A1,x) and
		// (A2,null) give "A1,x,A2,null," with a trailing comma; an empty table gives "".
		while (c.moveToNext()) 
		{
			exp += c.getString(0)+",";
			exp += c.getString(1)+",";
		}
		c.close();
		return exp;
	}
	
    @SuppressLint("Range")
    public Map<String,String> RetreiveMapAccountsNumbers()
    {
    	Map<String,String> Accounts = new HashMap<String,String>();
        DBVariables.SQLQuery = "select * from AccountNumbers";
        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
		while (c.moveToNext()) 
		{
			// Keeps the first row the cursor returns for each account number and skips later
			// duplicates.
			if(!Accounts.containsKey(c.getString(0)))
			{
				Accounts.put(c.getString(0), c.getString(1));
				Log.i("NUM", c.getString(0));
			}
		}
		c.close();
		return Accounts;
    }
}
