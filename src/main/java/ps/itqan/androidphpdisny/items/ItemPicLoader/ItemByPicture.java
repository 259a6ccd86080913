/*
 * Runs a touch-screen screen for building a sell order, sell invoice, buy invoice or sales-return
 * invoice by tapping item pictures. onCreate reads the screen type from the intent and calls
 * LoadFirst, which sets up the drawers and builds the category buttons; InflateHeader fills the
 * static id/name/image-path maps per category, and InflateImages hands one category's lists to
 * GalleryAdapter. Tapping items goes through addQuantity, which adds or merges rows in LeftLayout
 * and keeps the static quantity and bonus label maps and the grid cells in step. btnSave turns the
 * rows into Orders, OrdersDet, Money and MoneyDet records. btnPrint saves first, then prints,
 * shares a PDF or sends the invoice to an ESC/POS printer.
 */
package ps.itqan.androidphpdisny.items.ItemPicLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.GrayColor;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.AndroidMoney;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Discounts;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.ESCPosPrinter.ESCPosPrint;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.Global.pdfShare;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.AccountsWatcher;
import ps.itqan.androidphpdisny.items.DialogItemPicSetting;
import ps.itqan.androidphpdisny.items.Dialog_Item_Chooser_Cost;
import ps.itqan.androidphpdisny.money.Account.AccountForm;
import ps.itqan.androidphpdisny.orders.OrdersForm;

import static ps.itqan.androidphpdisny.Global.AndVars.SEP;
import static ps.itqan.androidphpdisny.Global.AndVars.SEPD2;
import static ps.itqan.androidphpdisny.Global.Functions.ArrabicNumbersProblem;
import static ps.itqan.androidphpdisny.Global.Functions.CheckPermissions;
import static ps.itqan.androidphpdisny.Global.Functions.DoubleFormat;
import static ps.itqan.androidphpdisny.Global.Functions.DoubleTryParse;
import static ps.itqan.androidphpdisny.Global.Functions.IntegerTryParse;
import static ps.itqan.androidphpdisny.Global.Functions.NamebyIdName;
import static ps.itqan.androidphpdisny.Global.Functions.ScreenMessages;

/**
 * Rows of the current order live only as child views of LeftLayout, each tagged with a
 * LeftViewHolder. Saving, printing, totals and PDF export all re-read those views, so the row
 * views are the single source of truth for quantities and prices.
 */
public class ItemByPicture extends Activity {
    /**
     * Maps a category id, or "" in one-page mode, to that category's item ids. hashStrings and
     * hashPaths hold item names and image paths in lists with the same order, so index i of all
     * three describes one item. The maps are static and are cleared by LoadFirst.
     */
    public static HashMap<String, ArrayList<String>> hashIds = new HashMap<>();
    public static HashMap<String, ArrayList<String>> hashStrings = new HashMap<>();
    public static HashMap<String, ArrayList<String>> hashPaths = new HashMap<>();
    /**
     * Maps item id to its quantity label, " (n)" when the item is in the order and "" when it is
     * not. GetQuantity strips the parentheses to read the number back.
     */
    public static HashMap<String, String> hashValues = new HashMap<>();
    /**
     * Maps item id to the raw bonus text of its row, with no parentheses; "" when the item is not
     * in the order.
     */
    public static HashMap<String, String> hashValuesbonus = new HashMap<>();
    /**
     * Used only when unit equivalents are on; keyed "itemId|unit" so the same item in two units
     * keeps two separate quantity labels.
     */
    public static HashMap<String, String> hashValuesUnitEquiv = new HashMap<>();
    /**
     * Stock quantity per item id as loaded in InflateHeader and passed to GalleryAdapter.
     * LoadFirst does not clear it, so entries persist and are overwritten on reload.
     */
    public static HashMap<String, Double> hashDBQnt = new HashMap<>();
    View AccLay;

    View Dummy;

    public ImageView btnBack;
    public String PathItem;
    public String PathItem2;
    /**
     * Read once when the activity object is built; each option field below compares a system
     * option string to "Y".
     */
    public boolean ShowItemDetails = SystemOptions.retreiveSystemOptions("Touch-Order-ItemDetails").equals("Y");
    public boolean saved = true;
    AutoCompleteTextView txt_AccName;
    RecyclerView recyclerView;
    private Context context;
    private LinearLayout LeftLayout;
    private LinearLayout headerLayout;
    private TextView txt_Sub_Right_Header;
    private TextView txt_TotV;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private List<OrdersDet> odet;
    private ArrayList<String> listCat;
    private int count = 1;
    /**
     * formtype1 selects the branch of btnSave: 0 inserts a new order and its money records, any
     * other value updates the existing order and rebuilds its details.
     */
    private final int _Add = 0, _Edit = 1;
    private int formtype1 = 0;
    /**
     * Stock type passed to Orders.getItemQuantity. It stays 'I' unless the screen type starts with
     * "OrderSell"; the negative-stock checks in btnSave only block a save while it is 'I'.
     */
    private char Ftype = 'I';
    /**
     * Screen type code set in onCreate: 1 sell order, 2 sell invoice, 5 buy invoice, 7 sales
     * return. btnSave also maps 3 and 6, and the print paths treat 1 and 6 as orders.
     */
    private int type = 1;
    private String myoptions;
    public View clickedImg;
    public boolean ImgPreview = SystemOptions.retreiveSystemOptions("Item-Chooser-Preview").equals("Y");
    private boolean TextHide = SystemOptions.retreiveSystemOptions("Item-Chooser-Text-Hide").equals("Y");
    private boolean AllowEditOrder = SystemOptions.retreiveSystemOptions("Item-Chooser-Allow-Edit").equals("Y");
    private boolean NegativeAmount = SystemOptions.retreiveSystemOptions("NegativeAmount").equals("Y");
    private int CImgs = 6;
    /**
     * When DefTables is not blank, LoadDrawers locks the right-hand drawer closed, and GetCost
     * tags a throwaway view with it.
     */
    private String UserTables = SystemOptions.retreiveSystemOptions("Touch-Order-UserTables");
    private String DefTables = SystemOptions.retreiveSystemOptions("Touch-Order-DefTables");
    private EditText txt_Note;

    /**
     * Inverted: true when the "Item-Chooser-Imgs" option is anything other than "Y".
     */
    public boolean hideimg = !SystemOptions.retreiveSystemOptions("Item-Chooser-Imgs").equals("Y");
    public boolean EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent").equals("Y");
    public boolean usefont = true;
    private boolean PaidForm = false;

    Dialog ImgInfo;

    public Orders order;

    /**
     * Defaults for the layout settings; LoadFirst overwrites them from the "Item-By-Picture"
     * option when that option is not empty.
     */
    boolean ItemOnePage = false;
    boolean ShowItemQnt = false;
    /**
     * Cell width in dp used to compute the grid column count in LoadFirst.
     */
    int imgpx = 200;
    int imgpy = 150;
    int itemZeroQnt = 1; // 2 hides items whose quantity is zero or less
    int txtHeight = 50;
    private LeftViewHolder viewHolderLeft;
    private ViewHolderHeader viewHolderHeader;
    public ViewHolder viewHolder;
    GalleryAdapter adapter;
    private AlertDialog levelDialog;
    int counter = 0;
    /**
     * While true, btnSave stops right after writing to the database and leaves the rows, account
     * and order in place so the print code can read them.
     */
    boolean SaveToPrint = false;

    Spinner Spin_Unit;
    Double Sum1 = 0.0;
    String header = "", name = "", footer = "";
    String Ptype = "";
    SearchView txt_Searcher;
    String accname = "";
    GridLayoutManager manager;
    /**
     * Set false when CreatePdfAndShare starts and true when it ends or fails.
     */
    private boolean ProccedEnd = true;

