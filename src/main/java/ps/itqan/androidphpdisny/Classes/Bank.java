/*
 * Keeps the list of banks in a local SQLite table, Banks, and offers lookups between the numeric
 * BankId, the display name in BankString and the short Code. An instance is filled through its
 * public fields and then written with Insert or Update. The static methods read names or ids
 * straight from the table. DefBank seeds a fixed set of 37 banks through a database handle passed
 * in by the caller. All methods except Insert(SQLiteDatabase) and DefBank use the shared
 * DBVariables.database and leave their statement in DBVariables.SQLQuery.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class Bank {
    /**
     * BankId is declared INTEGER PRIMARY KEY. Because of this, SQLite assigns a new id when an
     * insert leaves the column out, as both Insert methods do.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS Banks (BankId INTEGER,BankString varchar(100)," +
            "BankNameEN VARCHAR(100),Location varchar(100),BranchRequest BOOLEAN,Code varchar(10),PRIMARY KEY(BankId));";


    public long BankId;
    public String BankString = "";
    public String BankNameEN = "";
    public String Location = "";
    public String Code = "";
    /**
     * Stored as an integer column, and read back as true for any value above zero.
     */
    public boolean BranchRequest = false;


    /**
     * BranchRequest is pasted into the SQL as the text of the Java boolean, while the four string
     * fields are bound as parameters in the order of the ? marks. Afterwards BankId is set from
     * MySqlGlobal.LastInsertId, so this object holds the id the new row was given.
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO Banks(BankString,BankNameEN,Location,BranchRequest,Code) VALUES (" +
                "?,?,?," + BranchRequest + ",?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{BankString, BankNameEN, Location, Code});

        this.BankId = MySqlGlobal.LastInsertId();

        return true;
    }

    /**
     * This overload runs on the database it is given and leaves BankId untouched. Use it when
     * DBVariables.database is not the target, as when seeding a fresh database.
     */
    public Boolean Insert(SQLiteDatabase db) {
        String Q = "INSERT INTO Banks(BankString,BankNameEN,Location,BranchRequest,Code) VALUES (" +
                "?,?,?," +BranchRequest + ",?);";

        db.execSQL(Q, new Object[]{BankString, BankNameEN, Location, Code});

        return true;
    }

    /**
     * Matches the row by the BankId already in this object, so call Insert or retreiveBank first.
     * If no row has that id, nothing changes and the method still returns true.
     */
    public Boolean Update() {
        DBVariables.SQLQuery = "UPDATE Banks SET  BankString = ?, BankNameEN = ?, Location = ?, BranchRequest = " + BranchRequest + ", Code = ?" +
                " WHERE BankId = '"  +BankId + "' ;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{BankString, BankNameEN, Location, Code});
        return true;
    }

    public static Boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From Banks;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * BankId is the primary key, so the loop runs at most once. If no bank has that id, every
     * field keeps its previous value, so check BankId afterwards rather than the return value.
     */
    public void retreiveBank(String bankId)
    {
        DBVariables.SQLQuery = "Select * From Banks WHERE BankId = ?;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{bankId});
        while (cursor.moveToNext()) {

            this.BankId = cursor.getLong(0);
            this.BankString = cursor.getString(1);
            this.BankNameEN = cursor.getString(2);
            this.Location = cursor.getString(3);
            this.BranchRequest = (cursor.getInt(4) > 0);
            this.Code = cursor.getString(5);

        }
        cursor.close();
    }

    /**
     * Returns 0 when no row has that exact BankString. If several rows share a name, the first one
     * the cursor yields wins.
     */
    public static int retreiveBankId(String bankString) {
        int bankId = 0;

        DBVariables.SQLQuery = "Select BankId From Banks WHERE BankString = ?;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{bankString});
        if (cursor.moveToNext()) {

           bankId = cursor.getInt(0);

        }
        cursor.close();

        return bankId;
    }

    /**
     * Returns an empty string when the id is not found. The id is passed as text and bound as a
     * query argument.
     */
    public static String retreiveBankString(String bankId) {
        String bankString = "";

        DBVariables.SQLQuery = "Select BankString From Banks WHERE BankId = ?;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{bankId});
        if (cursor.moveToNext()) {

            bankString = cursor.getString(0);

        }
        cursor.close();

        return bankString;
    }

    /**
     * Returns the names sorted by BankString; an empty table gives an empty list.
     */
    public  static List<String> getAllBanks() {
        List<String> rlt = new ArrayList<String>();

        DBVariables.SQLQuery = "select BankString from Banks Order By BankString";

        Cursor c = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        while (c.moveToNext()) {
            rlt.add(c.getString(0));
        }
        c.close();
        return rlt;
    }

    /**
     * A non-empty filter keeps rows whose BankString contains it anywhere or whose Code equals it
     * exactly. For example, "37" matches code 37 as well as any name containing "37". An empty
     * filter returns every name in table order. If the query throws, the exception is ignored and
     * the names collected so far are returned.
     */
    public static ArrayList<String> getAllBanksString(String filter){
        ArrayList<String> items=new ArrayList<String>();

        DBVariables.SQLQuery = "Select BankString from Banks " +(filter != "" ? ( " Where ( BankString Like '%' || ? || '%' OR code = ?);" ): " ");
        String[] args = (filter != "" ? new String[]{filter, filter} : null);

        Cursor cursor = null;
        try {
            cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,args);
            while(cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }

        } catch (Exception ignore) {

        }

        // Closing here instead of inside the try means the cursor is closed even when reading
        // fails partway.
        if(cursor != null)
            cursor.close();

        return items;
    }

    /**
     * Seeds the Banks table from one long script with fixed ids 1 to 37 and their codes, run
     * statement by statement against the handle passed in.
     */
    public static void DefBank(SQLiteDatabase db) {
        try {
            String SQL = " insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('1','بنك الأردن','Jordan Bank','','0','37');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('2','البنك التجاري الفلسطيني','Palestine Commercial Bank','','0','38');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('3','البنك الأهلي الأردني','Jordan Ahli Bank','','0','43');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('4','البنك العربي','Arab Bank','','0','49');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('5','بنك القدس','Quds Bank','','0','82');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('6','بنك القاهرة عمان','Cairo Aman Bank','','0','66');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('7','البنك العقاري العربي','Arab Land Bank','','0','67');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('8','البنك الإسلامي العربي','Arab Islamic Bank','','0','73');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('9','بنك الاستثمار','Palestine Investment Bank','','0','76');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('10','البنك الإسلامي الفلسطيني','Palestine Islamic Bank','','0','81');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('11','بنك الإسكان','The Housing Bank','','0','84');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('12','بنك فلسطين','Palestine Bank','','0','89');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('13','البنك الأردني الكويتي','Jordan Kuwait Bank','','0','93');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('14','البنك الوطني','TNB Bank','','0','27');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('15','البنك التجاري الأردني','Jordan Commercial Bank','','0','71');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('16','بنك إسرائيل','Bank of Israel','','0','99');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('17','بنك ليئومي','Leumi Bank','','0','10');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('18','بنك هبوعليم','Bank Hapoalim','','0','12');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('19','بنك مساد','Bank Massad','','0','46');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('20','بنك ديسكاونت','Discount Bank','','0','11');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('21','البنك الاسرائيلي العربي','Arab Israel Bank','','0','34');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('22','بنك الصفا','Al Safa Bank','','0','78');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('23','يهاف','Yahaf','','0','4');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('24','البريد','AlBared','','0','9');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('25','اجود','Ajood','','0','13');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('26','اوصر هحيل','Aowsar Hael','','0','14');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('27','مركنتيل','Markanel','','0','17');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('28','مزراحي','Mizrahay','','0','20');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('29','استراليا','Australia','','0','21');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('30','لؤمي هرشون هبنلئومي','Omi','','0','31');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('31','بوالي أغودات','Ajodat','','0','52');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('32','القدس الاسرائيلي','Al-Quds','','0','54');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('33','الاسلامي الاردني','Islami-Jordan','','0','60');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('34','الاقصى','Al-Aqsa','','0','62');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('35','جريندلز','Grendel','','0','79');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('36','فلسطين الدولي','Palestine','','0','87');  insert into `banks` (`bankid`, `bankstring`, `banknameen`, `location`, `branchrequest`, `code`) values('37','الاردني الكويتي','Jordan-Kuwait','','0','92'); ";
            // execSQL runs a single statement per call, so the script is split on semicolons and
            // each piece is run in turn. Any exception ends the loop and is swallowed, so rows
            // inserted before the failure stay in the table.
            String[] lines = SQL.split(";");

            for (int i = 0; i < lines.length; i++) {
                db.execSQL(lines[i]);
            }
        } catch (Exception ignore) {

        }
    }
}
