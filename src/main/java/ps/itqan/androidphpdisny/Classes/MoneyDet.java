/*
 * Stores the detail lines of money records in MoneyDet. Each line is keyed by its parent MoneyId
 * plus a DetId that orders the lines within that record, and it holds an account id, a positive
 * and a negative amount, a checks count and an invoice id. All methods share the static SQLQuery
 * and database, and reads take columns 0 to 8 in the order set by DATABASE_CREATE. StartLogData
 * moves the lines into MoneyDetLog, and both export methods can read either that table or the live
 * one.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class MoneyDet {
    public long MoneyId, DetId;
    public String theAccountId, MoneyDetString = "", MoneyDetType = "";
    /**
     * A line's net effect is MoneyPos minus MoneyNeg, which is the expression GetTotalMoney sums.
     */
    public Double MoneyPos = 0.0, MoneyNeg = 0.0;
    public long theInvoiceId = 0, Checks = 0;

    //region insert,update,delete
    public Boolean Insert() {
        // DetId is not written here, unlike InsertWithDetId. Numbers are bound as text through
        // String.valueOf, so a MoneyPos of 12.5 binds as "12.5".
        SQLQuery = "INSERT INTO MoneyDet(MoneyId,theAccountId,MoneyDetString,MoneyDetType,MoneyPos,MoneyNeg,Checks,theInvoiceId) "
                + "VALUES (?,?,?,?,?,?,?,?);";
        database.execSQL(SQLQuery, new Object[]{String.valueOf(MoneyId), theAccountId, MoneyDetString, MoneyDetType,
                String.valueOf(MoneyPos), String.valueOf(MoneyNeg), String.valueOf(Checks), String.valueOf(theInvoiceId)});
        return true;
    }

    public Boolean InsertWithDetId() {
        SQLQuery = "INSERT INTO MoneyDet(MoneyId,DetId,theAccountId,MoneyDetString,MoneyDetType,MoneyPos,MoneyNeg,Checks,theInvoiceId) "
                + "VALUES (?,?,?,?,?,?,?,?,?);";
        // The binds follow the column list, with DetId second.
        database.execSQL(SQLQuery, new Object[]{String.valueOf(MoneyId), String.valueOf(DetId), theAccountId, MoneyDetString, MoneyDetType,
                String.valueOf(MoneyPos), String.valueOf(MoneyNeg), String.valueOf(Checks), String.valueOf(theInvoiceId)});
        return true;
    }

    public Boolean Update() {
        // A row matches only when both key parts match. The method returns false only if execSQL
        // throws, so an update that matches no row still returns true.
        SQLQuery = "UPDATE MoneyDet SET "
                + " theAccountId = ?, MoneyDetString = ?, MoneyDetType = ?"
                + ", MoneyPos = ?, MoneyNeg = ?, Checks = ?, theInvoiceId = ?"
                + " WHERE MoneyId = ? " + " AND DetId = ?;";
        try {
            database.execSQL(SQLQuery, new Object[]{theAccountId, MoneyDetString, MoneyDetType,
                    String.valueOf(MoneyPos), String.valueOf(MoneyNeg), String.valueOf(Checks), String.valueOf(theInvoiceId),
                    String.valueOf(MoneyId), String.valueOf(DetId)});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static Boolean DeleteByMoneyId(String MoneyID) {
        // Removes every line of one money record, whatever its DetId.
        SQLQuery = " Delete From MoneyDet WHERE moneyId = ?;";
        database.execSQL(SQLQuery, new Object[]{MoneyID});
        return true;
    }

    public static Boolean DeleteAll() {
        SQLQuery = "Delete From MoneyDet;";
        database.execSQL(SQLQuery);
        return true;
    }

    public static Boolean DeleteExported(String ExportIdents) {
        // ExportIdents is pasted into the IN list as is, so it must be a comma-separated list of
        // MoneyIds such as "3,7,9".
        SQLQuery = "Delete From MoneyDet where MoneyID IN (" + ExportIdents + ");";
        database.execSQL(SQLQuery);
        return true;
    }
    //endregion

    //region getAll
    public static int getCount() {
        // This counts lines that have a MoneyId, not distinct money records: one record with three
        // lines counts as 3.
        SQLQuery = " SELECT COUNT(MoneyId) FROM MoneyDet;";
        Cursor cursor = database.rawQuery(SQLQuery, null);
        int Count = 0;
        if (cursor.moveToNext()) {
            Count = cursor.getInt(0);
        }
        cursor.close();
        return Count;
    }

    public static String GetTotalMoney(String theAccId) {
        // Sums the net of every line for the account. For example, lines (100, 0) and (0, 30) give
        // 70.
        SQLQuery = "Select Sum(moneypos-moneyneg) from Moneydet where theaccountid = ?";
        Cursor cur = database.rawQuery(SQLQuery, new String[]{theAccId});
        String total = "";
        if (cur.moveToNext())
            total = cur.getString(0);
        cur.close();
        return total;
    }

    public void retreiveByMoneyId(String sMoneyId) {
        // Loads only the line with the lowest DetId for that MoneyId. If there is none, the fields
        // keep their old values.
        SQLQuery = "SELECT * FROM MoneyDet WHERE MoneyId = ? ORDER BY DetId Limit 1; ";
        Cursor Cur = database.rawQuery(SQLQuery, new String[]{sMoneyId});
        if (Cur.moveToNext()) {
            MoneyId = Cur.getLong(0);
            DetId = Cur.getLong(1);
            theAccountId = Cur.getString(2);
            MoneyDetString = Cur.getString(3);
            MoneyDetType = Cur.getString(4);
            MoneyPos = Cur.getDouble(5);
            MoneyNeg = Cur.getDouble(6);
            Checks = Cur.getLong(7);
            theInvoiceId = Cur.getLong(8);
        }
        Cur.close();
    }

    public static ArrayList<MoneyDet> retreiveMoneyDetList(String MoneyId) {

        ArrayList<MoneyDet> MoneyDetArrayList = new ArrayList<MoneyDet>();
        // Returns every line of one record in ascending DetId order, or an empty list.
        SQLQuery = "SELECT * FROM MoneyDet WHERE MoneyId = ? ORDER BY DetId";
        Cursor Cur = database.rawQuery(SQLQuery, new String[]{MoneyId});
        while (Cur.moveToNext()) {
            MoneyDet money = new MoneyDet();
            money.MoneyId = Cur.getLong(0);
            money.DetId = Cur.getLong(1);
            money.theAccountId = Cur.getString(2);
            money.MoneyDetString = Cur.getString(3);
            money.MoneyDetType = Cur.getString(4);
            money.MoneyPos = Cur.getDouble(5);
            money.MoneyNeg = Cur.getDouble(6);
            money.Checks = Cur.getLong(7);
            money.theInvoiceId = Cur.getLong(8);
            MoneyDetArrayList.add(money);
        }
        Cur.close();
        return MoneyDetArrayList;
    }

    public static List<MoneyDet> getAllMoneyDet() {
        List<MoneyDet> allMoneyDet = new ArrayList<MoneyDet>();
        SQLQuery = "select * from MoneyDet";
        Cursor cursor = database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            MoneyDet money = new MoneyDet();
            money.MoneyId = cursor.getLong(0);
            money.DetId = cursor.getLong(1);
            money.theAccountId = cursor.getString(2);
            money.MoneyDetString = cursor.getString(3);
            money.MoneyDetType = cursor.getString(4);
            money.MoneyPos = cursor.getDouble(5);
            money.MoneyNeg = cursor.getDouble(6);
            money.Checks = cursor.getLong(7);
            money.theInvoiceId = cursor.getLong(8);
            allMoneyDet.add(money);
        }
        cursor.close();
        return allMoneyDet;
    }

    public static List<MoneyDet> ExportAllMoneyDet(String LastId, boolean withLog) {
        List<MoneyDet> allMoneyDet = new ArrayList<MoneyDet>();
        // LastId is pasted into the IN list like ExportIdents, and withLog chooses MoneyDetLog.
        // Records come highest MoneyId first, and lines within each record come in DetId order.
        SQLQuery = "Select * "
                + " FROM MoneyDet" + (withLog ? "Log" : "") + " AS MDet "
                + " WHERE MDet.MoneyId in (" + LastId + ") "
                + " ORDER BY MDet.MoneyId DESC,MDet.detid ASC; ";
        Cursor cursor = database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            MoneyDet money = new MoneyDet();
            money.MoneyId = cursor.getLong(0);
            money.DetId = cursor.getLong(1);
            money.theAccountId = cursor.getString(2);
            money.MoneyDetString = cursor.getString(3);
            money.MoneyDetType = cursor.getString(4);
            money.MoneyPos = cursor.getDouble(5);
            money.MoneyNeg = cursor.getDouble(6);
            money.Checks = cursor.getLong(7);
            money.theInvoiceId = cursor.getLong(8);
            allMoneyDet.add(money);
        }
        cursor.close();
        return allMoneyDet;
    }
    //endregion

    //region import,export
    public static String ExportMoneyDet(String LastId, boolean withLog) {
        String ReturnValue = "";

        // This returns the same rows and order as ExportAllMoneyDet, but as text. Each line gives
        // nine comma-ended values, so a single line for MoneyId 5, DetId 1 starts "5,1," and ends
        // with a comma.
        SQLQuery = "Select * "
                + " FROM MoneyDet" + (withLog ? "Log" : "") + " AS MDet "
                + " WHERE MDet.MoneyId in (" + LastId + ") "
                + " ORDER BY MDet.MoneyId DESC,MDet.detid ASC; ";
        try {
            Cursor cur = database.rawQuery(SQLQuery, null);
            while (cur.moveToNext()) {
                ReturnValue += cur.getString(0) + ","; // MoneyId
                ReturnValue += cur.getString(1) + ","; // detid
                ReturnValue += cur.getString(2) + ","; // theaccountid
                ReturnValue += cur.getString(3) + ","; // MoneyDetString
                ReturnValue += cur.getString(4) + ","; // MoneyDetType
                ReturnValue += cur.getString(5) + ","; // MoneyPos
                ReturnValue += cur.getString(6) + ","; // MoneyNeg
                ReturnValue += cur.getString(7) + ","; // Checks
                ReturnValue += cur.getString(8) + ","; // theInvoiceID
            }
            // If the query throws, for example because MoneyDetLog is missing, the text built so
            // far is returned.
            cur.close();
        } catch (Exception e) {
        }


        return ReturnValue;
    }
    //endregion

    //region startLog
    public static void StartLogData() {
        //Delete Log Table
        try {
            // This drop may fail on the first run, before MoneyDetLog exists. It must run before
            // the rename so the new name is free.
            SQLQuery = "Drop table MoneyDetLog;";
            database.execSQL(SQLQuery);
        } catch (Exception e) {
        }

        //Rename table name
        SQLQuery = "alter table MoneyDet rename to MoneyDetLog;";
        database.execSQL(SQLQuery);

        //Re create Taple again
        SQLQuery = MoneyDet.DATABASE_CREATE;
        // The empty MoneyDet table is recreated so that inserts keep working after the move.
        database.execSQL(SQLQuery);
    }
    //endregion

    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS MoneyDet (MoneyId INTEGER,DetId INTEGER,theAccountId VARCHAR(30),MoneyDetString VARCHAR(300),MoneyDetType VARCHAR(300) DEFAULT '',MoneyPos DOUBLE,MoneyNeg DOUBLE,Checks BIGINT,theInvoiceId BIGINT,PRIMARY KEY(MoneyId, DetId),FOREIGN KEY (MoneyId) REFERENCES Money(MoneyId),FOREIGN KEY (theAccountId) REFERENCES Accounts(AccountId));";
}