    /**
     * Category currently shown in the grid; UpdateGuiData reloads it after the account changes.
     */
    public String categoryid = "";
    boolean opendrawer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_by_picture);

        try {
            // These two flags are forced to true here, overriding the values read from system
            // options at field initialisation.
            ImgPreview = true;
            TextHide = true;
            context = ItemByPicture.this;

            // Two picture folders under the app's external pictures directory; image lookups try
            // Items2 first and fall back to Items.
            PathItem2 = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES) + File.separator + "Items2";
            PathItem = context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES) + File.separator + "Items";


            LeftLayout = (LinearLayout) findViewById(R.id.POS_LeftLayout);
            headerLayout = (LinearLayout) findViewById(R.id.header_pos_Scroll);
            txt_Sub_Right_Header = (TextView) findViewById(R.id.sub_pos_right_Htext);
            txt_TotV = (TextView) findViewById(R.id.LeftLayout_txt_TotV);
            txt_Note = (EditText) findViewById(R.id.POS_LeftTopLayout_NoteTxt);
            btnBack = (ImageView) findViewById(R.id.Setting_btnBack);

            AccLay = findViewById(R.id.ITM_PIC_lay_accstr);
            AccLay.setVisibility(View.GONE);
            txt_AccName = (AutoCompleteTextView) findViewById(R.id.Ord_Pic_txt_AccStr);
            txt_Searcher = (SearchView) findViewById(R.id.Ord_Pic_txt_Searcher);

            // The account field suggests accounts filtered by the "Sales-Account" option, and
            // AccountsWatcher follows what is typed.
            String SalesAcc = SystemOptions.retreiveSystemOptions("Sales-Account");
            txt_AccName.setAdapter(
                    new AccountsSearcher(this, R.layout.my_custom_dropdown, SalesAcc));
            final AccountsWatcher accountsWatcher = new AccountsWatcher(txt_AccName, context);
            txt_AccName.addTextChangedListener(accountsWatcher);
            txt_AccName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selected = ((String) parent.getItemAtPosition(position));

                    // Picking the special add-account entry opens AccountForm prefilled with "X"
                    // plus the typed text. A background task polls isOK without pausing until the
                    // form finishes. The result is then applied on the UI thread: an empty name
                    // puts focus back on the field, and any other name goes through ClickAccList.
                    if (selected.equals("إضافة الحساب")) {

                        AccountForm accountForm = new AccountForm(context, "X" + accountsWatcher.getName());
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                while (!accountForm.isOK()) {
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                txt_AccName.setText(accountForm.getName());
                                if (accountForm.getName().equals(""))
                                    txt_AccName.requestFocus();
                                else
                                    ClickAccList();
                            }
                        }.execute();

                    } else
                        ClickAccList();
                }
            });

            // Extras and "Type" must be present. If either is missing, the null dereference is
            // caught by the outer try and its message is shown, which leaves the screen without
            // LoadFirst having run.
            Bundle extra = getIntent().getExtras();
            String c = extra.getString("Type");
            // The payment account name is optional, and any failure while reading it is ignored.
            try {
                String accname = extra.getString("PaymentAccName");
                txt_AccName.setText(accname);
            } catch (Exception e) {
            }
            // Matched by prefix, so suffixed type strings still match. An unmatched value keeps
            // type 1 with Ftype 'I', which differs from "OrderSell", since that one also sets
            // Ftype to 'O'.
            if (c.startsWith("OrderSell")) {
                type = 1;
                Ftype = 'O';
            } else if (c.startsWith("SellInvoice")) {
                type = 2;
            } else if (c.startsWith("BuyInvoice")) {
                type = 5;
            } else if (c.startsWith("ReturnSellInvoice")) {
                type = 7;
            }

            recyclerView = (RecyclerView) findViewById(R.id.gallery_recycler);

            // Must run before the search listeners fire, because LoadFirst creates the adapter
            // they filter.
            LoadFirst();

            txt_Searcher.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting and typing both filter the adapter. Submit returns false so
                    // SearchView still does its default handling, while text change reports the
                    // event as handled.
                    adapter.performFiltering(query);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    adapter.performFiltering(newText);
                    return true;
                }
            });

            txt_Searcher.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing the search restores the unfiltered list and toggles the account
                    // panel through OAccLay, so a hidden panel becomes visible.
                    adapter.resetSearchingList();
                    OAccLay(null);
                    return false;
                }
            });

        } catch (Exception ex) {
            ScreenMessages(context, ex.getMessage(), true);
        }
        // Runs outside the try, so fonts are overridden even when setup failed part way.
        if (usefont)
            Functions.OverrideFonts(context, findViewById(android.R.id.content), 16);
    }


    /**
     * Rebuilds the whole screen from settings. OSetting calls it again after the settings dialog,
     * so it must leave no state from the previous layout.
     */
    private void LoadFirst() {
        myoptions = SystemOptions.retreiveSystemOptions("Item-By-Picture");
        if (!myoptions.equals("")) {
            try {
                // Expected format is six fields split on "|": one-page flag, show-quantity flag,
                // image width, image height, zero-quantity mode and text height. For example
                // "true|false|120|90|2|40px" gives one-page mode, a 120 x 90 image, hidden
                // zero-stock items and a text height of 40. Fewer than six parts throws, and the
                // catch below restores defaults that are not the same as the field initialisers.
                String[] parts = myoptions.split("\\|");
                ItemOnePage = Boolean.parseBoolean(parts[0]);
                ShowItemQnt = Boolean.parseBoolean(parts[1]);
                imgpx = Functions.IntegerTryParse(parts[2]);
                imgpy = Functions.IntegerTryParse(parts[3]);
                itemZeroQnt = Functions.IntegerTryParse(parts[4]);
                txtHeight = Functions.IntegerTryParse(parts[5].toLowerCase().replace("px", "").trim());
            } catch (Exception ex) {
                ItemOnePage = false;
                ShowItemQnt = false;
                imgpx = 150;
                imgpy = 150;
                itemZeroQnt = 1;
                txtHeight = 30;
            }
        }

        // Clearing hashIds matters beyond tidiness, because InflateHeader only reloads items from
        // the database when hashIds is empty. The current order rows and quantity labels are
        // discarded here as well.
        headerLayout.removeAllViews();
        LeftLayout.removeAllViews();
        LeftLayout.setTag("");
        hashIds.clear();
        hashStrings.clear();
        hashPaths.clear();
        hashValues.clear();
        hashValuesUnitEquiv.clear();
        hashValuesbonus.clear();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Columns are the screen width in dp divided by the cell width plus 5; an 800dp screen
        // with imgpx 150 gives 800 / 155 = 5 columns. A screen narrower than imgpx + 5 gives 0,
        // which GridLayoutManager rejects with an exception.
        int dpWidth = Images.convertPixelsToDp(metrics.widthPixels, context);

        int columns = dpWidth / (imgpx + 5);

        adapter = new GalleryAdapter(this, hashDBQnt);
        manager = new GridLayoutManager(this, columns);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
        // LoadDrawers has to set mDrawerLayout here, because later handlers such as GetCost and
        // btnSave call it.
        LoadDrawers();

        InflateHeader();
        String FirstId = "";
        // The grid opens on the last category in listCat; each entry is "name SEP id", so index 1
        // is the id.
        if (!listCat.isEmpty()) {
            FirstId = listCat.get(listCat.size() - 1).split("" + SEP)[1];
        }

        if (!FirstId.trim().isEmpty())
            InflateImages(FirstId);
        inflateLayoutInLeftTop();
    }

    /**
     * Does nothing unless the typed text resolves to an account id. Otherwise it hides the account
     * panel, refreshes the grid and offers new prices, and stores the name in accname.
     */
    public void ClickAccList() {
        hidekeyboard();
        if (Accounts.getAccountIdByAccString(txt_AccName.getText().toString()).trim().equals(""))
            return;
        txt_AccName.setText(txt_AccName.getText().toString());
        AccLay.setVisibility(View.GONE);
        UpdateGuiData();
        accname = txt_AccName.getText().toString();
    }

    /**
     * Reloads the visible category so the adapter reflects the new account, then compares row
     * prices against the account's prices.
     */
    public void UpdateGuiData() {

        if (!categoryid.isEmpty())
            InflateImages(categoryid);

        CheckChangePrice();
    }

    /**
     * Stops at the first row whose shown price differs from getPrice for the current account and
     * unit, and asks once. Confirming rewrites the price of every row, not only the rows that
     * differed; declining leaves all rows as they were.
     */
    public void CheckChangePrice() {
        if (LeftLayout.getChildCount() == 0)
            return;
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            if (!viewHolderLeft.text3.getText().equals(getPrice(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.txt_UnitItem.getText().toString()))) {
                Alertdialog al = new Alertdialog(context, "تأكيد !", "تغيير الأسعار؟", R.drawable.tick);
                al.setPositiveButtonFunction("موافق", new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
                            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
                            viewHolderLeft.text3.setText(getPrice(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.txt_UnitItem.getText().toString()));
                        }
                        return null;
                    }
                });
                al.setNegativeButton("إغلاق");
                al.show();
                return;
            }
        }
    }

    /**
     * Adds one unit of the last tapped item (clickedImg) in that item's unit. counter keeps
     * growing across calls and is shown on the button as "+n".
     */
    public Callable<Void> dialog_AddOneItem(View view) {
        saved = false;
        addQuantity(clickedImg, 1.0, 0.0, "", viewHolder.ItemUnit, false);
        counter++;
        ((Button) view).setText("+" + counter);
        return null;
    }

    /**
     * Finds the first order row for the tapped item and fires its click, which LeftRowOnClick
     * turns into a decrement of one. Nothing happens if the item has no row.
     */
    public void dialog_MinOneItem(View view) {
        saved = false;
        String ItemId = clickedImg.getTag().toString();

        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            if (viewHolderLeft.text1.getTag().toString().equals(ItemId)) {
                LeftLayout.getChildAt(i).performClick();
                return;
            }
        }

    }

    /**
     * Closes the left drawer and hands the cost dialog one string per order row: name, quantity
     * and price joined by SEPD2, with the literal text "null" removed from names.
     */
    public void GetCost(View view) {
        View v = new View(context);
        v.setTag(DefTables);
        mDrawerLayout.closeDrawer(Gravity.START);
        if (LeftLayout.getChildCount() == 0) {
            ScreenMessages(context, "لم يتم طلب شيء", true);
            return;
        }
        int count = LeftLayout.getChildCount();
        String[] list = new String[count];
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            String[] s = {viewHolderLeft.text1.getText().toString().trim().replace("null", ""),
                    viewHolderLeft.text2.getText().toString(),
                    viewHolderLeft.text3.getText().toString()};
            list[i] = s[0] + SEPD2 + s[1] + SEPD2 + s[2];
        }
        if (list.length <= 0) {
            ScreenMessages(context, "لا يوجد بيانات لعرضها", false);
            return;
        }
        Dialog_Item_Chooser_Cost dialog_Bill_Spend = new Dialog_Item_Chooser_Cost(context, list);
    }

    public void OLeft(View view) {
        AccLay.setVisibility(View.GONE);
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing,
     * and errors are swallowed.
     */
    private void hidekeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The settings dialog receives LoadFirst as its callback, so applying settings rebuilds the
     * screen and drops any rows already entered.
     */
    public void OSetting(View view) {
        DialogItemPicSetting ssetting = new DialogItemPicSetting(context, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LoadFirst();
                return null;
            }
        });
        hidekeyboard();
        AccLay.setVisibility(View.GONE);
    }

    /**
     * Lists accounts filtered by the "Sales-Account" option in a popup. Choosing one applies it
     * the same way ClickAccList does, but skips the check that the name resolves to an id.
     */
    public void OAcc(View view) {
        hidekeyboard();
        PopupMenu popup = new PopupMenu(this, view);
        String SalesAcc = SystemOptions.retreiveSystemOptions("Sales-Account");
        for (String name : Accounts.getAllAccountsName(2, false, SalesAcc)) {
            popup.getMenu().add(name);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hidekeyboard();
                txt_AccName.setText(item.getTitle().toString());
                AccLay.setVisibility(View.GONE);
                UpdateGuiData();
                accname = txt_AccName.getText().toString();
                return true;
            }
        });

        popup.show();
    }

    /**
     * Toggles the account panel between visible and gone.
     */
    public void OAccLay(View view) {
        hidekeyboard();
        if (AccLay.getVisibility() != View.VISIBLE)
            AccLay.setVisibility(View.VISIBLE);
        else
            AccLay.setVisibility(View.GONE);
    }

    public void ORight(View view) {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Builds detail rows from LeftLayout, checks stock when negative amounts are not allowed, and
     * then inserts or updates the order with its money entries. saved becomes true only when the
     * method reaches its end, and btnPrint uses that to tell whether saving succeeded.
     */
    public void btnSave(View view) {

        if (LeftLayout.getChildCount() == 0)
            return;
        String accountstring = txt_AccName.getText().toString();

        if (accountstring.trim().equals("")) {
            ScreenMessages(context, NamebyIdName(context, "EnterAccountName"), true);
            return;
        }
        // A name that matches no account yields a blank id, and this path does not reject that.
        String account_id = ps.itqan.androidphpdisny.Classes.Accounts
                .getAccountIdByAccString(accountstring);
        order = new Orders();
        order.theAccountId = account_id;
        // Maps the screen type to order type and manual id; a type outside these six leaves both
        // unset on the new order.
        if (type == 1) {
            order.OrderType = "OSell";
            order.ManualId = "OrderSell";
        } else if (type == 2) {
            order.OrderType = "ISell";
            order.ManualId = "SellInvoice";
        } else if (type == 3) {
            order.OrderType = "ISell";
            order.ManualId = "Invoice_Item_Viewer";
        } else if (type == 5) {
            order.OrderType = "IBuy";
            order.ManualId = "BuyInvoice";
        } else if (type == 6) {
            order.OrderType = "OSell";
            order.ManualId = "Order_Item_Viewer";
        } else if (type == 7) {
            order.OrderType = "IReturnSell";
            order.ManualId = "ReturnSellInvoice";
        }

        // The user id is stored wrapped in commas.
        order.theUserId = "," + UserParameter.CurrentUser.UserId + ",";

        ItemsPrices itemsprices = new ItemsPrices();
        ItemsLastPrices itemsLastPrices = new ItemsLastPrices();
        List<OrdersDet> list = new ArrayList<>();
        Double main_val = 0.0;
        String itemsids = "";
        String name = "";
        int validationError = 0;
        // Rows with a blank name are skipped. A row without an item id aborts the whole save with
        // a message. Rows with a blank quantity or price are skipped silently, but their id has
        // already been added to itemsids.
        for (int r = 0; r < LeftLayout.getChildCount(); r++) {

            String unitequiv = "";
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(r).getTag();
            name = viewHolderLeft.text1.getText().toString();
            if (name.trim().equals(""))
                continue;
            if (EnableItemUnitEquiv) {
                name = viewHolderLeft.text1.getText().toString();
                unitequiv = viewHolderLeft.txt_UnitItem.getText().toString();
            }

            String id = viewHolderLeft.text1.getTag().toString();

            // viewHolder here is the grid cell of the last touched item, not this row, so that is
            // where focus goes.
            if (id.equals("")) {
                viewHolder.txt_Qnt.requestFocus();
                name = NamebyIdName(context, "EnterItemName") + " (" + name + ")";
                validationError = 1;
                break;
            } else {
                // Builds a quoted, comma-separated id list such as "'12','15'," for
                // Items.retreiveInvItemDic; the trailing comma is cut before use.
                itemsids = itemsids + "'" + escapeQuotes(id) + "',";
                String qty = viewHolderLeft.text2.getText().toString();

                String price = viewHolderLeft.text3.getText().toString();
                OrdersDet ordersDet = new OrdersDet();
                // DetId is the row position plus one, so skipped rows leave gaps in the numbering.
                ordersDet.DetId = (r + 1);
                if (qty.trim().equals("")) {
                    continue;
                }
                ordersDet.Quantity = DoubleTryParse(qty);

                if (price.trim().equals("")) {
                    continue;
                }
                ordersDet.Price = DoubleTryParse(price);

                // The total uses the quantity and price as typed, before unit conversion.
                // Conversion multiplies the quantity and divides the price by the same factor, so
                // the product does not change.
                main_val = main_val + (ordersDet.Quantity * ordersDet.Price);
                if (!UserParameter.CurrentUser.DefStore.equals("0"))
                    ordersDet.StoreId = IntegerTryParse(UserParameter.CurrentUser.DefStore);
                ordersDet.theUserId = (int) UserParameter.CurrentUser.UserId;

                ordersDet.theItemId = id;
                // Keeps the typed price in Col6 and the typed quantity in SPCol9, then expresses
                // the row in base units. For example, 2 boxes of 12 at 24 each become Quantity 24
                // at Price 2, with SPCol7 holding the factor and SPCol8 the equivalent's id.
                if (EnableItemUnitEquiv) {

                    ordersDet.Col6 = "" + ordersDet.Price;
                    ItemUnitEquivalent unitEquivalent = ItemUnitEquivalent.retreiveItem(id, unitequiv);
                    ordersDet.SPCol7 = "IEU\u2588" + unitEquivalent.Quantity;
                    ordersDet.SPCol8 = "" + unitEquivalent.Id;
                    ordersDet.SPCol9 = "" + ordersDet.Quantity;
                    ordersDet.Quantity = ordersDet.Quantity * unitEquivalent.Quantity;
                    ordersDet.Price = ordersDet.Price / unitEquivalent.Quantity;
                }

                // For items whose type contains "bonus", the bonus field goes to Col2, and Price
                // is set to the converted price when units are on, or to the typed price when they
                // are off.
                String type = MySqlGlobal.getval("itemtype", "items", "itemid", id);
                if (type.toLowerCase().contains("bonus")) {
                    Double total = EnableItemUnitEquiv ? ordersDet.Price : DoubleTryParse(price);
                    Double bonus1 = DoubleTryParse(viewHolderLeft.bonus.getText().toString());

                    if (bonus1 != 0.0)
                        ordersDet.Col2 = bonus1;
                    else
                        ordersDet.Col2 = 0.0;
                    ordersDet.Price = total;
                }


                list.add(ordersDet);

                // If the item has no price in price list 1 yet, the row's price becomes its sell
                // price there. Otherwise the account's last price for the item and unit is
                // updated. Both objects are reused, so each row overwrites their fields.
                int countprices = itemsprices.CountItemsPrices("1", id);
                if (countprices == 0) {
                    itemsprices.PriceListId = 1;
                    itemsprices.ItemId = id;
                    itemsprices.BuyPrice = 0.0;
                    itemsprices.SellPrice = DoubleTryParse(viewHolderLeft.text3.getText().toString());
                    itemsprices.ItemUnit = unitequiv;
                    itemsprices.Insert();
                } else {
                    // Update Last Prices
                    itemsLastPrices.theAccountId = Accounts.getAccountIdByAccString(accountstring);
                    itemsLastPrices.theItemId = id;
                    itemsLastPrices.Cost = DoubleTryParse(viewHolderLeft.text3.getText().toString());
                    itemsLastPrices.ItemUnit = unitequiv;
                    itemsLastPrices.Update();
                }
            }
        }
        if (validationError != 0) {
            ScreenMessages(context, name, true);
            return;
        }

        // Stock check. Items whose type contains "b_al", or that are missing from the dictionary,
        // are skipped. Quantities of all rows for the same item are added up after unit
        // conversion; with stock 5 and rows of 3 and 4 the sum is 7, so a sell invoice is refused.
        // Items of type "a_storeNoteC1" are exempt from this first test.
        if (!NegativeAmount) {
            if (!itemsids.trim().equals("")) itemsids = itemsids.substring(0, itemsids.length() - 1);
            HashMap<String, Items> hash = Items.retreiveInvItemDic(itemsids);
            for (int i = 0; i < list.size(); i++) {
                try {
                    if (hash.get(list.get(i).theItemId).ItemType.contains("b_al")) continue;
                } catch (Exception ex) {
                    continue;
                }
                String itemType = hash.get(list.get(i).theItemId).ItemType;
                double qnt = Functions.DoubleTryParse(Orders.getItemQuantity(list.get(i).theItemId, Ftype, "" + list.get(i).StoreId,
                        order == null ? "0" : "" + order.OrderId, ""));

                double sum = 0;
                for (int q = 0; q < list.size(); q++) {
                    if (list.get(q).theItemId.equals(list.get(i).theItemId))
                        sum = sum + list.get(q).Quantity;
                }
                sum = Math.abs(sum);
                if (!itemType.equals("a_storeNoteC1"))
                    if ((order.OrderType.endsWith("Sell") || order.OrderType.endsWith("ReturnBuy"))
                            && sum > qnt && Ftype == 'I') {
                        ScreenMessages(context, NamebyIdName(
                                context, "ThereAreItemsThatMakeTheValueNegativeBeSure"), true);
                        return;
                    }
                // Runs only for an order that already has a positive id and is a buy or sales
                // return. It compares the same-store quantity sum, less the overall sum, against
                // current stock.
                if (order != null && order.OrderId > 0 && (order.OrderType.endsWith("Buy") || order.OrderType.endsWith("ReturnSell"))) {
                    double qnt1 = Functions.DoubleTryParse(Orders.getItemQuantity(list.get(i).theItemId, Ftype, "" + list.get(i).StoreId,
                            order == null ? "0" : "" + order.OrderId, ""));
                    double sum1 = 0;
                    for (OrdersDet ordersDet : list) {
                        if (ordersDet.theItemId.equals(list.get(i).theItemId) && ordersDet.StoreId == list.get(i).StoreId)
                            sum1 = sum1 + ordersDet.Quantity;
                    }
                    if (sum1 - sum > qnt1 && Ftype == 'I') {
                        ScreenMessages(context, NamebyIdName(context, "ItemQuantity") + " " + hash.get(list.get(i).theItemId).ItemString + " " +
                                NamebyIdName(context, "LeadTo") + " " + NamebyIdName(context, "NegativeValue"), true);
                        return;
                    }
                }
            }
        }

        String NoteStr = txt_Note.getText().toString();
        // An empty note is stored as a single space.
        NoteStr = NoteStr.isEmpty() ? " " : NoteStr;
        order.OrderNote = NoteStr;

        // Insert path. It needs at least one detail row that survived the skips above.
        if (formtype1 == 0) {
            if (list.size() == 0) {
                ScreenMessages(context, NamebyIdName(
                        context, "EnterAtLeastOneItem"), true);
                return;
            }

            // The print note takes the current Type-Counter value, and the counter is incremented
            // after everything is saved. A blank or non-numeric counter counts as 0.
            order.OrderPrintNote = SystemOptions.retreiveSystemOptions("Type-Counter");
            // The order is inserted first because each detail row needs order.OrderId.
            order.Insert();
            for (int r = 0; r < list.size(); r++) {
                list.get(r).theOrderId = order.OrderId;
                list.get(r).InsertWithDetId();
            }

            if (order.OrderType.startsWith("I")) {
                Money money = new Money();
                money.MoneyNotes1 = "M" + order.OrderId;
                money.MoneyString = NamebyIdName(
                        context, "Invoice") + " ";
                money.MoneyDate = order.OrderDate;
                money.MoneyType = Enums.MoneyType.ByHand.toString();

                MoneyDet moneyDet = new MoneyDet();
                moneyDet.DetId = 1;
                moneyDet.MoneyDetString = "";
                moneyDet.MoneyDetType = "";
                moneyDet.theAccountId = account_id;
                if (order.OrderType.startsWith("IBuy")) {
                    money.MoneyString += NamebyIdName(
                            context, "Buy");
                    moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                    moneyDet.MoneyPos = main_val;

                } else if (order.OrderType.startsWith("ISell")) {
                    money.MoneyString += NamebyIdName(
                            context, "Sell");
                    moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                    moneyDet.MoneyNeg = main_val;
                } else if (order.OrderType.startsWith("IReturnSell")) {
                    money.MoneyString += NamebyIdName(
                            context, "SalesReturn");
                    moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المبيعات");
                    moneyDet.MoneyNeg = main_val;
                }
                moneyDet.theInvoiceId = order.OrderId;
                // Money must be inserted before its detail line and the AndroidMoney record,
                // because both use the MoneyId assigned here.
                money.Insert();
                AndroidMoney andMoney = new AndroidMoney("Money", money.MoneyId);
                andMoney.Insert();
                moneyDet.MoneyId = money.MoneyId;
                moneyDet.InsertWithDetId();

                // A discount id of "0" or "" means the account has none. A value containing "%" is
                // a percentage of the total, so "10%" on 250 gives 25; any other value is a fixed
                // amount. Sells book it on the negative side and buys on the positive side.
                String discountid = Accounts.getDiscountIdByAccId(account_id);
                if (!discountid.equals("0") && !discountid.equals("")) {
                    Discounts discounts = Discounts.retreiveDiscount(discountid);

                    MoneyDet moneyDet1 = new MoneyDet();
                    moneyDet1.DetId = 2;
                    moneyDet1.MoneyDetString = "خصم";
                    moneyDet1.MoneyDetType = "Discount";
                    moneyDet1.theInvoiceId = order.OrderId;
                    order.DiscountValue = discounts.DiscountValue;
                    if (order.OrderType.startsWith("ISell")) {
                        if (discounts.DiscountValue.contains("%")) {
                            moneyDet1.MoneyNeg = (main_val * DoubleTryParse(discounts.DiscountValue.replace("%", ""))) / 100;
                        } else {
                            moneyDet1.MoneyNeg = DoubleTryParse(discounts.DiscountValue);
                        }
                    } else if (order.OrderType.startsWith("IBuy")) {
                        if (discounts.DiscountValue.contains("%")) {
                            moneyDet1.MoneyPos = (main_val * DoubleTryParse(discounts.DiscountValue.replace("%", ""))) / 100;
                        } else {
                            moneyDet1.MoneyPos = DoubleTryParse(discounts.DiscountValue);
                        }
                    }

                    moneyDet1.theAccountId = account_id;

                    moneyDet1.MoneyId = money.MoneyId;


                    moneyDet1.InsertWithDetId();

                    double temp1;

                    temp1 = moneyDet1.MoneyPos;

                    moneyDet1.DetId = 3;
                    moneyDet1.theAccountId = Accounts.getAccountIdByAccString("حساب الخصومات");
                    moneyDet1.MoneyPos = moneyDet1.MoneyNeg;
                    moneyDet1.MoneyNeg = temp1;

                    moneyDet1.InsertWithDetId();


                    // The order is updated again to record which discount applied, together with
                    // the DiscountValue set above.
                    order.DiscountId = Functions.IntegerTryParse(discountid);
                    order.Update();
                }
            }


            SystemOptions.Update("Type-Counter", (IntegerTryParse(SystemOptions.retreiveSystemOptions("Type-Counter")) + 1) + "");
        } else {
            // Update path: the order row is updated, all its stored details are deleted and the
            // current rows inserted again.
            order.Update();
            OrdersDet.Delete("" + order.OrderId);
            for (int r = 0; r < list.size(); r++) {
                list.get(r).theOrderId = order.OrderId;
                list.get(r).InsertWithDetId();
            }

            // The money header is loaded by order id and its stored row deleted; its fields are
            // then rebuilt the same way as on the insert path and saved with Update.
            Money money = new Money();
            money.retreiveMoneyByOrderId("" + order.OrderId);
            money.Delete("" + money.MoneyId);


            money.MoneyNotes1 = "M" + order.OrderId;
            money.MoneyString = NamebyIdName(context, "Invoice") + " ";
            money.MoneyDate = order.OrderDate;


            MoneyDet moneyDet = new MoneyDet();
            moneyDet.DetId = 1;
            moneyDet.MoneyDetString = "";
            moneyDet.MoneyDetType = "";
            moneyDet.theAccountId = account_id;
            if (order.OrderType.startsWith("IBuy")) {
                money.MoneyString += NamebyIdName(
                        context, "Buy");
                moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب المشتريات");
                moneyDet.MoneyPos = main_val;

            } else if (order.OrderType.startsWith("ISell")) {
                money.MoneyString += NamebyIdName(
                        context, "Sell");
                moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب المبيعات");
                moneyDet.MoneyNeg = main_val;
            } else if (order.OrderType.startsWith("IReturnSell")) {
                money.MoneyString += NamebyIdName(
                        context, "SalesReturn");
                moneyDet.theAccountId = Accounts.getAccountIdByAccString("حساب مردود المبيعات");
                moneyDet.MoneyNeg = main_val;
            }
            money.Update();


            moneyDet.MoneyId = money.MoneyId;
            moneyDet.Update();


            String discountid = Accounts.getDiscountIdByAccId(account_id);

            if (!discountid.equals("0") && !discountid.equals("")) {
                Discounts discounts = Discounts.retreiveDiscount(discountid);

                MoneyDet moneyDet1 = new MoneyDet();
                moneyDet1.DetId = 2;
                moneyDet1.MoneyDetString = "خصم";
                moneyDet1.MoneyDetType = "Discount";
                moneyDet1.theInvoiceId = order.OrderId;
                order.DiscountValue = discounts.DiscountValue;
                if (order.OrderType.startsWith("ISell")) {
                    if (discounts.DiscountValue.contains("%")) {
                        moneyDet1.MoneyNeg = (main_val * DoubleTryParse(discounts.DiscountValue.replace("%", ""))) / 100;
                    } else {
                        moneyDet1.MoneyNeg = DoubleTryParse(discounts.DiscountValue);
                    }
                } else if (order.OrderType.startsWith("IBuy")) {
                    if (discounts.DiscountValue.contains("%")) {
                        moneyDet1.MoneyPos = (main_val * DoubleTryParse(discounts.DiscountValue.replace("%", ""))) / 100;
                    } else {
                        moneyDet1.MoneyPos = DoubleTryParse(discounts.DiscountValue);
                    }
                }

                moneyDet1.theAccountId = account_id;

                moneyDet1.MoneyId = money.MoneyId;

                // Update returns false when there is no such line, and the line is then inserted
                // instead; the same applies to the mirrored line below.
                if (!moneyDet1.Update())
                    moneyDet1.InsertWithDetId();

                double temp1;

                temp1 = moneyDet1.MoneyPos;

                moneyDet1.DetId = 3;
                moneyDet1.theAccountId = Accounts.getAccountIdByAccString("حساب الخصومات");

                moneyDet1.MoneyPos = moneyDet1.MoneyNeg;
                moneyDet1.MoneyNeg = temp1;
                if (!moneyDet1.Update())
                    moneyDet1.InsertWithDetId();

                order.DiscountId = Functions.IntegerTryParse(discountid);
                order.Update();
            }
        }

        // Reaching this point is what btnPrint treats as a successful save.
        saved = true;

        // During a print the screen is left filled in, because SendToPrinter and
        // SendToESCPosPrinter read the rows, the account and this order.
        if (SaveToPrint)
            return;
        // Clears grid counts and label maps before the rows are removed; the new Orders object
        // drops the saved order id.
        RenameImgs();

        mDrawerLayout.closeDrawers();

        txt_AccName.setText("");
        txt_TotV.setText("0.0");
        LeftLayout.removeAllViews();
        LeftLayout.setTag("");
        txt_Note.setText("");
        order = new Orders();
        list.clear();
        SaveToPrint = false;
        ScreenMessages(context, NamebyIdName(
                context, "SaveDone"), false);
    }

    /**
     * Saves with SaveToPrint set, so the rows stay on screen. If btnSave returned early, saved is
     * still false and nothing prints. Print-Page-Num "4" asks for original, copy or both and sets
     * Ptype to "1", "2" or "3"; any other value offers the regular printer path or the ESC/POS
     * path.
     */
    public void btnPrint(View view) {
        try {
            SaveToPrint = true;
            saved = false;
            btnSave(view);
            SaveToPrint = false;
            if (!saved)
                return;
            Ptype = SystemOptions.retreiveSystemOptions("Print-Page-Num");
            if (!Ptype.equals("4")) {
                CharSequence levelList[] = {"طباعة 1", "طباعة 2"};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("طباعة");
                builder.setSingleChoiceItems(levelList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                SendToPrinter();
                                dialog.dismiss();
                                break;
                            case 1:
                                SendToESCPosPrinter();
                                levelDialog.dismiss();
                                break;
                        }
                    }
                });
                levelDialog = builder.create();
                levelDialog.show();

            } else { // Print Page Num = 4
                CharSequence levelList[] = {NamebyIdName(context, "Original"), NamebyIdName(context, "Copy"),
                        NamebyIdName(context, "Both")};
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(NamebyIdName(context, "ChooseTax"));
                builder.setSingleChoiceItems(levelList, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Ptype = "1";
                                SendToPrinter();
                                dialog.dismiss();
                                break;
                            case 1:
                                Ptype = "2";
                                SendToPrinter();
                                dialog.dismiss();
                                break;
                            case 2:
                                Ptype = "3";
                                SendToPrinter();
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                levelDialog = builder.create();
                levelDialog.show();
            }
        } catch (Exception ex) {
            ScreenMessages(context, ex.getMessage(), true);
        }
        SaveToPrint = false;
    }

    /**
     * Builds three SEP-separated texts (header, item lines and footer) from the rows, then offers
     * sharing or printing. The account field must not be empty, and there must be at least one
     * row.
     */
    private void SendToPrinter() {
        accname = txt_AccName.getText().toString();
        if (accname.trim().equals("")) {
            ScreenMessages(context, NamebyIdName(context, "EnterAccountName"), true);
            return;
        }

        // count is never set on this screen (it stays 1); the rows are what must not be empty.
        if (LeftLayout.getChildCount() == 0) {
            ScreenMessages(context, NamebyIdName(context, "EnterItemName"), true);
            return;
        }
        boolean Arlang = SystemOptions.retreiveSystemOptions("Arabic-Report-Print").equals("Y");

        // The header shows the account's NameLang1 when it is set, otherwise the account name.
        String nameLang = MySqlGlobal.getval("NameLang1", "Accounts", "AccountString", accname);
        header = (!nameLang.trim().equals("")) ? nameLang : accname;

        String printprefix = SystemOptions.retreiveSystemOptions("Print-Prefix");
        // The prefix's tail is replaced by the order id: prefix "INV0000" and id 42 give "INV00" +
        // "42" = "INV0042". An id with more digits than the prefix length makes substring throw.
        String PrintNo = printprefix.isEmpty() ? order.OrderId + "" : printprefix.substring(
                0, printprefix.length() - (order.OrderId + "").length()) + order.OrderId;
        header += SEP + "الرقم: " + PrintNo;

        if (Arlang) {
            name = "اسم الصنف" + SEP +
                    "كمية" + SEP + "سعر" + SEP + "مجموع" + SEP;
        } else
            name = "ItemName" + SEP +
                    "Qty" + SEP + "Cost" + SEP + "Total" + SEP;
        Double tempm = 0.0;
        Double sum = 0.0;
        int h = 1;
        Sum1 = 0.0;
        for (int r = 0; r < LeftLayout.getChildCount(); r++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(r).getTag();

            // Rows with a blank name, quantity or price are left out, and so are rows whose
            // quantity is zero after the Arabic decimal separator is turned into a dot.
            if (viewHolderLeft.text1.getText().toString().trim().equals("") ||
                    viewHolderLeft.text2.getText().toString().trim().equals("") ||
                    viewHolderLeft.text3.getText().toString().trim().equals(""))
                continue;
            if (Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString().replace('٫', '.')) == 0)
                continue;
            // The printed name is the item's prop6 when that is set, otherwise the shown name. h
            // numbers only the lines that are printed.
            String name_item = MySqlGlobal.getval("prop6", "Items", "ItemString", viewHolderLeft.text1.getText().toString());

            tempm = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) *
                    Functions.DoubleTryParse(viewHolderLeft.text3.getText().toString());
            if (!name_item.trim().equals("")) {
                name += h + ". " + name_item + SEP + viewHolderLeft.text2.getText().toString() + SEP +
                        viewHolderLeft.text3.getText().toString() + SEP + tempm + SEP;
                h++;
            } else {
                name += h + ". " + viewHolderLeft.text1.getText().toString() + SEP +
                        viewHolderLeft.text2.getText().toString() + SEP +
                        viewHolderLeft.text3.getText().toString() + SEP + tempm + SEP;
                h++;
            }
            // Each line total goes through ArrabicNumbersProblem before being added to Sum1, which
            // case 4 later uses for the new balance.
            String t = tempm.toString();
            t = ArrabicNumbersProblem(t);
            Sum1 = Sum1 + Functions.DoubleTryParse(t);
        }

        if (Arlang)
            footer = "المجموع" + SEP + DoubleFormat(Sum1, 2);
        else
            footer = "Sum" + SEP + DoubleFormat(Sum1, 2);

        // The footer always starts with "Tax Included"; case 4 blanks those words before printing.
        String Bool = "Tax Included";
        footer = Bool + SEP + footer;

        String accid = Accounts.getAccountIdByAccString(accname);

        List<String> options = new ArrayList<>();
        options.add(NamebyIdName(context, "Sharewhatsapp"));
        options.add(NamebyIdName(context, "Sharewhatsapp1"));
        options.add(NamebyIdName(context, "Share"));
        // Orders (types 1 and 6) get only the three share choices. Invoices also get Bluetooth
        // printing (index 3) and a statement with balance (index 4).
        if (type != 1 && type != 6) {
            options.add("ضريبة");
            options.add("إرسالية");
        }

        Object[] objectList = options.toArray();
        String[] stringArray = Arrays.copyOf(objectList, objectList.length, String[].class);

        AlertDialog.Builder b = new AlertDialog.Builder(context);

        b.setSingleChoiceItems(stringArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                    case 1:
                    case 2:
                        ScreenMessages(context, "انتظر قليلاً", false);
                        // The PDF is built on a worker thread. Failures are reported through post
                        // so the toast runs on the UI thread. levelDialog already refers to this
                        // chooser, because it is assigned below before any click can happen.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CreatePdfAndShare(which);
                                } catch (Exception e) {
                                    ProccedEnd = true;
                                    txt_AccName.post(new Runnable() {
                                        public void run() {
                                            Toast.makeText(context, "الرجاء التأكد من الواتس أب", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                        levelDialog.dismiss();

                        break;
                    case 3:
                        // "Mac-Address" may hold two printer addresses separated by SEP; the
                        // second printer is used only when present. substring drops the trailing
                        // SEP of the item lines.
                        String[] MacAddress = SystemOptions.retreiveSystemOptions("Mac-Address").split("" + SEP);

                        Bluetooth.pairPrinter1(header,
                                name.substring(0, name.length() - 1), footer, Ptype, order.OrderPrintNote, MacAddress[0]);
                        if (MacAddress.length > 1)
                            Bluetooth.pairPrinter1(header,
                                    name.substring(0, name.length() - 1), footer, Ptype, order.OrderPrintNote, MacAddress[1]);
                        levelDialog.dismiss();
                        break;
                    case 4:
                        // The balance is the account's total money, plus this order's detail total
                        // when the order has an id. It is sent as "bal SEP bal+Sum1"; with 100 and
                        // 40 that is "100.0" SEP "140.0".
                        Double bal = Functions.DoubleTryParse(Accounts.TotalMoney(accid).toString().replace('٫', '.'));
                        if (order.OrderId != 0)
                            bal = bal + OrdersDet.TotalMoney(accid, order.OrderId + "");
                        footer = footer.replace("Tax", " ").replace("Excluded", " ").replace("Included", " ");
                        if (Arlang)
                            footer = footer.replace("Tax", "ضريبة").replace("Included", "شامل").replace("Excluded",
                                    "غير شامل").replace("Total", "مجموع");
                        String[] address = SystemOptions.retreiveSystemOptions("Mac-Address").split("" + SEP);

                        Bluetooth.Conjestion(context, header,
                                name.substring(0, name.length() - 1), footer, Ptype, order.OrderPrintNote, bal.toString() + SEP + (bal + Sum1), address[0]);
                        if (address.length > 1)
                            Bluetooth.Conjestion(context, header,
                                    name.substring(0, name.length() - 1), footer, Ptype, order.OrderPrintNote, bal.toString() + SEP + (bal + Sum1), address[1]);
                        levelDialog.dismiss();
                        break;
                }
            }
        });

        levelDialog = b.create();
        levelDialog.show();


    }

    /**
     * Requires Bluetooth to be on and an account to be entered. Every complete row becomes an
     * IHolder. Balance and total are filled only when "Report-Cost-Preview" is "Y" for an invoice
     * and are 0 otherwise, and only the first printer address is used. Errors go to standard
     * output.
     */
    private void SendToESCPosPrinter() {
        try {
            if (!Bluetooth.isEnabled()) {
                ScreenMessages(context, NamebyIdName(context, "TurnOnBluetooth"), true);
                return;
            }

            if (txt_AccName.getText().toString().trim().equals("")) {
                ScreenMessages(context, NamebyIdName(context, "EnterAccountName"), true);
                return;
            }

            List<OrdersForm.IHolder> list = new ArrayList<OrdersForm.IHolder>();
            for (int r = 0; r < LeftLayout.getChildCount(); r++) {
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(r).getTag();

                if (!viewHolderLeft.text1.getText().toString().trim().equals("") &&
                        !viewHolderLeft.text2.getText().toString().trim().equals("") &&
                        !viewHolderLeft.text3.getText().toString().trim().equals("")) {

                    OrdersForm.IHolder id = new OrdersForm.IHolder();

                    id.ItemId = viewHolderLeft.text1.getTag().toString();
                    id.ItemString = viewHolderLeft.text1.getText().toString().trim();
                    if (EnableItemUnitEquiv) {
                        id.ItemUnit = viewHolderLeft.txt_UnitItem.getText().toString();
                    }
                    // The barcode comes from the unit equivalent whose unit matches by LIKE; if it
                    // holds several values, only the first SEP part is kept.
                    id.Barcode = MySqlGlobal.getval("Barcode", "ItemUnitEquivalent",
                            "theitemid = '" + escapeQuotes(id.ItemId) + "' and itemunit LIKE '%" + escapeQuotes(id.ItemUnit) + "%' limit 1");
                    if (id.Barcode.contains("" + SEP))
                        id.Barcode = id.Barcode.split("" + SEP)[0];
                    id.Quantity = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString().trim());
                    id.Price = viewHolderLeft.text3.getText().toString().trim();
                    // Falls back to the item id, and the result always gets the "BQ" prefix, so
                    // "123" becomes "BQ123" and an item without a barcode becomes "BQ" plus its
                    // id.
                    if (id.Barcode.trim().equals(""))
                        id.Barcode = id.ItemId;

                    id.Barcode = "BQ" + id.Barcode;

                    list.add(id);
                }
            }
            String[] address = SystemOptions.retreiveSystemOptions("Mac-Address").split("" + SEP);
            Double bal = 0.0;
            Double total = 0.0;
            if (SystemOptions.retreiveSystemOptions("Report-Cost-Preview").equals("Y") &&
                    order.OrderType.startsWith("I")) {
                String accid = Accounts.getAccountIdByAccString(txt_AccName.getText().toString());
                bal = Functions.DoubleTryParse(Accounts.TotalMoney(accid).toString().replace('٫', '.'));
                if (order.OrderId != 0)
                    bal = bal + OrdersDet.TotalMoney(accid, order.OrderId + "");
                // The total is the balance plus the on-screen order total, parsed directly with
                // Double.parseDouble.
                total = bal + Double.parseDouble(txt_TotV.getText().toString());
            }
            new ESCPosPrint().printInvoiceDirect(this,
                    txt_AccName.getText().toString(), bal, total, list, address[0]);

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Writes a right-to-left five-column PDF of the current rows to the path from pdfShare and
     * then shares it. It runs on a worker thread started by SendToPrinter.
     */
    public void CreatePdfAndShare(int which) {
        ProccedEnd = false;
        Document document = new Document();
        String FileName = "";
        String path = pdfShare.GetPath(context);
        try {
            File f = new File(path);

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(f));

            document.open();
            // Relative column widths of 2, 1, 1, 2 and 5. The cells are added in the order name,
            // barcode, quantity, price, total, and the table's run direction is right-to-left.
            PdfPTable table = new PdfPTable(new float[]{2, 1, 1, 2, 5});
            table.setWidthPercentage(100);
            table.getDefaultCell().setUseAscender(true);
            table.getDefaultCell().setUseDescender(true);

            table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);

            // Identity-H encoding with the bundled font lets iText render Arabic text.
            Font txt = FontFactory.getFont("assets/fonts/m05.ttf", "Identity-H", 16, Font.BOLD);
            PdfPCell c1 = new PdfPCell(new Phrase("اسم الحساب", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setColspan(1);

            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(txt_AccName.getText().toString(), txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setColspan(4);

            table.addCell(c1);

            // The title row says order for types 1 and 6 and sell invoice otherwise.
            c1 = new PdfPCell(new Phrase(((type == 1 || type == 6) ? "طلبية بيع" : "فاتورة بيع"), txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            c1.setColspan(5);
            table.addCell(c1);

            table.getDefaultCell().setBackgroundColor(new GrayColor(0.75f));

            c1 = new PdfPCell(new Phrase("اسم الصنف", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("الباركود", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("الكمية", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("السعر", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            table.addCell(c1);

            c1 = new PdfPCell(new Phrase("المجموع", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);
            table.addCell(c1);
            // The account row, the title row and the column headings are the three header rows, so
            // they repeat on every page.
            table.setHeaderRows(3);
            table.getDefaultCell().setBackgroundColor(GrayColor.GRAYWHITE);
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
            Font txt1 = FontFactory.getFont("assets/fonts/m05.ttf", "Identity-H", 16, Font.NORMAL);
            for (int r = 0; r < LeftLayout.getChildCount(); r++) {
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(r).getTag();

                c1 = new PdfPCell(new Phrase(viewHolderLeft.text1.getText().toString() + " " + viewHolderLeft.txt_UnitItem.getText().toString().trim(), txt1));
                c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(c1);

                // The barcode column is left empty in each row.
                c1 = new PdfPCell(new Phrase("", txt1));
                c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(c1);

                c1 = new PdfPCell(new Phrase(viewHolderLeft.text2.getText().toString(), txt1));
                c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(c1);

                c1 = new PdfPCell(new Phrase(viewHolderLeft.text3.getText().toString(), txt1));
                c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(c1);

                // The row total is recomputed from the quantity and price texts instead of being
                // read from the screen.
                Double tt = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) * Functions.DoubleTryParse(viewHolderLeft.text3.getText().toString());
                c1 = new PdfPCell(new Phrase(tt.toString(), txt1));
                c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);

                table.addCell(c1);

            }
            // two blank rows before the total
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(" ", txt1));
            table.addCell(c1);
            // The final row spans four columns for the label and takes the fifth value from the
            // on-screen total.
            c1 = new PdfPCell(new Phrase("المجموع", txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setColspan(4);

            table.addCell(c1);
            c1 = new PdfPCell(new Phrase(txt_TotV.getText().toString(), txt));
            c1.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
            c1.setHorizontalAlignment(Element.ALIGN_CENTER);
            c1.setVerticalAlignment(Element.ALIGN_CENTER);
            c1.setBackgroundColor(GrayColor.LIGHT_GRAY);

            table.addCell(c1);

            document.add(table);

        } catch (DocumentException e) {
            Log.e("PDFCreator", "DocumentException:" + e);
            ProccedEnd = true;
            return;
        } catch (IOException e) {
            FileName = e.getMessage();
            Log.e("PDFCreator", "ioException:" + e);
        } finally {
            try {
                document.close();
            } catch (Exception ex) {
                ScreenMessages(context, ex.getMessage(), true);
                Log.e("PDFCreator", "ioException:" + ex);
            }
        }
        // On a permission failure the method asks for permissions and returns; ProccedEnd stays
        // false on this path.
        if (FileName.contains("Permission denied")) {
            CheckPermissions(context, null);
            return;
        }
        // Choices 0 and 1 share through WhatsApp and choice 2 through any app; choice 1 sends the
        // file as a photo, and the others send it as a PDF.
        pdfShare.Share(context,
                path,
                which == 1 || which == 0 ? pdfShare.ShareType.WhatsApp : pdfShare.ShareType.ShareAny,
                which == 1 ? pdfShare.FileType.Photo : pdfShare.FileType.Pdf);
        ProccedEnd = true;
    }

    /**
     * Clears the account, note, total and rows and resets quantity labels; the activity stays
     * open.
     */
    public void btnBack(View view) {
        mDrawerLayout.closeDrawers();
        txt_AccName.setText("");
        txt_Note.setText("");
        txt_TotV.setText("0.0");
        LeftLayout.removeAllViews();
        RenameImgs();
    }

    /**
     * Looks for "<id>_0.png" in Items2 and then in Items. Returns null if neither file exists or
     * decoding fails, and closes the stream in every case.
     */
    public Bitmap GetItemFullImage(String itemid) {
        String full = PathItem2 + File.separator + itemid + "_0.png";
        File file = new File(full);
        if (!file.exists()) {
            full = PathItem + File.separator + itemid + "_0.png";
            file = new File(full);
        }
        if (!file.exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Holds the category button; the button's tag is the category id.
     */
    private class ViewHolderHeader {
        Button text1;
    }

    /**
     * Builds one header button per category and, when hashIds is empty, loads all items with stock
     * and sorts them into the static maps. Arlang here is only the "maps need filling" flag, true
     * exactly when hashIds was empty.
     */
    private void InflateHeader() {
        listCat = Items.getAllItemsByOrder("c_cont",
                " AND itemid != '0' AND isActive = 'Y' AND IFNULL(BARCODE,'') != '***' AND IFNULL(BARCODE,'') != 'C' OR IFNULL(BARCODE,'') = 'A' ",
                "");
        ArrayList<String> ItemList = new ArrayList<>();
        if (hashIds.isEmpty())
            ItemList = Items.getAllItemsWithQnt();
        headerLayout.removeAllViews();

        boolean Arlang = hashIds.isEmpty() ? true : false;
        for (int index = 0; index < listCat.size(); index++) {
            View child = LayoutInflater.from(this)
                    .inflate(R.layout.header_sub_pos_spec1, null);
            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.text1 = (Button) child.findViewById(R.id.header_sub_pos_btn);
            String[] line = listCat.get(index).split("" + SEP);
            viewHolderHeader.text1.setText(line[0]);
            viewHolderHeader.text1.setTag(line[1]);
            child.setTag(viewHolderHeader);
            // In one-page mode only the first button is shown, relabelled, and gets no click
            // listener, because every item is merged under the "" key.
            if (ItemOnePage) {
                if (headerLayout.getChildCount() == 0) {
                    viewHolderHeader.text1.setText("الرئيسية");
                    headerLayout.addView(child);
                }
            } else {
                headerLayout.addView(child);
            }
            if (!ItemOnePage) viewHolderHeader.text1.setOnClickListener(new Catlistener());

            ArrayList<String> tempids = new ArrayList<>();
            ArrayList<String> tempString = new ArrayList<>();
            ArrayList<String> imgspath = new ArrayList<>();
            if (Arlang) {
                if (ItemOnePage) {
                    tempids = hashIds.get("");
                    tempString = hashStrings.get("");
                    imgspath = hashPaths.get("");
                }
                if (tempids == null) {
                    tempids = new ArrayList<>();
                    tempString = new ArrayList<>();
                    imgspath = new ArrayList<>();
                }
                for (int r = 0; r < ItemList.size(); r++) {
                    // Each item line is "name SEP id SEP stock". An item belongs to a category
                    // when its id starts with the category id, so category "12" takes items "1201"
                    // and "129".
                    String[] lineItems = ItemList.get(r).split("" + SEP);
                    // Check Header Category
                    if (!lineItems[1].startsWith(line[1]))
                        continue;
                    // Check Item Qnt
                    if (itemZeroQnt == 2 && DoubleTryParse(lineItems[2]) <= 0)
                        continue;

                    tempids.add(lineItems[1]);
                    tempString.add(lineItems[0]);
                    String full = PathItem2 + File.separator + lineItems[1] + "_0.png";
                    File file = new File(full);
                    if (!file.exists()) {
                        full = PathItem + File.separator + lineItems[1] + "_0.png";
                        file = new File(full);
                    }
                    imgspath.add(full);

                    // Put into Hash ItemQnt and DBItemQnt
                    hashDBQnt.put(lineItems[1], DoubleTryParse(lineItems[2]));
                    hashValues.put(lineItems[1], "");
                    hashValuesbonus.put(lineItems[1], "");
                }
                if (ItemOnePage) {
                    hashIds.clear();
                    hashStrings.clear();
                    hashPaths.clear();
                    hashIds.put("", tempids);
                    hashStrings.put("", tempString);
                    hashPaths.put("", imgspath);
                } else {
                    hashIds.put(line[1], tempids);
                    hashStrings.put(line[1], tempString);
                    hashPaths.put(line[1], imgspath);
                }
            }
        }
        ItemList.clear();
        // Posted with a 10 ms delay so the scroll runs after the new buttons are laid out.
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.header_pos_HorizentalScroll);
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 10);
    }

    /**
     * Colours the tapped button and loads that category into the grid; the category id is the
     * button's tag.
     */
    private class Catlistener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {

            Styling.ViewBackColor(v, Color.RED, R.color.Cblue1);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String CategoryId = v.getTag().toString();
                    InflateImages(CategoryId);
                }
            });
        }
    }

    /**
     * One-page mode always uses the "" key. A key with no entry passes nulls to Load_Org.
     */
    public void InflateImages(String cat) {
        if (ItemOnePage) cat = "";
        categoryid = cat;
        adapter.Load_Org(hashIds.get(cat), hashStrings.get(cat), hashPaths.get(cat));
    }

    /**
     * Builds the column-title row using the same layout as the item rows, so the titles line up
     * with the columns; the unit column is hidden when unit equivalents are off.
     */
    private void inflateLayoutInLeftTop() {
        LinearLayout lay = (LinearLayout) findViewById(R.id.POS_LeftTopLayout);
        lay.removeAllViews();

        View child = LayoutInflater.from(this)
                .inflate(R.layout.sub_pos_left_unitequiv, null);
        viewHolderLeft = new LeftViewHolder();

        viewHolderLeft.text1 = (TextView) child.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = (TextView) child.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.bonus = (TextView) child.findViewById(R.id.sub_pos_left_bonus);
        viewHolderLeft.text3 = (TextView) child.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.txt_UnitItem = (TextView) child.findViewById(R.id.sub_pos_left_UnitEquiv);

        viewHolderLeft.text1.setText("اسم الصنف");
        viewHolderLeft.text2.setText("العدد");
        viewHolderLeft.bonus.setText("بونص");
        viewHolderLeft.text3.setText("السعر");
        viewHolderLeft.txt_UnitItem.setText("الوحدة");

        if (EnableItemUnitEquiv) {
            viewHolderLeft.txt_UnitItem.setVisibility(View.VISIBLE);
        } else {
            viewHolderLeft.txt_UnitItem.setVisibility(View.GONE);
        }

        viewHolderLeft.text1.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text2.setBackgroundResource(R.color.maroon);
        viewHolderLeft.bonus.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text3.setBackgroundResource(R.color.maroon);
        viewHolderLeft.txt_UnitItem.setBackgroundResource(R.color.maroon);
        child.setBackgroundResource(R.color.black);
        child.setTag(viewHolderLeft);
        lay.addView(child);
        Functions.OverrideFonts(context, child, 16);
    }

    /**
     * text1 shows the item name and its tag holds the item id. text2 shows the quantity, and its
     * tag is "" for rows that addQuantity may merge into. text3 shows the price, and its tag
     * carries the running value computed in addQuantity.
     */
    private class LeftViewHolder {
        TextView text1;
        TextView text2;
        TextView bonus;
        TextView text3;
        TextView txt_UnitItem;
    }

    /**
     * An empty value3 means the price is looked up with getPrice for the current account and unit;
     * otherwise value3 is shown as given. draw only reveals the splitter line on rows with a given
     * price.
     */
    private void inflateLayoutInLeft(String name, String value1, String value2,
                                     String value3, String itemstring, String othervalue3, String unitequiv, boolean draw) {
        View child = LayoutInflater.from(this)
                .inflate(R.layout.sub_pos_left_unitequiv, null);
        viewHolderLeft = new LeftViewHolder();

        viewHolderLeft.text1 = (TextView) child.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = (TextView) child.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.bonus = (TextView) child.findViewById(R.id.sub_pos_left_bonus);
        viewHolderLeft.text3 = (TextView) child.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.txt_UnitItem = (TextView) child.findViewById(R.id.sub_pos_left_UnitEquiv);
        if (EnableItemUnitEquiv) {
            viewHolderLeft.txt_UnitItem.setVisibility(View.VISIBLE);
        } else {
            viewHolderLeft.txt_UnitItem.setVisibility(View.GONE);
        }

        if (value3.equals("")) {
            viewHolderLeft.text1.setTag(name);
            viewHolderLeft.text2.setTag("");
            viewHolderLeft.text3.setTag(othervalue3);
            viewHolderLeft.text1.setText(
                    MySqlGlobal.getval("ItemString", "Items", "ItemId", name));
            viewHolderLeft.text2.setText(value1);
            viewHolderLeft.bonus.setText(value2);
            viewHolderLeft.txt_UnitItem.setText(unitequiv);

            viewHolderLeft.text3.setText(getPrice(name, unitequiv));
            child.setOnClickListener(new LeftRowOnClick());
            child.setOnLongClickListener(new LeftRowOnClick());
        } else {
            viewHolderLeft.text1.setTag(name);
            viewHolderLeft.text2.setTag(itemstring);
            viewHolderLeft.text3.setTag(othervalue3);
            viewHolderLeft.text1.setText(
                    MySqlGlobal.getval("ItemString", "Items", "ItemId", name));
            viewHolderLeft.text2.setText(value1);
            viewHolderLeft.bonus.setText(value2);
            viewHolderLeft.text3.setText(value3);
            viewHolderLeft.txt_UnitItem.setText(unitequiv);
            child.setOnClickListener(new LeftRowOnClick());
            child.setOnLongClickListener(new LeftRowOnClick());
            if (draw) {
                try {
                    child.findViewById(R.id.sub_pos_left_DownSpliter).setVisibility(View.VISIBLE);
                } catch (Exception ex) {

                }
            }
        }
        child.setTag(viewHolderLeft);
        LeftLayout.addView(child);
    }

    private class LeftRowOnClick implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            // When editing is not allowed, a row whose name background is green cannot be changed
            // by a tap.
            viewHolderLeft = (LeftViewHolder) ((LinearLayout) v).getTag();
            if (!AllowEditOrder) {
                if (((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN)
                    return;
            }
            Double dd = 0.0;
            try {
                // A tap lowers the quantity by one: 3 becomes 2.0 and its label " (2.0)". At zero
                // or below, the item's labels are blanked and the row is removed.
                dd = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) - 1;

            } catch (Exception ex) {
            }
            viewHolderLeft.text2.setText("" + dd);
            if (dd <= 0) {
                hashValues.put(viewHolderLeft.text1.getTag().toString(), "");
                hashValuesbonus.put(viewHolderLeft.text1.getTag().toString(), "");
                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.txt_UnitItem.getText().toString(), "", true);
                AnimateMe(v, viewHolderLeft.text2.getTag().toString());
                if (EnableItemUnitEquiv)
                    hashValuesUnitEquiv.put(viewHolderLeft.text1.getTag().toString() + "|" + viewHolderLeft.txt_UnitItem.getText().toString(), "");
            } else {
                hashValues.put(viewHolderLeft.text1.getTag().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")");
                hashValuesbonus.put(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.bonus.getText().toString());
                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.txt_UnitItem.getText().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")", true);
                if (EnableItemUnitEquiv)
                    hashValuesUnitEquiv.put(viewHolderLeft.text1.getTag().toString() + "|" + viewHolderLeft.txt_UnitItem.getText().toString(),
                            " (" + viewHolderLeft.text2.getText().toString() + ")");
            }
            // The total is recalculated after every change to a row.
            CalcTotal();
        }

        @Override
        public boolean onLongClick(View v) {
            viewHolderLeft = (LeftViewHolder) ((LinearLayout) v).getTag();
            hashValues.put(viewHolderLeft.text1.getTag().toString(), "");
            hashValuesbonus.put(viewHolderLeft.text1.getTag().toString(), "");
            if (EnableItemUnitEquiv)
                hashValuesUnitEquiv.put(viewHolderLeft.text1.getTag().toString() + "|" + viewHolderLeft.txt_UnitItem.getText().toString(), "");
            RenameTextImgs(viewHolderLeft.text1.getTag().toString(), viewHolderLeft.txt_UnitItem.getText().toString(), "", true);
            AnimateMe(v, viewHolderLeft.text2.getTag().toString());
            CalcTotal();
            return true;
        }

        /**
         * Slides the row 900 px to the right over 300 ms, but the view is removed from its parent
         * right after the animation starts.
         */
        private void AnimateMe(View v, String time) {
            TranslateAnimation animate = new TranslateAnimation(0, 900, 0, 0);
            animate.setDuration(Integer.parseInt(500 + "") - 200);
            v.setAnimation(animate);
            v.setVisibility(View.VISIBLE);
            animate.start();
            ((LinearLayout) v.getParent()).removeView(v);
        }
    }

    /**
     * Sums quantity times price over all rows and writes the result to the total view.
     */
    private void CalcTotal() {
        Double total = 0.0;
        for (int r = 0; r < LeftLayout.getChildCount(); r++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(r).getTag();

            Double tt = (Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString())) *
                    (Functions.DoubleTryParse(viewHolderLeft.text3.getText().toString()));

            total += tt;
        }
        ((TextView) findViewById(R.id.LeftLayout_txt_TotV)).setText(total.toString());
    }

    /**
     * Reads the number back out of a label such as " (2.0)" by removing the parentheses, using the
     * "itemId|unit" key when units are on. A missing key throws inside the try and yields 0.
     */
    public double GetQuantity(String itemid, String unitequiv) {
        try {
            if (EnableItemUnitEquiv)
                return Functions.DoubleTryParse(hashValuesUnitEquiv.get(itemid + "|" + unitequiv).replace("(", "").replace(")", ""));
            return Functions.DoubleTryParse(hashValues.get(itemid).replace("(", "").replace(")", ""));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Bonus labels have no parentheses, so the strip is a no-op; a missing key gives 0.
     */
    public double GetBonus(String itemid) {
        try {
            return Functions.DoubleTryParse(hashValuesbonus.get(itemid).replace("(", "").replace(")", ""));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Handles any request code. The "data" string is divided by 1000, so "2500" adds 2.5 of the
     * item tagged on Dummy in that item's unit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == RESULT_OK) {
            double v = 0;
            try {
                v = Functions.DoubleTryParse(data.getStringExtra("data")) / 1000;
            } catch (Exception ex) {
            }
            addQuantity(Dummy, v, 0.0, "", viewHolder.ItemUnit, false);
        }
    }

    /**
     * Adds value to the item's row, or creates a row for it. With units on and no unit given, the
     * item's default unit is used. Replace sets the quantity and bonus instead of adding to them.
     */
    public void addQuantity(View v, Double value, Double bonus, String Cost, String ItemUnit, boolean Replace) {
        viewHolder = (ViewHolder) v.getTag();
        if (EnableItemUnitEquiv && ItemUnit.isEmpty()) {
            try {
                ItemUnitEquivalent unitEquivalent = ItemUnitEquivalent.retreiveItemDef(viewHolder.ItemId);
                ItemUnit = unitEquivalent != null ? unitEquivalent.ItemUnit : ItemUnit;
            } catch (Exception ex) {

            }
        }
        boolean done = false;
        int index = 0;
        for (index = 0; index < LeftLayout.getChildCount(); index++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(index).getTag();

            // A row is merged only if it has the same item id, a text2 tag of "", and the same
            // unit when a unit is given.
            if (!viewHolderLeft.text1.getTag().toString().equals(viewHolder.ItemId))
                continue;
            if (!viewHolderLeft.text2.getTag().toString().equals(""))
                continue;
            if (ItemUnit != "" && !viewHolderLeft.txt_UnitItem.getText().toString().equals(ItemUnit))
                continue;
            done = true;
            String ssss = viewHolderLeft.text2.getText().toString();
            // A change that would take the quantity below zero is turned into 0. When value ends
            // up 0, the price is set to Cost: a row with 1 given -2 keeps 1 and takes the new
            // cost.
            if (Functions.DoubleTryParse(ssss) + value < 0)
                value = 0.0;

            if (Replace) {
                viewHolderLeft.text2.setText(value + "");
                viewHolderLeft.bonus.setText(bonus + "");
            } else {
                viewHolderLeft.text2.setText((Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) + value) + "");
                viewHolderLeft.bonus.setText((Functions.DoubleTryParse(viewHolderLeft.bonus.getText().toString()) + bonus) + "");
            }
            if (value == 0)
                viewHolderLeft.text3.setText(Cost + "");


            AddQuanToName(v, viewHolderLeft.text2.getText().toString(), viewHolderLeft.bonus.getText().toString(), viewHolderLeft.text1.getText().toString(), ItemUnit);
            break;
        }
        // index now equals the row count, so index - 1 is the last row. With no rows,
        // getChildAt(-1) returns null, the exception is caught and the tag stays "1".
        if (!done) {
            String tag = "1";
            try {
                LeftViewHolder holder = (LeftViewHolder) LeftLayout.getChildAt(index - 1).getTag();
                tag = holder.text2.getTag().toString().equals("") ? holder.text3.getTag().toString() :
                        (Functions.DoubleTryParse(holder.text3.getTag().toString()) + value) + "";

            } catch (Exception ex) {

            }
            value = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) + value < 0 ? 0.0 : value;
            // inflateLayoutInLeft leaves viewHolderLeft on the new row, which is why the next call
            // reads its values.
            inflateLayoutInLeft(viewHolder.ItemId, value.toString(), bonus.toString(), Cost, "", tag, ItemUnit, false);

            AddQuanToName(v, viewHolderLeft.text2.getText().toString(), viewHolderLeft.bonus.getText().toString(), viewHolderLeft.text1.getText().toString(), ItemUnit);
            if (usefont)
                Functions.OverrideFonts(context, LeftLayout, 16);
        }
        CalcTotal();
    }

    /**
     * Copies the row's quantity and bonus onto the grid cell and into the label maps, so later
     * grid rebinds and GetQuantity see them.
     */
    private void AddQuanToName(View v, String value, String value2, String ItemString, String ItemUnit) {
        viewHolder = (ViewHolder) v.getTag();
        viewHolder.txt_Qnt.setText("" + value);

        viewHolder.txt_bonus.setText("" + value2);

        hashValues.put(viewHolder.ItemId, " (" + value + ")");

        hashValuesbonus.put(viewHolder.ItemId, value2);
        if (EnableItemUnitEquiv) {
            hashValuesUnitEquiv.put(viewHolder.ItemId + "|" + ItemUnit, " (" + value + ")");
        }
    }

    /**
     * Opening a drawer hides the keyboard and the account panel, and the right drawer is locked
     * closed when default tables are set.
     */
    private void LoadDrawers() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.app_name,  /* nav drawer open - description for accessibility */
                R.string.app_name  /* nav drawer close - description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                hidekeyboard();
                AccLay.setVisibility(View.GONE);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        try {
            if (!DefTables.trim().equals(""))
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        } catch (Exception ex) {
            Log.i("data", ex.getMessage());
        }
    }

    /**
     * The input is "tag*note*details" split on '*', with details SEP-separated in groups of five.
     * The note and the layout tag are applied, the rows cleared and quantity labels blanked; the
     * left drawer opens when opendrawer is set.
     */
    private void LoadInvoice(String s) {
        String[] Parent = s.split("\\*");
        String[] Children = Parent[2].split("" + SEP);

        LeftLayout.setTag(Parent[0]);
        txt_Note.setText(Parent[1]);
        LeftLayout.removeAllViews();
        for (String key : hashValues.keySet()) {
            hashValues.put(key, "");
        }
        for (String key : hashValuesUnitEquiv.keySet()) {
            hashValuesUnitEquiv.put(key, "");
        }
        for (int i = 0; i < Children.length / 5; i++) {
            try {
                Children[1 + i * 5].equals(Children[1 + (i + 1) * 5]);
            } catch (Exception ex) {
            }
        }
        CalcTotal();

        String FirstId = "";
        if (listCat.size() > 0) {
            FirstId = listCat.get(listCat.size() - 1).split("" + SEP)[1];
        }
        if (opendrawer)
            mDrawerLayout.openDrawer(Gravity.START);
        if (usefont)
            Functions.OverrideFonts(context, LeftLayout, 16);

    }

    /**
     * Only the attached grid children are scanned, and the scan stops at the first cell for the
     * item. When Text is true, the cell's count is refreshed from GetQuantity.
     */
    private void RenameTextImgs(String itemid, String UnitTxt, String value, boolean Text) {
        try {
            for (int r = 0; r < recyclerView.getChildCount(); r++) {
                View v = recyclerView.getChildAt(r);
                viewHolder = (ViewHolder) v.getTag();

                if (!viewHolder.ItemId.equals(itemid)) continue;
                if (Text)
                    viewHolder.txt_Qnt.setText("" + GetQuantity(itemid, UnitTxt));

                break;
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Sets every attached grid cell's count to "0" and blanks every value in the three label maps,
     * keeping their keys.
     */
    private void RenameImgs() {
        try {
            for (int r = 0; r < recyclerView.getChildCount(); r++) {
                View v = recyclerView.getChildAt(r);
                viewHolder = (ViewHolder) v.getTag();

                viewHolder.txt_Qnt.setText("0");
            }
        } catch (Exception ex) {

        }
        Iterator iterator = hashValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            entry.setValue("");
        }
        iterator = hashValuesbonus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            entry.setValue("");
        }
        iterator = hashValuesUnitEquiv.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            entry.setValue("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Asks the runtime for a garbage collection after the activity is left.
        System.gc();
    }

    /**
     * Detaches drawable callbacks throughout a view tree and empties each ViewGroup. AdapterView
     * is not emptied, because it does not support removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Price order: first the account's last price for the item (and unit). If that is blank or
     * "0", the sell price from the account's default price list is used, or from the user's
     * MinPriceList when the account has none. For example, last price "0" with Defprc "3" reads
     * SellPrice where PriceListId is '3'.
     */
    public String getPrice(String ItemId, String UnitEquiv) {
        String WhereStr = "";
        String Cost = "";

        if (EnableItemUnitEquiv && UnitEquiv.isEmpty()) {
            try {
                ItemUnitEquivalent unitEquivalent = ItemUnitEquivalent.retreiveItemDef(ItemId);
                UnitEquiv = unitEquivalent != null ? unitEquivalent.ItemUnit : UnitEquiv;
            } catch (Exception ex) {

            }
        }

        if (!txt_AccName.getText().toString().isEmpty()) {
            if (EnableItemUnitEquiv)
                Cost = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId = '" + escapeQuotes(ItemId) +
                        "' and trim(itemunit) = '" + escapeQuotes(UnitEquiv.trim()) + "' and theAccountId = '" +
                        escapeQuotes(Accounts.getAccountIdByAccString(txt_AccName.getText().toString())) + "'");
            else
                Cost = MySqlGlobal.getval("Cost", "ItemsLastPrices",
                        "theItemId", ItemId,
                        "theAccountId", Accounts.getAccountIdByAccString(txt_AccName.getText().toString()));
        }
        // With units on and no unit known, the price-list lookup is skipped, so a last price of
        // "0" is returned as "0".
        if (Cost.equals("") || Cost.equals("0")) {// Check Item Price
            String priceListId;
            if (!txt_AccName.getText().toString().isEmpty()) {
                // quotes are doubled so a typed account name cannot break the query
                priceListId = MySqlGlobal.getval("Defprc", "accounts", "accountstring = '"
                        + txt_AccName.getText().toString().replace("'", "''") + "'");
            } else {
                priceListId = "";
            }
            if ((priceListId.equals("") || priceListId.equals("0"))
                    && !UserParameter.CurrentUser.MinPriceList.isEmpty()
                    && !UserParameter.CurrentUser.MinPriceList.equals("0")) {

                priceListId = UserParameter.CurrentUser.MinPriceList;
            }
            if (!priceListId.equals("") && !priceListId.equals("0"))
                WhereStr = " AND PriceListId = '" + escapeQuotes(priceListId) + "' ";
            if (EnableItemUnitEquiv) {
                if (!UnitEquiv.isEmpty())
                    Cost = MySqlGlobal.getval("SellPrice",
                            "ItemsPrices", "ItemId = '" + escapeQuotes(ItemId) + "' " + WhereStr +
                                    " and trim(itemunit) = '" + escapeQuotes(UnitEquiv.trim()) + "' ");
            } else
                Cost = MySqlGlobal.getval("SellPrice",
                        "ItemsPrices", "ItemId = '" + escapeQuotes(ItemId) + "' " + WhereStr);
        }

        // Any empty result is returned as "0.0".
        return Cost.isEmpty() ? "0.0" : Cost;

    }

    /**
     * Doubles each single quote so the value stays one SQL literal: it's becomes it''s. Because of
     * String.valueOf, null becomes the text "null".
     */
    private static String escapeQuotes(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
