/*
 * Seeds one table order through a StandIn server, then checks that the kitchen board shows it and
 * moves it between lists on a tap. setUp runs its steps in a set order: open the database, store
 * the server address, start the StandIn, then send the order from a separate DirectSocket client
 * and wait for the reply. The board is opened only after that reply, so the order is already held
 * when the board loads. tearDown raises AndVars.Disconnect before stopping the server, and it runs
 * after each test.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

/** From the app's start: the kitchen board; an order saved at a table shows as new, a tap moves it to "working on". */
@RunWith(RobolectricTestRunner.class)
public class ReadyNotReadyStandInTest {
    private StandIn server;

    @Before
    public void setUp() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The database is opened before any code here reads or writes it.
        new DBVariables(ctx).open();
        // Stores the loopback address under SERVERIP in the "Preff" preferences, so the app's own
        // connections reach the StandIn on this machine.
        ctx.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").commit();
        server = new StandIn(-1, 12347, -1);   // the board's port is fixed in code
        // Drops any shared socket left in AndVars before this client and the board make their own.
        AndVars.DSocket = null;
        DirectSocket waiter = new DirectSocket(ctx, "127.0.0.1", 12347);
        waiter.ConnectToServer();
        String a = AndVars.SEPAMB;
        char s = AndVars.SEP;
        // Header fields are joined with AndVars.SEPAMB, and the item line's fields with
        // AndVars.SEP. The message ends with AndVars.SEPT1, and single spaces fill the empty
        // fields.
        waiter.SendToServer("Set0" + a + "1" + a + " " + a + " " + a + " " + a + " " + a + "false" + a
                + "13" + s + "1" + s + "8" + s + "1" + s + " " + s + "Cake" + s + " " + s + " " + AndVars.SEPT1);
        // The reply is compared with the server's own spelling, and waiting for it means the order
        // is stored before the board is opened.
        assertEquals("Recieved", waiter.requestFromServer());
        waiter.CloseSocket(true);
    }

    @After
    public void tearDown() throws Exception {
        AndVars.Disconnect = true;
        server.stop();
    }

    @Test
    public void tappedNewOrderMovesToWorkingOn() {
        ReadyNotReady board = (ReadyNotReady) AppFlow.open(AppFlow.home(), "OrderReadyNotReady", null);
        // Advances the main looper by five simulated seconds, so the board's load from the server
        // can finish and its rows are added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        LinearLayout fresh = board.findViewById(R.id.Scroll_Layout_NewItems);
        LinearLayout working = board.findViewById(R.id.Scroll_Layout_WorkingOn);
        assertEquals(1, fresh.getChildCount());
        assertEquals("Cake", ((TextView) fresh.getChildAt(0).findViewById(R.id.text2)).getText().toString());

        // The tap's work is posted, so the looper is idled before the lists are read.
        fresh.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fresh.getChildCount());
        assertEquals(1, working.getChildCount());
        // The moved row shows its table in text1, while the new-items row shows the item name in
        // text2.
        assertEquals("Table 1", ((TextView) working.getChildAt(0).findViewById(R.id.text1)).getText().toString());
    }
}
