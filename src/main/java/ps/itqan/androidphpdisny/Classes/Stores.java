/*
 * Reads and writes the local Stores table, where each store has an integer id, a name, a
 * description, a default account and an active flag. Insert computes the next id inside the SQL
 * statement and then fetches it back, while InsertWithId and Update write a known id. The static
 * readers map rows to Stores objects or to display strings for searching. Every method shares
 * DBVariables.database and overwrites DBVariables.SQLQuery.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

public class Stores {

    public int StoreId;
    public String StoreString;
    public String StoreDesc = "";
    public char isActive = 'Y';
    public String SDefAccount, FDefAccount, RBDefAccount, RSDefAccount;
    public String DefAccount = "0";

    public boolean Insert() {
        // StoreId is an INT key, not SQLite's row id, so it gets no value of its own: the next
        // number is taken here.
        DBVariables.SQLQuery = "INSERT INTO Stores(" +
                "StoreId," +
                "StoreString," +
                "StoreDesc," +
                "DefAccount," +
                "isActive) VALUES ((SELECT IFNULL(MAX(StoreId), 0) + 1 FROM Stores), ?, ?, ?, ?);";

        // The subquery is evaluated on each insert: an empty table gives IFNULL(NULL, 0) + 1 = 1,
        // and existing ids 3 and 7 give 8.
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(this.StoreString), String.valueOf(this.StoreDesc), String.valueOf(this.DefAccount), String.valueOf(isActive)});
        // The new row is found through last_insert_rowid(), which refers to the latest insert on
        // this connection, so this lookup must run before any other insert on that connection.
        this.StoreId = Integer.parseInt(MySqlGlobal.getval("StoreId", "Stores", "rowid = last_insert_rowid()"));
        return true;

    }

    /**
     * A duplicate StoreId, or any other failure in execSQL, is caught and reported as false.
     */
    public boolean InsertWithId() {
        DBVariables.SQLQuery = "INSERT INTO Stores(" +
                "StoreId," +
                "StoreString," +
                "StoreDesc," +
                "DefAccount," +
                "isActive) VALUES (?, ?, ?, ?, ?);";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                    this.StoreId, String.valueOf(this.StoreString), String.valueOf(this.StoreDesc), String.valueOf(this.DefAccount), String.valueOf(isActive)});
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean Update() {
        DBVariables.SQLQuery = "UPDATE Stores SET" +
                "  StoreString = ?" +
                ",  StoreDesc = ?" +
                ",  DefAccount = ?" +
                ",  isActive = ?" +
                "  WHERE StoreId = ? ;";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                String.valueOf(StoreString), String.valueOf(StoreDesc), String.valueOf(DefAccount), String.valueOf(isActive), StoreId});
        return true;


    }

    public static boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From Stores;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    /**
     * Columns are read by position in DATABASE_CREATE order. isActive at index 4 is not read, so
     * the returned object keeps its default 'Y'. When no row matches, null is returned.
     */
    public static Stores retreiveStores(String StoreId) {
        DBVariables.SQLQuery = "Select * from Stores Where storeid = '" + StoreId + "' ;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        Stores Stores = null;
        while (cursor.moveToNext()) {
            Stores = new Stores();
            Stores.StoreId = cursor.getInt(0);
            Stores.StoreString = cursor.getString(1);
            Stores.StoreDesc = cursor.getString(2);
            Stores.DefAccount = cursor.getString(3);
        }
        cursor.close();
        return Stores;
    }

    /**
     * Uses the same positional mapping as retreiveStores and builds one object per row; an empty
     * table gives an empty list.
     */
    public static List<Stores> getAllStores() {
        List<Stores> result = new ArrayList<>();
        DBVariables.SQLQuery = "Select * from Stores;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        Stores Stores;
        while (cursor.moveToNext()) {
            Stores = new Stores();
            Stores.StoreId = cursor.getInt(0);
            Stores.StoreString = cursor.getString(1);
            Stores.StoreDesc = cursor.getString(2);
            Stores.DefAccount = cursor.getString(3);
            result.add(Stores);
        }
        cursor.close();
        return result;
    }

    /**
     * Matches a store whose name contains str or whose id equals it, so an empty str matches every
     * non-null name. Each hit is formatted as " id name" when withId is true and as "name,id"
     * otherwise: store (2, "Main") searched with "ma" gives " 2 Main" or "Main,2". On a query
     * error the message is logged and whatever was already collected is returned.
     */
    public static ArrayList<String> getAllStoresString(String str, boolean withId) {
        ArrayList<String> allStores = new ArrayList<>();
        Cursor cursor = null;
        DBVariables.SQLQuery = "SELECT StoreString,StoreId FROM Stores WHERE StoreString LIKE '%" + str + "%' OR " +
                "StoreId = '" + str + "'; ";
        try {
            cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
            while (cursor.moveToNext()) {
                if (withId) {
                    allStores.add(" " + cursor.getString(1) + " " + cursor.getString(0));
                } else {
                    allStores.add(cursor.getString(0) + "," + cursor.getString(1));
                }
            }
        } catch (Exception ex) {
            Log.i("err", ex.getMessage());
        }
        if (cursor != null) {
            cursor.close();
        }
        return allStores;
    }

    public static final String DATABASE_CREATE = "" +
            "CREATE TABLE IF NOT EXISTS Stores(" +
            "StoreId INT AUTO_INCREMENT," +
            "StoreString VARCHAR(50)," +
            "StoreDesc VARCHAR(200)," +
            "DefAccount VARCHAR(30)," +
            "isActive VARCHAR(1)," +
            "PRIMARY KEY(StoreId) " +
            ");";
}
