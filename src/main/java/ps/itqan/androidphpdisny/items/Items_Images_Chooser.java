/*
 * Drives a touch ordering screen: a right drawer lists tables fetched from a socket server, a
 * center grid shows the items of one category as images or captions, and a left drawer holds the
 * order rows of the selected table. Picking a table loads its invoice into LeftLayout, either from
 * the server or, when AndVars.NewSync is on, from the save request queued for that table; tapping
 * items adds or merges rows, and CalcTotal refreshes the total. btnSave turns the rows and the
 * cancelled quantities in hashCanceledItems into one message, then sends it over AndVars.DSocket
 * or queues it in AndVars.Requests. Row and table state live in view tags and background colors:
 * green rows came from a loaded invoice, rows added on this screen carry an empty quantity tag,
 * and the color of each table cell shows that table's status. A fixed table from the
 * Touch-Order-DefTables option locks the screen to that table and selects it again after each
 * save.
 */
package ps.itqan.androidphpdisny.items;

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
import android.view.WindowManager;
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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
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

public class Items_Images_Chooser extends AppCompatActivity {


    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout RightLayout, LeftLayout, centerLayout, headerLayout;
    private EditText txt_Note;
    private Button btnCost, btnGarson;
    private Context context;
    private TextView txt_Sub_Right_Header, txt_tablename, txt_Sub_Right_Header1, txt_Sub_Right_Header2, txt_TotV;
    private ViewHolderHeader viewHolderHeader;
    private LeftViewHolder viewHolderLeft;
    private RightViewHolder viewHolderRight;
    private ViewHolder viewHolder;
    private ImageView btnBack;
    /**
     * Number of items in the current category, set by InflateImages and used to work out how many
     * six-slot pages to inflate.
     */
    private int count = 1;
    /**
     * Image view of the item whose details dialog is open; dialog_AddOneItem and dialog_MinOneItem
     * read its tag as the item id.
     */
    private View clickedImg = null;
    /**
     * Table cell last picked through TableClick; ChooseDefTable copies its text into the center
     * title.
     */
    private TextView clickedTable = null;
    /**
     * These options are read once, when the activity object is built, so a changed option takes
     * effect only on the next instance of this screen.
     */
    private boolean ImgPreview = SystemOptions.retreiveSystemOptions("Item-Chooser-Preview").equals("Y");
    private boolean TextHide = SystemOptions.retreiveSystemOptions("Item-Chooser-Text-Hide").equals("Y");
    private boolean AllowEditOrder = SystemOptions.retreiveSystemOptions("Item-Chooser-Allow-Edit").equals("Y");
    private boolean SepItems = SystemOptions.retreiveSystemOptions("Sep-Items").equals("Y");
    /**
     * The three maps below are keyed by category id and hold parallel lists for that category:
     * bitmaps here, item ids in hashIds and captions in hashStrings. InflateImages works on these
     * lists in place, so grouping done by fillGroupDic stays in them for later visits to the same
     * category.
     */
    private HashMap<String, ArrayList<Bitmap>> hash = new HashMap<>();
    private HashMap<String, ArrayList<String>> hashIds = new HashMap<>();
    private HashMap<String, ArrayList<String>> hashStrings = new HashMap<>();
    /**
     * Item id to the quantity suffix shown in captions, such as " (2.0)", or empty when none of
     * that item is on the order.
     */
    private HashMap<String, String> hashValues = new HashMap<>();
    /**
     * Cancelled quantities of stored rows, keyed by item id, SEPD2 and item name; btnSave sends
     * them with the order and clears the map after a successful save.
     */
    private HashMap<String, Double> hashCanceledItems = new HashMap<>();
    /**
     * Lists of the category currently shown, taken from the maps above; slot k of page p shows
     * index p * CImgs + k.
     */
    private ArrayList<Bitmap> listImgs = null;
    private ArrayList<String> listIds = null;
    private ArrayList<String> listImgsNames = null;
    /**
     * Slots per page; it has to match the six image and text views that inflateImgsInScroll fills.
     */
    private int CImgs = 6; //CountofImages
    /**
     * Starts as the option text; onCreate replaces it with the current user's id or an empty
     * string, and RequestTable adds it to the GetTables request.
     */
    private String UserTables = SystemOptions.retreiveSystemOptions("Touch-Order-UserTables");
    /**
     * Code of the fixed table; when it is not blank the screen works for that table only.
     */
    private String DefTables = SystemOptions.retreiveSystemOptions("Touch-Order-DefTables");
    private boolean ShowItemDetails = SystemOptions.retreiveSystemOptions("Touch-Order-ItemDetails").equals("Y");
    /**
     * saved turns false once an item is added and true again after a save; hideimg shows captions
     * instead of images when the images option is not "Y".
     */
    private boolean saved = true, hideimg = !SystemOptions.retreiveSystemOptions("Item-Chooser-Imgs").equals("Y"), usefont = false;
    /**
     * Sent in the save message; onCreate sets it from the Type extra or from NewSync.
     */
    private boolean PaidForm = false;
    /**
     * Price list id passed to ItemsPrices in getPrice.
     */
    int priceListId = Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Touch-Orders-Price-List"));
    /**
     * Count of items added from the open details dialog, shown on its add button as "+N"; reset
     * each time the dialog opens.
     */
    int counter = 0;
    /**
     * True to request all tables, false to request only those of UserTables.
     */
    boolean AllTabels = true;
    /**
     * Table codes whose order is already queued in AndVars.Requests under "Save"; a later save
     * replaces that entry, and InflateTables paints these tables red.
     */
    ArrayList<String> TableSynSaved = new ArrayList<>();
    String categoryid = "";
    /**
     * While false, TableClick does not swap drawers and LoadInvoice does not open the order
     * drawer; ChooseDefTable clears it during its own selection.
     */
    boolean opendrawer = true;
    /**
     * Initial state of every check box in the add-on dialog of LeftRowOnClick; its neutral button
     * flips it and reopens the dialog.
     */
    boolean checkon = false;
    /**
     * Retry counter for RequestTable and RequestInvoice; callers reset it to zero before each
     * request.
     */
    int countReq = 0;
    /**
     * Table name sent with the next save; set when a table is picked or renamed and cleared after
     * saving.
     */
    String TableNewName = "";
    private AlertDialog myalertDialog = null;
    List<String> AccountNamesList;
    private ArrayList<String> listCat;
    /**
     * Grouped items keyed by the id of the group's first item, each entry holding a member's id
     * and its caption without the "***" marker.
     */
    private HashMap<String, ArrayList<String[]>> dicItemGroup = new HashMap<>();

    /**
     * Builds the screen in a fixed order: views, table mode, drawers, category header, images of
     * the last category, the order title row, then the fixed table. Any exception in that part is
     * shown as a message instead of closing the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_images_chooser);
        try {

            context = this;

            final Bundle extras = getIntent().getExtras();
            // When AndVars.NewSync is already true the extras are not read, so a missing Type
            // extra is tolerated; PaidForm reads NewSync before the Item-Chooser-Syn option
            // refreshes it below.
            if (AndVars.NewSync || (extras != null && extras.getString("Type") != null)) {
                PaidForm = AndVars.NewSync || extras.getString("Type").toLowerCase().equals("paid");
            }


            RightLayout = findViewById(R.id.POS_RightLayout);
            LeftLayout = findViewById(R.id.POS_LeftLayout);
            centerLayout = findViewById(R.id.POS_CenterLayout);
            headerLayout = findViewById(R.id.header_pos_Scroll);

            txt_Sub_Right_Header = findViewById(R.id.sub_pos_right_Htext);
            txt_Sub_Right_Header1 = findViewById(R.id.sub_pos_right_Htext1);
            txt_Sub_Right_Header2 = findViewById(R.id.sub_pos_right_Htext2);
            txt_tablename = findViewById(R.id.CenterLayout_TableName);
            txt_TotV = findViewById(R.id.LeftLayout_txt_TotV);
            txt_Note = findViewById(R.id.POS_LeftTopLayout_NoteTxt);

            btnBack = findViewById(R.id.Setting_btnBack);


            // In NewSync mode saves are queued in AndVars.Requests instead of sent, and
            // getTablesFromServer reuses the cached table list.
            AndVars.NewSync = SystemOptions.retreiveSystemOptions("Item-Chooser-Syn").equals("Y");

            // With the user-tables option on, UserTables becomes the current user's id and the
            // table request is limited to that user's tables.
            if (UserTables.equals("Y")) {
                UserTables = "" + UserParameter.CurrentUser.UserId;
                AllTabels = false;
            } else {
                UserTables = "";
                AllTabels = true;
            }

            // Fixed-table mode: the back button and the right drawer opener are hidden and the
            // cost and btnGarson buttons are shown. btnGarson's tag starts as an empty string
            // because GarsonEnable calls equals on it.
            if (!DefTables.trim().equals("")) {
                btnBack.setVisibility(View.GONE);
                findViewById(R.id.header_Open_Right).setVisibility(View.GONE);
                findViewById(R.id.GR_CenterLayout).setVisibility(View.VISIBLE);
                btnCost = findViewById(R.id.GR_ButtonLayout_GetGost);
                btnGarson = findViewById(R.id.GR_ButtonLayout_GetGarson);
                btnGarson.setTag("");
                btnCost.setVisibility(View.VISIBLE);
            }

            // LoadDrawers has to run before ChooseDefTable and the other callers that use
            // mDrawerLayout, and InflateHeader has to run before the category lookup because it
            // fills listCat.
            LoadDrawers();
            InflateHeader(); //headerLayout
            String catid = "";
            // The last category in listCat is shown first; each entry is name, SEP and id, so
            // index 1 of the split is the id. An empty listCat leaves the grid blank.
            if (!listCat.isEmpty())
                catid = listCat.get(listCat.size() - 1).split("" + AndVars.SEP)[1];

            if (!catid.trim().equals(""))
                InflateImages(catid);


            // The column title row goes into its own container, not LeftLayout, so CalcTotal and
            // the save loop never see it.
            inflateLayoutInLeftTop();


            // In fixed-table mode this selects that table and loads its order; otherwise it does
            // nothing.
            ChooseDefTable();


            // A long press on the table title opens the input activity with request code 123;
            // onActivityResult stores the returned name as the fixed table.
            txt_tablename.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(context, Dialog_Item_Image_Choose.class);
                    intent.putExtra("type", "أدخل رقم الطاولة");
                    startActivityForResult(intent, 123);


                    return false;
                }
            });


        } catch (Exception Ex) {
            Functions.ScreenMessages(context, Ex.getMessage(), true);
        }


        // The Save, Get and Set lists are created only when missing, so lists already in
        // AndVars.Requests keep their entries.
        if (AndVars.NewSync) {
            AndVars.Disconnect = false;
            if (!AndVars.Requests.containsKey("Save"))
                AndVars.Requests.put("Save", new ArrayList<String>());
            if (!AndVars.Requests.containsKey("Get"))
                AndVars.Requests.put("Get", new ArrayList<String>());
            if (!AndVars.Requests.containsKey("Set"))
                AndVars.Requests.put("Set", new ArrayList<String>());
        }


        try {
            // Back presses go through onBackPress, which frees the grid drawables and finishes the
            // screen; a failure to register is ignored.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                        @Override
                        public void handleOnBackPressed() {
                            onBackPress();
                        }

                    }
            );
        } catch (Exception Ex) {
        }

        if (usefont) {
            Functions.OverrideFonts(context, findViewById(android.R.id.content));
        }


    }


    /**
     * Called by the details dialog's add button: marks the order unsaved, adds one of clickedImg's
     * item and shows the running count on the button, such as "+3" after three presses.
     * CenterImagelistener sets clickedImg before opening the dialog.
     */
    public Callable<Void> dialog_AddOneItem(View View) {
        saved = false;
        addQuantity(clickedImg, clickedImg.getTag().toString(), 1.0);
        counter++;
        ((Button) View).setText("+" + counter);

        return null;

    }

