/*
 * Persists app records in a local SQLite table, AppData, where each row is keyed by theId, DetId
 * and IType and carries nine text slots. REPLACE writes an instance, RetreiveData reads one back,
 * delete removes rows by whichever filter is given, and StartLogData moves the whole table aside
 * into AppDataLog. Each method first puts its statement into the shared DBVariables.SQLQuery and
 * then runs it on DBVariables.database.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class AppData {
    /**
     * The primary key spans all three columns, so two rows may share theId and IType if their
     * DetId values differ.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS AppData (theId VARCHAR(30),DetId INT,IType VARCHAR(30),data1 TEXT,data2 TEXT," +
                    "data3 TEXT,data4 TEXT,data5 TEXT,data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,PRIMARY KEY(theId,detid,IType));";

    public String theId;
    public int DetId =0;
    public String IType ="";
    public String data1 ="";
    public String data2 ="";
    public String data3 ="";
    public String data4 ="";
    public String data5 ="";
    public String data6 ="";
    public String data7 ="";
    public String data8 ="";
    public String data9 ="";


    /**
     * REPLACE removes any existing row with the same theId, DetId and IType before it inserts, so
     * two calls with one key leave one row holding the latest data. The method returns true
     * whenever execSQL does not throw.
     */
    public Boolean REPLACE() {
        DBVariables.SQLQuery = "REPLACE INTO AppData(theId,DetId,IType,data1,data2,data3,data4,data5,data6,data7,data8,data9) VALUES " +
                "(?,'" + DetId + "',?,?,?,?,?,?,?,?,?,?);";
        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{theId, IType, data1, data2,
                data3, data4, data5, data6,
                data7, data8, data9});
        return true;
    }

    public static boolean delete(String theid,String itype,String likeitype) {
        try {
            String where = ";";
            Object[] args = new Object[0];
            // Only the first branch whose filter is non-empty applies, in this order: theid with
            // itype, theid, itype, then likeitype as an IType prefix (for example "inv" matches
            // "invoice"). If all four are empty, every row is deleted. A null argument throws
            // inside the try, so the method returns false.
            if(!theid.isEmpty() && !itype.isEmpty()) {
                where = " WHERE theId = ? AND IType = ?;";
                args = new Object[]{theid, itype};
            }
            else if(!theid.isEmpty()) {
                where = " WHERE theId = ?;";
                args = new Object[]{theid};
            }
            else if(!itype.isEmpty()) {
                where = " WHERE IType = ?; ";
                args = new Object[]{itype};
            }
            else if(!likeitype.isEmpty()) {
                where = " WHERE IType LIKE ? || '%'; ";
                args = new Object[]{likeitype};
            }


            DBVariables.SQLQuery = "DELETE FROM AppData" +where ;

            DBVariables.database.execSQL(DBVariables.SQLQuery, args);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    public static AppData RetreiveData(String theId, String IType) {
        AppData data = new AppData();

        DBVariables.SQLQuery = "Select * From AppData WHERE theId = ? and IType = ?; ";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{theId, IType});
        // Only the first matching row is read. The column indexes follow the column order in
        // DATABASE_CREATE. With no match the fields keep their defaults, and theId stays null.
        if (cursor.moveToNext()) {
            data.theId = cursor.getString(0);
            data.DetId = cursor.getInt(1);
            data.IType = cursor.getString(2);
            data.data1 = cursor.getString(3);
            data.data2 = cursor.getString(4);
            data.data3 = cursor.getString(5);
            data.data4 = cursor.getString(6);
            data.data5 = cursor.getString(7);
            data.data6 = cursor.getString(8);
            data.data7 = cursor.getString(9);
            data.data8 = cursor.getString(10);
            data.data9 = cursor.getString(11);


        }

        cursor.close();
        return data;
    }


    public static void StartLogData() {
        try {
            // The drop has to run before the rename, because the rename fails while AppDataLog
            // exists. When there is no AppDataLog to drop, the exception is swallowed.
            DBVariables.SQLQuery = "Drop table AppDataLog;";
            DBVariables.database.execSQL(DBVariables.SQLQuery);
        }catch (Exception ex){}

        DBVariables.SQLQuery = "alter table AppData rename to AppDataLog;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);

        DBVariables.SQLQuery = DATABASE_CREATE;
        DBVariables.database.execSQL(DBVariables.SQLQuery);
    }
}
