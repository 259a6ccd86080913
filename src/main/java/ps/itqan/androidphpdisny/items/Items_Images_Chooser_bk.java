/*
 * Runs a touch ordering screen for tables. The right drawer lists tables fetched over the shared
 * socket in AndVars.DSocket, the center shows item tiles grouped by category, and the left drawer
 * holds the order rows of the selected table. A tile tap goes through CenterImagelistener into
 * addQuantity, which merges into or creates LeftLayout rows, updates the tile caption through
 * hashValues and recomputes the total. btnSave packs the rows and the hashCanceledItems log into
 * one "*"-separated record and sends it as "Set…", or, when AndVars.NewSync is on, queues it in
 * AndVars.Requests under "Save", where GetInvoice reads it back for the same table. The header
 * label txt_Sub_Right_Header carries the selected table id in its tag and marks a selection by its
 * background colour, and most actions check it first; onCreate must run InflateHeader before
 * InflateImages because the per-category maps and listCat are filled there.
 */
package ps.itqan.androidphpdisny.items;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsCollecting;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.adapters.AccountsListAdapterDialog;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

/**
 * Most state lives in view tags and in the shared holder fields viewHolderLeft, viewHolderRight
 * and viewHolder, which every loop and every inflate call reassigns. After any of them the field
 * points at the last row visited or the row just built, and later code such as addQuantity relies
 * on that.
 */
