package ps.itqan.androidphpdisny.Classes.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app-wide open database and the shared SQL text buffer. open() opens (creating or
 * upgrading as needed) MySQLClass's "mysql.db" and stores it in the static database field.
 */
public class DBVariables {
    public static SQLiteDatabase database;
    /** Shared scratch buffer for SQL text; not thread-safe. */
    public static String SQLQuery;

    private final MySQLClass dbHelper;

    public DBVariables(Context context) {
        dbHelper = new MySQLClass(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }
}
