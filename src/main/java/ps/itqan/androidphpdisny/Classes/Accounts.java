/*
 * Maps rows of the local Accounts table to Accounts objects and answers lookups, searches and
 * exports over that table. Insert, UpdateAccount and deleteAccount write the current field values
 * of one object. retreiveAccount and the list readers fill fields from select * rows by column
 * index, so they depend on the column order in DATABASE_CREATE. Each method first stores its
 * statement in the shared static DBVariables.SQLQuery and then runs it on DBVariables.database, so
 * that string always holds the most recent statement. Values go through bindArgs as text, though
 * several list queries splice AndVars.SEPD2 and account type numbers straight into the SQL.
 * TotalMoney and ExceedMaxValue also read the moneydet table.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;

/**
 * Instances are plain holders with public fields. The static methods work directly on the table
 * and need no instance. Several list methods are instance methods that never read the instance's
 * own fields.
 */
public class Accounts {
    /**
     * Creates the table only when it is missing. The column order here is what every select *
     * reader maps by index, 0 for AccountId through 41 for IsActive, so adding or moving a column
     * means changing those readers and the Insert column list together. AccountId is the primary
     * key, so no two rows can share an id.
     */
    public static final String DATABASE_CREATE = "create table IF NOT EXISTS Accounts (" +
            "AccountId text not null," +
            "AccountString text not null," +
            "Tel1 VARCHAR(30)," +
            "AccountType INT," +
            "ParentId VARCHAR(30)," +
            "ChRange INT," +
            "AccountTitle INT," +
            "NameLang1 VARCHAR(200)," +
            "NameLang2 VARCHAR(200)," +
            "Identity VARCHAR(15)," +
            "Passport VARCHAR(15)," +
            "Nickname VARCHAR(30)," +
            "SpecialId VARCHAR(20)," +
            "BirthDate DateTime," +
            "Gmail VARCHAR(100)," +
            "Tel2 VARCHAR(15)," +
            "Tel3 VARCHAR(15)," +
            "Tel4 VARCHAR(15)," +
            "AccountTels VARCHAR(1000)," +
            "WorkTime VARCHAR(30)," +
            "Email VARCHAR(100)," +
            "Address INT," +
            "AccountAddress VARCHAR(1000)," +
            "AccountNotes1 VARCHAR(1000)," +
            "AccountNotes2 VARCHAR(1000)," +
            "TransType VARCHAR(1)," +
            "LastMoney DateTime," +
            "LastZeroPoint INTEGER," +
            "Days VARCHAR(10)," +
            "DefCurr INT," +
            "DefStore INT," +
            "DefPrc INT," +
            "DefTax INT," +
            "DefMin INT," +
            "DefSls VARCHAR(50)," +
            "DefPrj INTEGER," +
            "MaxMoney DOUBLE," +
            "ReportNote VARCHAR(1000)," +
            "VerifiedId VARCHAR(20)," +
            "BankDetails VARCHAR(100)," +
            "EmployeeId VARCHAR(30)," +
            "IsActive VARCHAR(1)," +
            "PRIMARY KEY(AccountId)" +
            ");";
    /**
     * ParentId has no default, so a new object carries null, which bindArgs writes as the text
     * "null".
     */
    public String AccountString="",AccountId="",Tel1="", ParentId;
    public int AccountType=1, ChRange=3, AccountTitle=1;
    public String NameLang1="",NameLang2="",Identity="",Passport="",Nickname="",SpecialId="";
    /**
     * Dates are written through String.valueOf as yyyy-mm-dd text, and the readers parse them back
     * with Date.valueOf. A missing or differently formatted value in the column makes those
     * readers throw.
     */
    public Date BirthDate=Date.valueOf("2000-01-01");
    /**
     * NameTels is stored in the AccountTels column.
     */
    public String Gmail="",Tel2="",Tel3="",Tel4="",NameTels="",WorkTime="",Email="";
    public int Address=0;
    /**
     * NameNotes1 and NameNotes2 are stored in the AccountNotes1 and AccountNotes2 columns.
     */
    public String AccountAddress="",NameNotes1="",NameNotes2="";
    /**
     * Stored as one character of text. Readers take the first character of the column, so an empty
     * stored value makes them throw.
     */
    public char TransType='B';
    public Date LastMoney=Date.valueOf("2000-01-01");
    public long LastZeroPoint=0;
    public String Days="";
    public int DefCurr=0;
    public int DefStore=0;
    public int DefPrc=0;
    public int DefTax=0;
    public int DefMin=0;
    /**
     * Written as its decimal text, and read back by the readers with getInt.
     */
    public long DefSls=0;
    public long DefPrj=0;
    /**
     * Zero means no limit: ExceedMaxValue reports false for any account whose MaxMoney is 0.
     */
    public Double MaxMoney=0.0;
    public String ReportNote="",VerifiedId="",BankDetails="",EmployeeId="";
    /**
     * Read back as the first character of the IsActive column. RetreiveisActive also falls back to
     * 'Y' when the account is missing.
     */
    public char IsActive='Y';


