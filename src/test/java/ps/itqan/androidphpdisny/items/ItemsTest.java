/*
 * Robolectric tests that drive the item screens from the home activity: the new-item form, the
 * name search and its picture gallery, the barcode price check, the stock editor with its wipe,
 * and the customer-prices list. Each test gets a fresh home activity from start. It checks results
 * both on screen and in the database through MySqlGlobal and SystemOptions. Some states the
 * screens cannot produce, such as a barcode or a renamed item, are written straight into the
 * tables before the screen under test is opened. addItem is static and public so other tests can
 * create items the same way.
 */
package ps.itqan.androidphpdisny.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/** Items: added through the item form, looked up by name and by barcode, stock edited. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
    private MainActivity home;

    /**
     * Runs before every test, so no activity or dialog is carried over from one test to the next.
     */
    @Before
    public void start() {
        home = AppFlow.home();
    }

    /** The "new item" tile's form, filled in and saved. */
    public static void addItem(MainActivity home, String name, String sell, String buy, String opening) {
        // Opening the tile shows the form as a dialog, so the newest dialog is the form; the hint
        // check fails early if some other dialog came up, and it confirms that the name goes into
        // the field whose id is dialog_txt_Quantity.
        AppFlow.open(home, "NewItem", null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("اسم الصنف", ((EditText) d.findViewById(R.id.dialog_txt_Quantity)).getHint().toString());
        ((EditText) d.findViewById(R.id.dialog_txt_Quantity)).setText(name);
        ((EditText) d.findViewById(R.id.dialog_txt_SellPrice)).setText(sell);
        ((EditText) d.findViewById(R.id.dialog_txt_BuyPrice)).setText(buy);
        ((EditText) d.findViewById(R.id.et_InitialQnt)).setText(opening);
        // addItem only fills and submits the form; reading the result toast or the tables is left
        // to the caller.
        d.findViewById(R.id.dialog_Done).performClick();
    }

    /**
     * Finds the view by id and returns its text; it fails with a cast or null error when the id is
     * missing or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addedItemIsFoundByNameAndByBarcode() throws Exception {
        addItem(home, "Pen", "5", "3", "10");
        assertEquals("تم إضافة الصنف", ShadowToast.getTextOfLatestToast());
        // The form chooses the id itself, so it is read back by name; it names the picture file
        // below and must match the number the search shows.
        String id = Items.getItemIdByItemString("Pen");

        // The picture is saved as <id>_0.png in the Items folder under the app's external Pictures
        // directory; the 8 x 8 bitmap only has to be a valid PNG for the gallery to count it.
        File pics = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Items");
        pics.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pics, id + "_0.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity search = AppFlow.open(home, "ItemsSearch", null);
        ((EditText) search.findViewById(R.id.txt_ItemSearcher)).setText("Pen");
        // Typing the whole name fills the result fields with no extra key or click; the sell price
        // 5 shows with the shekel sign as "₪ 5".
        assertEquals("Pen", text(search, R.id.txt_ItemSearcher_Name));
        assertEquals(id, text(search, R.id.txt_ItemSearcher_Number));
        assertEquals("₪ 5", text(search, R.id.txt_ItemSearcher_SellPrice));
        search.findViewById(R.id.Img_ItemSearcher_Pic).performLongClick(); // all its pictures
        // One file was written, so the gallery of the item's pictures holds exactly one entry.
        assertEquals(1, ((Gallery) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_gallery)).getCount());

        // the form has no barcode field: barcodes come with the server's item list
        MySqlGlobal.setval("Barcode", "7290001", "Items", "ItemId", id);
        Activity check = AppFlow.open(home, "PriceCheck", null);
        EditText code = check.findViewById(R.id.txt_ItemSearcher);
        code.setText("7290001");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));   // a scanner ends its code with Enter
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);   // past the typing pause: no "not known" over it
        // The newest dialog is the price card for the scanned code: the name is in textView2 and
        // the sell price in textView3.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Pen", ((TextView) shown.findViewById(R.id.textView2)).getText().toString());
        assertEquals("₪ 5", ((TextView) shown.findViewById(R.id.textView3)).getText().toString());
    }

    @Test
    public void theItemFormWritesAWholeItemOrNone() {
        // With the counter blank, one save must leave it at 1, so a blank value is read as nothing
        // used yet.
        SystemOptions.Update("Type-Counter", "");   // blanked in the options table
        addItem(home, "Pen", "5", "3", "10");
        String id = Items.getItemIdByItemString("Pen");
        assertEquals("1", MySqlGlobal.getval("count(*)", "OrdersDet", "theItemId", id));   // the opening purchase has its line
        assertEquals("1", SystemOptions.retreiveSystemOptions("Type-Counter"));

        MySqlGlobal.setval("ItemString", "Blue pen", "Items", "ItemId", id);   // renamed: its id stays
        // "Pen" is now a free name, yet the save must be refused whole: the toast reads "not
        // added" and the existing item still has one price row, so the failed save leaves no rows
        // behind.
        addItem(home, "Pen", "6", "4", "");
        assertEquals("لم يتم إضافة الصنف", ShadowToast.getTextOfLatestToast());
        assertEquals("1", MySqlGlobal.getval("count(*)", "ItemsPrices", "ItemId", id));

        addItem(home, "Cup", "4", "2", "");
        // Each pair is the new name typed and the toast expected: a blank name is refused with a
        // request for a name, and "Cup", which now exists, is refused as a duplicate.
        for (String[] rename : new String[][]{{" ", "الرجاء إدخال اسم للصنف"}, {"Cup", "اسم الصنف موجود سابقاً"}}) {
            // Constructing the form shows its dialog, so the newest dialog is this edit form; it
            // is opened again for each rename.
            new ItemForm(home, AndVars.SEPT1 + "Blue pen");   // edited as the stores table opens it
            Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.dialog_txt_Quantity)).setText(rename[0]);
            d.findViewById(R.id.dialog_Done).performClick();
            assertEquals(rename[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither refused rename reached the table, so the item keeps the name set directly above.
        assertEquals("Blue pen", Items.getItemString(id));
    }

    @Test
    public void unitEquivalentDropsTheOpeningQuantity() {
        SystemOptions.Update("Android-Items-Unit-Equivalent", "Y");
        AppFlow.open(home, "NewItem", null);
        Dialog d = ShadowDialog.getLatestDialog();
        // isShown is false when the view or any of its parents is not visible, so the field may be
        // hidden itself or through its container.
        assertFalse(d.findViewById(R.id.et_InitialQnt).isShown());
    }

    @Test
    public void stockIsEditedDirectly() {
        addItem(home, "Pen", "5", "3", "");
        Activity edit = AppFlow.open(home, "EditItemQuantity", null);
        LinearLayout rows = edit.findViewById(R.id.Edit_Item_OrderForm);
        // Pen is the only item, so it is the first row.
        View row = rows.getChildAt(0);
        assertEquals("Pen", ((EditText) row.findViewById(R.id.Sub_txt_EditItem1)).getText().toString());
        ((EditText) row.findViewById(R.id.Sub_txt_EditItem3)).setText("12");
        row.findViewById(R.id.Sub_lbl_EditItem2).performClick(); // one more
        ((Edit_Item_Quantity) edit).Save(null);
        // 12 was typed and the click adds one, so 12 + 1 = 13 is stored; Save is passed null as an
        // onClick method would get its view. The text is parsed as a number so "13" and "13.0"
        // both pass.
        assertEquals(13, Double.parseDouble(MySqlGlobal.getval("Quantity", "Items", "ItemString", "Pen")), 1e-9);

        // the wipe drops every order and starts a new delivery note number
        addItem(home, "Cup", "4", "2", "6");
        ((Edit_Item_Quantity) edit).Delete(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread after the confirmation before the tables are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("0", MySqlGlobal.getval("count(*)", "Orders", "1"));
        assertEquals("2", SystemOptions.retreiveSystemOptions("Delivery-Type-Counter"));
    }

    @Test
    public void customerPricesShowTheLastPriceToThatCustomer() {
        addItem(home, "Pen", "5", "3", "");
        addItem(home, "Cup", "4", "2", "");
        // The customer is inserted directly so the account search on the prices screen has a match
        // for "Custom".
        Accounts c = new Accounts();
        c.AccountId = "C1";
        c.AccountString = "Customer";
        c.Insert();
        ItemsLastPrices last = new ItemsLastPrices(); // as a sale to the customer records it
        last.theAccountId = "C1";
        last.theItemId = Items.getItemIdByItemString("Pen");
        last.Cost = 4.5;
        last.Insert();
        // The box price carries the same item id, so Pen shows up in two rows, one for each unit.
        ItemsPrices box = new ItemsPrices();   // Pen also sells by the box, never yet to this customer
        box.PriceListId = 1;
        box.ItemId = last.theItemId;
        box.ItemUnit = "box";
        box.SellPrice = 50.0;
        box.BuyPrice = 30.0;
        box.Insert();

        Activity a = AppFlow.open(home, "CustomersPrices", null);
        AutoCompleteTextView acc = a.findViewById(R.id.Account_Item_AccountString);
        shadowOf(a).setCurrentFocus(acc); // the field tapped (Robolectric keeps the focus apart)
        acc.setText("Custom");
        // Lets the auto-complete filter run on the main thread before the drop-down is shown.
        ShadowLooper.idleMainLooper();
        acc.showDropDown();
        ShadowLooper.idleMainLooper();
        acc.onCommitCompletion(new CompletionInfo(0, 0, null)); // the first suggestion tapped
        LinearLayout rows = a.findViewById(R.id.Account_Item_LinearScroll);
        assertEquals(4, rows.getChildCount()); // the header, then one row an item and unit
        // Row 1 is Cup. Pen's plain unit shows the customer's last price 4.5, not the sell price
        // 5. The box, never sold to this customer, shows its list price 50.
        View pen = rows.getChildAt(2), penBox = rows.getChildAt(3);
        assertEquals("Pen", ((TextView) pen.findViewById(R.id.text1)).getText().toString());
        assertEquals("4.5", ((TextView) pen.findViewById(R.id.text2)).getText().toString());
        assertEquals("Pen 50", ((TextView) penBox.findViewById(R.id.text1)).getText() + " " + ((TextView) penBox.findViewById(R.id.text2)).getText());
    }
}
