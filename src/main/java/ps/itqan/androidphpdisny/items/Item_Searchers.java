/*
 * Shows the details of an item chosen by name or barcode in an auto-complete field. MutableWatcher
 * reacts to each text change by resolving the item id, then fills in name, id, barcode, note, sell
 * price, price lists and the first stored picture. These come from the local database and the
 * app's external pictures folder. When the "Android-Items-Unit-Equivalent" option is "Y", the text
 * is resolved as a unit barcode and prices are filtered by that unit. Long-pressing the picture
 * opens a gallery dialog of the item's image files, and DisplayQuanACost shows stock quantity and
 * cost on demand.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.PriceLists;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;
import ps.itqan.androidphpdisny.adapters.OrderDBAdapter;

public class Item_Searchers extends Activity
{
    private Context context;
    private LinearLayout linear1;
    private LinearLayout linear2;
    private TextView txt_ItemName;
    private TextView txt_ItemId;
    private TextView txt_ItemBarcode;
    private TextView txt_SellPrice;
    private TextView txt_PriceLists;
    private ImageView img;
    private TextView txt_ItemNote;
    private AutoCompleteTextView txt_ItemSearcher;
    private OrderDBAdapter ItemsNamesAdapter;
    /**
     * Read once when the activity object is created, so a change to the option only applies to a
     * new instance of this screen.
     */
    private boolean EnableItemUnitEquiv = SystemOptions.retreiveSystemOptions("Android-Items-Unit-Equivalent").equals("Y");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item__searchers);

        context = this;
        linear1 = (LinearLayout) findViewById(R.id.ItemSearcher_Linear1);
        linear2 = (LinearLayout) findViewById(R.id.ItemSearcher_Linear2);
        txt_ItemName = (TextView) findViewById(R.id.txt_ItemSearcher_Name);
        txt_ItemId = (TextView) findViewById(R.id.txt_ItemSearcher_Number);
        txt_ItemBarcode = (TextView) findViewById(R.id.txt_ItemSearcher_Barcode);
        txt_SellPrice = (TextView) findViewById(R.id.txt_ItemSearcher_SellPrice);
        txt_PriceLists = (TextView) findViewById(R.id.txt_ItemSearcher_PriceLists);
        txt_ItemNote = (TextView) findViewById(R.id.txt_ItemSearcher_ItemNote);
        img = (ImageView) findViewById(R.id.Img_ItemSearcher_Pic);
        txt_ItemSearcher = (AutoCompleteTextView) findViewById(R.id.txt_ItemSearcher);
        // The adapter receives the unit-equivalent flag so its suggestions follow the same lookup
        // mode that MutableWatcher uses.
        ItemsNamesAdapter = new OrderDBAdapter(context, R.layout.my_custom_dropdown, R.id.my_custom_dropdown_text, false, EnableItemUnitEquiv);
        txt_ItemSearcher.setAdapter(ItemsNamesAdapter);
        // One watcher instance serves both as the click listener that expands the layout and as
        // the text watcher that refreshes the details.
        MutableWatcher tx = new MutableWatcher();
        txt_ItemSearcher.setOnClickListener(tx);
        txt_ItemSearcher.addTextChangedListener(tx);
        ps.itqan.androidphpdisny.Global.Functions.OverrideFonts(context, findViewById(android.R.id.content));
        img.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {

                // Looks up the id by the exact item name text. An empty result shows a message and
                // consumes the long press; otherwise the gallery opens and the event is reported
                // as not consumed.
                String ItemID = MySqlGlobal.getval("ItemId", "Items", "ItemString", txt_ItemSearcher.getText().toString());
                if (ItemID.trim().equals(""))
                {
                    ps.itqan.androidphpdisny.Global.Functions.ScreenMessages(context, "الرجاء التأكد من اسم الصنف", true);
                    return true;
                }
                ItemGallery(ItemID);
                return false;
            }
        });
    }

    /**
     * Opens a cancelable, untitled dialog holding a Gallery filled by ImageViewer; the Done button
     * only dismisses it.
     */
    public void ItemGallery(String ItemId)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_itemsearchergallery);

        // The width change is made on a copy of the window's current attributes, so all other
        // attributes keep their values.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

        Gallery gallery = (Gallery) dialog.findViewById(R.id.dialog_gallery);
        ImageViewer(gallery, ItemId);
        dialog.show();
        Button OK = (Button) dialog.findViewById(R.id.dialog_Done);
        OK.setOnClickListener(
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                dialog.dismiss();
            }
        });

        Functions.OverrideFonts(context, (View) OK.getParent());
    }

    /**
     * Collects every file in the external Pictures/Items folder whose name before the first '_'
     * equals ItemID, and decodes each one into a bitmap. For ItemID "42", "42_0.png" and
     * "42_3.jpg" match but "420_0.png" does not. A missing folder yields an empty list rather than
     * a null listing.
     */
    private void ImageViewer(Gallery gallery, String ItemID)
    {
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        String FilePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
        final File ff = new File(FilePath);
        for (final File fff : ff.listFiles() != null ? ff.listFiles() : new File[0])
        {
            if (fff.isFile() && fff.getName().split("_")[0].equals(ItemID))
            {
                bitmaps.add(BitmapFactory.decodeFile(FilePath + File.separator + fff.getName()));
            }
        }
        final ImageAdapter mImageAdapter = new ImageAdapter(this, bitmaps);
        // The middle selection set below uses integer division of the list size: 5 images select
        // index 2, 4 images select index 2, and no images select 0.
        gallery.setAdapter(mImageAdapter);
        // The reflected images are created after the adapter is set.
        mImageAdapter.createReflectedImages();

        // set default selection to the middle image.
        gallery.setSelection((int) Math.floor(bitmaps.size() / 2));
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                return false;
            }
        });
        gallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {

            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Its View parameter matches the signature Android uses for click handlers named in a layout.
     * It resolves the id by exact item name and stops with a message when none matches. Otherwise
     * it shows, in one message, the quantity from Invoices.getItemQuant and the cost parsed from
     * Invoices.CalculateItemPrice.
     */
    public void DisplayQuanACost(View view)
    {
        String ItemID = MySqlGlobal.getval("ItemId", "Items", "ItemString", txt_ItemSearcher.getText().toString());
        if (ItemID.trim().equals(""))
        {
            Functions.ScreenMessages(context, "الرجاء التأكد من اسم الصنف", true);
            return;
        }
        String Quan = Invoices.getItemQuant(ItemID, "",false);
        Double Price = Functions.DoubleTryParse(Invoices.CalculateItemPrice(MySqlGlobal.getval("ItemId", "Items", "ItemString", txt_ItemSearcher.getText().toString())));
        Functions.ScreenMessages(context, "الكمية (" + Quan + ")" + " التكلفة (" + Price + ")", false);
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal; for
     * example O'Brien becomes O''Brien, and null becomes an empty string.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : value.replace("'", "''");
    }

    private class MutableWatcher implements TextWatcher, View.OnClickListener
    {

        /**
         * Grows linear1 to 75 dp, converted to pixels for the current screen density, and reveals
         * linear2 when the search field is tapped.
         */
        @Override
        public void onClick(View v)
        {
            LinearLayout.LayoutParams newsize = (LinearLayout.LayoutParams) linear1.getLayoutParams();
            newsize.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
            linear1.setLayoutParams(newsize);

            linear2.setVisibility(View.VISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        /**
         * Runs after every edit, including a picked suggestion. An empty resolved id leaves the
         * previous details on screen. Any exception thrown during the lookup is caught and ends
         * the update, and fields already set keep their new values.
         */
        @Override
        public void afterTextChanged(Editable s)
        {
            String ItemId;
            ItemUnitEquivalent ItemEq = null;
            String ItemUnit = "";
            try
            {

                ItemId = Items.getItemIdByItemString(s.toString());
                // With unit equivalence on, the id from the barcode lookup replaces the one found
                // by name, and ItemEq carries the unit used for the label and the prices.
                if (EnableItemUnitEquiv)
                {
                    ItemEq = ItemUnitEquivalent.retreiveItemBarcode(s.toString());
                    ItemId = ItemEq.theItemId;
                }

                if (!ItemId.trim().equals(""))
                {
                    txt_ItemName.setText(Items.getItemString(ItemId) + ((ItemEq != null && ItemEq.ItemUnit != null) ? " (" + ItemEq.ItemUnit + ")" : ""));
                    txt_ItemId.setText(ItemId);
                    // When a unit barcode matched, the typed text itself is shown as the barcode;
                    // otherwise the item's stored barcode is read from the items table.
                    txt_ItemBarcode.setText((ItemEq != null ? s.toString() : MySqlGlobal.getval("Barcode", "items", "ItemId", ItemId)));
                    txt_ItemNote.setText(MySqlGlobal.getval("itemnote", "items", "ItemId", ItemId));
                    String SellPrice = "";
                    if (EnableItemUnitEquiv)
                    {
                        if (ItemEq != null)
                        {
                            // Passes one condition string in place of a column and value, limiting
                            // the price to price list '1' and to the trimmed unit; both values are
                            // escaped by quoteLiteral.
                            SellPrice = (MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId = '" + quoteLiteral(ItemId) + "'  AND PriceListId = '1'  and trim(itemunit) = '" + quoteLiteral(ItemEq.ItemUnit.trim()) + "' "));
                        }
                    } else
                    {
                        SellPrice = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId", ItemId);
                    }
                    txt_SellPrice.setText("₪ " + SellPrice);
                    txt_PriceLists.setText("");

                    // ItemUnit is never set in this method, so without ItemEq the price lists are
                    // requested with an empty unit.
                    ArrayList<String> ItemsPriceList = PriceLists.retreiveItemsPriceList(ItemId, ItemEq != null ? ItemEq.ItemUnit : ItemUnit);
                    // Entries are joined with a blank line between them and nothing after the
                    // last; entries A, B, C appear as A, blank, B, blank, C. An empty list leaves
                    // the field blank.
                    for (int i = 0; i < ItemsPriceList.size(); i++)
                    {
                        if (i == ItemsPriceList.size() - 1)
                        {
                            txt_PriceLists.append(ItemsPriceList.get(i));
                            continue;
                        }
                        txt_PriceLists.append(ItemsPriceList.get(i) + "\n\n");
                    }

                    // Tries <ItemId>_0 with .png, then .jpg, then .jpeg, and keeps the first that
                    // decodes. If none decodes, the view is hidden and its bitmap is set to null.
                    String FilePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items" + File.separator + ItemId + "_0";
                    Bitmap bmt = BitmapFactory.decodeFile(FilePath + ".png");
                    if (bmt == null)
                    {
                        bmt = BitmapFactory.decodeFile(FilePath + ".jpg");
                    }


                    if (bmt == null)
                    {
                        bmt = BitmapFactory.decodeFile(FilePath + ".jpeg");
                    }


                    if (bmt == null)
                    {
                        img.setVisibility(View.GONE);
                    } else
                    {
                        img.setVisibility(View.VISIBLE);
                    }
                    img.setImageBitmap(bmt);

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When nothing has focus, a null token is passed instead of calling
                    // getWindowToken on a missing view.
                    inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null : getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            } catch (Exception ex)
            {
            }
        }
    }
}
