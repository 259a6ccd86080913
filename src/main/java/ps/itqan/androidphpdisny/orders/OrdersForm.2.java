/*
 * Runs one order or invoice entry screen. onCreate reads the "Type" extra and picks one of eight
 * numeric modes: sell and buy orders, sell and buy invoices, two return invoices, and two
 * picture-driven modes. It then loads an existing order and its detail lines when an "OrderId"
 * extra is present. Fields such as order, odet, count, type and the category lists carry state
 * from this setup into the many listeners, which hand work to helpers like AddQuantityByItemId,
 * AddQntToList, EditQnt, UpdatePic and inflateLayoutInScroll. Picture modes 3 and 6 build either a
 * full-screen image browser, when the Order-FullImage option starts with "Y", or a
 * header-and-viewer layout. The account picker, total, temp-file cleanup and optional barcode
 * field are set up last.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.AccountsWatcher;
import ps.itqan.androidphpdisny.adapters.ItemsSearcher;
import ps.itqan.androidphpdisny.homepages.MainActivity;

/**
 * Activity that holds the state of the order being edited; order is its one public field, so other
 * classes can reach the Orders record in use.
 */
public class OrdersForm extends AppCompatActivity {

    /**
     * Grid inside the attached-images dialog; it is reassigned each time that dialog opens, just
     * before ScanForImages runs, so it always points at the currently open dialog.
     */
    private GridView PicsLayout;
    private LinearLayout ScrollLayout;
    private Context context;
    /**
     * Kept in a field so the single-choice listener can dismiss the dialog it belongs to; it is
     * replaced on every tap of textView1.
     */
    private AlertDialog levelDialog;
    private Spinner SpinAccName;
    private TextView Label;
    private Button btn_Print;
    /**
     * Detail lines of a loaded order; stays null for a new order, which is why the row loop checks
     * it for null before using it.
     */
    private List<OrdersDet> odet;
    private ScrollView scroller;
    /**
     * Number of rows inflated into ScrollLayout; a loaded order adds its detail-line count to it,
     * and rows past odet's size are empty lines.
     */
    private int count;
    private LinearLayout ImageAll;
    /**
     * Position in CategoriesItemsIds of the item shown in the full-image layout; the arrow buttons
     * wrap it at both ends.
     */
    private int ImgRollIdx;
    /**
     * Position in ItemImgs of the picture currently shown for the item; the up and down arrows
     * wrap it.
     */
    private int CurrentItemPicIdx;
    /**
     * Mode code set from the Type prefix: 1 OrderSell, 2 SellInvoice, 3 Invoice_Item_Viewer, 4
     * OrderBuy, 5 BuyInvoice, 6 Order_Item_Viewer, 7 ReturnSellInvoice, 8 ReturnBuyInvoice; it
     * stays 0 if no prefix matches.
     */
    private int type;
    /**
     * Parsed from the Tax-Type system option near the end of onCreate.
     */
    private int tax;
    public Orders order;
    /**
     * Set to 'O' only in the two order modes, 1 and 4; every other mode leaves the char default.
     */
    private char Ftype;
    /**
     * Running total, shown in txt_Total rounded to two decimals.
     */
    private Double Sum;
    /**
     * When true, the account is chosen from SpinAccName and the autocomplete field is hidden; when
     * false, the reverse.
     */
    private boolean SpinnSrch;
    /**
     * Read only in BuyInvoice mode; while false, a non-empty Sales-Account option fixes and locks
     * the account.
     */
    private boolean Money_Edit;
    private AutoCompleteTextView AccName;
    /**
     * Selects the barcode lookup path (unit-equivalent barcode or plain item barcode) and is
     * passed to ItemsSearcher.
     */
    private boolean EnableItemUnitEquiv;
    private TextView txt_Barcode;
    private ImageButton btn_clearbarcode;
    private LinearLayout LayBarcode;
    /**
     * Shows the barcode entry row and, for a new order, fills in the current user's DefMoneyBox
     * account.
     */
    private boolean Invoice_Barcode;
    private boolean Loading;
    /**
     * CategoriesIds and CategoriesNames are parallel lists: entry i of one belongs with entry i of
     * the other, and lookups go by indexOf on the name.
     */
    private List<String> CategoriesIds;
    /**
     * CategoriesItemsIds and CategoriesItemsNames are parallel in the same way; handlers find the
     * shown item by looking up the label text in the names list.
     */
    private List<String> CategoriesItemsIds;
    private List<String> CategoriesItemsNames;
    private List<String> CategoriesNames;
    /**
     * File paths of the pictures of the item currently shown, cycled by the image up and down
     * arrows.
     */
    private List<String> ItemImgs;
    private ItemsSearcher ItemsNamesAdapter;
    /**
     * Quantity entered per item id in full-image mode. The plus, tap and minus handlers unbox
     * get(itmid), so every id of the shown category must already have an entry.
     */
    private HashMap<String, Double> ItemsQuantHashMap;
    private LinearLayout LayoutQuanName;
    private LinearLayout headerLayout;
    private TextView txt_ImageName;
    private TextView txt_ItemQ;
    private TextView txt_Total;
    /**
     * Last account text accepted in the full-image ChangeUser dialog.
     */
    String accname;

