/*
 * Keeps screen layout entries in the local Styling table, each placed by a style id, an x and y
 * position and a page, which together form the primary key. Insert, Update and Delete work on the
 * object's row, and Update can also move that row to a new key. Static helpers test whether a form
 * appears, read the form at a cell, load filtered lists and check a form against a user's style.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Global.UserParameter;

/**
 * @noinspection CanBeFinal
 */
public class StyleClass {

    public String StyleId;
    public int x;
    public int y;
    public String Color = "";
    public int Page = 0;
    public String FORM = "";
    public String Size = "s";
    public int StyleIcon;
    public String StyleString;

    /**
     * Every value, numbers included, is quoted as text. A key that already exists, or any other
     * execSQL failure, makes it return false.
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO Styling(StyleId,x,y,Color,Size,StyleIcon,FORM,StyleString,Page) VALUES ('" +
                this.StyleId + "','" +
                this.x + "','" +
                this.y + "','" +
                this.Color + "','" +
                this.Size + "','" +
                this.StyleIcon + "','" +
                this.FORM + "','" +
                this.StyleString + "','" +
                this.Page + "');";
        try {
            DBVariables.database.execSQL(DBVariables.SQLQuery);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * The parameters are the new key while the fields still hold the old one: the WHERE clause is
     * built from this.StyleId, this.x, this.y and this.Page. The fields are replaced only after
     * execSQL, so the object keeps pointing at its row. Color, Size, StyleIcon, FORM and
     * StyleString come from the fields.
     */
    public Boolean Update(String StyleId, int x, int y, int Page) {
        DBVariables.SQLQuery = "UPDATE Styling SET" +
                "  StyleId = '" + StyleId + "'" +
                ",  x = '" + x + "'" +
                ",  y = '" + y + "'" +
                ",  Color = '" + Color + "'" +
                ",  Size = '" + Size + "'" +
                ",  StyleIcon = '" + StyleIcon + "'" +
                ",  FORM = '" + FORM + "'" +
                ",  StyleString ='" + StyleString + "'" +
                ",  Page = '" + Page + "'" +
                "  WHERE StyleId = '" + this.StyleId + "' AND x = '" + this.x + "' AND y = '" + this.y + "'" +
                " AND Page = '" + this.Page + "';";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        this.StyleId = StyleId;
        this.x = x;
        this.y = y;
        this.Page = Page;
        return true;

    }

    /**
     * Removes only the row that matches all four key fields of this object.
     */
    public Boolean Delete() {
        DBVariables.SQLQuery = "Delete From Styling WHERE StyleId = '" + this.StyleId + "' AND" +
                " x = '" + x + "' AND" +
                " y = '" + y + "' AND Page = '" + Page + "';";

        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }

    public static Boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From Styling;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);

        return true;
    }

    /**
     * True when at least one row has this form and its stored text is not blank after trimming;
     * any error during the query gives false.
     */
    public static boolean containsForm(String Form) {
        String res;
        try {
            DBVariables.SQLQuery = "SELECT Form FROM styling Where Form = '" + Form + "';";
            Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

            res = "";

            if (cursor.moveToNext()) {
                res = cursor.getString(0);
            }
            cursor.close();
            return !res.trim().equals("");
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * All four key parts arrive as strings and are quoted in the query. The FORM of the matching
     * cell is returned, or an empty string when nothing is there.
     */
    public static String retreiveStyle(String theStyleId, String x, String y, String Page) {
        DBVariables.SQLQuery = "Select Form From styling WHERE StyleId = '" + theStyleId + "' and x = '" + x + "'" +
                " and y = '" + y + "' and Page = '" + Page + "' LIMIT 1;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);

        String res = "";

        if (cursor.moveToNext()) {
            res = cursor.getString(0);
        }

        cursor.close();
        return res;
    }

    /**
     * WHERE_STRING is appended verbatim after the table name, so it must be empty or a complete
     * clause such as "WHERE Page = 1". Columns are read by position in DATABASE_CREATE order.
     */
    public static List<StyleClass> getAllStyles(String WHERE_STRING) {
        List<StyleClass> result = new ArrayList<>();
        DBVariables.SQLQuery = "Select * from Styling " + WHERE_STRING;
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
        StyleClass styleClass;
        while (cursor.moveToNext()) {
            styleClass = new StyleClass();
            styleClass.StyleId = cursor.getString(0);
            styleClass.x = cursor.getInt(1);
            styleClass.y = cursor.getInt(2);
            styleClass.Color = cursor.getString(3);
            styleClass.Size = cursor.getString(4);
            styleClass.StyleIcon = cursor.getInt(5);
            styleClass.FORM = cursor.getString(6);
            styleClass.StyleString = cursor.getString(7);
            styleClass.Page = cursor.getInt(8);
            result.add(styleClass);
        }
        cursor.close();
        return result;
    }

    /**
     * A userId of 0 means the user held in UserParameter.CurrentUser. The result is true when
     * Styling has a row with this form under the style id stored in that user's userten column. No
     * row or a query error gives false, and the cursor is closed in every case.
     */
    public static boolean ISFormInUserStyle(String Form, int userId) {
        Cursor cursor = null;
        DBVariables.SQLQuery = "Select '1' as res from styling where form = '" + Form + "' and styleid = (select userten from users where userid = '" + ((userId == 0) ? (int) UserParameter.CurrentUser.UserId : userId) + "')";
        try {
            cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, null);
            if (cursor.moveToNext()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    public static final String DATABASE_CREATE = " " +
            "CREATE TABLE IF NOT EXISTS Styling ( " +
            "StyleId VARCHAR(30)," +
            " x INTEGER, " +
            " y INTEGER, " +
            " Color VARCHAR(30), " +
            " Size VARCHAR(1), " +
            " StyleIcon INTEGER, " +
            " FORM VARCHAR(35), " +
            " StyleString VARCHAR(35), " +
            " Page INTEGER, " +
            " PRIMARY KEY(StyleId,x,y,Page));";

    /**
     * Shows only the four key parts, which identify the row.
     */
    @Override
    public String toString() {
        return "StyleId: " + StyleId + " // X: " + x + " // Y: " + y + " // Page: " + Page;
    }
}
