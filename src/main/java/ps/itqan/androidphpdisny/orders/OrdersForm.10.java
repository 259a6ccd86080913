/*
 * Manages an order-entry screen built from rows of item lines inside ScrollLayout. Each row view
 * carries a ViewHolder tag, and its fields are wired to MutableWatcher instances that know the row
 * index and which field they watch. Edits to those fields recompute the line total and the running
 * Sum shown in txt_Total, and add spare rows as the user nears the end. The Enter key moves focus
 * from name to quantity to price and then to the next row. Clicks show stock and cost messages or
 * open a shoes colour dialog whose results are copied into free rows. Helper dialogs pick save
 * options and a store, and GetLogo builds an iText Image for PDF output.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.Stores;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;
import ps.itqan.androidphpdisny.adapters.ItemsSearcher;
import ps.itqan.androidphpdisny.items.DialogItemShoesColor;

public class OrdersForm extends AppCompatActivity {
    /**
     * Current order. An OrderId of 0 is treated as not yet saved, and a null order is passed on to
     * the quantity lookup as "0".
     */
    public Orders order;
    /**
     * Number of rows inflated so far. afterTextChanged inflates the next row at this index and
     * then increments it.
     */
    private int count;
    /**
     * onKey does not check the key event's action, so this flag makes alternate Enter calls act:
     * the first call only sets it and consumes the event, and the next one clears it and moves
     * focus.
     */
    boolean gotothis;
    /**
     * Holder shared by every handler and overwritten with the tag of whichever row is being
     * handled. Reload it from ScrollLayout before use, because another handler may have pointed it
     * at a different row.
     */
    private ViewHolder viewHolder;
    /**
     * Passed unchanged to Orders.getItemQuantity as the form type when checking available stock.
     */
    private char Ftype;
    private LinearLayout ScrollLayout;
    /**
     * Only the StoreId of its first entry is used, as the store filter for the stock lookup; an
     * empty or null list sends an empty store.
     */
    private List<OrdersDet> odet;
    private AutoCompleteTextView AccName;
    private TextView txt_Total;
    private ItemsSearcher ItemsNamesAdapter;
    private Context context;
    private ImageAdapter adapter;
    /**
     * Running order total, kept up to date incrementally by subtracting a row's previous line
     * total and adding its new one, so it must already hold a value before any row is edited.
     */
    private Double Sum;
    /**
     * "N" suppresses the stock message on click, "Y" also appends the item cost, and any other
     * value shows the quantities only.
     */
    private String DispCost;
    /**
     * Turns on unit handling when Enter picks an item, and the shoes colour dialog on click.
     */
    private boolean EnableItemUnitEquiv;
    /**
     * Store id taken from the store spinner; "" or "0" means that no store is preselected.
     */
    String Storeid;

    /**
     * Both save buttons call Save(null) and then dismiss; the close button only dismisses. The
     * dialog is created before the listeners so each can capture it as a final local.
     */
    private void ShowSaveOptions() {

        final View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_saveoptions, null);
        final Button btn_save = dialoglayout.findViewById(R.id.dialog_btn_save);
        Button btn_savedof3a = dialoglayout.findViewById(R.id.dialog_btn_savedof3a);
        Button btn_close = dialoglayout.findViewById(R.id.dialog_btn_close);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialoglayout);
        final AlertDialog dialog = builder.create();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save(null);
                dialog.dismiss();
            }
        });

        btn_savedof3a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Save(null);
                dialog.dismiss();
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Loads Header/black.png from the app's external pictures folder and scales it to 30% of the
     * page width, keeping its aspect ratio. For example, pageWidth 595 gives logoWidth 178, and a
     * 400x200 bitmap gets ratio 0.445 and height 89. It returns null when the file is absent or
     * any step throws.
     */
    private Image GetLogo(float pageWidth) {
        File path = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Header");
        File imgFile = new File(path, "black.png");

        try {
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                int logoWidth = (int) (pageWidth * 0.30f);
                float ratio = logoWidth / (float) myBitmap.getWidth();
                int height = (int) (myBitmap.getHeight() * ratio);
                Bitmap Eimage = Bitmap.createScaledBitmap(myBitmap, logoWidth, height, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 does not change the output
                // bytes.
                Eimage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Image image = null;
                try {
                    image = Image.getInstance(byteArray);
                    return image;
                } catch (BadElementException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies only to orders whose type starts with "I". For an order already saved, its stored
     * total is subtracted first, so only the increase is checked against the account's maximum.
     * For example, a saved total of 300 and a new val of 500 checks 200. Any exception is reported
     * as not exceeded.
     */
    public boolean CheckExceedLimit(double val) {
        try {
            if (!order.OrderType.startsWith("I"))
                return false;
            double AllTotalBiforOrder = 0;
            if (order != null && order.OrderId != 0)
                AllTotalBiforOrder = Orders.TotalOrderId(order.OrderId + "");
            return Accounts.ExceedMaxValue(Accounts.getAccountIdByAccString(AccName.getText().toString()), val - AllTotalBiforOrder + "");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shows a store spinner in a dialog. OK stores as Storeid the second space-separated token of
     * the selected entry, so an entry "X 12 Y" gives "12".
     */
    private void showSpinnerDialog() {

        final View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_spinner, null);
        Spinner spin = dialoglayout.findViewById(R.id.mySpinner);
        Button btn_ok = dialoglayout.findViewById(R.id.btn_ok);
        Button btn_close = dialoglayout.findViewById(R.id.btn_close);

        Styling.MySpinnerAdapter spinAdp = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, Stores.getAllStoresString("", true), 1);
        spin.setAdapter(spinAdp);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialoglayout);
        final AlertDialog dialog = builder.create();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String StoreName = spin.getSelectedItem().toString();
                String[] Storesplited = StoreName.split(" ");
                Storeid = Storesplited[1];
                dialog.dismiss();
            }
        });


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Preselects the current store by looking up its StoreString and choosing the first
        // spinner entry that ends with it; the loop stops at the first match.
        if (!Storeid.equals("") && !Storeid.equals("0")) {
            String SelectedStoreString = MySqlGlobal.getval("StoreString", "stores", "storeid", Storeid);
            for (int i = 0; i < spinAdp.getCount(); i++) {
                if (spinAdp.getItem(i).endsWith(SelectedStoreString)) {
                    spin.setSelection(i);
                    break;
                }
            }
        }
        dialog.show();

    }

    private void unbindDrawables(View view) {
    }

    /**
     * Adapter that hands out ready-made ImageViews. getView ignores convertView and resizes the
     * stored view to 250x250 pixels each time, getItemId is always 0, and a null list reports a
     * count of 0.
     */
    public class GridViewAdapter extends BaseAdapter {
        ArrayList<ImageView> Images;
        Context c;

        public GridViewAdapter(Context c, ArrayList<ImageView> Images) {
            this.c = c;
            this.Images = Images;
        }

        @Override
        public int getCount() {
            if (Images != null)
                return Images.size();
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return Images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ImageView iv = Images.get(i);
            iv.setLayoutParams(new AbsListView.LayoutParams(250, 250));
            iv.setVisibility(View.VISIBLE);
            return iv;
        }
    }

    /**
     * Per-row state stored as each row view's tag. text1's tag holds the ItemId and text2's tag
     * holds the item type, text3 is the quantity, text4 the price and text5 the line total. When
     * text3_Qnt2 is visible, it multiplies the line total. The watchers are kept here so code can
     * silence them while filling fields programmatically.
     */
    public class ViewHolder {
        public TextView L_ItemName;

        public AutoCompleteTextView text1;

        public TextView textSerial;
        public String ItemString = "";
        public String ItemUnit = "";
        public String ItemId = "";

        public TextView text2;
        public EditText text3;
        public EditText text3_Qnt2;
        public EditText text4;
        public EditText text5;
        public LinearLayout LayColor;
        public Spinner Spin_Color;
        public Spinner Spin_Unit;
        public TextView label_Qnt2;
        public EditText txt_Bonus;
        public TextView L_Note;
        public EditText txt_Note;
        public TextView L_Qnt;
        public TextView L_bonus;

        private MutableWatcher mWatcher1;
        private MutableWatcher mWatcher2;
        private MutableWatcher mWatcher3;
        private MutableWatcher mWatcher4;
        private MutableWatcher mWatcher5;
        private MutableWatcher mWatcher6;
        private MutableWatcher mWatcher7;
    }

    /**
     * Single listener type for text, key, click and selection events of one row field. mPosition
     * is the row's index in ScrollLayout, and xPosition selects the behaviour: 0 adds rows and
     * calls Text_Change, 2 also checks stock, and 2, 3 and 6 recompute the line total. Every
     * handler does nothing while mActive is false.
     */
    private class MutableWatcher implements TextWatcher, EditText.OnKeyListener, View.OnClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
        private int mPosition;
        private boolean mActive;
        private int xPosition;
        private String myStr;
        DialogItemShoesColor dailogShoesColor;

        void setxPosition(int position) {
            this.xPosition = position;
        }

        void setPosition(int position) {
            this.mPosition = position;
        }

        void setActive(boolean val) {
            mActive = val;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Remembers the last text that is neither blank nor the fixed literal compared here.
            if (!s.toString().trim().equals("") && !s.toString().trim().equals("\u0625\u0636\u0627\u0641\u0629 \u0627\u0644\u0635\u0646\u0641")) {
                myStr = s.toString();
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (mActive) {
                try {
                    // Keeps spare rows ahead of the user: editing a non-empty name in row count-7
                    // inflates a new row. For example, with count 10, typing in row 3 adds row 10
                    // and count becomes 11.
                    if (count - 7 == mPosition && xPosition == 0 && !s.toString().equals("")) {
                        inflateLayoutInScroll(count, true);
                        count++;
                    }

                    if (xPosition == 0) {
                        Text_Change(null);
                    }

                    // Compares the quantity in the shared viewHolder with the stock from
                    // Orders.getItemQuantity and highlights the field when the quantity is larger;
                    // otherwise it restores the rounded background. Nothing changes when either
                    // value is blank.
                    if (xPosition == 2) {
                        String Qnt = viewHolder.text3.getText().toString();
                        String QntStr = Orders.getItemQuantity(viewHolder.ItemId, Ftype, odet != null && odet.size() > 0 ? odet.get(0).StoreId + "" : "", order == null ? "0" : "" + order.OrderId, "");
                        if (!Qnt.equals("") && !QntStr.equals("")) {
                            Double dQntStr = Functions.DoubleTryParse(QntStr);
                            if (Functions.DoubleTryParse(Qnt) > dQntStr) {
                                Styling.EditTextBackColor(viewHolder.text3);
                            } else {
                                viewHolder.text3.setBackgroundResource(R.drawable.edittext_rounded_corners);
                            }
                        }
                    }


                    // Recomputes the line total for row mPosition. If text5 held 20 and Sum was
                    // 100, Sum drops to 80; quantity 3 at price 5 then adds 15, giving Sum 95 and
                    // a text5 of 15 formatted to two places. A blank quantity or price leaves
                    // text5 empty with the old total already removed, and a visible but blank
                    // second quantity counts as 0.
                    if (xPosition == 2 || xPosition == 3 || xPosition == 6) {
                        viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
                        String Qnt = viewHolder.text3.getText().toString();
                        String price = viewHolder.text4.getText().toString();
                        String fullprice = "";
                        Qnt = Functions.ArrabicNumbersProblem(Qnt);
                        price = Functions.ArrabicNumbersProblem(price);
                        String oldfullprice = viewHolder.text5.getText().toString().trim();
                        oldfullprice = Functions.ArrabicNumbersProblem(oldfullprice);
                        if (!oldfullprice.equals(""))
                            Sum = Sum - Functions.DoubleTryParse(oldfullprice);
                        if (!Qnt.trim().equals("") && !price.trim().equals("")) {
                            Double SumMyLine = Functions.DoubleTryParse(Qnt) * Functions.DoubleTryParse(price);
                            if (viewHolder.text3_Qnt2.getVisibility() == View.VISIBLE) {
                                String SMLQ2 = Functions.ArrabicNumbersProblem(viewHolder.text3_Qnt2.getText().toString());
                                if (SMLQ2.isEmpty())
                                    SMLQ2 = "0";
                                SumMyLine = SumMyLine * Functions.DoubleTryParse(SMLQ2);
                            }
                            Sum = Sum + SumMyLine;
                            fullprice = SumMyLine + "";
                            fullprice = Functions.DoubleFormat(Double.parseDouble(fullprice), 2) + "";
                        }
                        txt_Total.setText(Functions.DoubleFormat(Double.valueOf(Sum), 2) + "");
                        viewHolder.text5.setText(fullprice);
                    }

                } catch (Exception ignored) {
                }
            }

        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Inactive watchers return false, so the key is passed on to the normal handling.
            if (!mActive) return false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {//Enter key pressed
                if (!gotothis) {
                    gotothis = true;
                    return true;
                }
                gotothis = false;
                viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
                // From the name field, accepts the first suggestion if its view is visible. With
                // units enabled, it tags Spin_Unit with the current ItemString and runs
                // onItemClick for position 0, then moves focus to the quantity.
                if (viewHolder.text1.isFocused()) {
                    try {
                        View itemsearcheradapter = ItemsNamesAdapter.getView(0, null, null);
                        if (itemsearcheradapter.getVisibility() == View.VISIBLE) {
                            TextView firstItemRecord = (TextView) itemsearcheradapter;
                            if (EnableItemUnitEquiv)
                                viewHolder.Spin_Unit.setTag(Functions.ArrabicNumbersProblem(viewHolder.ItemString));

                            viewHolder.text1.setText(firstItemRecord.getText().toString());

                            if (EnableItemUnitEquiv)
                                onItemClick(null, itemsearcheradapter, 0, 0);
                        }
                    } catch (Exception ignored) {

                    }
                    viewHolder.text3.requestFocus();
                    viewHolder.text3.selectAll();
                } else if (viewHolder.text3.isFocused()) {
                    viewHolder.text4.requestFocus();
                    viewHolder.text4.selectAll();

                } else if (viewHolder.text4.isFocused()) {
                    try {
                        viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition + 1).getTag();
                        viewHolder.text1.requestFocus();
                        viewHolder.text1.selectAll();
                    } catch (Exception ignored) {
                    }
                }
                // Enter is consumed both on the alternate call that only sets the flag and on the
                // call that moves focus.
                return true;
            }
            return false;
        }


        /**
         * With units enabled, a row whose item type tag starts with "a_Shoes" opens
         * DialogItemShoesColor and returns, and the dialog's callback feeds CallFromDialogColor.
         * Otherwise, unless DispCost is "N", a message shows the existing quantity and the
         * quantity from Invoices.getItemQuant for this order's id.
         */
        @Override
        public void onClick(View view) {
            if (mActive) {
                if (EnableItemUnitEquiv) {
                    viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();

                    try {

                        if (viewHolder.text2.getTag().toString().startsWith("a_Shoes")) {
                            dailogShoesColor = new DialogItemShoesColor(OrdersForm.this, viewHolder, new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    CallFromDialogColor();
                                    return null;
                                }
                            });
                            return;
                        }
                    } catch (Exception ignored) {

                    }
                }

                if (!DispCost.equals("N")) {
                    viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
                    String exist = Invoices.getItemQuant(viewHolder.ItemId, "", false);
                    String Ordered = Invoices.getItemQuant(viewHolder.ItemId, order.OrderId + "", true);
                    String msg = Functions.NamebyIdName(context, "ExistQuantity") + " (" + exist + ")\n" + Functions.NamebyIdName(context, "QuantityWithout") + " (" + Ordered + ")";
                    if (DispCost.equals("Y"))
                        msg += "\n" + Functions.NamebyIdName(context, "Cost") + " (" + Items.retreiveItemCost(viewHolder.ItemId) + ")";

                    Functions.ScreenMessages(context, msg, false);
                }
            }

        }


        /**
         * Reloads the clicked row's holder on every pass because AddItemShoesColor repoints the
         * shared viewHolder at the row it fills. Without the reload, the next dialog entry would
         * use the wrong ItemId.
         */
        private void CallFromDialogColor() {
            ArrayList<DialogItemShoesColor.ViewHolderSub> List = dailogShoesColor.GetData();

            for (int i = 0; i < List.size(); i++) {
                viewHolder = (ViewHolder) ScrollLayout.getChildAt(mPosition).getTag();
                AddItemShoesColor(viewHolder.ItemId, List.get(i));
            }
        }

        /**
         * Scans visible rows in order and stops at the first hidden one. It fills the first row
         * that has no item tag, or that has the same ItemId with an empty quantity. Unit and
         * colour are chosen by exact match against the trimmed spinner entries, and Spin_Unit's
         * tag is cleared before its selection is changed. Any exception abandons the copy
         * silently.
         */
        private void AddItemShoesColor(String ItemId, DialogItemShoesColor.ViewHolderSub OtherItemData) {
            try {
                String Name = Items.getItemString(ItemId);
                View v = null;
                for (int i = 0; i < ScrollLayout.getChildCount(); i++) {
                    v = ScrollLayout.getChildAt(i);
                    if (v.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    viewHolder = (ViewHolder) v.getTag();
                    if (viewHolder.text1.getTag() == null || viewHolder.text1.getTag().toString().trim().equals("") || (viewHolder.text1.getTag().toString().equals(ItemId) && viewHolder.text3.getText().toString().equals(""))) {
                        viewHolder = (ViewHolder) v.getTag();
                        viewHolder.text1.setText(Name);
                        viewHolder.text2.setTag(MySqlGlobal.getval("itemtype", "Items", "ItemId", ItemId));
                        ViewShoesLayout(null, viewHolder.ItemId, viewHolder.text2.getTag().toString());
                        Styling.MySpinnerAdapter myUnitSpinnerAdapter = (Styling.MySpinnerAdapter) viewHolder.Spin_Unit.getAdapter();
                        for (int j = 0; j < myUnitSpinnerAdapter.getCount(); j++) {
                            String tmp1 = myUnitSpinnerAdapter.getItem(j).trim();
                            String tmp2 = OtherItemData.Spin_Unit.getSelectedItem().toString();
                            if (tmp1.equals(tmp2)) {
                                viewHolder.Spin_Unit.setTag(null);
                                viewHolder.Spin_Unit.setSelection(j);
                                break;
                            }
                        }
                        Styling.MySpinnerAdapter myColorSpinnerAdapter = (Styling.MySpinnerAdapter) viewHolder.Spin_Color.getAdapter();
                        for (int j = 0; j < myColorSpinnerAdapter.getCount(); j++) {
                            String tmp1 = myColorSpinnerAdapter.getItem(j).trim();
                            String tmp2 = OtherItemData.txt_Color.getText().toString();
                            if (tmp1.equals(tmp2)) {
                                viewHolder.Spin_Color.setSelection(j);
                                break;
                            }
                        }
                        // Watchers 1 to 5 are silenced while the fields are written so their
                        // handlers do not fire on intermediate values. mWatcher4 is switched back
                        // on before text4 is set, so the handler attached to it sees the price
                        // change, and the rest are re-enabled afterwards.
                        viewHolder.mWatcher1.setActive(false);
                        viewHolder.mWatcher2.setActive(false);
                        viewHolder.mWatcher3.setActive(false);
                        viewHolder.mWatcher4.setActive(false);
                        viewHolder.mWatcher5.setActive(false);
                        viewHolder.ItemId = ItemId;
                        viewHolder.ItemUnit = OtherItemData.Spin_Unit.getSelectedItem().toString();
                        viewHolder.ItemString = Name;
                        viewHolder.text3.setText(OtherItemData.txt_Qnt.getText().toString());
                        viewHolder.text1.setTag(ItemId);
                        viewHolder.text2.setTag(MySqlGlobal.getval("itemtype", "Items", "ItemId", ItemId));
                        viewHolder.mWatcher4.setActive(true);
                        viewHolder.text4.setText(OtherItemData.txt_Price.getText().toString());
                        viewHolder.mWatcher1.setActive(true);
                        viewHolder.mWatcher2.setActive(true);
                        viewHolder.mWatcher3.setActive(true);
                        viewHolder.mWatcher5.setActive(true);

                        break;
                    }
                }
                // Scrolls to the last row examined. That is the filled row when a match was found,
                // otherwise the first hidden row or the final child.
                ScrolltoView(v);
            } catch (Exception ignored) {

            }
        }
    }

}
