/*
 * Maps rows of the local SQLite table ChecksDet to Check objects and back, and adds delete, count,
 * search and export helpers. Every statement is first stored in the shared DBVariables.SQLQuery
 * field and then run on DBVariables.database, so that database must be open before any call, and
 * SQLQuery holds only the most recent statement. The readers take columns by position 0 to 12 in
 * DATABASE_CREATE order, so that column list and every cursor index must change together. The
 * export methods read either the live tables or the Log-suffixed copy that StartLogData creates by
 * renaming the table and recreating an empty one.
 */
package ps.itqan.androidphpdisny.Classes;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.OtherClasses.MyBase64;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;

public class Check {

    /**
     * CheckId is the table key and Insert fills it in after the write. MoneyId is the join value
     * that the export and search queries match against mdet.checks.
     */
    public long CheckId, MoneyId,RefId;
    /**
     * Starts as the current date. The readers keep whatever value is already here when column 3
     * does not parse with AndVars.DateTimeFormat.
     */
    public Date CheckDate = Functions.DateTimeNowDate() ;

    public Double CheckValue = 0.0;
    public int BankId = 0;

    public String Status = "";
    public String ChId = "";
    public String CheckString = "";
    public String CheckNote = "";

    public String CheckBack = "";
    public String BranchBank = "";
    public String AccountOwnerNo = "";

