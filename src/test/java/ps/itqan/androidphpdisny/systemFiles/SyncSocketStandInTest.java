package ps.itqan.androidphpdisny.systemFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.Style.Progressdialog;

/** Sync socket jobs against the desktop server stand-in: export, import, and the device check. */
@RunWith(RobolectricTestRunner.class)
public class SyncSocketStandInTest {
    private StandIn server;
    private Context ctx;
    private final String mac = Functions.getMacAddr();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        server = new StandIn(0, -1, -1, "device\t" + mac);
        new Progressdialog(ctx, "", "", true);
        SocketClass.Ctx2 = ctx;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private SocketClass connect(String header, String expected) {
        ConnectSetup.Mssg = "";
        ConnectSetup.Len = 0.0;
        ConnectSetup.Type = header;
        SocketClass sc = new SocketClass(ctx, "127.0.0.1", server.syncPort);
        assertTrue(sc.ConnectToServer());
        sc.SendToServer(header);
        sc.SendToServer("Connect");
        assertEquals(expected, sc.requestFromServer(ctx));
        return sc;
    }

    @Test
    public void exportedInvoiceComesBackOnImport() {
        Orders o = new Orders();
        o.theAccountId = "2001";
        o.OrderType = "ISell";
        o.ManualId = "M-77";
        o.OrderNote = "window";
        o.Insert();
        OrdersDet d = new OrdersDet();
        d.theOrderId = o.OrderId;
        d.DetId = 1;
        d.Quantity = 3.0;
        d.Price = 4.0;
        d.theItemId = "12";
        d.InsertWithDetId();
        // the export body as ExportImportAcc.collectDataSend builds it for option 2
        Object[] orders = Orders.ExportOrders("I", "", false, false);
        String body = "AN" + Accounts.ExportAccounts() + AndVars.SEPT1 + orders[1] + "*"
                + OrdersDet.ExportOrdersDet(orders[0].toString(), false) + "*"
                + ItemSerial.ExportItemSerial(orders[0].toString(), false) + AndVars.SEPT1;
        String version = "إتقان";
        SocketClass out = connect("EAll2" + AndVars.SEP + version + AndVars.SEP + mac + AndVars.SEP + "1", "Connected");
        assertTrue(new RequestFromServer(ctx, new TextView(ctx), null, out).doInBackground("RecieveData" + body, orders[0].toString()));

        SocketClass in = connect("All1" + AndVars.SEP + mac + AndVars.SEP + version + AndVars.SEP + "1", "Connected");
        assertTrue(new RequestFromServer(ctx, new TextView(ctx), null, in).doInBackground("GetData"));
        Cursor c = DBVariables.database.rawQuery("SELECT InvoiceType, ManualId, InvoiceNote, totValue FROM Invoices", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Sell", c.getString(0));
        assertEquals("M-77", c.getString(1));
        assertEquals("window", c.getString(2));
        assertEquals(12.0, c.getDouble(3), 0.001);
        c.close();
        c = DBVariables.database.rawQuery("SELECT Quantity, Price, theItemId FROM InvoicesDet", null);
        c.moveToFirst();
        assertEquals(3.0, c.getDouble(0), 0.001);
        assertEquals("12", c.getString(2));
        c.close();
    }

    @Test
    public void unknownDeviceIsRejected() {
        connect("All1" + AndVars.SEP + "0A:0B:0C:0D:0E:0F" + AndVars.SEP + "إتقان" + AndVars.SEP + "1", "Reject");
    }
}