    @Override
    public String toString() {
        // String conversion of an account yields only its name.
        return AccountString;
    }

    /**
     * Converts each argument with String.valueOf, so every parameter is bound as text. For example
     * 3 becomes "3", 'B' becomes "B", 0.0 becomes "0.0", a java.sql.Date becomes "2000-01-01", and
     * null becomes the four-letter text "null" rather than SQL NULL. The array keeps the length
     * and order of the arguments, which must match the ? placeholders one to one.
     */
    private static String[] bindArgs(Object... values) {
        String[] re = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            re[i] = String.valueOf(values[i]);
        }
        return re;
    }

    //Add an account to DB.
    public Boolean Insert(){
        // Uses forty-two placeholders, four rows of ten plus two, one per listed column. The
        // bindArgs call below must list the fields in exactly this order, with NameTels for
        // AccountTels and NameNotes1/2 for the notes columns. True is returned whenever execSQL
        // returns, so a failed insert, such as one with a duplicate AccountId, can only show up as
        // an exception from execSQL.
        DBVariables.SQLQuery="INSERT INTO Accounts(AccountId,AccountString,Tel1,AccountType,ParentId,ChRange,AccountTitle,NameLang1,NameLang2,Identity, Passport, Nickname, SpecialId, BirthDate," +
                "Gmail, Tel2, Tel3, Tel4, AccountTels, WorkTime, Email, Address, AccountAddress, AccountNotes1, AccountNotes2," +
                "TransType, LastMoney, LastZeroPoint, Days, DefCurr, DefStore, DefPrc, DefTax, DefMin, DefSls, DefPrj, MaxMoney, ReportNote, VerifiedId, BankDetails,EmployeeId,IsActive) " +
                "VALUES (" +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?,?,?,?,?,?,?,?,?," +
                "?,?);";
        DBVariables.database.execSQL(DBVariables.SQLQuery, bindArgs(
                AccountId, AccountString, Tel1, AccountType, ParentId, ChRange, AccountTitle, NameLang1, NameLang2, Identity,
                Passport, Nickname, SpecialId, BirthDate, Gmail, Tel2, Tel3, Tel4, NameTels, WorkTime,
                Email, Address, AccountAddress, NameNotes1, NameNotes2, TransType, LastMoney, LastZeroPoint, Days, DefCurr,
                DefStore, DefPrc, DefTax, DefMin, DefSls, DefPrj, MaxMoney, ReportNote, VerifiedId, BankDetails,
                EmployeeId, IsActive));
        return true;
    }
    //Update account details.
    public Boolean UpdateAccount(){
        // Sets all 41 non-key columns from the fields and finds the row by AccountId, the
        // forty-second argument, so the id itself is never changed. When no row has that id,
        // nothing changes and true is still returned.
        DBVariables.SQLQuery="UPDATE Accounts SET " +
                " AccountString = ?, " +
                " Tel1 = ?, " +
                " AccountType = ?, " +
                " ParentId = ?, " +
                " ChRange = ?, " +
                " AccountTitle = ?, " +
                " NameLang1 = ?, " +
                " NameLang2 = ?, " +
                " Identity = ?, " +
                " Passport = ?, " +
                " Nickname = ?, " +
                " SpecialId = ?, " +
                " BirthDate = ?, " +
                " Gmail = ?, " +
                " Tel2 = ?, " +
                " Tel3 = ?,  " +
                " Tel4 = ?, " +
                " AccountTels = ?, " +
                " WorkTime = ?, " +
                " Email = ?, " +
                " Address = ?, " +
                " AccountAddress = ?, " +
                " AccountNotes1 = ?, " +
                " AccountNotes2 = ?, " +
                " TransType = ?, " +
                " LastMoney = ?, " +
                " LastZeroPoint = ?, " +
                " Days = ?, " +
                " DefCurr = ?, " +
                " DefStore = ?, " +
                " DefPrc = ?, " +
                " DefTax = ?, " +
                " DefMin = ?, " +
                " DefSls = ?, " +
                " DefPrj = ?, " +
                " MaxMoney = ?, " +
                " ReportNote = ?, " +
                " VerifiedId = ?, " +
                " BankDetails = ?, " +
                " EmployeeId = ?, " +
                " IsActive = ? " +
                " WHERE AccountId = ? ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, bindArgs(
                AccountString, Tel1, AccountType, ParentId, ChRange, AccountTitle, NameLang1, NameLang2, Identity,
                Passport, Nickname, SpecialId, BirthDate, Gmail, Tel2, Tel3, Tel4, NameTels, WorkTime,
                Email, Address, AccountAddress, NameNotes1, NameNotes2, TransType, LastMoney, LastZeroPoint, Days, DefCurr,
                DefStore, DefPrc, DefTax, DefMin, DefSls, DefPrj, MaxMoney, ReportNote, VerifiedId, BankDetails,
                EmployeeId, IsActive, AccountId));
        return true;
    }
    //Delete an account
    public Boolean deleteAccount(){
        DBVariables.SQLQuery="Delete From Accounts WHERE AccountId = ?;";
        // Removes only the row whose AccountId equals this object's field. No other field plays a
        // part.
        DBVariables.database.execSQL(DBVariables.SQLQuery, bindArgs(AccountId));
        return true;
    }

    public static Boolean DeleteAll() {
        // Empties the whole table without needing an instance.
        DBVariables.SQLQuery="Delete From Accounts;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;

    }
    public static Boolean DeleteExported() {
        // Removes rows whose AccountId starts with A and contains AndVars.SEPD2 at least twice
        // after it. The separator is spliced into the SQL text rather than bound, so changing
        // SEPD2 changes which rows match.
        DBVariables.SQLQuery="Delete From Accounts WHERE AccountId LIKE \"A%"+AndVars.SEPD2+"%"+AndVars.SEPD2+"%\";";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;

    }
    //return Accounts number
    public static int getCount(){
        // Counts non-null AccountId values. Since the column is declared not null, this is the row
        // count, and an empty table gives 0.
        DBVariables.SQLQuery=" SELECT COUNT(AccountId) FROM Accounts;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        int re=0;
        if(mCursor.moveToNext()){
            re=mCursor.getInt(0);
        }
        mCursor.close();
        return re;
    }
    //Get Account type
    public static int getAccountType(String id){
        // Returns 0 when no account has this id, so a missing account cannot be told apart from
        // one whose stored type is 0.
        DBVariables.SQLQuery=" SELECT AccountType FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        int re=0;
        if(mCursor.moveToNext()){
            re=mCursor.getInt(0);
        }
        mCursor.close();
        return re;
    }
    //Get account Worktime
    public static String getAccountWorktime(String id){
        // Gives the empty string when the id is not found, otherwise the first matching row's
        // value.
        DBVariables.SQLQuery=" SELECT Worktime FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        return re;
    }
    //Get account Address
    public static int getAccountAddress(String id){
        // Reads the integer Address column, not the AccountAddress text. A result of 0 means
        // either no matching account or a stored 0.
        DBVariables.SQLQuery=" SELECT address FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        int re=0;
        if(mCursor.moveToNext()){
            re=mCursor.getInt(0);
        }
        mCursor.close();
        return re;
    }
    public static String getAccountTel4(String id) {
        // Gives the empty string when no account has this id.
        DBVariables.SQLQuery=" SELECT tel4 FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        return re;
    }
    public static String getAccountTel3(String id) {
        DBVariables.SQLQuery=" SELECT tel3 FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        // Unlike getAccountTel4, a missing account or a blank or all-space Tel3 yields "0.0"
        // rather than an empty string.
        if (re.trim().equals("")) {
            return "0.0";
        }
        return re;
    }

    //This method is to get account info
    public static String PrintDetails(String id) {
        // Builds four lines, each a fixed label followed by AccountId, AccountString, Tel1 and
        // AccountAddress in that order, joined by newlines. An unknown id gives the empty string.
        DBVariables.SQLQuery=" SELECT AccountId,AccountString,Tel1,AccountAddress FROM Accounts where accountid = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re="رقم الحساب: " + mCursor.getString(0) +
                    "\nاسم الحساب: " + mCursor.getString(1) +
                    "\nرقم الهاتف: " + mCursor.getString(2) +
                    "\nالعنوان: " + mCursor.getString(3);
        }
        mCursor.close();
        return re;
    }

    //Fill this object with the account whose id (1st field) or name (2nd field) matches the given value
    public void retreiveAccount(String id){
        // The same value is bound to both placeholders. When several rows match, only the first
        // returned is used. When none matches, every field keeps its previous value, so reusing
        // one object for two lookups can leave data from the first.
        DBVariables.SQLQuery="Select * From Accounts WHERE AccountId = ? OR AccountString = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id, id));
        if(mCursor.moveToNext()){
            AccountId=mCursor.getString(0);
            AccountString=mCursor.getString(1);
            Tel1=mCursor.getString(2);
            AccountType=mCursor.getInt(3);
            ParentId=mCursor.getString(4);
            ChRange=mCursor.getInt(5);
            AccountTitle=mCursor.getInt(6);
            NameLang1=mCursor.getString(7);
            NameLang2=mCursor.getString(8);
            Identity=mCursor.getString(9);
            Passport=mCursor.getString(10);
            Nickname=mCursor.getString(11);
            SpecialId=mCursor.getString(12);
            // BirthDate and LastMoney must hold yyyy-mm-dd text or Date.valueOf throws, and by
            // then the fields read so far have already been overwritten.
            BirthDate=Date.valueOf(mCursor.getString(13));
            Gmail=mCursor.getString(14);
            Tel2=mCursor.getString(15);
            Tel3=mCursor.getString(16);
            Tel4=mCursor.getString(17);
            NameTels=mCursor.getString(18);
            WorkTime=mCursor.getString(19);
            Email=mCursor.getString(20);
            Address=mCursor.getInt(21);
            AccountAddress=mCursor.getString(22);
            NameNotes1=mCursor.getString(23);
            NameNotes2=mCursor.getString(24);
            // charAt(0) needs a non-empty TransType value, and IsActive below has the same need.
            TransType=mCursor.getString(25).charAt(0);
            LastMoney=Date.valueOf(mCursor.getString(26));
            LastZeroPoint=mCursor.getLong(27);
            Days=mCursor.getString(28);
            DefCurr=mCursor.getInt(29);
            DefStore=mCursor.getInt(30);
            DefPrc=mCursor.getInt(31);
            DefTax=mCursor.getInt(32);
            DefMin=mCursor.getInt(33);
            DefSls=mCursor.getInt(34);
            DefPrj=mCursor.getInt(35);
            MaxMoney=mCursor.getDouble(36);
            ReportNote=mCursor.getString(37);
            VerifiedId=mCursor.getString(38);
            BankDetails=mCursor.getString(39);
            EmployeeId=mCursor.getString(40);
            IsActive=mCursor.getString(41).charAt(0);
        }
        mCursor.close();
    }

    /**
     *
     * @param id 1th field
     * @return 2th field
     */
    public static String getAccountString(String id){
        // Looks up by AccountId only, unlike retreiveAccount, which also accepts a name. Gives the
        // empty string when the id is not found.
        DBVariables.SQLQuery="Select AccountString From Accounts WHERE AccountId = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        return re;
    }
    public static String getAccountStringFirstParent(String id) {
        // Picks one account under the given parent whose AccountType is 2. With no ORDER BY, which
        // such account comes first is left to SQLite. Gives the empty string when the parent has
        // none.
        DBVariables.SQLQuery="Select AccountString From Accounts WHERE parentid = ? AND accounttype = \"2\" LIMIT 1;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        return re;
    }
    //Account balance: sum of MoneyPos minus sum of MoneyNeg, formatted with 2 decimals.
    public static String TotalMoney(String id){
        // Any exception, for example if moneydet is absent, yields the plain text "0" instead of a
        // formatted value.
        try {
            // Example: rows (MoneyPos 100, MoneyNeg 0) and (MoneyPos 50, MoneyNeg 30) give 150 -
            // 30 = 120. With no rows for the account, both sums are NULL and ifnull turns the
            // result into 0.
            DBVariables.SQLQuery=" SELECT ifnull(SUM(MoneyPos)-SUM(MoneyNeg),0) FROM moneydet WHERE theAccountId = ?;";
            Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(id));
            String re="0";
            if(mCursor.moveToNext()){
                re=Functions.DoubleFormat(mCursor.getDouble(0), 2);
            }
            mCursor.close();
            return re;
        }catch (Exception e){
            return "0";
        }
    }
    //Get account id by giving the account name.
    public static String getAccountIdByAccString(String accountName) {
        // The schema does not make AccountString unique, so when two accounts share a name, the
        // first row returned wins. Gives the empty string when nothing matches.
        DBVariables.SQLQuery="Select AccountId From Accounts WHERE AccountString = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(accountName));
        if(mCursor.moveToNext()){
            String re=mCursor.getString(0);
            mCursor.close();
            return re;
        }
        mCursor.close();
        return "";
    }
    public static String getDiscountIdByAccId(String accountId) {
        // Returns the DefMin column read as text, so a stored 0 comes back as "0". An unknown id
        // gives the empty string.
        DBVariables.SQLQuery="Select DefMin From accounts WHERE AccountId = ?;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(accountId));
        if(mCursor.moveToNext()){
            String re=mCursor.getString(0);
            mCursor.close();
            return re;
        }
        mCursor.close();
        return "";
    }
    //Search all four phone fields, matching on the number without its first character.
    public ArrayList<Accounts> getAllAccountsByPhoneNumber(String phoneNumber) {
        ArrayList<Accounts> lstAcc= new ArrayList<>();
        // Example: "0599123456" becomes "599123456" and the pattern "%599123456%". A one-character
        // input is kept whole. An empty input gives "%%", which matches every row with any
        // non-null phone.
        if(phoneNumber.length()>1)
         phoneNumber=phoneNumber.substring(1);
        String phonePattern = "%" + phoneNumber + "%";
        DBVariables.SQLQuery="select * from Accounts WHERE Tel1 LIKE ? OR " +
                "Tel2 LIKE ? OR " +
                "Tel3 LIKE ? OR " +
                "Tel4 LIKE ?";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(phonePattern, phonePattern, phonePattern, phonePattern));
        // Each row becomes a fresh Accounts filled by column index in DATABASE_CREATE order. An
        // account that matches in several phone fields still appears once, because the OR is
        // tested per row.
        while(mCursor.moveToNext()){
            Accounts ac= new Accounts();
            ac.AccountId=mCursor.getString(0);
            ac.AccountString=mCursor.getString(1);
            ac.Tel1=mCursor.getString(2);
            ac.AccountType=mCursor.getInt(3);
            ac.ParentId=mCursor.getString(4);
            ac.ChRange=mCursor.getInt(5);
            ac.AccountTitle=mCursor.getInt(6);
            ac.NameLang1=mCursor.getString(7);
            ac.NameLang2=mCursor.getString(8);
            ac.Identity=mCursor.getString(9);
            ac.Passport=mCursor.getString(10);
            ac.Nickname=mCursor.getString(11);
            ac.SpecialId=mCursor.getString(12);
            ac.BirthDate=Date.valueOf(mCursor.getString(13));
            ac.Gmail=mCursor.getString(14);
            ac.Tel2=mCursor.getString(15);
            ac.Tel3=mCursor.getString(16);
            ac.Tel4=mCursor.getString(17);
            ac.NameTels=mCursor.getString(18);
            ac.WorkTime=mCursor.getString(19);
            ac.Email=mCursor.getString(20);
            ac.Address=mCursor.getInt(21);
            ac.AccountAddress=mCursor.getString(22);
            ac.NameNotes1=mCursor.getString(23);
            ac.NameNotes2=mCursor.getString(24);
            ac.TransType=mCursor.getString(25).charAt(0);
            ac.LastMoney=Date.valueOf(mCursor.getString(26));
            ac.LastZeroPoint=mCursor.getLong(27);
            ac.Days=mCursor.getString(28);
            ac.DefCurr=mCursor.getInt(29);
            ac.DefStore=mCursor.getInt(30);
            ac.DefPrc=mCursor.getInt(31);
            ac.DefTax=mCursor.getInt(32);
            ac.DefMin=mCursor.getInt(33);
            ac.DefSls=mCursor.getInt(34);
            ac.DefPrj=mCursor.getInt(35);
            ac.MaxMoney=mCursor.getDouble(36);
            ac.ReportNote=mCursor.getString(37);
            ac.VerifiedId=mCursor.getString(38);
            ac.BankDetails=mCursor.getString(39);
            ac.EmployeeId=mCursor.getString(40);
            ac.IsActive=mCursor.getString(41).charAt(0);
            lstAcc.add(ac);
        }
        mCursor.close();
        return lstAcc;
    }


    public List<Accounts> getAllAccounts() {
        // Loads every row into a new object, in the order SQLite returns them, using the same
        // index mapping as retreiveAccount.
        List<Accounts> lstAcc= new ArrayList<>();
        DBVariables.SQLQuery="select * from Accounts";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(mCursor.moveToNext()){
            Accounts ac= new Accounts();
            ac.AccountId=mCursor.getString(0);
            ac.AccountString=mCursor.getString(1);
            ac.Tel1=mCursor.getString(2);
            ac.AccountType=mCursor.getInt(3);
            ac.ParentId=mCursor.getString(4);
            ac.ChRange=mCursor.getInt(5);
            ac.AccountTitle=mCursor.getInt(6);
            ac.NameLang1=mCursor.getString(7);
            ac.NameLang2=mCursor.getString(8);
            ac.Identity=mCursor.getString(9);
            ac.Passport=mCursor.getString(10);
            ac.Nickname=mCursor.getString(11);
            ac.SpecialId=mCursor.getString(12);
            ac.BirthDate=Date.valueOf(mCursor.getString(13));
            ac.Gmail=mCursor.getString(14);
            ac.Tel2=mCursor.getString(15);
            ac.Tel3=mCursor.getString(16);
            ac.Tel4=mCursor.getString(17);
            ac.NameTels=mCursor.getString(18);
            ac.WorkTime=mCursor.getString(19);
            ac.Email=mCursor.getString(20);
            ac.Address=mCursor.getInt(21);
            ac.AccountAddress=mCursor.getString(22);
            ac.NameNotes1=mCursor.getString(23);
            ac.NameNotes2=mCursor.getString(24);
            ac.TransType=mCursor.getString(25).charAt(0);
            ac.LastMoney=Date.valueOf(mCursor.getString(26));
            ac.LastZeroPoint=mCursor.getLong(27);
            ac.Days=mCursor.getString(28);
            ac.DefCurr=mCursor.getInt(29);
            ac.DefStore=mCursor.getInt(30);
            ac.DefPrc=mCursor.getInt(31);
            ac.DefTax=mCursor.getInt(32);
            ac.DefMin=mCursor.getInt(33);
            ac.DefSls=mCursor.getInt(34);
            ac.DefPrj=mCursor.getInt(35);
            ac.MaxMoney=mCursor.getDouble(36);
            ac.ReportNote=mCursor.getString(37);
            ac.VerifiedId=mCursor.getString(38);
            ac.BankDetails=mCursor.getString(39);
            ac.EmployeeId=mCursor.getString(40);
            ac.IsActive=mCursor.getString(41).charAt(0);
            lstAcc.add(ac);
        }
        mCursor.close();
        return lstAcc;
    }
    public List<String> getAllAccountsString() {
        List<String> lst= new ArrayList<>();
        // Returns names only, unsorted, with duplicates kept.
        DBVariables.SQLQuery="select AccountString from Accounts";
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }
    //Names sorted; the first name of each new initial letter is prefixed with "*".
    public static List<String> getContactListName() {
        List<String> lst= new ArrayList<>();
        DBVariables.SQLQuery="select AccountString from Accounts Order By AccountString";
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        // '-' is only a starting value, so a first name that itself begins with '-' gets no star.
        // Example: Adam, Ali, Bob give *Adam, Ali, *Bob. The default binary ordering puts
        // upper-case and lower-case initials in separate groups.
        char previousFirstChar = '-';
        while(tmp.moveToNext())
        {
            String tmpData = tmp.getString(0);
            // A stored empty name makes charAt(0) throw.
            if(tmpData.charAt(0)!=previousFirstChar) {
                previousFirstChar = tmpData.charAt(0);
                lst.add("*" + tmpData);
            }else{
                lst.add(tmpData);
            }
        }
        tmp.close();
        return lst;
    }
    public static List<String> getAllAccountsName(int accTypToIgnore, boolean accountDisplay) {
        List<String> lst= new ArrayList<>();
        String sql="select ";
        // With accountDisplay, each entry is SpecialId, a space, the AccountId (or *** when the id
        // contains AndVars.SEPD2), then SEPD2 and the name. For example, SpecialId S1, id 1001 and
        // name Cash give "S1 1001", then SEPD2, then "Cash". Without it, only the name is
        // returned.
        sql+=accountDisplay?" SpecialId || \" \" || (case when AccountId like \"%"+ AndVars.SEPD2+"%\" then \"***\" else AccountId end) || \""+AndVars.SEPD2 +"\" || ":" ";
        sql+=" AccountString from Accounts ";
        // A type of 0 means no filter, and any other value drops accounts of that type. The number
        // is spliced into the SQL, so rawQuery gets no arguments.
        String ignoredAccId = accTypToIgnore==0? "" :" WHERE AccountType != \""+accTypToIgnore+"\" ";
        sql+=ignoredAccId;
        sql+=" Order By AccountID";
        DBVariables.SQLQuery=sql;
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }
    public static List<String> getAllAccountsNametabs(boolean isAcc, String accParent) {
        List<String> lst= new ArrayList<>();
        String sql="select AccountId || \"|\" || AccountString from Accounts";
        // When isAcc is true, only type 2 accounts are kept; when false, every other type is kept.
        // Each entry is the id and the name joined by "|".
        sql+=" WHERE AccountType "+(isAcc?"":"!")+"= \"2\" ";
        if(!accParent.isEmpty()){
            sql+=" AND parentid = ? ";
        }
        sql+=" Order By AccountID";
        DBVariables.SQLQuery=sql;
        // The argument array is non-null exactly when the parent clause was added, which keeps the
        // single ? and its value in step.
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,accParent.isEmpty()?null:bindArgs(accParent));
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }
    public static List<String> getAllAccountsNameParent(boolean accNum) {
        List<String> lst= new ArrayList<>();
        String sql="select ";
        // Uses the same display format as getAllAccountsName, but limited to type 2 accounts and
        // ordered by id.
        sql+=accNum?" SpecialId || \" \" || (case when AccountId like \"%"+ AndVars.SEPD2+"%\" then \"***\" else AccountId end) || \""+AndVars.SEPD2 +"\" || ":" ";
        sql+=" AccountString  from Accounts ";
        sql+=" WHERE AccountType = \"2\"";
        sql+=" Order By AccountID";
        DBVariables.SQLQuery=sql;
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }
    public static List<String> getAllAccountsName(int accTypToIgnore, boolean accountNum, String accId) {
        List<String> lst= new ArrayList<>();
        String sql="select ";
        sql+=accountNum?" SpecialId || \" \" || (case when AccountId like \"%"+ AndVars.SEPD2+"%\" then \"***\" else AccountId end) || \""+AndVars.SEPD2 +"\" || ":" ";
        sql+=" AccountString from Accounts ";
        // The accId exclusion is only added inside the type filter, so with accTypToIgnore 0 the
        // accId has no effect.
        String ignoredAccId = accTypToIgnore==0? "" :" WHERE AccountType != \""+accTypToIgnore+"\" "+(accId.isEmpty()?"":" AND accountid != ? ")+" ";
        sql+=ignoredAccId;
        sql+=" Order By AccountID";
        DBVariables.SQLQuery=sql;
        // Arguments are passed only when both the type filter and the accId clause exist, matching
        // the one ? the SQL then contains.
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,(accTypToIgnore==0 || accId.isEmpty())?null:bindArgs(accId));
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }
    public List<String> AccountsStringSearcher(String wrd) {
        List<String> lst= new ArrayList<>();
        // Matches wrd anywhere in the id or the name. Any % or _ inside wrd acts as a LIKE
        // wildcard, and SQLite's LIKE ignores ASCII case.
        DBVariables.SQLQuery="select AccountString from Accounts where AccountId Like ? OR AccountString Like ?";
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs("%"+wrd+"%", "%"+wrd+"%"));
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }

    //Every word must appear in the id, or every word in the name; at most 10 results.
    public static ArrayList<String> AccountsStringSearcherTest(int type, boolean acNbr, String wrd, String accId) {
        ArrayList<String> lst = new ArrayList<>();
        // Splitting on single spaces leaves empty pieces where spaces repeat, and those are
        // skipped. Each kept word passes through Functions.StringChange before use.
        String[] usr_WRD= wrd.split(" ");
        String orIdClause = "";
        String orNmClause = "";
        List<String> idArgs = new ArrayList<>();
        List<String> nmArgs = new ArrayList<>();

        for(int i=0; i<usr_WRD.length;i++){
            if(!usr_WRD[i].equals("")) {
                String tmpWrd= Functions.StringChange(usr_WRD[i]).trim();
                if(tmpWrd!=""){
                    // Each word adds one AND condition for the id and one for the name. The
                    // patterns are kept in two lists so the id arguments can be bound before the
                    // name arguments.
                    orIdClause+=" AccountId Like ? AND ";
                    orNmClause+=" AccountString Like ? AND ";
                    idArgs.add("%"+tmpWrd+"%");
                    nmArgs.add("%"+tmpWrd+"%");
                }
            }
        }
        if(orIdClause=="")
            return lst;
        // Cutting four characters removes the final "AND " from each clause. Example: wrd "ab cd"
        // gives (AccountId Like ? AND AccountId Like ? OR AccountString Like ? AND AccountString
        // Like ?), and because AND binds tighter than OR, the two groups are tested separately.
        String ac_Nme=" ("+orIdClause.substring(0,orIdClause.length()-4)+" OR "+orNmClause.substring(0,orNmClause.length()-4)+" )";
        String sql="SELECT ";
        sql+=acNbr?" SpecialId || \" \" || (case when AccountId like \"%"+ AndVars.SEPD2+"%\" then \"***\" else AccountId end) || \""+AndVars.SEPD2 +"\" || ":" ";
        sql+=" AccountString FROM Accounts  WHERE "+ac_Nme;
        // A type of 0 turns off both the type filter and the accId exclusion, as in
        // getAllAccountsName.
        sql += type==0? "" :" AND AccountType != \""+type+"\" "+(accId.isEmpty()?"":" AND accountid != ? ")+" ";
        // Rows are sorted by AccountId text before the limit applies, so the first ten ids in that
        // order are kept.
        sql+=" ORDER BY AccountId LIMIT 10;";
        // The argument order follows the placeholders: id patterns, then name patterns, then accId
        // only when its clause was added.
        List<String> queryArgs = new ArrayList<>(idArgs);
        queryArgs.addAll(nmArgs);
        if(type!=0 && !accId.isEmpty())
            queryArgs.add(accId);
        DBVariables.SQLQuery=sql;
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,queryArgs.toArray(new String[0]));
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0));
        }
        tmp.close();
        return lst;
    }


    public static ArrayList<String> getOrderOneItemAccount(){
        ArrayList<String> lst= new ArrayList<>();
        // Each entry is the name, AndVars.SEPD2 and the id, for every account whose type is not 2,
        // sorted by name. Splitting an entry on SEPD2 gives the id back.
        DBVariables.SQLQuery="select AccountString,AccountId from Accounts where accounttype != \"2\" Order By AccountString;";
        Cursor tmp= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(tmp.moveToNext())
        {
            lst.add(tmp.getString(0)+AndVars.SEPD2+tmp.getString(1));
        }
        tmp.close();
        return lst;
    }

    public static String RetreiveAccountParentID(String accountId) {
        // Gives the empty string when the id is unknown. A row written by Insert with ParentId
        // unset holds the text "null" here.
        DBVariables.SQLQuery="Select ParentId FROM accounts WHERE AccountId = ? LIMIT 1;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(accountId));
        String re="";
        if(mCursor.moveToNext()){
            re=mCursor.getString(0);
        }
        mCursor.close();
        return re;
    }
    public static char RetreiveisActive(String accountId) {
        DBVariables.SQLQuery="Select isActive FROM accounts WHERE AccountId = ? LIMIT 1;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,bindArgs(accountId));
        // Starts as 'Y', so an unknown id reads as an active account.
        char re='Y';
        if(mCursor.moveToNext()){
            re=mCursor.getString(0).charAt(0);
        }
        mCursor.close();
        return re;
    }
    //True when the account has a max money set and its balance plus value exceeds it.
    public static boolean ExceedMaxValue(String accountId, String value){
        double currentMoney = 0;
        try {
            // The last line from Money.Account_Money is taken as the balance: its final character
            // is the sign marker, its last two characters are removed, and the rest is parsed. For
            // a line "250 -", the text "250" is parsed and the result is negated. Any exception,
            // such as an empty list, leaves the balance at 0.
            List<String> lstMny = Money.Account_Money(accountId, "", "");
            String tmp = lstMny.get(lstMny.size() - 1);
            char accType = tmp.charAt(tmp.length() - 1);
            tmp = tmp.substring(0, tmp.length() - 2).trim();
            currentMoney = Functions.DoubleTryParse(tmp);
            if (accType == '-') {
                currentMoney *= -1;
            }
        }catch (Exception e){
        }
        // The sum is computed in Java and spliced into the SQL. Example: MaxMoney 1000, balance
        // 800 and value "300" give 1000 < 1100, so true. value must parse as a double, because
        // Double.parseDouble sits outside any try and a NumberFormatException reaches the caller.
        DBVariables.SQLQuery=" SELECT CASE WHEN ac.maxmoney = 0 THEN FALSE ELSE ac.maxmoney < "+(currentMoney+Double.parseDouble(value))+" END "
                +" FROM accounts  AS ac LEFT JOIN moneydet AS m ON m.theaccountid = ac.accountid "
                +" WHERE ac.accountid = ?; ";
        Cursor mCursor=null;
        try {
            mCursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, bindArgs(accountId));
            if (mCursor.moveToNext()) {
                if (mCursor.getInt(0) == 1)
                    return true;
            }
        }catch (Exception ex){
            // Query errors are logged and reported as false.
            Log.i("ee",ex.getMessage());
        }finally {
            if (mCursor != null)
                mCursor.close();
        }
        return false;
    }

    public static List<Accounts> ExportAccountsNew() {
        List<Accounts> lstAcc= new ArrayList<>();
        // SQLite's LIKE ignores ASCII case, so ids starting with a lower-case a are included too.
        // The rows are mapped by the same indexes as retreiveAccount.
        DBVariables.SQLQuery="select * from Accounts where accountid like \"A%\" ";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        while(mCursor.moveToNext()){
            Accounts ac= new Accounts();
            ac.AccountId=mCursor.getString(0);
            ac.AccountString=mCursor.getString(1);
            ac.Tel1=mCursor.getString(2);
            ac.AccountType=mCursor.getInt(3);
            ac.ParentId=mCursor.getString(4);
            ac.ChRange=mCursor.getInt(5);
            ac.AccountTitle=mCursor.getInt(6);
            ac.NameLang1=mCursor.getString(7);
            ac.NameLang2=mCursor.getString(8);
            ac.Identity=mCursor.getString(9);
            ac.Passport=mCursor.getString(10);
            ac.Nickname=mCursor.getString(11);
            ac.SpecialId=mCursor.getString(12);
            ac.BirthDate=Date.valueOf(mCursor.getString(13));
            ac.Gmail=mCursor.getString(14);
            ac.Tel2=mCursor.getString(15);
            ac.Tel3=mCursor.getString(16);
            ac.Tel4=mCursor.getString(17);
            ac.NameTels=mCursor.getString(18);
            ac.WorkTime=mCursor.getString(19);
            ac.Email=mCursor.getString(20);
            ac.Address=mCursor.getInt(21);
            ac.AccountAddress=mCursor.getString(22);
            ac.NameNotes1=mCursor.getString(23);
            ac.NameNotes2=mCursor.getString(24);
            ac.TransType=mCursor.getString(25).charAt(0);
            ac.LastMoney=Date.valueOf(mCursor.getString(26));
            ac.LastZeroPoint=mCursor.getLong(27);
            ac.Days=mCursor.getString(28);
            ac.DefCurr=mCursor.getInt(29);
            ac.DefStore=mCursor.getInt(30);
            ac.DefPrc=mCursor.getInt(31);
            ac.DefTax=mCursor.getInt(32);
            ac.DefMin=mCursor.getInt(33);
            ac.DefSls=mCursor.getInt(34);
            ac.DefPrj=mCursor.getInt(35);
            ac.MaxMoney=mCursor.getDouble(36);
            ac.ReportNote=mCursor.getString(37);
            ac.VerifiedId=mCursor.getString(38);
            ac.BankDetails=mCursor.getString(39);
            ac.EmployeeId=mCursor.getString(40);
            ac.IsActive=mCursor.getString(41).charAt(0);
            lstAcc.add(ac);
        }
        mCursor.close();
        return lstAcc;
    }
    public static String ExportAccounts() {
        // Uses the same A-prefix filter, but turns each row into a JSON object keyed by column
        // name. Every value is read through getString, so numbers and dates come out as text. Any
        // exception from put is ignored, leaving that key out.
        DBVariables.SQLQuery="select * from accounts where accountid like \"A%\" ;";
        Cursor mCursor= DBVariables.database.rawQuery(DBVariables.SQLQuery,null);
        JSONArray jar = new JSONArray();   // an outter Array...
        while(mCursor.moveToNext()){
            JSONObject mJSONObject=new JSONObject();
            for(int index = 0; index<mCursor.getColumnCount(); index++){
                try {
                    mJSONObject.put(mCursor.getColumnName(index), mCursor.getString(index));
                }catch (Exception exc){
                }
            }
            jar.put(mJSONObject);
        }
        mCursor.close();
        return jar.toString();
    }

}
