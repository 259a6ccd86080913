/*
 * Stores which privileges each user category holds on each account, in the local SQLite table
 * Category_Account. The lookups join users through theCategoryId to the Cat_user column.
 * User_Privilage climbs the account hierarchy through Accounts.RetreiveAccountParentID until some
 * ancestor carries a privilege for the user. Like the other table classes, it runs its SQL through
 * the shared DBVariables.database and DBVariables.SQLQuery.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.UserParameter;

public class Category_Account{

    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS Category_Account (Category_AccountId INTEGER,Cat_user INTEGER," +
            "AccountId VARCHAR(30),Privilege VARCHAR(15)," +
            "PRIMARY KEY(Category_AccountId));";

    public long Category_AccountId=0;

    public long Cat_user=0;
    public String AccountId="";
    public String Privilege="";

    /**
     * The id column is omitted so SQLite assigns one, and the value returned by
     * MySqlGlobal.LastInsertId is then kept in Category_AccountId.
     */
    public Boolean Insert() {
        DBVariables.SQLQuery = "INSERT INTO Category_Account(Cat_user,AccountId,Privilege) VALUES ('" + Cat_user + "',?," +
                "?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountId, Privilege});

        Category_AccountId = MySqlGlobal.LastInsertId();

        return true;
    }

    /**
     * Writes the caller's Category_AccountId as is. A row with the same id already present makes
     * execSQL throw on the primary key.
     */
    public Boolean InsertWithId() {
        DBVariables.SQLQuery = "INSERT INTO Category_Account(Category_AccountId,Cat_user,AccountId,Privilege) VALUES ('" +Category_AccountId + "','" +
                Cat_user + "',?,?);";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountId, Privilege});
        return true;
    }


    public Boolean Update() {
        DBVariables.SQLQuery = "UPDATE Category_Account SET  Cat_user ='" + Cat_user + "', AccountId = ?, Privilege = ? "  +
                " WHERE Category_AccountId = '" +Category_AccountId + "' ;";

        DBVariables.database.execSQL(DBVariables.SQLQuery, new Object[]{AccountId, Privilege});
        return true;
    }

    public static Boolean DeleteAll() {
        DBVariables.SQLQuery = "Delete From Category_Account;";
        DBVariables.database.execSQL(DBVariables.SQLQuery);
        return true;
    }


    /**
     * The bound arguments are user id first, then account id, matching the order of the ? marks,
     * which is the reverse of the parameter order. Returns an empty string when the user's
     * category has no row for that account.
     */
    public static String Cat_User_Acc_Privilege(String thecatid,String theuserid){
        String theprivilege="";

        DBVariables.SQLQuery="SELECT catacc.privilege FROM category_account AS catacc JOIN users AS usr ON usr.theCategoryId = catacc.Cat_user WHERE usr.USERID = ? AND catacc.accountId = " +
                "?;";

        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{theuserid, thecatid});

        if (cursor.moveToNext())
                theprivilege=cursor.getString(0);

        cursor.close();

        return theprivilege;

    }


    /**
     * Finds an account of AccountType "2" whose privilege text contains the digit 5 or 6 for the
     * user's category. The query has no ORDER BY, so when several match, any one may be returned.
     * Returns an empty string when none match.
     */
    public static String FirstParentAllowed(String theuserid){
        String theparent="";

        DBVariables.SQLQuery=" SELECT acc.accountstring FROM category_account AS catacc JOIN users AS usr ON usr.theCategoryId = catacc.Cat_user JOIN Accounts as acc on acc.accountid = catacc.accountid WHERE usr.USERID = ? AND AccountType = \"2\" AND (catacc.privilege LIKE '%5%' OR catacc.privilege LIKE '%6%') LIMIT 1;";
        Cursor cursor = DBVariables.database.rawQuery(DBVariables.SQLQuery,new String[]{theuserid});

        if (cursor.moveToNext())
            theparent=cursor.getString(0);

        cursor.close();

        return theparent;

    }

    // Walks up the account's parents until a privilege for the user is found
    public static String User_Privilage(String theaccountid, String theuserid) {
        String tempACC, ACC, Pri;
        tempACC = ACC = theaccountid;
        // An empty user id falls back to the id of UserParameter.CurrentUser.
        if(theuserid.isEmpty())
            theuserid = "" + UserParameter.CurrentUser.UserId;
        Pri = Category_Account.Cat_User_Acc_Privilege(ACC, theuserid);
        // For example, with account 105 whose parent is 10 and grandparent "0", the lookups go
        // 105, 10, then "0", and the loop stops. The loop ends only when a privilege is found or
        // the parent id comes back as "" or "0", and the result is an empty string if none was
        // found.
        while ((!tempACC.equals("")) && (!tempACC.equals("0")) && (Pri.isEmpty())) {
            ACC = Accounts.RetreiveAccountParentID(ACC);
            tempACC = ACC;
            Pri = Category_Account.Cat_User_Acc_Privilege(ACC, theuserid);
        }
        return Pri;
    }

}
