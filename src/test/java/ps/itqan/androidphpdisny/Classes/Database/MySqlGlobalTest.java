package ps.itqan.androidphpdisny.Classes.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import ps.itqan.androidphpdisny.Classes.Currency;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;

@RunWith(RobolectricTestRunner.class)
public class MySqlGlobalTest {
    private Context ctx;

    @Before
    public void openDatabase() {
        ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        UserParameter.CurrentUser = new Users();
    }

    private static Currency currency(String name) {
        Currency c = new Currency();
        c.CurrString = name;
        assertTrue(c.insert());
        return c;
    }

    @Test
    public void insertIdsAndSingleValueReadsAndWrites() {
        Currency a = currency("Dollar");
        Currency b = currency("O'Neil");
        assertEquals(a.CurrID + 1, b.CurrID);
        assertEquals("O'Neil", MySqlGlobal.getval("CurrString", "Currency", "CurrID", "" + b.CurrID));
        assertEquals("", MySqlGlobal.getval("CurrString", "Currency", "CurrString", "' or '1'='1"));
        assertEquals("2", MySqlGlobal.getval("count(*)", "Currency", "CurrVal = 1.0"));

        MySqlGlobal.setval("CurrVal", "3.5", "Currency", "CurrString", "O'Neil");
        assertEquals("" + b.CurrID, MySqlGlobal.getval("CurrID", "Currency", "CurrString", "O'Neil", "CurrVal", "3.5"));
        assertEquals("", MySqlGlobal.getval("CurrID", "Currency", "CurrString", "Dollar", "CurrVal", "3.5"));
    }

    @Test
    public void exportedFileImportsBackOverChanges() {
        currency("Dinar");
        File internal = ctx.getDatabasePath(MySQLClass.DATABASE_NAME);
        File external = new File(ctx.getExternalFilesDir(null), "Download/mysql.db");

        assertTrue(MySqlGlobal.ImportOrExportDatabase(ctx, internal, external, true, true));
        DBVariables.database.execSQL("DELETE FROM Currency;");
        assertEquals("0", MySqlGlobal.getval("count(*)", "Currency", "1 = 1"));

        assertTrue(MySqlGlobal.ImportOrExportDatabase(ctx, internal, external, false, true));
        assertEquals("Dinar", MySqlGlobal.getval("CurrString", "Currency", "1 = 1"));
        assertFalse(MySqlGlobal.ImportOrExportDatabase(ctx, internal, new File(external.getParent(), "none.db"), false, true));
    }

    @Test
    public void aVersion38DatabaseOpensWithItsRows() {
        DBVariables.database.execSQL("DROP TABLE Items");
        DBVariables.database.execSQL("CREATE TABLE Items(ItemId text,ItemString text,Barcode text,ItemType VARCHAR(30),ItemCost DOUBLE,Quantity DOUBLE,ItemParent VARCHAR(30),Prop1 VARCHAR(200),Prop6 VARCHAR(200),isActive VARCHAR(1),ItemNote text,PRIMARY KEY(ItemId))");
        DBVariables.database.execSQL("INSERT INTO Items VALUES ('7','Milk','','a_store',2,5,'0','','','Y','')");
        DBVariables.database.execSQL("INSERT INTO OrdersDet(theOrderId,DetId,Quantity,Price,theItemId) VALUES (5,1,2,50,'7')");
        DBVariables.database.execSQL("INSERT INTO InvoicesDet(theInvoiceId,DetId,Quantity,Price,theItemId) VALUES (6,1,3,40,'7')");
        DBVariables.database.setVersion(38);
        DBVariables.database.close();

        new DBVariables(ctx).open();
        assertEquals("Milk", MySqlGlobal.getval("ItemString", "Items", "ItemId", "7"));
        assertEquals("7", MySqlGlobal.getval("theItemId", "OrdersDet", "theOrderId", "5"));
        assertEquals("7", MySqlGlobal.getval("theItemId", "InvoicesDet", "theInvoiceId", "6"));
    }

    @Test
    public void isAdminOnlyForALoggedInAdmin() {
        assertFalse("no one has logged in", Functions.IsAdmin(ctx));

        Users admin = new Users();
        admin.UserId = 1;
        admin.UserString = "manager";
        admin.UserTen = "Admin";
        assertTrue(admin.InsertWithUserId());
        Users clerk = new Users();
        clerk.UserId = 2;
        clerk.UserString = "clerk";
        clerk.UserTen = "User";
        assertTrue(clerk.InsertWithUserId());

        // Unknown id: CurrentUser stays as it was before login.
        UserParameter.CurrentUser.retreiveUser("9");
        assertFalse(Functions.IsAdmin(ctx));
        UserParameter.CurrentUser.retreiveUser(Users.CheckUser("clerk", ""));
        assertFalse(Functions.IsAdmin(ctx));
        UserParameter.CurrentUser.retreiveUser(Users.CheckUser("manager", ""));
        assertTrue(Functions.IsAdmin(ctx));
    }
}
