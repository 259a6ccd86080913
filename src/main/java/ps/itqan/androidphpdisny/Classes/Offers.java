/*
 * Keeps offers in the Offers table, keyed by the pair Id and DetId, each with a name, price, item
 * id and quantity. AllOffers loads every offer for one item, and the write methods address a
 * single row through both key parts. All statements go through the shared static SQLQuery and
 * database.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class Offers {
    public long Id;
    public String Name = "", ItemId = "";
    public Double Price, Quantity = 0.0;
    /**
     * DetId starts at 1 until an insert or a read sets it.
     */
    public int DetId = 1;

    //region insert,update,delete
    public static Boolean DeleteAll() {
        SQLQuery = "Delete From Offers;";
        database.execSQL(SQLQuery);
        return true;
    }

    public Boolean Insert() {
        // DetId is left out, and afterwards the value from MySqlGlobal.LastInsertId(), narrowed to
        // int, is stored as this object's DetId.
        SQLQuery = "INSERT INTO Offers(Id,Name,Price,ItemId,Quantity) "
                + "VALUES (?,?,?,?,?);";
        database.execSQL(SQLQuery, new Object[]{String.valueOf(Id), Name, String.valueOf(Price),
                ItemId, String.valueOf(Quantity)});
        DetId = (int) MySqlGlobal.LastInsertId();
        return true;
    }

    public Boolean InsertWithId() {
        SQLQuery = "INSERT INTO Offers(Id,DetId,Name,Price,ItemId,Quantity) "
                + "VALUES (?,?,?,?,?,?);";
        // Both key parts are written exactly as they are held in the fields.
        database.execSQL(SQLQuery, new Object[]{String.valueOf(Id), String.valueOf(DetId), Name,
                String.valueOf(Price), ItemId, String.valueOf(Quantity)});
        return true;
    }

    public Boolean Update() {
        SQLQuery = " UPDATE offers SET"
                + "  Name = ?, "
                + " Price = ?, "
                + " ItemId = ?, "
                + " Quantity = ? "
                + " WHERE Id = ?"
                + " AND DetId = ?;";
        // The binds follow the SET order and then the two key parts.
        database.execSQL(SQLQuery, new Object[]{Name, String.valueOf(Price), ItemId,
                String.valueOf(Quantity), String.valueOf(Id), String.valueOf(DetId)});
        return true;
    }

    public Boolean delete() {
        try {
            // Both key parts must match. On success both are reset to 0 so the object no longer
            // refers to the deleted row, while a throw returns false and leaves them unchanged.
            SQLQuery = " DELETE FROM offers "
                    + " WHERE id = '" + Id + "'"
                    + " AND DetId = '" + DetId + "';";
            database.execSQL(SQLQuery);
            Id = 0;
            DetId = 0;
            return true;
        } catch (Exception e) {
            return false;
        }

    }
    //endregion

    //region getall
    public static List<Offers> AllOffers(String ItemId) {
        List<Offers> AllOffers = new ArrayList<Offers>();
        // Columns are read by position in the table's order. DISTINCT drops rows whose every
        // column is the same.
        SQLQuery = "SELECT distinct *"
                + " FROM offers WHERE itemid = ?;";
        Cursor cur = database.rawQuery(SQLQuery, new String[]{ItemId});

        while (cur.moveToNext()) {
            Offers offInvo = new Offers();
            offInvo.Id = cur.getLong(0);
            offInvo.DetId = cur.getInt(1);
            offInvo.Name = cur.getString(2);
            offInvo.Price = cur.getDouble(3);
            offInvo.ItemId = cur.getString(4);
            offInvo.Quantity = cur.getDouble(5);
            AllOffers.add(offInvo);
        }
        cur.close();
        return AllOffers;
    }
    //endregion


    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS Offers(Id INT,DetId INT AUTO_INCREMENT,Name VARCHAR(50),Price DOUBLE,ItemId VARCHAR(30),Quantity DOUBLE,PRIMARY KEY(Id,DetId));";
}
