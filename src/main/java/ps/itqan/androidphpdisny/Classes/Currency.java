/*
 * Keeps currencies in the SQLite table Currency, where each row holds an auto-incremented id, a
 * name and a rate. Instance methods write or load one row through this object's fields, and static
 * methods delete rows, list all rows or look up a single column by id. Every statement goes
 * through the shared DBVariables.SQLQuery and DBVariables.database. Most methods catch exceptions
 * and return false, 0.0 or "" instead of throwing.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class Currency {

    public long CurrID;
    public String CurrString = "";
    /**
     * A new currency defaults to a rate of 1.0.
     */
    public double CurrVal = 1.0;

    public static final String DATABASE_CREATE = "create table IF NOT EXISTS Currency (" +
            "CurrID INTEGER PRIMARY KEY AUTOINCREMENT " +
            ",CurrString text not null" +
            ",CurrVal REAL " +
            ");";

    /**
     * AUTOINCREMENT assigns CurrID, which is then read back from the last inserted row. Any SQL
     * error returns false and leaves CurrID unchanged.
     */
    public boolean insert() {

        DBVariables.SQLQuery = "INSERT INTO Currency(CurrString,CurrVal) VALUES (?,?);";

        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.CurrString), String.valueOf(this.CurrVal)});
            this.CurrID = MySqlGlobal.LastInsertId();
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Inserts with an explicit id and then rereads CurrID from the last insert, which is that same
     * id. A duplicate id breaks the primary key, so it returns false.
     */
    public boolean insertWithid() {

        DBVariables.SQLQuery = "INSERT INTO Currency(CurrID,CurrString,CurrVal) VALUES (?,?,?);";

        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.CurrID), String.valueOf(this.CurrString), String.valueOf(this.CurrVal)});
            this.CurrID = MySqlGlobal.LastInsertId();
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Returns true even when no row has this CurrID.
     */
    public boolean update() {

        DBVariables.SQLQuery = "UPDATE Currency SET  CurrString = ?, CurrVal = ? WHERE CurrID = ? ;";

        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.CurrString), String.valueOf(this.CurrVal), String.valueOf(this.CurrID)});
            return true;
        }
        catch(Exception ex) {
            return false;
        }


    }

    /**
     * Loads the row into this object and reports whether one was found. CurrID is unique, so the
     * loop runs at most once. If a column read fails, the fields are reset to 0, "" and 0.0, and
     * the cursor is closed before the method returns false.
     */
    public boolean retrieveCurrency(String CurrID){

        DBVariables.SQLQuery = "select  * from Currency WHERE CurrID = ? ; ";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(CurrID)});

        while (cursor.moveToNext()) {
            try {

                this.CurrID= cursor.getLong(0);
                this.CurrString= cursor.getString(1);
                this.CurrVal= cursor.getDouble(2);

            }catch (Exception ex)
            {
                this.CurrID=0;this.CurrVal=0.0;this.CurrString="";
                cursor.close();
                return false;
            }

        }

        // The row count must be read before the cursor is closed.
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public static boolean DeleteById(String CurrId){

        DBVariables.SQLQuery= "DELETE FROM Currency WHERE CurrID = ? ; ";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(CurrId)});
            return true;
        }
        catch(Exception ex)
        { return false; }

    }

    public static boolean DeleteAll(){

        DBVariables.SQLQuery= "DELETE from Currency; ";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            // VACUUM rebuilds the file to reclaim the freed space. It does not reset the
            // AUTOINCREMENT counter, so new rows continue from the highest id used before.
            DBVariables.database.execSQL("VACUUM; ");
            return true;
        }
        catch(Exception ex)
        { return false; }

    }

    /**
     * Returns 0.0 both when the id is missing and when the read fails, so callers cannot tell
     * those cases apart from a stored rate of 0.
     */
    public static double retrieveCurrVal(String Currid){

        DBVariables.SQLQuery = "select  CurrVal from Currency WHERE CurrID = ? ; ";
double t = 0.0;
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(Currid)});

        while (cursor.moveToNext()) {
            try {

                t = cursor.getDouble(0);
            }catch (Exception ex)
            {
                t = 0.0;
            }

        }

        cursor.close();
        return t;
    }

    /**
     * Returns "" when no currency has the id.
     */
    public static String retrieveCurrStringByID(String Currid){

        DBVariables.SQLQuery = "select  CurrString from Currency WHERE CurrID = ? ; ";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(Currid)});

        String t = "";

        while (cursor.moveToNext()) {
            try {

                t = cursor.getString(0);
            }catch (Exception ex)
            {
                t = "";
            }

        }

        cursor.close();
        return t;
    }

    /**
     * Runs the same lookup as retrieveCurrStringByID and does not read or change this object's
     * fields.
     */
    public String retrieveCurrString(String Currid){

        DBVariables.SQLQuery = "select  CurrString from Currency WHERE CurrID = ? ; ";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(Currid)});

        String t = "";

        while (cursor.moveToNext()) {
            try {

                t = cursor.getString(0);

            }catch (Exception ex)
            {
                t = "";
            }

        }

        cursor.close();
        return t;
    }

    /**
     * Returns the rows in ascending id order and skips any row whose columns fail to read.
     */
    public static ArrayList<Currency> GetAll(){

        ArrayList<Currency> list = new ArrayList<>();

        DBVariables.SQLQuery = "select  * from Currency Order By CurrID ASC ";


        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);


        while (cursor.moveToNext()) {
            Currency s = new Currency();
            try {

                s.CurrID= cursor.getLong(0);
                s.CurrString= cursor.getString(1);
                s.CurrVal= cursor.getDouble(2);
                list.add(s);
            }catch (Exception ex)
            {}

        }

        cursor.close();
        return list;
    }

}
