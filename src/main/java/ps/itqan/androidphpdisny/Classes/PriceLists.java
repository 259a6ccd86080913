/*
 * Reads and writes price lists in the local pricelists table and joins them with itemsprices to
 * show an item's prices. Each method puts its SQL in the shared static DBVariables.SQLQuery before
 * running it on DBVariables.database. Insert leaves the id to the database and then reads it back
 * through MySqlGlobal.LastInsertId(). getPriceListString shows every list only to users with the
 * Sell-Price-Unlimited privilege. Other users see only their minimum list.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.UserParameter;

public class PriceLists {

	/**
	 * PriceListType and isActive hold one character each. The object keeps them as char and
	 * converts them with String.valueOf when binding.
	 */
	public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " +
			"PriceLists(" +
			"PriceListId INTEGER," +
			"PriceListString VARCHAR(100)," +
			"PriceListDesc VARCHAR(200)," +
			"PriceListType VARCHAR(1)," +
			"isActive VARCHAR(1)," +
			"PRIMARY KEY(PriceListId));";

	// start up data
	public long PriceListId;
	public String PriceListString = "";
	public String PriceListDesc = "";
	public char PriceListType = '2';
	public char isActive = 'Y';

	/**
	 * PriceListId is not inserted, so the database supplies it. The field is then set from
	 * MySqlGlobal.LastInsertId(), so that call must come right after the insert.
	 */
	public Boolean Insert(){

		DBVariables.SQLQuery = " INSERT INTO pricelists " +
				"(PriceListString," +
				"PriceListDesc," +
				"PriceListType," +
				"isActive) " +
				"VALUES (?, ?, ?, ?);";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				PriceListString, PriceListDesc, String.valueOf(PriceListType), String.valueOf(isActive)});

		PriceListId = MySqlGlobal.LastInsertId();

		return true;
	}

	public Boolean Update(){

		DBVariables.SQLQuery = " UPDATE pricelists SET " +
				" PriceListString = ?, " +
				" PriceListDesc = ?, " +
				" PriceListType = ?, " +
				" isActive = ? " +
				" WHERE PriceListId = ?;";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
				PriceListString, PriceListDesc, String.valueOf(PriceListType), String.valueOf(isActive), PriceListId});

		return true;
	}

	/**
	 * Returns 1 when no list has that name. An unknown name therefore falls back to list 1 and
	 * does not signal an error.
	 */
	public static int GetPriceListID(String PriceListStringThis){

		int PriceListIdThis = 1;

		DBVariables.SQLQuery = "Select PriceListId From pricelists " +
				"WHERE PriceListString = ? " +
				"LIMIT 1;";

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{PriceListStringThis});

		if (cursor.moveToNext())  {

			PriceListIdThis = cursor.getInt(0);
		}

		cursor.close();

		return PriceListIdThis;
	}

	/**
	 * Returns "" when the id is not found.
	 */
	public static String GetPriceListString(String PriceListIdThis){

		String PriceListString = "";

		DBVariables.SQLQuery = "Select PriceListString " +
				" From pricelists " +
				"WHERE PriceListId = ? " +
				"LIMIT 1;";

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{PriceListIdThis});

		if (cursor.moveToNext())  {

			PriceListString = cursor.getString(0);
		}

		cursor.close();

		return PriceListString;
	}

	public static Boolean DeleteAll(){

		DBVariables.SQLQuery = "Delete From pricelists;";

		DBVariables.database.execSQL(DBVariables.SQLQuery);

		return true;
	}

	/**
	 * Fills this object from one row. charAt(0) needs non-empty text in the type and isActive
	 * columns, or it throws. If no row is found, the fields keep their current values.
	 */
	public void retreiveItemsPrices(String PriceListIdThis){

		DBVariables.SQLQuery = "Select * From pricelists " +
				"WHERE PriceListId = ? " +
				"LIMIT 1;";

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{PriceListIdThis});

		if (cursor.moveToNext())  {

			this.PriceListId=cursor.getInt(0);
			this.PriceListString=cursor.getString(1);
			this.PriceListDesc=cursor.getString(2);
			this.PriceListType=cursor.getString(3).charAt(0);
			this.isActive=cursor.getString(4).charAt(0);
		}

		cursor.close();
	}

	/**
	 * Returns a header entry "id   name" followed by one price entry per price row. A header is
	 * added only when the list id differs from the previous row's. For example, rows
	 * (1,Retail,10), (1,Retail,12) and (2,Wholesale,8) give five entries: the Retail header, two
	 * prices, the Wholesale header and one price. There is no ORDER BY, so this grouping depends
	 * on the order the rows come back in.
	 */
	public static ArrayList<String> retreiveItemsPriceList(String ItemIdThis,String ItemUnitName){

		ArrayList<String> resultList = new ArrayList<>();

		String Temp= "";

		DBVariables.SQLQuery = "SELECT pls.pricelistid,pls.priceliststring,itp.sellprice " +
				" FROM itemsprices AS itp" +
				" JOIN pricelists AS pls " +
				"ON itp.pricelistid = pls.pricelistid " +
				" WHERE ItemId = ? " + (ItemUnitName.isEmpty()?"":" AND ItemUnit = ? ") +
				";";

		// The argument array has one or two entries to match the optional ItemUnit placeholder.
		String[] args = ItemUnitName.isEmpty() ? new String[]{ItemIdThis} : new String[]{ItemIdThis, ItemUnitName};

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, args);

		while (cursor.moveToNext())  {

			if (!Temp.equals(cursor.getString(0)))
				resultList.add(cursor.getString(0) + "   " + cursor.getString(1));

			resultList.add("\u20aa " + cursor.getString(2));
			Temp = cursor.getString(0);
		}

		cursor.close();

		return resultList;
	}

	public static String retreiveOneItemPrices(String ItemIdThis){

		String resultList = "";

		DBVariables.SQLQuery = "SELECT pls.pricelistid,pls.priceliststring,itp.sellprice, itp.buyprice " +
				" FROM itemsprices AS itp" +
				" JOIN pricelists AS pls " +
				"ON itp.pricelistid = pls.pricelistid " +
				" WHERE ItemId = ?;";

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{ItemIdThis});

		// Uses only the first joined row and returns id, sell price and buy price separated by
		// AndVars.SEP. Returns "" if the item has no prices.
		if (cursor.moveToNext())  {

			resultList = cursor.getString(0) + AndVars.SEP +

					"  " + cursor.getString(2) + "  " + AndVars.SEP + "  " + cursor.getString(3);
		}

		cursor.close();

		return resultList;
	}

	public static ArrayList<String> getPriceListString(){

		boolean hasPermission = Privileges.retreivePrivilege("Sell-Price-Unlimited").equals("T");

		ArrayList<String> priceListString = new ArrayList<>();

		// An empty or "0" MinPriceList falls back to list "1". For example, MinPriceList "3" shows
		// only list 3's name.
		String PriceListId = (UserParameter.CurrentUser.MinPriceList.isEmpty() || UserParameter.CurrentUser.MinPriceList.equals("0"))?"1":UserParameter.CurrentUser.MinPriceList;

		DBVariables.SQLQuery = "SELECT pls.priceliststring " +
				" FROM pricelists AS pls " +

				(hasPermission?"": " WHERE pls.pricelistid = '" + PriceListId + "' ") +

				" ORDER BY pls.pricelistid;";

		Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,null);

		while (cursor.moveToNext())  {
			priceListString.add(cursor.getString(0));
		}

		cursor.close();
		return priceListString;
	}
}
