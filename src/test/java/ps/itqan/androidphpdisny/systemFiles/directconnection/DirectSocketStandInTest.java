/*
 * Drives a POS table order through DirectSocket against a local StandIn server, which is started
 * once for the class and stopped after it. Each exchange is a SendToServer followed by
 * requestFromServer. An order is saved for table 2, the table list then shows its invoice, and the
 * invoice is read back field by field. Saving the order again as paid leaves the table with
 * invoice 0. save and row build the request text with the app's separators and are
 * package-visible.
 */
package ps.itqan.androidphpdisny.systemFiles.directconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.StandIn;

/** The POS table job over the direct socket, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DirectSocketStandInTest {
    private static StandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandIn(-1, 0, -1);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private DirectSocket connect() {
        DirectSocket ds = new DirectSocket(RuntimeEnvironment.getApplication(), "127.0.0.1", server.directPort);
        assertTrue(ds.ConnectToServer());
        return ds;
    }

    /** A POS save as Items_Images_Chooser builds it: invoice, table, name, note, user tables, fixed table, paid, rows. */
    static String save(String invoice, String table, String paid, String... rows) {
        // Fields are split by SEPAMB, blank ones are sent as a single space, the rows follow the
        // paid flag, and the message ends with SEPT1.
        String a = AndVars.SEPAMB;
        return "Set" + invoice + a + table + a + " " + a + "window" + a + " " + a + " " + a + paid + a
                + String.join(AndVars.SEP + "", rows) + AndVars.SEPT1;
    }

    static String row(String id, String qty, String price, String name, String notes) {
        char s = AndVars.SEP;
        // Each row has eight fields: id, quantity, price, 1, a blank, name, a blank and notes. The
        // same SEP also joins rows, so every row is a fixed run of eight fields.
        return id + s + qty + s + price + s + "1" + s + " " + s + name + s + " " + s + notes;
    }

    @Test
    public void posTableSaveIsReadBackAndPayingFreesTheTable() {
        DirectSocket ds = connect();
        // Invoice 0 together with paid false saves a new open order; the table list below then
        // shows a non-zero invoice for table 2.
        ds.SendToServer(save("0", "2", "false", row("11", "2", "5", "Coffee", "no sugar")));
        assertEquals("Recieved", ds.requestFromServer());

        ds.SendToServer("GetTables");
        // The first two characters are a reply prefix, and the rest has five fields per table.
        // Table 2's id is therefore t[5], and its invoice is t[7], the third field of the second
        // table.
        String[] t = ds.requestFromServer().substring(2).split(AndVars.SEP + "");
        String invoice = t[5 + 2];
        assertEquals("2", t[5]);
        assertTrue(!invoice.equals("0"));

        ds.SendToServer("GetInvId2");
        String inv = ds.requestFromServer();
        // LoadInvoice's reading: I$ id * note * six fields a line
        String[] parts = inv.substring(2).split("\\*");
        assertEquals(invoice, parts[0]);
        assertEquals("window", parts[1]);
        // The third star-separated part is the one line; its fields 2 to 5 carry the item id,
        // quantity, price and note that were sent.
        String[] line = parts[2].split(AndVars.SEP + "");
        assertEquals("11", line[2]);
        assertEquals("2", line[3]);
        assertEquals("5", line[4]);
        assertEquals("no sugar", line[5]);

        // Saving the same invoice with paid true must free table 2, which GetTables2 then shows
        // alone, with 0 as its invoice.
        ds.SendToServer(save(invoice, "2", "true", row("11", "2", "5", "Coffee", "no sugar")));
        assertEquals("Recieved", ds.requestFromServer());
        ds.SendToServer("GetTables2");
        assertEquals("T$2" + AndVars.SEP + "Table 2" + AndVars.SEP + "0" + AndVars.SEP + "T" + AndVars.SEP + " ",
                ds.requestFromServer());
        ds.CloseSocket(true);
    }
}
