/*
 * Starts the money sync service on creation and rebuilds the tile grid on every resume from the
 * stored styles of the current user. Only the page of the first matching row, which is the lowest
 * page under the sort, is shown. Each visible tile passes its FORM name to ChooseForm, a static
 * router that maps English and Arabic form names to activities and adds the extras each one
 * expects; a name it does not know is shown as a message. The menu goes through ChooseForm as
 * well, except for the password dialog and the change of user, which clears the login state and
 * returns to StartUp.
 */
package ps.itqan.androidphpdisny.homepages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.Classes.StyleClass;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.QRCodeScanner;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.OtherActivities.CustomersLocationActivity;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.configuration.Itqan_Capture_Activity;
import ps.itqan.androidphpdisny.configuration.Setting;
import ps.itqan.androidphpdisny.configuration.SystemOptionPage;
import ps.itqan.androidphpdisny.files.files;
import ps.itqan.androidphpdisny.items.AccountItemPrice;
import ps.itqan.androidphpdisny.items.CaptureQRCode;
import ps.itqan.androidphpdisny.items.DCheckImgAndCam;
import ps.itqan.androidphpdisny.items.Edit_Item_Quantity;
import ps.itqan.androidphpdisny.items.ItemComparator;
import ps.itqan.androidphpdisny.items.ItemForm;
import ps.itqan.androidphpdisny.items.ItemPicLoader.ItemByPicture;
import ps.itqan.androidphpdisny.items.Item_Images_Chooser_NotReady;
import ps.itqan.androidphpdisny.items.Item_Searchers;
import ps.itqan.androidphpdisny.items.Items_Images_Chooser;
import ps.itqan.androidphpdisny.items.Simple_Item_Searchers;
import ps.itqan.androidphpdisny.items.Transfer.ItemTransfer;
import ps.itqan.androidphpdisny.items.Transfer.TransferAll;
import ps.itqan.androidphpdisny.money.Account.AccTabs.AccountsTab;
import ps.itqan.androidphpdisny.money.Account.AccountForm;
import ps.itqan.androidphpdisny.money.Account_Money;
import ps.itqan.androidphpdisny.money.ByHandAll;
import ps.itqan.androidphpdisny.money.Checks.ChecksIn;
import ps.itqan.androidphpdisny.money.InOutFiles.InOut;
import ps.itqan.androidphpdisny.money.InOutNew.MINOUT;
import ps.itqan.androidphpdisny.money.InOut_Dof3a;
import ps.itqan.androidphpdisny.money.Reports.IncomeStatement;
import ps.itqan.androidphpdisny.money.Reports.Profits;
import ps.itqan.androidphpdisny.mylessons.DailyLessons;
import ps.itqan.androidphpdisny.mylessons.LessonAll;
import ps.itqan.androidphpdisny.orders.AStoreCountBuying;
import ps.itqan.androidphpdisny.orders.OrderAll;
import ps.itqan.androidphpdisny.orders.OrderOneItem;
import ps.itqan.androidphpdisny.orders.OrderQuantity;
import ps.itqan.androidphpdisny.orders.OrdersForm;
import ps.itqan.androidphpdisny.orders.OrdersFormNew;
import ps.itqan.androidphpdisny.orders.ReadyNotReady;
import ps.itqan.androidphpdisny.service.MoneySyncDataService;
import ps.itqan.androidphpdisny.sms.ContactList;
import ps.itqan.androidphpdisny.sms.Dialler;
import ps.itqan.androidphpdisny.tables.OpeningsTable;
import ps.itqan.androidphpdisny.tables.StoresTable;
import ps.itqan.androidphpdisny.tables.SystemOptionTable;

/**
 * Home screen opened by the login: a grid of up to 16 tiles (x 1-8, y 1-2) built from the Styling
 * rows of the logged-in user's style. A tile opens its FORM through ChooseForm, the router that
 * the other screens call too.
 */
