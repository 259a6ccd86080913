/*
 * Robolectric tests for accounts and their money: the account statement with its running balance,
 * totals and date filter, opening balances, the voucher opened from a statement row, an account
 * tile's popup, and the account form. seed builds one customer, one sale and one cash receipt with
 * raw SQL. The expected figures follow from that data: a sale of 100, less a receipt of 30, leaves
 * 70. shown and assertRowsOnOneLine read the statement list as the window lays it out. ChecksTest
 * reuses both seed and shown's data.
 */
package ps.itqan.androidphpdisny.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.Account.AccTabs.AccountsTab;
import ps.itqan.androidphpdisny.money.Account.AccountForm;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;
import ps.itqan.androidphpdisny.money.InOutNew.MMain;

/** Account tree, statement, date search and documents opened from statement rows, tiles. */
@RunWith(RobolectricTestRunner.class)
public class AccountMoneyTest {

    /** Customer 1001 under the tree root, a sale of 2 x 50 in January and a cash receipt of 30 in February. */
    public static MainActivity seed() {
        // Account 1001 sits under root 0 with type 3; the rows are written as raw SQL, so none of
        // the app's posting logic runs on them.
        MainActivity home = AppFlow.home();
        Accounts c = new Accounts();
        c.AccountId = "1001";
        c.AccountString = "Customer A";
        c.AccountType = 3;
        c.ParentId = "0";
        c.Insert();
        // Order 5 is a sale dated January 10, and its one line of 2 x 50 gives the 100 the
        // statement shows.
        DBVariables.database.execSQL("INSERT INTO Orders(OrderId,theAccountId,OrderDate,OrderType) VALUES (5,'1001','2024-01-10 09:00:00','ISell')");
        DBVariables.database.execSQL("INSERT INTO OrdersDet(theOrderId,DetId,Quantity,Price,theItemId) VALUES (5,1,2,50,'I1')");
        // Money and MoneyDet rows are given all their columns by position, so they depend on the
        // column order of those tables.
        DBVariables.database.execSQL("INSERT INTO Money VALUES (7,'MoneyIn','سند قبض','2024-02-10 10:00:00','2024-02-10 10:00:00',1,1,1,1,'','','',0,'Y')");
        // The receipt's two lines balance: 30 in the second amount column for the customer, and 30
        // in the first for account 201.
        DBVariables.database.execSQL("INSERT INTO MoneyDet VALUES (7,1,'1001','نقدي','Cash',0,30,0,0),(7,2,'201','نقدي','Cash',30,0,0,0)");
        return home;
    }

    /** The texts of the statement's rows, columns text5 .. text1 joined by '|'. */
    public static List<String> shown(Activity a) {
        ListView list = a.findViewById(R.id.LISTVIEW_AcountMoney);
        // A ListView makes its child rows only when it is laid out; the large 1000 x 4000 box lets
        // every row of these small lists get a view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            StringBuilder sb = new StringBuilder();
            // Only visible columns are joined, so rows with hidden columns give shorter strings;
            // an empty visible column still adds a trailing '|'.
            for (int id : new int[]{R.id.Sub_AccMoney5, R.id.Sub_AccMoney4, R.id.Sub_AccMoney3, R.id.Sub_AccMoney2, R.id.Sub_AccMoney1})
                if (row.findViewById(id).getVisibility() == View.VISIBLE)
                    sb.append(sb.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
            out.add(sb.toString());
        }
        return out;
    }