    /**
     * CheckId is a single INTEGER primary key, so SQLite makes it the rowid alias and Insert can
     * leave it out to get a generated value. The order of these columns fixes the cursor indexes
     * used by every reader below.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS ChecksDet (" +
            "CheckId INTEGER,MoneyId INTEGER,Status VARCHAR(10),CheckDate DateTime," +
            "CheckValue DOUBLE,ChId VARCHAR(10),BankId INT,CheckString varchar(50),CheckNote varchar(1000)," +
            "CheckBack varchar(1000),BranchBank varchar(100),AccountOwnerNo varchar(100),RefId BIGINT,PRIMARY KEY(CheckId));";

    /**
     * Leaves CheckId out so SQLite assigns it, then reads it back. Each value is bound in its
     * String.valueOf form, so a null String field is stored as the text "null". It returns true
     * whenever it returns; a failing execSQL throws instead.
     */
    public Boolean Insert() {

        DBVariables.SQLQuery = "INSERT INTO ChecksDet(MoneyId,Status,CheckDate,CheckValue,ChId,BankId,CheckString," +
                "CheckNote,CheckBack,BranchBank,AccountOwnerNo,RefId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.MoneyId), String.valueOf(this.Status), String.valueOf(this.CheckDate), String.valueOf(this.CheckValue),
                String.valueOf(this.ChId), String.valueOf(this.BankId), String.valueOf(this.CheckString), String.valueOf(this.CheckNote),
                String.valueOf(this.CheckBack), String.valueOf(this.BranchBank), String.valueOf(this.AccountOwnerNo), String.valueOf(this.RefId)});

        // This must run straight after the insert, before any other insert on the connection,
        // because it reports the last row inserted.
        this.CheckId = MySqlGlobal.LastInsertId();

        return true;
    }

    /**
     * Writes a row whose key is already known. A CheckId that already exists breaks the primary
     * key, so execSQL throws. CheckId is left as it was set.
     */
    public Boolean InsertWithCheckId() {

        DBVariables.SQLQuery = "INSERT INTO ChecksDet(CheckId,MoneyId,Status,CheckDate,CheckValue,ChId,BankId,CheckString," +
                "CheckNote,CheckBack,BranchBank,AccountOwnerNo,RefId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.CheckId), String.valueOf(this.MoneyId), String.valueOf(this.Status), String.valueOf(this.CheckDate), String.valueOf(this.CheckValue),
                String.valueOf(this.ChId), String.valueOf(this.BankId), String.valueOf(this.CheckString), String.valueOf(this.CheckNote),
                String.valueOf(this.CheckBack), String.valueOf(this.BranchBank), String.valueOf(this.AccountOwnerNo), String.valueOf(this.RefId)});

        return true;
    }


    /**
     * Overwrites every non-key column of the row whose CheckId equals this.CheckId. When no row
     * matches, nothing changes and it still returns true.
     */
    public Boolean Update() {

        DBVariables.SQLQuery = "UPDATE ChecksDet SET " +

                " MoneyId = ?, Status = ?, CheckDate = ?, CheckValue = ?," +
                " ChId = ?, BankId = ?, CheckString = ?, CheckNote = ?," +
                " CheckBack = ?, BranchBank = ?, AccountOwnerNo = ?," +
                " RefId = ? WHERE CheckId = ? ;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.MoneyId), String.valueOf(this.Status), String.valueOf(this.CheckDate), String.valueOf(this.CheckValue),
                String.valueOf(this.ChId), String.valueOf(this.BankId), String.valueOf(this.CheckString), String.valueOf(this.CheckNote),
                String.valueOf(this.CheckBack), String.valueOf(this.BranchBank), String.valueOf(this.AccountOwnerNo),
                String.valueOf(this.RefId), String.valueOf(this.CheckId)});

        return true;
    }

    /**
     * Ignores this instance's fields and deletes by the argument. The argument is concatenated
     * into the SQL, so it must be a numeric literal, and any SQL error makes it return false.
     */
    public Boolean DeleteNonStatic(String CheckId) {

        try {
            DBVariables.SQLQuery = "DELETE FROM ChecksDet WHERE CheckId = " + CheckId + ";";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            return true;
        }
        catch (Exception ex){
            return false;
        }
    }

    public static Boolean DeleteById(String CheckId){
        try {
            DBVariables.SQLQuery = "DELETE FROM ChecksDet WHERE CheckId = " + CheckId + ";";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            return true;
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Removes every check that belongs to one money entry. Any SQL error makes it return false.
     */
    public static Boolean DeleteByMoneyId(String MoneyId){

        try {
            DBVariables.SQLQuery = "DELETE FROM ChecksDet WHERE MoneyId = " + MoneyId + ";";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            return true;
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * MoneyIDs is pasted inside IN(...), so it must be a comma-separated list; for example,
     * "4,7,9" gives IN (4,7,9). Unlike the deletes above, an error here propagates to the caller.
     */
    public static Boolean DeleteExported(String MoneyIDs){

        DBVariables.SQLQuery = "Delete From ChecksDet where MoneyID IN (" + MoneyIDs + ");";
        DBVariables.database.execSQL(DBVariables.SQLQuery);

        return true;
    }

    public static Boolean DeleteAll(){

        DBVariables.SQLQuery = "Delete From ChecksDet;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);

        return true;
    }


    /**
     * COUNT always returns exactly one row, so an empty table gives 0.
     */
    public static int getCount(){
        DBVariables.SQLQuery = " SELECT COUNT(CheckId) FROM ChecksDet;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null) ;
        int Count = 0;
        if(cursor.moveToNext()){
            Count= cursor.getInt(0); }
        cursor.close();
        return Count;
    }

    /**
     * Fills this instance from the matching row. When no row matches, every field keeps its
     * previous value. If the date text fails to parse, only CheckDate keeps its old value and the
     * other columns are still copied.
     */
    public void GetCheck(String CheckId){

        DBVariables.SQLQuery = "select * from ChecksDet WHERE CheckId = ?";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(CheckId)}) ;

        if (cursor.moveToNext()) {

            this.CheckId = cursor.getLong(0);
            this.MoneyId = cursor.getLong(1);
            this.Status = cursor.getString(2);

            try {
                // Locale.US fixes the date symbols used for parsing so they do not depend on the
                // device locale.
                SimpleDateFormat format = new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US);
                java.util.Date parsedDate = format.parse(cursor.getString(3));
                this.CheckDate = new Date(parsedDate.getTime());
            } catch (ParseException p) {}

            this.CheckValue = cursor.getDouble(4);
            this.ChId = cursor.getString(5);
            this.BankId = cursor.getInt(6);
            this.CheckString = cursor.getString(7);
            this.CheckNote = cursor.getString(8);
            this.CheckBack = cursor.getString(9);
            this.BranchBank = cursor.getString(10);
            this.AccountOwnerNo= cursor.getString(11);
            this.RefId= cursor.getLong(12);
        }
        cursor.close();
    }

    /**
     * Builds one new Check per matching row, mapped the same way as GetCheck, and returns an empty
     * list when nothing matches.
     */
    public static List<Check> GetCheckByMoneyId(String MoneyId){

        List<Check> list = new ArrayList<>();

        DBVariables.SQLQuery = "select * from ChecksDet WHERE MoneyId = ?";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(MoneyId)}) ;

        while (cursor.moveToNext()) {

            Check sub = new Check();

            sub.CheckId = cursor.getLong(0);
            sub.MoneyId = cursor.getLong(1);
            sub.Status = cursor.getString(2);

            try {
                SimpleDateFormat format = new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US);
                java.util.Date parsedDate = format.parse(cursor.getString(3));
                sub.CheckDate = new Date(parsedDate.getTime());
            } catch (ParseException p2) {}

            sub.CheckValue = cursor.getDouble(4);
            sub.ChId = cursor.getString(5);
            sub.BankId = cursor.getInt(6);
            sub.CheckString = cursor.getString(7);
            sub.CheckNote = cursor.getString(8);
            sub.CheckBack = cursor.getString(9);
            sub.BranchBank = cursor.getString(10);
            sub.AccountOwnerNo= cursor.getString(11);
            sub.RefId= cursor.getLong(12);

            list.add(sub);
        }
        cursor.close();

        return list;

    }

    /**
     * Flattens each matching row into seven consecutive strings, so callers must read the list in
     * strides of seven; two checks give 14 entries, with the second CheckId at index 13.
     */
    public static ArrayList<String> GetCheckByMoneyId1(String MoneyId){

        ArrayList<String> list1 = new ArrayList<String>();

        DBVariables.SQLQuery = "select * from ChecksDet WHERE MoneyId = ? ";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(MoneyId)});

        while (cursor.moveToNext()) {

            list1.add(cursor.getString(11)); //AccountOwnerNo
            list1.add(cursor.getString(5)); //ChId
            list1.add(cursor.getInt(6) + "");//BankId
            list1.add(cursor.getString(7));//CheckString
            list1.add(cursor.getString(3));//CheckDate

            list1.add(cursor.getDouble(4) + "");//CheckValue
            list1.add(cursor.getString(0));//CheckId

        }
        cursor.close();
        return list1;
    }

    /**
     * Printing set to true switches both tables to their Log-suffixed copies. Rows are matched
     * through mdet.checks = chd.MoneyId for the MoneyDet ids listed in MoneyIDs, which is inlined
     * as comma-separated text. DISTINCT keeps a check once even when several money lines point to
     * it.
     */
    public static List<Check> ExportAllChecks(String MoneyIDs,boolean Printing){

        List<Check> list = new ArrayList<>();
        String Suffix= "";
        if (Printing)
            Suffix="Log";

        DBVariables.SQLQuery = "select DISTINCT chd.*  FROM ChecksDet" + Suffix + " as chd JOIN MoneyDet" + Suffix + " AS mdet ON mdet.checks = chd.MoneyId " +
                " WHERE mdet.MoneyId IN (" + MoneyIDs + ")  ORDER BY mdet.MoneyId DESC;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null) ;

        while (cursor.moveToNext()) {

            Check sub = new Check();

            sub.CheckId = cursor.getLong(0);
            sub.MoneyId = cursor.getLong(1);
            sub.Status = cursor.getString(2);
            try {
                SimpleDateFormat format = new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US);
                java.util.Date parsedDate = format.parse(cursor.getString(3));
                sub.CheckDate = new Date(parsedDate.getTime());
            } catch (ParseException p) {

            }

            sub.CheckValue = cursor.getDouble(4);
            sub.ChId = cursor.getString(5);
            sub.BankId = cursor.getInt(6);
            sub.CheckString = cursor.getString(7);
            sub.CheckNote = cursor.getString(8);
            sub.CheckBack = cursor.getString(9);
            sub.BranchBank = cursor.getString(10);
            sub.AccountOwnerNo= cursor.getString(11);
            sub.RefId= cursor.getLong(12);

            list.add(sub);
        }
        cursor.close();

        return list;

    }

    /**
     * Runs the same query as ExportAllChecks but writes the rows as text. Each of the 13 columns
     * is followed by a comma and rows follow one another with no other separator, so readers split
     * the output every 13 fields. A NULL column is written as "null". On any error it returns the
     * text built so far, which is "" if the query itself fails.
     */
    public static String ExportChecks(String MoneyIDs,boolean Printing){

        String CheckData = "";

        String Suffix= "";
        if (Printing)
            Suffix="Log";

        DBVariables.SQLQuery = "select DISTINCT chd.*  FROM ChecksDet" + Suffix + " as chd JOIN MoneyDet" + Suffix + " AS mdet ON mdet.checks = chd.MoneyId " +
                " WHERE mdet.MoneyId IN (" + MoneyIDs + ")  ORDER BY mdet.MoneyId DESC;";

        try {
            Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
            while (cursor.moveToNext()) {

                CheckData += cursor.getString(0) + ","; //CheckId
                CheckData += cursor.getString(1) + ","; //MoneyId
                CheckData += cursor.getString(2) + ","; //Status
                CheckData += cursor.getString(3) + ","; //CheckDate
                CheckData += cursor.getString(4) + ","; //CheckValue
                CheckData += cursor.getString(5) + ","; //ChId
                CheckData += cursor.getString(6) + ","; //BankId
                CheckData += cursor.getString(7) + ","; //CheckString
                CheckData += cursor.getString(8) + ","; //CheckNote
                CheckData += cursor.getString(9) + ","; //CheckBack
                CheckData += cursor.getString(10) + ","; //BranchBank
                CheckData += cursor.getString(11) + ","; //AccountOwnerNo
                CheckData += cursor.getString(12) + ","; //RefId

            }
            cursor.close();

        }
        catch (Exception ex)
        {}

        return CheckData;
    }

    /**
     * Compresses and Base64-encodes every file in the check-photo folder and joins them as key,
     * SEPD2, data, SEPR2. A file that fails is logged and skipped. If the folder does not exist,
     * it returns "".
     */
    public static String ExportChecksImgs(Context con){

        String imgs = "";
        final File directory = new File(TakeCheckPhoto.GetPath(con));
        if (directory.isDirectory()) {

            String fileNames[] = directory.list();
            for (int i = 0; i < fileNames.length; i++) {


                try {

                    byte[] BA = Images.getCompressedBitmap(TakeCheckPhoto.GetPath(con) + "/" + fileNames[i]);
                    // The key is the file name up to its first underscore; for example,
                    // "15_front.jpg" gives "15".
                    imgs += fileNames[i].split(Pattern.quote("_"))[0] + AndVars.SEPD2 + MyBase64.encode(BA) + AndVars.SEPR2;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When at least one image was added, this drops the final character, which removes the
            // separator after the last image.
            return imgs.trim().equals("") ? imgs : imgs.substring(0, (imgs.length() - 1));
        }
        else
            return "";
    }



    /**
     * Searches the checks posted to an account and returns one SEPD2-joined string per row: date,
     * bank name or '', value, direction label, ChId with a trailing space, and CheckId. Each
     * condition adds a "?" to filter and its value to filterArgs in the same order, so the
     * placeholders and the arguments stay aligned.
     */
    public static ArrayList<String> retreiveAccChecks(String AccountId,String AccTranfer,boolean Receipt ,
                                                      String ChId , String CheckString , String BankString,String Value,String DateFrom,String DateTo){

        ArrayList<String> list = new ArrayList<>();

        String filter = "";
        List<String> filterArgs = new ArrayList<>();

        if (! ChId.trim().equals("")) {
            filter = " (cd.ChId like ?) ";
            filterArgs.add("%" + ChId + "%");
        }

        if (! CheckString.trim().equals("")) {

            String filter2 = "";
            List<String> filter2Args = new ArrayList<>();

            // Every word must match (AND) after Functions.StringChange normalizes it. For example,
            // "abc def" gives two LIKE clauses bound to %abc% and %def%. If no word survives, the
            // whole string is used as one pattern.
            String[] words = CheckString.split(" ");

            for (String word : words) {
                word = Functions.StringChange(word.trim());
                if (word.trim().equals("")) continue;

                if (! filter2.trim().equals(""))
                    filter2 += " AND ";

                filter2 += "cd.CheckString like ? ";
                filter2Args.add("%" + word + "%");
            }

            if (filter2.trim().equals("")) {
                filter += " OR (cd.CheckString like ?) ";
                filterArgs.add("%" + CheckString + "%");
            }
            else {
                filter += " OR ( " + filter2 + " ) ";
                filterArgs.addAll(filter2Args);
            }

            // When ChId was empty, filter begins with " OR ". Dropping 4 characters turns " OR ( x
            // ) " into "( x ) ".
            if (filter.startsWith(" OR "))
                filter = filter.substring(4);

            // The parentheses keep the ChId/CheckString OR group together before the AND
            // conditions are appended.
            filter = " ( " + filter + " ) ";
        }

        if (!BankString.trim().equals("")) {
            filter += " AND (bnk.BankString like ?) ";
            filterArgs.add("%" + BankString + "%");
        }

        if (! Value.trim().equals("")) {
            filter += " AND (cd.CheckValue = ?) ";
            filterArgs.add(Value);
        }

        // DateTo is bound only together with DateFrom, so both must be supplied to filter by date.
        if (! DateFrom.trim().equals("")) {
            filter += " AND (DATE(cd.CheckDate) BETWEEN DATE(?) AND DATE(?)) ";
            filterArgs.add(DateFrom);
            filterArgs.add(String.valueOf(DateTo));
        }

        // When only AND conditions were added, filter starts with " AND". substring(4) removes
        // that word and leaves the leading space.
        if (filter.trim().startsWith("AND"))
            filter = filter.substring(4);

        // Attaches the combined conditions to the fixed WHERE clause with one more AND.
        if (! filter.trim().equals(""))
            filter = " AND ( " + filter + " )";

        // The first placeholder matches AccountId on rows with a non-zero MoneyPos, and the second
        // matches AccTranfer on rows with a non-zero MoneyNeg. The CASE picks one of two fixed
        // labels by whether the account id is '301'. The detail type comes from the enum's
        // toString and is inlined into the SQL.
        DBVariables.SQLQuery = " Select cd.checkdate,IFNULL(bnk.bankString,'') ,cd.checkvalue,(CASE WHEN mdet.theaccountid = '301' then 'صادر' else 'وارد' end),cd.chid || ' ',cd.checkid " +
                " FROM Checksdet as cd join moneydet as mdet ON mdet.checks = cd.moneyid " +
                " LEFT JOIN Banks as bnk on cd.bankid = bnk.bankid " +
                " WHERE ((mdet.theaccountid = ? AND mdet.MoneyPos != 0) OR (mdet.theaccountid = ? AND mdet.MoneyNeg != 0)) " +
                " AND mdet.moneydettype = '" + Enums.MoneyDetailType.Checks.toString() + "' " + filter + " Order By cd.checkdate;";

        // These two account arguments must come before filterArgs to match the placeholder order
        // in the query.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(AccountId));
        args.add(String.valueOf(AccTranfer));
        args.addAll(filterArgs);

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, args.toArray(new String[0]));

        while (cursor.moveToNext()) {
            list.add(cursor.getString(0) + AndVars.SEPD2 + cursor.getString(1) + AndVars.SEPD2 + cursor.getString(2) +
                    AndVars.SEPD2 + cursor.getString(3) + AndVars.SEPD2 + cursor.getString(4) +  AndVars.SEPD2 + cursor.getString(5) );

        }

        cursor.close();

        return list;

    }

    /**
     * Has the same effect as DeleteByMoneyId but takes a long, which it writes as a quoted
     * literal, and returns false on any SQL error.
     */
    public static boolean DeleteByMoneyID(long ID){

        DBVariables.SQLQuery = "Delete from Checksdet where moneyid  = '" + ID + "' ";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            return true;
        }
        catch(Exception ex)
        { return false;}

    }

    /**
     * Rotates the table into a snapshot. It drops the previous ChecksdetLog, ignoring the error
     * when that table is absent, renames the live table to ChecksdetLog, and recreates an empty
     * ChecksDet. The drop must come first because the rename fails if the target name exists.
     * SQLite table names ignore case, so exports with Printing set to true read this snapshot as
     * ChecksDetLog.
     */
    public static void StartLogData(){

        try {
            DBVariables.SQLQuery = "Drop table ChecksdetLog;";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
        }
        catch (Exception p){}

        DBVariables.SQLQuery = "alter table Checksdet rename to ChecksdetLog;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        DBVariables.SQLQuery = DATABASE_CREATE;
        DBVariables.database.execSQL(DBVariables.SQLQuery);
    }

}
