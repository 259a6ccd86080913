/*
 * Robolectric tests drive the home screen through AppFlow.home() and then check what it does.
 * Tiles stored as StyleClass rows must be drawn and open their screen when tapped. Each name in
 * the form array is opened and classed by the activity or dialog that appears. The menu's password
 * dialog is filled in and submitted. The service the home starts must run until it shows a toast.
 * Results are read back through views, ShadowDialog, ShadowToast, Users.CheckUser and the shared
 * DBVariables.database.
 */
package ps.itqan.androidphpdisny.homepages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.StyleClass;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.FocusShadowActivity;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.configuration.Setting;
import ps.itqan.androidphpdisny.service.MoneySyncDataService;
import ps.itqan.androidphpdisny.sms.Dialler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tiles, the ChooseForm router, change password, the service the home starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FocusShadowActivity.class)
public class HomeTest {

    /**
     * Builds one home tile row at grid cell (x, y) and fails the test at once if Insert() does not
     * report success, so later view checks never run against a missing row.
     */
    private static void tile(String styleId, int x, int y, String form, String label, int icon, String color) {
        StyleClass sc = new StyleClass();
        sc.StyleId = styleId; sc.x = x; sc.y = y; sc.FORM = form; sc.StyleString = label;
        sc.StyleIcon = icon; sc.Color = color;
        assertTrue(sc.Insert());
    }

