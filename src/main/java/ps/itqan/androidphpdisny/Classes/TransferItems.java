/*
 * Stores stock-transfer records, each linking a buy order and a sell order, in the TransferItems
 * table. The table can also be rotated into TransferItemsLog. Insert, Update and the delete
 * methods write rows from the public fields. The retrieve and list methods rebuild objects by
 * column position, parsing the stored date text with AndVars.DateTimeFormat. TransItemAll and
 * ExportTransfer return flat string forms of the rows. StartLogData moves all current rows into
 * the log table, and the two export methods can read either table. As in SystemOptions, every
 * method goes through the shared DBVariables.SQLQuery field and DBVariables.database.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;

public class TransferItems {

	public long TransferItemId = 0;
	public String TransferItemString = "";
	public long InvoiceBuyId = 0;
	public long InvoiceSellId = 0;
	/**
	 * Defaults to the moment the object is created. When a stored date cannot be parsed, this
	 * value is kept.
	 */
	public Date TransferItemDate = Functions.DateTimeNowDate();
	public String Note = "";
	public char isActive = 'Y';

	public final static String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS TransferItems"
			+ "(TransferItemId INTEGER,"
			+ "TransferItemString VARCHAR(300),"
			+ "InvoiceBuyId INTEGER,"
			+ "InvoiceSellId INTEGER,"
			+ "TransferItemDate DATETIME,"
			+ "Note TEXT,"
			+ "IsActive CHAR(1),"
			+ "PRIMARY KEY(TransferItemId));";

	/**
	 * The date is stored as String.valueOf(Date). Reading it back only works when that text
	 * matches AndVars.DateTimeFormat.
	 */
	public Boolean Insert() {
		DBVariables.SQLQuery = "INSERT INTO TransferItems(" + 
				"TransferItemString,"
				+ "InvoiceBuyId," + "InvoiceSellId," + "TransferItemDate,"
				+ "Note,"
				+"isActive"
				+ ") VALUES (?,?,?,?,?,?);";
		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
				this.TransferItemString, this.InvoiceBuyId,
				this.InvoiceSellId, String.valueOf(this.TransferItemDate),
				this.Note, String.valueOf(this.isActive) });
		this.TransferItemId = MySqlGlobal.LastInsertId();
		return true;
	}

	/**
	 * Overwrites every column of the row whose TransferItemId equals this object's id. If no row
	 * has that id, nothing changes.
	 */
	public Boolean Update() {
		DBVariables.SQLQuery = "UPDATE TransferItems SET "
				+ " TransferItemString = ?, "
				+ "InvoiceBuyId = ?, "
				+ "InvoiceSellId = ?, "
				+ "TransferItemDate = ?, "
				+ "Note = ?, "
				+ "isActive = ? "
				+ " WHERE TransferItemId = ? ;";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
				this.TransferItemString, this.InvoiceBuyId,
				this.InvoiceSellId, String.valueOf(this.TransferItemDate),
				this.Note, String.valueOf(this.isActive), this.TransferItemId });
		return true;
	}

	public Boolean delete() {
		DBVariables.SQLQuery = "Delete From TransferItems WHERE TransferItemId = "
				+ "'" + this.TransferItemId + "';";

		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;
	}

	public static Boolean DeleteAll() {
		DBVariables.SQLQuery = "Delete From TransferItems;";

		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public static TransferItems retreiveItemTransfer(String Id) {

		DBVariables.SQLQuery = "Select * From TransferItems WHERE TransferItemId = ?;";

		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,
				new String[] { String.valueOf(Id) });
		TransferItems TransfetItemNew = null;

		if (c.moveToNext()) {

			TransfetItemNew = new TransferItems();

			// The ids are read with getInt, so values above the int range would not survive the
			// round trip into the long fields.
			TransfetItemNew.TransferItemId = c.getInt(0);
			TransfetItemNew.TransferItemString = c.getString(1);
			TransfetItemNew.InvoiceBuyId = c.getInt(2);
			TransfetItemNew.InvoiceSellId = c.getInt(3);
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						AndVars.DateTimeFormat, Locale.US);
				Date theDate = df.parse(c.getString(4));
				TransfetItemNew.TransferItemDate = new java.sql.Date(theDate
						.getTime());
			} catch (ParseException e) {
			}
			TransfetItemNew.Note = c.getString(5);
			// Requires IsActive to be non-empty: a null or empty value throws here.
			TransfetItemNew.isActive = c.getString(6).charAt(0);

		}

		c.close();
		return TransfetItemNew;
	}

	public static List<TransferItems> AllTransItems() {

		List<TransferItems> list = new ArrayList<TransferItems>();
		DBVariables.SQLQuery = "Select * From TransferItems Order By TransferItemId;";

		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
		TransferItems TransfetItemNew = null;

		while (c.moveToNext()) {

			TransfetItemNew = new TransferItems();

			TransfetItemNew.TransferItemId = c.getInt(0);
			TransfetItemNew.TransferItemString = c.getString(1);
			TransfetItemNew.InvoiceBuyId = c.getInt(2);
			TransfetItemNew.InvoiceSellId = c.getInt(3);
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						AndVars.DateTimeFormat, Locale.US);
				Date theDate = df.parse(c.getString(4));
				TransfetItemNew.TransferItemDate = new java.sql.Date(theDate
						.getTime());
			} catch (ParseException e) {
			}
			TransfetItemNew.Note = c.getString(5);
			TransfetItemNew.isActive = c.getString(6).charAt(0);
			list.add(TransfetItemNew);
		}

		c.close();
		return list;
	}

	/**
	 * Returns a flat list with five strings per transfer: id, text, date, from-store and to-store.
	 * For example, three rows give fifteen entries, and the second row starts at index 5.
	 */
	public static List<String> TransItemAll() {

		List<String> RT = new ArrayList<String>();

		// The store of the sell order's detail lines is shown as the source, and the store of the
		// buy order's detail lines as the destination. DISTINCT merges detail lines that share a
		// store pair, but a transfer spread over several stores still yields one row per pair.
		DBVariables.SQLQuery = " SELECT DISTINCT TransferItemId AS 'رقم الحركة', TransferItemString AS 'البيان',TransferItemDate AS 'التاريخ'\n"
				+ " , store1.StoreString AS 'من مخزن', store.StoreString AS 'الى مخزن' \n"
				+ " FROM transferitems AS ts LEFT JOIN Orders AS order11 ON ts.InvoiceBuyId = order11.OrderId \n"
				+ " LEFT JOIN ordersdet AS det ON order11.OrderId = det.theOrderId \n"
				+ " LEFT JOIN orders AS order1 ON ts.InvoiceSellId = order1.OrderId  \n"
				+ " LEFT JOIN Ordersdet AS det1 ON order1.OrderId = det1.theOrderId \n"
				+ " LEFT JOIN stores AS store ON store.StoreId = det.StoreId \n"
				+ " LEFT JOIN stores AS store1 ON store1.StoreId = det1.StoreId \n"
				+ " Order by TransferItemDate DESC,TransferItemId DESC;";

		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

		while (c.moveToNext()) {

			// id
			RT.add(c.getString(0));
			// Details
			RT.add(c.getString(1));
			// Date
			RT.add(c.getString(2));
			// Store From
			RT.add(c.getString(3));
			// Store To
			RT.add(c.getString(4));

		}
		c.close();

		return RT;
	}

	/**
	 * With isLog true, the rows are read from TransferItemsLog, the table that StartLogData fills.
	 */
	public static List<TransferItems> ExportAllTransItems(boolean isLog) {

		List<TransferItems> list = new ArrayList<TransferItems>();
		DBVariables.SQLQuery = "Select DISTINCT t.*  FROM transferitems"
				+ (isLog ? "Log" : "") + " as t  ORDER BY TransferItemId ASC;";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
		TransferItems TransfetItemNew = null;

		while (c.moveToNext()) {

			TransfetItemNew = new TransferItems();

			TransfetItemNew.TransferItemId = c.getInt(0);
			TransfetItemNew.TransferItemString = c.getString(1);
			TransfetItemNew.InvoiceBuyId = c.getInt(2);
			TransfetItemNew.InvoiceSellId = c.getInt(3);
			try {
				SimpleDateFormat df = new SimpleDateFormat(
						AndVars.DateTimeFormat, Locale.US);
				Date theDate = df.parse(c.getString(4));
				TransfetItemNew.TransferItemDate = new java.sql.Date(theDate
						.getTime());
			} catch (ParseException e) {
			}
			TransfetItemNew.Note = c.getString(5);
			TransfetItemNew.isActive = c.getString(6).charAt(0);
			list.add(TransfetItemNew);
		}

		c.close();
		return list;
	}

	/**
	 * Joins the seven columns of each row with AndVars.SEP into one string. Null columns appear as
	 * "null".
	 */
	public static String ExportTransfer(boolean isLog) {
		DBVariables.SQLQuery = "Select DISTINCT t.*  FROM transferitems"
				+ (isLog ? "Log" : "") + " as t  ORDER BY TransferItemId ASC;";
		String _Ret = "";

		try {

			Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,
					null);

			while (c.moveToNext()) {

				_Ret += c.getString(0) + AndVars.SEP;
				_Ret += c.getString(1) + AndVars.SEP;
				_Ret += c.getString(2) + AndVars.SEP;
				_Ret += c.getString(3) + AndVars.SEP;
				_Ret += c.getString(4) + AndVars.SEP;
				_Ret += c.getString(5) + AndVars.SEP;
				_Ret += c.getString(6) + AndVars.SEP;

			}
			c.close();
		} catch (Exception ex) {
		}

		// Cuts the final character, which is the last separator when SEP is one character long.
		// For example, "5|a|" becomes "5|a".
		if (!_Ret.equals("")) {
			return _Ret.substring(0, _Ret.length() - 1);
		} else {
			return _Ret;
		}

	}

	/**
	 * The order matters. Dropping the old log first lets the rename succeed. Creating the table
	 * after the rename gives an empty TransferItems, because while the old table still exists
	 * CREATE TABLE IF NOT EXISTS would do nothing.
	 */
	public static void StartLogData() {
		try {
			DBVariables.SQLQuery = "Drop table TransferItemsLog;";
			DBVariables.database.execSQL(DBVariables.SQLQuery);
		} catch (Exception ex) {

		}
		DBVariables.SQLQuery = "alter table TransferItems rename to TransferItemsLog;";
		DBVariables.database.execSQL(DBVariables.SQLQuery);

		DBVariables.SQLQuery = TransferItems.DATABASE_CREATE;
		DBVariables.database.execSQL(DBVariables.SQLQuery);

	}

}
