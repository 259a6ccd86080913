/*
 * Maps rows of the Lessons table to the public fields of a Lessons object and back. Each method
 * writes its statement into the shared static SQLQuery and runs it on the shared database, so
 * SQLQuery only ever holds the last statement issued from anywhere. Reads take columns by position
 * 0 to 8, which follow the column order in DATABASE_CREATE. StartLogData moves the current rows
 * into LessonsLog and leaves an empty Lessons table, and ExportLessons(true) reads that log copy
 * instead of the live table.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.Functions;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;
import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.database;

public class Lessons {
    public long Id;
    /**
     * MovementDate starts as the value of Functions.GetCurrentDateString() taken when the object
     * is built, so a lesson inserted without setting it carries that date string.
     */
    public String MovementDate = Functions.GetCurrentDateString(), StudentName = "", TrainerName = "", CarName = "", Exam = "";
    public String CLessons = "", CommTrainer = "", Dofaa = "";

    //region insert,update,delete
    public Boolean Insert() {
        // Id is left out of the column list so the database supplies it, and the line after the
        // insert copies it back.
        SQLQuery = "INSERT INTO Lessons(MovementDate,StudentName,TrainerName,CarName,Exam,CLessons,CommTrainer,Dofaa) "
                + "VALUES (?,?,?,?,?,?,?,?);";
        database.execSQL(SQLQuery, new Object[]{MovementDate, StudentName, TrainerName, CarName,
                Exam, CLessons, CommTrainer, Dofaa});
        // Reading the new key straight after the insert lets a later Update on this same object
        // target the row just written.
        Id = MySqlGlobal.LastInsertId();
        return true;
    }

    public Boolean Update() {
        SQLQuery = "UPDATE Lessons SET "
                + " MovementDate = ?, StudentName = ?, TrainerName = ?, CarName = ?"
                + ", Exam = ?, CLessons = ?, CommTrainer = ?, Dofaa = ? "
                + " WHERE Id = ? ;";
        // The values bind in placeholder order, with Id last for the WHERE clause. If no row has
        // that Id, nothing changes and the method still returns true.
        database.execSQL(SQLQuery, new Object[]{MovementDate, StudentName, TrainerName, CarName,
                Exam, CLessons, CommTrainer, Dofaa, String.valueOf(Id)});
        return true;
    }

    public static Boolean DeleteAll() {
        SQLQuery = "Delete From Lessons;";
        database.execSQL(SQLQuery);
        return true;
    }
    //endregion

    //region getAll
    public void retreiveLessons(String LessonId) {
        SQLQuery = "Select * from Lessons WHERE ID = ?;";
        // LessonId is bound as text. If no row matches, every field keeps the value it had before
        // the call.
        Cursor cur = database.rawQuery(SQLQuery, new String[]{LessonId});
        if (cur.moveToNext()) {
            Id = cur.getLong(0);
            MovementDate = cur.getString(1); StudentName = cur.getString(2); TrainerName = cur.getString(3); CarName = cur.getString(4); Exam = cur.getString(5);
            CLessons = cur.getString(6); CommTrainer = cur.getString(7); Dofaa = cur.getString(8); }
        cur.close();
    }

    public static List<Lessons> GetLessonsByDate(String msDate) {
        List<Lessons> LessonsList = new ArrayList<Lessons>();

        // The match on MovementDate is exact text, so msDate must use the same format as the
        // stored dates. No match gives an empty list.
        SQLQuery = "Select * from Lessons WHERE MovementDate = ? ";
        Cursor cur = database.rawQuery(SQLQuery, new String[]{msDate});

        while (cur.moveToNext()) {
            Lessons Lesson = new Lessons();
            Lesson.Id = cur.getLong(0);
            Lesson.MovementDate = cur.getString(1); Lesson.StudentName = cur.getString(2); Lesson.TrainerName = cur.getString(3); Lesson.CarName = cur.getString(4); Lesson.Exam = cur.getString(5);
            Lesson.CLessons = cur.getString(6); Lesson.CommTrainer = cur.getString(7); Lesson.Dofaa = cur.getString(8);
            // Adding Lesson to list
            LessonsList.add(Lesson);
        }
        cur.close();
        return LessonsList;
    }

    public static List<String> LessonAll(String msDate, int AllType) {
        List<String> LessonsList = new ArrayList<String>();
        // AllType 1 selects TrainerName, 2 selects CarName, and any other value keeps StudentName.
        // Only these three constants are ever pasted into the query.
        String sName = "StudentName";
        if (AllType == 1)
            sName = "TrainerName";
        else if (AllType == 2)
            sName = "CarName";

        // Rows come newest id first and are flattened six strings per row: id, the chosen name,
        // Exam, CLessons, CommTrainer, Dofaa. Two rows give a list of 12, with row k at indices 6k
        // to 6k+5.
        SQLQuery = "Select id," + sName + ",Exam,CLessons,CommTrainer,Dofaa "
                + " FROM Lessons AS l "
                + " WHERE MovementDate = ? "
                + " ORDER BY id Desc;";
        Cursor cur = database.rawQuery(SQLQuery, new String[]{msDate});
        while (cur.moveToNext()) {
            LessonsList.add(cur.getString(0));
            LessonsList.add(cur.getString(1));
            LessonsList.add(cur.getString(2));
            LessonsList.add(cur.getString(3));
            LessonsList.add(cur.getString(4));
            LessonsList.add(cur.getString(5));
        }
        cur.close();
        return LessonsList;
    }
    //endregion

    //region import,export
    public String ExportLessons(boolean withLog) {
        String ReturnValue = "";
        // withLog switches the source to LessonsLog. Ordering is by the MovementDate text, not by
        // Id.
        SQLQuery = "select * from Lessons" + (withLog ? "Log" : "") + " Order By MovementDate;";
        try {
            Cursor cur = database.rawQuery(SQLQuery, null);
            while (cur.moveToNext()) {
                // Every value, the last one included, is followed by a comma and rows have no
                // other separator. Two rows therefore give 18 comma-ended values, and a reader
                // must split them into groups of nine.
                ReturnValue += cur.getString(0) + ","; // Id
                ReturnValue += cur.getString(1) + ","; // movementdate
                ReturnValue += cur.getString(2) + ","; // StudentName
                ReturnValue += cur.getString(3) + ","; // TrainerName
                ReturnValue += cur.getString(4) + ","; // CarName
                ReturnValue += cur.getString(5) + ","; // Exam
                ReturnValue += cur.getString(6) + ","; // clessons
                ReturnValue += cur.getString(7) + ","; // Comm
                ReturnValue += cur.getString(8) + ","; //dofaa
            }
            // Any exception, such as a LessonsLog table that does not exist yet, returns the text
            // built so far. That text is empty if the query itself failed.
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
            // The drop sits in its own try because on the first run LessonsLog does not exist. It
            // must come before the rename, which would fail if LessonsLog were still there.
            SQLQuery = "Drop table LessonsLog;";
            database.execSQL(SQLQuery);
        } catch (Exception e) {
        }

        //Rename table name
        SQLQuery = "alter table Lessons rename to LessonsLog;";
        database.execSQL(SQLQuery);

        //Re create Taple again
        SQLQuery = Lessons.DATABASE_CREATE;
        // Recreating the table right after the rename leaves an empty Lessons table ready for new
        // inserts.
        database.execSQL(SQLQuery);
    }
    //endregion

    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS Lessons (Id INTEGER,MovementDate VARCHAR(15),StudentName VARCHAR(100),TrainerName VARCHAR(100),CarName VARCHAR(100),Exam VARCHAR(10),CLessons VARCHAR(10),CommTrainer VARCHAR(10),Dofaa VARCHAR(10),PRIMARY KEY(Id));";
}