    /** As the window lays it out: the header and the first row each show their name and last column side by side. */
    static void assertRowsOnOneLine(Activity a) {
        // Lets the pending layout pass run so widths and positions are real.
        ShadowLooper.idleMainLooper();
        View row = ((ListView) a.findViewById(R.id.LISTVIEW_AcountMoney)).getChildAt(0);
        for (View v : new View[]{a.getWindow().getDecorView(), row}) {
            // The header is searched from the decor view with the AccMoney ids, and the row with
            // the Sub_ ids; the same top and a different left mean the two sit side by side.
            View name = v.findViewById(v == row ? R.id.Sub_AccMoney5 : R.id.AccMoney5), last = v.findViewById(v == row ? R.id.Sub_AccMoney1 : R.id.AccMoney1);
            assertTrue(name.getWidth() > 0 && last.getWidth() > 0 && name.getTop() == last.getTop() && name.getLeft() != last.getLeft());
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statementRunsTheBalanceFiltersByDateAndOpensTheVoucher() {
        MainActivity home = seed();
        Activity a = AppFlow.open(home, "AccountMoney", null);
        ListView list = a.findViewById(R.id.LISTVIEW_AcountMoney);
        assertRowsOnOneLine(a);
        // The account list shows the name, its balance 100 - 30 = 70.0 and an empty last column;
        // the row is found by its text rather than by a fixed position.
        int pos = shown(a).indexOf("Customer A|70.0|");
        list.performItemClick(list.getChildAt(pos), pos, pos);

        // running balance: the sale, then the receipt taken off it
        assertRowsOnOneLine(a);
        // The running balance reads 100 after the sale, then 100 - 30 = 70 after the receipt, with
        // "+" on the debit side.
        assertEquals(Arrays.asList("*فاتورة  بيع # 5|01-10|100.00|0.00|100.00 +",
                "*سند قبض # 7 - نقدي|02-10|0.00|30.00|70.00 +"), shown(a));
        // Totals: 100 in, 30 out, and 70 left.
        assertEquals("100.0 30.0 70.00 +", text(a, R.id.AccountMoney_totalIn) + " "
                + text(a, R.id.AccountMoney_totalOut) + " " + text(a, R.id.AccountMoney_totalAll));

        // The date search opens as a dialog whose two fields bound the range.
        shadowOf(a).clickMenuItem(R.id.AccountMoney_DateSearch);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.acc_money_date1)).setText("2024-02-01");
        ((EditText) d.findViewById(R.id.acc_money_date2)).setText("2024-02-28");
        d.findViewById(R.id.dialog_Done_Btn).performClick();
        // Only the February receipt is inside the range, and the running balance starts from zero
        // there, so 0 - 30 shows as 30.00 with "-".
        assertEquals(Arrays.asList("*سند قبض # 7 - نقدي|02-10|0.00|30.00|30.00 -"), shown(a));

        // Clicking the remaining row opens the money voucher screen, which follow returns.
        list.getChildAt(0).performClick();
        Activity voucher = AppFlow.follow(a);
        assertEquals(MINOUT.class, voucher.getClass());
        assertEquals("7", voucher.getIntent().getStringExtra("MoneyId"));
        // The voucher screen keeps the account field in a static field of MMain, read here after
        // it loaded voucher 7.
        assertEquals("Customer A", MMain.AutoCompleteAccName.getText().toString());
    }

    @Test
    public void statementAddsEveryPreviousBalance() {
        MainActivity home = seed();
        // Two previous-balance entries for the same customer, 40 and 20, both dated before the
        // sale.
        DBVariables.database.execSQL("INSERT INTO Money VALUES (3,'MoneyPrev','رصيد سابق','2023-12-01 10:00:00','2023-12-01 10:00:00',1,1,1,1,'','','',0,'Y'),(4,'MoneyPrev','رصيد سابق','2023-12-02 10:00:00','2023-12-02 10:00:00',1,1,1,1,'','','',0,'Y')");
        DBVariables.database.execSQL("INSERT INTO MoneyDet VALUES (3,1,'1001','','Cash',40,0,0,0),(4,1,'1001','','Cash',20,0,0,0)");
        DBVariables.database.execSQL("UPDATE Money SET MoneyNotes2 = NULL WHERE MoneyId = 7");   // a receipt without a note
        DBVariables.database.execSQL("UPDATE MoneyDet SET MoneyDetType = NULL WHERE MoneyId = 7");
        Activity a = AppFlow.open(home, "AccountMoney", null);
        ListView list = a.findViewById(R.id.LISTVIEW_AcountMoney);
        ShadowLooper.idleMainLooper();
        // Both openings count: 100 + 40 + 20 - 30 = 130.
        int pos = shown(a).indexOf("Customer A|130.0|");
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ShadowLooper.idleMainLooper();
        // Totals in: 100 + 40 + 20 = 160; out: 30.
        assertEquals("160.0 30.0 130.00 +", text(a, R.id.AccountMoney_totalIn) + " "
                + text(a, R.id.AccountMoney_totalOut) + " " + text(a, R.id.AccountMoney_totalAll));
    }

