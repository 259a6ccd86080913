/*
 * Stores money vouchers in the Money table and builds account reports by joining it with MoneyDet,
 * Orders, OrdersDet, Accounts and AndroidMoney. Instance methods write or load one record through
 * the shared DBVariables.database handle. Static methods run aggregate queries and mostly return
 * flat string lists in which each record fills a fixed number of consecutive slots. Each query
 * method first stores its SQL text in the shared static DBVariables.SQLQuery, so that field holds
 * the last statement built. Account_Money feeds two result sets through getDATA, which carries one
 * running balance across both calls. Vouchers with no matching AndroidMoney row are read by the
 * export methods and can later be removed with DeleteExported.
 */
package ps.itqan.androidphpdisny.Classes;

import android.database.Cursor;
import android.util.Log;
import android.util.Pair;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;

import static ps.itqan.androidphpdisny.Classes.Database.DBVariables.SQLQuery;

public class Money {

    /**
     * The column order here is the order the retrieve and export methods rely on when they read by
     * index 0 to 13. MoneyId is an INTEGER PRIMARY KEY, so SQLite fills it in when Insert leaves
     * it out.
     */
    public static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS Money (MoneyId INTEGER,MoneyType VARCHAR(15),MoneyString VARCHAR(300),MoneyDate DateTime,MoneyInsertDate DateTime,CurrId INT,CurrVal DOUBLE,MoneyUserId INT,TypeCNTR INT,MoneyNotes1 Varchar(1000),MoneyNotes2 Varchar(1000),MoneyHand Varchar(30),MoneyPrjId BIGINT,isActive CHAR(1),PRIMARY KEY(MoneyId));";
    public long MoneyId;

    public String MoneyType;

    public String MoneyString = "";

    public String MoneyNotes1 = "";

    public String MoneyNotes2 = "";

    public String MoneyHand = "";

    public Date MoneyInsertDate;
    /**
     * The chained assignment runs after MoneyInsertDate's own declaration, so both fields start
     * out pointing to the same Date object from Functions.DateTimeNowDate().
     */
    public Date MoneyDate = MoneyInsertDate = Functions.DateTimeNowDate();


    /**
     * Insert overwrites this default with getTypeCount(MoneyType). Update writes whatever value
     * the field holds at that moment.
     */
    public int TypeCNTR = 1;
    public int CurrId = 1;

    public long MoneyPrjId = 1;
    /**
     * Read once, at construction. UserParameter.CurrentUser must therefore be set before any Money
     * is built, including the ones getAllMoney and ExportAllMoney create for each row.
     */
    public int MoneyUserId = (int) UserParameter.CurrentUser.UserId;

    /**
     * Rate used to convert detail amounts: reports divide MoneyPos and MoneyNeg by this stored
     * value.
     */
    public Double CurrVal = 1.0;
    /**
     * Delete sets this column to 'N' in the table instead of removing the row.
     */
    public char isActive = 'Y';

    // doubles single quotes so a text value cannot end its SQL literal
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Numeric fields are also wrapped in quotes. SQLite's column affinity stores them as numbers
     * in the INTEGER, INT and DOUBLE columns. The method returns true whenever execSQL does not
     * throw.
     */
    public Boolean Insert() {
        // Numbers vouchers within their type. For example, if 3 rows already have MoneyType
        // 'MoneyIn', this one gets TypeCNTR 4. The count is taken before the insert, so this row
        // is not counted.
        TypeCNTR = getTypeCount(MoneyType);
        SQLQuery = "INSERT INTO Money(MoneyType,MoneyString,MoneyDate,MoneyInsertDate,CurrId,CurrVal,MoneyUserId,TypeCNTR,MoneyNotes1,MoneyNotes2,MoneyHand,MoneyPrjId,isActive) VALUES ('" + escapeQuotes(MoneyType) + "','" + escapeQuotes(MoneyString) + "','" + Functions.DateTimetoString(MoneyDate) + "','" + Functions.DateTimetoString(MoneyInsertDate) + "','" + CurrId + "','" + CurrVal + "','" + MoneyUserId + "','" + TypeCNTR + "','" + escapeQuotes(MoneyNotes1) + "','" + escapeQuotes(MoneyNotes2) + "','" + escapeQuotes(MoneyHand) + "','" + MoneyPrjId + "','" + isActive + "');";
        DBVariables.database.execSQL(SQLQuery);
        // Read right after the insert, so the object carries the id of the row it just created.
        MoneyId = MySqlGlobal.LastInsertId();
        return true;
    }

