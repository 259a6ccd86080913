package ps.itqan.androidphpdisny.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.items.Items_Images_Chooser;

/** The restaurant POS against the stand-in's direct socket (port 12347, fixed in code). */
@RunWith(RobolectricTestRunner.class)
public class RestaurantStandInTest {
    private StandIn server;

    @After
    public void stop() throws Exception {
        AndVars.Disconnect = true;
        server.stop();
    }

    /** Stand-in up, app started and pointed at it, server data imported (items, prices, options), POS open. */
    private Items_Images_Chooser pos(MainActivity[] home, String... data) throws Exception {
        // Every test passes a device line with this device's MAC address; any extra lines, such as
        // options, follow it.
        server = new StandIn(0, 12347, -1, data);
        AndVars.DSocket = null;   // app statics outlive a test under Robolectric: a fresh app start
        AndVars.Tables = "";
        AndVars.Requests.clear();
        AndVars.NewSync = false;
        home[0] = AppFlow.home();
        // commit() writes synchronously, so the server address and port are stored before the
        // import below reads them.
        home[0].getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").putString("PORTNUM", "" + server.syncPort).commit();
        // The import goes through the Import screen as a user would, and waits for its success
        // toast before returning.
        Screens.importAll(home[0], "الحسابات والأرصدة", "الأصناف مع الكميات", "الأسعار");
        // The Restaurants entry opens Items_Images_Chooser; the cast fails if it opens anything
        // else.
        return (Items_Images_Chooser) AppFlow.open(home[0], "Restaurants", null);
    }

    /** Opens the tables drawer (the end of its slide, which Robolectric does not animate) and returns table 1. */
    private static TextView table1(Activity pos) {
        DrawerLayout dl = pos.findViewById(R.id.drawer_layout);
        // Both calls pass animate=false so each state is set at once; closing first puts the
        // drawer in a known state before it is opened.
        dl.closeDrawer(Gravity.END, false);
        dl.openDrawer(Gravity.END, false);
        LinearLayout rows = pos.findViewById(R.id.POS_RightLayout);
        // Table 1 is the first row of the right-hand list, read through its text view.
        return rows.getChildAt(0).findViewById(R.id.sub_pos_right_text1);
    }

