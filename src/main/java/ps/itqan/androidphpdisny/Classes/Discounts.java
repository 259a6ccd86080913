/*
 * Maps one row of the local discounts table to public fields, and writes, updates, soft-deletes or
 * reads that row through the shared DBVariables.database connection. Every method first stores its
 * SQL in the static DBVariables.SQLQuery and then runs it, so that field holds the last statement
 * issued by any caller. DiscountType is stored as its enum ordinal and rebuilt from that number on
 * read, which ties stored rows to the declaration order of Type.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;

public class Discounts {

    /**
     * Both Insert and InsertWithId send this key explicitly, so the caller must set it before
     * inserting; Update and delete use it to find the row.
     */
    public int DiscountId;
    /**
     * Active flag kept as a single character; delete switches it to 'N', and retreiveDiscount
     * reads back only the first character of the stored text.
     */
    public char isActive = 'Y';

    public String DiscountDesc = "";
    /**
     * Must be non-null before any write, because Insert, InsertWithId and Update all call
     * ordinal() on it.
     */
    public Type DiscountType;
    public String DiscountString = "";
    public String DiscountValue = "";

    public String BuyAccountId = "0";
    public String SellAccountId = "0";

    /**
     * The argument array is built inside the try, so a null DiscountType ends as false just like a
     * database error.
     */
    public boolean Insert(){
        try {
            DBVariables.SQLQuery = " INSERT INTO discounts (DiscountId,DiscountString,DiscountType,DiscountDesc,DiscountValue,BuyAccountId,SellAccountId,isActive) " +
                    "VALUES (?,?,?,?,?,?,?,?);";
            Object[] args = new Object[]{
                    String.valueOf(DiscountId),
                    String.valueOf(DiscountString),
                    String.valueOf(DiscountType.ordinal()),
                    String.valueOf(DiscountDesc),
                    String.valueOf(DiscountValue),
                    String.valueOf(BuyAccountId),
                    String.valueOf(SellAccountId),
                    String.valueOf(isActive)};


            DBVariables.database.execSQL(DBVariables.SQLQuery, args);
        }catch (Exception e){
            return  false;
        }
        return true;
    }

    /**
     * Runs the same statement as Insert, but builds the argument array before the try, so a null
     * DiscountType throws to the caller while only execSQL failures return false.
     */
    public boolean InsertWithId(){
        DBVariables.SQLQuery =  "INSERT INTO discounts(DiscountId,DiscountString,DiscountType,DiscountDesc,DiscountValue,BuyAccountId,SellAccountId,isActive) "+
                "VALUES (?,?,?,?,?,?,?,?);";
        Object[] args = new Object[]{
                String.valueOf(DiscountId),
                String.valueOf(DiscountString),
                String.valueOf(DiscountType.ordinal()),
                String.valueOf(DiscountDesc),
                String.valueOf(DiscountValue),
                String.valueOf(BuyAccountId),
                String.valueOf(SellAccountId),
                String.valueOf(isActive)};


        try{
            DBVariables.database.execSQL(DBVariables.SQLQuery, args);
            return  true;
        }catch (Exception e){
            return  false;
        }
    }

    /**
     * SQLite compares table names without regard to case, so the lowercase discounts used by the
     * other statements refers to this table.
     */
    public static final String DATABASE_CREATE =
            "CREATE TABLE IF NOT EXISTS" +
            " " + "Discounts" + "("+
                "DiscountId"+" INT AUTO_INCREMENT,"+
                    "DiscountValue"+" VARCHAR(20),"+
                        "BuyAccountId"+" VARCHAR(30),"+
                            "SellAccountId"+" VARCHAR(30),"+
                                "DiscountType"+" INT,"+
                                    "DiscountString"+" VARCHAR(50),"+
                                        "DiscountDesc"+" VARCHAR(200),"+
                                            "isActive"+" VARCHAR(1),"+
                                                    "PRIMARY KEY("+"DiscountId"+")"+
            ");";

        /**
         * Rewrites every column except the key on the row whose DiscountId matches; the key is
         * bound last because its placeholder comes last, in the WHERE clause.
         */
        public boolean Update(){
            try {
                DBVariables.SQLQuery = " UPDATE discounts " +
                        "SET " +
                        " DiscountString = ?," +
                        " DiscountType = ?," +
                        " DiscountDesc = ?," +
                        " DiscountValue = ?," +
                        " BuyAccountId = ?," +
                        " SellAccountId = ?," +
                        " isActive = ? " +
                        " WHERE DiscountId = ?;";

                DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{
                        String.valueOf(DiscountString),
                        String.valueOf(DiscountType.ordinal()),
                        String.valueOf(DiscountDesc),
                        String.valueOf(DiscountValue),
                        String.valueOf(BuyAccountId),
                        String.valueOf(SellAccountId),
                        String.valueOf(isActive),
                        String.valueOf(DiscountId)});
                return true;
            }catch (Exception e){
                return false;
            }
    }

    /**
     * Stored by ordinal, so accDiscountsExclusive is written as "0" and ItemCostExclusive as "1",
     * matching the SerializedName values Gson uses for JSON. Reordering the constants or inserting
     * new ones would remap rows already stored.
     */
    public enum Type{
        @SerializedName("0") accDiscountsExclusive, // accounts discounts exclusive from price
        @SerializedName("1") ItemCostExclusive, // Item Cost exclusive from cost
    }

    /**
     * Removes every discount row outright, unlike delete, and reports a database error as false.
     */
    public static boolean DeleteAll(){
        DBVariables.SQLQuery = "DELETE from discounts;";
        try{
            DBVariables.database.execSQL(DBVariables.SQLQuery);
            return  true;
        }catch (Exception e){
            return  false;
        }
    }

        /**
         * Soft delete: marks the row inactive and mirrors the flag on this object, so
         * retreiveDiscount can still read the row. There is no try here, so a database error
         * propagates instead of returning false.
         */
        public boolean delete(){
            DBVariables.SQLQuery = " UPDATE discounts " +
                    "SET " +
                    " isActive = 'N' " +
                    " WHERE DiscountId = '" + DiscountId + "';";

            DBVariables.database.execSQL(DBVariables.SQLQuery);
            isActive = 'N';
            return true;
        }

        /**
         * Returns null when no row has the given id; otherwise the loop fills one object from the
         * first row and breaks. A stored DiscountType of 1 becomes Type.values()[1], that is
         * ItemCostExclusive.
         */
        public static Discounts retreiveDiscount(String id){
            DBVariables.SQLQuery = "SELECT * FROM discounts WHERE DiscountId = ? LIMIT 1;";
            Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery, new String[]{String.valueOf(id)});
            Discounts discount = null;
            while(cursor.moveToNext()){
                discount = new Discounts();
                discount.DiscountId = cursor.getInt(cursor.getColumnIndex("DiscountId"));
                discount.DiscountDesc = cursor.getString(cursor.getColumnIndex("DiscountDesc"));
                discount.DiscountString = cursor.getString(cursor.getColumnIndex( "DiscountString"));
                discount.DiscountType = Type.values()[cursor.getInt(cursor.getColumnIndex( "DiscountType"))];
                discount.DiscountValue = cursor.getString(cursor.getColumnIndex( "DiscountValue"));
                discount.BuyAccountId = cursor.getString(cursor.getColumnIndex( "BuyAccountId"));
                discount.SellAccountId = cursor.getString(cursor.getColumnIndex( "SellAccountId"));
                discount.isActive = cursor.getString(cursor.getColumnIndex( "isActive")).charAt(0);
                break;
            }
            cursor.close();
            return discount;
        }

}
