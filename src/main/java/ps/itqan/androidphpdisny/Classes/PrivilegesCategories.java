/*
 * Stores privilege categories, each an integer id and a label, in a local SQLite table. Insert
 * lets the database pick the id and copies it back into CategoryID, and InsertWithId keeps a given
 * id. Update rewrites the label of the row with the object's id, and DeleteAll clears the table.
 */
package ps.itqan.androidphpdisny.Classes;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class PrivilegesCategories {
    public long CategoryID = 0;
    public String CategoryString = "";

    /**
     * CategoryID is declared INTEGER and is the only primary key column, so SQLite fills it from
     * the row id when it is left out. The new value is then read back through
     * MySqlGlobal.LastInsertId().
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO PrivilegesCategories(" +
                "CategoryString) VALUES (?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.CategoryString)});
        this.CategoryID = MySqlGlobal.LastInsertId();
        return true;

    }

    /**
     * A CategoryID that is already in the table makes execSQL throw, and the exception is not
     * caught here.
     */
    public Boolean InsertWithId() {
        DBVariables.SQLQuery = "INSERT INTO PrivilegesCategories(" +
                "CategoryID," +
                "CategoryString) VALUES (" +
                "'" + this.CategoryID + "',?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(this.CategoryString)});
        return true;

    }

    public Boolean Update() {
        DBVariables.SQLQuery = "UPDATE PrivilegesCategories SET" +
                "  CategoryString = ?" +
                "  WHERE CategoryID = '" + CategoryID + "' ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{String.valueOf(CategoryString)});
        return true;

    }

    public static Boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From PrivilegesCategories;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    public static final String DATABASE_CREATE = "" +
            "CREATE TABLE IF NOT EXISTS PrivilegesCategories (" +
            "CategoryID INTEGER," +
            "CategoryString VARCHAR(300)," +
            "PRIMARY KEY(CategoryID)" +
            ");";
}