public class MainActivity extends Activity {
    private Context context;
    /**
     * Ids of the menu items added in code, next to the items of R.menu.main.
     */
    private static final int MENU_IMPORT = 1, MENU_CHANGE_USER = 2, MENU_SCREEN_SETTING = 3, MENU_SYSTEM_OPTIONS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // Runs on each onCreate; a service that is already running gets a new onStartCommand
        // rather than a second instance.
        startService(new Intent(context, MoneySyncDataService.class));
        Functions.OverrideFonts(context, findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoadTiles(); // the tile editor may have changed them while home was behind it
    }

    /**
     * Hides all 16 tiles first, so tiles with no style row stay hidden and a tile removed in the
     * editor disappears on the next resume.
     */
    private void LoadTiles() {
        for (int i = 1; i <= 16; i++) {
            // activity_main must define LAY1 to LAY16 and the matching TXT, IMG and LAYHIGHLIGHT
            // ids, since a name that is not found gives id 0 and no view.
            findViewById(tileId("LAY", i)).setVisibility(View.INVISIBLE);
        }
        // Imported styles are stored as "admin", the user's style name as "Admin": matched ignoring case
        List<StyleClass> styles = StyleClass.getAllStyles("Order By Page, x, y;");
        // The first row of this user fixes the page; because rows are sorted by Page, that is the
        // lowest page, and rows of any other page are skipped.
        int page = -1;
        for (final StyleClass sc : styles) {
            if (!sc.StyleId.equalsIgnoreCase(UserParameter.CurrentUser.UserTen)) continue;
            if (page == -1) page = sc.Page;
            // Positions outside the 8x2 grid are skipped instead of being mapped to a tile.
            if (sc.Page != page || sc.x < 1 || sc.x > 8 || sc.y < 1 || sc.y > 2) continue;
            // Numbers tiles by column: x=1,y=1 is tile 1; x=1,y=2 is tile 2; x=3,y=2 is tile 6;
            // x=8,y=2 is tile 16.
            int n = (sc.x - 1) * 2 + sc.y;
            LinearLayout lay = findViewById(tileId("LAY", n));
            lay.setVisibility(View.VISIBLE);
            ((TextView) findViewById(tileId("TXT", n))).setText(Functions.NamebyIdName(context, sc.StyleString));
            // An icon of 0 leaves the image the view already has.
            if (sc.StyleIcon != 0) ((ImageView) findViewById(tileId("IMG", n))).setImageResource(sc.StyleIcon);
            // Color.parseColor throws on an empty or unknown colour text, and the highlight is
            // then left transparent.
            try {
                findViewById(tileId("LAYHIGHLIGHT", n)).setBackgroundColor(Color.parseColor(sc.Color));
            } catch (Exception e) {
                findViewById(tileId("LAYHIGHLIGHT", n)).setBackgroundColor(Color.TRANSPARENT);
            }
            lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sc is final in each loop pass, so each listener keeps its own row; a fresh
                    // empty Bundle means a tile passes no extras of its own.
                    ChooseForm(context, sc.FORM, new Bundle());
                }
            });
        }
    }

    /**
     * Looks up a view id by name in this package's resources, for example "TXT7".
     */
    private int tileId(String prefix, int n) {
        return getResources().getIdentifier(prefix + n, "id", getPackageName());
    }

    /**
     * Opens the screen of a FORM name (R.array.Array_Froms) with the extras that screen reads;
     * extras given by the caller (PaymentAccName, MoneyId, ...) are passed on.
     */
    public static void ChooseForm(Context context, String form, Bundle extras) {
        Class<?> target = null;
        // Works on a copy, so the puts below never change the caller's bundle; a null bundle
        // starts empty.
        Bundle b = extras == null ? new Bundle() : new Bundle(extras);
        // Lowercased so the contains tests below match the option text in any case.
        String style = SystemOptions.retreiveSystemOptions("Android-Style").toLowerCase();
        switch (form) {
            case "AccountMoney": target = Account_Money.class; break;
            case "سند قبض":
            case "سند صرف":
                target = MINOUT.class;
                b.putString("FormType", form);
                break;
            case "InOut": target = InOut.class; b.putString("FormType", "All"); break;
            case "SellInvoiceNew":
            case "BuyInvoiceNew":
                // Falls through into the invoice cases with "New" removed, so "SellInvoiceNew"
                // opens the same screen with Type "SellInvoice".
                form = form.replace("New", "");
            case "SellInvoice":
            case "BuyInvoice":
            case "ReturnSellInvoice":
            case "ReturnBuyInvoice":
            case "Invoice_Item_Viewer":
                // The "Android-Style" option picks which invoice screen opens; both get the same
                // Type extra.
                target = style.contains("invoicenew") ? OrdersFormNew.class : OrdersForm.class;
                b.putString("Type", form);
                break;
            case "SellOrder":
            case "BuyOrder":
            case "Order_Item_Viewer":
                target = style.contains("ordernew") ? OrdersFormNew.class : OrdersForm.class;
                // Moves "Order" to the front: "SellOrder" gives "OrderSell" and "BuyOrder" gives
                // "OrderBuy", while Order_Item_Viewer keeps its name.
                b.putString("Type", form.equals("Order_Item_Viewer") ? form : "Order" + form.replace("Order", ""));
                break;
            case "بيع بالصور": target = ItemByPicture.class; b.putString("Type", "SellInvoice"); break;
            case "طلبية بالصور": target = ItemByPicture.class; b.putString("Type", "OrderSell"); break;
            case "InOut_Dof3a_In": target = InOut_Dof3a.class; b.putString("MoneyType", "MoneyIn"); break;
            case "InOut_Dof3a_Out": target = InOut_Dof3a.class; b.putString("MoneyType", "MoneyOut"); break;
            case "ByHand":
            case "ByHandAll": target = ByHandAll.class; break;
            case "InvoiceAll": target = OrderAll.class; b.putString("Type", "OrderInvoice"); break;
            case "المخازن":
            case "StoresTable": target = StoresTable.class; break;
            case "صنف جديد":
            // These forms are built straight from the context and no activity is started, so the
            // method returns here.
            case "NewItem": new ItemForm(context, ""); return;
            case "AccountForm":
            case "NewAccount": new AccountForm(context, ""); return;
            case "إرسال مقترح":
            case "SendSuggestion": target = SendMondification.class; break;
            case "Import":
            case "ExportImportAcc": target = ExportImportAcc.class; break;
            case "Setting": target = Setting.class; break;
            case "SystemOptions": target = SystemOptionPage.class; break;
            case "SystemOptionTable": target = SystemOptionTable.class; break;
            case "Dialler": target = Dialler.class; break;
            case "ContactList": target = ContactList.class; break;
            case "ReportActivity": target = ReportActivity.class; break;
            case "AccountsTab": target = AccountsTab.class; break;
            case "ItemsSearch": target = Item_Searchers.class; break;
            case "PriceCheck": target = Simple_Item_Searchers.class; break;
            case "BarcodeItems": target = QRCodeScanner.class; b.putInt("type", QRCodeScanner._BarcodeItems); break;
            case "ItemQRCode": target = Itqan_Capture_Activity.class; b.putInt("type", Itqan_Capture_Activity._ItemsData); break;
            case "CaptureQRCode": target = CaptureQRCode.class; break;
            case "EditItemQuantity": target = Edit_Item_Quantity.class; break;
            case "Checks": target = ChecksIn.class; break;
            case "CheckPhotography": target = DCheckImgAndCam.class; break;
            case "Files": target = files.class; break;
            case "DrivingLessons": target = DailyLessons.class; break;
            case "AllLessons": target = LessonAll.class; break;
            case "InvoiceOneItem":
            case "إنتاج مع ترحيل":
                target = OrderOneItem.class;
                // The Type extra is the form name itself, Arabic or English.
                b.putString("Type", form);
                break;
            case "OrderQuantity": target = OrderQuantity.class; break;
            case "StoreCountBuying": target = AStoreCountBuying.class; break;
            case "TransferItem": target = TransferAll.class; break;
            case "ItemTransfer": target = ItemTransfer.class; break; // a new transfer: TransferAll only opens saved ones
            case "IncomeStatement": target = IncomeStatement.class; break;
            case "Profits": target = Profits.class; break;
            case "ItemComparator": target = ItemComparator.class; break;
            case "CustomersPrices": target = AccountItemPrice.class; break;
            case "OpeningsTable": target = OpeningsTable.class; break;
            case "Restaurants": target = Items_Images_Chooser.class; break;
            case "RestaurantsNotReady": target = Item_Images_Chooser_NotReady.class; break;
            case "OrderReadyNotReady": target = ReadyNotReady.class; break;
            case "CustomersLocation": target = CustomersLocationActivity.class; break;
            default:
                // Names that begin with OrderSell or OrderInvoice open the order list with the
                // full name as Type; any other name leaves target null.
                if (form.startsWith("OrderSell") || form.startsWith("OrderInvoice")) {
                    target = OrderAll.class;
                    b.putString("Type", form);
                }
        }
        if (target == null) {
            // A name with no screen is shown to the user as a message, and nothing is opened.
            Functions.ScreenMessages(context, form, true);
            return;
        }
        Intent i = new Intent(context, target);
        if (!b.isEmpty()) i.putExtras(b); // screens that read no extra see none, as from a plain start
        context.startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.add(0, MENU_IMPORT, 0, Functions.NamebyIdName(context, "ImportExport"));
        menu.add(0, MENU_SCREEN_SETTING, 0, Functions.NamebyIdName(context, "ScreenSetting"));
        menu.add(0, MENU_SYSTEM_OPTIONS, 0, Functions.NamebyIdName(context, "SystemOptions"));
        menu.add(0, MENU_CHANGE_USER, 0, Functions.NamebyIdName(context, "ChangeUser"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings and Import pass null extras; ChooseForm treats null as an empty bundle.
        if (id == R.id.action_settings) {
            ChooseForm(context, "Setting", null);
            return true;
        } else if (id == MENU_IMPORT) {
            ChooseForm(context, "Import", null);
            return true;
        } else if (id == MENU_SCREEN_SETTING || id == MENU_SYSTEM_OPTIONS) {
            // SystemOptionPage shows the tile editor for OptionType 2, the options for 1
            Bundle b = new Bundle();
            b.putInt("OptionType", id == MENU_SCREEN_SETTING ? 2 : 1);
            ChooseForm(context, "SystemOptions", b);
            return true;
        } else if (id == R.id.MyData_ChangePsswd) {
            ChangePassword();
            return true;
        } else if (id == MENU_CHANGE_USER) {
            // Removes the stored AutoLogin entry and replaces the current user with an empty one
            // before StartUp opens; finish takes home off the back stack.
            SharedPref prefs = new SharedPref(context, "Preff", MODE_PRIVATE);
            prefs.remove("AutoLogin");
            UserParameter.CurrentUser = new ps.itqan.androidphpdisny.Classes.Users();
            startActivity(new Intent(context, StartUp.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void ChangePassword() {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.VERTICAL);
        final EditText oldP = passwordField(lay, "OldPassword");
        final EditText newP = passwordField(lay, "NewPassword");
        final EditText confP = passwordField(lay, "ConfirmPassword");
        new AlertDialog.Builder(context)
                .setTitle(Functions.NamebyIdName(context, "ChangePassword"))
                .setView(lay)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The old password is checked against the one held in memory for the
                        // current user; the new one is stored and saved only when the old one
                        // matches and the two new entries are equal.
                        if (!oldP.getText().toString().equals(UserParameter.CurrentUser.UserPassword)) {
                            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "WrongLogin"), true);
                        } else if (!newP.getText().toString().equals(confP.getText().toString())) {
                            Functions.ScreenMessages(context, Functions.NamebyIdName(context, "PasswordsNotMatch"), true);
                        } else {
                            UserParameter.CurrentUser.UserPassword = newP.getText().toString();
                            UserParameter.CurrentUser.update();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private EditText passwordField(LinearLayout lay, String hint) {
        EditText e = new EditText(context);
        e.setHint(Functions.NamebyIdName(context, hint));
        // Text input with the password variation, so the typed characters are masked.
        e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        lay.addView(e);
        return e;
    }
}
