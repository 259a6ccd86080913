/*
 * Reads and writes note type rows in the NotesTypes table, each keyed by NotesTypesID and holding
 * a text, a description, a colour string, a user id and a one-character active flag. Methods share
 * the static SQLQuery and database. The list readers return either full objects or only the texts,
 * optionally limited to a list of ids.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Global.AndVars;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class NotesTypes {
    public int NotesTypesID;
    public String NotesTypesString = "";
    public String NotesTypesDesc = "";
    public int UserId = 0;
    /**
     * The default colour is three "0" parts joined by AndVars.SEP.
     */
    public String NotesColor = "0" + AndVars.SEP + "0" + AndVars.SEP + "0";
    public char isActive = 'Y';

    //region insert,update,delete
    public boolean InsertWithId() {
        // The caller supplies the key. Any exception, such as a duplicate NotesTypesID hitting the
        // primary key, makes the method return false instead of throwing.
        SQLQuery = "INSERT INTO notestypes(NotesTypesID,NotesTypesString,NotesTypesDesc,NotesColor,UserId,isActive) "
                + "VALUES (?,?,?,?,?,?);";
        try {
            database.execSQL(SQLQuery, new Object[]{String.valueOf(NotesTypesID), NotesTypesString, NotesTypesDesc,
                    NotesColor, String.valueOf(UserId), String.valueOf(isActive)});
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean Update() {
        SQLQuery = "UPDATE notestypes SET "
                + " NotesTypesString = ?,NotesColor = ?,NotesTypesDesc = ?,UserId = ?,isActive = ?"
                + " WHERE NotesTypesID = " + NotesTypesID + ";";
        database.execSQL(SQLQuery, new Object[]{NotesTypesString, NotesColor, NotesTypesDesc,
                String.valueOf(UserId), String.valueOf(isActive)});
        return true;
    }

    public static Boolean DeleteAll() {
        SQLQuery = "Delete From notestypes;";
        database.execSQL(SQLQuery);
        return true;
    }
    //endregion

    //region getAll
    public static ArrayList<NotesTypes> getAllNotesTypes() {
        ArrayList<NotesTypes> ArrNotesTypes = new ArrayList<NotesTypes>();

        SQLQuery = "select * from notestypes ORDER BY NotesTypesID;";
        Cursor cur = database.rawQuery(SQLQuery, null);
        while (cur.moveToNext()) {
            NotesTypes NotesTyp = new NotesTypes();
            // Index 2 is the description and index 3 the colour, as in the table definition, even
            // though the assignments below are written in a different order.
            NotesTyp.NotesTypesID = cur.getInt(0);
            NotesTyp.NotesTypesString = cur.getString(1);
            NotesTyp.NotesColor = cur.getString(3);
            NotesTyp.NotesTypesDesc = cur.getString(2);
            NotesTyp.UserId = cur.getInt(4);
            // Only the first character of the stored flag is kept.
            NotesTyp.isActive = cur.getString(5).charAt(0);
            ArrNotesTypes.add(NotesTyp);
        }
        cur.close();
        return ArrNotesTypes;
    }

    public static ArrayList<String> getAllNotesTypesString(String NoteTypeList) {
        ArrayList<String> ArrNotesTypes = new ArrayList<>();
        // NoteTypeList is a comma-separated id list. An empty string drops the WHERE clause and
        // returns every text, while "2,5" returns the texts of types 2 and 5 in id order.
        SQLQuery = "select NotesTypesString from notestypes " + ((!"".equals(NoteTypeList)) ? (" WHERE NotesTypesID in (" + NoteTypeList + ") ") : "") + " ORDER BY NotesTypesID;";
        Cursor cur = database.rawQuery(SQLQuery, null);
        while (cur.moveToNext()) {
            ArrNotesTypes.add(cur.getString(0));
        }
        cur.close();
        return ArrNotesTypes;
    }
    //endregion

    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS NotesTypes(NotesTypesID INTEGER,NotesTypesString VARCHAR(300),NotesTypesDesc VARCHAR(300),NotesColor VARCHAR(20),UserId INT,isActive VARCHAR(1),PRIMARY KEY(NotesTypesID));";

    /**
     * Returns only the text, so anywhere a NotesTypes is turned into a string it shows its name.
     */
    @Override
    public String toString() {
        return NotesTypesString;
    }
}
