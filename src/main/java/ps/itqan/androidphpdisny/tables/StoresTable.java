/*
 * Shows the stock quantities of one store as paged rows and prints them over Bluetooth in several
 * price layouts. Each search, started by DoSearch, runs a Searcher task: it clears the screen,
 * loads the item and cost lists in the background, builds every row view, and then hands them to
 * ShowPages, which shows 50 rows at a time. ItemList, CostsItemList, Views, StoreID and CatID are
 * shared by the search, paging and print paths, so printing uses whatever the last search loaded.
 * Clicking a row number opens the item form and remembers an ItemImages, which onActivityResult
 * later uses to save a picked picture.
 */
package ps.itqan.androidphpdisny.tables;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.ItemImages;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.items.ItemForm;

/**
 * Entry screen for the store stock table; the layout calls additem and print directly as click
 * handlers.
 */
public class StoresTable extends Activity {


    /**
     * Store and category spinners; entries are display strings, and the store entry's second
     * space-separated token is its id.
     */
    private Spinner SpinStoreName,SpinC_Cont;
    private AnimationDrawable ProgressAnimate;
    private LinearLayout ScrollLayout;
    private ArrayList<View> Views;
    private Context context;
    /**
     * Rows of "name SEPD2 quantity" for the current search; rebuilt by each Searcher and read by
     * row clicks and printing.
     */
    private List<String> ItemList = new ArrayList<>();
    /**
     * Item rows with cost prices for the last searched store, used only by the cost-price print
     * mode.
     */
    private List<String> CostsItemList = new ArrayList<>();
    private ViewHolder viewHolder;
    private ScrollView Scroller;
    /**
     * Read once when the activity is built; when false the category spinner stays hidden and no
     * category filter is sent.
     */
    private boolean ShowItemsCategories = SystemOptions.retreiveSystemOptions("Stores-Items-Categories").equals("Y");
    /**
     * Both stay -1 until a search runs with a non-empty store id; the print dialogs send StoreID
     * as text.
     */
    private int StoreID = -1 , CatID = -1;
    private TextView txt_TotalQuantity;
    private EditText SearchBox = null;
    /**
     * PageIndex is the index in Views of the first row on screen; maxpage is the number of rows
     * per page.
     */
    private int PageIndex = 0 , maxpage = 50;
    private ImageView progressBar = null;
    private StoresTable ThisPtr = this;
    /**
     * Set when a row number is clicked, so a later picture result is saved for that item.
     */
    ItemImages itemImages;
    /**
     * Scratch split result shared by the row builders; only valid inside one loop pass.
     */
    String[] str = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Options decide which panels show: the category spinner, the add-item button
        // ("Searcher-Add" Y or I) and the search panel ("Stores-Search-Item" Y).
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stores_table);
        Views = new ArrayList<>();
        context = this;

        ScrollLayout =(LinearLayout) findViewById(R.id.Stores_Scroll_layout);
        SpinStoreName = (Spinner)findViewById(R.id.Stores_StoreName);
        SpinC_Cont = (Spinner)findViewById(R.id.Stores_C_Cont_Name);
        SearchBox = (EditText)findViewById(R.id.Stores_TxtFilter);
        txt_TotalQuantity = (TextView)findViewById(R.id.txt_QntTotal);
        if (ShowItemsCategories)
            SpinC_Cont.setVisibility(View.VISIBLE);
        else
            SpinC_Cont.setVisibility(View.GONE);

        if (SystemOptions.retreiveSystemOptions("Searcher-Add").equals("Y") || SystemOptions.retreiveSystemOptions("Searcher-Add").equals("I")) {
            findViewById(R.id.stores_table_additem).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.stores_table_additem).setVisibility(View.GONE);
        }
        Scroller = (ScrollView)findViewById(R.id.Store_Scroller);
        progressBar = (ImageView)findViewById(R.id.Stores_ProgressBar);
        progressBar.setBackgroundResource(R.drawable.loading_animation);

        if (SystemOptions.retreiveSystemOptions("Stores-Search-Item").equals("Y")) {
            ((FrameLayout)findViewById(R.id.Stores_SearchBtn)).setVisibility(View.VISIBLE);
            ((FrameLayout)findViewById(R.id.Stores_SearchBtn)).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                }
            });
            ((FrameLayout)findViewById(R.id.Stores_SearchBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles the search panel; hiding it also clears the word and
                    // reloads the full list so no filter stays applied unseen.
                    LinearLayout L = (LinearLayout) findViewById(R.id.Stores_SearchPanel);
                    if (L.getVisibility() == View.VISIBLE) {
                        L.setVisibility(View.GONE);
                        SearchBox.setText("");
                        DoSearch(SearchBox.getText().toString());
                    } else {
                        L.setVisibility(View.VISIBLE);
                        SearchBox.setText("");
                        SearchBox.requestFocus();
                    }

                }
            });
            ((Button)findViewById(R.id.Stores_DoSearch)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String Word = SearchBox.getText().toString();
                    DoSearch(Word);
                    // Hides the keyboard after a search so the result rows are not covered.
                    InputMethodManager inputManager =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow( v.getWindowToken() , 0);

                }
            });
        }


        ((ImageView)findViewById(R.id.Stores_Next_Page)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ShowPages ignores the click when there is no further page, so these buttons need
                // no own bounds checks.
                ShowPages(NEXT);
            }
        });

        ((ImageView)findViewById(R.id.Stores_Prev_Page)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPages(BREV);

            }
        });

        // Both adapters use the same dropdown layout; the category adapter is only attached when
        // categories are shown.
        Styling.MySpinnerAdapter SpinnerAdapter =new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown , Stores.getAllStoresString("" , true) , 1);
        Styling.MySpinnerAdapter CatAdapter = new Styling.MySpinnerAdapter(context , R.layout.startup_dropdown , Items.GetAllCategories(true) , 1);
        SpinStoreName.setAdapter(SpinnerAdapter);
        if (ShowItemsCategories) {
            SpinC_Cont.setAdapter(CatAdapter);
            SpinC_Cont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // the first call comes from the initial selection and is skipped
                    if (SpinC_Cont.getTag() == null) {
                        SpinC_Cont.setTag("1");
                    } else {
                        DoSearch(SearchBox.getVisibility() == View.VISIBLE ? SearchBox.getText().toString() : "");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        Functions.OverrideFonts(context, findViewById(android.R.id.content));
        SpinStoreName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the first call comes from the initial selection and is skipped
                if (SpinStoreName.getTag() == null) {
                    SpinStoreName.setTag("1");
                } else {
                    DoSearch(SearchBox.getVisibility() == View.VISIBLE ? SearchBox.getText().toString() : "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // An empty or "0" default store means none, so the spinner keeps its first entry.
        if (!UserParameter.CurrentUser.DefStore.equals("") && !UserParameter.CurrentUser.DefStore.equals("0")) {
            String storename = MySqlGlobal.getval("StoreString", "stores", "storeid", UserParameter.CurrentUser.DefStore);
            for (int i = 0; i < SpinnerAdapter.getCount(); i++) {
                // Matches by suffix because spinner entries carry more text before the store name
                // than the name looked up here.
                if (SpinnerAdapter.getItem(i).endsWith(storename)) {
                    SpinStoreName.setSelection(i);
                    break;
                }
            }
        }
        // Loads the first list for whichever store is selected now, which is why the first
        // selection callbacks do not search.
        DoSearch("");
    }



    /**
     * Starts the progress drawable's animation; Searcher's onPostExecute stops it.
     */
    private AsyncTask GetProgressAnimation() {

        // The returned task is not started here; Searcher.onPreExecute executes it and cancels it
        // when loading ends.
        return new AsyncTask() {

            AnimationDrawable ProgressAnimate;
            @Override
            protected Object doInBackground(Object[] params) {
                // The background of progressBar is the loading_animation drawable set in onCreate.
                ProgressAnimate = (AnimationDrawable) progressBar.getBackground();
                ProgressAnimate.start();
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                ProgressAnimate.stop();
            }
        };
    }
    /**
     * Runs one search; params are store id, category id text (empty for none) and the search word,
     * in that order.
     */
    private class Searcher extends AsyncTask<String, Void, Void>
    {
        LayoutInflater inflater;
        AsyncTask progress;

        public Searcher(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears rows and lists first so an old result never shows while a new one loads.
            ScrollLayout.removeAllViews();
            ItemList.clear();
            Views.clear();
            progressBar.setVisibility(View.VISIBLE);
            progress= GetProgressAnimation();
            progress.execute();
            ScrollLayout.setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.Stores_Page_Navigation)).setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            // A failure in the background step leaves the screen hidden with the spinner running,
            // since onPostExecute is where it is restored.
            String StoreID = params[0];
            String C_Cont = params[1];
            String itemname = params[2];
            try {
                // Short pause before loading; an interrupt is ignored and loading goes on.
                Thread.sleep(250);
            }catch (Exception ex){}
            // With an empty store id nothing is loaded: ItemList stays empty from onPreExecute,
            // CostsItemList keeps its old contents, and only ten blank rows are built.
            if (!StoreID.isEmpty()) {
                ItemList =  Items.getItemWithQuantity(StoreID,C_Cont,Functions.ArrabicNumbersProblem(itemname));
                CostsItemList = Items.getItemWithCostPrice(StoreID,C_Cont);
                // Stored on the activity so the print dialogs know which store the current rows
                // belong to.
                StoresTable.this.StoreID = Functions.IntegerTryParse(StoreID.trim());
                try {
                CatID = Functions.IntegerTryParse(C_Cont.trim());
                }catch (Exception ex){CatID = -1;}
            }
            // Views are built off the UI thread; GenerateViews posts the quantity total back
            // itself.
            Views = GenerateViews(inflater);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The animation task has already finished, so the drawable is stopped here directly.
            progress.cancel(true);
            ((AnimationDrawable) progressBar.getBackground()).stop();
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(aVoid);

            // GenerateViews always adds ten blank rows, so navigation appears from 41 items on: 41
            // + 10 = 51 rows, more than 50.
            if (Views.size() <= maxpage) {
                ((LinearLayout)findViewById(R.id.Stores_Page_Navigation)).setVisibility(View.GONE);
            }else
                ((LinearLayout)findViewById(R.id.Stores_Page_Navigation)).setVisibility(View.VISIBLE);

            // Passing -1 always starts at the first page, whatever PageIndex was before.
            ShowPages(-1);

        }
    }

    /**
     * Reads the current spinners and starts a new Searcher; Word filters item names and an empty
     * Word lists all items.
     */
    public void DoSearch(String Word) {
        txt_TotalQuantity.setVisibility(View.GONE);
        // Takes the second space-separated token of the selected store entry as its id, e.g. "1 5
        // Main" gives "5"; an entry with one token throws here.
        String StoreID = SpinStoreName.getSelectedItem().toString().split(" ")[1];
        String C_Cont = "";
        // No selection or an id of zero or below means no category filter; otherwise the
        // category's item id is looked up by its display text in the items table.
        if (ShowItemsCategories)
            C_Cont = SpinC_Cont.getSelectedItemId() == Spinner.INVALID_ROW_ID ? "" : SpinC_Cont.getSelectedItemId()<=0?"":MySqlGlobal.getval("itemid","items","itemstring",SpinC_Cont.getSelectedItem().toString());
        LayoutInflater lintf = this.getLayoutInflater();
        Searcher S = new Searcher(lintf);
        // Each call starts its own task; results of an earlier task can be replaced by a later
        // one.
        S.execute(StoreID,C_Cont,Word);
    }
    final int BREV = 1,NEXT = 0;

    // what: NEXT, BREV, or -1 to show the first page
    private void ShowPages(int what) {

        // Stops at the last page, e.g. 120 rows and PageIndex 100: 100 + 50 = 150 >= 120, so
        // nothing changes.
        if (what == NEXT && PageIndex + maxpage >= Views.size()) {
            return;
        }
        if (what == BREV && PageIndex - maxpage < 0) {
            return;
        }
        // Moves one page of 50 rows: from PageIndex 50, NEXT gives 100 and BREV gives 0.
        final int newStart = what == -1 ? 0 : PageIndex + (what == NEXT ? 1 : -1) * maxpage;
            ThisPtr.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScrollLayout.removeAllViews();
                ScrollLayout.setVisibility(View.GONE);
                // The last page may be short, so the loop also stops at the end of Views.
                for (int i = newStart; i < Views.size() && i < newStart+maxpage; i++) {
                    ScrollLayout.addView(Views.get(i));
                }
                PageIndex = newStart;
                // Page numbers are 1-based: PageIndex 100 gives 100 / 50 + 1 = 3.
                int currentpage = PageIndex/maxpage + 1 ;
                // Total pages round up, e.g. 130 rows give 2 full pages plus 1 for the 30 left, so
                // 3.
                int maxpage =  Views.size()/StoresTable.this.maxpage + (Views.size()%StoresTable.this.maxpage > 0 ? 1 : 0) ;
                ((TextView)findViewById(R.id.Stores_Page_Title)).setText("صفحة" + currentpage + "من" + maxpage);
                Functions.OverrideFonts(context , findViewById(android.R.id.content) , 18);
                ScrollLayout.setVisibility(View.VISIBLE);
                Scroller.fullScroll(ScrollView.FOCUS_UP);

            }
        });

    }

    /**
     * Builds one row per item plus ten numbered blank rows, sums the quantities and returns the
     * rows in order; runs on the Searcher worker thread.
     */
    private ArrayList<View> GenerateViews(LayoutInflater inflater) {
        ArrayList<View> vews = new ArrayList<>();
        double sumQnt = 0;
        // For 45 items this makes 55 rows; rows 46 to 55 show only their number.
        for (int i = 0; i < ItemList.size()+10; i++) {
            View view=inflater.inflate(R.layout.sub_stores, null);
            viewHolder=new ViewHolder();
            viewHolder.txt_LBLNum= (TextView)view.findViewById(R.id.sub_store_Lbl_Number);
            viewHolder.txt_ItemString=(EditText)view.findViewById(R.id.sub_store_ItemName);
            viewHolder.txt_ItemQuantity=(EditText)view.findViewById(R.id.sub_store_Quantity);
            try {
                viewHolder.txt_LBLNum.setText(""+(i+1));
                if (i < ItemList.size()) {
                    // Each entry splits into name then quantity; if the quantity part is missing
                    // the row keeps only its name and number.
                    str = ItemList.get(i).split(AndVars.SEPD2);
                    viewHolder.txt_ItemString.setText(str[0]);
                    viewHolder.txt_ItemQuantity.setText(str[1]);
                    // Quantities that parse as numbers are added, e.g. "2" and "3.5" give a total
                    // of 5.5.
                    sumQnt += Functions.DoubleTryParse(str[1]);

                    viewHolder.txt_LBLNum.setBackgroundColor(getResources().getColor(R.color.gray));

                    viewHolder.txt_LBLNum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView txt = (TextView)v;
                            // The label text is the 1-based row number, so label "3" reads
                            // ItemList index 2; only item rows get this listener.
                            String ItemName = ItemList.get(Functions.IntegerTryParse(txt.getText().toString())-1).split(AndVars.SEPD2)[0];

                            // Kept in the itemImages field so onActivityResult can save a picked
                            // image for this item.
                            itemImages = new ItemImages(context, Items.getItemIdByItemString(ItemName));
                            ItemForm editItem = new ItemForm(context, AndVars.SEPT1+ItemName);
                        }
                    });

                    // Name clicks open the item form only in the default version; the row-number
                    // click opens it in every version.
                    if (Functions.isDefaultVersion(context)) {
                        final String ItemName = str[0];
                        viewHolder.txt_ItemString.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ItemForm editItem = new ItemForm(context, AndVars.SEPT1+ItemName);
                            }
                        });
                    }
                }

            }
            catch (Exception e)
            {

            }
            // The holder is kept on the view as its tag with the row's three fields.
            view.setTag(viewHolder);
            // Alternate row colours: even indexes get Cblue1, odd ones are transparent.
            if(i%2==0)
                view.setBackgroundResource(R.color.Cblue1);
            else
                view.setBackgroundResource(R.color.transparent);
            vews.add(view);

        }
        // The total must be final to be used in the Runnable, and post runs the text update on the
        // UI thread.
        final double finalSl = sumQnt;
        txt_TotalQuantity.post(new Runnable() {
            @Override
            public void run() {
                txt_TotalQuantity.setText("الكمية " + finalSl);
                txt_TotalQuantity.setVisibility(View.VISIBLE);
            }
        });
        return  vews;
    }

    /**
     * Opens an empty item form; its callback reloads the full list without a search word, so a new
     * item shows up.
     */
    public void additem(View view) {
        new ItemForm(context, "", new Callable<Function>() {
            @Override
            public Function call() throws Exception {
                DoSearch("");
                return null;
            }
        });
    }

    /**
     * Holds the number, name and quantity fields of one row; a new one is made for each row.
     */
    public class ViewHolder
    {
        public TextView txt_LBLNum;
        public EditText txt_ItemString;
        public EditText txt_ItemQuantity;
    }

    /**
     * Builds the same rows as GenerateViews but adds them straight into ScrollLayout, with no
     * paging, total or row-number click.
     */
    private void Loading()
    {

        for (int i = 0; i < ItemList.size()+10; i++)
        {
            inflateLayoutInScroll(i);

        }
        Functions.OverrideFonts(context , findViewById(android.R.id.content) , 18);
    }
    /**
     * Builds row i like GenerateViews does, then appends it to ScrollLayout, so it must run on the
     * UI thread.
     */
    private void inflateLayoutInScroll(int i)
    {
        View view=LayoutInflater.from(context).inflate(R.layout.sub_stores, null);
        viewHolder=new ViewHolder();
        viewHolder.txt_LBLNum= (TextView)view.findViewById(R.id.sub_store_Lbl_Number);
        viewHolder.txt_ItemString=(EditText)view.findViewById(R.id.sub_store_ItemName);
        viewHolder.txt_ItemQuantity=(EditText)view.findViewById(R.id.sub_store_Quantity);
        try {
            viewHolder.txt_LBLNum.setText(""+(i+1));
            if (i < ItemList.size()) {
                str = ItemList.get(i).split(AndVars.SEPD2);
                viewHolder.txt_ItemString.setText(str[0]);
                viewHolder.txt_ItemQuantity.setText(str[1]);


                viewHolder.txt_LBLNum.setBackgroundColor(getResources().getColor(R.color.gray));


                if (Functions.isDefaultVersion(context)) {
                    final String ItemName = str[0];
                    viewHolder.txt_ItemString.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ItemForm editItem = new ItemForm(context, AndVars.SEPT1+ItemName);
                        }
                    });
                }
            }

        }
        catch (Exception e)
        {

        }
        view.setTag(viewHolder);
        if(i%2==0)
            view.setBackgroundResource(R.color.Cblue1);
        else
            view.setBackgroundResource(R.color.transparent);
        // Rows are appended in call order, so calls must go by rising i for numbers to stay in
        // order.
        ScrollLayout.addView(view);
    }

    /**
     * Lets the user pick one of five print layouts; each choice sends its rows to Bluetooth.Stores
     * with a mode number and an options value.
     */
    public void print(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("طباعة المخازن");
        ArrayList<String> items = new ArrayList();
        items.add("طباعة كميّات بدون أسعار");
        items.add("طباعة كميّات بسعر التكلفة");
        items.add("طباعة كميّات حسب قائمة الأسعار");
        items.add("طباعة كميّات بأسعار الزبائن");
        items.add("طباعة كميّات مع تفاصيل المردودات");
        // TYPE is the index of the chosen entry, 0 to 4, and is sent as the print mode for choices
        // 0 and 1.
        builder.setSingleChoiceItems(items.toArray(new String[items.size()]), 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int TYPE) {
                // Plain quantities: one checkbox, so the options value is 0 or 1.
                if (TYPE == 0) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle("طباعة الكميّات");
                    ArrayList<String> items1 = new ArrayList<>();
                    items1.add("طباعة بالكميّات الصفرية");
                    final boolean[] Zeros = new boolean[1];
                    builder1.setMultiChoiceItems(items1.toArray(new String[items1.size()]), null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            Zeros[which] = isChecked;
                        }
                    }).setPositiveButton("طباعة", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Zeros only changes when a box is clicked, so an untouched box counts
                            // as false.
                            int z = (Zeros[0] ? 1 : 0);
                            Bluetooth.Stores((String) SpinStoreName.getSelectedItem(), ItemList, TYPE, z);
                        }
                    }).setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder1.create().show();
                } else if (TYPE == 1) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    builder1.setTitle("طباعة الكميّات");
                    ArrayList<String> items1 = new ArrayList<>();
                    items1.add("طباعة بالكميّات الصفرية");
                    items1.add("طباعة الأسعار فقط");
                    final boolean[] Zeros = new boolean[2];
                    builder1.setMultiChoiceItems(items1.toArray(new String[items1.size()]), null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            Zeros[which] = isChecked;
                        }
                    }).setPositiveButton("طباعة", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Two checkboxes form a bit set: first gives 1, second gives 2, both
                            // give 3.
                            int z = (Zeros[0] ? 1 : 0) + (Zeros[1] ? 2 : 0);
                            Bluetooth.Stores((String) SpinStoreName.getSelectedItem(), CostsItemList, TYPE, z);
                        }
                    }).setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    builder1.create().show();
                } else if (TYPE == 2) {
                    OpenPricesListDialog();
                } else if (TYPE == 3) {
                    OpenLastPricesDialog();
                } else if (TYPE == 4) {
                    // Detail printing uses mode 6; the answer only decides the boolean passed when
                    // the detail rows are loaded.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(StoresTable.this);
                    builder1.setTitle("طباعة الكميات مع التفاصيل");
                    builder1.setMessage("هل تريد استثناء الكميات الصفرية");

                    builder1.setPositiveButton("نعم", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // "Yes" passes false and "No" passes true to the detail query; the
                            // rows come from StoreID of the last search, not from the spinner.
                            Bluetooth.Stores((String) SpinStoreName.getSelectedItem(), Items.getItemWithQuantityAndDetails(StoreID+"", false), 6, 0);
                            dialog.dismiss();
                        }
                    });


                    builder1.setNegativeButton("لا", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Bluetooth.Stores((String) SpinStoreName.getSelectedItem(), Items.getItemWithQuantityAndDetails(StoreID+"", true), 6, 0);
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                }
                // The list dialog closes after any choice; the follow-up dialogs are already shown
                // by then.
                dialog.dismiss();
            }
        })
                .setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Asks for an account and a price type, then prints the store's rows with the last prices for
     * that account.
     */
    private void OpenLastPricesDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_lastprices);
        dialog.show();
        final AutoCompleteTextView acc = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_lastprices_account);
        acc.setAdapter(new AccountsSearcher(context , R.layout.my_custom_dropdown , false));
        acc.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        ArrayList<String> priceTypes = new ArrayList<>();
        priceTypes.add("سعر البيع");
        priceTypes.add("سعر الشراء");
        final Spinner SpinnerPriceType = (Spinner) dialog.findViewById(R.id.dialog_lastprices_type);
        SpinnerPriceType.setAdapter(new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown , priceTypes , 10));
        final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.dialog_priceType_cb1);
        final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.dialog_priceType_cb2);

        ((Button)dialog.findViewById(R.id.dialog_lastprices_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int PriceTypeIndex = SpinnerPriceType.getSelectedItemPosition();
                // An empty or all-space account name only shows a message and leaves the dialog
                // open.
                if (acc.getText().toString().trim().equals("")) {
                    Functions.ScreenMessages(context, "الرجاء أدخل اسم الحساب" , true);
                }else{

                    // Same bit set as in print: cb1 gives 1, cb2 gives 2.
                    int z = (cb1.isChecked() ? 1 : 0) + (cb2.isChecked() ? 2 : 0);
                    // The print title joins the store entry and the account text with SEPD2.
                    String title = (String) SpinStoreName.getSelectedItem() + AndVars.SEPD2 + acc.getText();
                    ArrayList<String> final_result = Items.getItemWithLastPrice(StoreID + "", acc.getText().toString(), PriceTypeIndex);
                    // Price type 0 or 1 becomes print mode 4 or 5, after the 0 to 3 used by the
                    // other layouts.
                    PriceTypeIndex += 4;
                    Bluetooth.Stores(title, final_result, PriceTypeIndex, z);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks for a price list and a price type, then prints the store's rows priced from that list.
     */
    private void OpenPricesListDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_priceslists);
        dialog.show();



        final Spinner SpinnerListPrices = (Spinner) dialog.findViewById(R.id.dialog_pricesLists_Spinner);
        // The selected list's display text is turned back into its id with GetPriceListID when
        // printing.
        SpinnerListPrices.setAdapter(new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, PriceLists.getPriceListString(), 10));


        ArrayList<String> priceTypes = new ArrayList<>();
        priceTypes.add("سعر البيع");
        priceTypes.add("سعر الشراء");
        final Spinner SpinnerPriceType = (Spinner) dialog.findViewById(R.id.dialog_priceType_Spinner);
        SpinnerPriceType.setAdapter(new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown , priceTypes , 10));
        final CheckBox cb1 = (CheckBox) dialog.findViewById(R.id.dialog_priceType_cb1);
        final CheckBox cb2 = (CheckBox) dialog.findViewById(R.id.dialog_priceType_cb2);

        Button button = (Button)dialog.findViewById(R.id.dialog_list_done);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Price type 0 or 1 is sent as print mode 2 or 3 below.
                int PriceTypeIndex = SpinnerPriceType.getSelectedItemPosition();
                int z =(cb1.isChecked() ? 1 : 0) + (cb2.isChecked() ? 2 : 0);

                // Loads the rows when the button is clicked, so the values match what is selected
                // in the dialog at that moment.
                Bluetooth.Stores((String) SpinStoreName.getSelectedItem(), Items.getItemWithListPrice(StoreID + "", PriceLists.GetPriceListID((String) SpinnerListPrices.getSelectedItem()) + "", PriceTypeIndex), PriceTypeIndex + 2, z);
                dialog.dismiss();

            }
        });
        Functions.OverrideFonts(context , (View) button.getParent());
    }

    /**
     * Handles a picked picture: request code 1 with data decodes the image file and saves it for
     * the item in itemImages.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String picturePath = "";
        // Without result data there is nothing to load, so the result is ignored.
        if (requestCode == 1 && intent != null) {
            try {
                Uri returnUri = intent.getData();
                Bitmap bitmapImage = null;
                String[] filePathColumn =  {MediaStore.Images.Media.DATA};
                // Asks the content resolver for the file path of the returned image URI; the
                // cursor is closed in the finally block whatever happens.
                Cursor cursor =getContentResolver().query(returnUri, filePathColumn, null, null, null);
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                // A path that can't be decoded gives null, and then nothing is saved and no
                // message shows.
                bitmapImage = BitmapFactory.decodeFile(picturePath);
                if (bitmapImage!= null) {
                    // The file name is the item id followed by "_0", below a path separator; it
                    // needs the itemImages set by a row-number click.
                    itemImages.SaveImage(bitmapImage, File.separator + itemImages.itemid + "_" + 0);
                    Toast.makeText(context, "تم حفظ الصورة" , Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
            }
        }
    }

}