    /**
     * Uses the caller's MoneyId instead of letting SQLite assign one. Because MoneyId is the
     * primary key, an id that already exists makes execSQL throw an SQLException.
     */
    public Boolean InsertWithMoneyId() {
        TypeCNTR = getTypeCount(MoneyType);
        SQLQuery = "INSERT INTO Money(MoneyId,MoneyType,MoneyString,MoneyDate,MoneyInsertDate,CurrId,CurrVal,MoneyUserId,TypeCNTR,MoneyNotes1,MoneyNotes2,MoneyHand,MoneyPrjId,isActive) VALUES ('" + MoneyId + "','" + escapeQuotes(MoneyType) + "','" + escapeQuotes(MoneyString) + "','" + Functions.DateTimetoString(MoneyDate) + "','" + Functions.DateTimetoString(MoneyInsertDate) + "','" + CurrId + "','" + CurrVal + "','" + MoneyUserId + "','" + TypeCNTR + "','" + escapeQuotes(MoneyNotes1) + "','" + escapeQuotes(MoneyNotes2) + "','" + escapeQuotes(MoneyHand) + "','" + MoneyPrjId + "','" + isActive + "');";
        DBVariables.database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Rewrites every column of the row matched by MoneyId from the current fields. TypeCNTR is not
     * recomputed, so changing MoneyType keeps the old per-type number.
     */
    public Boolean Update() {
        SQLQuery = "UPDATE Money SET  MoneyType ='" + escapeQuotes(MoneyType) + "', MoneyString ='" + escapeQuotes(MoneyString) + "', MoneyDate = '" + Functions.DateTimetoString(MoneyDate) + "', MoneyInsertDate ='" + Functions.DateTimetoString(MoneyInsertDate) + "', CurrId ='" + CurrId + "', CurrVal ='" + CurrVal + "', MoneyUserId ='" + MoneyUserId + "', TypeCNTR ='" + TypeCNTR + "', MoneyNotes1 ='" + escapeQuotes(MoneyNotes1) + "', MoneyNotes2 ='" + escapeQuotes(MoneyNotes2) + "', MoneyHand ='" + escapeQuotes(MoneyHand) + "', MoneyPrjId ='" + MoneyPrjId + "', isActive ='" + isActive + "' WHERE MoneyId = '" + MoneyId + "' ;";
        DBVariables.database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Soft delete: the row stays in the table and still counts in getCount and in the report
     * queries that do not filter on isActive. This object's isActive field is left unchanged.
     */
    public Boolean Delete(String Date) {
        SQLQuery = "UPDATE Money SET  isActive ='N' WHERE MoneyId = '" + MoneyId + "' ;";
        DBVariables.database.execSQL(SQLQuery);
        return true;
    }


    /**
     * Physically removes every row, active or not, without touching MoneyDet.
     */
    public static Boolean DeleteAll() {
        SQLQuery = "Delete From Money;";
        DBVariables.database.execSQL(SQLQuery);
        return true;
    }

    public static Boolean DeleteByMoneyID(String MoneyID) {
        SQLQuery = "Delete From Money where MoneyID = ?;";
        DBVariables.database.execSQL(SQLQuery, new Object[]{MoneyID});
        return true;
    }

    /**
     * The argument is pasted into IN (...) as-is and must be a comma-separated id list, such as
     * the "9,4" that ExportMoney returns as its second element.
     */
    public static Boolean DeleteExported(String moneys) {
        SQLQuery = "Delete From Money where MoneyID IN (" + moneys + ");";
        DBVariables.database.execSQL(SQLQuery);
        return true;
    }

    /**
     * Counts every row, including soft-deleted ones. It returns 0 if the cursor yields no row.
     */
    public static int getCount() {
        SQLQuery = " SELECT COUNT(MoneyId) FROM Money;";
        int count = 0;
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Returns the next sequence number for a type, not the current count. COUNT is never NULL, so
     * IFNULL has no effect, and a type with no rows gives 0+1 = 1.
     */
    public int getTypeCount(String MoneyType) {
        SQLQuery = " SELECT IFNULL(COUNT(MoneyId),0)+1 FROM Money WHERE MoneyType= '" + escapeQuotes(MoneyType) + "';";
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        int count = 0;
        if (cursor.moveToNext())
            count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /**
     * Returns seven strings per voucher: id, type, text, summed positive and negative amounts
     * (each divided by the voucher's CurrVal), the MM-DD date, and the account name. Only vouchers
     * of types starting with 'Money' that have no AndroidMoney row tagged 'Money' and whose detail
     * totals are non-zero are included, newest id first.
     */
    public static List<String> Money_ByHandAll() {
        List<String> BHList = new ArrayList<>();

        String MoneyString;
        SQLQuery = " SELECT M.MoneyId,M.MoneyType,M.MoneyString,Sum(MoneyPos/M.CurrVal),Sum(MoneyNeg/M.CurrVal),M.MoneyDate,AccountString " +
                " FROM Accounts JOIN MoneyDet AS D ON AccountId = D.theAccountId " +
                " JOIN Money AS M ON M.MoneyId = D.MoneyId " +
                " LEFT JOIN AndroidMoney AS AM ON AM.TableRefId = M.MoneyId " +
                "AND AM.TableString = 'Money' " +
                " WHERE AM.ID IS NULL " +
                "and M.MoneyType like 'Money%' " +
                "GROUP By M.MoneyId HAVING (SUM(D.MoneyPos)+SUM(D.MoneyNeg)) !=0 and MIN(D.DetId) " +
                "ORDER BY M.MoneyId DESC; ";

        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            String MoneyNumber = cursor.getString(0);
            String MType = cursor.getString(1);
            try {
                // Drops the first four characters, so "abcdXYZ" becomes "XYZ". A text shorter than
                // four characters, or a null one, lands in the catch and keeps the raw column
                // value.
                MoneyString = cursor.getString(2).substring(4);
            } catch (Exception ex) {
                MoneyString = cursor.getString(2);
            }
            Double MoneyPos = cursor.getDouble(3);
            Double MoneyNeg = cursor.getDouble(4);
            String Date_ = cursor.getString(5);
            // Expects MoneyDate to be stored as "YYYY-MM-DD hh:mm:ss". Parts 1 and 2 give "MM-DD"
            // after the time is cut off at the space.
            String[] f_ = Date_.split("-");
            String AName = cursor.getString(6);

            BHList.add(MoneyNumber);
            BHList.add(MType);
            BHList.add(MoneyString);
            BHList.add("" + MoneyPos);
            BHList.add("" + MoneyNeg);
            BHList.add(f_[1] + "-" + f_[2].split(" ")[0]);
            BHList.add(AName);
        }
        cursor.close();
        return BHList;
    }


    /**
     * Builds an account statement with seven slots per row, as written by getDATA. Rows of type
     * 'MoneyPrev' come first and are never date-filtered. Other movements and invoices follow in
     * date order, and the three totals come last. Any exception is swallowed, leaving whatever
     * rows were already added.
     */
    public static List<String> Account_Money(String AccountID, String FromDate, String ToDate) {
        ArrayList<String> AAccountList = new ArrayList<>();
        try {

            SQLQuery = " SELECT M.MoneyString,D.MoneyDetString,M.MoneyDate," +
                    "D.MoneyPos,D.MoneyNeg,M.MoneyNotes2,D.theInvoiceId," +
                    "M.MoneyId,D.DetId,'',D.moneydettype " +
                    " FROM MoneyDet AS D JOIN Money As M ON D.MoneyId = M.MoneyId " +
                    " WHERE M.MoneyType = 'MoneyPrev' " +
                    " AND D.theAccountId = ?";

            Cursor cursor = DBVariables.database.rawQuery(SQLQuery, new String[]{AccountID});
            // Flag is false here so no totals are appended. getDATA's second call can then re-sum
            // this list in strides of seven without running into total slots.
            getDATA(cursor, AAccountList, false);

            // A date range is applied only when both bounds are non-blank. With one bound blank,
            // both are ignored.
            boolean hasRange = !(FromDate.trim().equals("") || ToDate.trim().equals(""));
            // The arguments must follow the order of the ? marks: account, optional bounds for the
            // voucher part, then account and optional bounds for the invoice part. That gives 2
            // arguments without a range and 6 with one.
            List<String> args = new ArrayList<>();
            args.add(AccountID);
            if (hasRange) {
                args.add(FromDate);
                args.add(ToDate);
            }
            args.add(AccountID);
            if (hasRange) {
                args.add(FromDate);
                args.add(ToDate);
            }


            // First branch: a '*' prefix, plus '# ' and the id (for 'ByHand', MoneyNotes1 minus
            // its first character), marks vouchers with no AndroidMoney link other than 'Money_A'.
            // Such rows are dated by MoneyInsertDate, the rest by MoneyDate. 'dofaaAcc' details
            // get a suffix and invoice id 0. Second branch: each invoice order's total goes on the
            // positive side for ISell/IReturnBuy and on the negative side for IBuy/IReturnSell.
            // Dates are compared as text.
            SQLQuery =   " SELECT Case when IFNULL(AM.TableRefID,-1) = -1 then '*' else '' end || M.MoneyString || ' ' || Case when IFNULL(AM.TableRefID,-1) = -1 then '# ' || (CASE WHEN M.MoneyType = 'ByHand' THEN SUBSTR(M.MoneyNotes1,2) ELSE M.MoneyId END) else '' end || Case when D.moneydettype = 'dofaaAcc' then ' - (دفعة)' else '' end,D.MoneyDetString,CASE WHEN IFNULL(AM.TableRefID,-1) = -1 THEN M.MoneyInsertDate ELSE M.MoneyDate END  AS mydate,D.MoneyPos,D.MoneyNeg,M.MoneyNotes2,Case when D.moneydettype = 'dofaaAcc' then 0 else D.theInvoiceId end,M.MoneyId,D.DetId,M.MoneyInsertDate,D.moneydettype \n " +
                     " FROM MoneyDet AS D JOIN Money As M ON D.MoneyId = M.MoneyId \n " +
                    " LEFT JOIN AndroidMoney AS AM ON AM.TableRefId = M.MoneyId and AM.TableString != 'Money_A' \n " +
                    " WHERE M.MoneyType != 'MoneyPrev' AND (D.MoneyPos != 0 OR D.MoneyNeg != 0) \n " +
                    " AND D.theAccountId = ? \n" + (!hasRange ? "" :
                    "  AND m.moneydate >= ? AND m.moneydate <= ? ") +
                    " UNION ALL \n " +
                    " Select case when O.OrderType like 'I%Sell' then ('*' || 'فاتورة ' || (case when O.OrderType like 'IReturnSell' then 'مردود' else '' end ) || ' بيع # ' || O.orderid ) else ('*' || 'فاتورة ' || (case when O.OrderType like 'IReturnBuy' then 'مردود' else '' end ) ||' شراء # ' || O.orderid) end AS a," +
                    "'',(O.OrderDate) , case when (O.OrderType like 'ISell'" +
                    " OR O.OrderType like 'IReturnBuy') then SUM(Odet.quantity*Odet.price) " +
                    "else 0 end AS b,case when ( O.OrderType like 'IBuy' " +
                    "OR O.OrderType like 'IReturnSell') then SUM(Odet.quantity*Odet.price) " +
                    "else 0 end AS b,'',O.OrderId,0,0,O.OrderDate as mydate,'' \n" +
                    " FROM Orders AS O JOIN OrdersDet AS Odet ON O.orderid = Odet.theOrderId \n" +
                    " WHERE theAccountId = ? AND O.OrderType like 'I%' \n" +
                    (!hasRange ? "" : " " +
                            "AND O.OrderDate >= ? AND O.OrderDate <= ? ") +
                    " Group By O.OrderId \n" ;


            // The union is wrapped so that one ORDER BY can sort both branches by the shared
            // mydate column. Ties are broken by the first branch's MoneyId column name.
            SQLQuery = String.format("SELECT * FROM ( %s ) Order By mydate ASC,MoneyId ASC;", SQLQuery);
            cursor = DBVariables.database.rawQuery(SQLQuery, args.toArray(new String[0]));
            // Flag true: totals for both calls are appended once, after the last row.
            getDATA(cursor, AAccountList, true);

        } catch (Exception e) {

        }

        return AAccountList;
    }


    /**
     * Returns seven slots per account, followed by three closing slots: the positive total, the
     * negative total, and an empty string. Slot one holds column 0 (the account name); slots two
     * and three come from the constant empty columns. When the account is credit, the amount goes
     * in slot four; when it is debit, slot five.
     */
    public static List<String> General_Account_Money(String AccountID) {


        List<String> list = new ArrayList<>();
        // When the option is "Y", accounts whose balance nets to exactly zero are listed with
        // empty amount slots. Otherwise they are omitted.
        String Sig = (SystemOptions.retreiveSystemOptions("Zeros-Account-Type").equals("Y")) ? "Y" : "N";

        // The first union branch lists every account with zero amounts so that accounts without
        // movements still appear. The other branches add detail sums and invoice totals per
        // account. Plain UNION merges identical rows across branches. Example with AccountID "12":
        // both filters keep ids starting with "12" except "12" itself, so only its sub-accounts
        // are listed.
        SQLQuery = new StringBuilder().append("select accountstring,'','',Sum(pos),Sum(neg),accountid From (SELECT accountid, accountstring, 0 as pos, 0 as neg from accounts where accountid like '%' and accountid != '0' and accountid!='' UNION  Select a.accountid,a.accountstring,sum(d.moneypos) as pos,Sum(d.moneyneg) as neg  FROM money as m left join moneydet as d on d.moneyid = m.moneyid left join accounts as a on a.accountid = d.theaccountid where a.accountid like ? || '%' and a.accountid != '0' and a.accountid!=?   group by a.accountid Union  SELECT a.accountid,a.accountstring,'0' as pos,Sum(od.quantity*od.price) as neg from ordersdet as od left join orders as o on o.orderid = od.theorderid  left join accounts as a on a.accountid = o.theaccountid  where o.ordertype = 'IBuy' OR o.ordertype = 'IReturnSell'  group by a.accountid  Union  SELECT a.accountid,a.accountstring,Sum(od.quantity*od.price) as pos,'0' as neg from ordersdet as od left join orders as o on o.orderid = od.theorderid  left join accounts as a on a.accountid = o.theaccountid  where o.ordertype = 'ISell' OR o.ordertype = 'IReturnBuy'  group by a.accountid ) as data").append((AccountID.trim().equals("")) ? "" : (" where accountid like ? || '%' and accountid != ? ")).append(" group by accountid order by accountstring").toString();

        // A blank AccountID leaves only the two inner ? marks, and ? || '%' then matches every id.
        // A non-blank one adds the outer WHERE, which has two more marks.
        String[] args = (AccountID.trim().equals(""))
                ? new String[]{AccountID, AccountID}
                : new String[]{AccountID, AccountID, AccountID, AccountID};

        Double PosTotal = 0.0, NegTotal = 0.0;
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, args);

        while (cursor.moveToNext()) {
            String AccNum = cursor.getString(0);
            String aStr = cursor.getString(1);

            Double d1 = cursor.getDouble(3);// طرف موجب
            Double d2 = cursor.getDouble(4); // طرف سالب
            String Age = "";
            try {
                // Age comes from Functions.NumOfDays. A result of "0" is replaced by a word, and
                // any exception gives "-".
                Age = Functions.NumOfDays(Functions.DateOnlyNow().toString(), cursor.getString(2)); // العمر
                if (Age.equals("0"))
                    Age = "اليوم";
            } catch (Exception ignore) {
                Age = "-";
            }

            // For example, d1 = 50 and d2 = 20 give 30 in the credit slot, added to PosTotal.
            Double MoneyTotal = d1 - d2; // دائن
            if (MoneyTotal == 0) {
                if (Sig.equals("Y")) {
                    list.add(AccNum);
                    list.add(aStr);
                    list.add("" + Age);
                    list.add("");
                    list.add("");
                    list.add("");
                    list.add("");
                }
            } else if (MoneyTotal >= 0) {
                list.add(AccNum);
                list.add(aStr);
                list.add("" + Age);
                list.add("" + Functions.RoundNumberLargeNumberE((MoneyTotal * 100.0) / 100.0, 1)); // الدائن
                list.add("");
                list.add("");
                list.add("");
                PosTotal = PosTotal + MoneyTotal;
            } else {

                // For example, d1 = 10 and d2 = 30 give 20 in the debit slot. NegTotal is lowered
                // by 20, so it accumulates as a negative sum.
                MoneyTotal = d2 - d1; // المدين
                list.add(AccNum);
                list.add(aStr);
                list.add("" + Age);
                list.add(""); // دائن
                list.add("" + Functions.RoundNumberLargeNumberE((MoneyTotal * 100.0) / 100.0, 1)); // مدين
                list.add("");
                list.add("");

                NegTotal = NegTotal + (-MoneyTotal);
            }
        }
        cursor.close();
        list.add("" + Functions.RoundNumberLargeNumberE((PosTotal * 100.0) / 100.0, 1));
        list.add("" + Functions.RoundNumberLargeNumberE((NegTotal * 100.0) / 100.0, 1));
        list.add("");
        return list;
    }


    /**
     * Appends seven slots per row: label, MM-DD date, positive and negative amounts to two
     * decimals, running balance, invoice id, and money id. Rows must have at least 11 columns in
     * the layout of Account_Money's queries. When Flag is true, the positive total, negative total
     * and net balance are appended after the rows.
     */
    private static void getDATA(Cursor cursor, List<String> AAccountList, boolean Flag) {
        Double PP = 0.0, PN = 0.0;
        // continue the running balance from the rows already in the list
        for (int i = 0; i + 3 < AAccountList.size(); i += 7) {
            PP = PP + Functions.DoubleTryParse(AAccountList.get(i + 2));
            PN = PN + Functions.DoubleTryParse(AAccountList.get(i + 3));
        }
        try {
        while (cursor.moveToNext()) {
            String AA = cursor.getString(0);
            String sTR = cursor.getString(1);
            String Date_ = cursor.getString(2);
            String notes;
            String sTRID;

            // Replaces that word in the label with "#".
            if (AA.contains("رقم"))
                AA = AA.replace("رقم", "#");

            // Notes (column 5) are added only when the detail text is non-blank. A label with
            // blank detail text stays as the bare first column.
            if (sTR.trim().equals(""))
                sTRID = AA;
            else {
                sTRID = AA + " - " + sTR;
                notes = cursor.getString(5);
                if (notes != null && !notes.trim().equals("")) {
                    sTRID = sTRID + " - " + notes;
                }
            }

            Double toP = cursor.getDouble(3);// طرف موجب
            Double toN = cursor.getDouble(4); // طرف سالب

            // Previous-balance rows that net to zero are skipped entirely: they add no slots and
            // do not change the running totals.
            if (sTRID.contains("رصيد سابق")) {
                if ((toP - toN) == 0)
                    continue;
            }

            PP = PP + toP;
            PN = PN + toN;

            String[] f = Date_.split("-");
            Date_ = f[1] + "-" + f[2].split(" ")[0];
            AAccountList.add(sTRID);
            AAccountList.add(Date_);
            AAccountList.add("" + Functions.DoubleFormat(toP, 2)); // طرف موجب
            AAccountList.add("" + Functions.DoubleFormat(toN, 2)); // طرف سالب
            // Rounded to two decimals before formatting, so 70.456 shows as 70.46.
            AAccountList.add(Functions.TotalFormat(Math.round((PP - PN) * 100.0) / 100.0));//// الرصيد
            // String.valueOf turns a null detail type into "null", so this check does not throw.
            // Detail types starting with "Disc" report invoice id "0".
            if (String.valueOf(cursor.getString(10)).startsWith("Disc"))
                AAccountList.add("0");
            else
                AAccountList.add(cursor.getString(6));
            AAccountList.add(cursor.getString(7));

        }
        } finally {
            cursor.close();
        }
        if (Flag) {
            AAccountList.add("" + Functions.RoundNumberLargeNumberE((PP * 100.0) / 100.0, 1));
            AAccountList.add("" + Functions.RoundNumberLargeNumberE((PN * 100.0) / 100.0, 1));
            String MF;
            MF = Functions.TotalFormat(((PP - PN) * 100.0) / 100.0);
            AAccountList.add(MF);
        }
    }


    /**
     * Loads the first row whose MoneyNotes1 equals "M" followed by the argument; for example, "42"
     * matches "M42". If no row matches, every field keeps its previous value.
     */
    public void retreiveMoneyByOrderId(String AccountID) {
        SQLQuery = "Select * from Money WHERE MoneyNotes1 = 'M' || ? limit 1";
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, new String[]{AccountID});
        if (cursor.moveToNext()) {
            MoneyId = cursor.getLong(0);
            MoneyType = cursor.getString(1);
            MoneyString = cursor.getString(2);
            try {
                // If parsing throws, the stack trace is printed and the date fields keep their
                // earlier values. The remaining columns are still read.
                MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                MoneyInsertDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CurrId = cursor.getInt(5);
            CurrVal = cursor.getDouble(6);
            MoneyUserId = cursor.getInt(7);
            TypeCNTR = cursor.getInt(8);
            MoneyNotes1 = cursor.getString(9);
            MoneyNotes2 = cursor.getString(10);
            MoneyHand = cursor.getString(11);
            MoneyPrjId = cursor.getLong(12);
            isActive = cursor.getString(13).charAt(0);
        }
        cursor.close();
    }


    /**
     * Loads the row with this MoneyId into this object. If no row matches, nothing changes.
     * Columns are read by position, in DATABASE_CREATE order.
     */
    public void retreiveMoney(String MoneyId) {
        SQLQuery = "Select * From Money WHERE MoneyId = ?;";
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, new String[]{MoneyId});
        if (cursor.moveToNext()) {
            this.MoneyId = cursor.getLong(0);
            MoneyType = cursor.getString(1);
            MoneyString = cursor.getString(2);
            try {
                this.MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                this.MoneyInsertDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            CurrId = cursor.getInt(5);
            CurrVal = cursor.getDouble(6);
            MoneyUserId = cursor.getInt(7);
            TypeCNTR = cursor.getInt(8);
            MoneyNotes1 = cursor.getString(9);
            MoneyNotes2 = cursor.getString(10);
            MoneyHand = cursor.getString(11);
            MoneyPrjId = cursor.getLong(12);
            isActive = cursor.getString(13).charAt(0);
        }
        cursor.close();
    }


    /**
     * Returns one new Money per row, soft-deleted rows included. If a date fails to parse, that
     * object keeps its construction-time dates.
     */
    public List<Money> getAllMoney() {
        List<Money> MList = new ArrayList<>();
        SQLQuery = "select * from Money";
        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            Money MoneyItem = new Money();
            MoneyItem.MoneyId = cursor.getLong(0);
            MoneyItem.MoneyType = cursor.getString(1);
            MoneyItem.MoneyString = cursor.getString(2);
            try {
                MoneyItem.MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                MoneyItem.MoneyInsertDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            MoneyItem.CurrId = cursor.getInt(5);
            MoneyItem.CurrVal = cursor.getDouble(6);
            MoneyItem.MoneyUserId = cursor.getInt(7);
            MoneyItem.TypeCNTR = cursor.getInt(8);
            MoneyItem.MoneyNotes1 = cursor.getString(9);
            MoneyItem.MoneyNotes2 = cursor.getString(10);
            MoneyItem.MoneyHand = cursor.getString(11);
            MoneyItem.MoneyPrjId = cursor.getLong(12);
            MoneyItem.isActive = cursor.getString(13).charAt(0);
            MList.add(MoneyItem);
        }
        cursor.close();
        return MList;
    }


    /**
     * Returns the account's balance in currency currId, plus invoice totals. Vouchers are grouped
     * by currency. For currId 1 the raw sums are used. A group already in the target currency is
     * divided by each voucher's CurrVal. Any other group is also divided by Rate: with currId "2"
     * and Rate "3.5", 700 in currency 1 at CurrVal 1 becomes 200. currId and Rate are inserted as
     * SQL text and must be numeric literals.
     */
    public static Double TotalMoneyByCurr(String accID, String currId, String Rate) {
        Double t = 0.0;
        try {
            SQLQuery = " SELECT IFNULL(SUM(MPos),0)-IFNULL(SUM(MNeg),0) FROM ( "
                    + " SELECT  case when " + currId + " = 1  " +
                    "then  IFNULL(SUM(D.MoneyPos),0) else (case when M.CurrId = " + currId + " " +

                    "then IFNULL(SUM(D.MoneyPos/M.CurrVal),0) else IFNULL(SUM(D.MoneyPos/M.CurrVal)/" + Rate + ",0) end) end AS MPos," +

                    " case when " + currId + " = 1  then  IFNULL(SUM(D.MoneyNeg),0) " +
                    "else (case when M.CurrId = " + currId + " " +
                    "then IFNULL(SUM(D.MoneyNeg/M.CurrVal),0) else IFNULL(SUM(D.MoneyNeg/M.CurrVal)/" + Rate + ",0) end) end AS MNeg " +

                    " FROM money AS M JOIN moneydet AS D ON  D.MoneyId = M.MoneyId  WHERE D.theAccountId = ? " +
                    " GROUP BY M.CurrId  ORDER BY M.MoneyDate ASC ) AS a; ";

            Cursor cursor = DBVariables.database.rawQuery(SQLQuery, new String[]{accID});
            if (cursor.moveToNext())
                t = cursor.getDouble(0);
            cursor.close();

            // Adds invoice totals without currency conversion: ISell counts positive, IBuy
            // negative, and all other order types count zero.
            SQLQuery = " SELECT SUM(CASE WHEN ord.OrderType = 'IBuy' THEN -1 * Price * Quantity WHEN ord.OrderType = 'ISell' THEN Price * Quantity ELSE 0 END)  FROM orders as ord JOIN ordersdet as ordet on ord.orderid = ordet.theorderid  WHERE ord.theAccountId = ?;";
            cursor = DBVariables.database.rawQuery(SQLQuery, new String[]{accID});
            if (cursor.moveToNext())
                t = t + cursor.getDouble(0);
            cursor.close();

        } catch (Exception e) {
            // An exception is logged and the total accumulated so far is returned.
            Log.i("data", e.getMessage());
        }
        return t;
    }


    /**
     * Flag true reads MoneyLog and AndroidMoneyLog, the tables StartLogData produces, instead of
     * the live ones. It returns the vouchers with no AndroidMoney row tagged 'Money', newest id
     * first.
     */
    public static List<Money> ExportAllMoney(boolean Flag) {
        String Tablel = (Flag) ? "Log" : "";

        List<Money> MList = new ArrayList<>();
        SQLQuery = "Select M.*  FROM Money" + Tablel + " AS M LEFT JOIN AndroidMoney" + Tablel + " AS AM ON AM.TableRefId = M.MoneyId AND AM.TableString = 'Money'  WHERE AM.ID IS NULL  ORDER BY M.MoneyId DESC;";

        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            Money MoneyItem = new Money();
            MoneyItem.MoneyId = cursor.getLong(0);
            MoneyItem.MoneyType = cursor.getString(1);
            MoneyItem.MoneyString = cursor.getString(2);
            try {
                MoneyItem.MoneyDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(3)).getTime());
                MoneyItem.MoneyInsertDate = new Date(new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).parse(cursor.getString(4)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            MoneyItem.CurrId = cursor.getInt(5);
            MoneyItem.CurrVal = cursor.getDouble(6);
            MoneyItem.MoneyUserId = cursor.getInt(7);
            MoneyItem.TypeCNTR = cursor.getInt(8);
            MoneyItem.MoneyNotes1 = cursor.getString(9);
            MoneyItem.MoneyNotes2 = cursor.getString(10);
            MoneyItem.MoneyHand = cursor.getString(11);
            MoneyItem.MoneyPrjId = cursor.getLong(12);
            MoneyItem.isActive = cursor.getString(13).charAt(0);
            MList.add(MoneyItem);
        }
        cursor.close();
        return MList;
    }

    /**
     * Returns {t, ID}. t holds all 14 columns of each selected row, each followed by a comma, so
     * it ends with a comma; null columns appear as "null". ID joins the row ids with commas, such
     * as "9,4", for DeleteExported. Both are "" when no row matches.
     */
    public static Object[] ExportMoney(boolean Flag) {
        String TableL = (Flag) ? "Log" : "";
        SQLQuery = "Select M.*  FROM Money" + TableL + " AS M LEFT JOIN AndroidMoney" + TableL + " AS AM ON AM.TableRefId = M.MoneyId AND AM.TableString = 'Money'  WHERE AM.ID IS NULL  ORDER BY M.MoneyId DESC;";
        String t = "", ID = "";

        Cursor cursor = DBVariables.database.rawQuery(SQLQuery, null);
        while (cursor.moveToNext()) {
            ID = ID + cursor.getString(0) + ",";
            t = t + cursor.getString(0) + ",";
            t = t + cursor.getString(1) + ",";
            t = t + cursor.getString(2) + ",";
            t = t + cursor.getString(3) + ",";
            t = t + cursor.getString(4) + ",";
            t = t + cursor.getString(5) + ",";
            t = t + cursor.getString(6) + ",";
            t = t + cursor.getString(7) + ",";
            t = t + cursor.getString(8) + ",";
            t = t + cursor.getString(9) + ",";
            t = t + cursor.getString(10) + ",";
            t = t + cursor.getString(11) + ",";
            t = t + cursor.getString(12) + ",";
            t = t + cursor.getString(13) + ",";
        }
        // Removes only the trailing comma, and skips that step when no id was added.
        ID = (ID.equals("")) ? ID : ID.substring(0, ID.length() - 1);
        Object[] ob = {t, ID};
        cursor.close();
        return ob;
    }


    /**
     * Returns the account's opening-voucher sums with the negative sum as first and the positive
     * sum as second. An aggregate without GROUP BY yields one row, so the first loop pass returns.
     */
    public static Pair<Double, Double> getOpenings(String accountID) {
        SQLQuery = "SELECT SUM(det.MoneyPos),SUM(det.MoneyNeg) FROM Money " +
                " as m join MoneyDet as det on m.MoneyId = det.MoneyId " +
                "where theAccountId = ? and MoneyType = 'Opening'";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, new String[]{accountID});
        try {
            while (c.moveToNext())
                return new Pair<>(c.getDouble(1), c.getDouble(0));
        } finally {
            c.close();
        }

        return new Pair<>(0.0, 0.0);
    }


