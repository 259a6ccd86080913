/*
 * Shows the items of a chosen store and category as a paged list of editable rows, each with a
 * number, an item name and a quantity box. onCreate fills the store and category spinners, selects
 * the user's default store and runs a first search. Later spinner changes search again through
 * DoSearch, which finds the store and category ids and starts Searcher. Searcher clears the list,
 * loads the item strings off the UI thread, builds one row per item plus ten blank rows, and then
 * hands the rows to ShowPages. ShowPages shows maxpage rows at a time, and the next and previous
 * buttons move PageIndex by that step.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

public class ItemComparator extends Activity {

    /**
     * Rows built by the last search; ShowPages reads from this list, and each search replaces it.
     */
    private ArrayList<View> Views;
    /**
     * Holder shared by the row-building loop and the quantity watchers, which reload it from their
     * row's tag before use.
     */
    private ViewHolder viewHolder;
    /**
     * Item strings from the last search, each split on AndVars.SEPD2 with the item name first.
     */
    private List<String> ItemList= new ArrayList<String>();
    /**
     * Set by a search with a nonempty store id; -1 until then, as is CatID.
     */
    private int StoreID=-1;
    private int CatID=-1;
    private  LinearLayout ScrollLayout;private EditText SearchBox=null;
    /**
     * PageIndex is the index of the first shown row and moves in steps of maxpage.
     */
    private int PageIndex=0;private int maxpage=50;
    private Context context;
    private  ItemComparator ThisPtr=this;
    private ScrollView Scroller;
    private Spinner SpinC_Cont;private Spinner SpinStoreName;
    private ImageView progressBar=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_comparator);
        context=this;
        Views=new ArrayList<View>();
        SpinC_Cont=(Spinner)(findViewById(R.id.Stores_C_Cont_Name));
        SpinStoreName=(Spinner)(findViewById(R.id.Stores_StoreName));
        progressBar=(ImageView)(findViewById(R.id.Stores_ProgressBar));
        ScrollLayout=(LinearLayout)(findViewById(R.id.Stores_Scroll_layout));
        Scroller=(ScrollView)(findViewById(R.id.Store_Scroller));
        SearchBox=(EditText)(findViewById(R.id.Stores_TxtFilter));
        // The loading animation is set as the background so that it can later be started and
        // stopped through getBackground.
        progressBar.setBackgroundResource(R.drawable.loading_animation);
        //setup fliters Listeners >>>>>>>>>>>>>>>>>>>>>>>>
        Styling.MySpinnerAdapter spinnerAdapter = new Styling.MySpinnerAdapter(context,R.layout.startup_dropdown, Stores.getAllStoresString("",true),1);
        SpinStoreName.setAdapter(spinnerAdapter);
        ImageView CmdNext=(ImageView)(findViewById(R.id.Stores_Next_Page));
        CmdNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ShowPages takes 0 for next page, 1 for previous page and -1 for the first page.
                ShowPages(0);
            }
        });
        ImageView CmdPrev=(ImageView)(findViewById(R.id.Stores_Prev_Page));
        CmdPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPages(1);
            }
        });
        Styling.MySpinnerAdapter spinnerAdapter2 = new Styling.MySpinnerAdapter(context,R.layout.startup_dropdown, Items.GetAllCategories(true), 1);
        SpinC_Cont.setAdapter(spinnerAdapter2);
        SpinC_Cont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection callback only tags the spinner and returns, so that
                // selection does not start a search of its own.
                if(SpinC_Cont.getTag()==null){
                    SpinC_Cont.setTag("1");
                    return;
                }
                // The filter text is used only while the search box is visible; otherwise the
                // search runs unfiltered.
                DoSearch(SearchBox.getVisibility() == View.VISIBLE ? SearchBox.getText().toString() : "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        SpinStoreName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(SpinStoreName.getTag()==null){
                    SpinStoreName.setTag("1");
                    return;
                }
                DoSearch(SearchBox.getVisibility() == View.VISIBLE ? SearchBox.getText().toString() : "");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        ///////////////Set Default Store name >>>>>>>>>>>>>>>>>>>>
        if (!UserParameter.CurrentUser.DefStore.equals("") && !UserParameter.CurrentUser.DefStore.equals("0")) {
            // The default store is picked by finding the spinner entry that ends with a space
            // followed by this store string.
            String v = MySqlGlobal.getval("StoreString", "stores", "storeid", UserParameter.CurrentUser.DefStore);
            for (int c = 0; c < spinnerAdapter.getCount(); c++) {
                if ((spinnerAdapter.getItem(c)).endsWith(" " + v)) {
                    SpinStoreName.setSelection(c);
                    break;
                }
            }
        }
        // The opening search has no filter.
        DoSearch("");
        Functions.OverrideFonts(context,findViewById(android.R.id.content));
    }
    public void DoSearch(String Filter) {
        // The store id is looked up by the name shown in the spinner, whose entries read " id name".
        String StoreID = MySqlGlobal.getval("Storeid", "stores", "storeString", SpinStoreName.getSelectedItem().toString().trim().split(" ", 2)[1]);
        //get category
        String CatID = "";
        // Only a selected id above 0 leads to a category lookup; otherwise CatID stays empty.
        if (SpinC_Cont.getSelectedItemId() != Long.MIN_VALUE && SpinC_Cont.getSelectedItemId() > 0) {
            CatID = MySqlGlobal.getval("itemid", "items", "itemstring", SpinC_Cont.getSelectedItem().toString());
        }
        LayoutInflater inflater = getLayoutInflater();
        Searcher search = new Searcher(inflater);
        // The parameter order (store, category, filter) must match the order that doInBackground
        // reads.
        search.execute(new String[]{StoreID,CatID,Filter});
    }
    /**
     * Runs one search: onPreExecute clears the screen, doInBackground loads the data and inflates
     * the rows, and onPostExecute shows the first page.
     */
    private class Searcher extends AsyncTask<String,Void,Void>{
        LayoutInflater inflater;
        AsyncTask progress;
        public Searcher(LayoutInflater inflaterP){
            inflater=inflaterP;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old rows and item strings are cleared before the background work starts, so rows
            // from an earlier search are not shown.
            ScrollLayout.removeAllViews();
            ItemList.clear();
            Views.clear();
            progressBar.setVisibility(View.VISIBLE);
            // The progress animation runs in its own task, which onPostExecute cancels.
            progress=GetProgressAnimation();
            progress.execute();
            ScrollLayout.setVisibility(View.GONE);
            ((LinearLayout)(findViewById(R.id.Stores_Page_Navigation))).setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(String... param) {
            String StoreID=param[0];
            String Category=param[1];
            String Filter=param[2];
            try{
                Thread.sleep(250);
            }catch (Exception e){}
            //if store id not empty
            if(!StoreID.isEmpty()){
                ItemList= Items.getItemWithQuantity(StoreID,Category, Filter);
                ItemComparator.this.StoreID= Functions.IntegerTryParse(StoreID.trim());
                try {
                    // A category string that does not parse is caught and leaves CatID at -1.
                    ItemComparator.this.CatID=  Functions.IntegerTryParse(Category.trim());
                }catch (Exception e){
                    ItemComparator.this.CatID=-1;
                }
            }
            // The rows are inflated on the background thread and are only added to the layout
            // later, in ShowPages.
            Views=GenerateViews(inflater);//generate views;
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            progress.cancel(true);
            ((AnimationDrawable) progressBar.getBackground()).stop();
            progressBar.setVisibility(View.GONE);
            super.onPostExecute(result);
            // Page navigation appears only when the rows exceed one page: 45 items plus 10 blank
            // rows makes 55 rows, more than 50, so it is shown.
            if(Views.size()<=maxpage){
                ((LinearLayout)(findViewById(R.id.Stores_Page_Navigation))).setVisibility(View.GONE);
            }else{
                ((LinearLayout)(findViewById(R.id.Stores_Page_Navigation))).setVisibility(View.VISIBLE);
            }
            // Every new search starts again from the first page.
            ShowPages(-1);
        }
    }
    //region Views Generator>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    String[] itemParts=null;
    private ArrayList<View> GenerateViews(LayoutInflater inflater){
        ArrayList<View> views=new ArrayList<View>();
        // Ten blank rows follow the items, so 3 items give 13 rows numbered 1 to 13.
        for (int c = 0; c < ItemList.size()+10; c++) {//for extra lines
            final View convertView = inflater.inflate(R.layout.sub_stores, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_LBLNum = (TextView) convertView.findViewById(R.id.sub_store_Lbl_Number);
            viewHolder.txt_ItemString=(EditText)convertView.findViewById(R.id.sub_store_ItemName);
            viewHolder.txt_ItemQuantity=(EditText)convertView.findViewById(R.id.sub_store_Quantity);

            viewHolder.txt_ItemQuantity.setEnabled(true);

            viewHolder.txt_ItemQuantity.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The holder is reread from this row's tag, because the shared viewHolder
                    // field points to the last row built by the time the user types.
                    viewHolder=(ViewHolder)convertView.getTag();
                    String quantityStr=viewHolder.txt_ItemQuantity.getText().toString();
                    // Looks up the ordered quantity of the item whose name is in this row.
                    String orderquantityStr= Orders.getItemQuantity(Items.getItemIdByItemString(viewHolder.txt_ItemString.getText().toString()),'I',"","0","");
                    // The background is reset on every edit, so the red mark clears once the
                    // quantity no longer exceeds the ordered amount.
                    viewHolder.txt_ItemQuantity.setBackgroundResource(R.drawable.edittext_rounded_corners);

                    if(!quantityStr.equals("") && !orderquantityStr.equals("")){
                        Double orderQuantity=Functions.DoubleTryParse(orderquantityStr);
                        Double quantity=Functions.DoubleTryParse(quantityStr);

                        // With an ordered quantity of 5, typing 7 turns the box red, while typing
                        // 5 keeps the rounded background.
                        if(quantity>orderQuantity) {
                            viewHolder.txt_ItemQuantity.setBackgroundColor(Color.RED);

                        }
                    }
                }
            });



            try {
                viewHolder.txt_LBLNum.setText("" + (c + 1));

                // Rows past the item list keep their number but have no name and no gray label.
                if (c<ItemList.size()) {
                    itemParts=ItemList.get(c).split(AndVars.SEPD2);
                    viewHolder.txt_ItemString.setText(itemParts[0]);
                    viewHolder.txt_LBLNum.setBackgroundColor(getResources().getColor(R.color.gray));

                    // Clicking an item name opens ItemForm for that item only when
                    // Functions.isDefaultVersion is true.
                    if (Functions.isDefaultVersion(context)) {
                        final String ItemName = itemParts[0];
                        viewHolder.txt_ItemString.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ItemForm f = new ItemForm(context, AndVars.SEPT1 + ItemName);
                            }
                        });
                    }
                }
            }catch (Exception E){
            }
            // The tag is set once the holder is filled, and the quantity watcher reads it back.
            convertView.setTag(viewHolder);
            // Even-indexed rows get the Cblue1 background and odd ones are transparent, so row
            // colors alternate.
            if(c%2==0){
                convertView.setBackgroundResource(R.color.Cblue1);}
            else{
                convertView.setBackgroundResource(R.color.transparent);}
            views.add(convertView);
        }


        return views;
    }
    public class ViewHolder {
        public TextView txt_LBLNum;
        public EditText txt_ItemString;
        public EditText txt_ItemQuantity;

    }
    //endregion-------------------------------

    //region Pages Navigation
    // Pages index Controlling
    private void ShowPages(final int State){
        if(State==0) {
            // Next is refused when no rows lie past the current page: with PageIndex 50 and 100
            // rows, 100 >= 100, so it returns.
            if(PageIndex+maxpage>= Views.size()) return;
        }
        if(State==1) {
            // Previous is refused on the first page.
            if (PageIndex - maxpage < 0) return;
        }
        int NewPageIndex;
        if(State!=-1) {
            NewPageIndex=State==0?((PageIndex+maxpage)):((PageIndex-maxpage));
        }else{
            NewPageIndex=0;
        }
        final int newStart=NewPageIndex;
        // The layout change is posted to the UI thread through runOnUiThread.
        ThisPtr.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stuff that updates the UI
                ScrollLayout.removeAllViews();

                 ScrollLayout.setVisibility(View.GONE);
                // Adds up to maxpage rows starting at newStart; the last page may hold fewer.
                for (int c=newStart;c<Views.size() && c<(newStart+maxpage);c++) {
                    ScrollLayout.addView(Views.get(c));
                }
                PageIndex=newStart;
                int PageNum=(PageIndex/maxpage)+1;
                // Rounds the page count up: 101 rows give 2 full pages plus 1, so 3 pages.
                int TotlaPage=Views.size()/maxpage+((Views.size()%maxpage)>0?1:0);
                  View sv=findViewById(R.id.Stores_Page_Title);
                ((TextView)sv).setText(  "صفحة" +(PageNum)+"من"+TotlaPage);
                Functions.OverrideFonts(context,findViewById(android.R.id.content),18);
                ScrollLayout.setVisibility(View.VISIBLE);
                // Each page change scrolls back to the top.
                Scroller.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }
    //AsyncTask to animate the Progress Bar initial
    private AsyncTask GetProgressAnimation(){

        // Starts the background animation from a task; cancelling the task stops the animation in
        // onCancelled.
        return     new AsyncTask() {
            AnimationDrawable ProgressAnimate;
            @Override
            protected Object doInBackground(Object[] params) {
                ProgressAnimate = (AnimationDrawable) progressBar.getBackground();
                ProgressAnimate.start();
                return null;
            }
            @Override
            protected void onCancelled() {//custom cancel
                super.onCancelled();
                // Runs after the cancel(true) call in onPostExecute, which also stops the same
                // drawable directly.
                ProgressAnimate.stop();
            }
        } ;
    }

}
