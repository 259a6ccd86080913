/*
 * Runs the voucher screens end to end through AppFlow on data seeded by AccountMoneyTest.seed: the
 * cash-only receipt and payment forms, the older tabbed InOut voucher with its cheques and details
 * pages, and the ByHandAll list that opens a voucher in MINOUT. Tests fill fields, press save and
 * compare database rows flattened by rows, mostly through DETAILS. The InOut screen exposes its
 * fields as statics on Main and Page1, and its cheque rows sit in a ListView on the cheques page,
 * so a page must be selected and the main looper idled before its views are touched. MINOUTTest
 * also uses rows.
 */
package ps.itqan.androidphpdisny.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.configuration.ConfigurationTest;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.InOutFiles.Main;
import ps.itqan.androidphpdisny.money.InOutFiles.Page1;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;
import ps.itqan.androidphpdisny.money.InOutNew.MMain;

/** Cash receipt/payment, the legacy voucher, the vouchers list, the Money-Edit rule. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /**
     * Each voucher header joined to its lines in MoneyId then DetId order, leaving out MoneyId 7,
     * the receipt that the seeded data already holds.
     */
    static final String DETAILS = "SELECT M.MoneyType,M.MoneyString,D.DetId,D.theAccountId,D.MoneyDetType,D.MoneyPos,D.MoneyNeg"
            + " FROM Money M JOIN MoneyDet D ON D.MoneyId = M.MoneyId WHERE M.MoneyId != 7 ORDER BY M.MoneyId, D.DetId";

    /**
     * Runs sql with args bound and turns each result row into its columns as getString returns
     * them, joined by a bar; an empty result gives an empty list, and the cursor is closed once
     * read.
     */
    public static List<String> rows(String sql, String... args) {
        List<String> out = new ArrayList<>();
        Cursor c = DBVariables.database.rawQuery(sql, args);
        while (c.moveToNext()) {
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < c.getColumnCount(); k++) sb.append(k == 0 ? "" : "|").append(c.getString(k));
            out.add(sb.toString());
        }
        c.close();
        return out;
    }

    /**
     * Opens a cash form, names Customer A, types the amount into the ChecksCost field and saves;
     * it returns the activity so the caller can read its label.
     */
    static Activity cash(MainActivity home, String form, String value) {
        Activity a = AppFlow.open(home, form, null);
        ((TextView) a.findViewById(R.id.InOut_Dof3a_AccName)).setText("Customer A");
        ((TextView) a.findViewById(R.id.InOut_Dof3a_ChecksCost)).setText(value);
        a.findViewById(R.id.InOut_Dof3a_btnSave).performClick();
        return a;
    }

    @Test
    public void cashReceiptAndPaymentAreSavedAsOneLineEach() {
        MainActivity home = AccountMoneyTest.seed();
        cash(home, "InOut_Dof3a_In", "40");
        Activity out = cash(home, "InOut_Dof3a_Out", "15");
        // The payment is labelled number 1 even though a receipt was saved just before it.
        assertEquals("سند صرف رقم (1)", ((TextView) out.findViewById(R.id.InOut_Dof3a_label)).getText().toString());
        // One line per voucher with no box line: the receipt puts 40 in MoneyNeg for 1001, and the
        // payment puts 15 in MoneyPos.
        assertEquals(Arrays.asList("MoneyIn|سند قبض|1|1001|Cash|0|40", "MoneyOut|سند صرف|1|1001|Cash|15|0"), rows(DETAILS));
    }

    @Test
    public void aVoucherIsRefusedWithoutMoneyEdit() {
        MainActivity home = AccountMoneyTest.seed();
        // With Money-Edit set to N, both the cash form and the older voucher refuse with the same
        // toast, and the count stays at 1, the seeded voucher.
        SystemOptions.Update("Money-Edit", "N");
        cash(home, "InOut_Dof3a_In", "40");
        assertEquals("تعديل السندات غير مفعل", ShadowToast.getTextOfLatestToast());
        Activity legacy = AppFlow.open(home, "InOut", null);
        Main.AutoCompleteAccName.setText("Customer A");
        Page1.M1.setText("25");
        legacy.findViewById(R.id.InOut_Main_btnSave).performClick();
        assertEquals("تعديل السندات غير مفعل", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1"), rows("SELECT count(*) FROM Money"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void legacyVoucherSavesCashAndChequesAgainstTheirBoxes() {
        MainActivity home = AccountMoneyTest.seed();
        Activity a = AppFlow.open(home, "InOut", null);
        Main.AutoCompleteAccName.setText("Customer A");
        ViewPager pages = a.findViewById(R.id.pager);
        // Idling after the switch lets the ViewPager build the ListView rows before they are read.
        pages.setCurrentItem(0);   // the cheques page
        ShadowLooper.idleMainLooper();
        ListView cheques = a.findViewById(R.id.InOut_P2_ChecksListView);
        assertEquals("صاحب الشيك|رقم الشيك|البنك|التاريخ|القيمة", ConfigurationTest.hints(cheques.getChildAt(0),
                R.id.Sub_Page2_1, R.id.Sub_Page2_2, R.id.Sub_Page2_3, R.id.Sub_Page2_4, R.id.Sub_Page2_5));
        cheque(cheques.getChildAt(0), "C1", "2024-03-01", "40");
        cheque(cheques.getChildAt(1), "C2", "2024-04-01", "60");
        pages.setCurrentItem(1);   // the details page takes the cheques and their sum
        ShadowLooper.idleMainLooper();
        assertTrue(bottom(Page1.EdTNote2) <= bottom(pages));   // its last field shows
        assertEquals("نقدي|قيمة الشيكات|الخصم|الصندوق النقدي|صندوق الشيكات|صندوق الخصم|ملاحظة 1|ملاحظة 2", ConfigurationTest.hints((View) Page1.M1.getParent(),
                R.id.InOut_EdTPage1_M1, R.id.InOut_EdTPage1_M2, R.id.InOut_EdTPage1_M3, R.id.InOut_EdTPage1_MAccId1,
                R.id.InOut_EdTPage1_MAccId2, R.id.InOut_EdTPage1_MAccId3, R.id.InOut_EdTPage1_Note1, R.id.InOut_EdTPage1_Note2));
        Page1.M1.setText("25");
        Page1.M3.setText("5");
        a.findViewById(R.id.InOut_Main_btnSave).performClick();
        // Three balanced pairs: cash 25 to box 201, cheques 40 + 60 = 100 to box 203, and discount
        // 5 to account 502.
        assertEquals(Arrays.asList("MoneyIn|سند قبض|1|1001|Cash|0|25", "MoneyIn|سند قبض|2|201|Cash|25|0",
                "MoneyIn|سند قبض|3|1001|Checks|0|100", "MoneyIn|سند قبض|4|203|Checks|100|0",
                "MoneyIn|سند قبض|5|1001|DisCount|0|5", "MoneyIn|سند قبض|6|502|DisCount|5|0"), rows(DETAILS));
        // Both cheques are stored under MoneyId 81 with status In; substr keeps only the day part
        // of the date.
        assertEquals(Arrays.asList("81|C1|2024-03-01|40|In", "81|C2|2024-04-01|60|In"),
                rows("SELECT MoneyId,ChId,substr(CheckDate,1,10),CheckValue,Status FROM ChecksDet ORDER BY ChId"));
    }

    @Test
    public void aChequeRowBoundAgainKeepsTheChequesTotal() {
        MainActivity home = AccountMoneyTest.seed();
        Activity a = AppFlow.open(home, "InOut", null);
        ViewPager pages = a.findViewById(R.id.pager);
        pages.setCurrentItem(0);   // the cheques page
        ShadowLooper.idleMainLooper();
        ListView cheques = a.findViewById(R.id.InOut_P2_ChecksListView);
        cheque(cheques.getChildAt(0), "C1", "2024-03-01", "40");
        cheque(cheques.getChildAt(1), "C2", "2024-04-01", "60");
        // getView with the row's own view rebinds it as recycling would, and the total 40 + 60
        // must still reach Page1.M2.
        cheques.getAdapter().getView(1, cheques.getChildAt(1), cheques);   // the row scrolls off and back
        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("100.0", Page1.M2.getText().toString());
    }

    @Test
    public void legacyVoucherSavedAgainKeepsTheNewAmount() {
        MainActivity home = AccountMoneyTest.seed();
        Activity a = AppFlow.open(home, "InOut", null);
        Main.AutoCompleteAccName.setText("Customer A");
        Page1.M1.setText("25");
        a.findViewById(R.id.InOut_Main_btnSave).performClick();
        Page1.M1.setText("40");
        // A second save from the same screen replaces the amount: only the 40 pair remains, with
        // no trace of 25.
        a.findViewById(R.id.InOut_Main_btnSave).performClick();
        assertEquals(Arrays.asList("MoneyIn|سند قبض|1|1001|Cash|0|40", "MoneyIn|سند قبض|2|201|Cash|40|0"), rows(DETAILS));
    }

    @Test
    public void chequesTakenStraightToTheMainTabAreSaved() {
        MainActivity home = AccountMoneyTest.seed();
        Activity a = AppFlow.open(home, "InOut", null);
        Main.AutoCompleteAccName.setText("Customer A");
        ViewPager pages = a.findViewById(R.id.pager);
        pages.setCurrentItem(0);   // the cheques page
        ShadowLooper.idleMainLooper();
        cheque(((ListView) a.findViewById(R.id.InOut_P2_ChecksListView)).getChildAt(0), "C1", "2024-03-01", "40");
        // Tab 2 skips the details page, so the cheques reach the save without Page1 ever being
        // shown.
        a.getActionBar().setSelectedNavigationItem(2);   // the main tab, past the details page
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.InOut_Main_btnSave).performClick();
        // Only the Checks pair: 40 to box 203.
        assertEquals(Arrays.asList("MoneyIn|سند قبض|1|1001|Checks|0|40", "MoneyIn|سند قبض|2|203|Checks|40|0"), rows(DETAILS));
        assertEquals(Arrays.asList("81|C1"), rows("SELECT MoneyId,ChId FROM ChecksDet"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")   // a short screen: not every cheque row shows
    public void chequesScrolledOffTheScreenAreSavedToo() {
        MainActivity home = AccountMoneyTest.seed();
        Activity a = AppFlow.open(home, "InOut", null);
        Main.AutoCompleteAccName.setText("Customer A");
        // The getCount() == 4 check fills rows only on the first visit, so C0 to C3 get 10 each;
        // on the return to page 0 the list also holds the four new rows that setSelection(7)
        // reaches.
        for (int page : new int[]{0, 2, 0}) {   // the cheques tab, once more after its four rows are filled
            a.getActionBar().setSelectedNavigationItem(page);
            ShadowLooper.idleMainLooper();
            ListView cheques = a.findViewById(R.id.InOut_P2_ChecksListView);
            for (int i = 0; page == 0 && i < 4 && cheques.getCount() == 4; i++)
                cheque(cheques.getChildAt(i), "C" + i, "2024-03-01", "10");
        }
        ListView cheques = a.findViewById(R.id.InOut_P2_ChecksListView);
        cheques.setSelection(7);   // down to the four new rows: the first ones leave the screen
        ShadowLooper.idleMainLooper();
        assertTrue(cheques.getFirstVisiblePosition() > 0);
        // Position 4 is the first new row, and its child index is its position less the first
        // visible position.
        cheque(cheques.getChildAt(4 - cheques.getFirstVisiblePosition()), "C4", "2024-05-01", "20");
        a.getActionBar().setSelectedNavigationItem(1);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.InOut_Main_btnSave).performClick();
        // Five cheques C0 to C4 make 4 x 10 + 20 = 60, counting rows no longer on screen.
        assertEquals("C0,C1,C2,C3,C4 60.0", rows("SELECT group_concat(ChId) || ' ' || sum(CheckValue) FROM ChecksDet WHERE MoneyId = 81").get(0));
    }

    /** The bottom edge of V in its window. */
    private static int bottom(View v) {
        // The top edge's y in the window plus the height; tests compare it with a pager or window
        // bottom to check that a view is not cut off.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1] + v.getHeight();
    }

    /**
     * Sets a cheque row's number, date and value; owner and bank are left as they are.
     */
    private static void cheque(View row, String no, String date, String value) {
        ((TextView) row.findViewById(R.id.Sub_Page2_2)).setText(no);
        ((TextView) row.findViewById(R.id.Sub_Page2_4)).setText(date);
        ((TextView) row.findViewById(R.id.Sub_Page2_5)).setText(value);
    }

    @Test
    public void vouchersListShowsThemWithTotalsAndOpensOne() {
        MainActivity home = AccountMoneyTest.seed();
        // Voucher 8 is a payment of 12 with lines for 1001 and box 201, added beside the seeded
        // receipt 7.
        DBVariables.database.execSQL("INSERT INTO Money VALUES (8,'MoneyOut','سند صرف','2024-02-11 10:00:00','2024-02-11 10:00:00',1,1,1,2,'','','',0,'Y')");
        DBVariables.database.execSQL("INSERT INTO MoneyDet VALUES (8,1,'1001','نقدي','Cash',12,0,0,0),(8,2,'201','نقدي','Cash',0,12,0,0)");
        Activity a = AppFlow.open(home, "ByHandAll", null);
        ShadowLooper.idleMainLooper();
        TextView out = a.findViewById(R.id.byhandall_LtotalOut);   // the payments label shows whole
        assertTrue(out.getHeight() >= out.getLineHeight() && bottom(out) <= a.getWindow().getDecorView().getHeight());
        ListView list = a.findViewById(R.id.LISTVIEW_ByHandAll);
        // measure and layout at 1000 by 4000 make the ListView create its child rows so they can
        // be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.Sub_ByHandAll1, R.id.Sub_ByHandAll1_type, R.id.Sub_ByHandAll2, R.id.Sub_ByHandAll3, R.id.Sub_ByHandAll4, R.id.Sub_ByHandAll5})
                sb.append(sb.length() == 0 ? "" : "|").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
            shown.add(sb.toString());
        }
        // Newest first, 8 then 7, each with its type, amount, month-day and account name; the
        // totals below add 30 in and 12 out.
        assertEquals(Arrays.asList("8|MoneyOut|صرف|12.0|02-11|Customer A", "7|MoneyIn|قبض|30.0|02-10|Customer A"), shown);
        assertEquals("30.0 12.0", ((TextView) a.findViewById(R.id.byhandall_totalIn)).getText() + " "
                + ((TextView) a.findViewById(R.id.byhandall_totalOut)).getText());

        // Tapping row 0 opens voucher 8 in MINOUT with its id and form type in the intent, and the
        // form loads its account name.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity v = AppFlow.follow(a);
        assertEquals(MINOUT.class, v.getClass());
        assertEquals("8 سند صرف", v.getIntent().getStringExtra("MoneyId") + " " + v.getIntent().getStringExtra("FormType"));
        assertEquals("Customer A", MMain.AutoCompleteAccName.getText().toString());
    }
}
