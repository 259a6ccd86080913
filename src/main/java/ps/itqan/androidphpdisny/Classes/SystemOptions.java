/*
 * Stores the app's settings as id/value/name rows in the systemoptions table and reads them back
 * by name. LoadDefOptions seeds the defaults: it adds only ids that are not yet present and never
 * changes a stored value. The instance methods write this object's fields, and the static methods
 * take the name and value directly. Updates, deletes and lookups match rows on OptionDesc, and a
 * few methods match on OptionId instead. Every method first puts its SQL text into the shared
 * static DBVariables.SQLQuery and then runs it on DBVariables.database, so the last query run is
 * always left in that field.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;

/**
 * One settings row: OptionDesc is the name that callers look up, and OptionVal holds the setting
 * as text.
 */
public class SystemOptions {

	public int OptionId;
	public String OptionVal = "";
	public String OptionDesc = "";

	/**
	 * The primary key is declared in a separate clause, but OptionId is typed INTEGER, so SQLite
	 * treats it as the rowid and fills it in when an insert leaves it out.
	 */
	public final static String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS systemoptions "
			+ "(OptionId INTEGER,"
			+ "OptionVal VARCHAR(1000),"
			+ "OptionDesc VARCHAR(100), PRIMARY KEY(OptionId));";

	/**
	 * Seeds every default option under a fixed id, and it can be called repeatedly because
	 * existing rows are skipped.
	 */
	public static void LoadDefOptions() {
		
		try{
		// Each INSERT OR IGNORE adds a row only when its OptionId is missing, so a value a user
		// changed is kept. A literal such as 0004 is just the integer 4. Values made of several
		// parts are joined with AndVars.SEP or with a fixed character such as '|'.
		String sql = "INSERT OR IGNORE INTO SystemOptions VALUES(0000, '54', 'SQL-Version');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0001, '', 'SMS-USERNAME');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0002, '', 'SMS-PASSWORD');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0003, '1', 'Tax-Type');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0004, '0', 'Type-Counter');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0005, '10101010', 'Company-Number');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0006, '1', 'Print-Page-Num');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0007, 'Name:"
				+ AndVars.SEP
				+ "Number:', 'Print-Header');"
				+

				"INSERT OR IGNORE INTO SystemOptions VALUES(0008, 'company.example"
				+ AndVars.SEP
				+ "Mob: 0500-000000', 'Print-InvFooter');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0009, 'company.example"
				+ AndVars.SEP
				+ "Mob: 0500-000000', 'Print-QuantFooter');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0010, 'Car #1"
				+ AndVars.SEP
				+ "Hebron"
				+ AndVars.SEP
				+ "Driver', 'Car#-Address-To');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0011, '1', 'Delivery-Type-Counter');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0012, 'Y', 'Zeros-Account-Type');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0013, 'Y', 'AccMoney-InvoicesDet');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0014, '10','Time-Out-Sync-Web');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0015, '','C#-ID-Sync-Web');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0016, 'Example Co','Conjestion-Report-Title');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0017, '1','Login-User');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0018, 'N','Item-Production-Sync');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0019, 'N"
				+ AndVars.SEP
				+ "N','InOut-Checks-2Det');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0020, '00:00:5E:00:53:01','Mac-Address');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0021, 'Y','Edit-Invoice');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0022, 'N','Touch-Order-UserTables');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0023, 'N','Take-2-Check-Image');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0024, 'Y','Disp-Zero-Item');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0025, 'Y','Invoice-Cost');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0026, 'N','Accounts-Spinner-Search');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0027, '','Touch-Order-DefTables');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0028, 'N','Touch-Order-ItemDetails');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0029, 'N','Order-Quantity-Negative');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0030, 'Y','Money-Edit');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0031, 'Y','Searcher-Add');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0032, '','Sales-Account');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0033, 'N','Multi-Payments');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0034, 'N','Allow-Currency');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0035, 'N','Import-Pictures');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0036, 'Y','NegativeAmount');"
				+

				"INSERT OR IGNORE INTO SystemOptions VALUES(0037, 'BuyInvoiceNew|BuyInvoiceForm█"
				+ "SellInvoiceNew|SellInvoiceForm█"
				+ "سند صرف|PaymentVoucherForm█"
				+ "سند قبض|ReceiptVoucherForm█"
				+ "ByHandAll|ReceiptsAndVouchersForm█"
				+ "InvoiceAll|InvoicesForm█"
				+ "المخازن|StoresListForm█"
				+ "AccountMoney|AccountsList█"
				+ "صنف جديد|NewItemForm█"
				+ "AccountForm|NewAccountForm█"
				+ "IncomeStatement|IncomeList█"
				+ "Profits|Profits█"
				+ "إرسال مقترح|SendSuggestForm█"
				+ "ExportImportAcc|ImportExport█"
				+ "█AccountMoney|قائمة الحسابات"
				+ "','Android-Style');"
				+

				"INSERT OR IGNORE INTO SystemOptions VALUES(0038, '','Web-Client');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0039, 'N','Reset-Data');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0040, 'Y','Order-FullImage');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0041, '','Sync-Contact-AppId');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0042, 'Y','Stores-Search-Item');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0043, 'N','AccMoney-Date-Filter');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0044, 'N','Item-Chooser-Preview');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0045, 'N','Item-Chooser-Allow-Edit');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0046, 'N','Invoice-AddPayment');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0047, 'N','Item-Chooser-Syn');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0048, '','ItemsID-GAZ-StoreCount');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0049, 'Y','Account-Money-First-Details');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0050, 'Y','Item-Quantity-Discount');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0051, '','Item-Quantity-Options');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0052, 'N','Stores-Items-Categories');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0053, 'N','Import-Check');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0054, '','Prop1-Orders');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0055, 'Y','Item-Chooser-Imgs');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0056, 'ar','Android-Lang');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0057, 'https://server.example','Web-Server-IP');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0058, 'N','Money-Sales-Man-Syn');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0059, '','License-ID');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0060, 'Y','Edit-Items');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0061, 'Y','Arabic-Report-Print');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0062, 'N','Android-Items-Unit-Equivalent');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0063, 'http://203.0.113.10:8885/shop/getItem.php?id=XitemidX','Item-Detail-URL');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0064, 'N','Item-Chooser-Text-Hide');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0065, 'N','Invoice-Barcode');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0066, 'true|false|210|300|1|30','Item-By-Picture');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0068, 'N','Sep-Items');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0069, 'Y','Report-Cost-Preview');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0070, '50-20-20','Print-FontSize');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0071, '','Print-Prefix');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0072, 'N','Print-Without-Save');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0073, 'http://192.168.0.100:8011','HTTP-Web-Server');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0074, '576px','Print-Width');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0075, 'Zebra','Print-Options');"
				+ "INSERT OR IGNORE INTO SystemOptions VALUES(0076, '115-67','Logo-Width-Height');";

		String SQLQuery = "";
		// The statements are run one at a time. split drops the trailing empty piece after the
		// final semicolon, so no blank statement is executed. This requires that no seeded value
		// contains a semicolon.
		String[] sqls = sql.split(";");
		int i = 0;
		while (i < sqls.length) {
			SQLQuery = sqls[i].toString();
			DBVariables.database.execSQL(SQLQuery);
			i += 1;
		}
		}catch(Exception e ){
			Log.i("SystemOptions", "LoadDefOptions Function");
		}

	}

