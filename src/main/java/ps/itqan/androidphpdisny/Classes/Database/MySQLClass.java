/*
 * Manages the app's local SQLite file "mysql.db" through Android's SQLiteOpenHelper. A fresh
 * install gets every table at once from CreateDataBase, while an older stored schema is raised to
 * version 54 by onUpgrade. onUpgrade runs version-gated steps in ascending order: each adds
 * columns, creates tables or rebuilds a table by rename, create, copy and drop, and each sets a
 * flag saying it ran. It then counts the Banks rows and either calls Bank.DefBank, keeps the data,
 * or drops every table and rebuilds them through onCreate. CreateDataBase must describe the same
 * final schema that the step chain produces.
 */
package ps.itqan.androidphpdisny.Classes.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Global.Functions;

/**
 * Lets callers open the database through the usual getReadableDatabase or getWritableDatabase
 * calls. SQLiteOpenHelper decides on the first open whether to call onCreate or onUpgrade.
 */
public class MySQLClass extends SQLiteOpenHelper {
    /**
     * Name of the database file in the app's private database directory. Changing it makes the
     * helper open a new, empty file instead of migrating the existing one.
     */
    public static final String DATABASE_NAME = "mysql.db";
    /**
     * Schema version stored in the file. SQLiteOpenHelper calls onUpgrade when the stored version
     * is lower than this. Raising it therefore requires a matching "oldVersion <= N" block in
     * onUpgrade and the same change in CreateDataBase.
     */
    public static final int DATABASE_VERSION = 54;

    /**
     * No CursorFactory is passed, so queries return the platform's default cursors.
     */
    public MySQLClass(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet (stored version 0). New installs go straight to
     * the version-54 layout and never pass through the upgrade steps.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        CreateDataBase(database);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and only records the new version if it
     * returns normally. Any exception that escapes therefore rolls back every step, and the same
     * upgrade is attempted again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLClass.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion);
        // Set to true by every step that runs. Later, when the Banks table already has rows, this
        // decides whether the existing data is kept.
        boolean IsNew = false;

        // The steps are cumulative. Each block fires for every stored version at or below its
        // number, so a database at version 45 runs the blocks for 45 through 54, in this order.
        if (oldVersion <= 28) {

            // SQLite's ADD COLUMN leaves existing rows NULL. Each added column is followed by an
            // UPDATE that fills it, here with '1', which INT affinity stores as the integer 1.
            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountType INT;");
            db.execSQL("Update Accounts Set AccountType = '1';");

            IsNew = true;
        }

        // Adds four Accounts columns and back-fills each one. If any of these columns already
        // exists, its ALTER throws and the whole upgrade is rolled back.
        if (oldVersion <= 29) {

            db.execSQL("ALTER TABLE Accounts ADD COLUMN ChRange INT;");
            db.execSQL("Update Accounts Set ChRange = '3';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountTitle INT;");
            db.execSQL("Update Accounts Set AccountTitle = '1';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN NameLang1 VARCHAR(200);");
            db.execSQL("Update Accounts Set NameLang1 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN NameLang2 VARCHAR(200);");
            db.execSQL("Update Accounts Set NameLang2 = '';");

            IsNew = true;
        }

        // Adds a note column to Items and back-fills it with an empty string. The Items rebuilds
        // in steps 42 and 54 copy this column across.
        if (oldVersion <= 31) {

            db.execSQL("ALTER TABLE Items ADD COLUMN ItemNote text;");
            db.execSQL("Update Items Set ItemNote = '';");

            IsNew = true;
        }


        // Adds the remaining Accounts columns one at a time, each followed by an UPDATE with its
        // default. Step 47 later copies every one of them into the rebuilt Accounts table by name,
        // so the names here must match that copy.
        if (oldVersion <= 32) {

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Identity VARCHAR(15);");
            db.execSQL("Update Accounts Set Identity = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Passport VARCHAR(15);");
            db.execSQL("Update Accounts Set Passport = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Nickname VARCHAR(30);");
            db.execSQL("Update Accounts Set Nickname = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN SpecialId VARCHAR(20);");
            db.execSQL("Update Accounts Set SpecialId = '';");

            // Only the two DateTime columns are guarded. If one of them fails to add, its
            // back-fill is skipped and the other columns still go ahead. A failure in any
            // unguarded ALTER aborts the upgrade.
            try {
                db.execSQL("ALTER TABLE Accounts ADD COLUMN BirthDate DateTime;");
                db.execSQL("Update Accounts Set BirthDate = '2001-01-01';");
            } catch (Exception ignored) {

            }

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Gmail VARCHAR(100);");
            db.execSQL("Update Accounts Set Gmail = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Tel2 VARCHAR(15);");
            db.execSQL("Update Accounts Set Tel2 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Tel3 VARCHAR(15);");
            db.execSQL("Update Accounts Set Tel3 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Tel4 VARCHAR(15);");
            db.execSQL("Update Accounts Set Tel4 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountTels VARCHAR(1000);");
            db.execSQL("Update Accounts Set AccountTels = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN WorkTime VARCHAR(30);");
            db.execSQL("Update Accounts Set WorkTime = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Email VARCHAR(100);");
            db.execSQL("Update Accounts Set Email = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Address INT;");
            db.execSQL("Update Accounts Set Address = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountAddress VARCHAR(1000);");
            db.execSQL("Update Accounts Set AccountAddress = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountNotes1 VARCHAR(1000);");
            db.execSQL("Update Accounts Set AccountNotes1 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN AccountNotes2 VARCHAR(1000);");
            db.execSQL("Update Accounts Set AccountNotes2 = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN TransType VARCHAR(1);");
            db.execSQL("Update Accounts Set TransType = 'B';");

            // Same guard as BirthDate: a failure here is swallowed and the step continues with
            // LastZeroPoint.
            try {
                db.execSQL("ALTER TABLE Accounts ADD COLUMN LastMoney DateTime;");
                db.execSQL("Update Accounts Set LastMoney = '2001-01-01';");
            } catch (Exception ignored) {

            }

            db.execSQL("ALTER TABLE Accounts ADD COLUMN LastZeroPoint INTEGER;");
            db.execSQL("Update Accounts Set LastZeroPoint = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN Days VARCHAR(10);");
            db.execSQL("Update Accounts Set Days = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefCurr INT;");
            db.execSQL("Update Accounts Set DefCurr = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefStore INT;");
            db.execSQL("Update Accounts Set DefStore = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefPrc INT;");
            db.execSQL("Update Accounts Set DefPrc = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefTax INT;");
            db.execSQL("Update Accounts Set DefTax = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefMin INT;");
            db.execSQL("Update Accounts Set DefMin = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefSls VARCHAR(50);");
            db.execSQL("Update Accounts Set DefSls = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN DefPrj INTEGER;");
            db.execSQL("Update Accounts Set DefPrj = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN MaxMoney DOUBLE;");
            db.execSQL("Update Accounts Set MaxMoney = '0';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN ReportNote VARCHAR(1000);");
            db.execSQL("Update Accounts Set ReportNote = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN VerifiedId VARCHAR(20);");
            db.execSQL("Update Accounts Set VerifiedId = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN BankDetails VARCHAR(100);");
            db.execSQL("Update Accounts Set BankDetails = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN EmployeeId VARCHAR(30);");
            db.execSQL("Update Accounts Set EmployeeId = '';");

            db.execSQL("ALTER TABLE Accounts ADD COLUMN IsActive VARCHAR(1);");
            db.execSQL("Update Accounts Set IsActive = 'Y';");

            IsNew = true;
        }