    /**
     * Setup order matters here. Views are bound first, then the mode is chosen, then an existing
     * order is loaded, then the picture layouts are built, then rows are inflated. Listeners
     * created early read fields such as order and CategoriesItemsNames only when the user acts,
     * after the later steps have filled them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_form);
        context = this;
        AccName = findViewById(R.id.Order_Form_AccName);
        SpinAccName = findViewById(R.id.Order_Form_AccName_Spinner);
        Label = (TextView) findViewById(R.id.Order_Form_label);
        txt_Total = (TextView) findViewById(R.id.Order_totalAll);
        btn_Print = (Button) findViewById(R.id.Order_Form_btn_Print);
        ImageAll = (LinearLayout) findViewById(R.id.OItemsViewer_ImagesLayout_All);
        ScrollLayout = (LinearLayout) findViewById(R.id.LScroll_OrderForm);
        scroller = (ScrollView) findViewById(R.id.Order_ScrollView);
        btn_clearbarcode = findViewById(R.id.btn_clearbarcode);
        LayBarcode = findViewById(R.id.Lay_Barcode);
        // The field is typed TextView, but the layout view is an EditText, so the cast only
        // narrows what is assigned.
        txt_Barcode = (EditText) findViewById(R.id.txt_Barcode);
        // The clear button starts hidden and is toggled by the barcode watcher as text appears or
        // goes.
        btn_clearbarcode.setVisibility(View.GONE);


        (findViewById(R.id.textView1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices pass the account name on, so the tap is ignored while AccName is
                // empty.
                if (AccName.getText().toString().isEmpty()) return;
                // Positions 0 and 1 of this array match the two switch cases in the listener
                // below.
                final CharSequence[] items = {"سند قبض", "كشف حساب"};
                AlertDialog.Builder AD = new AlertDialog.Builder(context);
                // -1 opens the list with no item pre-checked, so any tap on a choice fires the
                // listener.
                AD.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Bundle bundle = new Bundle();
                                // The chosen form receives the account name under PaymentAccName,
                                // the same key this form reads into AccName on start.
                                bundle.putString("PaymentAccName", AccName.getText().toString());
                                switch (i) {
                                    case 0:
                                        MainActivity.ChooseForm(OrdersForm.this, "سند قبض", bundle);
                                        break;
                                    case 1:
                                        MainActivity.ChooseForm(OrdersForm.this, "AccountMoney", bundle);
                                        break;
                                }
                                // Dismissed only after a choice; an index outside 0 and 1 just
                                // closes the dialog.
                                levelDialog.dismiss();
                            }
                        }
                );
                levelDialog = AD.create();
                levelDialog.show();

            }
        });
        txt_Barcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible exactly while the field holds text.
                if (s.toString().isEmpty()) {
                    btn_clearbarcode.setVisibility(View.GONE);
                } else {
                    btn_clearbarcode.setVisibility(View.VISIBLE);

                }
                // Clearing the field with setText("") re-enters this watcher, which stops here on
                // the empty text.
                if (s.toString().isEmpty()) return;
                // Nothing is looked up until the text contains a newline, meaning the code was
                // ended with Enter. For example, "123" returns here, while "123\n" goes on.
                if (!s.toString().contains("\n")) return;
                // trim drops the trailing newline before the digits are normalized by
                // Functions.ArrabicNumbersProblem.
                String text = Functions.ArrabicNumbersProblem(s.toString().trim());
                boolean Enabled = txt_Barcode.isEnabled();
                // The field is disabled around AddQuantityByItemId below, so a change event that
                // arrives during that call is dropped here.
                if (!Enabled) return;
                // Input that was only whitespace and a newline trims to empty; focus is restored
                // for the next scan.
                if (text.equals("")) {
                    txt_Barcode.setFocusableInTouchMode(true);
                    txt_Barcode.requestFocus();
                } else {
                    String theItemId = "";
                    ItemUnitEquivalent item = null;
                    // In unit-equivalent mode the full ItemUnitEquivalent match is kept and passed
                    // along; in the plain path item stays null.
                    if (EnableItemUnitEquiv) {
                        item = ItemUnitEquivalent.retreiveItemBarcode(text);
                        theItemId = item.theItemId;
                    } else {
                        theItemId = Items.getItemIdByBarcode(text);
                    }
                    // An empty id means the barcode matched no item. The field is cleared, the
                    // message is shown, and focus returns so the next scan starts fresh.
                    if (theItemId.trim().equals("")) {
                        Functions.ScreenMessages(OrdersForm.this, "الادخال غير صحيح", true);
                        txt_Barcode.setText("");
                        txt_Barcode.setFocusableInTouchMode(true);
                        txt_Barcode.requestFocus();
                    } else {
                        // Disable, add, re-enable: while AddQuantityByItemId runs, further text
                        // events are ignored by the isEnabled check above.
                        txt_Barcode.setEnabled(false);
                        AddQuantityByItemId(theItemId, item);
                        txt_Barcode.setEnabled(true);
                        txt_Barcode.setFocusableInTouchMode(true);
                        txt_Barcode.requestFocus();

                    }

                }
            }
        });

        // Read once here and used only by the BuyInvoice branch below.
        String SalesAccount = SystemOptions.retreiveSystemOptions("Sales-Account");

        // Order actions menu anchored on the title label and opened by a long press on it.
        final PopupMenu OrderInfoMenu = new PopupMenu(context, (TextView) findViewById(R.id.Order_Form_label));
        // Menu titles come from Functions.NamebyIdName, and the click listener matches them by
        // calling it again with the same key, so each key must give a distinct title.
        OrderInfoMenu.getMenu().add(Functions.NamebyIdName(context, "Note"));
        OrderInfoMenu.getMenu().add(Functions.NamebyIdName(context, "ManualNo"));
        OrderInfoMenu.getMenu().add(Functions.NamebyIdName(context, "Delete"));
        OrderInfoMenu.getMenu().add(Functions.NamebyIdName(context, "Store"));

        ((TextView) findViewById(R.id.Order_Form_label)).setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OrderInfoMenu.show();

                return false;
            }
        });
        OrderInfoMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getTitle().toString().equals(Functions.NamebyIdName(context, "Note"))) {
                    // ShowNote(true) serves the Note entry and ShowNote(false) serves ManualNo.
                    ShowNote(true);
                } else if (item.getTitle().toString().equals(Functions.NamebyIdName(context, "ManualNo"))) {
                    ShowNote(false);
                } else if (item.getTitle().toString().equals(Functions.NamebyIdName(context, "Delete"))) {
                    // An OrderId of 0 means the order was never stored, so Delete just leaves the
                    // screen without asking.
                    if (order.OrderId == 0) {
                        onBackPressed();
                    } else {
                        // Confirmation dialog: OK is tinted red and deletes, Cancel is tinted
                        // green and only closes the dialog.
                        final Dialog DelDialog = new Dialog(context);
                        DelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        DelDialog.setCancelable(true);
                        DelDialog.setContentView(R.layout.dialog_yes_no);
                        DelDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        ((TextView) DelDialog.findViewById(R.id.Dialog_Text)).setText(Functions.NamebyIdName(context, "DeleteConfirm"));
                        ((Button) DelDialog.findViewById(R.id.Dialog_BtnOK)).setBackgroundResource(R.color.Cred);
                        ((Button) DelDialog.findViewById(R.id.Dialog_BtnOK)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Header, detail lines and attached images are all removed by the
                                // same order id before the screen closes.
                                Orders.Delete("" + order.OrderId);
                                OrdersDet.Delete("" + order.OrderId);
                                ClearOrderImages("" + order.OrderId);
                                DelDialog.dismiss();
                                onBackPressed();
                            }
                        });
                        ((Button) DelDialog.findViewById(R.id.Dialog_BtnCancel)).setBackgroundResource(R.color.Cgreen);
                        ((Button) DelDialog.findViewById(R.id.Dialog_BtnCancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DelDialog.dismiss();
                            }
                        });
                        DelDialog.show();

                    }
                } else if (item.getTitle().toString().equals(Functions.NamebyIdName(context, "Store"))) {

                    // The Store entry opens showSpinnerDialog.
                    showSpinnerDialog();
                }
                return false;
            }
        });
        // Registers btn_Print so a long press on it raises the activity's context-menu callbacks.
        registerForContextMenu(btn_Print);

        // Starts as an empty record; retreiveOrder overwrites it below when an OrderId extra is
        // given.
        order = new Orders();

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras with a Type string, since the startsWith chain
        // below needs it non-null.
        String FormOpened = bundle.getString("Type");
        // True only in modes 2 and 3; it is passed to ItemsSearcher when the adapter is built.
        boolean searchItem = false;

        try {
            // Any failure reading PaymentAccName is swallowed, leaving the field unchanged.
            AccName.setText(getIntent().getExtras().getString("PaymentAccName"));
        } catch (Exception e) {
        }
        // Prefix tests run in order and the first match wins. "ReturnSellInvoice" does not start
        // with "SellInvoice", so it falls through to mode 7.
        if (FormOpened.startsWith("OrderSell")) {
            type = 1;

            Ftype = 'O';
            Label.setText(Functions.NamebyIdName(context, "SellOrder"));
        } else if (FormOpened.startsWith("SellInvoice")) {
            type = 2;

            searchItem = true;
            Label.setText(Functions.NamebyIdName(context, "SellInvoice"));
        } else if (FormOpened.startsWith("Invoice_Item_Viewer")) {
            type = 3;

            searchItem = true;
            Label.setText(Functions.NamebyIdName(context, "SellInvoiceByPicture"));
            ImageAll.setVisibility(View.VISIBLE);
        } else if (FormOpened.startsWith("OrderBuy")) {
            type = 4;

            Ftype = 'O';
            Label.setText(Functions.NamebyIdName(context, "BuyOrder"));
        } else if (FormOpened.startsWith("BuyInvoice")) {
            type = 5;

            Label.setText(Functions.NamebyIdName(context, "BuyInvoice"));
            // Nested if without braces: only when Money_Edit is false and Sales-Account is set is
            // the account filled and locked. A lookup failure leaves the field editable.
            if (!Money_Edit)
                if (!SalesAccount.isEmpty()) {
                    try {
                        AccName.setText(Accounts.getAccountString(SalesAccount));
                        AccName.setEnabled(false);
                    } catch (Exception e) {
                    }

                }
        } else if (FormOpened.startsWith("Order_Item_Viewer")) {
            type = 6;

            Label.setText(Functions.NamebyIdName(context, "SellOrderByPicture"));
            ImageAll.setVisibility(View.VISIBLE);
        } else if (FormOpened.startsWith("ReturnSellInvoice")) {
            type = 7;

            Label.setText(Functions.NamebyIdName(context, "ReturnSellInvoice"));
        } else if (FormOpened.startsWith("ReturnBuyInvoice")) {
            type = 8;

            Label.setText(Functions.NamebyIdName(context, "ReturnBuyInvoice"));
        }
        // Built after the mode switch so searchItem already reflects the chosen mode.
        this.ItemsNamesAdapter = new ItemsSearcher(context, R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text, searchItem, EnableItemUnitEquiv);


        // Loading an existing order: header first, then its lines by the header's id, then the
        // account text, and the row count grows by the number of lines.
        if (bundle.getString("OrderId") != null) {
            order.retreiveOrder(bundle.getString("OrderId"));
            odet = OrdersDet.retreiveAllByOrderId("" + order.OrderId);
            AccName.setText(Accounts.getAccountString(order.theAccountId));
            // For example, an order with 3 lines adds 3 to count, and the first 3 rows are later
            // filled from odet.
            this.count += this.odet.size();
            setFormType(1);
        }
        // Uses the non-short-circuit | on two booleans, which is true for either picture mode.
        if (type == 3 | type == 6) {
            headerLayout = findViewById(R.id.header_pos_Scroll);
            txt_ItemQ = findViewById(R.id.OItemsViewer_ImageQuant);
            txt_ImageName = findViewById(R.id.OItemsViewer_ImageName);
            LayoutQuanName = findViewById(R.id.OItemViewer_LayoutNamesQuantity);
            // The leading "Y" turns on the full-image layout; a part after "-" is read later to
            // hide header views in landscape.
            String FullImage = SystemOptions.retreiveSystemOptions("Order-FullImage");

            if (FullImage.startsWith("Y")) {
                (findViewById(R.id.OItemsViewer_ImagesLayout_All)).setVisibility(View.GONE);
                final ImageButton btn_ChangeCat = (ImageButton) findViewById(R.id.FullImageLayoutCat);

                ItemsQuantHashMap = new HashMap<>();
                ItemImgs = new ArrayList<>();
                final PopupMenu MenuCat = new PopupMenu(context, btn_ChangeCat);
                // Each category string holds the name and the id joined by AndVars.SEPAMB; part 0
                // is the name and part 1 is the id.
                ArrayList<String> Cats = Items.GetAllCategories(false);
                // Existing lists are kept and appended to rather than replaced.
                if (CategoriesNames == null) CategoriesNames = new ArrayList<>();
                if (CategoriesIds == null) CategoriesIds = new ArrayList<>();

                for (String one : Cats) {
                    CategoriesNames.add(one.split(AndVars.SEPAMB)[0]);
                    CategoriesIds.add(one.split(AndVars.SEPAMB)[1]);
                    MenuCat.getMenu().add(one.split(AndVars.SEPAMB)[0]);
                }

                btn_ChangeCat.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no categories the menu would be empty, so it is not shown.
                        if (CategoriesNames.size() <= 0) return;
                        MenuCat.show();
                    }
                });
                MenuCat.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The category is found by its title. If two categories share a name,
                        // indexOf always resolves to the first one's id.
                        int Idx = CategoriesNames.indexOf(menuItem.getTitle());
                        // The chosen category id is stored as the button's tag, and the roll index
                        // goes back to the first item before the items are reloaded.
                        btn_ChangeCat.setTag(CategoriesIds.get(Idx));
                        ImgRollIdx = 0;
                        GetCatItemsDetails();
                        return false;
                    }
                });
                final ImageButton optButton = (ImageButton) findViewById(R.id.FullImageLayoutOpt);
                final PopupMenu MenuOpt = new PopupMenu(context, optButton);
                optButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MenuOpt.show();
                    }
                });
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "ChangeUser"));
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "Save"));
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "Print"));
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "AttachedImages"));
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "Note"));
                MenuOpt.getMenu().add(Functions.NamebyIdName(context, "ManualNo"));

                MenuOpt.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Titles are trimmed before being compared with the NamebyIdName text.
                        if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "ChangeUser"))) {
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCancelable(true);
                            dialog.setContentView(R.layout.dialog_autocomplete);
                            ((TextView) dialog.findViewById(R.id.textView1)).setText(Functions.NamebyIdName(context, "EnterAccountName"));
                            final AutoCompleteTextView Acc = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_ِAutoComplete_txt);
                            Acc.setText(AccName.getText().toString());
                            Acc.selectAll();
                            Acc.setAdapter(new AccountsSearcher(OrdersForm.this, R.layout.my_custom_dropdown));
                            Acc.setTag(Label.getText());
                            dialog.show();
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            ((Button) dialog.findViewById(R.id.dialog_Done)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AutoCompleteTextView Acc = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_ِAutoComplete_txt);
                                    // An empty id means the text is not a known account; the
                                    // dialog stays open with its text selected so it can be
                                    // retyped.
                                    String accid = Accounts.getAccountIdByAccString(Acc.getText().toString());
                                    if (accid.isEmpty()) {
                                        Acc.selectAll();
                                        Toast.makeText(context, Functions.NamebyIdName(context, "EnterAccountName"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        AccName.setEnabled(false);
                                        AccName.setText(Acc.getText().toString());
                                        AccName.setEnabled(true);
                                        // Stored only after the account lookup succeeds.
                                        accname = Acc.getText().toString();
                                        dialog.dismiss();
                                    }
                                }
                            });

                        } else if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "Save"))) {
                            // Save and Print are called here with null as their argument.
                            Save(null);
                        } else if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "Print"))) {
                            Print(null);
                        } else if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "AttachedImages"))) {
                            final Dialog PicDialog = new Dialog(context);
                            PicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            PicDialog.setCancelable(true);
                            PicDialog.setContentView(R.layout.dialog_imageviewer);
                            PicDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                            // Assigned before ScanForImages runs, so the scan fills this dialog's
                            // grid.
                            PicsLayout = PicDialog.findViewById(R.id.ImageViewerAllPic);
                            PicDialog.show();
                            ScanForImages();
                            ((Button) PicDialog.findViewById(R.id.ImageViewerClose)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PicDialog.dismiss();
                                }
                            });
                            ((Button) PicDialog.findViewById(R.id.ImageViewerAdd)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera result returns to this activity tagged with
                                    // request code 1888.
                                    startActivityForResult(intent, 1888);
                                }
                            });
                        } else if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "Note"))) {
                            ShowNote(true);
                        } else if (menuItem.getTitle().toString().trim().equals(Functions.NamebyIdName(context, "ManualNo"))) {
                            ShowNote(false);
                        }
                        return false;
                    }
                });
                // With no categories the tag stays unset, and GetCatItemsDetails still runs once.
                if (CategoriesNames.size() > 0) {
                    btn_ChangeCat.setTag(CategoriesIds.get(0));
                }
                GetCatItemsDetails();
                ((ImageButton) findViewById(R.id.FullImageLayoutArrowRight)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The right arrow steps backwards and wraps. With 5 items, index 0 becomes
                        // -1 and then 4.
                        if (CategoriesItemsNames.size() == 0) return;
                        ImgRollIdx--;
                        if (ImgRollIdx < 0) ImgRollIdx = CategoriesItemsIds.size() - 1;
                        UpdatePic();
                        ((ImageButton) findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(false);
                        ((ImageButton) findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageButton) findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(true);
                                ((ImageButton) findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(true);
                            }
                        }, 300);  // <- set the desired delay in milliseconds

                    }
                });

                ((ImageButton) findViewById(R.id.FullImageLayoutArrowLeft)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        // The left arrow steps forwards and wraps. With 5 items, index 4 becomes 5
                        // and then 0.
                        ImgRollIdx++;
                        if (ImgRollIdx > CategoriesItemsIds.size() - 1) ImgRollIdx = 0;
                        UpdatePic();
                        ((ImageButton) findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(false);
                        ((ImageButton) findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(false);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageButton) findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(true);
                                ((ImageButton) findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(true);
                            }
                        }, 300);  // <- set the desired delay in milliseconds
                    }
                });
                ((ImageView) findViewById(R.id.FullImageLayoutImage)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        // The shown item is found by matching the label text in
                        // CategoriesItemsNames, so the label must hold the exact item name.
                        int Idx = CategoriesItemsNames.indexOf(((TextView) findViewById(R.id.FullImageLayoutLabel)).getText());
                        String itmid = CategoriesItemsIds.get(Idx);
                        // A tap adds one, for example 2.0 to 3.0, and AddQntToList receives the
                        // new total rather than the increment.
                        ItemsQuantHashMap.put(itmid, ItemsQuantHashMap.get(itmid) + 1);
                        ((TextView) findViewById(R.id.FullImageLayoutQnt)).setText(ItemsQuantHashMap.get(itmid) + "");
                        AddQntToList(itmid, CategoriesItemsNames.get(Idx), ItemsQuantHashMap.get(itmid));
                    }
                });
                ((ImageView) findViewById(R.id.FullImageLayoutImage)).setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return false;
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCancelable(true);
                        dialog.setContentView(R.layout.dialog_textbox);
                        // The dialog opens prefilled with the quantity currently displayed, and
                        // the text is selected so typing replaces it.
                        String qnttxt = ((TextView) findViewById(R.id.FullImageLayoutQnt)).getText().toString();
                        ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).setText(qnttxt);
                        ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).selectAll();
                        dialog.show();
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        ((Button) dialog.findViewById(R.id.dialog_Done)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                EditText qnt = (EditText) dialog.findViewById(R.id.dialog_txt_Quantity);
                                double Qnt = 0;
                                try {
                                    // Text that cannot be parsed leaves Qnt at 0, and negative
                                    // values are raised to 0.
                                    Qnt = Functions.DoubleTryParse(qnt.getText().toString());
                                } catch (Exception ex) {
                                }
                                if (Qnt < 0) Qnt = 0;

                                double OldQnt = 0;
                                try {
                                    OldQnt = Functions.DoubleTryParse(((TextView) findViewById(R.id.FullImageLayoutQnt)).getText().toString());
                                } catch (Exception ex) {
                                }
                                // An unchanged quantity skips the list update and the success
                                // toast.
                                if (Qnt == OldQnt) return;
                                int Idx = CategoriesItemsNames.indexOf(((TextView) findViewById(R.id.FullImageLayoutLabel)).getText().toString());
                                // An old quantity of 0 means the item has no line yet, so a line
                                // is added. Otherwise the line is edited; for example, shown 2 and
                                // entered 5 gives EditQnt(id, 5, 2).
                                if (OldQnt == 0) {
                                    AddQntToList(CategoriesItemsIds.get(Idx), CategoriesItemsNames.get(Idx), Qnt);
                                } else {
                                    EditQnt(CategoriesItemsIds.get(Idx), Qnt, OldQnt);
                                }
                                // The map is updated after the list so the next edit sees the new
                                // value as its old quantity.
                                ItemsQuantHashMap.put(CategoriesItemsIds.get(Idx), Qnt);
                                UpdatePic();
                                Toast.makeText(context, Functions.NamebyIdName(context, "SuccessAlert"), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return false;
                    }
                });

                ((ImageButton) findViewById(R.id.FullImageLayoutQntPlus)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        int Idx = CategoriesItemsNames.indexOf(((TextView) findViewById(R.id.FullImageLayoutLabel)).getText());
                        String itmid = CategoriesItemsIds.get(Idx);
                        // Same steps as tapping the image: add one and pass the new total to
                        // AddQntToList.
                        ItemsQuantHashMap.put(itmid, ItemsQuantHashMap.get(itmid) + 1);
                        ((TextView) findViewById(R.id.FullImageLayoutQnt)).setText(ItemsQuantHashMap.get(itmid) + "");
                        AddQntToList(itmid, CategoriesItemsNames.get(Idx), ItemsQuantHashMap.get(itmid));
                    }
                });
                ((ImageButton) findViewById(R.id.FullImageLayoutQntMinus)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        int Idx = CategoriesItemsNames.indexOf(((TextView) findViewById(R.id.FullImageLayoutLabel)).getText());
                        String itmid = CategoriesItemsIds.get(Idx);
                        double Qnt = ItemsQuantHashMap.get(itmid);
                        // Quantity cannot go below zero; at 0 the tap does nothing.
                        if (Qnt == 0) return;
                        // Goes through EditQnt with new and old values, for example 3 becomes
                        // EditQnt(id, 2.0, 3.0).
                        EditQnt(itmid, Qnt - 1, Qnt);
                        ItemsQuantHashMap.put(itmid, Qnt - 1);
                        UpdatePic();
                    }
                });

                ((ImageButton) findViewById(R.id.FullImageLayoutQntMinus)).setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return false;
                        int Idx = CategoriesItemsNames.indexOf(((TextView) findViewById(R.id.FullImageLayoutLabel)).getText());
                        String itmid = CategoriesItemsIds.get(Idx);
                        double Qnt = ItemsQuantHashMap.get(itmid);
                        // A long press on minus sets the item to zero in one step, passing the old
                        // quantity so EditQnt can adjust.
                        EditQnt(itmid, 0.0, Qnt);
                        ItemsQuantHashMap.put(itmid, 0.0);
                        UpdatePic();
                        return false;
                    }
                });
                ((ImageButton) findViewById(R.id.FullImageLayoutImgArrowDown)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        // With one picture or none there is nothing to cycle.
                        if (ItemImgs.size() <= 1) return;
                        CurrentItemPicIdx++;
                        // Wraps forwards; with 3 pictures, index 2 becomes 0.
                        if (CurrentItemPicIdx > ItemImgs.size() - 1) CurrentItemPicIdx = 0;
                        File file = new File(ItemImgs.get(CurrentItemPicIdx));
                        // A missing file is skipped, and the previous picture stays on screen.
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            ((ImageView) findViewById(R.id.FullImageLayoutImage)).setImageBitmap(myBitmap);
                        }
                    }
                });
                ((ImageButton) findViewById(R.id.FullImageLayoutImgArrowUp)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CategoriesItemsNames.size() == 0) return;
                        if (ItemImgs.size() <= 1) return;
                        CurrentItemPicIdx--;
                        // Wraps backwards; with 3 pictures, index 0 becomes 2.
                        if (CurrentItemPicIdx < 0) CurrentItemPicIdx = ItemImgs.size() - 1;
                        File file = new File(ItemImgs.get(CurrentItemPicIdx));
                        if (file.exists()) {
                            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            ((ImageView) findViewById(R.id.FullImageLayoutImage)).setImageBitmap(myBitmap);
                        }
                    }
                });
                // Landscape shows the full-image browser and hides the header and row list;
                // portrait does the opposite.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((LinearLayout) findViewById(R.id.FullImageLayout)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.OrderHeaderLayout)).setVisibility(View.GONE);
                    ((ScrollView) findViewById(R.id.Order_ScrollView)).setVisibility(View.GONE);
                    // The part after "-" hides more views: "Y-0" hides the title and the total,
                    // "Y-1" hides only the title, and any other value hides nothing.
                    if (SystemOptions.retreiveSystemOptions("Order-FullImage").contains("-")) {
                        switch (SystemOptions.retreiveSystemOptions("Order-FullImage").split("-")[1]) {
                            case "0":
                                ((TextView) findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.Order_Form_Total)).setVisibility(View.GONE);
                                break;
                            case "1":
                                ((TextView) findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                                break;
                        }
                    }
                } else {
                    ((LinearLayout) findViewById(R.id.FullImageLayout)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.OrderHeaderLayout)).setVisibility(View.VISIBLE);
                    ((ScrollView) findViewById(R.id.Order_ScrollView)).setVisibility(View.VISIBLE);
                }

            } else {
                // Non-full-image picture mode: the header is built, tagged with its last child's
                // tag, and that child's images are shown. Any exception, such as an empty header
                // giving a null child, is swallowed and the viewer stays empty.
                try {
                    ImageHeader();
                    headerLayout.setTag(headerLayout.getChildAt(headerLayout.getChildCount() - 1).getTag().toString());
                    getImages();
                    ImageViewer(headerLayout.getChildAt(headerLayout.getChildCount() - 1).getTag().toString());
                } catch (Exception ex) {
                }
            }
        }
        // Applied to the content root after the mode-specific views are in place.
        Functions.OverrideFonts(context, findViewById(android.R.id.content));

        // Every empty line after the first one is inflated hidden
        boolean firstone = true;
        // For example, with count 5 and 3 loaded lines, rows 0 to 2 show those lines, row 3 is a
        // visible empty line, and row 4 is inflated invisible.
        for (int i1 = 0; i1 < this.count; i1++) {

            if (this.odet != null && i1 < this.odet.size()) {
                inflateLayoutInScroll(i1, false);
            } else {
                inflateLayoutInScroll(i1, false);
                if (!firstone) {
                    // INVISIBLE rather than GONE, so the hidden rows still take up their space in
                    // the scroll list.
                    ScrollLayout.getChildAt(i1).setVisibility(View.INVISIBLE);
                }
                firstone = false;
            }


        }
        // Runs after the rows exist, so the per-item quantities and the shown picture can reflect
        // loaded lines.
        if ((type == 3 | type == 6) && SystemOptions.retreiveSystemOptions("Order-FullImage").startsWith("Y")) {
            UpdateQntForFullImages();
            UpdatePic();
        }

        // Read after the rows are built.
        tax = Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Tax-Type"));
        AccountsSearcher ordersSearcher = new AccountsSearcher(this, R.layout.my_custom_dropdown);
        // Spinner path: the entry whose text equals the order's account string is selected. If
        // none matches, the spinner keeps its default selection.
        if (SpinnSrch) {
            AccName.setVisibility(View.GONE);
            SpinAccName.setVisibility(View.VISIBLE);
            SpinAccName.setAdapter(ordersSearcher);
            String AccString = Accounts.getAccountString(order.theAccountId);

            for (int i1 = 0; i1 < SpinAccName.getCount(); i1++) {
                if (SpinAccName.getItemAtPosition(i1).equals(AccString)) {
                    SpinAccName.setSelection(i1);
                    break;
                }
            }

        } else {
            // Autocomplete path: one AccountsWatcher serves as both the item-click and the
            // text-change listener, and the tag carries the form's title text.
            AccName.setAdapter(ordersSearcher);
            AccName.setVisibility(View.VISIBLE);
            AccName.setTag(Label.getText());
            AccountsWatcher accountsWatcher = new AccountsWatcher(this.AccName, this.context);
            AccName.setOnItemClickListener(accountsWatcher);
            AccName.addTextChangedListener(accountsWatcher);
            SpinAccName.setVisibility(View.GONE);
        }


        // The total is shown rounded to two decimals.
        txt_Total.setText("" + Functions.DoubleFormat(this.Sum, 2));

        // Temporary files under the app's external Pictures/Orders/TmpFiles are cleared each time
        // the form opens.
        String destFinPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders" + File.separator + "TmpFiles";
        File Srcfile = new File(destFinPath);
        if (Srcfile.isDirectory()) {
            File[] files = Srcfile.listFiles();
            // Files are deleted before the folder, since File.delete does not remove a directory
            // that still has entries.
            for (File f : files) {
                f.delete();
            }
            Srcfile.delete();
        }
        if (Invoice_Barcode) {
            LayBarcode.setVisibility(View.VISIBLE);
            // Only a new order gets the default account; a loaded order keeps its own.
            if (bundle.getString("OrderId") == null) {
                AccName.setText(Accounts.getAccountString(UserParameter.CurrentUser.DefMoneyBox));
            }
            // Focus goes to the barcode field so the first scan lands there.
            txt_Barcode.requestFocus();
        } else {
            LayBarcode.setVisibility(View.GONE);
        }

        // Cleared as the final setup step, after all views and listeners are in place.
        Loading = false;
        // Permissions are checked last, with null as the second argument.
        Functions.CheckPermissions(this, null);
    }

}