    private static void orderTwoTeas(Items_Images_Chooser pos) {
        table1(pos).performClick();
        // Tea's card text is its name and its imported price on a second line.
        TextView tea = pos.findViewById(R.id.POS_CenterLayout).findViewById(R.id.Sub_Pos_txt2);
        assertEquals("Tea\n4.0₪", tea.getText().toString());
        // Two taps put quantity 2 on the bill, which gives the 2 × 4.0 = 8.0 total checked later.
        tea.performClick();
        tea.performClick();
        pos.btnSave(null);
        // Runs the work the save posted to the main looper, so its toast exists before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tableOrderIsSentAndReadBack() throws Exception {
        Items_Images_Chooser pos = pos(new MainActivity[1], "device\t" + Functions.getMacAddr());
        orderTwoTeas(pos);
        // Without the sync option the save goes straight to the server.
        assertEquals("تم الإرسال", ShadowToast.getTextOfLatestToast());

        table1(pos).performClick();   // now busy: its open order comes back from the server
        LinearLayout bill = pos.findViewById(R.id.POS_LeftLayout);
        // Exactly one bill row: both taps merged into one line for Tea rather than adding two.
        assertEquals(1, bill.getChildCount());
        assertEquals("Tea", ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text1)).getText().toString());
        assertEquals("2.0", ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text2)).getText().toString());
        assertEquals("8.0₪", ((TextView) pos.findViewById(R.id.LeftLayout_txt_TotV)).getText().toString());
    }

    @Test
    public void queuedTableOrderIsReadBackOffline() throws Exception {
        // The extra option line makes the save queue locally, which the different toast below
        // confirms.
        Items_Images_Chooser pos = pos(new MainActivity[1], "device\t" + Functions.getMacAddr(), "option\t0047\tY\tItem-Chooser-Syn");
        orderTwoTeas(pos);
        assertEquals("تم الحفظ", ShadowToast.getTextOfLatestToast());

        table1(pos).performClick();   // queued, not sent: the order comes back from the waiting list
        LinearLayout bill = pos.findViewById(R.id.POS_LeftLayout);
        assertEquals(1, bill.getChildCount());
        assertEquals("Tea 2.0", ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text1)).getText() + " "
                + ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text2)).getText());
    }

    @Test
    public void itemDetailsOpenAtATableChosenByHand() throws Exception {
        // With this option, tapping an item opens a details dialog instead of adding the item
        // directly.
        Items_Images_Chooser pos = pos(new MainActivity[1], "device\t" + Functions.getMacAddr(), "option\t0028\tY\tTouch-Order-ItemDetails");
        table1(pos).performClick();
        pos.findViewById(R.id.POS_CenterLayout).findViewById(R.id.Sub_Pos_txt2).performClick();
        // Pressing the dialog's add button puts one Tea on the bill, hence quantity 1.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_Done_Add).performClick();
        LinearLayout bill = pos.findViewById(R.id.POS_LeftLayout);
        assertEquals("Tea 1.0", ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text1)).getText() + " "
                + ((TextView) bill.getChildAt(0).findViewById(R.id.sub_pos_left_text2)).getText());
    }

    @Test
    public void aTappedBillRowTakesOneOff() throws Exception {
        Items_Images_Chooser pos = pos(new MainActivity[1], "device\t" + Functions.getMacAddr());
        table1(pos).performClick();
        TextView tea = pos.findViewById(R.id.POS_CenterLayout).findViewById(R.id.Sub_Pos_txt2);
        tea.performClick();
        tea.performClick();
        // Lets the bill rows be laid out, so the positions compared below are measured.
        ShadowLooper.idleMainLooper();
        LinearLayout bill = pos.findViewById(R.id.POS_LeftLayout);
        TextView name = bill.getChildAt(0).findViewById(R.id.sub_pos_left_text1), quantity = bill.getChildAt(0).findViewById(R.id.sub_pos_left_text2);
        assertEquals(name.getTop(), quantity.getTop());   // one line
        TextView title = ((LinearLayout) pos.findViewById(R.id.POS_LeftTopLayout)).getChildAt(0).findViewById(R.id.sub_pos_left_text1);
        int[] t = new int[2], n = new int[2];
        title.getLocationInWindow(t);
        name.getLocationInWindow(n);
        assertTrue(t[0] == n[0] && t[1] < n[1]);   // the column titles head the rows in the bill drawer
        assertEquals(Color.WHITE, title.getCurrentTextColor());   // light on their maroon
        // Tapping the quantity cell lowers 2.0 to 1.0, and the total drops from 8.0 to 4.0.
        quantity.performClick();
        assertEquals("1.0 4.0₪", quantity.getText() + " " + ((TextView) pos.findViewById(R.id.LeftLayout_txt_TotV)).getText());
    }

    @Test
    public void queuedSaveIsResentFromTheWaitingList() throws Exception {
        MainActivity[] home = new MainActivity[1];
        Items_Images_Chooser pos = pos(home, "device\t" + Functions.getMacAddr(), "option\t0047\tY\tItem-Chooser-Syn");
        orderTwoTeas(pos);
        assertEquals("تم الحفظ", ShadowToast.getTextOfLatestToast());
        assertEquals("0", AndVars.Tables.split(String.valueOf(AndVars.SEP))[2]);   // nothing reached the server

        // The waiting-list screen lists the saves that were queued and never sent.
        Activity waiting = AppFlow.open(home[0], "RestaurantsNotReady", null);
        LinearLayout list = waiting.findViewById(R.id.Scroll_Layout_NewItems);
        assertEquals(1, list.getChildCount());
        assertEquals("Table 1", ((TextView) list.getChildAt(0).findViewById(R.id.text2)).getText().toString());
        // Tapping the row resends its order; the row is removed only after its slide-out has run.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);   // the row slides out, then goes
        assertEquals(0, list.getChildCount());
        assertEquals("تم الإرسال", ShadowToast.getTextOfLatestToast());
        assertNotEquals("0", AndVars.Tables.split(String.valueOf(AndVars.SEP))[2]);   // the server's table 1 holds the order
    }
}