    @Test
    public void loginShowsTheTilesOfTheUsersStyleAndATapOpensItsScreen() {
        // This first home() call runs before the inserts, and the second one builds the home the
        // assertions read, so the tiles are loaded only after the rows exist.
        AppFlow.home();
        // rows as an import stores them (style "admin"; the user's style is "Admin"), and another style's
        tile("admin", 1, 1, "Setting", "SettingForm", R.drawable.tools, "#102030");
        tile("admin", 1, 2, "Dialler", "DiallerForm", R.drawable.docs, "#A0B0C0");
        // A row of a different style; the home must not show it, which is why LAY3 is expected to
        // stay INVISIBLE.
        tile("user", 2, 1, "Profits", "ProfitsForm", R.drawable.money, "#000000");
        MainActivity home = AppFlow.home();

        assertEquals(home.getString(R.string.SettingForm), ((TextView) home.findViewById(R.id.TXT1)).getText().toString());
        assertEquals(home.getString(R.string.DiallerForm), ((TextView) home.findViewById(R.id.TXT2)).getText().toString());
        assertEquals(R.drawable.tools, shadowOf(((ImageView) home.findViewById(R.id.IMG1)).getDrawable()).getCreatedFromResId());
        // The colour string "#102030" has no alpha, so it is drawn fully opaque: 0xFF102030.
        assertEquals(0xFF102030, ((ColorDrawable) home.findViewById(R.id.LAYHIGHLIGHT1).getBackground()).getColor());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.LAY3).getVisibility());

        home.findViewById(R.id.LAY2).performClick();
        // Taps are checked in the reverse of layout order (LAY2, then LAY1), so each follow() must
        // pick up the screen started by the latest click.
        assertTrue(AppFlow.follow(home) instanceof Dialler);
        home.findViewById(R.id.LAY1).performClick();
        assertTrue(AppFlow.follow(home) instanceof Setting);
    }

    @Test
    public void theHomeTitleIsLightOnItsDarkBar() {
        MainActivity home = AppFlow.home();
        ArrayList<View> titles = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(titles, home.getTitle(), View.FIND_VIEWS_WITH_TEXT);
        // A relative luminance above 0.5 means a light text colour, so the title stays readable on
        // the dark bar.
        assertTrue(Color.luminance(((TextView) titles.get(0)).getCurrentTextColor()) > 0.5f);   // on #212121
    }

    @Test
    public void chooseFormOpensTheScreenOfEveryFormName() {
        MainActivity home = AppFlow.home();
        // Each entry is "form name:expected outcome". The outcome is an activity's simple class
        // name, "dialog" when only a dialog opens, or "nothing".
        String[] expected = {"AccountMoney:Account_Money", "سند قبض:MINOUT", "سند صرف:MINOUT", "InOut:InOut",
                "SellInvoiceNew:OrdersFormNew", "BuyInvoiceNew:OrdersFormNew", "SellInvoice:OrdersFormNew",
                "BuyInvoice:OrdersFormNew", "ReturnSellInvoice:OrdersFormNew", "ReturnBuyInvoice:OrdersFormNew",
                "Invoice_Item_Viewer:OrdersFormNew", "SellOrder:OrdersForm", "BuyOrder:OrdersForm",
                "Order_Item_Viewer:OrdersForm", "بيع بالصور:ItemByPicture", "طلبية بالصور:ItemByPicture",
                "InOut_Dof3a_In:InOut_Dof3a", "InOut_Dof3a_Out:InOut_Dof3a", "ByHand:ByHandAll", "ByHandAll:ByHandAll",
                "InvoiceAll:OrderAll", "المخازن:StoresTable", "StoresTable:StoresTable", "صنف جديد:dialog",
                "NewItem:dialog", "AccountForm:dialog", "NewAccount:dialog", "إرسال مقترح:SendMondification",
                "SendSuggestion:SendMondification", "Import:ExportImportAcc", "ExportImportAcc:ExportImportAcc",
                "Setting:Setting", "SystemOptions:SystemOptionPage", "SystemOptionTable:SystemOptionTable",
                "Dialler:Dialler", "ContactList:ContactList", "ReportActivity:ReportActivity", "AccountsTab:AccountsTab",
                "ItemsSearch:Item_Searchers", "PriceCheck:Simple_Item_Searchers", "BarcodeItems:QRCodeScanner", "ItemQRCode:Itqan_Capture_Activity", "CaptureQRCode:CaptureQRCode", "EditItemQuantity:Edit_Item_Quantity",
                "Checks:ChecksIn", "CheckPhotography:DCheckImgAndCam", "Files:files", "DrivingLessons:DailyLessons", "AllLessons:LessonAll",
                "InvoiceOneItem:OrderOneItem", "إنتاج مع ترحيل:OrderOneItem", "OrderQuantity:OrderQuantity",
                "StoreCountBuying:AStoreCountBuying", "TransferItem:TransferAll", "ItemTransfer:ItemTransfer", "IncomeStatement:IncomeStatement",
                "Profits:Profits", "ItemComparator:ItemComparator", "CustomersPrices:AccountItemPrice",
                "OpeningsTable:OpeningsTable", "Restaurants:Items_Images_Chooser",
                "RestaurantsNotReady:Item_Images_Chooser_NotReady", "OrderReadyNotReady:ReadyNotReady",
                "CustomersLocation:CustomersLocationActivity", "OrderSell:OrderAll", "OrderInvoice:OrderAll"};
        String[] forms = home.getResources().getStringArray(R.array.Array_Froms);
        // The lengths must match because expected is paired with the array by index; a reordered
        // array fails below through the prefix check.
        assertEquals(expected.length, forms.length);
        List<String> wrong = new ArrayList<>();
        for (int i = 0; i < forms.length; i++) {
            // The outcome is the text after the first ':'; for example "سند قبض:MINOUT" expects
            // MINOUT.
            String want = expected[i].substring(expected[i].indexOf(':') + 1), got;
            // Dialogs and started activities are cleared on each pass so that a dialog or activity
            // left by the previous form is not counted for this one.
            ShadowDialog.reset();
            shadowOf(home).clearNextStartedActivities();
            try {
                Activity a = AppFlow.open(home, forms[i], null);
                // An activity wins over a dialog. "nothing" means the name opened no screen and no
                // dialog.
                got = a != null ? a.getClass().getSimpleName() : ShadowDialog.getLatestDialog() != null ? "dialog" : "nothing";
            } catch (Throwable t) {
                // A throw is recorded instead of ending the loop, so one run reports every failing
                // form.
                got = "crash " + t;
            }
            if (!expected[i].startsWith(forms[i] + ":") || !got.equals(want)) wrong.add(forms[i] + " -> " + got);
        }
        // Comparing with an empty list makes the failure message list every wrong form together
        // with what it produced.
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void menuChangesThePasswordOnlyWithTheOldOneAndAMatchingConfirmation() {
        MainActivity home = AppFlow.home();
        String old = UserParameter.CurrentUser.UserPassword;
        // The new password and its confirmation differ, so the dialog must refuse with the
        // mismatch toast.
        changePassword(home, old, "n1", "n2");
        assertEquals(home.getString(R.string.PasswordsNotMatch), ShadowToast.getTextOfLatestToast());
        changePassword(home, "bad" + old, "n1", "n1");
        // A wrong old password must leave the stored one unchanged, so "n1" is still rejected and
        // CheckUser returns "".
        assertEquals("", Users.CheckUser("المدير", "n1"));
        changePassword(home, old, "n1", "n1");
        // Only now do the old password and a matching confirmation both hold, and the login with
        // "n1" succeeds.
        assertEquals("1", Users.CheckUser("المدير", "n1"));
    }

    private static void changePassword(MainActivity home, String old, String pass, String confirm) {
        shadowOf(home).clickMenuItem(R.id.MyData_ChangePsswd);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = new ArrayList<>();
        // EditTexts are gathered depth-first in layout order; the test relies on that order being
        // old password, new password, confirmation.
        collect(d.getWindow().getDecorView(), edits);
        edits.get(0).setText(old);
        edits.get(1).setText(pass);
        edits.get(2).setText(confirm);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, such as the toast, before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Recursive walk that appends each EditText under v, in child order.
     */
    private static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void homeStartsTheServiceWhoseTickToastsTheUsersSellTotal() throws Exception {
        AppFlow.home();
        ContentValues o = new ContentValues();
        // Order 7 is a sell order linked to user 1 through the comma-wrapped user list.
        o.put("OrderId", 7); o.put("OrderType", "ISell"); o.put("theUserId", ",1,");
        DBVariables.database.insert("Orders", null, o);
        ContentValues d = new ContentValues();
        // Quantity 2 at price 5 gives a total of 10, the number the toast is expected to end with.
        d.put("theOrderId", 7); d.put("Quantity", 2); d.put("Price", 5);
        DBVariables.database.insert("OrdersDet", null, d);

        // Proves the home itself started the service; the intent it started is reused to create
        // the service under test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MoneySyncDataService.class.getName(), started.getComponent().getClassName());
        ServiceController<MoneySyncDataService> service = Robolectric.buildService(MoneySyncDataService.class, started).create();
        // Polls for up to 40 × 50 ms = 2 s, idling the main looper each time, because the tick's
        // toast arrives asynchronously after create().
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String toast = ShadowToast.getTextOfLatestToast();
        assertNotNull(toast);
        assertEquals("JOHN ROE HACKING10", toast);
        // Destroys the service so its tick does not keep running into later tests.
        service.destroy();
    }
}
