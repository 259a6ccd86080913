/*
 * Drives the settings screens from the home activity opened by AppFlow.home(): the server address
 * form and its octet check, the admin options page with its home-tile editor and password panel,
 * and the options table that edits, adds and deletes rows of SystemOptions. Each test opens the
 * screen through a menu item or AppFlow.open, types into the fields and calls the save handler
 * directly. It then checks the stored value in the preferences file or in the options table.
 */
package ps.itqan.androidphpdisny.configuration;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.FocusShadowActivity;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.homepages.StartUp;
import ps.itqan.androidphpdisny.tables.SystemOptionTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server address, admin options and the home-tile editor, the options table. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FocusShadowActivity.class)
public class ConfigurationTest {
    /**
     * An item id passed to clickMenuItem, not a resource id, for the entry that opens
     * SystemOptionPage.
     */
    private static final int MENU_SCREEN_SETTING = 3; // MainActivity's added menu entries

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The prompts of fields under root, joined with "|". */
    public static String hints(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // The separator is added only once something is already in the builder, so a first hint
        // that is empty also leaves the second hint without a leading bar.
        for (int id : ids) sb.append(sb.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getHint());
        return sb.toString();
    }

    @Test
    public void settingStoresTheServerAddressAndRefusesAnOctetOver255() {
        MainActivity home = AppFlow.home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Setting s = (Setting) AppFlow.follow(home);
        assertEquals("العنوان 1|العنوان 2|العنوان 3|العنوان 4|المنفذ", hints(s.getWindow().getDecorView(), R.id.Setting_S1, R.id.Setting_S2, R.id.Setting_S3, R.id.Setting_S4, R.id.Setting_PortNum));
        SharedPreferences prefs = home.getSharedPreferences("Preff", Context.MODE_PRIVATE);
        // An octet of 300 is out of range, so the save below must leave SERVERIP unset.
        type(s, R.id.Setting_S1, "300");
        s.btnSave(null);
        assertNull(prefs.getString("SERVERIP", null));
        // Fills the four address boxes with 127, 0, 0 and 1, which the save joins as 127.0.0.1.
        for (int[] f : new int[][]{{R.id.Setting_S1, 127}, {R.id.Setting_S2, 0}, {R.id.Setting_S3, 0}, {R.id.Setting_S4, 1}})
            type(s, f[0], String.valueOf(f[1]));
        type(s, R.id.Setting_PortNum, "12350");
        s.btnSave(null);
        assertEquals("127.0.0.1", prefs.getString("SERVERIP", null));
        assertEquals("12350", prefs.getString("PORTNUM", null));
        // GetServerIP reads back the same stored address.
        assertEquals("127.0.0.1", Setting.GetServerIP(home));
    }

    @Test
    public void settingReopensAfterAnAddressSavedWithAnEmptyLastOctet() {
        MainActivity home = AppFlow.home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Setting s = (Setting) AppFlow.follow(home);
        // Clears only the last octet. The save must not stop the screen from opening again, and on
        // reopening the third box shows 1 while the fourth stays empty.
        type(s, R.id.Setting_S4, "");
        s.btnSave(null);
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Setting again = (Setting) AppFlow.follow(home);
        assertEquals("1|", ((EditText) again.findViewById(R.id.Setting_S3)).getText() + "|" + ((EditText) again.findViewById(R.id.Setting_S4)).getText());
    }

