package ps.itqan.androidphpdisny.Classes.Database;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ps.itqan.androidphpdisny.Global.Functions;

/**
 * Single-value reads and writes on DBVariables.database, and copying the database file.
 * Column, table and raw where-clause arguments are SQL text written by the callers; values are
 * bound as parameters.
 */
public class MySqlGlobal {

    /** Row id of the last INSERT on this connection. */
    public static long LastInsertId() {
        Cursor c = DBVariables.database.rawQuery("select last_insert_rowid();", null);
        long id = 0;
        if (c.moveToFirst())
            id = c.getLong(0);
        c.close();
        return id;
    }

    /** First row's value of column, or "" when there is no row or the value is NULL. */
    private static String firstValue(String sql, String[] args) {
        Cursor c = DBVariables.database.rawQuery(sql, args);
        String result = "";
        if (c.moveToFirst() && !c.isNull(0))
            result = c.getString(0);
        c.close();
        return result;
    }

    /** SELECT column FROM table WHERE whereClause (raw SQL written by the caller). */
    public static String getval(String column, String table, String whereClause) {
        return firstValue("SELECT " + column + " FROM " + table + " WHERE " + whereClause, null);
    }

    /** SELECT column FROM table WHERE whereColumn = whereValue. */
    public static String getval(String column, String table, String whereColumn, String whereValue) {
        return firstValue("SELECT " + column + " FROM " + table + " WHERE " + whereColumn + " = ?",
                new String[]{String.valueOf(whereValue)});
    }

    /** SELECT column FROM table WHERE whereCol1 = val1 AND whereCol2 = val2. */
    public static String getval(String column, String table, String whereCol1, String val1,
                                String whereCol2, String val2) {
        return firstValue("SELECT " + column + " FROM " + table + " WHERE " + whereCol1 + " = ? AND "
                + whereCol2 + " = ?", new String[]{String.valueOf(val1), String.valueOf(val2)});
    }

    /** UPDATE table SET column = value WHERE whereColumn = whereValue. */
    public static void setval(String column, String value, String table, String whereColumn, String whereValue) {
        DBVariables.database.execSQL("UPDATE " + table + " SET " + column + " = ? WHERE " + whereColumn + " = ?",
                new Object[]{value, whereValue});
    }

    /**
     * Copies the database file: export copies internalDb to externalDb, import copies
     * externalDb over internalDb and reopens DBVariables.database on it. Returns true on
     * success; unless silent, the outcome is shown as a message.
     */
    public static boolean ImportOrExportDatabase(Context context, File internalDb, File externalDb,
                                                 boolean export, boolean silent) {
        File from = export ? internalDb : externalDb;
        File to = export ? externalDb : internalDb;
        boolean reopen = false;
        try {
            if (!from.exists())
                throw new java.io.FileNotFoundException(from.getAbsolutePath());
            if (DBVariables.database != null && DBVariables.database.isOpen()) {
                if (export) {
                    // Moves whatever the write-ahead log holds into the file before it is copied.
                    Cursor c = DBVariables.database.rawQuery("PRAGMA wal_checkpoint(FULL);", null);
                    c.moveToFirst();
                    c.close();
                } else {
                    DBVariables.database.close();
                    reopen = true;
                }
            }
            File parent = to.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();
            if (!export) {
                new File(to.getPath() + "-wal").delete();
                new File(to.getPath() + "-shm").delete();
                new File(to.getPath() + "-journal").delete();
            }
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                    out.write(buf, 0, n);
            }
            if (reopen)
                new DBVariables(context).open();
            if (!silent)
                Functions.ScreenMessages(context, export ? "تم تصدير قاعدة البيانات" : "تم استيراد قاعدة البيانات", false);
            return true;
        } catch (Exception e) {
            if (reopen)
                new DBVariables(context).open();
            if (!silent)
                Functions.ScreenMessages(context, e.getMessage(), true);
            return false;
        }
    }
}