	/**
	 * OptionId is left out, so the database assigns the next id, which is then read back through
	 * MySqlGlobal.LastInsertId.
	 */
	public boolean Insert() {

		DBVariables.SQLQuery = "INSERT INTO SystemOptions(" + "OptionVal,"
				+ "OptionDesc" + ") VALUES (?,?);";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
				this.OptionVal, this.OptionDesc });
		this.OptionId = (int) MySqlGlobal.LastInsertId();
		return true;

	}

	/**
	 * REPLACE first removes any row that already has this OptionId and then inserts this one, so
	 * it works both as an upsert and as an overwrite.
	 */
	public boolean Replace() {

		DBVariables.SQLQuery = "Replace INTO SystemOptions(" + "OptionId,"
				+ "OptionVal," + "OptionDesc" + ") VALUES (?,?,?);";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
				this.OptionId, this.OptionVal, this.OptionDesc });
		return true;

	}

	/**
	 * A plain INSERT with an explicit id throws when that id already exists, and nothing here
	 * catches the exception.
	 */
	public boolean InsertWithId() {

		DBVariables.SQLQuery = "INSERT INTO SystemOptions(" + "OptionId,"
				+ "OptionVal," + "OptionDesc" + ") VALUES (?,?,?);";

		DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
				this.OptionId, this.OptionVal, this.OptionDesc });
		this.OptionId = (int) MySqlGlobal.LastInsertId();
		return true;

	}

	/**
	 * The parameters come as (desc, val) but are bound as (val, desc) to match the column list.
	 * The method returns 0 when the insert throws, otherwise the new id.
	 */
	public static int Insert(String desc, String val) {

		try {

			DBVariables.SQLQuery = "INSERT INTO SystemOptions(" + "OptionVal,"
					+ "OptionDesc" + ") VALUES (?,?);";

			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
					val, desc });
		} catch (Exception e) {
			return 0;
		}
		return (int) MySqlGlobal.LastInsertId();
	}

	/**
	 * Matches rows by name, not by OptionId, so every row with this OptionDesc gets the new value.
	 * When no row matches, nothing changes and the method still returns true.
	 */
	public boolean updateMe() {

		try {
			DBVariables.SQLQuery = "Update SystemOptions set OptionVal = ? where OptionDesc = ?;";

			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
					this.OptionVal, this.OptionDesc });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A static form of updateMe. The return value is true whenever the statement runs, even if no
	 * row matched the name.
	 */
	public static boolean Update(String desc, String val) {

		try {
			DBVariables.SQLQuery = "Update SystemOptions set OptionVal = ? where OptionDesc = ?;";

			DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[] {
					val, desc });
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Deletes by name, like updateMe: every row with this OptionDesc is removed.
	 */
	public boolean Delete() {

		DBVariables.SQLQuery = "Delete From SystemOptions WHERE OptionDesc = ?;";

		DBVariables.database.execSQL(DBVariables.SQLQuery,
				new Object[] { this.OptionDesc });
		return true;

	}

	public boolean DeleteByID() {

		// The id is put into the SQL as a quoted literal instead of a bound argument.
		DBVariables.SQLQuery = "Delete From SystemOptions WHERE OptionId = "
				+ "'" + this.OptionId + "';";

		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;

	}

	/**
	 * Empties the table. LoadDefOptions has to run again afterwards to restore the defaults.
	 */
	public static boolean DeleteAll() {

		DBVariables.SQLQuery = "Delete From SystemOptions;";

		DBVariables.database.execSQL(DBVariables.SQLQuery);
		return true;

	}

	/**
	 * Returns "" when no row has this name, so a missing option and one stored as empty look the
	 * same. String.valueOf turns a null name into the text "null".
	 */
	public static String retreiveSystemOptions(String desc) {

		DBVariables.SQLQuery = "Select OptionVal From SystemOptions "
				+ "WHERE OptionDesc = ? LIMIT 1;";

		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,
				new String[] { String.valueOf(desc) });
		String RT = "";
		if (c.moveToNext()) {
			RT = c.getString(0);
		}
		c.close();

		return RT;
	}

	/**
	 * Selects the name it was given, so the result is either that same name or "". This lets it
	 * serve as an existence check.
	 */
	public static String retreiveDescription(String desc) {

		DBVariables.SQLQuery = "Select OptionDesc From SystemOptions "
				+ "WHERE OptionDesc = ? LIMIT 1;";

		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery,
				new String[] { String.valueOf(desc) });
		String RT = "";
		if (c.moveToNext()) {
			RT = c.getString(0);
		}
		c.close();

		return RT;
	}

	/**
	 * Reads columns by position, which relies on select * returning them in the order of
	 * DATABASE_CREATE: OptionId, OptionVal, OptionDesc.
	 */
	public static List<SystemOptions> getAllSystemOptions() {
		List<SystemOptions> SystemOptionsList = new ArrayList<SystemOptions>();

		DBVariables.SQLQuery = "select * from SystemOptions";
		Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

		while (c.moveToNext()) {

			SystemOptions SystemOptions = new SystemOptions();
			SystemOptions.OptionId = c.getInt(0);
			SystemOptions.OptionVal = c.getString(1);
			SystemOptions.OptionDesc = c.getString(2);

			SystemOptionsList.add(SystemOptions);

		}
		c.close();
		return SystemOptionsList;

	}

	/**
	 * Converting an option to a String shows its name.
	 */
	@Override
	public String toString() {

		return this.OptionDesc;
	}
}