        // Creates the Currency table. IF NOT EXISTS lets step 36 run the same statement again
        // without error.
        if (oldVersion <= 33) {

            String sql = "create table IF NOT EXISTS Currency (" + "CurrID INTEGER PRIMARY KEY AUTOINCREMENT ," + "CurrString text not null," + "CurrVal REAL );";

            db.execSQL(sql);
            IsNew = true;
        }


        // Rebuilds the users table by renaming it aside, creating the new layout, copying the rows
        // and dropping the old copy. SQLite matches table names without regard to case, so "users"
        // and "Users" are the same table.
        if (oldVersion <= 34) {
            db.execSQL("alter table users rename to users1");


            String sql = "CREATE TABLE IF NOT EXISTS Users (" + "UserId INT AUTO_INCREMENT," + "UserString VARCHAR(100)," + "UserPassword VARCHAR(100)," + "AUserPassword VARCHAR(100)," + "LastDate DATETIME," + "LastPlace VARCHAR(100)," + "UserPriv VARCHAR(1000)," + "UserTen VARCHAR(100)," + "DefStore VARCHAR(30)," + "DefProject VARCHAR(30)," + "DefCurrency VARCHAR(30)," + "DefResource VARCHAR(30)," + "DefMoneyBox VARCHAR(30)," + "DefCheckInBox VARCHAR(30)," + "DefCheckOutBox VARCHAR(30)," + "DefDiscountInBox VARCHAR(30)," + "DefDiscountOutBox VARCHAR(30)," + "DefBuyBox VARCHAR(30)," + "DefSellBox VARCHAR(30)," + "DefCapitalAcc VARCHAR(30)," + "DefMExchAcc VARCHAR(30)," + "MinPriceList VARCHAR(30)," + "BankAcc VARCHAR(30)," + "theCategoryId BIGINT," + "ItemsRoot VARCHAR(30)," + "isActive VARCHAR(1)," + "PRIMARY KEY(UserId));";
            db.execSQL(sql);

            // The copy has no column list, so values are placed by position and must line up with
            // the 26 columns of Users. The literal '1' falls in the 22nd slot, so every copied
            // user gets MinPriceList = '1'.
            db.execSQL("insert into users select UserId," + "UserString, " + "UserPassword, " + "AUserPassword, " + "LastDate, " + "LastPlace, " + "UserPriv, " + "UserTen," + "DefStore," + "DefProject," + "DefCurrency," + "DefResource," + "DefMoneyBox," + "DefCheckInBox," + "DefCheckOutBox," + "DefDiscountInBox," + "DefDiscountOutBox," + "DefBuyBox," + "DefSellBox," + "DefCapitalAcc," + "DefMExchAcc,'1',BankAcc,theCategoryID,ItemsRoot, isActive  " + "FROM  users1 ;");
            db.execSQL("drop table users1");

            IsNew = true;
        }

        // Adds OrderPrintNote without a back-fill, so existing orders keep NULL there.
        if (oldVersion <= 35) {

            db.execSQL("alter table orders add column OrderPrintNote TEXT;");

            IsNew = true;
        }

        // Runs the Currency creation again with any error swallowed, so the orders column
        // additions below always get their turn.
        if (oldVersion <= 36) {

            String sql = "create table IF NOT EXISTS Currency (" + "CurrID INTEGER PRIMARY KEY AUTOINCREMENT ," + "CurrString text not null," + "CurrVal REAL );";
            try {
                db.execSQL(sql);
            } catch (Exception ignored) {

            }

            // Adds three orders columns, back-filled with 0, 0 and ''. CreateDataBase declares the
            // same columns on Orders.
            db.execSQL("alter table orders add column TaxId INTEGER;");
            db.execSQL("Update orders Set TaxId = '0';");

            db.execSQL("alter table orders add column DiscountId INTEGER;");
            db.execSQL("Update orders Set DiscountId = '0';");

            db.execSQL("alter table orders add column DiscountValue VARCHAR(15);");
            db.execSQL("Update orders Set DiscountValue = '';");

            IsNew = true;
        }


        // Creates the unit-equivalence table, then rebuilds the two price tables so that the item
        // unit becomes part of each primary key.
        if (oldVersion <= 37) {

            String Sql = "CREATE TABLE IF NOT EXISTS ItemUnitEquivalent (" + "id INTEGER," + "itemunit VARCHAR(100)," + "quantity DOUBLE," + "Barcode VARCHAR(500)," + "theitemid VARCHAR(30)," + "PRIMARY KEY(id,itemunit,theitemid)" + ");";
            db.execSQL(Sql);


            // ALTER TABLE cannot change a primary key, so the table is moved aside under a
            // temporary name and recreated with the new key.
            db.execSQL("alter table ItemsPrices rename to ItemsPrices1");

            String sql = "CREATE TABLE IF NOT EXISTS ItemsPrices (" + "PriceListId INT," + " ItemId VARCHAR(30)," + " SellPrice DOUBLE," + " BuyPrice DOUBLE," + " ItemUnit VARCHAR(100)," + " PRIMARY KEY(PriceListId, ItemId,ItemUnit)" + ");";
            db.execSQL(sql);

            // Old rows get '' as their unit. For example, a price row (list 1, item 'A', sell 5.0,
            // buy 4.0) becomes (1, 'A', 5.0, 4.0, ''). The positional insert relies on the old
            // table having exactly these four columns in this order.
            db.execSQL("insert into ItemsPrices select PriceListId,ItemId, SellPrice, BuyPrice,'' FROM  ItemsPrices1;");

            db.execSQL("drop table ItemsPrices1");


            // Same rebuild as ItemsPrices: the unit joins the key (account, item, unit).
            db.execSQL("alter table ItemsLastPrices rename to ItemsLastPrices1");


            sql = "CREATE TABLE IF NOT EXISTS ItemsLastPrices(" + "theAccountId VARCHAR(30)," + "theItemId VARCHAR(30)," + "Cost DOUBLE," + "Field1 DOUBLE," + "ItemUnit VARCHAR(100)," + "PRIMARY KEY(theAccountId, theItemId,itemunit)" + ");";
            db.execSQL(sql);

            // Copied rows get an empty unit, so each old (account, item) pair maps to exactly one
            // key with unit ''.
            db.execSQL("insert into ItemsLastPrices select theAccountId,theItemId, Cost, Field1,'' FROM  ItemsLastPrices1;");

            db.execSQL("drop table ItemsLastPrices1");

            IsNew = true;
        }

        // First OrdersDet rebuild. A database starting at 38 or lower repeats this rebuild in
        // steps 40 and 50, and each pass fills in more of the new columns.
        if (oldVersion <= 38) {

            db.execSQL("alter table OrdersDet rename to OrdersDet1");

            // The same definition appears in steps 40 and 50 and in CreateDataBase. All four
            // copies must stay identical.
            String sql = "CREATE TABLE IF NOT EXISTS OrdersDet(" + "theOrderId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(30)," + "Col6 VARCHAR(30)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Cost DOUBLE," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "RefId INTEGER DEFAULT 0 ," + "theUserId INTEGER," + "theItemId VARCHAR(100)," + "PRIMARY KEY(theOrderId, DetId)" + ");";
            db.execSQL(sql);

            // Only SPCol7–SPCol9 receive ''. Size, Color, tSize, tQnts, UnitId, Note1, Note2 and
            // InvCost are left out of the column list, so they stay NULL until later steps copy or
            // fill them.
            db.execSQL("insert into OrdersDet(theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,SPCol7,SPCol8,SPCol9, Cost, Price, StoreId, RefId,theUserId, theItemId) select theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,'','','', Cost, Price, StoreId, RefId,theUserId, theItemId FROM  OrdersDet1;");

            db.execSQL("drop table OrdersDet1");


            IsNew = true;
        }

