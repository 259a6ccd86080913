/*
 * Maps rows of the local Resources table to objects that carry thirteen data columns besides the
 * id. Insert, InsertWithId and Update write every column from the public fields, binding them as
 * parameters in the same order as the column list. Two static lookups translate between ResourceId
 * and ResourceString, and getAllResourcesName lists every name. All access goes through the shared
 * DBVariables.database, and each call overwrites the shared DBVariables.SQLQuery text.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class Resources {

    public int ResourceId;
    public String ResourceString = "";
    public String ResourceF1 = "";
    public String ResourceF2 = "";
    public String ResourceF3 = "";
    public String ResourceF4 = "";
    public String ResourceF5 = "";
    public String ResourceF6 = "";
    public String ResourceF7 = "";
    public String ResourceType = "";
    public String ResourceAcc = "";
    public String ResourceItem = "";
    public int ResourceProject;
    /**
     * Stored as a one-character string through String.valueOf, which matches the VARCHAR(1)
     * column; a new object counts as active.
     */
    public char isActive = 'Y';

    /**
     * ResourceAcc and ResourceItem start as the text "0" instead of the empty string from their
     * declarations, and ResourceProject starts at 0.
     */
    public Resources() {
        ResourceProject = 0;
        ResourceItem = "0";
        ResourceAcc = "0";
    }

    /**
     * ResourceId is left out of the column list. Because the column is declared INTEGER and is the
     * single primary key, SQLite assigns it from the row id, and the new value is then read back
     * into ResourceId as an int.
     */
    public boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO Resources(" +
                "ResourceString," +
                "ResourceF1," +
                "ResourceF2," +
                "ResourceF3," +
                "ResourceF4," +
                "ResourceF5," +
                "ResourceF6," +
                "ResourceF7," +
                "ResourceType," +
                "ResourceAcc," +
                "ResourceItem," +
                "ResourceProject," +
                "isActive) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.ResourceString), String.valueOf(this.ResourceF1), String.valueOf(this.ResourceF2),
                String.valueOf(this.ResourceF3), String.valueOf(this.ResourceF4), String.valueOf(this.ResourceF5),
                String.valueOf(this.ResourceF6), String.valueOf(this.ResourceF7), String.valueOf(this.ResourceType),
                String.valueOf(this.ResourceAcc), String.valueOf(this.ResourceItem), this.ResourceProject, String.valueOf(this.isActive)});
        this.ResourceId = (int) MySqlGlobal.LastInsertId();
        return true;

    }

    /**
     * Used when the id is known in advance. If ResourceId already exists, or execSQL fails for any
     * other reason, the exception is swallowed and false is returned instead of true.
     */
    public boolean InsertWithId() {
        DBVariables.SQLQuery = "INSERT INTO Resources(" +
                "ResourceId," +
                "ResourceString," +
                "ResourceF1," +
                "ResourceF2," +
                "ResourceF3," +
                "ResourceF4," +
                "ResourceF5," +
                "ResourceF6," +
                "ResourceF7," +
                "ResourceType," +
                "ResourceAcc," +
                "ResourceItem," +
                "ResourceProject," +
                "isActive) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{this.ResourceId,
                    String.valueOf(this.ResourceString), String.valueOf(this.ResourceF1), String.valueOf(this.ResourceF2),
                    String.valueOf(this.ResourceF3), String.valueOf(this.ResourceF4), String.valueOf(this.ResourceF5),
                    String.valueOf(this.ResourceF6), String.valueOf(this.ResourceF7), String.valueOf(this.ResourceType),
                    String.valueOf(this.ResourceAcc), String.valueOf(this.ResourceItem), this.ResourceProject, String.valueOf(this.isActive)});
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Every column except ResourceId is overwritten, so fields left at their defaults replace the
     * stored values. ResourceId is bound last because its placeholder sits in the WHERE clause,
     * after the thirteen SET placeholders.
     */
    public boolean Update() {
        DBVariables.SQLQuery = "UPDATE Resources SET" +
                "  ResourceString = ?" +
                ",  ResourceF1 = ?" +
                ",  ResourceF2 = ?" +
                ",  ResourceF3 = ?" +
                ",  ResourceF4 = ?" +
                ",  ResourceF5 = ?" +
                ",  ResourceF6 = ?" +
                ",  ResourceF7 = ?" +
                ",  ResourceType = ?" +
                ",  ResourceAcc = ?" +
                ",  ResourceItem = ?" +
                ",  ResourceProject = ?" +
                ",  isActive = ?" +
                "  WHERE ResourceId = ? ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.ResourceString), String.valueOf(this.ResourceF1), String.valueOf(this.ResourceF2),
                String.valueOf(this.ResourceF3), String.valueOf(this.ResourceF4), String.valueOf(this.ResourceF5),
                String.valueOf(this.ResourceF6), String.valueOf(this.ResourceF7), String.valueOf(this.ResourceType),
                String.valueOf(this.ResourceAcc), String.valueOf(this.ResourceItem), this.ResourceProject, String.valueOf(this.isActive), this.ResourceId});
        return true;

    }

    /**
     * Despite the parameter name, the match is on ResourceString: for a row (5, "Cash"), the call
     * with "Cash" returns "5". No match gives an empty string, and when names repeat only the
     * first row from the cursor is returned.
     */
    public static String getResourceIdByAccString(String AccString) {
        DBVariables.SQLQuery = "Select ResourceId " +
                "From Resources" +
                " WHERE ResourceString = ?;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(AccString)});
        String res;
        if (cursor.moveToNext()) {
            res = cursor.getString(0);
            cursor.close();
            return res;
        }

        cursor.close();
        return "";
    }

    /**
     * Works the other way from getResourceIdByAccString: the id text is compared against the
     * integer key, and the first ResourceString found is returned, or an empty string when the id
     * is unknown.
     */
    public static String getResourceString(String ResourceId) {
        DBVariables.SQLQuery = "Select ResourceString " +
                "From Resources" +
                " WHERE ResourceId = '" + ResourceId + "';";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        String res = "";
        if (cursor.moveToNext()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    /**
     * Returns the names in cursor order, since there is no ordering clause. An empty table yields
     * an empty list, not null.
     */
    public static List<String> getAllResourcesName() {
        List<String> result = new ArrayList<>();
        DBVariables.SQLQuery = "select ResourceString from Resources;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        return result;
    }

    /**
     * PRIMARY KEY(ResourceID) refers to the ResourceId column, because SQLite matches column names
     * without regard to case.
     */
    public static final String DATABASE_CREATE = "" +
            "CREATE TABLE IF NOT EXISTS Resources(" +
            "ResourceId INTEGER," +
            "ResourceString VARCHAR(50)," +
            "ResourceF1 VARCHAR(50)," +
            "ResourceF2 VARCHAR(50)," +
            "ResourceF3 VARCHAR(50)," +
            "ResourceF4 VARCHAR(50)," +
            "ResourceF5 VARCHAR(50)," +
            "ResourceF6 VARCHAR(50)," +
            "ResourceF7 VARCHAR(50)," +
            "ResourceType VARCHAR(50)," +
            "ResourceAcc VARCHAR(30)," +
            "ResourceItem VARCHAR(30)," +
            "ResourceProject INT," +
            "isActive VARCHAR(1)," +
            "PRIMARY KEY(ResourceID));";

}
