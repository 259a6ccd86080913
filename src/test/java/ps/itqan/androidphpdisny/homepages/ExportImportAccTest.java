package ps.itqan.androidphpdisny.homepages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.itqan.androidphpdisny.homepages.Screens.choose;
import static ps.itqan.androidphpdisny.homepages.Screens.menu;
import static ps.itqan.androidphpdisny.homepages.Screens.toast;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.clickSave;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.BluetoothPrinter;
import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.StandIn;
import ps.itqan.androidphpdisny.configuration.Setting;
import ps.itqan.androidphpdisny.money.InOutNew.MMain;
import ps.itqan.androidphpdisny.money.InOutNew.MPAGE2;
import ps.itqan.androidphpdisny.orders.OrdersFormNew;

/** The import/export hub, driven through its menu and dialogs against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportAccTest {
    /**
     * Labels and toast texts the screen shows, matched exactly as strings.
     */
    private static final String DONE_IMPORT = "تم إستيراد البيانات بنجاح", INVOICES = "الفواتير", ITEMS = "الأصناف مع الكميات",
            WEB_IMPORT = "استيراد بيانات عبر الانترنت", WEB_EXPORT = "تصدير بيانات عبر الانترنت", DONE_EXPORT = "تم تصدير البيانات بنجاح";
    private StandIn server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private MainActivity start(String... data) throws Exception {
        server = new StandIn(0, -1, 0, data);
        Screens.online();
        return AppFlow.home();
    }

    private static String invoice(String manualId) {
        return invoice(manualId, "2001");
    }

    private static String invoice(String manualId, String account) {
        return invoice(manualId, account, "12", 4.0);
    }

    /**
     * Writes a sale of quantity 3 as an ISell order with one line and returns its id. With the
     * default price 4.0 the total is 3 × 4.0 = 12.0, which imports as Sell 12.0.
     */
    private static String invoice(String manualId, String account, String item, double price) {
        Orders o = new Orders();
        o.theAccountId = account;
        o.OrderType = "ISell";
        o.ManualId = manualId;
        o.Insert();
        OrdersDet d = new OrdersDet();
        d.theOrderId = o.OrderId;
        d.DetId = 1;
        d.Quantity = 3.0;
        d.Price = price;
        d.theItemId = item;
        d.InsertWithDetId();
        return o.OrderId + "";
    }

    private static String imported(String manualId) {
        // Gives the imported invoice's type and total, for example Sell 12.0, or an empty string
        // when no invoice has that manual id.
        return MySqlGlobal.getval("InvoiceType || ' ' || totValue", "Invoices", "ManualId", manualId);
    }

    private static boolean hasRow(Activity a, String label) {
        // Compares the adapter's items, not the drawn rows, so rows off screen count too.
        ListView lv = a.findViewById(R.id.ExpImp_listView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i).equals(label)) return true;
        return false;
    }

    @Test
    public void socketExportThenImportReturnsTheInvoice() throws Exception {
        MainActivity home = start("device\t" + Functions.getMacAddr());
        Activity a = AppFlow.open(home, "Import", null);
        // its rows are painted white: the list is dark behind them
        assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) a.findViewById(R.id.ExpImp_listView).getBackground()).getColor()) < 0.3f);
        menu(a, "إعدادات الإتصال");
        choose("Manual");
        Setting s = (Setting) AppFlow.follow(a);
        String[] ip = {"127", "0", "0", "1", "" + server.syncPort};
        int[] ids = {R.id.Setting_S1, R.id.Setting_S2, R.id.Setting_S3, R.id.Setting_S4, R.id.Setting_PortNum};
        for (int i = 0; i < ids.length; i++) ((EditText) s.findViewById(ids[i])).setText(ip[i]);
        s.btnSave(null);

        Money m = new Money();   // a cash receipt from customer 2001
        m.MoneyType = "MoneyIn";
        m.MoneyString = "سند قبض";
        m.MoneyDate = m.MoneyInsertDate = Functions.DateTimeNowDate();
        m.isActive = 'Y';
        m.Insert();
        MoneyDet md = new MoneyDet();
        md.MoneyId = m.MoneyId;
        md.DetId = 1;
        md.theAccountId = "2001";
        md.MoneyDetString = "نقدي";
        md.MoneyDetType = "Cash";
        md.MoneyPos = 250.0;
        md.InsertWithDetId();
        // The sum of MoneyPos, the sum of MoneyNeg and the row count of MoneyDet are snapshotted
        // so the same figures can be compared after the import.
        String amounts = "SUM(MoneyPos) || '/' || SUM(MoneyNeg) || '/' || COUNT(*)", voucher = MySqlGlobal.getval(amounts, "MoneyDet", "1 = 1");
        invoice("M-77");
        menu(a, "تصدير بيانات محلي");
        choose("السندات", INVOICES);
        assertEquals("تم تصدير البيانات بنجاح", toast("تم تصدير البيانات بنجاح"));
        // The default fill row is still offered because the device has not yet been linked to a
        // server.
        assertTrue(hasRow(a, "التعبئة الإفتراضية للبيانات"));

        menu(a, "استيراد بيانات محلي");
        choose("الحسابات والأرصدة", ITEMS);
        choose();   // "سيتم حذف جميع البيانات"
        assertEquals(DONE_IMPORT, toast(DONE_IMPORT));
        assertEquals("Sell 12.0", imported("M-77"));
        assertEquals(voucher, MySqlGlobal.getval(amounts, "MoneyDet", "1 = 1"));   // the voucher came back from the server
        assertEquals("0", MySqlGlobal.getval("count(*)", "Orders", "1 = 1"));   // the sent invoice went to the log
        assertFalse(hasRow(a, "التعبئة الإفتراضية للبيانات"));   // linked to a server now

        menu(a, "تصدير البيانات القديمة");   // the sent invoice, again, from the log
        choose(INVOICES);
        assertEquals("تم تصدير البيانات بنجاح", toast("تم تصدير البيانات بنجاح"));
    }

    @Test
    public void unknownDeviceIsRejectedOnScreen() throws Exception {
        MainActivity home = start();
        home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").putString("PORTNUM", "" + server.syncPort).commit();
        Activity a = AppFlow.open(home, "Import", null);
        menu(a, "استيراد بيانات محلي");
        choose(ITEMS);
        assertEquals("تم رفض الوصول إلى البيانات", toast("تم رفض الوصول إلى البيانات"));
    }

    /** From home: the Import screen, linked to the relay by scanning the cloud QR for device DEV-1. */
    private Activity cloud(MainActivity home) {
        Activity a = AppFlow.open(home, "Import", null);
        // The web rows appear only once the relay is set, so they are absent before the scan.
        assertFalse(hasRow(a, WEB_IMPORT));
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        menu(a, "إعدادات الإتصال");
        choose("Cloud by QR Code");
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"Web-Server-IP\":\"http://127.0.0.1:" + server.httpPort + "\",\"C#-ID-Sync-Web\":\"DEV-1\",\"Web-Client\":\"IE\"}"));
        assertTrue(hasRow(a, WEB_IMPORT));
        return a;
    }

    @Test
    public void cloudQrSetsTheRelayAndAutoSyncSendsThenImports() throws Exception {
        Activity a = cloud(start());

        // The auto entry first sends W-5 and then imports, so it comes back as Sell 12.0.
        invoice("W-5");
        menu(a, "استيراد وتصدير البيانات عبر الانترنت (تلقائي)");
        choose();   // "سيتم حذف جميع البيانات"
        assertEquals(DONE_IMPORT, toast(DONE_IMPORT));
        assertEquals("Sell 12.0", imported("W-5"));
    }

    @Test
    @Config(shadows = BluetoothPrinter.class)
    public void webExportImportExportKeepsTheRelayAndAPaymentFindsItsBoxes() throws Exception {
        MainActivity home = start();
        // The account and the two items are made through the app's own dialogs, so their ids are
        // the ones the device gives them.
        AppFlow.open(home, "NewAccount", null);   // a customer made on the device
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_txt_AccStr)).setText("Huda");
        d.findViewById(R.id.dialog_Done_Add).performClick();
        // Pen opens with 10 at a buy price of 2 and Ink with 5 at 3, so their opening values are
        // 20 and 15, the figures used at the check after the import.
        AppFlow.open(home, "NewItem", null);   // an item with an opening stock, whose store account is made on the device too
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_txt_Quantity)).setText("Pen");
        ((EditText) d.findViewById(R.id.dialog_txt_BuyPrice)).setText("2");
        ((EditText) d.findViewById(R.id.et_InitialQnt)).setText("10");
        d.findViewById(R.id.dialog_Done).performClick();
        AppFlow.open(home, "NewItem", null);   // and another
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_txt_Quantity)).setText("Ink");
        ((EditText) d.findViewById(R.id.dialog_txt_BuyPrice)).setText("3");
        ((EditText) d.findViewById(R.id.et_InitialQnt)).setText("5");
        d.findViewById(R.id.dialog_Done).performClick();
        Activity a = cloud(home);
        invoice("W-1", MySqlGlobal.getval("AccountId", "Accounts", "AccountString", "Huda"));
        // W-3 sells Pen at 6.0, the price that the sale near the end expects.
        invoice("W-3", MySqlGlobal.getval("AccountId", "Accounts", "AccountString", "Huda"), "A" + AndVars.SEP + "Pen", 6.0);
        menu(a, WEB_EXPORT);
        choose("السندات", INVOICES);
        assertEquals(DONE_EXPORT, toast(DONE_EXPORT));

        menu(a, WEB_IMPORT);   // a manual export leaves nothing on the relay for the import to take as its data
        choose("الحسابات والأرصدة", ITEMS, "الأسعار");
        choose();   // "سيتم حذف جميع البيانات"
        assertEquals(DONE_IMPORT, toast(DONE_IMPORT));
        // For each opening value, the voucher line is joined to the invoice line with the same
        // theInvoiceId, and its item must be the matching one; MoneyNotes1 must be M followed by
        // that invoice id.
        for (String[] opening : new String[][]{{"20", "Pen"}, {"15", "Ink"}})   // each opening voucher points at its own invoice
            assertEquals("A" + AndVars.SEP + opening[1], MySqlGlobal.getval("I.theItemId", "Money M JOIN MoneyDet D ON D.MoneyId = M.MoneyId"
                    + " JOIN InvoicesDet I ON I.theInvoiceId = D.theInvoiceId", "D.MoneyPos = " + opening[0] + " AND M.MoneyNotes1 = 'M' || D.theInvoiceId"));
        // Supplier One under 3001 was never made on this device, so it comes from the import.
        assertEquals("Supplier One", MySqlGlobal.getval("AccountString", "Accounts", "AccountId", "3001"));
        assertEquals("Sell 12.0", imported("W-1"));
        assertEquals("Huda", MySqlGlobal.getval("AccountString", "Invoices JOIN Accounts ON theAccountId = AccountId", "ManualId", "W-1"));
        assertEquals("Pen", MySqlGlobal.getval("ItemString", "Items", "ItemId", "A" + AndVars.SEP + "Pen"));
        // The store account made on the device for the opening stock holds the 20 line.
        assertEquals("حساب المخزن الافتتاحي", MySqlGlobal.getval("AccountString", "MoneyDet JOIN Accounts ON theAccountId = AccountId", "MoneyPos = 20"));
        assertTrue(hasRow(a, WEB_IMPORT) && hasRow(a, WEB_EXPORT));   // the import brought this device's own relay options

        invoice("W-2");
        menu(a, WEB_EXPORT);
        choose(INVOICES);
        assertEquals(DONE_EXPORT, toast(DONE_EXPORT));

        Activity pay = AppFlow.open(home, "سند صرف", null);   // cheque and discount go to the user's boxes
        MMain.AutoCompleteAccName.setText("Supplier One");
        MMain.EdT_Disc.setText("5");
        // Row 0 of the cheque list is filled with number C1, bank 1 and value 50.
        MPAGE2.ViewHolder cheque = (MPAGE2.ViewHolder) MPAGE2.ScrollLayout.getChildAt(0).getTag();
        cheque.txt_checkNo.setText("C1");
        cheque.BankName.setText(Bank.retreiveBankString("1"));
        cheque.Value.setText("50");
        pay.findViewById(R.id.InOut_Main_btnSave).performClick();
        assertEquals("تم الحفظ بنجاح", toast("تم الحفظ بنجاح"));
        // Only the lines with MoneyNeg above 0 are joined, giving the cheque 50.0 on account 204
        // and the discount 5.0 on 402.
        assertEquals("204 50.0, 402 5.0", MySqlGlobal.getval("group_concat(theAccountId || ' ' || MoneyNeg, ', ')", "MoneyDet", "MoneyNeg > 0"));

        pickPrinter(a);   // Pen sells at the price it was sold at
        OrdersFormNew f = (OrdersFormNew) AppFlow.open(home, "SellInvoice", null);
        f.AccName.setText("Huda");
        AutoCompleteTextView pen = f.DetailList.get(0).ItemString;
        shadowOf(f).setCurrentFocus(pen);
        pen.setText("Pen");
        // Idling after typing and after opening the dropdown lets the item suggestions load;
        // committing completion 0 then picks the first one.
        ShadowLooper.idleMainLooper();
        pen.showDropDown();
        ShadowLooper.idleMainLooper();
        pen.onCommitCompletion(new CompletionInfo(0, 0, null));
        f.DetailList.get(0).Quantity.setText("2");
        clickSave(f.getWindow().getDecorView());
        // Pen is priced at 6, its earlier sale price from W-3, not its buy price of 2.
        assertEquals(6, Double.parseDouble(MySqlGlobal.getval("Price", "OrdersDet", "theItemId", "A" + AndVars.SEP + "Pen")), 1e-9);
        String printed = BluetoothPrinter.printed("00:11:22:AA:BB:CC", () -> {
            f.findViewById(R.id.Order_Form_btn_Print).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // عادي
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // إرسالية
        });
        String fields = printed.replaceAll("\\^FO\\d+,\\d+\\^CI28\\^AZI,25,20", "");
        assertTrue(fields, fields.contains("^FD1. Pen^FS^FD2.0^FS^FD6^FS^FD12.0^FS"));
    }

    @Test
    public void httpServerImportAndExportStopAtTheLicence() throws Exception {
        MainActivity home = start();
        SystemOptions.Update("HTTP-Web-Server", "http://127.0.0.1:" + server.httpPort + "/httpserver");
        Activity a = AppFlow.open(home, "Import", null);
        menu(a, "استيراد عبر السيرفر");
        choose(ITEMS);
        assertEquals("Empty Licence ID", toast("Empty Licence ID"));

        SystemOptions.Update("License-ID", "LIC-1");
        menu(a, "استيراد عبر السيرفر");
        choose(ITEMS);
        assertEquals("تم رفض الوصول إلى البيانات", toast("تم رفض الوصول إلى البيانات"));
        invoice("H-1");
        menu(a, "تصدير عبر السيرفر");
        choose(INVOICES);
        assertEquals("تم رفض تصدير البيانات", toast("تم رفض تصدير البيانات"));
        assertEquals("", imported("H-1"));
    }

    @Test
    public void resetDefaultDataAndDatabaseFile() throws Exception {
        MainActivity home = start();
        // The default fill runs with Reset-Data set to Y and leaves exactly one Money row.
        SystemOptions.Update("Reset-Data", "Y");
        Activity a = AppFlow.open(home, "Import", null);
        menu(a, "التعبئة الإفتراضية للبيانات");
        choose();
        assertEquals("تم إستيراد البيانات الإفتراضية", toast("تم إستيراد البيانات الإفتراضية"));
        assertEquals("1", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));

        menu(a, "إجراءات على قاعدة البيانات");
        // Entry 0 of the database actions exports the database file and entry 1 imports it, each
        // after a confirmation.
        Screens.chooseAt(0);
        choose();
        assertEquals("تم تصدير قاعدة البيانات", toast("تم تصدير قاعدة البيانات"));

        invoice("R-1");
        menu(a, "مسح البيانات");
        choose();
        assertEquals("تم مسح البيانات", toast("تم مسح البيانات"));
        // The wipe empties Money and Orders, including R-1, which was made after the file export.
        assertEquals("0", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));
        assertEquals("0", MySqlGlobal.getval("count(*)", "Orders", "1 = 1"));

        menu(a, "إجراءات على قاعدة البيانات");
        Screens.chooseAt(1);
        choose();
        assertEquals("تم استيراد قاعدة البيانات", toast("تم استيراد قاعدة البيانات"));
        // Importing the file brings back the one Money row it held when it was exported.
        assertEquals("1", MySqlGlobal.getval("count(*)", "Money", "1 = 1"));
    }

    @Test
    public void numberSyncMergesThePhoneDirectoryIntoTheGatewayGroup() throws Exception {
        MainActivity home = start();
        server.hosts(-1, 443);   // sms-gateway.example, reached through the JVM's hosts file and trust store
        SystemOptions.Update("SMS-USERNAME", "sms-user");
        SystemOptions.Update("SMS-PASSWORD", "sms-pass");
        AccountNumbers n = new AccountNumbers();
        n.AccountNumber = "0599123456";
        n.AccountString = "Rami";
        n.Insert();
        Activity a = AppFlow.open(home, "Import", null);
        menu(a, "مزامنة الأرقام مع الويب");
        assertEquals("تمت العملية بنجاح", toast("تمت العملية بنجاح"));
        // The gateway group's Huda and Omar are kept, and the local Rami is added with 0599123456
        // turned into 972599123456.
        assertEquals("{972561234567=Huda, 972598765432=Omar, 972599123456=Rami}", Screens.smsGroup().toString());
    }

    @Test
    public void printerSearchStoresTheChosenPrinterInMacAddress() throws Exception {
        MainActivity home = start();
        assertEquals("Printer\n00:11:22:AA:BB:CC", pickPrinter(AppFlow.open(home, "Import", null)));
        // The chosen printer's address is stored as the Mac-Address option.
        assertEquals("00:11:22:AA:BB:CC", SystemOptions.retreiveSystemOptions("Mac-Address"));
    }

    /** On the Import screen: the printer search finds one printer, which is picked; returns its row. */
    private static String pickPrinter(Activity a) throws Exception {
        // The search needs the Bluetooth scan and connect permissions and an enabled adapter
        // before the menu entry starts it.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        menu(a, "البحث عن طابعة لاسلكية");
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("Printer");
        // BluetoothClass has no public constructor, so one with the IMAGING major class is made by
        // reflection for the found device.
        java.lang.reflect.Constructor<BluetoothClass> imaging = BluetoothClass.class.getDeclaredConstructor(int.class);
        imaging.setAccessible(true);
        shadowOf(printer).setBluetoothClass(imaging.newInstance(BluetoothClass.Device.Major.IMAGING));
        // Announces the device as found, as a discovery would, and idles so that the screen's
        // receiver adds it to the dialog's list.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        ShadowLooper.idleMainLooper();
        ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.BT_Available_List);
        String row = found.getAdapter().getItem(0).toString();
        // Clicking the first row picks it; the row text is the printer's name and address on two
        // lines.
        found.performItemClick(null, 0, 0);
        return row;
    }

    @Test
    @Config(shadows = BluetoothPrinter.class)
    public void aSaleRightAfterAnImportPrintsOnThePickedPrinterAndEachInvoicePostsToItsNamedAccount() throws Exception {
        MainActivity home = start("device\t" + Functions.getMacAddr());
        // Sets the sync address directly instead of through the Setting screen.
        home.getSharedPreferences("Preff", 0).edit().putString("SERVERIP", "127.0.0.1").putString("PORTNUM", "" + server.syncPort).commit();
        // Imports accounts, items and prices before the printer is picked on the returned screen.
        pickPrinter(Screens.importAll(home, "الحسابات والأرصدة", ITEMS, "الأسعار"));
        OrdersFormNew f = (OrdersFormNew) AppFlow.open(home, "SellInvoice", null);   // the imported style keeps the new invoice form
        f.AccName.setText("Walk-in customer");
        ((EditText) f.findViewById(R.id.txt_Barcode)).setText("6251001\n");
        clickSave(f.getWindow().getDecorView());
        // Captures what is sent to the printer at that address while the print dialog's choices
        // are made.
        String printed = BluetoothPrinter.printed("00:11:22:AA:BB:CC", () -> {
            f.findViewById(R.id.Order_Form_btn_Print).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // عادي
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // إرسالية
        });
        assertTrue(printed, printed.contains("Coffee") && printed.contains("Walk-in customer"));

        // A purchase from Supplier One and a sales return for the walk-in customer, each found by
        // barcode.
        for (String[] doc : new String[][]{{"BuyInvoice", "Supplier One", "6251002"}, {"ReturnSellInvoice", "Walk-in customer", "6251001"}}) {   // then a purchase and a return
            OrdersFormNew o = (OrdersFormNew) AppFlow.open(home, doc[0], null);
            o.AccName.setText(doc[1]);
            ((EditText) o.findViewById(R.id.txt_Barcode)).setText(doc[2] + "\n");
            clickSave(o.getWindow().getDecorView());
        }
        // The three entries match the three invoices saved in this test.
        assertEquals("401 0.0 5.0, 6 1.0 0.0, 403 0.0 2.0",   // each money line on the account named for its invoice type
                MySqlGlobal.getval("group_concat(theAccountId || ' ' || MoneyPos || ' ' || MoneyNeg, ', ')", "MoneyDet", "DetId = 1"));
    }
}