@SuppressWarnings({"deprecation"})
public class Items_Images_Chooser_bk extends Activity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout RightLayout;
    private LinearLayout LeftLayout;
    private LinearLayout centerLayout;
    private LinearLayout headerLayout;
    private Button btnCost, btnGarson;
    private TextView txt_Sub_Right_Header, txt_Sub_Right_Header1, txt_Sub_Right_Header2, txt_tablename,
            txt_TotV;
    private EditText txt_Note;
    private ImageView btnBack;
    // The context
    private Context context;

    // Keeps the search dialog opened by OpenSearcher.
    private AlertDialog myalertDialog = null;
    private LeftViewHolder viewHolderLeft;
    private RightViewHolder viewHolderRight;
    private ViewHolderHeader viewHolderHeader;
    // count holds the number of items in the category on screen. TableClickedColor holds the
    // background colour of the tile last passed to TableClick, which btnSave and IsNew test.
    private int count = 1, TableClickedColor;
    private ViewHolder viewHolder;
    // Dummy keeps the item tile that waits for the quantity dialog (request 1), so
    // onActivityResult knows which item to add to. clickedImg keeps the tile whose details dialog
    // is open, for dialog_AddOneItem and dialog_MinOneItem.
    private View Dummy, clickedImg = null;
    // The last tile that TableClick actually selected; ChooseDefTable copies its text into
    // txt_tablename.
    private TextView clickedTable = null;
    // Each flag is read once from SystemOptions when this object is built, by comparing the stored
    // option with "Y". A changed option only affects a new instance of the screen.
    private boolean ImgPreview = SystemOptions.retreiveSystemOptions("Item-Chooser-Preview").equals("Y"),
            TextHide = SystemOptions.retreiveSystemOptions("Item-Chooser-Text-Hide").equals("Y"),
            AllowEditOrder = SystemOptions.retreiveSystemOptions("Item-Chooser-Allow-Edit").equals("Y"),
            SepItems = SystemOptions.retreiveSystemOptions("Sep-Items").equals("Y");
    // hash, hashIds and hashStrings are keyed by category id and hold, index for index, the tile
    // bitmap, the item id and the item name of that category. InflateHeader fills them once and
    // InflateImages reads them.
    private HashMap<String, ArrayList<Bitmap>> hash = new HashMap<String, ArrayList<Bitmap>>();
    private HashMap<String, ArrayList<String>> hashIds = new HashMap<String, ArrayList<String>>();
    private HashMap<String, ArrayList<String>> hashStrings = new HashMap<String, ArrayList<String>>();
    // Maps each item id to the caption suffix showing the quantity ordered on the current table,
    // such as " (2.0)", or "" when there is none. CenterImagelistener parses it back to seed the
    // preview dialog.
    private HashMap<String, String> hashValues = new HashMap<String, String>();
    // Keyed by item id, AndVars.SEPD2 and item name, the value is the quantity removed from rows
    // already sent (green). It goes out as the log part of the next save and is cleared on a table
    // change, on back and after a save.
    private HashMap<String, Double> hashCanceledItems = new HashMap<String, Double>();
    // Names in the OpenSearcher list, replaced on every keystroke together with the adapter, so a
    // tapped position maps back to the right name.
    private List<String> AccountNamesList;

    // The lists of the category on screen, taken from the maps by InflateImages. Slot k of grid
    // row r uses index r * CImgs + k in all three lists.
    private ArrayList<Bitmap> listImgs = null;
    private ArrayList<String> listIds = null, listCat, listImgsNames = null;

    // Tiles per grid row. It matches the six image and caption pairs of ViewHolder, and every
    // index calculation in the grid code uses it.
    private int CImgs = 6;
    // UserTables starts as the "Y" option, and onCreate turns it into the user's id or "".
    // DefTables holds a fixed table id, and a non-blank value switches the screen into
    // single-table mode.
    private String UserTables = SystemOptions.retreiveSystemOptions("Touch-Order-UserTables"),
            DefTables = SystemOptions.retreiveSystemOptions("Touch-Order-DefTables");
    // saved turns false when an item is added and true after a successful save; IsNew re-checks
    // the fixed table only while it is true. PaidForm is sent as the seventh field of every saved
    // record.
    private boolean ShowItemDetails = SystemOptions.retreiveSystemOptions("Touch-Order-ItemDetails").equals("Y"),
            saved = true, hideimg = !SystemOptions.retreiveSystemOptions("Item-Chooser-Imgs").equals("Y"),
            usefont = false, PaidForm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_images_chooser);

        try {
            context = this;

            Bundle extras = getIntent().getExtras();

            // When NewSync is already true, the || short-circuits and extras is never read, so a
            // missing Bundle does no harm. Otherwise PaidForm is true only for a "Type" extra
            // equal to "paid" in any letter case.
            if (AndVars.NewSync || (extras != null && extras.getString("Type") != null))
                PaidForm = AndVars.NewSync || extras.getString("Type").toLowerCase().equals("paid");

            RightLayout = (LinearLayout) findViewById(R.id.POS_RightLayout);
            LeftLayout = (LinearLayout) findViewById(R.id.POS_LeftLayout);
            centerLayout = (LinearLayout) findViewById(R.id.POS_CenterLayout);
            headerLayout = (LinearLayout) findViewById(R.id.header_pos_Scroll);

            txt_Sub_Right_Header = (TextView) findViewById(R.id.sub_pos_right_Htext);
            txt_Sub_Right_Header1 = (TextView) findViewById(R.id.sub_pos_right_Htext1);
            txt_Sub_Right_Header2 = (TextView) findViewById(R.id.sub_pos_right_Htext2);
            txt_tablename = (TextView) findViewById(R.id.CenterLayout_TableName);
            txt_TotV = (TextView) findViewById(R.id.LeftLayout_txt_TotV);
            txt_Note = (EditText) findViewById(R.id.POS_LeftTopLayout_NoteTxt);

            btnBack = (ImageView) findViewById(R.id.Setting_btnBack);

            // NewSync is set here only after PaidForm has used it. PaidForm therefore sees the
            // value left by an earlier screen, while everything below sees the current option.
            AndVars.NewSync = SystemOptions.retreiveSystemOptions("Item-Chooser-Syn").equals("Y");

            // With per-user tables, RequestTable appends the user id to "GetTables" and
            // ListTabelChoices can switch between the user's own tables and all tables. With ""
            // that switch stays disabled.
            if (UserTables.equals("Y")) {
                UserTables = UserParameter.CurrentUser.UserId + "";
                AllTabels = false;
            } else {
                UserTables = "";
                AllTabels = true;
            }

            // With a fixed table, the back button and the right header button are hidden and
            // GR_CenterLayout with btnCost is shown. btnGarson's tag starts empty because
            // GarsonEnable compares it with "KeepEnable".
            if (!DefTables.trim().equals("")) {
                btnBack.setVisibility(View.GONE);
                findViewById(R.id.header_Open_Right).setVisibility(View.GONE);
                findViewById(R.id.GR_CenterLayout).setVisibility(View.VISIBLE);
                btnCost = (Button) findViewById(R.id.GR_ButtonLayout_GetGost);
                btnGarson = (Button) findViewById(R.id.GR_ButtonLayout_GetGarson);
                btnGarson.setTag("");
                btnCost.setVisibility(View.VISIBLE);
            }

            // LoadDrawers must run before ChooseDefTable, which uses mDrawerLayout. InflateHeader
            // must run before the next lines, which read listCat.
            LoadDrawers();
            InflateHeader();

            String LastCat = "";
            if (listCat.size() > 0) {
                // Category entries are "name SEP id", so index 1 is the id. The grid opens on the
                // last entry of the list, which is queried sorted by c_cont in descending order.
                LastCat = listCat.get(listCat.size() - 1).split(AndVars.SEP + "")[1];
            }

            if (!"".equals(LastCat.trim()))
                InflateImages(LastCat);

            inflateLayoutInLeftTop();
            // In fixed-table mode this fetches the tables and selects DefTables at once; otherwise
            // it does nothing.
            ChooseDefTable();

            // A long press on the table name opens the number dialog. onActivityResult acts on
            // result code 123 rather than on this request code, so the dialog changes the fixed
            // table only when it returns 123.
            txt_tablename.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(context, Dialog_Item_Image_Choose.class);
                    intent.putExtra("type", "أدخل رقم الطاولة");
                    startActivityForResult(intent, 123);
                    return false;
                }
            });
        } catch (Exception err) {
            // An exception here skips the rest of the setup, the table name listener included, and
            // only shows its message.
            Functions.ScreenMessages(context, err.getMessage(), true);
        }

        // The three queues in AndVars.Requests are created only when absent, so requests queued by
        // an earlier screen are kept.
        if (AndVars.NewSync) {
            AndVars.Disconnect = false;
            if (!AndVars.Requests.containsKey("Save")) {
                AndVars.Requests.put("Save", new ArrayList<>());
            }
            if (!AndVars.Requests.containsKey("Get")) {
                AndVars.Requests.put("Get", new ArrayList<>());
            }
            if (!AndVars.Requests.containsKey("Set")) {
                AndVars.Requests.put("Set", new ArrayList<>());
            }
        }

        if (usefont)
            Functions.OverrideFonts(context, findViewById(android.R.id.content));
    }


    //<editor-fold defaultstate="collapsed" desc="Item Timer Dialog">
    int counter = 0;

    // The details dialog's add button calls this. It adds one unit of the tile in clickedImg and
    // labels the button with the running count, for example "+3" after three taps. counter goes
    // back to 0 each time the dialog opens.
    public Callable<Void> dialog_AddOneItem(View view) {
        saved = false;
        View clickedImg = this.clickedImg;
        addQuantity(clickedImg, clickedImg.getTag().toString(), 1d);
        counter++;
        ((Button) view).setText("+" + counter);
        return null;
    }

    // Removes one unit by simulating a tap on the name of the first left row with this item id.
    // LeftRowOnClick then decides the effect: a decrement, removal at zero, or a cancel entry for
    // a sent row. With no matching row nothing happens.
    public void dialog_MinOneItem(View view) {
        saved = false;
        String itemid = this.clickedImg.getTag().toString();

        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            if (viewHolderLeft.text1.getTag().toString().equals(itemid)) {
                viewHolderLeft.text1.performClick();
                break;
            }
        }

    }
    //</editor-fold>

    boolean AllTabels = true;
    // Ids of tables that have a queued save in NewSync mode. InflateTables paints them red, and
    // GetInvoice loads only these tables from the queue.
    ArrayList<String> TableSynSaved = new ArrayList<>();

    //<editor-fold defaultstate="collapsed" desc="GetCost">
    public void GetCost(View view) {
        // GetInvoice reads only the tag, so a new View carrying DefTables is enough. In direct
        // mode the request is synchronous and LeftLayout is already filled by the check below. In
        // NewSync mode it is filled only when this table has a queued save.
        View V = new View(context);
        V.setTag(DefTables);
        GetInvoice(V);
        mDrawerLayout.closeDrawer(Gravity.START);

        if (LeftLayout.getChildCount() == 0) {
            Functions.ScreenMessages(context, "لم يتم طلب شيئ لهذه الطاولة", true);
            return;
        }
        String[] arr = new String[LeftLayout.getChildCount()];
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            // Each entry is "name SEPD2 quantity SEPD2 price", with the text "null" removed from
            // the name and the quantity passed through Functions.ArrabicNumbersProblem.
            // Dialog_Item_Chooser_Cost receives the entries in row order.
            arr[i] = viewHolderLeft.text1.getText().toString().trim().replace("null", "") +
                    AndVars.SEPD2 + Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()) +
                    AndVars.SEPD2 + viewHolderLeft.text3.getText().toString();
        }

        if (arr.length <= 0) {
            Functions.ScreenMessages(context, "لا يوجد بيانات لعرضها", false);
            return;
        }
        new Dialog_Item_Chooser_Cost(context, arr);
    }
    //</editor-fold>

    boolean opendrawer = true;

    //<editor-fold defaultstate="collapsed" desc="ChooseDefTable">
    private boolean ChooseDefTable() {
        // Returns true when the fixed table DefTables was found among the table tiles and clicked.
        // opendrawer is false during the click so that TableClick and LoadInvoice neither switch
        // nor open drawers, and it is restored before returning.
        if (!DefTables.trim().equals("")) {
            opendrawer = false;
            boolean Found = false;
            View V = null;
            try {
                // 592 is passed as the drawer width in pixels for the column count. That gives 3
                // columns at density 1.0 (592 / 150) and 1 column at density 2.0 (592 / 300).
                getTablesFromServer(592);

                // Each RightLayout child is one row of tiles. Unused slots have null tags, which
                // the null check skips. Setting i to the child count ends the outer loop after the
                // inner break.
                for (int i = 0; i < RightLayout.getChildCount(); i++) {
                    LinearLayout rlay = (LinearLayout) RightLayout.getChildAt(i);
                    for (int x = 0; x < rlay.getChildCount(); x++) {
                        if (rlay.getChildAt(x).getTag() != null) {
                            if (rlay.getChildAt(x).getTag().toString().equals(DefTables)) {
                                Found = true;
                                V = rlay.getChildAt(x);
                                Found = true;
                                i = RightLayout.getChildCount();
                                break;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            // TableClick on a magenta tile returns before setting clickedTable, so the name shown
            // may come from an earlier table or fall back to "##".
            if (Found) {
                TableClick(V);
                if (clickedTable != null)
                    txt_tablename.setText(clickedTable.getText());
                else
                    txt_tablename.setText("##");
            } else
                txt_tablename.setText("##");

            opendrawer = true;
            return Found;
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GetGarson">
    public void GetGarson(View view) {
        // After a connection check, and only for a fixed table, this sends "SetGR", the table id,
        // "|" and "G". GarsonEnable sets the button state from the reply.
        if (checkconnection()) {
            if (!DefTables.trim().equals("")) {
                AndVars.DSocket.SendToServer("SetGR" + DefTables + "|" + "G");
                GarsonEnable(AndVars.DSocket.requestFromServer());
            }
        }
    }

    private void GarsonEnable(String Response) {
        // On a reply starting with "Recieved", the button is disabled unless TableClick tagged it
        // "KeepEnable" for a magenta table. The tag is reset on every call, so the keep-enabled
        // state lasts for one request.
        if (Response.startsWith("Recieved")) {
            if (!btnGarson.getTag().equals("KeepEnable")) {
                btnGarson.setEnabled(false);
            } else {
                btnGarson.setEnabled(true);
            }
            Functions.ScreenMessages(context, "الرجاء الانتظار", false);
        }
        btnGarson.setTag("");
    }
    //</editor-fold>

    private boolean IsNew() {
        // Used as a gate before the order drawer or the item details dialog opens. Only when
        // nothing is unsaved and a fixed table is set does it query "GetSTables" and, when the
        // condition matches, select the table again. A failed re-selection returns false and
        // blocks the caller; every other path returns true.
        if (saved && !DefTables.trim().equals("")) {
            AndVars.DSocket.SendToServer("GetSTables" + DefTables);
            String Response = AndVars.DSocket.requestFromServer();

            if (
                    Response.startsWith("")
                            || (
                            LeftLayout.getChildCount() == 0 && TableClickedColor == Color.RED && hashCanceledItems.size() == 0
                    )
            ) {
                if (ChooseDefTable()) {
                    btnGarson.setEnabled(true);
                } else
                    return false;
            }
        }
        return true;
    }

    //<editor-fold defaultstate="collapsed" desc="OLeft">
    public void OLeft(View view) {
        // With item details on, the order drawer opens only if IsNew passes.
        if (ShowItemDetails && !IsNew()) {
            return;
        }
        mDrawerLayout.openDrawer(Gravity.START);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ORight">
    public void ORight(View view) {
        mDrawerLayout.openDrawer(Gravity.END);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Sub_Right_Header_ListTabelChoices">
    public void Sub_Right_Header_ListTabelChoices(View view) {
        // Without per-user tables there is nothing to choose, so the two choice labels stay
        // hidden.
        if (UserTables.trim().equals(""))
            return;
        txt_Sub_Right_Header1.setVisibility(View.VISIBLE);
        txt_Sub_Right_Header2.setVisibility(View.VISIBLE);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ListTabelChoices">
    public void ListTabelChoices(View view) {
        // Tag "1" limits the list to the user's tables and tag "2" shows all tables; any other tag
        // leaves AllTabels unchanged.
        if (view.getTag().equals("1"))
            AllTabels = false;
        else if (view.getTag().equals("2"))
            AllTabels = true;

        txt_Sub_Right_Header1.setVisibility(View.GONE);
        txt_Sub_Right_Header2.setVisibility(View.GONE);

        // Calling the toggle's onDrawerOpened directly, with the tag set to "R", refetches and
        // redraws the tables at once without moving the drawer.
        RightLayout.setTag("R");
        mDrawerToggle.onDrawerOpened(RightLayout);
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="btnSave">
    public void btnSave(View view) {
        // Nothing is saved without rows, without a connection in direct mode, for a table that
        // needs cleaning (TableClickedColor is magenta), or when no table is selected.
        if (!AndVars.NewSync && !checkconnection()) {
            return;
        }
        if (LeftLayout.getChildCount() == 0) {
            return;
        }
        // TableClick sets the header to R.color.Magenta when a table is picked, and the reset
        // paths set R.color.CBackColor. This check treats a Color.MAGENTA background as a picked
        // table, and the cast needs the background to be a plain colour.
        int backColor = ((ColorDrawable) txt_Sub_Right_Header.getBackground()).getColor();

        if (TableClickedColor == Color.MAGENTA) {
            Functions.ScreenMessages(context, "الرجاء تنظيف الطاولة أولا ً", false);
            return;
        }

        if (backColor != Color.MAGENTA) {
            Functions.ScreenMessages(context, "إختر الطاولة أولاً", false);
            return;
        } else {
            String All = "";
            String AllLogs = "";

            // Each row becomes eight fields, each followed by AndVars.SEP: item id, quantity,
            // price text, unit price, a blank, item name, status and note. GetInvoice reads the
            // same positions back from a queued save.
            for (int i = 0; i < LeftLayout.getChildCount(); i++) {
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
                String status = " ";
                // Rows loaded from the server keep the status they came with. New rows have an
                // empty tag and are written as a single space, so splitting on SEP still yields
                // eight fields per row.
                if (!viewHolderLeft.text2.getTag().toString().isEmpty())
                    status = viewHolderLeft.text2.getTag().toString();

                String note = " ";
                if (viewHolderLeft.text4.getTag() != null) {
                    note = viewHolderLeft.text4.getTag().toString();
                }

                // For example, a new row for item 5 with quantity 2.0 gives "5", "2.0", its price
                // text, its unit price, " ", its name, " " and an empty note, each followed by
                // SEP.
                All += viewHolderLeft.text1.getTag().toString() + AndVars.SEP +
                        Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()) + AndVars.SEP +
                        viewHolderLeft.text3.getText() + AndVars.SEP +
                        viewHolderLeft.text3.getTag().toString() + AndVars.SEP +
                        " " + AndVars.SEP + viewHolderLeft.text1.getText().toString() + AndVars.SEP +
                        status + AndVars.SEP + note + AndVars.SEP;
            }

            // Each canceled entry adds its key (id SEPD2 name), then SEPD2, the quantity and
            // SEPR2.
            for (Map.Entry<String, Double> entry : hashCanceledItems.entrySet()) {
                AllLogs += entry.getKey() + AndVars.SEPD2 + entry.getValue() + AndVars.SEPR2;
            }

            if (!All.trim().equals("") || !AllLogs.trim().equals("")) {
                if (!AllLogs.trim().equals("")) {
                    // substring drops one trailing character from each list, which is the
                    // separator appended after the last entry.
                    AllLogs = AllLogs.substring(0, AllLogs.length() - 1);
                }
                All = All.substring(0, All.length() - 1);
                // Empty fields become a single space so the "*"-separated record keeps all its
                // positions. The UserTables and DefTables fields themselves are changed, but later
                // checks trim them, so " " still counts as empty.
                if (TableNewName.isEmpty())
                    TableNewName = " ";
                String note = txt_Note.getText().toString();
                if (note.isEmpty())
                    note = " ";
                if (UserTables.isEmpty())
                    UserTables = " ";
                if (DefTables.isEmpty())
                    DefTables = " ";
                // The record is: invoice id (the LeftLayout tag, "" for a new order) * table id *
                // table name * note * user tables * fixed table * paid flag * rows, then
                // AndVars.SEPT1 and the cancel log.
                String InvoiceS = LeftLayout.getTag().toString() +
                        "*" + txt_Sub_Right_Header.getTag().toString() + "*" + TableNewName +
                        "*" + note + "*" + UserTables +
                        "*" + DefTables + "*" + PaidForm +
                        "*" + All + AndVars.SEPT1 + AllLogs;

                // Grid captions lose their quantity suffixes because the rows are about to be
                // cleared.
                RenameImgs();
                String result = "Recieved";
                String TableID = txt_Sub_Right_Header.getTag().toString();

                // In NewSync mode a table keeps one queued entry, "tableId#Set" followed by the
                // record. An existing entry, found by its "tableId#" prefix, is replaced. result
                // stays "Recieved", so the local reset below runs without any server reply.
                if (AndVars.NewSync) {
                    if (TableSynSaved.contains(TableID)) {
                        String tempVal = "";
                        for (String s : AndVars.Requests.get("Save"))
                            if (s.startsWith(TableID + "#")) {
                                tempVal = s;
                                break;
                            }
                        AndVars.Requests.get("Save").remove(tempVal);
                        AndVars.Requests.get("Save").add(TableID + "#Set" + InvoiceS);
                    } else {
                        if (!AndVars.Requests.get("Save").contains(TableID + "#Set" + InvoiceS))
                            AndVars.Requests.get("Save").add(TableID + "#Set" + InvoiceS);
                        TableSynSaved.add(TableID);
                    }
                } else {
                    // Direct mode sends the record now and waits for the reply. Any reply not
                    // starting with "Recieved" keeps the order on screen and shows a retry
                    // message.
                    AndVars.DSocket.SendToServer("Set" + InvoiceS);
                    result = AndVars.DSocket.requestFromServer();
                }

                if (result.startsWith("Recieved")) {
                    for (int i = 0; i < LeftLayout.getChildCount(); i++) {
                        viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
                        viewHolderLeft.text2.setTag("-1");
                    }
                } else {
                    Functions.ScreenMessages(context, "أعد المحاولة", true);
                    return;
                }
                // After success the cancel log, rows, note and selection are cleared. In
                // fixed-table mode the table is selected again so the screen stays on it.
                hashCanceledItems.clear();
                mDrawerLayout.closeDrawers();
                txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
                txt_Sub_Right_Header.setText("الطاولات");
                txt_Sub_Right_Header.setTag("");
                LeftLayout.removeAllViews();
                LeftLayout.setTag("");
                txt_Note.setText("");
                TableNewName = "";
                saved = true;
                if (!DefTables.trim().equals(""))
                    ChooseDefTable();
                if (!AndVars.NewSync)
                    Functions.DoneWorking(context, "تم الإرسال", false);
                else
                    Functions.DoneWorking(context, "تم الحفظ", false);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="btnBack">
    @SuppressLint("SetTextI18n")
    public void btnBack(View view) {
        // Sets the shared Disconnect flag and drops the current order without saving. The cancel
        // log, rows, note, total and grid suffixes are cleared, and the header returns to its
        // unselected colour. The invoice id tag on LeftLayout and TableNewName are left as they
        // are.
        AndVars.Disconnect = true;
        mDrawerLayout.closeDrawers();
        txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
        txt_Sub_Right_Header.setText("الطاولات");
        txt_Sub_Right_Header.setTag("");
        txt_Note.setText("");
        txt_TotV.setText("0.0");
        LeftLayout.removeAllViews();
        hashCanceledItems.clear();
        RenameImgs();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GetItemFullImage">
    private Bitmap GetItemFullImage(String SImgName) {
        // Loads the full image "<Pictures>/Items/<id>_0.png" at ARGB_8888 through plain
        // BitmapFactory decoding, unlike the tiles from InflateHeader. Returns null when the file
        // is absent or decoding throws. The finally block closes the stream in every case.
        String picsDir = context
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
        String SingleImg = picsDir + File.separator + SImgName + "_0.png";
        File fileIn = new File(SingleImg);

        if (fileIn.exists()) {
            String imageInSD = SingleImg;
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream in = null;

            try {
                in = new FileInputStream(imageInSD);
                bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (Exception ignored) {
                }
            }
        } else
            return null;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="InflateHeader">
    private void InflateHeader() {
        // Each category entry is "name SEP id"; the query arguments are passed as they are to
        // Items.getAllItemsStringAndId.
        listCat = Items.getAllItemsStringAndId("c_cont", "DESC", " AND itemid != '0' ", "");
        ArrayList<String> AllImgsW1 = new ArrayList<>();
        ArrayList<Bitmap> AllImgsW2 = new ArrayList<>();
        // Without images, one 1x1 ALPHA_8 bitmap is shared by every item so the tile lists stay
        // index-aligned with the ids. The ids come from a second query with the "!" argument, at
        // index 1 of each entry.
        if (hideimg) {
            Bitmap EBMP = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            ArrayList<String> AllItemsList = Items.getAllItemsStringAndId("c_cont", "DESC", " AND itemid != '0' ", "!");
            for (int i = 0; i < AllItemsList.size(); i++) {
                String s = AllItemsList.get(i).split(AndVars.SEP + "")[1];
                AllImgsW1.add(s);
                AllImgsW2.add(EBMP);
            }
        } else {
            // With images, every file in the external Pictures/Items folder becomes a tile. mkdir
            // creates the folder on first use so listFiles has a directory to read.
            String picsDir = context
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";

            Bitmap bitmap;
            File dir = new File(picsDir);
            if (!dir.exists()) {
                dir.mkdir();
            }
            File[] files = dir.listFiles();

            for (int i = 0; i < files.length; i++) {

                if (files[i].isFile()) {
                    String s = files[i].getName();
                    // Get the name only
                    s = s.split("_")[0];
                    // The part of the file name before the first "_" is the item id, so
                    // "1205_0.png" gives "1205". Each file is decoded by
                    // Images.decodeSampledBitmapFromResource with 100 and 100.
                    String imageInSD = picsDir + File.separator + files[i].getName();

                    bitmap = Images.decodeSampledBitmapFromResource(imageInSD, 100, 100);
                    AllImgsW1.add(s);
                    AllImgsW2.add(bitmap);
                }
            }
        }

        // Adds one header button per category, tagged with the category id that Catlistener passes
        // to InflateImages.
        for (int i = 0; i < listCat.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.header_sub_pos_spec, null);
            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.text1 = (Button) view.findViewById(R.id.header_sub_pos_btn);

            String[] arr = listCat.get(i).split(AndVars.SEP + "");

            viewHolderHeader.text1.setText(arr[0]);
            viewHolderHeader.text1.setTag(arr[1]);
            view.setTag(viewHolderHeader);
            headerLayout.addView(view);

            viewHolderHeader.text1.setOnClickListener(new Catlistener());
            ArrayList<Bitmap> imgs = new ArrayList<>();
            ArrayList<String> imgsids = new ArrayList<>();
            ArrayList<String> imgsNames = new ArrayList<>();

            // An item belongs to a category when its id starts with the category id. For example,
            // category "12" collects "1201" and "1299", and an id that matches several category
            // prefixes appears under each.
            for (int j = 0; j < AllImgsW1.size(); j++) {
                if (AllImgsW1.get(j).startsWith(arr[1])) {
                    imgs.add(AllImgsW2.get(j));
                    imgsids.add(AllImgsW1.get(j));
                    // Names are looked up one item at a time with MySqlGlobal.getval. Every
                    // matched item gets an empty suffix in hashValues, so caption building finds a
                    // value for each tile.
                    imgsNames.add(MySqlGlobal.getval("ItemString", "Items", "ItemId", AllImgsW1.get(j)));

                    hashValues.put(AllImgsW1.get(j), "");
                }
            }

            hash.put(arr[1], imgs);
            hashIds.put(arr[1], imgsids);
            hashStrings.put(arr[1], imgsNames);
        }
        // Only the temporary lists are cleared; the bitmaps stay referenced from hash.
        AllImgsW2.clear();
        AllImgsW1.clear();

        // scroll the categories bar to its right end
        headerLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((HorizontalScrollView) findViewById(R.id.header_pos_HorizentalScroll))
                        .fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 10L);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="InflateImages">
    private void InflateImages(String CatID) {
        // Appends one grid row per six items of CatID, using the lists InflateHeader stored.
        // Nothing here removes old rows, so callers clear centerLayout first.
        categoryid = CatID;

        listImgs = hash.get(CatID);
        listIds = hashIds.get(CatID);

        listImgsNames = hashStrings.get(CatID);

        if (listImgs.size() > 0)
            count = listImgs.size();
        else
            count = 0;

        // Rows = ceil(count / CImgs). For example, 14 items give 14 / 6 = 2.33, so 3 rows, and the
        // last row holds items 12 and 13. An empty category gives no rows.
        double mod = count * 1.0 / CImgs;
        double pages = Math.ceil(mod);
        for (int i = 0; i < pages; i++) {
            inflateImgsInScroll(i);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="inflateImgsInScroll">
    private void inflateImgsInScroll(int i) {
        // Builds grid row i, which covers list indices 6i to 6i+5 of the current category lists.
        View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_items_chs, null);

        viewHolder = new ViewHolder();
        viewHolder.img1 = (ImageView) view.findViewById(R.id.Sub_Pos_img1);
        viewHolder.img2 = (ImageView) view.findViewById(R.id.Sub_Pos_img2);
        viewHolder.img3 = (ImageView) view.findViewById(R.id.Sub_Pos_img3);
        viewHolder.img4 = (ImageView) view.findViewById(R.id.Sub_Pos_img4);
        viewHolder.img5 = (ImageView) view.findViewById(R.id.Sub_Pos_img5);
        viewHolder.img6 = (ImageView) view.findViewById(R.id.Sub_Pos_img6);

        viewHolder.text1 = (TextView) view.findViewById(R.id.Sub_Pos_txt1);
        viewHolder.text2 = (TextView) view.findViewById(R.id.Sub_Pos_txt2);
        viewHolder.text3 = (TextView) view.findViewById(R.id.Sub_Pos_txt3);
        viewHolder.text4 = (TextView) view.findViewById(R.id.Sub_Pos_txt4);
        viewHolder.text5 = (TextView) view.findViewById(R.id.Sub_Pos_txt5);
        viewHolder.text6 = (TextView) view.findViewById(R.id.Sub_Pos_txt6);

        // Without images the tiles are blue text buttons and the captions take the clicks.
        // CenterImagelistener still maps a caption tap to its image sibling.
        if (hideimg) {
//            ---------------- Hide imgs --------------------------------------------------
            viewHolder.img1.setVisibility(View.GONE);
            viewHolder.img2.setVisibility(View.GONE);
            viewHolder.img3.setVisibility(View.GONE);
            viewHolder.img4.setVisibility(View.GONE);
            viewHolder.img5.setVisibility(View.GONE);
            viewHolder.img6.setVisibility(View.GONE);

            viewHolder.text1.setBackgroundColor(Color.BLUE);
            viewHolder.text2.setBackgroundColor(Color.BLUE);
            viewHolder.text3.setBackgroundColor(Color.BLUE);
            viewHolder.text4.setBackgroundColor(Color.BLUE);
            viewHolder.text5.setBackgroundColor(Color.BLUE);
            viewHolder.text6.setBackgroundColor(Color.BLUE);

            viewHolder.text1.setOnClickListener(new CenterImagelistener());
            viewHolder.text2.setOnClickListener(new CenterImagelistener());
            viewHolder.text3.setOnClickListener(new CenterImagelistener());
            viewHolder.text4.setOnClickListener(new CenterImagelistener());
            viewHolder.text5.setOnClickListener(new CenterImagelistener());
            viewHolder.text6.setOnClickListener(new CenterImagelistener());
//            ---------------- end Hide imgs --------------------------------------------------

        } else {
//            ---------------- View imgs --------------------------------------------------

            viewHolder.img1.setOnClickListener(new CenterImagelistener());
            viewHolder.img2.setOnClickListener(new CenterImagelistener());
            viewHolder.img3.setOnClickListener(new CenterImagelistener());
            viewHolder.img4.setOnClickListener(new CenterImagelistener());
            viewHolder.img5.setOnClickListener(new CenterImagelistener());
            viewHolder.img6.setOnClickListener(new CenterImagelistener());
            // Image assignment stops at the first index past the end of the list; the caption
            // block below hides the unused slots.
            try {
                viewHolder.img1.setImageBitmap(listImgs.get((CImgs * i)));
                viewHolder.img2.setImageBitmap(listImgs.get((CImgs * i) + 1));
                viewHolder.img3.setImageBitmap(listImgs.get((CImgs * i) + 2));
                viewHolder.img4.setImageBitmap(listImgs.get((CImgs * i) + 3));
                viewHolder.img5.setImageBitmap(listImgs.get((CImgs * i) + 4));
                viewHolder.img6.setImageBitmap(listImgs.get((CImgs * i) + 5));
            } catch (Exception ignored) {
            }
//            ---------------- end View imgs --------------------------------------------------
        }

        try {
            // Each caption is the item name plus its quantity suffix. The image tag holds the item
            // id that clicks and RenameTextImgs read, and the caption tag holds the list index. A
            // missing index throws IndexOutOfBoundsException and jumps to the catch, leaving the
            // later image tags null.
            viewHolder.text1.setText(listImgsNames.get((CImgs * i)) + hashValues.get(listIds.get((CImgs * i))));
            viewHolder.img1.setTag(listIds.get((CImgs * i)));
            viewHolder.text1.setTag(CImgs * i);

            viewHolder.text2.setText(listImgsNames.get((CImgs * i) + 1) + hashValues.get(listIds.get((CImgs * i) + 1)));
            viewHolder.img2.setTag(listIds.get((CImgs * i) + 1));
            viewHolder.text2.setTag((CImgs * i) + 1);

            viewHolder.text3.setText(listImgsNames.get((CImgs * i) + 2) + hashValues.get(listIds.get((CImgs * i) + 2)));
            viewHolder.img3.setTag(listIds.get((CImgs * i) + 2));
            viewHolder.text3.setTag((CImgs * i) + 2);

            viewHolder.text4.setText(listImgsNames.get((CImgs * i) + 3) + hashValues.get(listIds.get((CImgs * i) + 3)));
            viewHolder.img4.setTag(listIds.get((CImgs * i) + 3));
            viewHolder.text4.setTag((CImgs * i) + 3);

            viewHolder.text5.setText(listImgsNames.get((CImgs * i) + 4) + hashValues.get(listIds.get((CImgs * i) + 4)));
            viewHolder.img5.setTag(listIds.get((CImgs * i) + 4));
            viewHolder.text5.setTag((CImgs * i) + 4);

            viewHolder.text6.setText(listImgsNames.get((CImgs * i) + 5) + hashValues.get(listIds.get((CImgs * i) + 5)));
            viewHolder.img6.setTag(listIds.get((CImgs * i) + 5));
            viewHolder.text6.setTag(i * CImgs + 5);
        } catch (Exception ignored) {
            // The first image without a tag marks where the items ended, and that slot and every
            // later one up to five are made INVISIBLE, which keeps the grid spacing. For example,
            // a row of 4 items leaves img5 untagged, so slots 5 and 6 are hidden. Slot 6 is hidden
            // on every pass through the catch, which runs only when some index was missing.
            if (viewHolder.img2.getTag() == null) {
                viewHolder.img2.setVisibility(View.INVISIBLE);
                viewHolder.text2.setVisibility(View.INVISIBLE);

                viewHolder.img3.setVisibility(View.INVISIBLE);
                viewHolder.text3.setVisibility(View.INVISIBLE);

                viewHolder.img4.setVisibility(View.INVISIBLE);
                viewHolder.text4.setVisibility(View.INVISIBLE);

                viewHolder.img5.setVisibility(View.INVISIBLE);
                viewHolder.text5.setVisibility(View.INVISIBLE);
            } else if (viewHolder.img3.getTag() == null) {
                viewHolder.img3.setVisibility(View.INVISIBLE);
                viewHolder.text3.setVisibility(View.INVISIBLE);

                viewHolder.img4.setVisibility(View.INVISIBLE);
                viewHolder.text4.setVisibility(View.INVISIBLE);

                viewHolder.img5.setVisibility(View.INVISIBLE);
                viewHolder.text5.setVisibility(View.INVISIBLE);
            } else if (viewHolder.img4.getTag() == null) {
                viewHolder.img4.setVisibility(View.INVISIBLE);
                viewHolder.text4.setVisibility(View.INVISIBLE);

                viewHolder.img5.setVisibility(View.INVISIBLE);
                viewHolder.text5.setVisibility(View.INVISIBLE);
            } else if (viewHolder.img5.getTag() == null) {
                viewHolder.img5.setVisibility(View.INVISIBLE);
                viewHolder.text5.setVisibility(View.INVISIBLE);
            }

            viewHolder.img6.setVisibility(View.INVISIBLE);
            viewHolder.text6.setVisibility(View.INVISIBLE);
        }

        // With TextHide on, all six captions are removed from the layout. Each call is wrapped on
        // its own so one failure does not stop the rest.
        if (TextHide) {
            try {
                viewHolder.text1.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.text2.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.text3.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.text4.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.text5.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
            try {
                viewHolder.text6.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }

        // The ViewHolder tag lets RenameImgs and RenameTextImgs find this row's tiles later.
        view.setTag(viewHolder);
        centerLayout.addView(view);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="inflateLayoutInLeftTop">
    private void inflateLayoutInLeftTop() {
        // Adds the fixed column header row to POS_LeftTopLayout instead of LeftLayout, so the
        // loops over LeftLayout rows never reach it.
        View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_left, null);

        viewHolderLeft = new LeftViewHolder();
        viewHolderLeft.text1 = (TextView) view.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = (TextView) view.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.text3 = (TextView) view.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.text4 = (TextView) view.findViewById(R.id.sub_pos_left_text4);

        viewHolderLeft.text1.setText("اسم الصنف");
        viewHolderLeft.text2.setText("العدد");
        viewHolderLeft.text3.setText("السعر");
        viewHolderLeft.text4.setText(" + ");

        viewHolderLeft.text1.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text2.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text3.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text4.setBackgroundResource(R.color.maroon);
        view.setBackgroundResource(R.color.black);

        view.setTag(viewHolderLeft);

        LinearLayout LyInLeft = (LinearLayout) findViewById(R.id.POS_LeftTopLayout);
        LyInLeft.addView(view);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="inflateLayoutInLeft">
    private void inflateLayoutInLeft(String id, String text1, String text3, String Status, String UnitPrice, boolean IsDown, int index, String note) {
        // Adds one order row; the text1 argument is the quantity and the text3 argument is the
        // price text. The row stores the item id in text1's tag, the status in text2's tag, the
        // unit price in text3's tag and the trimmed note in text4's tag, and the save, merge and
        // total code read them back.
        View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_left, null);

        viewHolderLeft = new LeftViewHolder();
        viewHolderLeft.text1 = (TextView) view.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = (TextView) view.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.text3 = (TextView) view.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.text4 = (TextView) view.findViewById(R.id.sub_pos_left_text4);

        viewHolderLeft.text4.setTag(note.trim());

        // New rows, meaning an empty price or an insert position, get an empty status, which marks
        // them unsent and mergeable in addQuantity. An empty price is replaced by the item's
        // SellPrice from ItemsPrices, or by "1" when that lookup is blank.
        if (text3.equals("") || index != -1) {
            viewHolderLeft.text1.setTag(id);
            viewHolderLeft.text2.setTag("");
            viewHolderLeft.text3.setTag(UnitPrice);

            viewHolderLeft.text1.setText(MySqlGlobal.getval("ItemString", "Items", "ItemId", id));
            viewHolderLeft.text2.setText(text1);
            if (text3.equals("")) {
                text3 = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId", id);
                if (text3.trim().equals(""))
                    text3 = "1";
            }
            viewHolderLeft.text3.setText(text3);
        } else {
            // Rows from a loaded invoice keep their server status and are painted green. The green
            // background is what LeftRowOnClick treats as a sent row, and IsDown shows the
            // splitter line under the row.
            viewHolderLeft.text1.setTag(id);
            viewHolderLeft.text2.setTag(Status);
            viewHolderLeft.text3.setTag(UnitPrice);

            viewHolderLeft.text1.setText(MySqlGlobal.getval("ItemString", "Items", "ItemId", id));
            viewHolderLeft.text2.setText(text1);
            viewHolderLeft.text3.setText(text3);

            viewHolderLeft.text1.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text2.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text3.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text4.setBackgroundColor(Color.GREEN);
            if (IsDown) {
                try {
                    view.findViewById(R.id.sub_pos_left_DownSpliter).setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }

        // text4 gets only a click listener, which opens the note dialog. The other three columns
        // get both listeners: a tap removes one unit and a long press removes the row.
        viewHolderLeft.text1.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text2.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text3.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text4.setOnClickListener(new LeftRowOnClick());

        viewHolderLeft.text1.setOnLongClickListener(new LeftRowOnClick());
        viewHolderLeft.text2.setOnLongClickListener(new LeftRowOnClick());
        viewHolderLeft.text3.setOnLongClickListener(new LeftRowOnClick());

        view.setTag(viewHolderLeft);
        // -1 appends the row. Any other index inserts it there, which the note dialog uses to
        // place collected items right under their row.
        if (index == -1)
            LeftLayout.addView(view);
        else
            LeftLayout.addView(view, index);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CalcTotal">
    @SuppressLint("SetTextI18n")
    private void CalcTotal() {
        // Total = sum of quantity × price over all rows. For example, rows (2, 3.5) and (1, 4)
        // give 11.0. The value is shown through Double.toString.
        Double Total = 0d;
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            double quan = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString());
            double price = Functions.DoubleTryParse(viewHolderLeft.text3.getText().toString());
            Total += quan * price;
        }
        txt_TotV.setText(Total.toString());
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="InflateTables">
    private void InflateTables(String text, int count) {
        // Rebuilds the tile rows from a flat SEP-separated list with five fields per table: id,
        // name, a field compared with "0", a field compared with "T", and a field compared with
        // "W" and "G". TablesHash is cleared and refilled with id to name.
        AndVars.TablesHash.clear();
        String[] Tables = text.split(AndVars.SEP + "");
        // pagescount is the number of complete tables. A row starts at table i, and its slot k
        // shows table i + k.
        int pagescount = Tables.length / 5;
        for (int i = 0; i < pagescount; i += count) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_right, null);

            viewHolderRight = new RightViewHolder();
            viewHolderRight.text1 = (TextView) view.findViewById(R.id.sub_pos_right_text1);
            viewHolderRight.text2 = (TextView) view.findViewById(R.id.sub_pos_right_text2);
            viewHolderRight.text3 = (TextView) view.findViewById(R.id.sub_pos_right_text3);
            viewHolderRight.text4 = (TextView) view.findViewById(R.id.sub_pos_right_text4);
            viewHolderRight.text5 = (TextView) view.findViewById(R.id.sub_pos_right_text5);
            viewHolderRight.text6 = (TextView) view.findViewById(R.id.sub_pos_right_text6);
            viewHolderRight.text7 = (TextView) view.findViewById(R.id.sub_pos_right_text7);
            viewHolderRight.text8 = (TextView) view.findViewById(R.id.sub_pos_right_text8);

            try {
                // Colour rules, applied in order so that the last match wins: field 2 not "0", or
                // a queued NewSync save, gives red; field 3 "T" gives magenta; field 4 "W" gives
                // blue and "G" gives cyan. TableClick and the long-press menu act on these
                // colours.
                viewHolderRight.text1.setText(Tables[(i * 5) + 1]);
                viewHolderRight.text1.setTag(Tables[i * 5]);
                if (!Tables[(i * 5) + 2].equals("0") || TableSynSaved.contains(Tables[i * 5])) {
                    viewHolderRight.text1.setBackgroundColor(Color.RED);
                }
                if (Tables[(i * 5) + 3].equals("T")) {
                    viewHolderRight.text1.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[(i * 5) + 4].equals("W")) {
                    viewHolderRight.text1.setBackgroundColor(Color.BLUE);
                }
                if (Tables[(i * 5) + 4].equals("G")) {
                    viewHolderRight.text1.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[i * 5], Tables[(i * 5) + 1]);
                // Throwing after count slots stops filling the row through the catch below, and a
                // table index past the end throws ArrayIndexOutOfBoundsException into the same
                // catch. For example, count 3 and 7 tables give rows starting at 0, 3 and 6, and
                // the last row fails when it reads table 7, so it shows one tile.
                if (count == 1)
                    throw new Exception();
                viewHolderRight.text2.setText(Tables[((i + 1) * 5) + 1]);
                viewHolderRight.text2.setTag(Tables[(i + 1) * 5]);
                if (!Tables[((i + 1) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 1) * 5])) {
                    viewHolderRight.text2.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 1) * 5) + 3].equals("T")) {
                    viewHolderRight.text2.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 1) * 5) + 4].equals("W")) {
                    viewHolderRight.text2.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 1) * 5) + 4].equals("G")) {
                    viewHolderRight.text2.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 1) * 5], Tables[((i + 1) * 5) + 1]);
                if (count == 2)
                    throw new Exception();
                viewHolderRight.text3.setText(Tables[((i + 2) * 5) + 1]);
                viewHolderRight.text3.setTag(Tables[(i + 2) * 5]);
                if (!Tables[((i + 2) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 2) * 5])) {
                    viewHolderRight.text3.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 2) * 5) + 3].equals("T")) {
                    viewHolderRight.text3.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 2) * 5) + 4].equals("W")) {
                    viewHolderRight.text3.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 2) * 5) + 4].equals("G")) {
                    viewHolderRight.text3.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 2) * 5], Tables[((i + 2) * 5) + 1]);
                if (count == 3)
                    throw new Exception();
                viewHolderRight.text4.setText(Tables[((i + 3) * 5) + 1]);
                viewHolderRight.text4.setTag(Tables[(i + 3) * 5]);
                if (!Tables[((i + 3) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 3) * 5])) {
                    viewHolderRight.text4.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 3) * 5) + 3].equals("T")) {
                    viewHolderRight.text4.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 3) * 5) + 4].equals("W")) {
                    viewHolderRight.text4.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 3) * 5) + 4].equals("G")) {
                    viewHolderRight.text4.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 3) * 5], Tables[((i + 3) * 5) + 1]);
                if (count == 4)
                    throw new Exception();
                viewHolderRight.text5.setText(Tables[((i + 4) * 5) + 1]);
                viewHolderRight.text5.setTag(Tables[(i + 4) * 5]);
                if (!Tables[((i + 4) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 4) * 5])) {
                    viewHolderRight.text5.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 4) * 5) + 3].equals("T")) {
                    viewHolderRight.text5.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 4) * 5) + 4].equals("W")) {
                    viewHolderRight.text5.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 4) * 5) + 4].equals("G")) {
                    viewHolderRight.text5.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 4) * 5], Tables[((i + 4) * 5) + 1]);
                if (count == 5)
                    throw new Exception();
                viewHolderRight.text6.setText(Tables[((i + 5) * 5) + 1]);
                viewHolderRight.text6.setTag(Tables[(i + 5) * 5]);
                if (!Tables[((i + 5) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 5) * 5])) {
                    viewHolderRight.text6.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 5) * 5) + 3].equals("T")) {
                    viewHolderRight.text6.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 5) * 5) + 4].equals("W")) {
                    viewHolderRight.text6.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 5) * 5) + 4].equals("G")) {
                    viewHolderRight.text6.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 5) * 5], Tables[((i + 5) * 5) + 1]);
                if (count == 6)
                    throw new Exception();
                viewHolderRight.text7.setText(Tables[((i + 6) * 5) + 1]);
                viewHolderRight.text7.setTag(Tables[(i + 6) * 5]);
                if (!Tables[((i + 6) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 6) * 5])) {
                    viewHolderRight.text7.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 6) * 5) + 3].equals("T")) {
                    viewHolderRight.text7.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 6) * 5) + 4].equals("W")) {
                    viewHolderRight.text7.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 6) * 5) + 4].equals("G")) {
                    viewHolderRight.text7.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 6) * 5], Tables[((i + 6) * 5) + 1]);
                if (count == 7)
                    throw new Exception();
                viewHolderRight.text8.setText(Tables[((i + 7) * 5) + 1]);
                viewHolderRight.text8.setTag(Tables[(i + 7) * 5]);
                if (!Tables[((i + 7) * 5) + 2].equals("0") || TableSynSaved.contains(Tables[(i + 7) * 5])) {
                    viewHolderRight.text8.setBackgroundColor(Color.RED);
                }
                if (Tables[((i + 7) * 5) + 3].equals("T")) {
                    viewHolderRight.text8.setBackgroundColor(Color.MAGENTA);
                }
                if (Tables[((i + 7) * 5) + 4].equals("W")) {
                    viewHolderRight.text8.setBackgroundColor(Color.BLUE);
                }
                if (Tables[((i + 7) * 5) + 4].equals("G")) {
                    viewHolderRight.text8.setBackgroundColor(Color.CYAN);
                }
                AndVars.TablesHash.put(Tables[(i + 7) * 5], Tables[((i + 7) * 5) + 1]);
            } catch (Exception ignored) {
                // A slot that never got a tag has no table, so it and every later slot are removed
                // from the layout. Several of these checks can match, and they all give the same
                // result.
                if (viewHolderRight.text2.getTag() == null) {
                    viewHolderRight.text2.setVisibility(View.GONE);
                    viewHolderRight.text3.setVisibility(View.GONE);
                    viewHolderRight.text4.setVisibility(View.GONE);
                    viewHolderRight.text5.setVisibility(View.GONE);
                    viewHolderRight.text6.setVisibility(View.GONE);
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text3.getTag() == null) {
                    viewHolderRight.text3.setVisibility(View.GONE);
                    viewHolderRight.text4.setVisibility(View.GONE);
                    viewHolderRight.text5.setVisibility(View.GONE);
                    viewHolderRight.text6.setVisibility(View.GONE);
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text4.getTag() == null) {
                    viewHolderRight.text4.setVisibility(View.GONE);
                    viewHolderRight.text5.setVisibility(View.GONE);
                    viewHolderRight.text6.setVisibility(View.GONE);
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text5.getTag() == null) {
                    viewHolderRight.text5.setVisibility(View.GONE);
                    viewHolderRight.text6.setVisibility(View.GONE);
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text6.getTag() == null) {
                    viewHolderRight.text6.setVisibility(View.GONE);
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text7.getTag() == null) {
                    viewHolderRight.text7.setVisibility(View.GONE);
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
                if (viewHolderRight.text8.getTag() == null) {
                    viewHolderRight.text8.setVisibility(View.GONE);
                }
            }
            // Hidden slots get listeners too, but GONE views cannot be tapped.
            viewHolderRight.text1.setOnClickListener(new Tablelistener());
            viewHolderRight.text2.setOnClickListener(new Tablelistener());
            viewHolderRight.text3.setOnClickListener(new Tablelistener());
            viewHolderRight.text4.setOnClickListener(new Tablelistener());
            viewHolderRight.text5.setOnClickListener(new Tablelistener());
            viewHolderRight.text6.setOnClickListener(new Tablelistener());
            viewHolderRight.text7.setOnClickListener(new Tablelistener());
            viewHolderRight.text8.setOnClickListener(new Tablelistener());

            viewHolderRight.text1.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text2.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text3.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text4.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text5.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text6.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text7.setOnLongClickListener(new Tablelistener());
            viewHolderRight.text8.setOnLongClickListener(new Tablelistener());

            view.setTag(viewHolderRight);
            RightLayout.addView(view);
        }
    }
    //</editor-fold>

    int countReq = 0;
    String TableNewName = "";

    @SuppressLint("SetTextI18n")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code, not on the request code. Result 123 carries a new fixed
        // table id, which is saved in SystemOptions and selected at once. Result -1, the value of
        // Activity.RESULT_OK, carries the quantity for the tile kept in Dummy.
        if (data != null) {
            if (resultCode == 123) {
                String Result = data.getStringExtra("data");
                if (Result != null) {
                    DefTables = Result;
                    SystemOptions.Update("Touch-Order-DefTables", Result);
                    ChooseDefTable();
                }
            } else if (resultCode == -1) {
                double res = 0d;
                try {
                    // The entered value is divided by 1000, so 250 gives 0.25 units. If parsing
                    // throws, the quantity stays 0.
                    res = Functions.DoubleTryParse(data.getStringExtra("data")) / 1000d;
                } catch (Exception ignored) {
                }
                addQuantity(Dummy, Dummy.getTag().toString(), res);
            }
        }
    }

    //<editor-fold defaultstate="collapsed" desc="addQuantity">
    private void addQuantity(View v, String ID, Double Price) {
        // Adds the amount passed as Price to the item's quantity in the order. Without SepItems it
        // merges into the first unsent row (empty status tag) with the same id. Sent rows never
        // merge, so an item ordered again after a save starts a new row.
        boolean IsAdded = false;
        int f = 0;

        if (SepItems == false) {
            for (f = 0; f < LeftLayout.getChildCount(); f++) {
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(f).getTag();
                //id == Left order id
                if (viewHolderLeft.text1.getTag().toString().equals(ID)
                        && (viewHolderLeft.text2.getTag().toString().equals(""))
                ) {
                    // For example, a row showing 2.0 plus an amount of 1 becomes "3.0", and the
                    // tile caption then gets " (3.0)".
                    Double tot = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) + Price;
                    viewHolderLeft.text2.setText(tot + "");
                    AddQuanToName(v, Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()), viewHolderLeft.text1.getText().toString(), ID);
                    IsAdded = true;
                    break;
                }
            }
        }

        // With SepItems every call adds a row, and f points past the last row for the unit price
        // lookup.
        if (SepItems)
            f = LeftLayout.getChildCount();

        if (IsAdded == false) {
            // When no row matched, f is the row count, so f - 1 is the last row. An unsent last
            // row gives its unit price, and a sent one gives its unit price plus the amount. With
            // no rows getChildAt(-1) returns null, the lookup throws, and "1" is kept.
            String itemPrice = "1";
            try {
                // the unit price is taken from the last row before this one
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(f - 1).getTag();
                if (viewHolderLeft.text2.getTag().toString().equals(""))
                    itemPrice = viewHolderLeft.text3.getTag().toString();
                else
                    itemPrice = (Functions.DoubleTryParse(viewHolderLeft.text3.getTag().toString()) + Price) + "";
            } catch (Exception ignored) {
            }
            // An empty price text makes inflateLayoutInLeft look up the sell price. That call
            // points viewHolderLeft at the new row, which the next line reads for the caption.
            String Price_v = "";
            inflateLayoutInLeft(ID, Price + "", Price_v, "", itemPrice, false, -1, "");
            AddQuanToName(v, Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()), viewHolderLeft.text1.getText().toString(), ID);
            if (usefont)
                Functions.OverrideFonts(context, LeftLayout);
        }
        // Calc total
        CalcTotal();
    }
    //</editor-fold>

    //<editor-fold desc="AddQuanToName" defaultstate="collapsed">
    private void AddQuanToName(View v, String qty, String txt1, String ItemId) {
        // Stores the suffix " (qty)" for ItemId, for example " (2.0)". A null view, as from
        // OpenSearcher, updates only the map. Otherwise the caption is child 1 of the tapped
        // tile's parent, with the image at child 0.
        hashValues.put(ItemId, " (" + qty + ")");
        if (v == null)
            return;
        LinearLayout parent = (LinearLayout) v.getParent();
        TextView View2 = (TextView) parent.getChildAt(1);
        View2.setText(txt1 + " (" + qty + ")");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="TableClick">
    boolean checkon = false;

    // Selects a table by its tile colour. Magenta selects nothing, and in fixed-table mode it
    // shows a message and keeps btnGarson enabled. Red, blue or cyan resets the order and loads
    // the table's invoice, unless that table is already selected, in which case only the drawers
    // switch. Any other colour resets the order for an empty table.
    private void TableClick(View v) {
        TextView textview = ((TextView) v);
        // The cast needs a plain colour background, which InflateTables and the reset paths
        // provide.
        int TextColor = ((ColorDrawable) textview.getBackground()).getColor();
        TableClickedColor = TextColor;
        if (TextColor == Color.MAGENTA) {
            if (!DefTables.trim().equals("")) {
                Functions.ScreenMessages(context, "الرجاء طلب الخدمة لتنظيف الطاولة", true);
                btnGarson.setTag("KeepEnable");
                btnGarson.setEnabled(true);
            }
            return;
        }
        clickedTable = (TextView) v;
        String TableID = v.getTag().toString();
        String TableName = textview.getText().toString();
        TableNewName = TableName;
        // Suffixes from the previous table are cleared before switching.
        RenameImgs();
        if (TextColor == Color.RED
                || TextColor == Color.BLUE
                || TextColor == Color.CYAN
        ) {
            // opendrawer is false during ChooseDefTable, so a programmatic re-selection of the
            // current table reloads it instead of switching drawers.
            if (opendrawer && txt_Sub_Right_Header.getTag().toString().equals(TableID)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                mDrawerLayout.openDrawer(Gravity.LEFT);
                return;
            }
            hashCanceledItems.clear();
            txt_Note.setText("");
            LeftLayout.removeAllViews();
            // The total shows 0.0 for the emptied list until LoadInvoice fills the rows and
            // recalculates it.
            CalcTotal();
            LeftLayout.setTag("");
            txt_Sub_Right_Header.setText(TableName);
            txt_Sub_Right_Header.setTag(TableID);
            txt_Sub_Right_Header.setBackgroundResource(R.color.Magenta);
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            GetInvoice(v);
        } else {
            hashCanceledItems.clear();
            txt_Note.setText("");
            LeftLayout.removeAllViews();
            LeftLayout.setTag("");
            txt_Sub_Right_Header.setText(TableName);
            txt_Sub_Right_Header.setTag(TableID);
            txt_Sub_Right_Header.setBackgroundResource(R.color.Magenta);
            mDrawerLayout.closeDrawers();
            CalcTotal();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="LoadDrawers">
    private void LoadDrawers() {
        // A drawer whose tag is "R" refetches the tables each time it opens and uses its own width
        // for the column count; other drawers trigger no fetch.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                txt_Sub_Right_Header1.setVisibility(View.GONE);
                txt_Sub_Right_Header2.setVisibility(View.GONE);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View view) {
                String TagString = view.getTag().toString();
                if (TagString.equals("R"))
                    getTablesFromServer(view.getWidth());

                // creates call to onPrepareOptionsMenu()
                invalidateOptionsMenu();
            }

        };
        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // In fixed-table mode the table drawer is locked closed, so the user cannot swipe it open.
        try {
            if (!DefTables.trim().equals("")) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        } catch (Exception er) {
            Log.i("data", er.getMessage());

        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="getTablesFromServer">
    private void getTablesFromServer(int Colmins) {
        // The number of tables per row is the drawer width divided by 150dp in pixels, truncated.
        // Example: 600px at density 2.0 gives 600 / 300 = 2. A width under 150dp gives 1.
        int softcolmins = Math.max(1, (int) (Colmins / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                150, getResources().getDisplayMetrics())));
        // The rows are removed before the fetch, so a failed connection leaves the table list
        // empty.
        RightLayout.removeAllViews();

        // Direct mode requests a fresh list every time, and NewSync mode only when nothing is
        // cached. A rejected or empty reply keeps the older AndVars.Tables, which is drawn anyway.
        if (AndVars.Tables.trim().equals("") || !AndVars.NewSync) {
            if (checkconnection()) {
                countReq = 0;
                RequestTable();
            } else {
                return;
            }
        }

        InflateTables(AndVars.Tables, softcolmins);
        if (usefont)
            Functions.OverrideFonts(context, RightLayout);

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="checkconnection">
    private boolean checkconnection() {
        // Reuses the shared socket while it is connected. Otherwise, when
        // Functions.CheckConnection allows, it opens a new DirectSocket to the address stored
        // under "SERVERIP" in "Preff" on port 12347, and returns false with a toast if that fails.
        if (AndVars.DSocket == null || !AndVars.DSocket.isConnected) {
            if (Functions.CheckConnection(context)) {
                SharedPref IpRef = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                String ServerIP = IpRef.GetData("SERVERIP");
                AndVars.DSocket = new DirectSocket(context, ServerIP, 12347);
                boolean Connected = AndVars.DSocket.ConnectToServer();
                if (!Connected) {
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GetInvoice">
    private void GetInvoice(View v) {
        // Loads the order of the table whose id is v's tag. Direct mode asks the server. NewSync
        // mode rebuilds the order from the table's queued save, and does nothing for a table
        // without one.
        String id = v.getTag().toString();
        if (!AndVars.NewSync && !checkconnection()) {
            return;
        } else {
            if (AndVars.NewSync && !TableSynSaved.contains(id)) {
                return;
            }

            if (AndVars.NewSync) {
                String GettedInvoice = "";
                String Res = "";
                for (String s : AndVars.Requests.get("Save")) {
                    if (s.startsWith(id + "#")) {
                        Res = s;
                        break;
                    }
                }
                if (!Res.trim().equals("")) {
                    // A queued entry is "tableId#Set" followed by the btnSave record. After the
                    // split on "#", splits[0] is "Set" plus the invoice id, splits[3] is the note
                    // and the last element holds the rows, which are cut at AndVars.SEPT1 to drop
                    // the cancel log.
                    Res = Res.split("#")[1];
                    String[] splits = Res.split("\\*");
                    Res = splits[splits.length - 1];
                    int cut = Res.indexOf(AndVars.SEPT1 + "");
                    if (cut >= 0)
                        Res = Res.substring(0, cut);
                    // The -1 limit keeps the trailing empty field, so a record of n rows splits
                    // into 8n + 1 parts and n = length / 8. For example, 9 parts give one row.
                    String[] arr = Res.split(AndVars.SEP + "", -1);
                    // Builds the "I$invoiceId*note*rows" form that LoadInvoice parses;
                    // substring(3) strips "Set" from the invoice id.
                    Res = "I$" + splits[0].substring(3) + "*" + splits[3] + "*";
                    int loop = arr.length / 8;
                    for (int x = 0; x < loop; x++) {
                        // Each saved row of 8 fields (id, quantity, price, unit price, blank,
                        // name, status, note) becomes the 6 fields LoadInvoice reads: status, unit
                        // price, id, quantity, price, note. The status is a right-to-left mark and
                        // a space, so the row loads as sent (green). An empty note becomes " ".
                        Res += "\u200f " + AndVars.SEP + arr[x * 8 + 3] + AndVars.SEP + arr[x * 8 + 0]
                                + AndVars.SEP + arr[x * 8 + 1] + AndVars.SEP + arr[x * 8 + 2]
                                + AndVars.SEP + (arr[x * 8 + 7].isEmpty() ? " " : arr[x * 8 + 7]) + AndVars.SEP;
                    }
                    GettedInvoice = Res;

                    // Drops the separator that follows the last field.
                    if (!GettedInvoice.trim().equals(""))
                        GettedInvoice = GettedInvoice.substring(0, GettedInvoice.length() - 1);

                    LoadInvoice(GettedInvoice);
                }
            } else {
                countReq = 0;
                RequestInvoice(id);
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="RequestTable">
    private void RequestTable() {
        // Asks for all tables, or only the user's tables when AllTabels is false. An empty reply
        // keeps the cached list. "exit" closes the socket and marks it disconnected. Any other
        // reply without "T$" is retried recursively while countReq++ < 3, which means up to three
        // retries and four sends in all, followed by a retry message.
        AndVars.DSocket.SendToServer("GetTables" + (AllTabels ? "" : UserTables));
        String response = AndVars.DSocket.requestFromServer();
        if (response.trim().equals("")) {
            return;
        } else if (response.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        } else if (!response.startsWith("T$")) {
            if (countReq++ < 3) {
                RequestTable();
                return;
            } else {
                Functions.ScreenMessages(context, "أعد المحاولة", true);
                return;
            }
        }
        // The list is stored without its "T$" prefix for InflateTables.
        AndVars.Tables = response.substring(2);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="RequestInvoice">
    private void RequestInvoice(String id) {
        // Handles replies as RequestTable does, but for "GetInvId" and the "I$" prefix. The whole
        // reply, prefix included, goes to LoadInvoice.
        AndVars.DSocket.SendToServer("GetInvId" + id);
        String response = AndVars.DSocket.requestFromServer();
        if (response.trim().equals("")) {
            return;
        } else if (response.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        } else if (!response.startsWith("I$")) {
            if (countReq++ < 3) {
                RequestInvoice(id);
                return;
            } else {
                Functions.ScreenMessages(context, "أعد المحاولة", true);
                return;
            }
        }
        String GettedInvoice = response;

        LoadInvoice(GettedInvoice);
    }

    @SuppressLint("SetTextI18n")
    private void LoadInvoice(String GettedInvoice) {
        // Expects "I$invoiceId*notes*rows". After the two-character prefix is dropped, part 0
        // becomes the LeftLayout tag that btnSave sends back, part 1 becomes the note and part 2
        // holds the rows, with six SEP-separated fields each.
        String Notes = GettedInvoice.substring(2).split("\\*")[1];
        String[] Invoices = GettedInvoice.substring(2).split("\\*")[2].split(AndVars.SEP + "");

        LeftLayout.setTag(GettedInvoice.substring(2).split("\\*")[0]);
        txt_Note.setText(Notes);

        LeftLayout.removeAllViews();

        // All tile suffixes are reset to "", so grid captions show no quantities for loaded rows.
        for (String key : hashValues.keySet())
            hashValues.put(key, "");

        for (int i = 0; i < Invoices.length / 6; i++) {

            // IsDown marks the last row of a run with the same unit price (field 1). It is true
            // when the next row differs, and it stays true for the last row, whose lookahead
            // throws. For example, unit prices A, A, B give false, true, true.
            boolean IsDown = true;
            try {
                IsDown = !Invoices[(i * 6) + 1].equals(Invoices[((i + 1) * 6) + 1]);
            } catch (Exception ignored) {
            }
            String id = Invoices[(i * 6) + 2];
            String text = Invoices[(i * 6) + 3];
            String cost = Invoices[(i * 6) + 4];
            String status = Invoices[(i * 6)];
            String UnitPrice = Invoices[(i * 6) + 1];
            String note = Invoices[(i * 6) + 5];

            inflateLayoutInLeft(id, text, cost, status, UnitPrice, IsDown, -1, note);
        }
        //Total
        CalcTotal();

        // The grid is rebuilt on the last category, replacing whichever category was open;
        // unbindDrawables clears the old rows first.
        String LastCat = "";
        if (listCat.size() > 0)
            LastCat = listCat.get(listCat.size() - 1).split(AndVars.SEP + "")[1];

        if (!"".equals(LastCat.trim())) {
            unbindDrawables(centerLayout);
            InflateImages(LastCat);
        }

        // opendrawer is false while ChooseDefTable runs, so a programmatic selection does not open
        // the order drawer.
        if (opendrawer)
            mDrawerLayout.openDrawer(Gravity.START);
        if (usefont)
            Functions.OverrideFonts(context, LeftLayout);

    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="RenameTextImgs">
    private void RenameTextImgs(String id, String Addtext, boolean Dec) {
        // Finds the tile of item id across the grid rows. When Dec is true it sets the caption to
        // name + Addtext, and when Dec is false it leaves the caption, as callers do for rows
        // already sent. Empty slots exist only in the last row and have no image tag, so toString
        // throws there and the catch ends the search.
        try {
            for (int counter = 0; counter < centerLayout.getChildCount(); counter++) {
                viewHolder = (ViewHolder) centerLayout.getChildAt(counter).getTag();
                if (viewHolder.img1.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text1.setText(listImgsNames.get((counter * CImgs)) + Addtext);
                    viewHolder.text1.getTag().toString();
                    viewHolder.img1.getTag().toString();
                    return;
                } else if (viewHolder.img2.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text2.setText(listImgsNames.get((counter * CImgs) + 1) + Addtext);
                    viewHolder.text2.getTag().toString();
                    viewHolder.img2.getTag().toString();
                    return;
                } else if (viewHolder.img3.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text3.setText(listImgsNames.get((counter * CImgs) + 2) + Addtext);
                    viewHolder.text3.getTag().toString();
                    viewHolder.img3.getTag().toString();
                    return;
                } else if (viewHolder.img4.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text4.setText(listImgsNames.get((counter * CImgs) + 3) + Addtext);
                    viewHolder.text4.getTag().toString();
                    viewHolder.img4.getTag().toString();
                    return;
                } else if (viewHolder.img5.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text5.setText(listImgsNames.get((counter * CImgs) + 4) + Addtext);
                    viewHolder.text5.getTag().toString();
                    viewHolder.img5.getTag().toString();
                    return;
                } else if (viewHolder.img6.getTag().toString().equals(id)) {
                    if (Dec)
                        viewHolder.text6.setText(listImgsNames.get((counter * CImgs) + 5) + Addtext);
                    viewHolder.text6.getTag().toString();
                    viewHolder.img6.getTag().toString();
                    return;
                }
            }
        } catch (Exception ignored) {
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="RenameImgs">
    @SuppressLint("SetTextI18n")
    private void RenameImgs() {
        // Resets every caption to the plain item name; the missing indices of the last row throw
        // and end the loop through the catch. All quantity suffixes are then cleared, whether or
        // not their items are on screen.
        try {
            for (int x = 0; x < centerLayout.getChildCount(); x++) {
                viewHolder = (ViewHolder) centerLayout.getChildAt(x).getTag();
                viewHolder.text1.setText((listImgsNames.get((x * CImgs))));
                viewHolder.text2.setText((listImgsNames.get((x * CImgs) + 1)));
                viewHolder.text3.setText((listImgsNames.get((x * CImgs) + 2)));
                viewHolder.text4.setText((listImgsNames.get((x * CImgs) + 3)));
                viewHolder.text5.setText((listImgsNames.get((x * CImgs) + 4)));
                viewHolder.text6.setText((listImgsNames.get((x * CImgs) + 5)));
            }
        } catch (Exception ignored) {
        }
        for (Map.Entry<String, String> entry : hashValues.entrySet())
            entry.setValue("");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ChangeTable">
    private void ChangeTable(final View v, final ArrayAdapter<String> frequentUsedTables, int which) {
        // Moves the order of table v to another table. "GetFT" returns candidate tables as
        // five-field records, of which only the id and name are used. Choosing one sends "SetFT",
        // the target id, "|" and v's id, and success resets v and the header to unselected. The
        // dialog title is the menu entry that was picked.
        String strName = frequentUsedTables.getItem(which);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        final ArrayAdapter<String> frequentUsed = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
        final ArrayList<String> liststr = new ArrayList<>();
        AndVars.DSocket.SendToServer("GetFT");
        String response = AndVars.DSocket.requestFromServer();
        // "exit" closes the socket, marks it disconnected and shows no dialog.
        if (response.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        }

        String Tables[] = response.split(AndVars.SEP + "");
        for (int x = 0; x < Tables.length / 5; x++) {
            liststr.add(Tables[x * 5 + 0]);
            frequentUsed.add(Tables[x * 5 + 1]);
        }

        builderSingle.setTitle(strName);

        builderSingle.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builderSingle.setAdapter(frequentUsed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AndVars.DSocket.SendToServer("SetFT" + liststr.get(which) + "|" + v.getTag().toString());

                if (AndVars.DSocket.requestFromServer().startsWith("Recieved")) {
                    v.setBackgroundResource(R.color.CBackColor);
                    txt_Sub_Right_Header.setText("الطاولات");
                    txt_Sub_Right_Header.setTag("");
                    txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
                    mDrawerLayout.closeDrawers();
                }
            }
        });
        builderSingle.show();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ChangeTableName">
    private void ChangeTableName(final View v, final ArrayAdapter<String> frequentUsedTables, int which) {
        // Asks for a new name and sends "SetTN", the id, "|" and the name. The tile and header
        // change only on a "Recieved" reply, but TableNewName takes the typed name at once and
        // goes out with the next save.
        String strName = frequentUsedTables.getItem(which);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setTitle(strName);

        final EditText text = new EditText(context);

        builderSingle.setView(text);
        builderSingle.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TableNewName = text.getText().toString();
                AndVars.DSocket.SendToServer("SetTN" + v.getTag().toString() + "|" + TableNewName);

                if (AndVars.DSocket.requestFromServer().startsWith("Recieved")) {
                    ((TextView) v).setText(TableNewName);
                    txt_Sub_Right_Header.setText(TableNewName);
                }
            }
        });
        builderSingle.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builderSingle.show();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="CleanTable">
    private void CleanTable(View v) {
        // Sends "SetTC" and the table id. On success it paints the tile with R.color.CBackColor,
        // so TableClick and the long-press menu no longer treat it as magenta. TableNewName takes
        // the table id here.
        TableNewName = v.getTag().toString();
        AndVars.DSocket.SendToServer("SetTC" + v.getTag().toString());

        if (AndVars.DSocket.requestFromServer().startsWith("Recieved")) {
            v.setBackgroundResource(R.color.CBackColor);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="GarsonDone">
    private void GarsonDone(View v) {

        // Sends "SetGR", the id and "| " with a blank flag where GetGarson sends "G". On success
        // the table list is refetched and the tile is recoloured.
        AndVars.DSocket.SendToServer("SetGR" + v.getTag().toString() + "| ");

        if (AndVars.DSocket.requestFromServer().startsWith("Recieved")) {
            getTablesFromServer(RightLayout.getWidth());
            v.setBackgroundResource(R.color.CBackColor);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="PlayStationStartTime">
    private void PlayStationStartTime(final View v) {
        // Asks for a price. A value that parses to nonzero sends "SetPS", the id, "|", the tile
        // text, "|" and the price, and success refreshes the tables and paints the tile red. Zero
        // shows a message instead. The dialog closes in both cases.
        final Dialog dialog = Functions.InputMessages((Activity) context, "ادخل السعر");
        Button btnDialogDone = (Button) dialog.findViewById(R.id.dialog_Done);
        btnDialogDone.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view1) {
                String TextPrice = ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).getText().toString();
                if (Functions.TryParseDouble(TextPrice) != 0) {
                    AndVars.DSocket
                            .SendToServer("SetPS" + v.getTag().toString() + "|" + ((TextView) v).getText() + "|" + TextPrice);
                    if (AndVars.DSocket.requestFromServer().startsWith("Recieved")) {
                        getTablesFromServer(RightLayout.getWidth());
                        v.setBackgroundResource(R.color.red);
                    }
                } else {
                    Functions.ScreenMessages(Items_Images_Chooser_bk.this, "السعر أكبر من صفر", true);
                }
                dialog.dismiss();

            }
        });
        dialog.show();
    }
    //</editor-fold>

    @Override
    public void onBackPressed() {
        // Sets Disconnect and lets the activity finish. It then detaches the grid's drawables and
        // removes its views; System.gc is only a request.
        AndVars.Disconnect = true;
        super.onBackPressed();
        unbindDrawables(centerLayout);
        System.gc();
    }

    private void unbindDrawables(View view) {
        // Walks the view tree depth first, clearing background callbacks and removing children.
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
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

    // Opens a search dialog over all item names. Typing refilters through Items.getAllItemsName
    // with the text passed through Functions.StringChange. Tapping a name adds one unit of that
    // item through addQuantity with no tile, so only the order and hashValues change.
    public void OpenSearcher(View view) {
        AccountNamesList = Items.getAllItemsName("");

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

        final EditText text = new EditText(context);

        final ListView GeneralOneAccList = new ListView(context);
        text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
        Functions.TextFonts(context, text, 16);

        LinearLayout LL = new LinearLayout(context);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.addView(text);
        LL.addView(GeneralOneAccList);

        builderSingle.setView(LL);

        GeneralOneAccList.setAdapter(
                new AccountsListAdapterDialog(context, AccountNamesList)
        );

        GeneralOneAccList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
                try {
                    // The index is valid for AccountNamesList because each keystroke replaces both
                    // the list and the adapter built from it.
                    String v = AccountNamesList.get(i);

                    String id = Items.getItemIdByItemString(v);

                    addQuantity(null, id, 1d);

                    Functions.SnackBar(context, v + "  +1");
                } catch (Exception ignored) {
                }
            }
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon shows only while the box is empty.
                text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (text.getText().length() == 0) {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                AccountNamesList = Items.getAllItemsName(Functions.StringChange(text.getText().toString()));

                GeneralOneAccList.setAdapter(new AccountsListAdapterDialog(context, AccountNamesList));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        builderSingle.setNegativeButton(Functions.NamebyIdName(context, "Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        myalertDialog = builderSingle.show();
    }

    // Holds the category button of one header entry; the button's tag is the category id.
    private class ViewHolderHeader {
        Button text1;

    }

    //<editor-fold defaultstate="collapsed" desc="Deprec">
    public void Deprec(View view) {
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Catlistener">
    private class Catlistener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            // runOnUiThread runs the block at once when called on the UI thread, as a click
            // handler is. The block clears the grid and rebuilds it for the tapped category id.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String CatID = v.getTag().toString();

                    centerLayout.removeAllViews();
                    InflateImages(CatID);

                    if (usefont)
                        Functions.OverrideFonts(context, findViewById(android.R.id.content));
                }
            });

        }

    }
    //</editor-fold>

    String categoryid = "";

    //<editor-fold desc="CenterImagelistener" defaultstate="collapsed">
    private class CenterImagelistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A caption tap is redirected to the image at child 0 of the same parent, because only
            // the image tag holds the item id.
            if (v instanceof TextView) {
                LinearLayout l = (LinearLayout) v.getParent();
                v = l.getChildAt(0);
            }

            // When no table is selected (the header is not magenta), the tap is dropped. Without a
            // fixed table an alert offers to open the table drawer. With a fixed table it is
            // selected again, and the tap continues only if that worked.
            int backColorint = Color.MAGENTA;
            int backColor = ((ColorDrawable) txt_Sub_Right_Header.getBackground()).getColor();
            if (backColor != backColorint) {
                if (DefTables.trim().equals("")) {
                    Alertdialog aldia = new Alertdialog(context, "إختر الطاولة أولاً", "", R.drawable.alert);
                    aldia.setPositiveButtonFunction("موافق", new Callable<Void>() {
                        @Override
                        public Void call() {
                            mDrawerLayout.openDrawer(Gravity.END);
                            return null;
                        }
                    });

                    aldia.setNegativeButton("إلغاء");
                    aldia.show();
                    return;
                } else {
                    if (!ChooseDefTable()) {
                        return;
                    }
                }
            }

            // There are three modes. With item details on, the details dialog opens after IsNew
            // passes. Otherwise, with preview on, an image dialog with + and - buttons opens.
            // Otherwise one unit is added directly, or a quantity dialog opens for items of type
            // "a_storeNote".
            if (!ShowItemDetails) {
                if (ImgPreview) {
                    final Dialog ImgInfo = new Dialog(context);
                    ImgInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    ImgInfo.setCancelable(true);
                    ImgInfo.setContentView(R.layout.items_images_chooser_info);
                    ImgInfo.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    ImageView Img = (ImageView) ImgInfo.findViewById(R.id.InfoDialogImg);
                    TextView Txt = (TextView) ImgInfo.findViewById(R.id.InfoDialogTxt);

                    Button Hide = (Button) ImgInfo.findViewById(R.id.InfoDialogHideBtn);
                    ImageButton Inc = (ImageButton) ImgInfo.findViewById(R.id.InfoDialogInc);
                    ImageButton Dec = (ImageButton) ImgInfo.findViewById(R.id.InfoDialogDec);
                    final TextView Qnt = (TextView) ImgInfo.findViewById(R.id.InfoDialogQnt);

                    TextView Price = (TextView) ImgInfo.findViewById(R.id.InfoDialogPrice);
                    final TextView TotalTxt = (TextView) ImgInfo.findViewById(R.id.InfoDialogTotal);

                    final String ItemId = v.getTag().toString();
                    // The unit price is the SellPrice of unit "1" from ItemsPrices. It drives only
                    // the dialog totals; the order row's price comes from its own lookup in
                    // inflateLayoutInLeft.
                    final Double dprice = Functions.TryParseDouble(ItemsPrices.GetItemPrice(ItemId, "1", "SellPrice"));
                    final View ImgView = v;
                    Price.setText(dprice + "₪");
                    Double dQnt;
                    try {
                        // The current quantity is parsed from the suffix with its brackets
                        // removed, so " (2.0)" becomes " 2.0". An item without an entry throws,
                        // and the dialog shows 0.
                        dQnt = Functions.DoubleTryParse(hashValues.get(ItemId).replace("(", "").replace(")", ""));
                        Qnt.setText(dQnt + "");
                        TotalTxt.setText((dQnt * dprice) + "₪");
                    } catch (Exception er) {
                        Qnt.setText("0");
                        TotalTxt.setText("0.0₪");
                    }


                    Bitmap bmp = GetItemFullImage(ItemId);
                    if (bmp != null)
                        Img.setImageBitmap(bmp);

                    String Details = Items.getItemString(ItemId) + "\n";
                    Txt.setText(Details + Items.getItemNote(ItemId));

                    Hide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImgInfo.dismiss();
                        }
                    });

                    Inc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each + adds one unit to both the dialog counter and the order, and
                            // the total is price × counter, for example 2.5 × 3 = 7.5.
                            Double qntVal = 0d;
                            try {
                                qntVal = Functions.DoubleTryParse(Qnt.getText().toString());
                            } catch (Exception e) {
                            }
                            qntVal += 1d;
                            Qnt.setText(qntVal + "");
                            addQuantity(ImgView, ImgView.getTag().toString(), 1d);
                            TotalTxt.setText((dprice * qntVal) + "₪");
                        }
                    });
                    Dec.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Double qntVal = 0d;
                            try {
                                qntVal = Functions.DoubleTryParse(Qnt.getText().toString());
                            } catch (Exception e) {
                            }
                            // The dialog counter never goes below 0; each - removes one unit
                            // through addQuantity with -1.
                            if (qntVal <= 0) {
                                Qnt.setText("0");
                                return;
                            }
                            qntVal -= 1d;
                            Qnt.setText(qntVal + "");
                            addQuantity(ImgView, ImgView.getTag().toString(), -1d);
                            TotalTxt.setText((dprice * qntVal) + "₪");
                        }
                    });
                    ImgInfo.show();
                } else {
                    saved = false;
                    String ItType = MySqlGlobal.getval("itemtype", "items", "itemid", v.getTag().toString());

                    if (ItType.equals("a_storeNote")) {
                        // The tile is kept in Dummy because its quantity arrives later in
                        // onActivityResult.
                        Dummy = v;
                        Intent intent = new Intent(context, Dialog_Item_Image_Choose.class);
                        startActivityForResult(intent, 1);
                        return;
                    }

                    addQuantity(v, v.getTag().toString(), 1d);
                }
            } else {
                if (IsNew()) {
                    // counter restarts for the new dialog, and clickedImg tells dialog_AddOneItem
                    // and dialog_MinOneItem which item to change.
                    counter = 0;
                    clickedImg = v;
                    dialog_Item_Details dlg = new dialog_Item_Details(context, v.getTag().toString());
                    dlg.btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_AddOneItem(view);
                        }
                    });
                    dlg.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_MinOneItem(view);
                        }
                    });
                }
            }
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Tablelistener">
    private class Tablelistener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            TableClick(v);
        }

        //<editor-fold desc="Long Tablelistener" defaultstate="collapsed">
        @Override
        public boolean onLongClick(View v1) {
            // Builds the long-press menu from the tile colour. Rename is always offered; red adds
            // change table, magenta adds clean, cyan replaces all earlier entries with the done
            // entry, and R.color.CBackColor or red adds add time. For example, a red tile offers
            // rename, change table and add time.
            final TextView v = (TextView) v1;
            int TextColor = ((ColorDrawable) v.getBackground()).getColor();
            final ArrayAdapter<String> frequentUsedTables = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final String[] strDisp = {"تغيير الاسم", "تغيير الطاولة", "تنظيف", "تم تنفيذ الطلب", "اضافة وقت"};
            frequentUsedTables.add(strDisp[0]);
            if (TextColor == Color.RED)
                frequentUsedTables.add(strDisp[1]);
            if (TextColor == Color.MAGENTA)
                frequentUsedTables.add(strDisp[2]);
            if (TextColor == Color.CYAN) {
                frequentUsedTables.clear();
                frequentUsedTables.add(strDisp[3]);
            }
            if (TextColor == getResources().getColor(R.color.CBackColor) || TextColor == Color.RED) {
                frequentUsedTables.add(strDisp[4]);
            }

            builder.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setAdapter(frequentUsedTables, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Entries are matched by their text because their positions change with the
                    // colour.
                    if (frequentUsedTables.getItem(which).equals(strDisp[0])) {
                        ChangeTableName(v, frequentUsedTables, which);
                    } else if (frequentUsedTables.getItem(which).equals(strDisp[1])) {
                        ChangeTable(v, frequentUsedTables, which);
                    } else if (frequentUsedTables.getItem(which).equals(strDisp[2])) {
                        CleanTable(v);
                    } else if (frequentUsedTables.getItem(which).equals(strDisp[3])) {
                        GarsonDone(v);
                    } else if (frequentUsedTables.getItem(which).equals(strDisp[4])) {

                        PlayStationStartTime(v);
                    }
                }
            });

            builder.show();
            // Returning false leaves the long press unconsumed, so the tap handler may also run
            // when the finger lifts.
            return false;
        }
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="LeftRowOnClick" defaultstate="collapsed">
    private class LeftRowOnClick implements View.OnClickListener, View.OnLongClickListener {
        @Override
        public void onClick(final View v1) {

            // The tapped text sits in an inner layout, so the row view that carries the
            // LeftViewHolder tag is its grandparent.
            View txtlft = (View) v1.getParent().getParent();

            viewHolderLeft = (LeftViewHolder) txtlft.getTag();

            // A tap on the note column opens a dialog to edit the note and to pick ItemsCollecting
            // entries for this row's item. On OK the picked items are inserted as new rows right
            // under this row, in list order.
            if (v1 == viewHolderLeft.text4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("اختر من القائمة");
                final EditText edittxt = new EditText(context);
                edittxt.setHint("أدخل الملاحظة");
                edittxt.setHintTextColor(Color.LTGRAY);

                if (viewHolderLeft.text4.getTag() != null) {
                    edittxt.setText(viewHolderLeft.text4.getTag().toString());
                }

                builder.setView(edittxt);

                List<ItemsCollecting> ItemsColl =
                        ItemsCollecting.allitems(viewHolderLeft.text1.getTag().toString());
                final List<ItemsCollecting> finalItemsColl = ItemsColl;

                List<String> INames = new ArrayList<String>();
                for (int i = 0; i < ItemsColl.size(); i++) {
                    INames.add(Items.getItemString(ItemsColl.get(i).theItemId));
                }

                String[] sArray = new String[INames.size()];
                INames.toArray(sArray);

                final boolean[] checkedItems = new boolean[INames.size()];
                int countItemsCh = INames.size();
                for (int i = 0; i < countItemsCh; i++)
                    checkedItems[i] = checkon;
                builder.setMultiChoiceItems(sArray, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos, boolean isChecked) {
                        checkedItems[pos] = isChecked;
                    }
                });

                // Add OK and Cancel buttons
                builder.setNeutralButton((checkon ? "الغاء تحديد" : "تحديد"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkon = !checkon;
                        viewHolderLeft.text4.callOnClick();
                    }
                });
                builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        viewHolderLeft.text4.setTag(edittxt.getText().toString());

                        // Inserted rows take a unit price from this row: parsed when the row is
                        // sent, as stored when it is unsent, and "1" if reading fails.
                        String price1 = "1";
                        try {
                            price1 = !viewHolderLeft.text2.getTag().toString().equals("") ?
                                    Functions.DoubleTryParse(viewHolderLeft.text3.getTag().toString()) + "" :
                                    viewHolderLeft.text3.getTag().toString();
                        } catch (Exception e) {
                        }

                        ViewGroup Parnet = ((ViewGroup) txtlft.getParent());
                        int index = Parnet.indexOfChild(txtlft);
                        // index grows with each checked item so the inserted rows keep their order
                        // below this row.
                        for (int i = 0; i < checkedItems.length; i++) {
                            if (checkedItems[i]) {
                                index += 1;
                                inflateLayoutInLeft(finalItemsColl.get(i).theItemId, finalItemsColl.get(i).Quantity + "", finalItemsColl.get(i).Price.toString(), "", price1, false, index, "");

                            }
                        }
                    }
                });
                builder.setNegativeButton("الغاء", null);
                builder.create().show();
                return;
            }

            // Rows already sent (green) are locked unless AllowEditOrder is on.
            if (!AllowEditOrder && ((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN)
                return;

            boolean greenhash = false;
            // Each tap on a sent row logs one more canceled unit under "id SEPD2 name". For
            // example, two taps log 2.0, which goes out with the next save.
            if (((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN) {
                greenhash = true;
                if (!hashCanceledItems.containsKey(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString())) {
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), 1d);
                } else {
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), hashCanceledItems.get(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()) + 1d);
                }
            }

            Double qty1 = 0d;
            try {
                // Removes one unit. At zero or below, the row is removed and the tile suffix
                // cleared; otherwise the suffix shows the new quantity. Grid captions change only
                // for unsent rows, because Dec is !greenhash.
                qty1 = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) - 1d;
            } catch (Exception e) {
            }

            viewHolderLeft.text2.setText(qty1 + "");
            if (qty1 <= 0) {
                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), "", !greenhash);
                hashValues.put(viewHolderLeft.text1.getTag().toString(), "");
                AnimateMe(txtlft, viewHolderLeft.text2.getTag().toString());
            } else {
                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")", !greenhash);
                hashValues.put(viewHolderLeft.text1.getTag().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")");
            }

            CalcTotal();
        }

        @Override
        public boolean onLongClick(View v) {
            View txtlft = (View) v.getParent().getParent();

            viewHolderLeft = (LeftViewHolder) txtlft.getTag();

            if (v == viewHolderLeft.text4)
                return true;

            if (!AllowEditOrder && ((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN)
                return true;

            // true when the row is not an already sent (green) one
            boolean greenhash = true;
            if (((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN) {
                greenhash = false;
                if (!hashCanceledItems.containsKey(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString())) {
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()));
                } else {
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), hashCanceledItems.get(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()) + Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()));
                }
            }

            RenameTextImgs(viewHolderLeft.text1.getTag().toString(), "", greenhash);
            hashValues.put(viewHolderLeft.text1.getTag().toString(), "");

            AnimateMe(txtlft, viewHolderLeft.text2.getTag().toString());
            CalcTotal();
            return true;
        }

        /**
         * Starts a 300 ms slide of 900 px and then removes the row at once, so the row is already
         * gone from LeftLayout when the caller runs CalcTotal.
         */
        private void AnimateMe(View v1, String Status) {
            TranslateAnimation anim = new TranslateAnimation(0, 900, 0, 0);
            anim.setDuration(300);
            v1.setAnimation(anim);
            v1.setVisibility(View.VISIBLE);
            anim.start();
            ((ViewGroup) v1.getParent()).removeView(v1);
        }
    }
//</editor-fold>

    private class LeftViewHolder {
        /**
         * text1 shows the item name and its tag is the item id. text2 shows the quantity and its
         * tag the status, which is "" for unsent rows. text3 shows the price and its tag the unit
         * price. text4's tag holds the note.
         */
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
    }

    //<editor-fold defaultstate="collapsed" desc="RightViewHolder">
    private class RightViewHolder {
        /**
         * The up to eight table tiles of one row. Each tag is the table id, and unused slots keep
         * a null tag and are hidden.
         */
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
        TextView text7;
        TextView text8;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="ViewHolder">
    private class ViewHolder {
        /**
         * The six tiles of one grid row. Each image tag is the item id, and each caption tag is
         * the item's index in the category lists.
         */
        ImageView img1;
        ImageView img2;
        ImageView img3;
        ImageView img4;
        ImageView img5;
        ImageView img6;
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
        TextView text6;
    }
//</editor-fold>

}