    @Test
    public void anAccountTilesPopupOpensItsStatement() {
        MainActivity home = seed();
        // The Styling row is given by position and names AccountMoney; the popup's first item is
        // then expected to open the statement.
        DBVariables.database.execSQL("INSERT INTO Styling VALUES ('admin',1,1,'#FFFFFF','1',0,'AccountMoney','AccountMoney',1)");
        Intent opened = AppFlow.open(home, "AccountsTab", null).getIntent();
        Activity tabs = Robolectric.buildActivity(AccountsTab.class, opened).setup().recreate().get();   // turned: its pages are made again
        ShadowLooper.idleMainLooper();
        TextView tile = null;
        // The tile is looked up by its text among all touchable views; if none matches, tile stays
        // null and the click below throws.
        for (View v : tabs.findViewById(R.id.pager).getRootView().getTouchables())
            if (v instanceof TextView && "Customer A".contentEquals(((TextView) v).getText())) tile = (TextView) v;
        tile.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The listener is called with the first menu item, as a tap on it would be.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));

        Activity statement = AppFlow.follow(tabs);
        assertEquals("Customer A", text(statement, R.id.AccountMoney_AccName));
        // The statement opened this way shows the same 70 as the seeded data gives.
        assertEquals("70.00 +", text(statement, R.id.AccountMoney_totalAll));
    }

    @Test
    public void anAccountIsAddedWithItsOpeningBalance() {
        MainActivity home = AppFlow.home();
        // The form is shown as a dialog, and Done_Add moves on to the opening-balance step in the
        // same dialog.
        MainActivity.ChooseForm(home, "NewAccount", null);
        Dialog d = ShadowDialog.getLatestDialog();
        // Lets the dialog's posted setup run before its fields are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) d.findViewById(R.id.dialog_txt_AccStr)).setText("Customer B");
        ((EditText) d.findViewById(R.id.dialog_txt_AccStrParent)).setText("شجرة الحسابات");
        d.findViewById(R.id.dialog_Done_Add).performClick();
        ((EditText) d.findViewById(R.id.dialog_MoneyIn)).setText("100");
        d.findViewById(R.id.dialog_Done).performClick();

        String id = MySqlGlobal.getval("AccountId", "Accounts", "AccountString", "Customer B");
        // Type 3 under parent 0: the root name typed as parent places the account at the tree's
        // top.
        assertEquals("3|0", MySqlGlobal.getval("AccountType || '|' || ParentId", "Accounts", "AccountId", id));
        // The 100 typed as money in lands in the account's MoneyNeg column with MoneyPos 0.
        assertEquals("0.0|100.0", MySqlGlobal.getval("MoneyPos || '|' || MoneyNeg", "MoneyDet", "theAccountId", id));
        // The other side of the opening entry is account 11, with 100 in MoneyPos.
        assertEquals("100", MySqlGlobal.getval("MoneyPos", "MoneyDet", "theAccountId", "11"));
    }

    @Test
    public void anAccountRenamedWithoutOpeningsTakesItsNewName() {
        MainActivity home = seed();
        DBVariables.database.execSQL("DELETE FROM Accounts WHERE AccountId = '11'");   // no capital account: no openings section
        new AccountForm(home, "Customer A");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) ((LinearLayout) d.findViewById(R.id.dialog_Centerlayout)).getChildAt(1)).setText("Customer B");
        d.findViewById(R.id.dialog_Done).performClick();
        assertEquals("Customer B", Accounts.getAccountString("1001"));
    }

    @Test
    public void theEditButtonListsAccountsInWhiteOnDark() {
        MainActivity home = AppFlow.home();
        MainActivity.ChooseForm(home, "NewAccount", null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_Done_Edit).performClick();
        Drawable back = ((AutoCompleteTextView) d.findViewById(R.id.dialog_txt_AccStr)).getDropDownBackground();
        // Color.luminance gives 0 for black and 1 for white, so under 0.3 means a dark background.
        assertTrue(back instanceof ColorDrawable && Color.luminance(((ColorDrawable) back).getColor()) < 0.3f);
    }
}