        // Rebuilds InvoicesDet in the same way as OrdersDet in step 38. The new text columns come
        // in as NULL except SPCol7–SPCol9.
        if (oldVersion <= 39) {


            db.execSQL("alter table InvoicesDet rename to InvoicesDet1");

            String sql = "CREATE TABLE IF NOT EXISTS InvoicesDet(" + "theInvoiceId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(100)," + "Col6 VARCHAR(100)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "theItemId VARCHAR(100)," + "Used DOUBLE,PRIMARY KEY(theInvoiceId, DetId)" + ");";

            db.execSQL(sql);

            // Uses an explicit column list, so columns the old table lacked are simply left NULL
            // and nothing shifts position.
            db.execSQL("insert into InvoicesDet(theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, SPCol7,SPCol8,SPCol9,Price, StoreId,theItemId,Used) select theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, '','','',Price, StoreId,theItemId,Used FROM  InvoicesDet1;");

            db.execSQL("drop table InvoicesDet1");

            IsNew = true;
        }

        // Second pass over both detail tables. It uses a different temporary name (InvoicesDet2,
        // OrdersDet2), copies SPCol7–SPCol9 forward and sets Size, Color, tSize and tQnts to ''.
        if (oldVersion <= 40) {

            db.execSQL("alter table InvoicesDet rename to InvoicesDet2");

            String sql = "CREATE TABLE IF NOT EXISTS InvoicesDet(" + "theInvoiceId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(100)," + "Col6 VARCHAR(100)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "theItemId VARCHAR(100)," + "Used DOUBLE,PRIMARY KEY(theInvoiceId, DetId)" + ");";

            db.execSQL(sql);

            // Reads SPCol7–SPCol9 from the old table, which step 39 created with those columns. A
            // database that skipped step 39 could not reach this line.
            db.execSQL("insert into InvoicesDet(theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,Price, StoreId,theItemId,Used) select theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, SPCol7,SPCol8,SPCol9,'','','','',Price, StoreId,theItemId,Used FROM InvoicesDet2;");

            db.execSQL("drop table InvoicesDet2");


            // The OrdersDet rebuild again. The temporary name differs from step 38 because that
            // copy was already dropped, and the name is now free.
            db.execSQL("alter table OrdersDet rename to OrdersDet2");

            sql = "CREATE TABLE IF NOT EXISTS OrdersDet(" + "theOrderId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(30)," + "Col6 VARCHAR(30)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Cost DOUBLE," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "RefId INTEGER DEFAULT 0 ," + "theUserId INTEGER," + "theItemId VARCHAR(100)," + "PRIMARY KEY(theOrderId, DetId)" + ");";
            db.execSQL(sql);

            // Example: a detail row that step 38 left with Size NULL leaves here with Size ''. Its
            // UnitId, Note1, Note2 and InvCost are still NULL until step 50.
            db.execSQL("insert into OrdersDet(theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,Cost, Price, StoreId, RefId,theUserId, theItemId) select theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,SPCol7,SPCol8,SPCol9,'','','','',Cost, Price, StoreId, RefId,theUserId, theItemId FROM  OrdersDet2;");
            db.execSQL("drop table OrdersDet2");

            IsNew = true;
        }

        // New empty table. No data is copied.
        if (oldVersion <= 41) {

            String sql;

            sql = "CREATE TABLE IF NOT EXISTS NotesTypes(" + "NotesTypesID INTEGER," + "NotesTypesString VARCHAR(300)," + "NotesTypesDesc VARCHAR(300)," + "NotesColor VARCHAR(20)," + "UserId INT," + "isActive VARCHAR(1)," + "PRIMARY KEY(NotesTypesID)" + ");";
            db.execSQL(sql);

            IsNew = true;
        }

        // Rebuilds Items to add Prop7–Prop9. SQLite's ADD COLUMN could add them, but the rebuild
        // also keeps the primary key on ItemId.
        if (oldVersion <= 42) {

            String sql;

            db.execSQL("alter table Items rename to Items1");

            sql = "create table IF NOT EXISTS Items (" + "ItemId text," + "ItemString text," + "Barcode text," + "ItemType VARCHAR(30)," + "ItemCost DOUBLE," + "Quantity DOUBLE," + "ItemParent VARCHAR(30)," + "Prop1 VARCHAR(200)," + "Prop2 VARCHAR(200)," + "Prop3 VARCHAR(200)," + "Prop4 VARCHAR(200)," + "Prop5 VARCHAR(200)," + "Prop6 VARCHAR(200)," + "Prop7 VARCHAR(200)," + "Prop8 VARCHAR(200)," + "Prop9 VARCHAR(200)," + "isActive VARCHAR(1)," + "ItemNote text," + "PRIMARY KEY(ItemId)" + ");";
            db.execSQL(sql);

            // Copies Prop1 and Prop6 but writes '' into Prop2–Prop5 and leaves Prop7–Prop9 NULL.
            // Step 54 rebuilds Items again and keeps Prop1–Prop6 as they are after this step.
            db.execSQL("insert into Items(ItemId,ItemString,Barcode,ItemType,ItemCost,Quantity,ItemParent,Prop1,Prop2,Prop3,Prop4,Prop5,Prop6,isActive,ItemNote) select ItemId,ItemString,Barcode,ItemType,ItemCost,Quantity,ItemParent,Prop1,'','','','',Prop6,isActive,ItemNote FROM Items1;");

            db.execSQL("drop table Items1");

            IsNew = true;
        }

        // Empties Banks. On a database at 43 or lower, step 53 later passes the database to
        // Bank.DefBank, and the count check after the steps sees whatever rows are there by then.
        if (oldVersion <= 43) {

            String sql;

            sql = "Delete From Banks;";
            db.execSQL(sql);

            IsNew = true;

        }

        // New key-value style table keyed by (theId, detid, IType). No data is copied.
        if (oldVersion <= 44) {

            String sql;

            sql = "CREATE TABLE IF NOT EXISTS AppData (" + "theId VARCHAR(30)," + "DetId INT," + "IType VARCHAR(30)," + "data1 TEXT," + "data2 TEXT," + "data3 TEXT," + "data4 TEXT," + "data5 TEXT," + "data6 TEXT," + "data7 TEXT," + "data8 TEXT," + "data9 TEXT," + "PRIMARY KEY(theId,detid,IType)" + ");";

            db.execSQL(sql);


            IsNew = true;
        }


        // New table keyed by the pair (theItemId, RefItemId). No data is copied.
        if (oldVersion <= 45) {

            String sql;

            sql = "CREATE TABLE IF NOT EXISTS ItemsCollecting (" + "theItemId VARCHAR(30)," + "Quantity DOUBLE," + "Price DOUBLE," + "RefItemId VARCHAR(30),PRIMARY KEY(theItemId, RefItemId)" + ");";

            db.execSQL(sql);


            IsNew = true;
        }

        // Creates the two privilege tables, both empty.
        if (oldVersion <= 46) {

            String sql;

            sql = "CREATE TABLE IF NOT EXISTS PrivilegesCategories (" + "CategoryID INTEGER," + "CategoryString VARCHAR(300),PRIMARY KEY(CategoryID)" + ");";
            db.execSQL(sql);

            sql = "CREATE TABLE IF NOT EXISTS Category_Account (" + "Category_AccountId INTEGER," + "Cat_user INTEGER," + "AccountId VARCHAR(30)," + "Privilege VARCHAR(15),PRIMARY KEY(Category_AccountId)" + ");";
            db.execSQL(sql);

            IsNew = true;
        }


        // Rebuilds Accounts to add ParentId and make AccountId the primary key. It relies on every
        // column that steps 28–32 added.
        if (oldVersion <= 47) {

            db.execSQL("alter table Accounts rename to Accounts1");


            String sql = "create table IF NOT EXISTS Accounts (" + "AccountId text not null," + "AccountString text not null," + "Tel1 VARCHAR(30)," + "AccountType INT," + "ParentId VARCHAR(30)," + "ChRange INT," + "AccountTitle INT," + "NameLang1 VARCHAR(200)," + "NameLang2 VARCHAR(200)," + "Identity VARCHAR(15)," + "Passport VARCHAR(15)," + "Nickname VARCHAR(30)," + "SpecialId VARCHAR(20)," + "BirthDate DateTime," + "Gmail VARCHAR(100)," + "Tel2 VARCHAR(15)," + "Tel3 VARCHAR(15)," + "Tel4 VARCHAR(15)," + "AccountTels VARCHAR(1000)," + "WorkTime VARCHAR(30)," + "Email VARCHAR(100)," + "Address INT," + "AccountAddress VARCHAR(1000)," + "AccountNotes1 VARCHAR(1000)," + "AccountNotes2 VARCHAR(1000)," + "TransType VARCHAR(1)," + "LastMoney DateTime," + "LastZeroPoint INTEGER," + "Days VARCHAR(10)," + "DefCurr INT," + "DefStore INT," + "DefPrc INT," + "DefTax INT," + "DefMin INT," + "DefSls VARCHAR(50)," + "DefPrj INTEGER," + "MaxMoney DOUBLE," + "ReportNote VARCHAR(1000)," + "VerifiedId VARCHAR(20)," + "BankDetails VARCHAR(100)," + "EmployeeId VARCHAR(30)," + "IsActive VARCHAR(1),PRIMARY KEY(AccountId)" + ");";
            db.execSQL(sql);

            // Every copied account gets ParentId '0'. All other columns are copied by name. If two
            // old rows share an AccountId, the new primary key makes this insert fail and the
            // whole upgrade rolls back.
            db.execSQL("INSERT INTO Accounts(AccountId,AccountString,Tel1,AccountType,ParentId,ChRange,AccountTitle,NameLang1,NameLang2,Identity, Passport, Nickname, SpecialId, BirthDate,Gmail, Tel2, Tel3, Tel4, AccountTels, WorkTime, Email, Address, AccountAddress, AccountNotes1, AccountNotes2,TransType, LastMoney, LastZeroPoint, Days, DefCurr, DefStore, DefPrc, DefTax, DefMin, DefSls, DefPrj, MaxMoney, ReportNote, VerifiedId, BankDetails,EmployeeId,IsActive) " + "select AccountId,AccountString,Tel1,AccountType,'0',ChRange,AccountTitle,NameLang1,NameLang2,Identity, Passport, Nickname, SpecialId, BirthDate,Gmail, Tel2, Tel3, Tel4, AccountTels, WorkTime, Email, Address, AccountAddress, AccountNotes1, AccountNotes2,TransType, LastMoney, LastZeroPoint, Days, DefCurr, DefStore, DefPrc, DefTax, DefMin, DefSls, DefPrj, MaxMoney, ReportNote, VerifiedId, BankDetails,EmployeeId,IsActive " + "FROM Accounts1;");

            db.execSQL("drop table Accounts1");


            IsNew = true;
        }


        // New empty table with TransferItemId as the primary key.
        if (oldVersion <= 48) {


            String sql = "CREATE TABLE IF NOT EXISTS TransferItems(" + "TransferItemId INTEGER," + "TransferItemString VARCHAR(300)," + "InvoiceBuyId INTEGER," + "InvoiceSellId INTEGER," + "TransferItemDate DATETIME," + "Note TEXT," + "IsActive CHAR(1)," + "PRIMARY KEY(TransferItemId)" + ");";
            db.execSQL(sql);


            IsNew = true;
        }


        // New empty table keyed by (Id, DetId).
        if (oldVersion <= 49) {


            String sql = "CREATE TABLE IF NOT EXISTS Offers(" + "Id INT," + "DetId INT AUTO_INCREMENT," + "Name VARCHAR(50)," + "Price DOUBLE," + "ItemId VARCHAR(30)," + "Quantity DOUBLE," + "PRIMARY KEY(Id,DetId)" + ");";
            db.execSQL(sql);


            IsNew = true;
        }


        // Third rebuild of both detail tables. The old rows keep everything they have and receive
        // UnitId 0, Note1 '', Note2 '' and InvCost '0'.
        if (oldVersion <= 50) {


            String sql;
            db.execSQL("alter table OrdersDet rename to OrdersDet1");

            sql = "CREATE TABLE IF NOT EXISTS OrdersDet(" + "theOrderId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(30)," + "Col6 VARCHAR(30)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Cost DOUBLE," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "RefId INTEGER DEFAULT 0 ," + "theUserId INTEGER," + "theItemId VARCHAR(100)," + "PRIMARY KEY(theOrderId, DetId)" + ");";
            db.execSQL(sql);

            // The tabs inside the SELECT list are only whitespace to SQLite. The four literals map
            // to UnitId, Note1, Note2 and InvCost, in that order.
            db.execSQL("INSERT INTO OrdersDet(theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,UnitId,Note1,Note2,InvCost, Cost, Price, StoreId, RefId,theUserId, theItemId) " + "select theOrderId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6,SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,0\t ,''\t,''   ,'0'\t , Cost, Price, StoreId, RefId,theUserId, theItemId " + "FROM OrdersDet1;");

            db.execSQL("drop table OrdersDet1");


            db.execSQL("alter table InvoicesDet rename to InvoicesDet1");

            sql = "CREATE TABLE IF NOT EXISTS InvoicesDet(" + "theInvoiceId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(100)," + "Col6 VARCHAR(100)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "theItemId VARCHAR(100)," + "Used DOUBLE,PRIMARY KEY(theInvoiceId, DetId)" + ");";

            db.execSQL(sql);

            // Same literals as the OrdersDet copy above: UnitId 0, Note1 '', Note2 '', InvCost
            // '0'. Used carries over unchanged.
            db.execSQL("INSERT INTO InvoicesDet(theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,UnitId,Note1,Note2,InvCost,Price, StoreId,theItemId,Used) " + "select theInvoiceId, DetId, Quantity, Status, Col1, Col2, Col3, Col4, Col5, Col6, SPCol7,SPCol8,SPCol9,Size,Color,tSize,tQnts,0      ,''   ,''   ,'0'\t  ,Price, StoreId,theItemId,Used " + "FROM InvoicesDet1;");

            db.execSQL("drop table InvoicesDet1");


            IsNew = true;
        }


        // New empty table keyed by (PrivilegeId, theCategoryId).
        if (oldVersion <= 51) {


            String sql = "CREATE TABLE IF NOT EXISTS Privileges(" + "PrivilegeId VARCHAR(30)," + "theCategoryId INTEGER," + "PrivilegeVal VARCHAR(50)," + "PrivilegeDesc VARCHAR(100),PRIMARY KEY(PrivilegeId,theCategoryId)" + ");";
            db.execSQL(sql);


            IsNew = true;
        }


        // Creates the newer item-type table next to the older ItemsTypes, without copying rows
        // from it.
        if (oldVersion <= 52) {

            try {
                String sql = "CREATE TABLE IF NOT EXISTS ItemsTypes24(\n" + " ItemTypeId VARCHAR(30),\n" + " ItemTypeString VARCHAR(30),\n" + " Quantity TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))        NOT NULL DEFAULT 'D1',\n" + " Price TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))           NOT NULL DEFAULT 'D1',\n" + " Color TEXT CHECK(Color IN ('None','Color'))                               NOT NULL DEFAULT 'None',\n" + " Size TEXT CHECK(Size IN ('None','Size'))                                  NOT NULL DEFAULT 'None',\n" + " Note TEXT CHECK(Note IN ('None','Note1','Note2','Note3'))                 NOT NULL DEFAULT 'None',\n" + " IDate TEXT CHECK(IDate IN ('None','Date'))                                NOT NULL DEFAULT 'None',\n" + " Serial TEXT CHECK(Serial IN ('None','Serial'))                            NOT NULL DEFAULT 'None', \n" + " SubItem TEXT CHECK(SubItem IN ('None','Aluminium'))                       NOT NULL DEFAULT 'None', \n" + " Dimention TEXT CHECK(Dimention IN ('None','OneDim','TwoDim','ThreeDim'))  NOT NULL DEFAULT 'None',\n" + " OrderNum INT                                                              NOT NULL DEFAULT 1,\n" + " IsActive VARCHAR(1)                                                       NOT NULL DEFAULT 'Y',\n" + " PRIMARY KEY(ItemTypeId));\n";
                db.execSQL(sql);


                // The failure is rethrown wrapped, so it still escapes onUpgrade and rolls the
                // upgrade back rather than being swallowed.
                IsNew = true;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }


        // onUpgrade only runs for stored versions below 54, so this block and the one for 54 run
        // on every upgrade.
        if (oldVersion <= 53) {

            try {
                // Passes the same open database, so any changes it makes join the upgrade
                // transaction and roll back with it.
                Bank.DefBank(db);


                IsNew = true;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }


        // Final Items rebuild: Prop1–Prop6 are kept and Prop7–Prop9 become '' in place of NULL.
        if (oldVersion <= 54) {

            String sql;
            db.execSQL("alter table Items rename to Items1");

            sql = "create table IF NOT EXISTS Items (" + "ItemId text," + "ItemString text," + "Barcode text," + "ItemType VARCHAR(30)," + "ItemCost DOUBLE," + "Quantity DOUBLE," + "ItemParent VARCHAR(30)," + "Prop1 VARCHAR(200)," + "Prop2 VARCHAR(200)," + "Prop3 VARCHAR(200)," + "Prop4 VARCHAR(200)," + "Prop5 VARCHAR(200)," + "Prop6 VARCHAR(200)," + "Prop7 VARCHAR(200)," + "Prop8 VARCHAR(200)," + "Prop9 VARCHAR(200)," + "isActive VARCHAR(1)," + "ItemNote text," + "PRIMARY KEY(ItemId)" + ");";
            db.execSQL(sql);

            // Example: an item whose Prop7 step 42 left NULL comes out with Prop7 ''. ItemNote and
            // isActive are copied unchanged.
            db.execSQL("INSERT INTO Items(ItemId,ItemString,Barcode,ItemType,ItemCost,Quantity,ItemParent,Prop1,Prop2,Prop3,Prop4,Prop5,Prop6,Prop7,Prop8,Prop9,isActive,ItemNote) " + "select ItemId,ItemString,Barcode,ItemType,ItemCost,Quantity,ItemParent,Prop1,Prop2,Prop3,Prop4,Prop5,Prop6,'','','',isActive,ItemNote " + "FROM Items1;");

            db.execSQL("drop table Items1");


            IsNew = true;
        }


        // Defaults to keeping the data. Only the check below can clear it.
        boolean KeepData = true;

        // Any exception from the count, including a missing banks table, lands in the empty catch
        // with KeepData still true, so the data is kept.
        try {
            String sql = "Select count(bankid) From banks;";
            // count(bankid) counts only rows whose bankid is not NULL.
            Cursor theCursor = db.rawQuery(sql, null);

            int All = 0;
            // An aggregate query returns exactly one row, so this branch is taken whenever the
            // query itself succeeds.
            if (theCursor.moveToNext()) {
                All = Functions.IntegerTryParse(theCursor.getString(0));
            }

            // Closed before branching so the cursor is released on both paths.
            theCursor.close();
            // Zero banks: Bank.DefBank is called and KeepData stays true. With 5 banks, KeepData
            // takes the value of IsNew instead.
            if (All == 0) {
                Bank.DefBank(db);
            } else {
                // Banks exist: the data is kept only if at least one upgrade step above set IsNew.
                KeepData = IsNew;
            }
        } catch (Exception ignored) {

        }


        // Keep data unless banks exist and no upgrade step ran
        if (KeepData) return;
        // From here every table is dropped and rebuilt empty, losing all stored rows.
        Log.w(MySQLClass.class.getName(),
                "Which will destroy all old data");

        // The drop list names every table that CreateDataBase creates, with names matching
        // regardless of case. A new table must be added to both, or it survives the wipe with its
        // old schema.
        db.execSQL("DROP TABLE IF EXISTS Accounts");
        db.execSQL("DROP TABLE IF EXISTS Money");
        db.execSQL("DROP TABLE IF EXISTS MoneyDet");
        db.execSQL("DROP TABLE IF EXISTS AccountNumbers");
        db.execSQL("DROP TABLE IF EXISTS Banks");
        db.execSQL("DROP TABLE IF EXISTS ChecksDet");
        db.execSQL("DROP TABLE IF EXISTS AndroidMoney");
        db.execSQL("DROP TABLE IF EXISTS systemoptions");
        db.execSQL("DROP TABLE IF EXISTS Styling");


        // IF EXISTS keeps each drop from failing when a table was never created on this device.
        db.execSQL("DROP TABLE IF EXISTS Items");
        db.execSQL("DROP TABLE IF EXISTS ItemsPrices");
        db.execSQL("DROP TABLE IF EXISTS ItemsLastPrices");


        // Drops the order and invoice headers with their detail tables.
        db.execSQL("DROP TABLE IF EXISTS Orders");
        db.execSQL("DROP TABLE IF EXISTS OrdersDet");

        db.execSQL("DROP TABLE IF EXISTS Invoices");
        db.execSQL("DROP TABLE IF EXISTS InvoicesDet");

        // pricelists and users match the PriceLists and Users tables created in CreateDataBase,
        // because SQLite ignores case in table names.
        db.execSQL("DROP TABLE IF EXISTS ItemSerials");
        db.execSQL("DROP TABLE IF EXISTS pricelists");
        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL("DROP TABLE IF EXISTS Resources");
        db.execSQL("DROP TABLE IF EXISTS Lessons");


        // Lookup and setup tables.
        db.execSQL("DROP TABLE IF EXISTS Stores");
        db.execSQL("DROP TABLE IF EXISTS AccountTypes");
        db.execSQL("DROP TABLE IF EXISTS ItemsTypes");
        db.execSQL("DROP TABLE IF EXISTS Currency");
        db.execSQL("DROP TABLE IF EXISTS Discounts");
        db.execSQL("DROP TABLE IF EXISTS ItemUnitEquivalent");
        db.execSQL("DROP TABLE IF EXISTS NotesTypes");


        // Tables introduced by steps 44 through 52.
        db.execSQL("DROP TABLE IF EXISTS AppData");
        db.execSQL("DROP TABLE IF EXISTS ItemsCollecting");
        db.execSQL("DROP TABLE IF EXISTS PrivilegesCategories");
        db.execSQL("DROP TABLE IF EXISTS Category_Account");
        db.execSQL("DROP TABLE IF EXISTS TransferItems");
        db.execSQL("DROP TABLE IF EXISTS Offers");
        db.execSQL("DROP TABLE IF EXISTS Privileges");
        db.execSQL("DROP TABLE IF EXISTS ItemsTypes24");


        // Recreates every table empty through CreateDataBase, inside the same upgrade transaction.
        onCreate(db);
    }

    /**
     * Creates the whole current schema. Every statement uses IF NOT EXISTS, so calling it on a
     * populated database leaves existing tables, and any older layout they have, untouched.
     */
    public static void CreateDataBase(SQLiteDatabase database) {
        String sql;
        // Must match the Accounts table that step 47 builds, column for column, so that new and
        // upgraded installs look the same.
        sql = "create table IF NOT EXISTS Accounts (" + "AccountId text not null," + "AccountString text not null," + "Tel1 VARCHAR(30)," + "AccountType INT," + "ParentId VARCHAR(30)," + "ChRange INT," + "AccountTitle INT," + "NameLang1 VARCHAR(200)," + "NameLang2 VARCHAR(200)," + "Identity VARCHAR(15)," + "Passport VARCHAR(15)," + "Nickname VARCHAR(30)," + "SpecialId VARCHAR(20)," + "BirthDate DateTime," + "Gmail VARCHAR(100)," + "Tel2 VARCHAR(15)," + "Tel3 VARCHAR(15)," + "Tel4 VARCHAR(15)," + "AccountTels VARCHAR(1000)," + "WorkTime VARCHAR(30)," + "Email VARCHAR(100)," + "Address INT," + "AccountAddress VARCHAR(1000)," + "AccountNotes1 VARCHAR(1000)," + "AccountNotes2 VARCHAR(1000)," + "TransType VARCHAR(1)," + "LastMoney DateTime," + "LastZeroPoint INTEGER," + "Days VARCHAR(10)," + "DefCurr INT," + "DefStore INT," + "DefPrc INT," + "DefTax INT," + "DefMin INT," + "DefSls VARCHAR(50)," + "DefPrj INTEGER," + "MaxMoney DOUBLE," + "ReportNote VARCHAR(1000)," + "VerifiedId VARCHAR(20)," + "BankDetails VARCHAR(100)," + "EmployeeId VARCHAR(30)," + "IsActive VARCHAR(1)," + "PRIMARY KEY(AccountId));";
        database.execSQL(sql);


        // Money header rows. MoneyDet rows refer to them by MoneyId.
        sql = "CREATE TABLE IF NOT EXISTS Money (" + "MoneyId INTEGER," + "MoneyType VARCHAR(15)," + "MoneyString VARCHAR(300)," + "MoneyDate DateTime," + "MoneyInsertDate DateTime," + "CurrId INT," + "CurrVal DOUBLE," + "MoneyUserId INT," + "TypeCNTR INT," + "MoneyNotes1 Varchar(1000),MoneyNotes2 Varchar(1000),MoneyHand Varchar(30),MoneyPrjId BIGINT," + "isActive CHAR(1),PRIMARY KEY(MoneyId)" + ");";
        database.execSQL(sql);


        // MoneyDet is keyed by (MoneyId, DetId). SQLite enforces its FOREIGN KEY clauses only on a
        // connection with foreign-key checking turned on.
        sql = "CREATE TABLE IF NOT EXISTS MoneyDet (" + "MoneyId INTEGER," + "DetId INTEGER," + "theAccountId VARCHAR(30)," + "MoneyDetString VARCHAR(300)," + "MoneyDetType VARCHAR(300) DEFAULT ''," + "MoneyPos DOUBLE," + "MoneyNeg DOUBLE," + "Checks BIGINT," + "theInvoiceId BIGINT," + "PRIMARY KEY(MoneyId, DetId)," + "FOREIGN KEY (MoneyId) REFERENCES Money(MoneyId)," + "FOREIGN KEY (theAccountId) REFERENCES Accounts(AccountId)" + ");";
        database.execSQL(sql);


        // Has no primary key, so duplicate account numbers are accepted.
        sql = "create table IF NOT EXISTS AccountNumbers (" + "AccountNumber text not null," + "AccountString text" + ");";
        database.execSQL(sql);


        // The bank list that onUpgrade counts to decide whether to call Bank.DefBank.
        sql = "CREATE TABLE IF NOT EXISTS Banks (" + "BankId INTEGER," + "BankString varchar(100)," + "BankNameEN VARCHAR(100)," + "Location varchar(100)," + "BranchRequest BOOLEAN," + "Code varchar(10)," + "PRIMARY KEY(BankId)" + ");";
        database.execSQL(sql);


        // Check rows, keyed by CheckId. MoneyId and BankId link each check to a money entry and a
        // bank.
        sql = "CREATE TABLE IF NOT EXISTS ChecksDet (" + "CheckId INTEGER," + "MoneyId INTEGER," + "Status VARCHAR(10)," + "CheckDate DateTime," + "CheckValue DOUBLE," + "ChId VARCHAR(10)," + "BankId INT," + "CheckString varchar(50)," + "CheckNote varchar(1000)," + "CheckBack varchar(1000)," + "BranchBank varchar(100)," + "AccountOwnerNo varchar(100)," + "RefId BIGINT,PRIMARY KEY(CheckId)" + ");";
        database.execSQL(sql);


        // Keyed by ID. Each row pairs a table name (TableString) with a row id in that table
        // (TableRefId).
        sql = "CREATE TABLE IF NOT EXISTS AndroidMoney (" + "ID INTEGER," + "TableString varchar(50)," + "TableRefId INTEGER," + "PRIMARY KEY(ID)" + ");";
        database.execSQL(sql);


        // One row per option, keyed by OptionId.
        sql = "CREATE TABLE IF NOT EXISTS systemoptions (" + "OptionId INTEGER," + "OptionVal VARCHAR(1000)," + "OptionDesc VARCHAR(100), " + "PRIMARY KEY(OptionId)" + ");";
        database.execSQL(sql);


        // Keyed by (StyleId, x, y, Page), so one style can hold one entry per grid cell on each
        // page.
        sql = " CREATE TABLE IF NOT EXISTS Styling (" + " StyleId VARCHAR(30), x INTEGER,  y INTEGER,  Color VARCHAR(30),  Size VARCHAR(1),  StyleIcon INTEGER,  FORM VARCHAR(35),  StyleString VARCHAR(35),  Page INTEGER,  PRIMARY KEY(StyleId,x,y,Page)" + ");";
        database.execSQL(sql);


        // Must match the Items table that step 54 builds, including Prop7–Prop9.
        sql = "create table IF NOT EXISTS Items (" + "ItemId text," + "ItemString text," + "Barcode text," + "ItemType VARCHAR(30)," + "ItemCost DOUBLE," + "Quantity DOUBLE," + "ItemParent VARCHAR(30)," + "Prop1 VARCHAR(200)," + "Prop2 VARCHAR(200)," + "Prop3 VARCHAR(200)," + "Prop4 VARCHAR(200)," + "Prop5 VARCHAR(200)," + "Prop6 VARCHAR(200)," + "Prop7 VARCHAR(200)," + "Prop8 VARCHAR(200)," + "Prop9 VARCHAR(200)," + "isActive VARCHAR(1)," + "ItemNote text," + "PRIMARY KEY(ItemId)" + ");";
        database.execSQL(sql);


        // Same key as the step-37 rebuild, with ItemUnit part of the key.
        sql = "CREATE TABLE IF NOT EXISTS ItemsPrices (" + "PriceListId INT," + " ItemId VARCHAR(30)," + " SellPrice DOUBLE," + " BuyPrice DOUBLE," + " ItemUnit VARCHAR(100)," + " PRIMARY KEY(PriceListId, ItemId,ItemUnit)" + ");";
        database.execSQL(sql);


        // Keyed by account, item and unit, matching the step-37 rebuild.
        sql = "CREATE TABLE IF NOT EXISTS ItemsLastPrices(" + "theAccountId VARCHAR(30)," + "theItemId VARCHAR(30)," + "Cost DOUBLE," + "Field1 DOUBLE," + "ItemUnit VARCHAR(100)," + "PRIMARY KEY(theAccountId, theItemId,itemunit)" + ");";
        database.execSQL(sql);


        // Includes OrderPrintNote and the tax and discount columns that steps 35 and 36 add with
        // ALTER.
        sql = "CREATE TABLE IF NOT EXISTS Orders(" + "OrderId INTEGER," + "theAccountId VARCHAR(30)," + "OrderNote TEXT," + "OrderDate DATETIME," + "GetDate DATETIME," + "OrderType VARCHAR(10)," + "ManualId VARCHAR(20)," + "theUserId VARCHAR(150)," + "ImagesCount INTEGER," + "OrderPrintNote TEXT," + "TaxId INTEGER," + "DiscountId INTEGER," + "DiscountValue VARCHAR(15)," + "PRIMARY KEY(OrderId)" + ");";
        database.execSQL(sql);


        // Must stay identical to the OrdersDet definition that step 50 creates.
        sql = "CREATE TABLE IF NOT EXISTS OrdersDet(" + "theOrderId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(30)," + "Col6 VARCHAR(30)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Cost DOUBLE," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "RefId INTEGER DEFAULT 0 ," + "theUserId INTEGER," + "theItemId VARCHAR(100)," + "PRIMARY KEY(theOrderId, DetId)" + ");";
        database.execSQL(sql);


        // Invoice headers. InvoicesDet rows refer to them through theInvoiceId.
        sql = "CREATE TABLE IF NOT EXISTS Invoices(" + "InvoiceId INTEGER," + "theAccountId VARCHAR(30)," + "InvoiceNote TEXT," + "InvoiceDate DATETIME," + "GetDate DATETIME," + "InvoiceType VARCHAR(10)," + "ManualId VARCHAR(20)," + "MaintenanceId INTEGER," + "ResourceId INTEGER," + "totValue DOUBLE," + "TaxId INTEGER," + "DiscountId INTEGER," + "DiscountValue VARCHAR(15)," + "theProjectId INTEGER," + "PRIMARY KEY(InvoiceId)" + ");";
        database.execSQL(sql);


        // Must stay identical to the InvoicesDet definition that step 50 creates.
        sql = "CREATE TABLE IF NOT EXISTS InvoicesDet(" + "theInvoiceId INTEGER," + "DetId INTEGER," + "Quantity DOUBLE," + "Status VARCHAR(10)," + "Col1 DOUBLE," + "Col2 DOUBLE," + "Col3 DOUBLE," + "Col4 DOUBLE," + "Col5 VARCHAR(100)," + "Col6 VARCHAR(100)," + "SPCol7 VARCHAR(300)," + "SPCol8 VARCHAR(300)," + "SPCol9 VARCHAR(300)," + "Size VARCHAR(300)," + "Color VARCHAR(300)," + "tSize VARCHAR(300)," + "tQnts VARCHAR(300)," + "UnitId INTEGER," + "Note1 VARCHAR(300)," + "Note2 VARCHAR(300)," + "InvCost VARCHAR(30)," + "Price DOUBLE," + "StoreId INTEGER DEFAULT 1," + "theItemId VARCHAR(100)," + "Used DOUBLE," + "PRIMARY KEY(theInvoiceId, DetId)" + ");";

        database.execSQL(sql);


        // Has no primary key. Each row ties a serial string to the invoice line it came from and,
        // through UsedInvoice and UsedInvoiceDetId, to a second invoice line.
        sql = "CREATE TABLE IF NOT EXISTS ItemSerials(" + "SerialString VARCHAR(300)," + "InvoiceId INTEGER," + "InvoiceDetId INTEGER," + "ItemId VARCHAR(30)," + "Status VARCHAR(10)," + "UsedInvoice INTEGER," + "UsedInvoiceDetId INTEGER" + ");";
        database.execSQL(sql);


        // Keyed by PriceListId. The wipe drops this table under the lower-case name pricelists.
        sql = "CREATE TABLE IF NOT EXISTS PriceLists(" + "PriceListId INTEGER," + "PriceListString VARCHAR(100)," + "PriceListDesc VARCHAR(200)," + "PriceListType VARCHAR(1)," + "isActive VARCHAR(1),PRIMARY KEY(PriceListId)" + ");";
        database.execSQL(sql);


        // Same layout as the step-34 rebuild. Its positional copy depends on this column order.
        sql = "CREATE TABLE IF NOT EXISTS Users (" + "UserId INT AUTO_INCREMENT," + "UserString VARCHAR(100)," + "UserPassword VARCHAR(100)," + "AUserPassword VARCHAR(100)," + "LastDate DATETIME," + "LastPlace VARCHAR(100)," + "UserPriv VARCHAR(1000)," + "UserTen VARCHAR(100)," + "DefStore VARCHAR(30)," + "DefProject VARCHAR(30)," + "DefCurrency VARCHAR(30)," + "DefResource VARCHAR(30)," + "DefMoneyBox VARCHAR(30)," + "DefCheckInBox VARCHAR(30)," + "DefCheckOutBox VARCHAR(30)," + "DefDiscountInBox VARCHAR(30)," + "DefDiscountOutBox VARCHAR(30)," + "DefBuyBox VARCHAR(30)," + "DefSellBox VARCHAR(30)," + "DefCapitalAcc VARCHAR(30)," + "DefMExchAcc VARCHAR(30)," + "MinPriceList VARCHAR(30)," + "BankAcc VARCHAR(30)," + "theCategoryId BIGINT," + "ItemsRoot VARCHAR(30)," + "isActive VARCHAR(1)," + "PRIMARY KEY(UserId)" + ");";
        database.execSQL(sql);


        // Keyed by ResourceId, which the PRIMARY KEY clause writes as ResourceID.
        sql = "CREATE TABLE IF NOT EXISTS Resources(" + "ResourceId INTEGER," + "ResourceString VARCHAR(50)," + "ResourceF1 VARCHAR(50)," + "ResourceF2 VARCHAR(50)," + "ResourceF3 VARCHAR(50)," + "ResourceF4 VARCHAR(50)," + "ResourceF5 VARCHAR(50)," + "ResourceF6 VARCHAR(50)," + "ResourceF7 VARCHAR(50)," + "ResourceType VARCHAR(50)," + "ResourceAcc VARCHAR(30)," + "ResourceItem VARCHAR(30)," + "ResourceProject INT," + "isActive VARCHAR(1),PRIMARY KEY(ResourceID)" + ");";
        database.execSQL(sql);


        // Keyed by Id. The remaining columns are stored as text.
        sql = "CREATE TABLE IF NOT EXISTS Lessons (" + "Id INTEGER," + "MovementDate VARCHAR(15)," + "StudentName VARCHAR(100)," + "TrainerName VARCHAR(100)," + "CarName VARCHAR(100)," + "Exam VARCHAR(10)," + "CLessons VARCHAR(10)," + "CommTrainer VARCHAR(10)," + "Dofaa VARCHAR(10)," + "PRIMARY KEY(Id)" + ");";
        database.execSQL(sql);


        // Keyed by StoreId. DefAccount holds an account id.
        sql = "CREATE TABLE IF NOT EXISTS Stores(" + "StoreId INT AUTO_INCREMENT," + "StoreString VARCHAR(50)," + "StoreDesc VARCHAR(200)," + "DefAccount VARCHAR(30)," + "isActive VARCHAR(1),PRIMARY KEY(StoreId) " + ");";
        database.execSQL(sql);


        // Keyed by AccountTypeId. OrderNum gives a numeric order per type.
        sql = "CREATE TABLE IF NOT EXISTS AccountTypes(" + "AccountTypeId INTEGER," + "AccountTypeString VARCHAR(20)," + "DefParent VARCHAR(30)," + "canEdit VARCHAR(1)," + "isEmp VARCHAR(1)," + "isCash VARCHAR(1)," + "islastprice VARCHAR(1)," + "OrderNum INTEGER, " + "isActive VARCHAR(1)," + "PRIMARY KEY(AccountTypeId)" + ");";
        database.execSQL(sql);


        // The older item-type table. ItemsTypes24 is created alongside it, and no step copies rows
        // between them.
        sql = "CREATE TABLE IF NOT EXISTS ItemsTypes(" + " ItemTypeId VARCHAR(30)," + " ItemTypeString VARCHAR(30)," + "  Tag1 VARCHAR(1)," + "  Tag2 VARCHAR(1)," + "  Tag3 VARCHAR(1)," + "  Tag4 VARCHAR(1)," + "  OrderNum INT," + "  IsActive VARCHAR(1)," + " PRIMARY KEY(ItemTypeId)" + " );";

        database.execSQL(sql);


        // INTEGER PRIMARY KEY AUTOINCREMENT makes CurrID the rowid, and SQLite never hands out a
        // previously used id again.
        sql = "create table IF NOT EXISTS Currency (" + "CurrID INTEGER PRIMARY KEY AUTOINCREMENT ," + "CurrString text not null," + "CurrVal REAL );";
        database.execSQL(sql);


        // Keyed by DiscountId. Buy and sell account ids are stored per discount.
        sql = "CREATE TABLE IF NOT EXISTS Discounts(" + "DiscountId INT AUTO_INCREMENT," + "DiscountValue VARCHAR(20)," + "BuyAccountId VARCHAR(30)," + "SellAccountId VARCHAR(30)," + "DiscountType INT," + "DiscountString VARCHAR(50)," + "DiscountDesc VARCHAR(200)," + "isActive VARCHAR(1)," + "PRIMARY KEY(DiscountId)" + ");";
        database.execSQL(sql);


        // Keyed by (id, itemunit, theitemid), the same as in step 37.
        sql = "CREATE TABLE IF NOT EXISTS ItemUnitEquivalent (" + "id INTEGER," + "itemunit VARCHAR(100)," + "quantity DOUBLE," + "Barcode VARCHAR(500)," + "theitemid VARCHAR(30)," + "PRIMARY KEY(id,itemunit,theitemid)" + ");";
        database.execSQL(sql);


        // Same definition as in step 41.
        sql = "CREATE TABLE IF NOT EXISTS NotesTypes(" + "NotesTypesID INTEGER," + "NotesTypesString VARCHAR(300)," + "NotesTypesDesc VARCHAR(300)," + "NotesColor VARCHAR(20)," + "UserId INT," + "isActive VARCHAR(1)," + "PRIMARY KEY(NotesTypesID)" + ");";
        database.execSQL(sql);


        // Rows are told apart by (theId, detid, IType), with nine free text fields each.
        sql = "CREATE TABLE IF NOT EXISTS AppData (" + "theId VARCHAR(30)," + "DetId INT," + "IType VARCHAR(30)," + "data1 TEXT," + "data2 TEXT," + "data3 TEXT," + "data4 TEXT," + "data5 TEXT," + "data6 TEXT," + "data7 TEXT," + "data8 TEXT," + "data9 TEXT," + "PRIMARY KEY(theId,detid,IType)" + ");";
        database.execSQL(sql);


        // Keyed by (theItemId, RefItemId), as in step 45.
        sql = "CREATE TABLE IF NOT EXISTS ItemsCollecting (" + "theItemId VARCHAR(30)," + "Quantity DOUBLE," + "Price DOUBLE," + "RefItemId VARCHAR(30),PRIMARY KEY(theItemId, RefItemId)" + ");";
        database.execSQL(sql);


        // Keyed by CategoryID.
        sql = "CREATE TABLE IF NOT EXISTS PrivilegesCategories (" + "CategoryID INTEGER," + "CategoryString VARCHAR(300),PRIMARY KEY(CategoryID)" + ");";
        database.execSQL(sql);


        // Keyed by Category_AccountId alone, so the same account can appear under several rows.
        sql = "CREATE TABLE IF NOT EXISTS Category_Account (" + "Category_AccountId INTEGER," + "Cat_user INTEGER," + "AccountId VARCHAR(30)," + "Privilege VARCHAR(15),PRIMARY KEY(Category_AccountId)" + ");";
        database.execSQL(sql);


        // Same columns and key as the table created in step 48.
        sql = "CREATE TABLE IF NOT EXISTS TransferItems(" + "TransferItemId INTEGER," + "TransferItemString VARCHAR(300)," + "InvoiceBuyId INTEGER," + "InvoiceSellId INTEGER," + "TransferItemDate DATETIME," + "Note TEXT," + "IsActive CHAR(1),PRIMARY KEY(TransferItemId)" + ");";
        database.execSQL(sql);


        // Keyed by (Id, DetId), as in step 49.
        sql = "CREATE TABLE IF NOT EXISTS Offers(" + "Id INT," + "DetId INT AUTO_INCREMENT," + "Name VARCHAR(50)," + "Price DOUBLE," + "ItemId VARCHAR(30)," + "Quantity DOUBLE," + "PRIMARY KEY(Id,DetId)" + ");";
        database.execSQL(sql);


        // One value per privilege and category pair.
        sql = "CREATE TABLE IF NOT EXISTS Privileges(" + "PrivilegeId VARCHAR(30)," + "theCategoryId INTEGER," + "PrivilegeVal VARCHAR(50)," + "PrivilegeDesc VARCHAR(100),PRIMARY KEY(PrivilegeId,theCategoryId)" + ");";
        database.execSQL(sql);


        // Quantity, Color, Size, Note, IDate, Serial, SubItem and Dimention use CHECK lists and
        // NOT NULL defaults, so an insert that omits them gets 'D1' or 'None', while a value
        // outside a column's list is rejected.
        sql = "CREATE TABLE IF NOT EXISTS ItemsTypes24(\n" + " ItemTypeId VARCHAR(30),\n" + " ItemTypeString VARCHAR(30),\n" + " Quantity TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))        NOT NULL DEFAULT 'D1',\n" + " Price TEXT CHECK(Quantity IN ('None','D1','D2','D3','D4','D5'))           NOT NULL DEFAULT 'D1',\n" + " Color TEXT CHECK(Color IN ('None','Color'))                               NOT NULL DEFAULT 'None',\n" + " Size TEXT CHECK(Size IN ('None','Size'))                                  NOT NULL DEFAULT 'None',\n" + " Note TEXT CHECK(Note IN ('None','Note1','Note2','Note3'))                 NOT NULL DEFAULT 'None',\n" + " IDate TEXT CHECK(IDate IN ('None','Date'))                                NOT NULL DEFAULT 'None',\n" + " Serial TEXT CHECK(Serial IN ('None','Serial'))                            NOT NULL DEFAULT 'None', \n" + " SubItem TEXT CHECK(SubItem IN ('None','Aluminium'))                       NOT NULL DEFAULT 'None', \n" + " Dimention TEXT CHECK(Dimention IN ('None','OneDim','TwoDim','ThreeDim'))  NOT NULL DEFAULT 'None',\n" + " OrderNum INT                                                              NOT NULL DEFAULT 1,\n" + " IsActive VARCHAR(1)                                                       NOT NULL DEFAULT 'Y',\n" + " PRIMARY KEY(ItemTypeId));\n";
        database.execSQL(sql);

    }
}