    /**
     * Maps each invoice id to a money id that references it. A blank list returns an empty map
     * without querying. If one invoice has several money ids, the last row read overwrites the
     * earlier ones. invoiceIds is pasted into IN (...) and must be a comma-separated list.
     */
    public static HashMap<String, String> getHashMIdInvId(String invoiceIds) {
        HashMap<String, String> info = new HashMap<>();
        if (invoiceIds.trim().equals(""))
            return info;
        SQLQuery = "SELECT DISTINCT theinvoiceid,moneyid FROM Moneydet " +
                "WHERE theinvoiceid IN (" + invoiceIds + ");";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, null);
        while (c.moveToNext())
            info.put("" + c.getLong(0), "" + c.getLong(1));
        c.close();
        return info;
    }


    /**
     * COUNT(*) yields exactly one row, so the loop keeps that single value.
     */
    public static int GetMoneyDetailsCount(String MoneyId) {
        int count = 0;
        SQLQuery = "SELECT count(*) FROM Moneydet where moneyid = ? ";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, new String[]{MoneyId});
        while (c.moveToNext())
            count = c.getInt(0);
        c.close();
        return count;
    }


    /**
     * Sums positive detail amounts of vouchers with the given type. With price true, details whose
     * type equals the DisCount enum name are left out.
     */
    public static Double TotalMoney(String ofMoneyType, boolean price) {

        SQLQuery = new StringBuilder().append("SELECT SUM(MoneyPos) FROM MoneyDet as mdet JOIN Money as m ON m.moneyid = mdet.moneyid " +
                "WHERE m.MoneyType = ? ").append(
                (price) ? (" AND mdet.MoneyDetType != '" + Enums.MoneyDetailType.DisCount.toString() + "' ") : (" ")).toString();
        Cursor c = DBVariables.database.rawQuery(SQLQuery, new String[]{ofMoneyType});

        try {
            while (c.moveToNext())
                return c.getDouble(0);
        } finally {
            c.close();
        }
        return 0.0;
    }


    /**
     * Both enum names are embedded as quoted text, so the match is on each constant's toString
     * value.
     */
    public static Double TotalMoneyByType(Enums.MoneyType theMoneyType, Enums.MoneyDetailType theMoneyDetType) {
        SQLQuery = "SELECT SUM(MoneyPos) FROM MoneyDet as mdet JOIN Money as m ON m.moneyid = mdet.moneyid " +
                "WHERE m.MoneyType = '" + theMoneyType.toString() + "'  " + "AND mdet.MoneyDetType = '" + theMoneyDetType.toString() + "' ;";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, null);
        try {
            while (c.moveToNext())
                return c.getDouble(0);
        } finally {
            c.close();
        }
        return 0.0;
    }


    /**
     * NATURAL JOIN matches every column name Money and MoneyDet share, not only MoneyId. It
     * returns the first matching opening voucher id, or "" if there is none.
     */
    public static String retreiveOpeningMoneyId(String accountId) {
        SQLQuery = "SELECT Distinct(m.MoneyId) FROM Money as m natural join " +
                "MoneyDet as det WHERE m.MoneyType = 'Opening' and det.theAccountId = ?";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, new String[]{accountId});

        try {
            while (c.moveToNext())
                return c.getString(0);
        } finally {
            c.close();
        }
        return "";
    }


    /**
     * Sums positive detail amounts on type '1' accounts whose name contains that word. ifnull
     * makes it 0 when nothing matches.
     */
    public static double totalspent() {
        SQLQuery = "SELECT ifnull(sum(moneypos),0) FROM Moneydet as mdet join accounts as ac on ac.accountid = mdet.theaccountid WHERE ac.Accountstring like '%مصاريف%' and ac.accounttype = '1' ;";
        Cursor c = DBVariables.database.rawQuery(SQLQuery, null);

        try {
            while (c.moveToNext())
                return c.getDouble(0);
        } finally {
            c.close();
        }
        return 0.0;
    }


    /**
     * Returns {currency name, voucher rate, account id} for the detail linked to the check through
     * MoneyDet.checks. Status 'In' selects a detail with a non-zero negative amount; any other
     * status selects one with a non-zero positive amount. With no match, all three slots stay
     * null.
     */
    public static String[] GetCurrAndValForCheck(String checkid) {
        SQLQuery = " SELECT curr.currstring,m.currval,mdet.theaccountid " +
                " FROM checksdet AS cd JOIN moneydet AS mdet " +
                " ON cd.moneyid = mdet.checks AND cd.checkid = ?" +
                " AND (CASE WHEN cd.status = 'In' then moneyneg != 0 else moneypos != 0 end) " +
                " JOIN money AS m ON m.moneyid = mdet.moneyid " +
                " JOIN currency AS curr ON curr.currid = m.currid ";
        String TableFields[] = new String[3];

        Cursor c = DBVariables.database.rawQuery(SQLQuery, new String[]{checkid});


        if (c.moveToNext()) {
            TableFields[0] = c.getString(0);
            TableFields[1] = c.getString(1);
            TableFields[2] = c.getString(2);
        }
        c.close();
        return TableFields;

    }


    /**
     * Turns the current Money table into MoneyLog and starts an empty Money with the same schema.
     * The old MoneyLog must be dropped first, or the rename fails because the name is taken. A
     * failed drop, such as when no log exists yet, is ignored.
     */
    public static void StartLogData() {
        try {
            SQLQuery = "Drop table MoneyLog;";
            DBVariables.database.execSQL(SQLQuery);
        } catch (Exception ignore) {
        }
        SQLQuery = "alter table Money rename to MoneyLog;";
        DBVariables.database.execSQL(SQLQuery);
        SQLQuery = "CREATE TABLE IF NOT EXISTS Money (MoneyId INTEGER,MoneyType VARCHAR(15),MoneyString VARCHAR(300),MoneyDate DateTime,MoneyInsertDate DateTime,CurrId INT,CurrVal DOUBLE,MoneyUserId INT,TypeCNTR INT,MoneyNotes1 Varchar(1000),MoneyNotes2 Varchar(1000),MoneyHand Varchar(30),MoneyPrjId BIGINT,isActive CHAR(1),PRIMARY KEY(MoneyId));";
        DBVariables.database.execSQL(SQLQuery);
    }


}