    /**
     * Removes one unit by simulating a click on the first order row with the same item id, so
     * LeftRowOnClick applies its usual rules; nothing happens when no row matches.
     */
    public void dialog_MinOneItem(View View) {
        saved = false;
        String id = clickedImg.getTag().toString();
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            if (viewHolderLeft.text1.getTag().toString().equals(id)) {
                LeftLayout.getChildAt(i).performClick();
                return;
            }
        }


    }

    /**
     * Loads the fixed table's invoice, then shows each row as name, quantity and price joined with
     * SEPD2 in the cost dialog.
     */
    public void GetCost(View View) {

        // GetInvoice reads the table code from the view's tag, so a new view tagged with DefTables
        // is passed in place of a table cell.
        View tmp = new View(context);
        tmp.setTag(DefTables);
        GetInvoice(tmp);


        mDrawerLayout.closeDrawer(Gravity.START);

        // After loading, an empty LeftLayout means the table has no order.
        if (LeftLayout.getChildCount() == 0) {
            Functions.ScreenMessages(context, "لم يتم طلب شيئ لهذه الطاولة", true);
            return;
        }


        // The text "null" is stripped from each name before it is shown.
        String[] messages = new String[LeftLayout.getChildCount()];
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            messages[i] = viewHolderLeft.text1.getText().toString().trim().replace("null", "")
                    + AndVars.SEPD2 + (Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()))
                    + AndVars.SEPD2 + viewHolderLeft.text3.getText().toString();

        }

        if (messages.length <= 0) {
            Functions.ScreenMessages(context, "لا يوجد بيانات لعرضها", false);
            return;
        }


        new Dialog_Item_Chooser_Cost(context, messages);
    }

    /**
     * Selects the fixed table among the cells of the right drawer and returns whether it was
     * found; without a fixed table it returns false at once.
     */
    private boolean ChooseDefTable() {
        // اذا كانت الطاولة محددة لإستقبال الطلبات
        if (!DefTables.trim().equals("")) {
            opendrawer = false;
            View choosenTable = null;
            boolean found = false;
            try {
                // The table list is rebuilt so its cells can be searched; 592 is converted to a
                // column count like a drawer width.
                getTablesFromServer(592);

                for (int i = 0; i < RightLayout.getChildCount(); i++) {
                    LinearLayout iMin = (LinearLayout) RightLayout.getChildAt(i);
                    for (int j = 0; j < iMin.getChildCount(); j++) {
                        if (iMin.getChildAt(j).getTag() == null) continue;
                        if (iMin.getChildAt(j).getTag().toString().equals(DefTables)) {
                            choosenTable = iMin.getChildAt(j);
                            found = true;
                            // Setting i to the row count ends the outer loop after the inner
                            // break.
                            i = RightLayout.getChildCount();
                            break;
                        }

                    }

                }

            } catch (Exception ex) {

            }


            // TableClick starts a new order or loads the existing invoice, by the cell's color.
            // "##" is shown when the table is not found or no cell has been picked yet.
            if (found) {
                TableClick(choosenTable);

                if (clickedTable != null)
                    txt_tablename.setText(clickedTable.getText());
                else
                    txt_tablename.setText("##");
            } else
                txt_tablename.setText("##");

            // opendrawer is restored so later manual table clicks open the order drawer again.
            opendrawer = true;
            return found;
        }

        return false;
    }

    /**
     * Sends SetGR with the fixed table code and the flag G, then lets GarsonEnable act on the
     * reply. It needs a connection and does nothing without a fixed table.
     */
    public void GetGarson(View View) {
        if (!checkconnection()) return;
        if (!DefTables.trim().equals(""))//لو في طاولة محددة
        {
            String Msg;
            Msg = "SetGR" + DefTables + "|" + "G";

            AndVars.DSocket.SendToServer(Msg);
            String requestFromServer = AndVars.DSocket.requestFromServer();

            GarsonEnable(requestFromServer);
        }
    }


    /**
     * On a "Recieved" reply the button is disabled, unless TableClick tagged it KeepEnable for a
     * table that needs cleaning. The tag is reset in every case, so KeepEnable applies to one
     * request only.
     */
    private void GarsonEnable(String requestFromServer) {
        if (requestFromServer.startsWith("Recieved")) {
            if (!btnGarson.getTag().equals("KeepEnable"))
                btnGarson.setEnabled(false);
            else btnGarson.setEnabled(true);
            Functions.ScreenMessages(context, "الرجاء الانتظار", false);
        }

        btnGarson.setTag("");
    }

    /**
     * Returns false only when re-selecting the fixed table fails. A false result blocks opening
     * the order drawer and the item details dialog. Without a fixed table there is nothing to
     * re-select, and it returns true.
     */
    private boolean IsNew() {
        if (saved && !DefTables.trim().equals("")) {
            AndVars.DSocket.SendToServer("GetSTables" + DefTables);
            String Rec = AndVars.DSocket.requestFromServer();
            if (Rec.startsWith("") || (LeftLayout.getChildCount() == 0 && TableClickedColor == 0xFFFF0000 && hashCanceledItems.size() == 0)) {
                if (!ChooseDefTable()) return false;
                // btnGarson is enabled again once the fixed table has been selected again.
                btnGarson.setEnabled(true);
            }
        }
        return true;
    }

    /**
     * With item details on, the order drawer opens only when IsNew succeeds.
     */
    public void OLeft(View View) {

        if (!ShowItemDetails || IsNew())
            mDrawerLayout.openDrawer(Gravity.START);

    }

    public void ORight(View View) {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * The filter choices are shown only when UserTables holds a value.
     */
    public void Sub_Right_Header_ListTabelChoices(View View) {
        if (UserTables.equals("")) return;
        txt_Sub_Right_Header1.setVisibility(android.view.View.VISIBLE);
        txt_Sub_Right_Header2.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * Tag "1" limits the list to the user's tables and tag "2" shows all; any other tag keeps the
     * current choice. The list is then reloaded by calling onDrawerOpened with RightLayout tagged
     * "R", the tag that handler checks.
     */
    public void ListTabelChoices(View View) {

        if (View.getTag().equals("1")) {
            AllTabels = false;
        } else if (View.getTag().equals("2")) {
            AllTabels = true;
        }

        txt_Sub_Right_Header1.setVisibility(android.view.View.GONE);
        txt_Sub_Right_Header2.setVisibility(android.view.View.GONE);

        RightLayout.setTag("R");
        mDrawerToggle.onDrawerOpened(RightLayout);


    }

    /**
     * Builds the save message from the order rows and the cancelled quantities, then sends it over
     * the socket or, in NewSync mode, queues it. Nothing is saved without a connection outside
     * NewSync, or when there are no rows and no cancellations.
     */
    public void btnSave(View View) {
        if (!AndVars.NewSync && !checkconnection()) return;
        if (LeftLayout.getChildCount() == 0 && hashCanceledItems.isEmpty()) return;

        String message = "";
        // The header's background is read as a ColorDrawable; its color shows whether a table is
        // selected.
        int color = ((ColorDrawable) txt_Sub_Right_Header.getBackground()).getColor();

        // -65281 is the color 0xFFFF00FF, the same magenta value InflateTables gives a table with
        // status T; a table clicked in that color blocks saving.
        if (TableClickedColor == -65281) {
            Functions.ScreenMessages(context, "الرجاء تنظيف الطاولة أولا ً", false);
            return;
        }
        // The header passes only in that same value; after a save or btnBack it is reset to
        // R.color.CBackColor, so a table has to be picked again.
        if (color != -65281) {
            Functions.ScreenMessages(context, "إختر الطاولة أولاً", false);
            return;
        }

        // Each row adds eight fields, each followed by SEP: item id, quantity, price, price-level
        // tag, a blank line text, item name, table quantity tag and notes. GetInvoice reads these
        // same positions back from the queue.
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            String Seperator = " ", Notes;

            // An empty quantity tag marks a row added on this screen; it is sent as a space so the
            // field is not empty.
            String checkQuantity = viewHolderLeft.text2.getTag().toString();
            if (checkQuantity.isEmpty())
                checkQuantity = Seperator;

            Notes = viewHolderLeft.text4.getTag() != null ? viewHolderLeft.text4.getTag().toString() : Seperator;

            // ArrabicNumbersProblem is applied to the quantity text before it is sent.
            message += (viewHolderLeft.text1.getTag().toString()) + AndVars.SEP  //Item ID
                    + (Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()))
                    + AndVars.SEP + viewHolderLeft.text3.getText() + AndVars.SEP
                    + viewHolderLeft.text3.getTag().toString() + AndVars.SEP
                    + Seperator   //LineText
                    + AndVars.SEP + viewHolderLeft.text1.getText().toString()
                    + AndVars.SEP + checkQuantity
                    + AndVars.SEP + Notes
                    + AndVars.SEP;


        }

        // Each cancelled entry is sent as key, SEPD2, quantity and SEPR2; the key already joins
        // item id and name with SEPD2.
        String deletedFinal = "";

        for (Map.Entry<String, Double> entry : hashCanceledItems.entrySet()) {

            String key = entry.getKey(); //ID + SEPD2 + ItemName

            deletedFinal += key + AndVars.SEPD2 + entry.getValue()
                    + AndVars.SEPR2;
        }


        // Both builders end with a separator; one trailing character is dropped from each before
        // sending.
        if (!message.trim().equals("") || !deletedFinal.trim().equals("")) {
            if (!deletedFinal.trim().equals(""))
                deletedFinal = deletedFinal.substring(0, deletedFinal.length() - 1);
            if (!message.isEmpty())
                message = message.substring(0, message.length() - 1);

            // Blank fields are sent as a single space so each field of the message has content.
            if (TableNewName.isEmpty()) TableNewName = " ";
            String NoteTxt = txt_Note.getText().toString();
            if (NoteTxt.isEmpty()) NoteTxt = " ";
            if (UserTables.isEmpty()) UserTables = " ";
            if (DefTables.isEmpty()) DefTables = " ";


            String InvoiceId, WaterMess = "";

            // LeftLayout's tag holds the invoice id of the loaded order, or an empty string for a
            // new one.
            InvoiceId = LeftLayout.getTag().toString();////رقم الفاتورة

            // The header's tag holds the code of the selected table, set by TableClick.
            String TableCode = txt_Sub_Right_Header.getTag().toString();// كود الطاولة
            // Field order: invoice id, table code, table name, note, user filter, fixed table,
            // paid flag, then the rows, SEPT1 and the cancellations, all joined with SEPAMB.
            // GetInvoice depends on this order when it rebuilds an order from the queue.
            WaterMess += InvoiceId + AndVars.SEPAMB
                    + TableCode + AndVars.SEPAMB

                    + TableNewName + AndVars.SEPAMB
                    + NoteTxt + AndVars.SEPAMB //النوت
                    + UserTables + AndVars.SEPAMB
                    + DefTables + AndVars.SEPAMB + PaidForm + AndVars.SEPAMB

                    + message + AndVars.SEPT1 + deletedFinal;//الحذوفات

            // Captions drop their quantity suffixes, since the grid no longer reflects this order.
            RenameImgs();
            String Result;
            // In NewSync mode the message is queued as table code, "#Set" and the message, and the
            // result is taken as "Recieved" without any server reply.
            if (AndVars.NewSync) {
                // A table already queued has the first entry starting with its code and "#"
                // replaced, so only its latest order stays queued; because of the "#", table 1
                // does not match an entry of table 12.
                if (TableSynSaved.contains(TableCode)) {

                    ArrayList<String> saved = AndVars.Requests.get("Save");
                    String delme = "";
                    for (int i = 0; i < saved.size(); i++) {
                        if (saved.get(i).startsWith(TableCode + "#")) {
                            delme = saved.get(i);
                            break;
                        }
                    }

                    AndVars.Requests.get("Save").remove(delme);
                    AndVars.Requests.get("Save").add(TableCode + "#Set" + WaterMess);
                } else {
                    // A first save for this table adds the entry unless the same text is already
                    // queued, and records the code so InflateTables paints the table red.
                    if (!AndVars.Requests.get("Save").contains(TableCode + "#Set" + WaterMess))
                        AndVars.Requests.get("Save").add(TableCode + "#Set" + WaterMess);

                    TableSynSaved.add(TableCode);
                }
                Result = "Recieved";
            } else {
                AndVars.DSocket.SendToServer("Set" + WaterMess);
                Result = AndVars.DSocket.requestFromServer();
            }


            // Only a reply starting with "Recieved" counts as success; otherwise a retry message
            // is shown and the order stays on screen.
            if (Result.startsWith("Recieved")) {
                for (int i = 0; i < LeftLayout.getChildCount(); i++) {
                    viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
                    viewHolderLeft.text2.setTag("-1");
                }


            } else {
                Functions.ScreenMessages(context, "أعد المحاولة", true);
                return;
            }


            // After success the cancellations, rows, note, total and table name are cleared, so
            // the next order starts from empty state.
            hashCanceledItems.clear();


            mDrawerLayout.closeDrawers();
            txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
            txt_Sub_Right_Header.setText("الطاولات");
            txt_Sub_Right_Header.setTag("");
            LeftLayout.removeAllViews();
            LeftLayout.setTag("");
            txt_Note.setText("");
            txt_TotV.setText("");
            TableNewName = "";
            saved = true;

            // In fixed-table mode the same table is selected again at once, which reloads its
            // order.
            if (!DefTables.trim().equals(""))
                ChooseDefTable();


            if (!AndVars.NewSync)
                Functions.DoneWorking(context, "تم الإرسال", false);
            else Functions.DoneWorking(context, "تم الحفظ", false);

        }
    }

    /**
     * Drops the current order from the screen without saving: clears rows, note, total,
     * cancellations and caption suffixes, and sets AndVars.Disconnect.
     */
    public void btnBack(View View) {
        AndVars.Disconnect = true;
        mDrawerLayout.closeDrawers();
        txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
        txt_Sub_Right_Header.setText("الطاولات");
        txt_Sub_Right_Header.setTag("");
        txt_Note.setText("");
        txt_TotV.setText("");
        LeftLayout.removeAllViews();
        hashCanceledItems.clear();
        RenameImgs();

    }

    /**
     * Loads the full-size image named item code plus "_0.png" from the app's Pictures/Items folder
     * as ARGB_8888, returning null when the file is missing or decoding throws.
     */
    private Bitmap GetItemFullImage(String itemcode) {
        String fullfilename = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items" + File.separator + itemcode + "_0.png";
        File tmpfile = new File(fullfilename);
        if (tmpfile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(tmpfile)) {
                return BitmapFactory.decodeStream(in, null, options);
            } catch (Exception ex) {
                return null;
            }

        }
        return null;
    }

    /**
     * Builds one header button per category and fills hash, hashIds and hashStrings with the items
     * whose id starts with the category id. Every collected item's suffix in hashValues starts
     * empty.
     */
    private void InflateHeader() {
        listCat = Items.getAllItemsStringAndId("c_cont", "DESC", " AND itemid != '0' AND isActive = 'Y' AND IFNULL(BARCODE,'') != '***' AND IFNULL(BARCODE,'') != 'C' OR IFNULL(BARCODE,'') = 'A' ", "");
        ArrayList<String> AllItems;

        ArrayList<String> StringID = new ArrayList<>();
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // Without images, every item from the full item list gets the same 1×1 ALPHA_8 bitmap, so
        // the id and bitmap lists stay parallel.
        if (hideimg) {
            Bitmap rBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
            AllItems = Items.getAllItemsStringAndId("c_cont", "DESC", " AND itemid != '0' ", "!");
            for (int i = 0; i < AllItems.size(); i++) {
                StringID.add(AllItems.get(i).split("" + AndVars.SEP)[1]);
                bitmaps.add(rBitmap);
            }
        }


        else {
            // With images, items come from the files in Pictures/Items; the item code is the file
            // name before the first "_", so "1203_0.png" gives "1203". Each file is passed to
            // Images.decodeSampledBitmapFromResource with 100 by 100, and an item with several
            // files appears once per file.
            String Dir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";

            File dik = new File(Dir);

            // The folder is created when missing, before its files are listed.
            if (!dik.exists()) dik.mkdir();

            File[] files = dik.listFiles();

            for (File file : files) {
                if (file.isFile()) {
                    String ItemCode, FileName = file.getName();
                    ItemCode = FileName.split("_")[0];
                    String filen = Dir + File.separator + FileName;
                    Bitmap bm = Images.decodeSampledBitmapFromResource(filen, 100, 100);
                    StringID.add(ItemCode);
                    bitmaps.add(bm);
                }
            }

        }


        // يصنف الاصناف ان توفرت لأكواد التصانيف
        for (int i = 0; i < listCat.size(); i++) {


            // Header buttons are added in listCat order, each tagged with its category id for
            // Catlistener.
            View view = LayoutInflater.from(this).inflate(R.layout.header_sub_pos_spec, null);

            viewHolderHeader = new ViewHolderHeader();
            viewHolderHeader.text1 = view.findViewById(R.id.header_sub_pos_btn);

            String current = listCat.get(i);
            String[] split = current.split("" + AndVars.SEP);

            viewHolderHeader.text1.setText(split[0]); //Cat Name

            viewHolderHeader.text1.setTag(split[1]);//Cat ID
            view.setTag(viewHolderHeader);
            headerLayout.addView(view);


            viewHolderHeader.text1.setOnClickListener(new Catlistener());
            ArrayList<Bitmap> EachBitmap = new ArrayList<>();

            ArrayList<String> tmpListIds = new ArrayList<>();
            ArrayList<String> tmpListImgsNames = new ArrayList<>();

            for (int j = 0; j < StringID.size(); j++) {
                // Category membership is a prefix test: with category "12", items "1201" and "125"
                // both match.
                if (StringID.get(j).startsWith(split[1])) {
                    EachBitmap.add(bitmaps.get(j));
                    tmpListIds.add(StringID.get(j));

                    // Captions come from the Items table's ItemString, one query per item.
                    tmpListImgsNames.add(MySqlGlobal.getval("ItemString", "Items", "ItemId", StringID.get(j)));
                    hashValues.put(StringID.get(j), "");
                }
            }

            hash.put(split[1], EachBitmap);
            hashIds.put(split[1], tmpListIds);
            hashStrings.put(split[1], tmpListImgsNames);//جلب كل الأصناف في التصنيف

        }//end for
        bitmaps.clear();
        StringID.clear();
        // The scroll to the right end is posted with a 10 ms delay, so it runs after the new
        // buttons are added.
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                HorizontalScrollView s = findViewById(R.id.header_pos_HorizentalScroll);
                s.fullScroll(View.FOCUS_RIGHT);
            }
        }, 10);


    }

    /**
     * Makes cat the current category, collapses its "***" groups and inflates one six-slot page
     * per CImgs items into centerLayout, which is expected to be empty. The lists are shared with
     * the category maps, so changes made here persist.
     */
    private void InflateImages(String cat) {


        categoryid = cat;
        listImgs = hash.get(cat);
        listIds = hashIds.get(cat);
        listImgsNames = hashStrings.get(cat);


        //MultyItems
        for (int i = listImgsNames.size() - 1; i >= 0; i--) {
            // A caption containing "***" belongs to a group; fillGroupDic keeps the group's first
            // entry and removes the rest, and i is moved back by the number removed.
            if (listImgsNames.get(i).contains("***")) {
                int oldlen = listIds.size();
                fillGroupDic(listImgsNames.get(i), listIds, listImgsNames);
                int deletedCount = oldlen - listIds.size();
                i -= deletedCount;
            }
        }


        //تعريف عدد الصور في كل حزمة صفحات


        if (listImgs.size() > 0)
            count = listImgs.size();
        else count = 0;
        // Pages are rounded up: 13 items give ceil(13 / 6) = 3 pages, the last one showing a
        // single item.
        double countpage = Math.ceil(((count) * 1.0 / CImgs));// حساب عدد الأيقونات على التصميم
        for (int i = 0; i < countpage; i++)
            inflateImgsInScroll(i);



    }


    /**
     * Adds the title row with the name, quantity, price and " + " column headings above the order
     * list.
     */
    private void inflateLayoutInLeftTop() {
        View v = LayoutInflater.from(this).inflate(R.layout.sub_pos_left, null);
        viewHolderLeft = new LeftViewHolder();
        viewHolderLeft.text1 = v.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = v.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.text3 = v.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.text4 = v.findViewById(R.id.sub_pos_left_text4);


        viewHolderLeft.text1.setText("اسم الصنف");
        viewHolderLeft.text2.setText("العدد");
        viewHolderLeft.text3.setText("السعر");
        viewHolderLeft.text4.setText(" + ");

        viewHolderLeft.text1.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text2.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text3.setBackgroundResource(R.color.maroon);
        viewHolderLeft.text4.setBackgroundResource(R.color.maroon);

        v.setBackgroundResource(R.color.black);

        v.setTag(viewHolderLeft);
        LinearLayout leftTop = findViewById(R.id.POS_LeftTopLayout);
        leftTop.addView(v);

    }

    /**
     * @param IDCode            ItemID
     * @param StrQuantity       Item Quantity String
     * @param Price             Item Price
     * @param checkQuantity     Items Quantity By Table
     * @param StringPriceSellPL Items Price By Sell Price Level
     */
    private void inflateLayoutInLeft(String IDCode, String StrQuantity, String Price, String checkQuantity, String StringPriceSellPL, boolean DownSpliter, int indexat, String Notes) {
        // Rows from a loaded invoice, given a price with indexat -1, are green and keep the table
        // quantity tag; other rows get an empty quantity tag, which addQuantity and LeftRowOnClick
        // read as unsaved. indexat -1 appends, otherwise the row is inserted at that index.
        View v = LayoutInflater.from(this).inflate(R.layout.sub_pos_left, null);
        viewHolderLeft = new LeftViewHolder();
        viewHolderLeft.text1 = v.findViewById(R.id.sub_pos_left_text1);
        viewHolderLeft.text2 = v.findViewById(R.id.sub_pos_left_text2);
        viewHolderLeft.text3 = v.findViewById(R.id.sub_pos_left_text3);
        viewHolderLeft.text4 = v.findViewById(R.id.sub_pos_left_text4);

        // text4's tag holds the row's notes; btnSave sends it and the notes dialog edits it.
        viewHolderLeft.text4.setTag(Notes.trim());

        if (!Price.equals("") && indexat == -1) {
            viewHolderLeft.text1.setTag(IDCode);
            viewHolderLeft.text2.setTag(checkQuantity);
            viewHolderLeft.text3.setTag(StringPriceSellPL);

            viewHolderLeft.text1.setText(MySqlGlobal.getval("ItemString", "Items", "ItemId", IDCode));
            viewHolderLeft.text2.setText(StrQuantity);

            viewHolderLeft.text3.setText(Price);

            viewHolderLeft.text1.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text2.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text3.setBackgroundColor(Color.GREEN);
            viewHolderLeft.text4.setBackgroundColor(Color.GREEN);
            // DownSpliter shows the divider under the last row of each run of equal price-level
            // values, as LoadInvoice computes.
            if (DownSpliter)
                try {
                    v.findViewById(R.id.sub_pos_left_DownSpliter).setVisibility(android.view.View.VISIBLE);
                } catch (Exception ignored) {

                }


        } else {
            viewHolderLeft.text1.setTag(IDCode);
            // The empty tag lets addQuantity merge later taps on the same item into this row.
            viewHolderLeft.text2.setTag("");
            viewHolderLeft.text3.setTag(StringPriceSellPL);

            viewHolderLeft.text1.setText(MySqlGlobal.getval("ItemString", "Items", "ItemId", IDCode));
            viewHolderLeft.text2.setText(StrQuantity);

            // A blank price is filled from the price list through getPrice.
            if (Price.equals("")) {
                Price = "" + getPrice(IDCode);
                if (Price.trim().equals(""))
                    Price = "1";
            }
            viewHolderLeft.text3.setText(Price);

        }


        // text4 gets only a click listener; onLongClick also returns early for it.
        viewHolderLeft.text1.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text2.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text3.setOnClickListener(new LeftRowOnClick());
        viewHolderLeft.text4.setOnClickListener(new LeftRowOnClick());

        viewHolderLeft.text1.setOnLongClickListener(new LeftRowOnClick());
        viewHolderLeft.text2.setOnLongClickListener(new LeftRowOnClick());
        viewHolderLeft.text3.setOnLongClickListener(new LeftRowOnClick());

        v.setTag(viewHolderLeft);
        if (indexat == -1)
            LeftLayout.addView(v);
        else
            LeftLayout.addView(v, indexat);

    }

    /**
     * Function for Calculate Total Of Bill
     */
    private void CalcTotal() {
        Double value, Tot = 0.0;
        String StrValue;
        // Sums quantity times price over all rows, parsing both texts with DoubleTryParse; rows 2
        // × 3.5 and 1 × 4 give "11.0₪".
        for (int i = 0; i < LeftLayout.getChildCount(); i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            StrValue = viewHolderLeft.text2.getText().toString();
            value = Functions.DoubleTryParse(StrValue);
            StrValue = viewHolderLeft.text3.getText().toString();
            Tot += value * Functions.DoubleTryParse(StrValue);
        }
        txt_TotV.setText(Tot + "₪");
    }

    /**
     * To tables choose
     */
    private void InflateTables(String TablesStr, int TableColumnCount) {

        // Lays out the server's table list in rows of TableColumnCount cells and rebuilds
        // AndVars.TablesHash from code to name. Each table takes five SEP-separated fields: code,
        // name, a field where any value other than "0" marks it red, a status where "T" marks it
        // magenta, and a fifth field where "W" gives blue and "G" cyan.
        AndVars.TablesHash.clear();
        String[] Tables = TablesStr.split("" + AndVars.SEP);


        // i is the index of the first table in the row; cells to its right use i + 1 and up, and a
        // row holds at most eight cells.
        for (int i = 0; i < Tables.length / 5; i += TableColumnCount) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_right, null);
            viewHolderRight = new RightViewHolder();
            viewHolderRight.text1 = view.findViewById(R.id.sub_pos_right_text1);
            viewHolderRight.text2 = view.findViewById(R.id.sub_pos_right_text2);
            viewHolderRight.text3 = view.findViewById(R.id.sub_pos_right_text3);
            viewHolderRight.text4 = view.findViewById(R.id.sub_pos_right_text4);
            viewHolderRight.text5 = view.findViewById(R.id.sub_pos_right_text5);
            viewHolderRight.text6 = view.findViewById(R.id.sub_pos_right_text6);
            viewHolderRight.text7 = view.findViewById(R.id.sub_pos_right_text7);
            viewHolderRight.text8 = view.findViewById(R.id.sub_pos_right_text8);


            try {
                //First Table
                viewHolderRight.text1.setText(Tables[i * 5 + 1]);
                // Later checks overwrite earlier colors, so the fifth field wins over T and T wins
                // over red. Tables queued in TableSynSaved are red too.
                viewHolderRight.text1.setTag(Tables[i * 5]);
                if (!Tables[i * 5 + 2].equals("0") || TableSynSaved.contains(Tables[i * 5]))
                    viewHolderRight.text1.setBackgroundColor(0xFFFF0000);
                if (Tables[i * 5 + 3].equals("T"))
                    viewHolderRight.text1.setBackgroundColor(0xFFFF00FF);

                if (Tables[i * 5 + 4].equals("W"))
                    viewHolderRight.text1.setBackgroundColor(0xFF0000FF);
                if (Tables[i * 5 + 4].equals("G"))
                    viewHolderRight.text1.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[i * 5], Tables[i * 5 + 1]);
                // Throwing jumps to the catch block, which hides the unused cells once the row
                // holds TableColumnCount tables. Reading past the end of the array on the last row
                // reaches the same block.
                if (TableColumnCount == 1) throw new Exception();
                //Second Table
                viewHolderRight.text2.setText(Tables[(i + 1) * 5 + 1]);
                viewHolderRight.text2.setTag(Tables[(i + 1) * 5]);
                if (!Tables[(i + 1) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 1) * 5]))
                    viewHolderRight.text2.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 1) * 5 + 3].equals("T"))
                    viewHolderRight.text2.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 1) * 5 + 4].equals("W"))
                    viewHolderRight.text2.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 1) * 5 + 4].equals("G"))
                    viewHolderRight.text2.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 1) * 5], Tables[(i + 1) * 5 + 1]);
                if (TableColumnCount == 2) throw new Exception();
                //Third Table
                viewHolderRight.text3.setText(Tables[(i + 2) * 5 + 1]);
                viewHolderRight.text3.setTag(Tables[(i + 2) * 5]);
                if (!Tables[(i + 2) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 2) * 5]))
                    viewHolderRight.text3.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 2) * 5 + 3].equals("T"))
                    viewHolderRight.text3.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 2) * 5 + 4].equals("W"))
                    viewHolderRight.text3.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 2) * 5 + 4].equals("G"))
                    viewHolderRight.text3.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 2) * 5], Tables[(i + 2) * 5 + 1]);
                if (TableColumnCount == 3) throw new Exception();
                //Fourth Table
                viewHolderRight.text4.setText(Tables[(i + 3) * 5 + 1]);
                viewHolderRight.text4.setTag(Tables[(i + 3) * 5]);
                if (!Tables[(i + 3) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 3) * 5]))
                    viewHolderRight.text4.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 3) * 5 + 3].equals("T"))
                    viewHolderRight.text4.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 3) * 5 + 4].equals("W"))
                    viewHolderRight.text4.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 3) * 5 + 4].equals("G"))
                    viewHolderRight.text4.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 3) * 5], Tables[(i + 3) * 5 + 1]);
                if (TableColumnCount == 4) throw new Exception();
                //FIFTH Table
                viewHolderRight.text5.setText(Tables[(i + 4) * 5 + 1]);
                viewHolderRight.text5.setTag(Tables[(i + 4) * 5]);
                if (!Tables[(i + 4) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 4) * 5]))
                    viewHolderRight.text5.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 4) * 5 + 3].equals("T"))
                    viewHolderRight.text5.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 4) * 5 + 4].equals("W"))
                    viewHolderRight.text5.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 4) * 5 + 4].equals("G"))
                    viewHolderRight.text5.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 4) * 5], Tables[(i + 4) * 5 + 1]);
                if (TableColumnCount == 5) throw new Exception();
                //SIXTH Table
                viewHolderRight.text6.setText(Tables[(i + 5) * 5 + 1]);
                viewHolderRight.text6.setTag(Tables[(i + 5) * 5]);
                if (!Tables[(i + 5) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 5) * 5]))
                    viewHolderRight.text6.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 5) * 5 + 3].equals("T"))
                    viewHolderRight.text6.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 5) * 5 + 4].equals("W"))
                    viewHolderRight.text6.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 5) * 5 + 4].equals("G"))
                    viewHolderRight.text6.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 5) * 5], Tables[(i + 5) * 5 + 1]);
                if (TableColumnCount == 6) throw new Exception();
                //SEVENTH Table
                viewHolderRight.text7.setText(Tables[(i + 6) * 5 + 1]);
                viewHolderRight.text7.setTag(Tables[(i + 6) * 5]);
                if (!Tables[(i + 6) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 6) * 5]))
                    viewHolderRight.text7.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 6) * 5 + 3].equals("T"))
                    viewHolderRight.text7.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 6) * 5 + 4].equals("W"))
                    viewHolderRight.text7.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 6) * 5 + 4].equals("G"))
                    viewHolderRight.text7.setBackgroundColor(0xFF00FFFF);


                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 6) * 5], Tables[(i + 6) * 5 + 1]);
                if (TableColumnCount == 7) throw new Exception();
                //EIGHTH Table
                viewHolderRight.text8.setText(Tables[(i + 7) * 5 + 1]);
                viewHolderRight.text8.setTag(Tables[(i + 7) * 5]);
                if (!Tables[(i + 7) * 5 + 2].equals("0") || TableSynSaved.contains(Tables[(i + 7) * 5]))
                    viewHolderRight.text8.setBackgroundColor(0xFFFF0000);
                if (Tables[(i + 7) * 5 + 3].equals("T"))
                    viewHolderRight.text8.setBackgroundColor(0xFFFF00FF);
                if (Tables[(i + 7) * 5 + 4].equals("W"))
                    viewHolderRight.text8.setBackgroundColor(0xFF0000FF);
                if (Tables[(i + 7) * 5 + 4].equals("G"))
                    viewHolderRight.text8.setBackgroundColor(0xFF00FFFF);
                // Data List for Change Table Name
                AndVars.TablesHash.put(Tables[(i + 7) * 5], Tables[(i + 7) * 5 + 1]);
            } catch (Exception ignored) {
                // A cell with no tag was never filled, so it and every cell after it are hidden.
                // With 3 columns and 7 tables, the third row fills only its first cell, reading
                // table 8 throws, and cells 2 to 8 are hidden.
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
                if (viewHolderRight.text8.getTag() == null)
                    viewHolderRight.text8.setVisibility(View.GONE);

            }
            // Every cell gets both listeners, including hidden ones.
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

    /**
     * Safety code for read image and set them to ImageView
     */
    private void inflateImgsInScroll(final int page) {
        // Inflates one page of up to six slots for the current category; slot k shows index page *
        // CImgs + k of listImgs, listIds and listImgsNames. The image view's tag gets the item id
        // and the text view's tag gets the list index.
        View view = LayoutInflater.from(this).inflate(R.layout.sub_pos_items_chs, null);
        viewHolder = new ViewHolder();
        viewHolder.img1 = view.findViewById(R.id.Sub_Pos_img1);
        viewHolder.img2 = view.findViewById(R.id.Sub_Pos_img2);
        viewHolder.img3 = view.findViewById(R.id.Sub_Pos_img3);
        viewHolder.img4 = view.findViewById(R.id.Sub_Pos_img4);
        viewHolder.img5 = view.findViewById(R.id.Sub_Pos_img5);
        viewHolder.img6 = view.findViewById(R.id.Sub_Pos_img6);

        viewHolder.text1 = view.findViewById(R.id.Sub_Pos_txt1);
        viewHolder.text2 = view.findViewById(R.id.Sub_Pos_txt2);
        viewHolder.text3 = view.findViewById(R.id.Sub_Pos_txt3);
        viewHolder.text4 = view.findViewById(R.id.Sub_Pos_txt4);
        viewHolder.text5 = view.findViewById(R.id.Sub_Pos_txt5);
        viewHolder.text6 = view.findViewById(R.id.Sub_Pos_txt6);

        // Without images the image views are hidden and the captions act as the buttons;
        // CenterImagelistener maps a caption back to its image view to read the id.
        if (hideimg) {
            viewHolder.img1.setVisibility(android.view.View.GONE);
            viewHolder.img2.setVisibility(android.view.View.GONE);
            viewHolder.img3.setVisibility(android.view.View.GONE);
            viewHolder.img4.setVisibility(android.view.View.GONE);
            viewHolder.img5.setVisibility(android.view.View.GONE);
            viewHolder.img6.setVisibility(android.view.View.GONE);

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
        } else {

            viewHolder.img1.setOnClickListener(new CenterImagelistener());
            viewHolder.img2.setOnClickListener(new CenterImagelistener());
            viewHolder.img3.setOnClickListener(new CenterImagelistener());
            viewHolder.img4.setOnClickListener(new CenterImagelistener());
            viewHolder.img5.setOnClickListener(new CenterImagelistener());
            viewHolder.img6.setOnClickListener(new CenterImagelistener());


            // On the last page fewer than six bitmaps exist; the first missing index throws and
            // the remaining slots keep no image.
            try {


                viewHolder.img1.setImageBitmap(listImgs.get(CImgs * page));
                viewHolder.img2.setImageBitmap(listImgs.get(CImgs * page + 1));
                viewHolder.img3.setImageBitmap(listImgs.get(CImgs * page + 2));
                viewHolder.img4.setImageBitmap(listImgs.get(CImgs * page + 3));
                viewHolder.img5.setImageBitmap(listImgs.get(CImgs * page + 4));
                viewHolder.img6.setImageBitmap(listImgs.get(CImgs * page + 5));


            } catch (Exception ignored) {
            }
        }


        try {


            String ItemString = listImgsNames.get(page * CImgs);
            // Grouped entries end with "<***>" and show no price; other captions get the
            // hashValues suffix and the price, such as "Tea (2.0)\n3.5₪".
            String suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs)) + "₪" : "";
            viewHolder.text1.setText(ItemString + hashValues.get(listIds.get(page * CImgs)) + suffix1);
            viewHolder.img1.setTag(listIds.get(page * CImgs));
            viewHolder.text1.setTag(page * CImgs);

            ItemString = listImgsNames.get(page * CImgs + 1);
            suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs + 1)) + "₪" : "";
            viewHolder.text2.setText(ItemString + hashValues.get(listIds.get(page * CImgs + 1)) + suffix1);
            viewHolder.img2.setTag(listIds.get(page * CImgs + 1));
            viewHolder.text2.setTag(page * CImgs + 1);

            ItemString = listImgsNames.get(page * CImgs + 2);
            suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs + 2)) + "₪" : "";
            viewHolder.text3.setText(ItemString + hashValues.get(listIds.get(page * CImgs + 2)) + suffix1);
            viewHolder.img3.setTag(listIds.get(page * CImgs + 2));
            viewHolder.text3.setTag(page * CImgs + 2);

            ItemString = listImgsNames.get(page * CImgs + 3);
            suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs + 3)) + "₪" : "";
            viewHolder.text4.setText(ItemString + hashValues.get(listIds.get(page * CImgs + 3)) + suffix1);
            viewHolder.img4.setTag(listIds.get(page * CImgs + 3));
            viewHolder.text4.setTag(page * CImgs + 3);


            ItemString = listImgsNames.get(page * CImgs + 4);
            suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs + 4)) + "₪" : "";
            viewHolder.text5.setText(ItemString + hashValues.get(listIds.get(page * CImgs + 4)) + suffix1);
            viewHolder.img5.setTag(listIds.get(page * CImgs + 4));
            viewHolder.text5.setTag(page * CImgs + 4);

            ItemString = listImgsNames.get(page * CImgs + 5);
            suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(page * CImgs + 5)) + "₪" : "";
            viewHolder.text6.setText(ItemString + hashValues.get(listIds.get(page * CImgs + 5)) + suffix1);
            viewHolder.img6.setTag(listIds.get(page * CImgs + 5));
            viewHolder.text6.setTag(page * CImgs + 5);


        } catch (Exception ignored) {

            // The first slot without a tag is where the list ran out; it and the later slots
            // become invisible, which keeps the page's layout. The sixth slot is hidden whenever
            // this block runs.
            if (viewHolder.img2.getTag() == null) {
                viewHolder.img2.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text2.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img3.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text3.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img5.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text5.setVisibility(android.view.View.INVISIBLE);
            } else if (viewHolder.img3.getTag() == null) {
                viewHolder.img3.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text3.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img5.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text5.setVisibility(android.view.View.INVISIBLE);
            } else if (viewHolder.img4.getTag() == null) {
                viewHolder.img4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text4.setVisibility(android.view.View.INVISIBLE);
                viewHolder.img5.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text5.setVisibility(android.view.View.INVISIBLE);
            } else if (viewHolder.img5.getTag() == null) {
                viewHolder.img5.setVisibility(android.view.View.INVISIBLE);
                viewHolder.text5.setVisibility(android.view.View.INVISIBLE);
            }
            viewHolder.img6.setVisibility(android.view.View.INVISIBLE);
            viewHolder.text6.setVisibility(android.view.View.INVISIBLE);


        }
        // With TextHide only the images are shown.
        if (TextHide) {
            try {
                viewHolder.text1.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
            try {
                viewHolder.text2.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
            try {
                viewHolder.text3.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
            try {
                viewHolder.text4.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
            try {
                viewHolder.text5.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
            try {
                viewHolder.text6.setVisibility(android.view.View.GONE);
            } catch (Exception ignored) {

            }
        }

        view.setTag(viewHolder);
        centerLayout.addView(view);
    }


    /**
     * Result code 123 carries a new fixed table name, which is stored in the options and selected.
     * RESULT_OK carries a quantity for the item held in Dummy, divided by 1000, so "250" adds
     * 0.25.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == 123) {
                String name = data.getStringExtra("data");
                if (name != null) {


                    DefTables = name;
                    SystemOptions.Update("Touch-Order-DefTables", name);
                    ChooseDefTable();
                }
            } else if (resultCode == RESULT_OK) {
                double qna = 0.0;
                try {
                    qna = Functions.DoubleTryParse(data.getStringExtra("data")) / 1000.0;
                } catch (Exception ignored) {

                }
                addQuantity(Dummy, Dummy.getTag().toString(), qna);
            }
        }

    }


    /**
     * Adds count of ItemID to the order by merging into the first unsaved row of that item, or by
     * appending a new row. A negative count is added the same way. srcImg, when given, has its
     * caption updated, and the total is recalculated at the end.
     */
    private void addQuantity(View srcImg, String ItemID, Double count) {
        // with separate items every addition gets its own row
        int LCC = SepItems ? 0 : LeftLayout.getChildCount();
        boolean added = false;

        String price = "";
        for (int i = 0; i < LCC; i++) {
            viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(i).getTag();
            String RawId = viewHolderLeft.text1.getTag().toString();
            // Only rows with an empty quantity tag are merged, so rows loaded from an invoice are
            // never changed here; quantity "2.0" plus 1 becomes "3.0".
            if (RawId.equals(ItemID) && viewHolderLeft.text2.getTag().toString().equals("")) {
                double valueRead = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString());
                valueRead += count;
                viewHolderLeft.text2.setText(valueRead + "");

                AddQuanToName(srcImg, Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()), viewHolderLeft.text1.getText().toString(), ItemID);
                added = true;
                break;
            }

        }


        if (!added) {


            // The new row's price-level tag comes from the last row: that row's tag plus count
            // when the row is stored, or the tag as is when it is unsaved. With an empty list
            // getChildAt returns null, the exception is ignored and "1" is used. Last stored tag
            // "4" with count 1 gives "5.0".
            price = "1";
            try {
                // price source is the last row in the list
                viewHolderLeft = (LeftViewHolder) LeftLayout.getChildAt(LeftLayout.getChildCount() - 1).getTag();
                if (!viewHolderLeft.text2.getTag().toString().equals(""))
                    price = "" + (Functions.DoubleTryParse(viewHolderLeft.text3.getTag().toString()) + count);
                else price = viewHolderLeft.text3.getTag().toString();
            } catch (Exception ignored) {

            }
            inflateLayoutInLeft(ItemID, count + "", "", "", price, false, -1, "");
            // viewHolderLeft now refers to the row just inflated, so its quantity and name label
            // the caption.
            AddQuanToName(srcImg, Functions.ArrabicNumbersProblem(viewHolderLeft.text2.getText().toString().trim()), viewHolderLeft.text1.getText().toString(), ItemID);

            if (usefont) {
                Functions.OverrideFonts(context, LeftLayout);
            }
        }

        CalcTotal();
    }

    /**
     * Records " (qty)" for the item in hashValues and, when srcImg is given, writes name and
     * quantity into the caption, child 1 of the image's parent; the price line is not kept.
     */
    private void AddQuanToName(View srcImg, String countQuan, String Name, String ItemCode) {

        //Update Values HashMap
        hashValues.put(ItemCode, " (" + countQuan + ")");
        // Additions from lists with no image, such as group or search picks, only update
        // hashValues.
        if (srcImg == null) return;

        LinearLayout Releasite = (LinearLayout) srcImg.getParent();
        TextView tmpText = (TextView) Releasite.getChildAt(1);
        tmpText.setText(Name + " (" + countQuan + ")");


    }


    /**
     * Background color of the cell last passed to TableClick; btnSave and IsNew read it.
     */
    private int TableClickedColor;

    /**
     * Table Choose class
     */
    private class Tablelistener implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View View) {
            TableClick(View);
        }

        /**
         * Offers the actions allowed for the cell's color: rename always, change table for red,
         * clean for magenta, add time for CBackColor or red, and only the done action for cyan.
         * The choice is matched by its text because the menu's indexes depend on the color.
         */
        @Override
        public boolean onLongClick(View View) {
            final TextView tableView = (TextView) View;


            final int color = ((ColorDrawable) tableView.getBackground()).getColor();

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);


            android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
            final String[] strDisp = {"تغيير الاسم", "تغيير الطاولة", "تنظيف", "تم تنفيذ الطلب", "اضافة وقت"};
            arrayAdapter.add(strDisp[0]);
            if (color == 0xFFFF0000)
                arrayAdapter.add(strDisp[1]);
            if (color == 0xFFFF00FF) {
                arrayAdapter.add(strDisp[2]);
            }

            // Cyan clears the list first, so rename is not offered.
            if (color == 0xFF00FFFF) {
                arrayAdapter.clear();
                arrayAdapter.add(strDisp[3]);
            }


            if (color == getResources().getColor(R.color.CBackColor) || color == 0xFFFF0000)
                arrayAdapter.add(strDisp[4]);
            builder1.setNegativeButton(
                    "إغلاق",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builder1.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (arrayAdapter.getItem(which).equals(strDisp[0])) {
                        ChangeTableName(tableView, arrayAdapter, which);
                    } else if (arrayAdapter.getItem(which).equals(strDisp[1])) {
                        ChangeTable(tableView, arrayAdapter, which);
                    } else if (arrayAdapter.getItem(which).equals(strDisp[2])) {
                        CleanTable(tableView);
                    } else if (arrayAdapter.getItem(which).equals(strDisp[3])) {
                        GarsonDone(tableView);
                    } else if (arrayAdapter.getItem(which).equals(strDisp[4])) {
                        PlayStationStartTime(tableView);
                    }
                }
            });


            builder1.show();

            return false;
        }
    }

    /**
     * Reacts to a table cell by its color. Magenta returns at once; a cell that is not red, blue
     * or cyan starts an empty order; the table already selected only swaps to the order drawer
     * when opendrawer is set; any other cell loads its invoice.
     */
    private void TableClick(View tablesView) {
        TextView textView = (TextView) tablesView;
        // TableClickedColor is recorded before the early return, so btnSave still sees a magenta
        // table.
        TableClickedColor = ((ColorDrawable) textView.getBackground()).getColor();


        // In fixed-table mode the button is tagged KeepEnable so GarsonEnable leaves it enabled
        // after the request.
        if (TableClickedColor == 0xFFFF00FF) {
            if (!DefTables.trim().equals("")) {
                Functions.ScreenMessages(context, "الرجاء طلب الخدمة لتنظيف الطاولة", true);
                btnGarson.setTag("KeepEnable");
                btnGarson.setEnabled(true);
            }
            return;
        }

        clickedTable = textView;

        String TableCode = tablesView.getTag().toString();
        String TableName = textView.getText().toString();

        // Picking a table resets the grid captions and sets the name sent with the next save.
        TableNewName = TableName;
        RenameImgs();


        // A new order clears the invoice id, rows and cancellations and paints the header with
        // R.color.Magenta; btnSave and CenterImagelistener test the header for 0xFFFF00FF.
        if (TableClickedColor != 0xFFFF0000 && TableClickedColor != 0xFF0000FF && TableClickedColor != 0xFF00FFFF) {
            hashCanceledItems.clear();
            String InvoiceID = "";
            txt_Note.setText("");
            LeftLayout.setTag(InvoiceID);
            LeftLayout.removeAllViews();
            txt_Sub_Right_Header.setText(TableName);
            txt_Sub_Right_Header.setTag(TableCode);
            txt_Sub_Right_Header.setBackgroundResource(R.color.Magenta);
            mDrawerLayout.closeDrawers();
            CalcTotal();
        } else if (opendrawer && txt_Sub_Right_Header.getTag().toString().equals(TableCode)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {

            // The note, invoice id and cancellations are reset here; LeftLayout's rows are
            // replaced when LoadInvoice runs.
            hashCanceledItems.clear();
            String InvoiceID = "";
            txt_Note.setText("");
            LeftLayout.setTag(InvoiceID);

            txt_Sub_Right_Header.setText(TableName);
            txt_Sub_Right_Header.setTag(TableCode);
            txt_Sub_Right_Header.setBackgroundResource(R.color.Magenta);
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
            //Get Invoice For this Table
            GetInvoice(tablesView);
        }
    }

    /**
     * Sets up the drawer toggle: closing a drawer hides the table filter choices, and opening one
     * tagged "R" reloads the table list for its width. In fixed-table mode the end drawer is
     * locked closed.
     */
    private void LoadDrawers() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {

            // Called when a drawer has settled in a completely closed state.
            @Override
            public void onDrawerClosed(View view) {
                txt_Sub_Right_Header1.setVisibility(View.GONE);
                txt_Sub_Right_Header2.setVisibility(View.GONE);
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            // Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {

                // Only a drawer tagged "R" reloads the table list.
                if (drawerView.getTag().toString().equals("R"))
                    getTablesFromServer(drawerView.getWidth());
                invalidateOptionsMenu(); // calls onPrepareOptionsMenu()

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
     * Rebuilds the table cells for a drawer wi pixels wide. The list is requested from the server
     * unless NewSync is on and AndVars.Tables already holds a list.
     */
    private void getTablesFromServer(int wi) {
        // one column per 150dp of drawer width
        int tableColumnCount = (int) (wi / TypedValue.applyDimension(1, 150, getResources().getDisplayMetrics()));
        // Width 1080 px at density 3 makes 150dp equal 450 px, giving 2 columns; narrower drawers
        // still get one.
        if (tableColumnCount < 1) tableColumnCount = 1;
        RightLayout.removeAllViews();

        // Without a connection the method returns with RightLayout empty.
        if (AndVars.Tables.trim().equals("") || !AndVars.NewSync) {
            if (!checkconnection()) return;
            countReq = 0;
            RequestTable();
        }

        // When the request gets no valid reply, the list already cached in AndVars.Tables is laid
        // out.
        InflateTables(AndVars.Tables, tableColumnCount);

        if (usefont) {
            Functions.OverrideFonts(context, RightLayout);
        }
    }

    /**
     * Returns true when AndVars.DSocket is connected; otherwise checks the network and opens a new
     * DirectSocket to the SERVERIP stored in the Preff preferences. A failed connect shows "No
     * Connection" and returns false.
     */
    private boolean checkconnection() {
        if (AndVars.DSocket == null || !AndVars.DSocket.isConnected) {
            // التأكد من وجود نت
            if (!Functions.CheckConnection(context)) return false;

            SharedPref sh = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
            String ipaddress = sh.GetData("SERVERIP");

            // The port is fixed in code; only the address comes from preferences.
            AndVars.DSocket = new DirectSocket(context, ipaddress, 12347);
            if (!AndVars.DSocket.ConnectToServer()) {
                Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                return false;
            }
        }


        return true;
    }

    /**
     * Loads the order of the table whose code is EachTable's tag. Outside NewSync it asks the
     * server; in NewSync mode it rebuilds the order from that table's queued save entry and does
     * nothing for a table with no entry.
     */
    private void GetInvoice(View EachTable) {

        String invoiceid = EachTable.getTag().toString();
        if (!AndVars.NewSync && !checkconnection()) return;
        if (!AndVars.NewSync) {
            countReq = 0;
            RequestInvoice(invoiceid);
        }
        else {
            if (TableSynSaved.contains(invoiceid)) {
                ArrayList<String> saved = AndVars.Requests.get("Save");
                String delme = "";
                for (int i = 0; i < saved.size(); i++) {
                    if (saved.get(i).startsWith(invoiceid + "#")) {
                        delme = saved.get(i);
                        break;
                    }
                }
                if (delme.trim().equals("")) return;

                // This relies on the queued entry having one '#', after the table code, and on its
                // fields being split by SEPAMB, as btnSave writes them.
                String[] ss = delme.split("#");
                ss = ss[1].split(AndVars.SEPAMB);
                // The last SEPAMB field is the rows, SEPT1 and the cancellations; only the rows
                // are kept.
                String invoiceContent = ss[ss.length - 1].split(AndVars.SEPT1)[0];


                // The -1 limit keeps empty trailing fields so each row keeps its eight positions;
                // two rows give 16 fields.
                String[] items = invoiceContent.split(AndVars.SEP + "", -1);
                // The result is assembled into the shape LoadInvoice parses: "I$", the invoice id
                // (after "Set"), the note and the rows.
                String result = "I$" + ss[0].substring(3) + "*" + ss[3] + "*";
                // Each queued row of eight fields becomes the six LoadInvoice expects: a
                // right-to-left mark and space as table quantity, price-level tag, item id,
                // quantity, price and notes. Because a price is given these rows load green, and
                // the non-empty quantity tag keeps addQuantity from merging into them.
                for (int i = 0; i < items.length / 8; i++) {
                    result += "\u200f " + AndVars.SEP +
                            items[i * 8 + 3] + AndVars.SEP +
                            items[i * 8] + AndVars.SEP +
                            items[i * 8 + 1] + AndVars.SEP +
                            items[i * 8 + 2] + AndVars.SEP +
                            (items[i * 8 + 7].isEmpty() ? " " : items[i * 8 + 7]) + AndVars.SEP;
                }

                // Drops the trailing SEP.
                if (!result.trim().equals("")) result = result.substring(0, result.length() - 1);

                LoadInvoice(result);
            }
        }
    }

    /**
     * Sends GetTables, with the user filter when AllTabels is false, and caches the reply without
     * its "T$" prefix in AndVars.Tables.
     */
    private void RequestTable() {

        AndVars.DSocket.SendToServer("GetTables" + (AllTabels ? "" : UserTables));
        String requestFromServer = AndVars.DSocket.requestFromServer();

        // An empty reply keeps the cached list.
        if (requestFromServer.trim().equals("")) return;
        // "exit" closes the socket and marks it disconnected, so the next checkconnection
        // reconnects.
        if (requestFromServer.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        }

        // Any other reply is retried while countReq++ < 3: from zero that is three retries, four
        // requests in all, before the retry message.
        if (!requestFromServer.startsWith("T$")) {
            if (countReq++ < 3)
                RequestTable();
            else
                Functions.ScreenMessages(context, "أعد المحاولة", true);

            return;
        }


        AndVars.Tables = requestFromServer.substring(2);

    }

    /**
     * Follows the same pattern as RequestTable with GetInvId and the "I$" prefix; a valid reply
     * goes to LoadInvoice.
     */
    private void RequestInvoice(String InvoiceID) {

        AndVars.DSocket.SendToServer("GetInvId" + InvoiceID);
        String requestFromServer = AndVars.DSocket.requestFromServer();

        if (requestFromServer.trim().equals("")) return;
        if (requestFromServer.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        }

        if (!requestFromServer.startsWith("I$")) {
            if (countReq++ < 3)
                RequestInvoice(InvoiceID);
            else
                Functions.ScreenMessages(context, "أعد المحاولة", true);


            return;
        }
        LoadInvoice(requestFromServer);

    }

    /**
     * Parses "I$", invoice id, "*", note, "*" and rows into the order view; the rows are
     * SEP-separated groups of six fields: table quantity, price-level tag, item id, quantity,
     * price and notes. It then rebuilds the grid for the last category, recalculates the total and
     * opens the order drawer when opendrawer is set.
     */
    private void LoadInvoice(String requestFromServer) {
        requestFromServer = requestFromServer.substring(2);
        String[] request = requestFromServer.split("\\*");
        // Splitting without a limit drops trailing empty fields, and items.length / 6 ignores an
        // incomplete last group.
        String items[] = request[2].split(AndVars.SEP + "");

        LeftLayout.setTag(request[0]); // Invoice ID

        txt_Note.setText(request[1]);
        LeftLayout.removeAllViews();

        // Quantity suffixes from the previous table are cleared before the new rows are shown.
        for (String key : hashValues.keySet()) {
            hashValues.put(key, "");
        }
        for (int i = 0; i < items.length / 6; i++) {
            boolean sEquals = true;
            try {
                // sEquals is true when the next row has a different price-level tag or there is no
                // next row; for tags A, A, B the divider appears under the second and third rows.
                sEquals = !items[i * 6 + 1].equals(items[(i + 1) * 6 + 1]);
            } catch (Exception ignored) {

            }

            String ItemId = items[i * 6 + 2],
                    Quantity = items[i * 6 + 3],
                    Price = items[i * 6 + 4],
                    QuanOfTable = items[i * 6],
                    PriceByPL = items[i * 6 + 1];

            inflateLayoutInLeft(ItemId, Quantity, Price, QuanOfTable, PriceByPL, sEquals, -1, items[i * 6 + 5]);

        } // \End Of Loop

        CalcTotal();


        // The grid is rebuilt for the last category so captions drop old suffixes; unbindDrawables
        // empties centerLayout first.
        String catid = "";

        if (this.listCat.size() > 0)
            catid = listCat.get(listCat.size() - 1).split("" + AndVars.SEP)[1];

        if (!catid.trim().equals("")) {
            unbindDrawables(centerLayout);
            InflateImages(catid);
        }


        if (opendrawer) mDrawerLayout.openDrawer(Gravity.START);

        if (usefont) {
            Functions.OverrideFonts(context, LeftLayout);
        }
    }


    /**
     * Price of the item in the configured price list's SellPrice, parsed with TryParseDouble.
     */
    private double getPrice(String id) {
        return Functions.TryParseDouble(ItemsPrices.GetItemPrice(id, priceListId + "", "SellPrice"));
    }


    /**
     * Asks the server with GetFT for a list of tables, shows their names, and on a choice sends
     * SetFT with the chosen code, "|" and this table's code. On "Recieved" the cell and header are
     * reset and the drawers closed.
     */
    private void ChangeTable(final View table, final ArrayAdapter<String> Adapter,
                             int witch) {

        String ItemName = Adapter.getItem(witch);
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
        final ArrayList<String> IdStrings = new ArrayList<>();


        AndVars.DSocket.SendToServer("GetFT");
        String InvoiceID = AndVars.DSocket.requestFromServer();

        if (InvoiceID.startsWith("exit")) {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return;
        }
        String[] arrays = InvoiceID.split(AndVars.SEP + "");
        // The reply is read as five-field records; only the code and the name are used.
        for (int i = 0; i < arrays.length / 5; i++) {
            IdStrings.add(arrays[i * 5]);
            arrayAdapter.add(arrays[i * 5 + 1]);
        }


        builder1.setTitle(ItemName);


        builder1.setNegativeButton(
                "إغلاق",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder1.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AndVars.DSocket.SendToServer("SetFT" + IdStrings.get(which) + "|" + table.getTag().toString());

                        String Result = AndVars.DSocket.requestFromServer();
                        if (Result.startsWith("Recieved")) {
                            table.setBackgroundResource(R.color.CBackColor); ///تغيير لون الطاولة
                            txt_Sub_Right_Header.setText("الطاولات");
                            txt_Sub_Right_Header.setTag("");
                            txt_Sub_Right_Header.setBackgroundResource(R.color.CBackColor);
                            mDrawerLayout.closeDrawers();
                        }
                    }
                });
        builder1.show();


    }

    /**
     * Sends SetTN with the table code and the typed name; on "Recieved" the cell and the header
     * show the new name.
     */
    private void ChangeTableName(final View table, final ArrayAdapter<String> adapter, int which) {
        String ItemName = adapter.getItem(which);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);


        builder.setTitle(ItemName);

        final EditText nameInput = new EditText(context);
        builder.setView(nameInput);


        builder.setPositiveButton("موافق", (dialog, which1) -> {
            // TableNewName also carries the typed name into the next save.
            TableNewName = nameInput.getText().toString();
            AndVars.DSocket.SendToServer("SetTN" + table.getTag().toString() + "|" + TableNewName);
            String Result = AndVars.DSocket.requestFromServer();
            if (Result.startsWith("Recieved")) {
                ((TextView) table).setText(TableNewName);
                txt_Sub_Right_Header.setText(TableNewName);
            }


        });
        builder.setNegativeButton("إغلاق", (dialog, which1) -> dialog.cancel());


        builder.show();

    }

    /**
     * Sends SetTC for the table; on "Recieved" the cell returns to CBackColor. It also puts the
     * table code into TableNewName.
     */
    private void CleanTable(View table) {
        TableNewName = table.getTag().toString();
        AndVars.DSocket.SendToServer("SetTC" + table.getTag().toString());
        String Result = AndVars.DSocket.requestFromServer();
        if (Result.startsWith("Recieved")) {
            table.setBackgroundResource(R.color.CBackColor);
        }
    }

    /**
     * Sends SetGR with the table code and a blank flag, where GetGarson sends G, then reloads the
     * table list on "Recieved".
     */
    private void GarsonDone(View table) {

        AndVars.DSocket.SendToServer("SetGR" + table.getTag().toString() + "| ");
        String Result = AndVars.DSocket.requestFromServer();
        if (Result.startsWith("Recieved")) {
            getTablesFromServer(RightLayout.getWidth());
            table.setBackgroundResource(R.color.CBackColor);
        }
    }


    /**
     * Asks for a price and sends SetPS with table code, name and that price; a value parsing to
     * zero shows a message instead. On "Recieved" the list is reloaded and the cell painted
     * R.color.red, and the dialog closes either way.
     */
    private void PlayStationStartTime(final View table) {
        final Dialog dialog = Functions.InputMessages(this, "ادخل السعر");

        Button btn = dialog.findViewById(R.id.dialog_Done);

        btn.setOnClickListener(v -> {


            String cost = ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).getText().toString();
            if (Functions.TryParseDouble(cost) != 0) {

                AndVars.DSocket.SendToServer("SetPS" + table.getTag().toString() + "|" + ((TextView) table).getText() + "|" + cost);
                String Result = AndVars.DSocket.requestFromServer();

                if (Result.startsWith("Recieved")) {
                    getTablesFromServer(RightLayout.getWidth());
                    table.setBackgroundResource(R.color.red);
                }

            } else
                Functions.ScreenMessages(Items_Images_Chooser.this, "السعر أكبر من صفر", true);

            dialog.dismiss();
        });


        dialog.show();
    }


    /**
     * Sets AndVars.Disconnect, releases the grid's drawables and finishes; a failure in the first
     * step is ignored so finish still runs.
     */
    public void onBackPress() {
        try {
            AndVars.Disconnect = true;
            unbindDrawables(centerLayout);
            System.gc();
        } catch (Exception ex) {

        }
        try {
            finish();
        } catch (Exception ex) {

        }
    }


    /**
     * Walks the view tree depth-first, detaching each background drawable's callback and emptying
     * each ViewGroup after its children are done.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));

            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Appends the suffix to the caption of the image tagged with the item id
     */
    private void RenameTextImgs(String ItemID, String suffix, boolean updateText) {
        try {
            for (int i = 0; i < centerLayout.getChildCount(); i++) {
                viewHolder = (ViewHolder) centerLayout.getChildAt(i).getTag();

                // Pages are searched in order and only the first slot tagged with the item id
                // changes; caption k of page i is listImgsNames at i * CImgs + k. A slot with no
                // tag throws, which ends the search silently.
                if (viewHolder.img1.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text1.setText(listImgsNames.get(i * CImgs) + suffix);
                    return;
                }
                if (viewHolder.img2.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text2.setText(listImgsNames.get(i * CImgs + 1) + suffix);
                    return;
                }
                if (viewHolder.img3.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text3.setText(listImgsNames.get(i * CImgs + 2) + suffix);
                    return;
                }
                if (viewHolder.img4.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text4.setText(listImgsNames.get(i * CImgs + 3) + suffix);
                    return;
                }
                if (viewHolder.img5.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text5.setText(listImgsNames.get(i * CImgs + 4) + suffix);
                    return;
                }
                if (viewHolder.img6.getTag().toString().equals(ItemID)) {
                    if (updateText)
                        viewHolder.text6.setText(listImgsNames.get(i * CImgs + 5) + suffix);
                    return;
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets each slot caption to name plus price, dropping quantity suffixes, and clears every
     * suffix in hashValues. On the last page a missing index throws and ends the loop, and the
     * hashValues reset still runs.
     */
    private void RenameImgs() {
        try {

            for (int i = 0; i < centerLayout.getChildCount(); i++) {
                viewHolder = (ViewHolder) centerLayout.getChildAt(i).getTag();


                String ItemString = listImgsNames.get(i * CImgs);
                String suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs)) + "₪" : "";
                viewHolder.text1.setText(ItemString + suffix1);


                ItemString = listImgsNames.get(i * CImgs + 1);
                suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs + 1)) + "₪" : "";
                viewHolder.text2.setText(ItemString + suffix1);


                ItemString = listImgsNames.get(i * CImgs + 2);
                suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs + 2)) + "₪" : "";
                viewHolder.text3.setText(ItemString + suffix1);


                ItemString = listImgsNames.get(i * CImgs + 3);
                suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs + 3)) + "₪" : "";
                viewHolder.text4.setText(ItemString + suffix1);


                ItemString = listImgsNames.get(i * CImgs + 4);
                suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs + 4)) + "₪" : "";
                viewHolder.text5.setText(ItemString + suffix1);


                ItemString = listImgsNames.get(i * CImgs + 5);
                suffix1 = !ItemString.contains("<***>") ? "\n" + getPrice(listIds.get(i * CImgs + 5)) + "₪" : "";
                viewHolder.text6.setText(ItemString + suffix1);


            }
        } catch (Exception ignored) {

        }


        for (Map.Entry<String, String> entry : hashValues.entrySet()) entry.setValue("");

    }


    /**
     * Handles taps on order rows: the notes cell opens the notes and add-on dialog, a tap removes
     * one unit and a long press removes the whole row. Cancelling from a green, stored row is
     * recorded in hashCanceledItems so btnSave reports it.
     */
    private class LeftRowOnClick implements View.OnClickListener, View.OnLongClickListener {

        @Override
        public void onClick(View v) {
            // The cells sit one level below the row root, whose tag is the LeftViewHolder.
            final View RowClicked = (View) v.getParent().getParent();
            viewHolderLeft = (LeftViewHolder) RowClicked.getTag();

            if (v == viewHolderLeft.text4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("اختر من القائمة");
                final EditText noteInput = new EditText(context);
                noteInput.setHint("أدخل الملاحظة");
                noteInput.setHintTextColor(Color.LTGRAY);
                if (viewHolderLeft.text4.getTag() != null) {
                    noteInput.setText(viewHolderLeft.text4.getTag().toString());
                }
                builder.setView(noteInput);
                // Add-on items that ItemsCollecting lists for this row's item are offered as check
                // boxes.
                ArrayList<ItemsCollecting> ItemsCollectin = ItemsCollecting.allitems(viewHolderLeft.text1.getTag().toString());

                ArrayList<String> ItemsList = new ArrayList<>();
                String ItemName;
                for (int i = 0; i < ItemsCollectin.size(); i++) {
                    ItemName = Items.getItemString(ItemsCollectin.get(i).theItemId);
                    ItemsList.add(ItemName);
                }


                String[] ItemsArray = new String[ItemsList.size()];
                ItemsList.toArray(ItemsArray);
                final boolean[] ItemsCance = new boolean[ItemsArray.length];


                // All boxes start as checkon; the neutral button flips it and reopens the dialog
                // through callOnClick.
                boolean internalchecker = checkon;
                for (int g = 0; g < ItemsCance.length; g++) ItemsCance[g] = internalchecker;


                builder.setMultiChoiceItems(ItemsArray, ItemsCance, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        ItemsCance[which] = isChecked;
                    }
                });

                builder.setNeutralButton(checkon ? "الغاء تحديد" : "تحديد", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkon = !checkon;
                        viewHolderLeft.text4.callOnClick();
                    }
                });

                builder.setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String Notes = noteInput.getText().toString();
                        viewHolderLeft.text4.setTag(Notes);
                        // Add-on rows take the clicked row's price-level tag, passed through
                        // DoubleTryParse when the row is stored.
                        String PriceString = "1";
                        try {
                            if (!viewHolderLeft.text2.getTag().toString().equals(""))
                                PriceString = "" + (Functions.DoubleTryParse(viewHolderLeft.text3.getTag().toString()));
                            else PriceString = viewHolderLeft.text3.getTag().toString();
                        } catch (Exception ignored) {

                        }

                        // Checked add-ons are inserted right after the clicked row in list order,
                        // each one position below the previous one.
                        int CurrentPosition = ((LinearLayout) RowClicked.getParent()).indexOfChild(RowClicked);
                        for (int f = 0; f < ItemsCance.length; f++) {
                            if (ItemsCance[f]) {
                                CurrentPosition++;
                                inflateLayoutInLeft(ItemsCollectin.get(f).theItemId, ItemsCollectin.get(f).Quantity + "", ItemsCollectin.get(f).Price.toString(), "", PriceString, false, CurrentPosition, "");
                            }
                        }

                    }
                });
                builder.setNegativeButton("الغاء", null);
                AlertDialog dialog = builder.create();
                dialog.show();
                return;
            }

            // Stored rows can be reduced only when AllowEditOrder is on.
            if (!AllowEditOrder && ((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN
            )
                return;


            Double qnaValue = 0.0;


            // captions are only updated for rows not yet stored
            boolean updateImg = false;

            // For a stored row one unit is added to its cancellation entry; for an unsaved row the
            // grid caption is updated instead.
            if (((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN) {

                if (!hashCanceledItems.containsKey(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()))
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), 1.0);
                else
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), hashCanceledItems.get(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()) + 1);

            } else updateImg = true;

            // انقاص الكمية
            try {
                // Quantity 3.0 becomes 2.0; at zero or below the row is removed.
                qnaValue = Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()) - 1;
            } catch (Exception ignored) {
            }
            //تعديل الكمية
            viewHolderLeft.text2.setText(qnaValue + "");

            // A positive remainder goes into the caption and hashValues as " (2.0)"; otherwise
            // both are cleared.
            if (qnaValue > 0) {
                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")", updateImg);
                hashValues.put(viewHolderLeft.text1.getTag().toString(), " (" + viewHolderLeft.text2.getText().toString() + ")");
            } else {

                RenameTextImgs(viewHolderLeft.text1.getTag().toString(), "", updateImg);
                hashValues.put(viewHolderLeft.text1.getTag().toString(), "");
                AnimateMe(RowClicked, viewHolderLeft.text2.getTag().toString());
            }
            CalcTotal();


        }

        /**
         * Removes the row at once; a stored row adds its whole quantity to its cancellation entry.
         * The notes cell is ignored.
         */
        @Override
        public boolean onLongClick(View v) {
            View RowClicked = (View) v.getParent().getParent();
            viewHolderLeft = (LeftViewHolder) RowClicked.getTag();

            boolean updateImg = true;
            if (v == viewHolderLeft.text4) return true;

            if (((ColorDrawable) viewHolderLeft.text1.getBackground()).getColor() == Color.GREEN) {
                if (!hashCanceledItems.containsKey(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()))
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()));
                else
                    hashCanceledItems.put(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString(), hashCanceledItems.get(viewHolderLeft.text1.getTag().toString() + AndVars.SEPD2 + viewHolderLeft.text1.getText().toString()) + Functions.DoubleTryParse(viewHolderLeft.text2.getText().toString()));
                updateImg = false;
            } else updateImg = true;

            //تحديث الأيكونة
            RenameTextImgs(viewHolderLeft.text1.getTag().toString(), "", updateImg);
            hashValues.put(viewHolderLeft.text1.getTag().toString(), "");

            AnimateMe(RowClicked, viewHolderLeft.text2.getTag().toString());
            CalcTotal();

            return true;
        }

        /**
         * Starts a 300 ms slide of 900 pixels to the right on the row, then removes the row from
         * its parent straight away.
         */
        private void AnimateMe(View RowClicked, String text2Tag) {
            TranslateAnimation anim1 = new TranslateAnimation(0, 900, 0, 0);
            anim1.setDuration(300);
            RowClicked.setAnimation(anim1);

            RowClicked.setVisibility(android.view.View.VISIBLE);
            anim1.start();
            LinearLayout lin = (LinearLayout) RowClicked.getParent();
            lin.removeView(RowClicked);
        }
    }

    /**
     * One table row of up to eight cells, each tagged with its table code.
     */
    private class RightViewHolder {
        TextView text1, text2, text3, text4, text5, text6, text7, text8;
    }

    /**
     * One order row: text1 is the name with the item id as tag, text2 the quantity with the table
     * quantity tag, text3 the price with the price-level tag, and text4 the notes cell with the
     * notes as tag.
     */
    private class LeftViewHolder {
        TextView text1, text2, text3, text4;
    }

    private class ViewHolderHeader {
        Button text1;
    }


    /**
     * One grid page of six image and caption pairs.
     */
    private class ViewHolder {
        TextView text1, text2, text3, text4, text5, text6;
        ImageView img1, img2, img3, img4, img5, img6;
    }

    /**
     * Handles a tap on a grid slot. A table must be selected first; then, in this order of
     * precedence, it opens the item details dialog, the image preview, the quantity input for
     * store-note items or the group list, and otherwise adds one unit.
     */
    private class CenterImagelistener implements View.OnClickListener {

        @Override
        public void onClick(View v2) {


            View clicked = v2;
            // A caption maps to the image view, child 0 of the same parent, which holds the item
            // id.
            if (v2 instanceof TextView) {
                LinearLayout listly = (LinearLayout) v2.getParent();
                clicked = listly.getChildAt(0);
            }
            final View ImgView = clicked;

            // A header in 0xFFFF00FF means a table is selected; without a fixed table the user is
            // sent to the table drawer, and with one the table is selected again.
            if (((ColorDrawable) txt_Sub_Right_Header.getBackground()).getColor() != 0xFFFF00FF) {
                if (DefTables.trim().equals("")) {
                    Alertdialog alertdialog = new Alertdialog(context, "إختر الطاولة أولاً", "", R.drawable.alert);
                    alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                        @Override
                        public Void call() {

                            mDrawerLayout.openDrawer(Gravity.END);
                            return null;
                        }
                    });
                    alertdialog.setNegativeButton("إلغاء");
                    alertdialog.show();
                    return;
                }
                if (!ChooseDefTable()) return;
            }

            // With item details on, this branch returns in both cases, so the later branches never
            // run.
            if (ShowItemDetails)
                if (IsNew()) {
                    counter = 0;
                    clickedImg = ImgView;
                    dialog_Item_Details dialog = new dialog_Item_Details(context, ImgView.getTag().toString());
                    dialog.btnAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_AddOneItem(v);
                        }
                    });
                    dialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_MinOneItem(v);
                        }
                    });
                    return;
                } else return;


            if (ImgPreview) {


                final Dialog ImgInfo = new Dialog(context);
                ImgInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ImgInfo.setCancelable(true);
                ImgInfo.setContentView(R.layout.items_images_chooser_info);
                ImgInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                final ImageView InfoImg = ImgInfo.findViewById(R.id.InfoDialogImg);
                TextView InfoTxt = ImgInfo.findViewById(R.id.InfoDialogTxt);

                Button InfoHide = ImgInfo.findViewById(R.id.InfoDialogHideBtn);
                ImageButton InfoInc = ImgInfo.findViewById(R.id.InfoDialogInc);
                ImageButton InfoDec = ImgInfo.findViewById(R.id.InfoDialogDec);

                TextView Qnt = ImgInfo.findViewById(R.id.InfoDialogQnt);
                TextView Price = ImgInfo.findViewById(R.id.InfoDialogPrice);
                TextView TotalTxt = ImgInfo.findViewById(R.id.InfoDialogTotal);


                String itemid = ImgView.getTag().toString();
                double tmpPrice = getPrice(itemid);
                Price.setText(tmpPrice + "₪");
                try {
                    // The shown quantity comes from hashValues, where " (2.0)" reads as 2.0; a
                    // missing entry throws and zero is shown.
                    double tmpQnt = Functions.DoubleTryParse(hashValues.get(ImgView.getTag().toString()).replace("(", "").replace(")", ""));
                    Qnt.setText(tmpQnt + "");
                    TotalTxt.setText(tmpPrice * tmpQnt + "₪");
                } catch (Exception Ex) {

                    Qnt.setText("0");
                    TotalTxt.setText("0.0₪");

                }


                Bitmap bit = GetItemFullImage(itemid);
                if (bit != null)
                    InfoImg.setImageBitmap(bit);
                String ItemInfo = "";
                ItemInfo += Items.getItemString(itemid) + "\n";
                String ItemNotes = Items.getItemNote(itemid);

                InfoTxt.setText(ItemInfo + ItemNotes);


                InfoHide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImgInfo.dismiss();
                    }
                });

                final double tmpPriceqqq = tmpPrice;
                // Plus and minus update the dialog's count and total and pass 1 or -1 to
                // addQuantity; minus stops at a shown count of zero.
                InfoInc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double qna = 0.0;

                        try {
                            qna = Functions.DoubleTryParse(Qnt.getText().toString());
                        } catch (Exception ignored) {

                        }
                        qna += 1;
                        Qnt.setText(qna + "");
                        addQuantity(ImgView, ImgView.getTag().toString(), 1.0);

                        TotalTxt.setText(tmpPriceqqq * qna + "₪");
                    }
                });

                final double finalTmpPrice = tmpPrice;
                InfoDec.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        double qna = 0.0;
                        try {
                            qna = Functions.DoubleTryParse(Qnt.getText().toString());
                        } catch (Exception ignored) {

                        }
                        if (qna <= 0) {
                            Qnt.setText("0");
                            return;
                        }
                        qna -= 1;
                        Qnt.setText(qna + "");
                        addQuantity(ImgView, ImgView.getTag().toString(), -1.0);


                        TotalTxt.setText(finalTmpPrice * qna + "₪");

                    }
                });

                ImgInfo.show();


                return;
            }

            saved = false;

            // Items of type a_storeNote ask for a quantity in another activity; onActivityResult
            // adds it to Dummy's item.
            if (MySqlGlobal.getval("itemtype", "items", "itemid", ImgView.getTag().toString()).equals("a_storeNote")) {
                Dummy = ImgView;
                Intent intent = new Intent(context, Dialog_Item_Image_Choose.class);
                startActivityForResult(intent, 1);
                return;
            }


            final String id = ImgView.getTag().toString();
            // A grouped item opens the list of its members instead of adding itself.
            if (dicItemGroup.containsKey(id)) {
                selectMultiGroupItems(dicItemGroup.get(id));
                return;
            }

            addQuantity(ImgView, id, 1.0);


        }
    }


    /**
     * Image view waiting for the quantity result from Dialog_Item_Image_Choose.
     */
    View Dummy;

    /**
     * Collapses the group of FirstItem into one entry of the given lists. Captions of a group
     * share the text before "***": with "Juice***Orange" and "Juice***Apple", the first in list
     * order keeps its index and becomes "Juice\n<***>", the other is removed, and dicItemGroup
     * maps the first id to both ids with captions "JuiceOrange" and "JuiceApple".
     */
    private void fillGroupDic(String FirstItem, ArrayList<String> listIds, ArrayList<String> listdescrptios) {
        FirstItem = FirstItem.split("\\*\\*\\*")[0];
        ArrayList<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < listdescrptios.size(); i++) {
            if (listdescrptios.get(i).startsWith(FirstItem + "***")) {
                indexs.add(i);
            }
        }


        if (indexs.isEmpty()) return;
        String FirstItemCode = listIds.get(indexs.get(0));
        // On a later visit the collapsed caption "Juice\n<***>" still contains "***" and matches
        // only itself; this check stops it being grouped again.
        if (dicItemGroup.containsKey(FirstItemCode)) return;


        ArrayList<String[]> Items = new ArrayList<>();

        for (int i = 0; i < indexs.size(); i++)
            Items.add(new String[]{listIds.get(indexs.get(i)), listdescrptios.get(indexs.get(i)).replace("***", "")});


        // Removal runs from the highest index down so the lower indexes stay valid; listImgs is
        // trimmed at the same index when it has one.
        for (int i = indexs.size() - 1; i >= 1; i--) {
            int getAt = indexs.get(i);
            listIds.remove(getAt);
            listdescrptios.remove(getAt);
            if (listImgs != null && getAt < listImgs.size())
                listImgs.remove(getAt);

        }

        listdescrptios.set(indexs.get(0), FirstItem + "\n<***>");
        dicItemGroup.put(FirstItemCode, Items);


    }

    /**
     * Lists a group's members with prices to one decimal, such as "JuiceOrange  (4.5)"; a pick
     * adds one of that item with no image, so only hashValues records its quantity.
     */
    private void selectMultiGroupItems(final ArrayList<String[]> Items) {
        String[] ItemArray = new String[Items.size()];

        for (int i = 0; i < Items.size(); i++) {
            String itemid = Items.get(i)[0];
            ItemArray[i] = Items.get(i)[1] + "  (" + String.format("%.1f", getPrice(itemid)) + ")";
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("اختر الصنف");
        builder.setItems(ItemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addQuantity(null, Items.get(which)[0], 1.0);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("إغلاق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    //CategoryListener
    private class Catlistener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            // The grid is cleared and filled for the tapped category, whose id is the button's
            // tag.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    String catid = v.getTag().toString();
                    centerLayout.removeAllViews();
                    InflateImages(catid);


                    if (usefont) {
                        Functions.OverrideFonts(context, findViewById(android.R.id.content));
                    }
                }
            });


        }


    }


    public void Deprec(View View) {
    }

    /**
     * Opens a search dialog of item names; typing re-queries Items with the text passed through
     * Functions.StringChange, and picking a name adds one of that item and shows a snackbar.
     */
    public void OpenSearcher(View View) {
        AccountNamesList = Items.getAllItemsName("");
        LinearLayout mainLayou;

        android.app.AlertDialog.Builder builder;


        builder = new android.app.AlertDialog.Builder(context);


        final EditText mEdit = new EditText(context);
        final ListView GeneralOneAccList = new ListView(context);


        mEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
        Functions.TextFonts(context, mEdit, 16);

        mainLayou = new LinearLayout(context);
        mainLayou.setOrientation(LinearLayout.VERTICAL);
        mainLayou.addView(mEdit);
        mainLayou.addView(GeneralOneAccList);

        builder.setView(mainLayou);


        GeneralOneAccList.setAdapter(new AccountsListAdapterDialog(context, AccountNamesList));


        //   to Select the name......... ListView.............
        GeneralOneAccList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {

                    String itemName = AccountNamesList.get(position);
                    // AccountNamesList is replaced on each search, so position indexes the list
                    // currently shown.
                    String itemid = Items.getItemIdByItemString(itemName);

                    addQuantity(null, itemid, 1.0);

                    Functions.SnackBar(context, itemName + "  +1");


                } catch (Exception ex) {


                }
            }


        });

        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                mEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (mEdit.getText().length() == 0) {
                    mEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_search, 0);
                } else {
                    mEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                String tmpQuery = mEdit.getText().toString();
                String StringToSearch = Functions.StringChange(tmpQuery);
                AccountNamesList = Items.getAllItemsName(StringToSearch);
                GeneralOneAccList.setAdapter(new AccountsListAdapterDialog(context, AccountNamesList));


            }

            @Override
            public void afterTextChanged(Editable s) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });


        builder.setNegativeButton(Functions.NamebyIdName(context, "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        myalertDialog = builder.show();


    }

}
