/*
 * Maps one row of the users table to this object and back, using SQL over the shared
 * DBVariables.database connection. The instance methods Insert, InsertWithUserId and update write
 * every field as bound parameters, and retreiveUser fills the fields back by column position. The
 * static helpers list the user names and look up a user by name and password. Every method first
 * overwrites the shared DBVariables.SQLQuery string and then runs it, so that value only reflects
 * the most recent call.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.sql.Date;
import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.Functions;

public class Users {

    /**
     * Set by Insert from the database, or by retreiveUser; InsertWithUserId and update use it as
     * the row key.
     */
    public long UserId;
    public String UserString;
    public char isActive = 'Y';
    public String UserPassword = "";
    public String AUserPassword = "";
    /**
     * Starts as the current date so a new user has a value before anything is loaded.
     */
    public Date LastDate = Functions.DateTimeNowDate();
    public String LastPlace = "-";
    public String UserPriv = "Admin";
    public String UserTen = "Admin";
    public String DefStore = "0";
    public String DefProject = "0";
    public String DefCurrency = "0";
    public String DefResource = "0";
    public String DefMoneyBox = "0";
    public String DefCheckInBox = "0";
    public String DefDiscountInBox = "0";
    public String DefCheckOutBox = "0";
    public String DefDiscountOutBox = "0";
    public String DefBuyBox = "0";
    public String DefSellBox = "0";
    public String DefCapitalAcc = "0";
    public String DefMExchAcc = "0";
    public String MinPriceList = "1";
    public String BankAcc = "0";
    public long theCategoryId;
    public String ItemsRoot = "0";

    /**
     * Returns true whenever the insert runs; unlike the other writers it does not catch
     * exceptions, so a failed insert throws to the caller.
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO users(UserString, UserPassword, AUserPassword, LastDate, LastPlace, UserPriv, UserTen," +
                "DefStore,DefProject,DefCurrency,DefResource,DefMoneyBox,DefCheckInBox,DefCheckOutBox,DefDiscountInBox," +
                "DefDiscountOutBox,DefBuyBox,DefSellBox,DefCapitalAcc,DefMExchAcc,MinPriceList,BankAcc,theCategoryID,ItemsRoot, isActive) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        // The 25 arguments must stay in the same order as the column list above, including
        // DefCheckOutBox before DefDiscountInBox. Android binds values that are not numbers, byte
        // arrays or booleans through toString(), so LastDate is stored as yyyy-mm-dd text and
        // isActive as one character.
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                UserString, UserPassword, AUserPassword, LastDate, LastPlace, UserPriv,
                UserTen, DefStore, DefProject, DefCurrency, DefResource, DefMoneyBox, DefCheckInBox,
                DefCheckOutBox, DefDiscountInBox, DefDiscountOutBox, DefBuyBox, DefSellBox, DefCapitalAcc, DefMExchAcc,
                MinPriceList, BankAcc, String.valueOf(theCategoryId), ItemsRoot, isActive});
        // UserId comes from whatever id MySqlGlobal.LastInsertId() reports, so it must be read
        // straight after this insert.
        UserId = MySqlGlobal.LastInsertId();
        return true;
    }


    /**
     * Same as Insert but writes the caller's UserId instead of taking one from the database; any
     * SQL error, such as an id that already exists, gives false.
     */
    public Boolean InsertWithUserId() {

        DBVariables.SQLQuery = "INSERT INTO users(UserId,UserString, UserPassword, AUserPassword, LastDate, LastPlace, UserPriv, UserTen," +
                "DefStore,DefProject,DefCurrency,DefResource,DefMoneyBox,DefCheckInBox,DefCheckOutBox,DefDiscountInBox," +
                "DefDiscountOutBox,DefBuyBox,DefSellBox,DefCapitalAcc,DefMExchAcc,MinPriceList,BankAcc,theCategoryID,ItemsRoot, isActive) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                    String.valueOf(UserId), UserString, UserPassword, AUserPassword, LastDate, LastPlace, UserPriv,
                    UserTen, DefStore, DefProject, DefCurrency, DefResource, DefMoneyBox, DefCheckInBox,
                    DefCheckOutBox, DefDiscountInBox, DefDiscountOutBox, DefBuyBox, DefSellBox, DefCapitalAcc, DefMExchAcc,
                    MinPriceList, BankAcc, String.valueOf(theCategoryId), ItemsRoot, isActive});
        }catch (Exception exp){
            return false;
        }
        return true;
    }

    /**
     * Returns true even when no row has this UserId, because execSQL does not report how many rows
     * changed; only an exception gives false.
     */
    public Boolean update() {

        DBVariables.SQLQuery = "UPDATE users set UserString = ?, UserPassword = ?, AUserPassword = ?, " +
                "LastDate = ?, LastPlace = ?, UserPriv = ?, UserTen = ?," +
                "DefStore = ?,DefProject = ?,DefCurrency = ?,DefResource = ?," +
                "DefMoneyBox = ?,DefCheckInBox = ?,DefCheckOutBox = ?," +
                "DefDiscountInBox = ?,DefDiscountOutBox = ?,DefBuyBox = ?," +
                "DefSellBox = ?,DefCapitalAcc = ?,DefMExchAcc = ?,MinPriceList =?," +
                "BankAcc = ?,theCategoryID = ?,ItemsRoot = ?, isActive = ? WHERE userid = ?; ";

        try {
            // The WHERE key is the last argument, after the 25 column values.
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                    UserString, UserPassword, AUserPassword,
                    LastDate, LastPlace, UserPriv, UserTen,
                    DefStore, DefProject, DefCurrency, DefResource,
                    DefMoneyBox, DefCheckInBox, DefCheckOutBox,
                    DefDiscountInBox, DefDiscountOutBox, DefBuyBox,
                    DefSellBox, DefCapitalAcc, DefMExchAcc, MinPriceList,
                    BankAcc, String.valueOf(theCategoryId), ItemsRoot, isActive, String.valueOf(UserId)});
        }catch (Exception exp){
            return false;
        }
        return true;
    }

    /**
     * Fills the fields by column index 0 to 25, so it relies on the table keeping the column order
     * in DATABASE_CREATE. If no row matches, the loop never runs and every field keeps its current
     * value.
     */
    public void retreiveUser(String UserId){
        DBVariables.SQLQuery = "Select * From users WHERE UserId = ? limit 1;";
        Cursor cur = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(UserId)});
        while (cur.moveToNext()) {
            this.UserId = cur.getLong(0);
            this.UserString = cur.getString(1);
            this.UserPassword = cur.getString(2);
            this.AUserPassword = cur.getString(3);
            try {
                // java.sql.Date.valueOf accepts only yyyy-mm-dd text and throws on anything else,
                // including a null column.
                this.LastDate = Date.valueOf(cur.getString(4));
            }
            catch (Exception exp){
                // keep the previous date when the stored value can't be parsed
            }
            this.LastPlace = cur.getString(5);
            this.UserPriv = cur.getString(6);
            this.UserTen = cur.getString(7);
            this.DefStore = cur.getString(8);
            this.DefProject = cur.getString(9);
            this.DefCurrency = cur.getString(10);
            this.DefResource = cur.getString(11);
            this.DefMoneyBox = cur.getString(12);
            this.DefCheckInBox = cur.getString(13);
            this.DefCheckOutBox = cur.getString(14);
            this.DefDiscountInBox = cur.getString(15);
            this.DefDiscountOutBox = cur.getString(16);
            this.DefBuyBox = cur.getString(17);
            this.DefSellBox = cur.getString(18);
            this.DefCapitalAcc = cur.getString(19);
            this.DefMExchAcc = cur.getString(20);
            this.MinPriceList = cur.getString(21);
            this.BankAcc = cur.getString(22);
            this.theCategoryId = cur.getLong(23);
            this.ItemsRoot = cur.getString(24);
            // Takes only the first character, so the stored value must be non-empty.
            this.isActive = cur.getString(25).charAt(0);
        }
        cur.close();
    }

    /**
     * Returns the names in user id order, or an empty list when the table has no rows.
     */
    public static ArrayList<String> getAllUsersString(){
        ArrayList<String> result = new ArrayList<>();

        DBVariables.SQLQuery = "Select UserString from users order by userid;";
        Cursor cur = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        while (cur.moveToNext())
            result. add(cur.getString(0));
        cur.close();
        return result;
    }

    /**
     * Returns the first column of the first matching row, the UserId, as text. When no row
     * matches, simpleQueryForString throws and the method returns an empty string, as it does for
     * any other error.
     */
    public static String CheckUser(String UserString, String UserPassword){
        SQLiteStatement sql = null;
        try {
            DBVariables.SQLQuery = "Select * From users WHERE UserString = ? and UserPassword = ?;";
            sql = DBVariables.database.compileStatement(DBVariables.SQLQuery);
            sql.bindString(1, UserString);
            sql.bindString(2, UserPassword);

            return sql.simpleQueryForString();
        }catch(Exception exp){
            return "";
        }finally {
            // Closing in finally releases the compiled statement on both the success path and the
            // error path.
            if (sql != null) sql.close();
        }
    }

    /**
     * The column order here sets the indices that retreiveUser reads, so columns must only be
     * added at the end.
     */
    public static final String DATABASE_CREATE="CREATE TABLE IF NOT EXISTS Users (" +
            "UserId INT AUTO_INCREMENT," +
            "UserString VARCHAR(100)," +
            "UserPassword VARCHAR(100)," +
            "AUserPassword VARCHAR(100)," +
            "LastDate DATETIME," +
            "LastPlace VARCHAR(100)," +
            "UserPriv VARCHAR(1000)," +
            "UserTen VARCHAR(100)," +
            "DefStore VARCHAR(30)," +
            "DefProject VARCHAR(30)," +
            "DefCurrency VARCHAR(30)," +
            "DefResource VARCHAR(30)," +
            "DefMoneyBox VARCHAR(30)," +
            "DefCheckInBox VARCHAR(30)," +
            "DefCheckOutBox VARCHAR(30)," +
            "DefDiscountInBox VARCHAR(30)," +
            "DefDiscountOutBox VARCHAR(30)," +
            "DefBuyBox VARCHAR(30)," +
            "DefSellBox VARCHAR(30)," +
            "DefCapitalAcc VARCHAR(30)," +
            "DefMExchAcc VARCHAR(30)," +
            "MinPriceList VARCHAR(30)," +
            "BankAcc VARCHAR(30)," +
            "theCategoryId BIGINT," +
            "ItemsRoot VARCHAR(30)," +
            "isActive VARCHAR(1)," +
            "PRIMARY KEY(UserId));";

}