    @Test
    public void tileEditorAddsATileWithTheIconAndColourChosenAndTheHomeShowsIt() {
        MainActivity home = AppFlow.home();
        shadowOf(home).clickMenuItem(MENU_SCREEN_SETTING);
        SystemOptionPage page = (SystemOptionPage) AppFlow.follow(home);
        assertEquals(View.VISIBLE, page.findViewById(R.id.SysOption2).getVisibility());
        assertEquals("X (1-8)|Y (1-2)", hints(page.getWindow().getDecorView(), R.id.StyleX, R.id.StyleY));
        type(page, R.id.StyleId, "Admin");
        type(page, R.id.StyleX, "2");
        type(page, R.id.StyleY, "2");
        type(page, R.id.StyleString, "ProfitsForm");
        type(page, R.id.StylePage, "0");
        Spinner forms = page.findViewById(R.id.StyleSpinForm);
        // Selects the Profits form by looking up its position in R.array.Array_Froms rather than
        // using a fixed index.
        forms.setSelection(Arrays.asList(page.getResources().getStringArray(R.array.Array_Froms)).indexOf("Profits"));

        // A save before any icon and colour is chosen is refused with a toast.
        page.btn_AddStyle(null);
        assertEquals("Choose the Icon and Color", ShadowToast.getTextOfLatestToast());
        page.btn_StyleIcon(null);
        // peek leaves the request in the queue, so AppFlow.follow can still open the chooser; the
        // request intent is kept for delivering the result later.
        ShadowActivity.IntentForResult asked = shadowOf(page).peekNextStartedActivityForResult();
        ImageChooser chooser = (ImageChooser) AppFlow.follow(page);
        ((Spinner) chooser.findViewById(R.id.ImageChooserSpinColor)).setSelection(2); // Blue
        // Lets the spinner's selection callback run before an icon is clicked.
        ShadowLooper.idleMainLooper();
        GridView icons = chooser.findViewById(R.id.gallery1);
        icons.performItemClick(null, 4, 0);
        // Clicking an icon ends the chooser at once; its result intent is then handed back to the
        // page against the original request.
        assertTrue(chooser.isFinishing());
        shadowOf(page).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // With an icon and a colour set, the same fields now save.
        page.btn_AddStyle(null);
        assertEquals("تم الحفظ بنجاح", ShadowToast.getTextOfLatestToast());
        // A second tile at X 3, Y 1 for the Dialler form, saved without choosing an icon again.
        type(page, R.id.StyleX, "3");
        type(page, R.id.StyleY, "1");
        type(page, R.id.StyleString, "DiallerForm");
        forms.setSelection(Arrays.asList(page.getResources().getStringArray(R.array.Array_Froms)).indexOf("Dialler"));
        page.btn_AddStyle(null);

        // back home: the same screen comes to the front and shows both new tiles
        page.onBackPressed();
        // Pausing and resuming home through Instrumentation brings it back to the front as a
        // return from the page would, and the checks below expect the tiles to be redrawn by then.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        assertEquals(home.getString(R.string.DiallerForm), ((TextView) home.findViewById(R.id.TXT5)).getText().toString());
        assertEquals(home.getString(R.string.ProfitsForm), ((TextView) home.findViewById(R.id.TXT4)).getText().toString());
        // The icon clicked at grid position 4 shows as img5, and the colour 0xFF0000FF is opaque
        // blue, the spinner's index 2.
        assertEquals(R.drawable.img5, shadowOf(((ImageView) home.findViewById(R.id.IMG4)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF0000FF, ((ColorDrawable) home.findViewById(R.id.LAYHIGHLIGHT4).getBackground()).getColor());
        // The new tile opens the form it was given.
        home.findViewById(R.id.LAY4).performClick();
        assertEquals("Profits", AppFlow.follow(home).getClass().getSimpleName());
    }

    @Test
    public void optionsPageRefusesAPlainUserAWrongPassword() {
        // Clears the static login flag so the page starts locked.
        SystemOptionPage.login = false;
        AppFlow.home();
        // AppFlow.home() runs first so the database exists; then the Login-User option is set to 2
        // and home is opened again, so the current user is one that is not Admin.
        MySqlGlobal.setval("OptionVal", "2", "SystemOptions", "OptionDesc", "Login-User");
        MainActivity home = AppFlow.home();
        assertTrue(!"Admin".equalsIgnoreCase(UserParameter.CurrentUser.UserTen));
        SystemOptionPage page = (SystemOptionPage) AppFlow.open(home, "SystemOptions", null);
        assertOnlyThePasswordPanelShows(page.findViewById(android.R.id.content), page.findViewById(R.id.SysOpSecurityLayout));
        EditText pass = page.findViewById(R.id.SysOpSecurityPassword);
        pass.requestFocus();
        pass.setText("admin");
        // The password admin is refused for this user, and the page stays locked.
        page.btn_Login(null);
        assertEquals("WrongPassword", ShadowToast.getTextOfLatestToast());
        assertOnlyThePasswordPanelShows(page.findViewById(android.R.id.content), page.findViewById(R.id.SysOpSecurityLayout));
        assertTrue(pass.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

        ((EditText) page.findViewById(R.id.SysOpSecurityUserName)).setText(MySqlGlobal.getval("UserString", "Users", "UserTen", "Admin"));
        pass.setText(MySqlGlobal.getval("UserPassword", "Users", "UserTen", "Admin"));   // an administrator's own login
        page.btn_Login(null);
        assertTrue(page.findViewById(R.id.SysOption1).isShown());
        SystemOptionPage.login = false;
    }

    /** No field, button or spinner is on screen outside the security panel. */
    private static void assertOnlyThePasswordPanelShows(View v, View security) {
        // The security panel's own subtree and any hidden view end the walk, so fields inside the
        // panel or in hidden parts are allowed.
        if (v == security || !v.isShown()) return;
        assertTrue(v + " is on screen", !(v instanceof EditText || v instanceof android.widget.Button || v instanceof Spinner));
        // Spinners are checked but not walked into, since the views they hold are their adapter's
        // rows.
        if (v instanceof android.view.ViewGroup && !(v instanceof Spinner))
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                assertOnlyThePasswordPanelShows(((android.view.ViewGroup) v).getChildAt(i), security);
    }

    @Test
    public void optionsTableEditsAnOptionAndAddsOne() {
        MainActivity home = AppFlow.home();
        SystemOptionTable table = (SystemOptionTable) AppFlow.open(home, "SystemOptionTable", null);
        LinearLayout rows = table.findViewById(R.id.System_Option_Table_Scroll_layout);
        // The last row is the empty one kept for a new option, so it is read after the loop that
        // edits Web-Server-IP.
        int count = rows.getChildCount();
        for (int i = 0; i < count; i++) {
            SystemOptionTable.ViewHolder h = (SystemOptionTable.ViewHolder) rows.getChildAt(i).getTag();
            if (h.txt_SysDesc.getText().toString().equals("Web-Server-IP")) h.txt_SysVal.setText("http://127.0.0.1:8080");
        }
        SystemOptionTable.ViewHolder blank = (SystemOptionTable.ViewHolder) rows.getChildAt(count - 1).getTag();
        blank.txt_SysDesc.setText("Test-Option");
        blank.txt_SysVal.setText("42");
        table.btn_Save(null);
        assertEquals("http://127.0.0.1:8080", SystemOptions.retreiveSystemOptions("Web-Server-IP"));
        // Saving also updates StartUp.WebServerIP, not only the table.
        assertEquals("http://127.0.0.1:8080", StartUp.WebServerIP);
        assertEquals("42", SystemOptions.retreiveSystemOptions("Test-Option"));
    }

    @Test
    public void optionsTableStoresAnOptionTypedIntoTheSecondRowAfterItsDelete() {
        MainActivity home = AppFlow.home();
        SystemOptionTable table = (SystemOptionTable) AppFlow.open(home, "SystemOptionTable", null);
        LinearLayout rows = table.findViewById(R.id.System_Option_Table_Scroll_layout);
        // Row 1 is expected to hold SMS-USERNAME; clicking its id asks for confirmation, and the
        // positive button deletes it.
        SystemOptionTable.ViewHolder h = (SystemOptionTable.ViewHolder) rows.getChildAt(1).getTag(); // SMS-USERNAME
        h.txt_SysId.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click work finish before the emptied row is reused.
        ShadowLooper.idleMainLooper();
        h.txt_SysDesc.setText("Test-Option");
        h.txt_SysVal.setText("42");
        table.btn_Save(null);
        assertEquals("42", SystemOptions.retreiveSystemOptions("Test-Option"));
        // SQL-Version still appears once, so storing the new option neither lost nor duplicated
        // other rows.
        assertEquals("1", MySqlGlobal.getval("count(*)", "SystemOptions", "OptionDesc", "SQL-Version"));
    }

    @Test
    public void optionsTableDeletesAnOptionAndItsRowEmpties() {
        MainActivity home = AppFlow.home();
        SystemOptionTable table = (SystemOptionTable) AppFlow.open(home, "SystemOptionTable", null);
        LinearLayout rows = table.findViewById(R.id.System_Option_Table_Scroll_layout);
        SystemOptionTable.ViewHolder h = (SystemOptionTable.ViewHolder) rows.getChildAt(3).getTag(); // Tax-Type
        String desc = h.txt_SysDesc.getText().toString();
        assertTrue(!SystemOptions.retreiveSystemOptions(desc).isEmpty());
        // Checks that the row is laid out with both fields on one line, the description and the
        // value sharing the same top.
        assertTrue(rows.getChildAt(3).getWidth() > 0 && h.txt_SysDesc.getWidth() > 0 && h.txt_SysDesc.getTop() == h.txt_SysVal.getTop());
        h.txt_SysId.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("تم الحذف بنجاح", ShadowToast.getTextOfLatestToast());
        // The deleted row's description is blanked in place, and the later save must not write the
        // option back.
        assertEquals("", h.txt_SysDesc.getText().toString());
        table.btn_Save(null);
        assertEquals("", SystemOptions.retreiveSystemOptions(desc));
    }
}
