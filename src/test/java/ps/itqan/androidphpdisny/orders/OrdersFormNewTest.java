/*
 * Exercises OrdersFormNew, the invoice screen that home opens for SellInvoice and
 * Invoice_Item_Viewer, using the seeding and query helpers of OrdersFormTest. start builds the
 * home activity and seeds customer C1, item I1 (barcode 111, price 5) and item I2 (barcode 222,
 * price 7), each with 10 in stock. invoice opens a fresh sell invoice with the customer typed in.
 * Tests fill rows by barcode, by the code reader's result or through the picture viewer, and press
 * Save by finding its button. They then check stored rows, toasts, dialogs, printer output and the
 * shared PDF. Several tests change SystemOptions values mid-test to reach other paths through
 * Save.
 */
package ps.itqan.androidphpdisny.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.account;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.clickSave;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.item;
import static ps.itqan.androidphpdisny.orders.OrdersFormTest.q;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.QRCodeScanner;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;
import ps.itqan.androidphpdisny.money.InOutNew.MMain;

/** The default invoice screen (OrdersFormNew), opened from home with the fresh install's options. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFormNewTest {
    /**
     * Kept so a test can open further screens, such as CustomersPrices, from the same home
     * activity.
     */
    private MainActivity home;

    @Before
    public void start() {
        home = AppFlow.home();
        account("C1", "Customer", 0);
        item("I1", "Apple", "111", "a_store", 10.0, 5.0);
        item("I2", "Pear", "222", "a_store", 10.0, 7.0);
    }

    /**
     * Each call opens a new activity. The customer is typed by name into AccName rather than
     * chosen from a picker.
     */
    private OrdersFormNew invoice() {
        OrdersFormNew f = (OrdersFormNew) AppFlow.open(home, "SellInvoice", null);
        f.AccName.setText("Customer");
        return f;
    }

    @Test
    @Config(shadows = OrdersJobsTest.PrinterLink.class)
    public void sellInvoiceOfTwoItemsSavesPrintsAndSharesItsPdf() throws Exception {
        OrdersFormNew f = invoice();
        EditText code = f.findViewById(R.id.txt_Barcode);
        code.setText("111\n");   // typed twice with Enter: one row of 2
        code.setText("111\n");
        // The 9 is typed without Enter, so it stays in the field until the clear button empties it
        // and never becomes a row.
        code.setText("9");
        f.findViewById(R.id.btn_clearbarcode).performClick();
        assertEquals("", code.getText().toString());
        f.ReadCode(null);        // the code reader answers with code 222, once
        Intent reader = shadowOf(f).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScanner.class.getName(), reader.getComponent().getClassName());
        // The reader's myip extra holds 222 and 1 joined by AndVars.SEPD2, and adds one Pear row.
        shadowOf(f).receiveResult(reader, Activity.RESULT_OK, new Intent().putExtra("myip", "222" + AndVars.SEPD2 + "1"));
        // 2 x 5 for Apple plus 1 x 7 for Pear gives 17.0.
        assertEquals("17.0", ((TextView) f.findViewById(R.id.Order_totalAll)).getText().toString());
        clickSave(f.getWindow().getDecorView());
        // group_concat joins one "item quantity price" string per detail row, separated by commas.
        assertEquals("I1 2.0 5.0,I2 1.0 7.0", q("group_concat(theItemId || ' ' || Quantity || ' ' || Price) FROM OrdersDet"));

        // The shadow socket is taken before Print, so printed can later read everything the print
        // thread wrote to it.
        BluetoothSocket printer = OrdersJobsTest.printer();
        f.findViewById(R.id.Order_Form_btn_Print).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // عادي
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // إرسالية
        // Removes each field's position and font prefix, so the checks match the ^FD values alone
        // whatever the layout.
        String fields = OrdersJobsTest.printed(printer).replaceAll("\\^FO\\d+,\\d+\\^CI28\\^AZI,25,20", "");
        assertTrue(fields, fields.contains("^FD1. Apple^FS^FD2.0^FS^FD5^FS^FD10.0^FS") && fields.contains("^FDالرقم: 1^FS")
                && fields.contains("^FD2. Pear^FS^FD1.0^FS^FD7^FS^FD7.0^FS") && fields.contains("^FD17.0^FS"));

        // Picking the first choice again brings up the follow-on list, whose Share entry sharedPdf
        // taps.
        f.findViewById(R.id.Order_Form_btn_Print).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        String text = OrdersJobsTest.sharedPdf(f);
        // The PDF text runs right to left, so each line reads total, price, quantity, name: 10 5 2
        // Apple.
        assertTrue(text, text.contains("Customer") && text.contains("10 5 2 Apple") && text.contains("7 7 1 Pear") && text.contains("\n 17 ")
                && text.contains("Sell invoice Number (1"));   // (the PDF writes the title right to left)
    }

    /**
     * Scans Apple once, then overwrites row 0's quantity with 2 and its price with price; a price
     * of 6 makes a line total of 12.
     */
    private static OrdersFormNew apples(OrdersFormNew f, String price) {
        ((EditText) f.findViewById(R.id.txt_Barcode)).setText("111\n");
        f.DetailList.get(0).Quantity.setText("2");
        f.DetailList.get(0).Price.setText(price);
        return f;
    }

    @Test
    public void saveKeepsOrdersFormRulesAndOneMoneyEntryAndRecordsTheLastPrice() {
        // First the account is frozen (IsActive F), then it is active but over a MaxMoney of 9
        // with a 12 invoice. Both saves are refused with their toasts and no Orders row is
        // written.
        MySqlGlobal.setval("IsActive", "F", "Accounts", "AccountId", "C1");
        OrdersFormNew f = invoice();
        apples(f, "6");
        clickSave(f.getWindow().getDecorView());
        assertEquals("الحساب مجمّد حالياً", ShadowToast.getTextOfLatestToast());
        MySqlGlobal.setval("IsActive", "Y", "Accounts", "AccountId", "C1");
        MySqlGlobal.setval("MaxMoney", "9", "Accounts", "AccountId", "C1");
        clickSave(f.getWindow().getDecorView());
        assertEquals("لا يمكن حفظ الفاتورة لقد تجاوز هذا الزبون حده الأقصى", ShadowToast.getTextOfLatestToast());
        assertEquals("0", q("count(*) FROM Orders"));

        // With MaxMoney back at 0 the save goes through.
        MySqlGlobal.setval("MaxMoney", "0", "Accounts", "AccountId", "C1");
        clickSave(f.getWindow().getDecorView());
        // The stored invoice is saved again with quantity 3 and is updated in place. Money and
        // AndroidMoney still hold one row each, and the sales line becomes 3 x 6 = 18.
        f.DetailList.get(0).Quantity.setText("3");
        clickSave(f.getWindow().getDecorView());   // the same invoice saved again
        assertEquals("1 1 18.0", q("(SELECT count(*) FROM Money) || ' ' || (SELECT count(*) FROM AndroidMoney)"
                + " || ' ' || (SELECT MoneyNeg FROM MoneyDet WHERE DetId = 1)"));
        // With Edit-Invoice off, saving the stored invoice once more is refused.
        SystemOptions.Update("Edit-Invoice", "N");
        clickSave(f.getWindow().getDecorView());
        assertEquals("Can not edit", ShadowToast.getTextOfLatestToast());

        // The customer-prices screen lists C1's last price per item. Apple shows 6, the price
        // typed on the invoice, not its list price of 5.
        Activity prices = AppFlow.open(home, "CustomersPrices", null);
        AutoCompleteTextView acc = prices.findViewById(R.id.Account_Item_AccountString);
        // The completion is driven by hand: focus, a typed prefix, the drop-down shown, then
        // committed. The looper is idled between steps so filtering results are delivered.
        shadowOf(prices).setCurrentFocus(acc);
        acc.setText("Custom");
        ShadowLooper.idleMainLooper();
        acc.showDropDown();
        ShadowLooper.idleMainLooper();
        acc.onCommitCompletion(new CompletionInfo(0, 0, null));
        View apple = ((LinearLayout) prices.findViewById(R.id.Account_Item_LinearScroll)).getChildAt(1);
        assertEquals("Apple 6", ((TextView) apple.findViewById(R.id.text1)).getText() + " "
                + ((TextView) apple.findViewById(R.id.text2)).getText());
    }

    @Test
    public void withoutMoneyEditANewInvoiceWaitsForTheDayPasswordAndAStoredOneIsRefused() {
        clickSave(apples(invoice(), "6").getWindow().getDecorView());   // saved while Money-Edit is on
        // With Money-Edit off, saving a new invoice opens a password dialog. 0 is refused, so
        // Orders still holds only the invoice saved earlier.
        SystemOptions.Update("Money-Edit", "N");
        OrdersFormNew f = apples(invoice(), "6");
        clickSave(f.getWindow().getDecorView());
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.dialog_txt_Quantity)).setText("0");
        password.findViewById(R.id.dialog_Done).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals("1", q("count(*) FROM Orders"));

        // Opened with OrderId 1 in its extras, the form loads the stored invoice. Saving it is
        // refused while Money-Edit is off.
        Bundle stored = new Bundle();
        stored.putString("OrderId", "1");
        f = (OrdersFormNew) AppFlow.open(home, "SellInvoice", stored);
        assertEquals("Sell invoice Number (1)", ((TextView) f.findViewById(R.id.Order_Form_label)).getText().toString());
        clickSave(f.getWindow().getDecorView());
        assertEquals("Edit not active", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withInvoiceAddPaymentSaveOffersTheReceiptForTheCustomer() {
        // With Invoice-AddPayment on, a successful save shows the done-options dialog. Its
        // add-money-in button starts MINOUT with the customer already in MMain's static account
        // field.
        SystemOptions.Update("Invoice-AddPayment", "Y");
        OrdersFormNew f = apples(invoice(), "6");
        clickSave(f.getWindow().getDecorView());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Save done", ((TextView) offer.findViewById(R.id.dialog_done_options_msg)).getText().toString());
        offer.findViewById(R.id.dialog_done_options_addMoneyIn).performClick();
        assertTrue(AppFlow.follow(f) instanceof MINOUT);
        assertEquals("Customer", MMain.AutoCompleteAccName.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTaxRowAddsItsPercentageAndShowsItsNumbers() {
        // The item type a_storeTaxbonusPercentage gives the row a percentage field under the tax
        // label. 100 x 5 = 500 plus 16% gives 580.0.
        item("I3", "Coffee", "333", "a_storeTaxbonusPercentage", 10.0, 5.0);
        OrdersFormNew f = invoice();
        ((EditText) f.findViewById(R.id.txt_Barcode)).setText("333\n");
        f.DetailList.get(0).Quantity.setText("100");
        f.DetailList.get(0).Percentage.setText("16");
        // Native graphics mode measures text with real widths, so oneLine can check that each
        // field fits on one line.
        ShadowLooper.idleMainLooper();
        View row = f.DetailList.get(0).getMainView();
        assertEquals("ضريبة 580.0", ((TextView) row.findViewById(R.id.sub_order_item_bonus_percentage_lbl_percentage)).getText()
                + " " + ((TextView) f.findViewById(R.id.Order_totalAll)).getText());
        OrdersJobsTest.oneLine(f.DetailList.get(0).ItemString, f.DetailList.get(0).Quantity, f.DetailList.get(0).Bonus,
                f.DetailList.get(0).Percentage, f.DetailList.get(0).Total, f.findViewById(R.id.Order_totalAll));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextFromARowsLastFieldGoesToTheNextRowAndFromTheLastRowToTheFirst() {
        OrdersFormNew f = invoice();
        ((EditText) f.findViewById(R.id.txt_Barcode)).setText("111\n");
        ((EditText) f.findViewById(R.id.txt_Barcode)).setText("222\n");   // Apple, Pear, then empty rows
        // r stops at 1, so Next from Pear's price must reach row 2, the first empty row.
        for (int r = 0; r < 2; r++) {
            OrdersJobsTest.next(f.DetailList.get(r).Price);
            assertTrue(f.DetailList.get(r + 1).ItemString.isFocused());
        }
        // The picture invoice fills its seven rows, the last one too.
        item("F", "Fruit", "9", "c_cont", 0, 0);
        for (int i = 1; i <= 7; i++) {
            if (i > 2) item("I" + i, "Item" + i, "" + i, "a_store", 10.0, 1.0);
            MySqlGlobal.setval("ItemParent", "F", "Items", "ItemId", "I" + i);
        }
        f = (OrdersFormNew) AppFlow.open(home, "Invoice_Item_Viewer", null);
        // The category button opens a popup, and its Fruit entry is clicked through the shadow's
        // listener.
        f.findViewById(R.id.FullImageLayoutCat).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals("Fruit"))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        // Each pass taps the picture, adding the shown item to a row, then the left arrow to show
        // the next item. Seven passes fill rows 0 to 6.
        for (int i = 0; i < 7; i++) {
            f.findViewById(R.id.FullImageLayoutImage).performClick();
            f.findViewById(R.id.FullImageLayoutArrowLeft).performClick();
        }
        // Next from the seventh row's price wraps to the first row's item field.
        OrdersJobsTest.next(f.DetailList.get(6).Price);
        assertTrue(f.DetailList.get(0).ItemString.isFocused());
    }

    @Test
    public void pictureInvoicePicksAnItemThroughTheCategoryMenu() {
        // Two categories with one item each: Apple under Fruit and Bread under Bakery.
        item("F", "Fruit", "1", "c_cont", 0, 0);
        item("B", "Bakery", "2", "c_cont", 0, 0);
        item("I3", "Bread", "333", "a_store", 10.0, 2.0);
        MySqlGlobal.setval("ItemParent", "F", "Items", "ItemId", "I1");
        MySqlGlobal.setval("ItemParent", "B", "Items", "ItemId", "I3");
        OrdersFormNew f = (OrdersFormNew) AppFlow.open(home, "Invoice_Item_Viewer", null);
        f.findViewById(R.id.FullImageLayoutCat).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem bakery = null;
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals("Bakery")) bakery = menu.getMenu().getItem(i);
        // Choosing Bakery puts Bread in the picture label, and tapping the picture then puts Bread
        // in row 0.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(bakery);
        assertEquals("Bread", ((TextView) f.findViewById(R.id.FullImageLayoutLabel)).getText().toString());
        f.findViewById(R.id.FullImageLayoutImage).performClick();
        assertEquals("Bread", f.DetailList.get(0).ItemString.getText().toString());
    }
}
