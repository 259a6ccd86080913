/*
 * Keeps privilege values in a local SQLite table, where each row is keyed by the pair of privilege
 * id and category id. Insert writes or overwrites the row for the object's fields, DeleteAll
 * empties the table, and retreivePrivilege looks a value up by privilege id alone. Every statement
 * runs on the shared DBVariables.database and leaves its text in DBVariables.SQLQuery.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class Privileges {
    public String PrivilegeId = "";
    public long theCategoryId = 0;
    public String PrivilegeDesc = "";
    public String PrivilegeVal = "";

    /**
     * REPLACE first deletes any row with the same PrivilegeId and theCategoryId, so saving one
     * pair twice leaves a single row holding the latest value.
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "Replace INTO Privileges(PrivilegeId, theCategoryId,PrivilegeVal, PrivilegeDesc) VALUES (" +
                "?,?,?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.PrivilegeId), this.theCategoryId, String.valueOf(this.PrivilegeVal), String.valueOf(this.PrivilegeDesc)});
        return true;
    }

    public static Boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From Privileges;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * The category is not part of the lookup, so when an id exists under several categories the
     * first row the cursor yields wins. An unknown id gives an empty string.
     */
    public static String retreivePrivilege(String PrivilegeId) {
        DBVariables.SQLQuery = "Select PrivilegeVal from privileges WHERE PrivilegeId = '" + PrivilegeId + "';";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        String res = "";

        if (cursor.moveToNext()) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    public static final String DATABASE_CREATE = "" +
            "CREATE TABLE IF NOT EXISTS Privileges(" +
            "PrivilegeId VARCHAR(30)," +
            "theCategoryId INTEGER," +
            "PrivilegeVal VARCHAR(50)," +
            "PrivilegeDesc VARCHAR(100)," +
            "PRIMARY KEY(" +
            "PrivilegeId," +
            "theCategoryId));";
}
