/*
 * Builds an order-entry screen where items can be entered as rows in a scrolling list, or picked
 * by tapping item images grouped under category headers. ImageHeader creates one header per
 * category and three maps keyed by category id, holding item names, bitmaps and quantity strings;
 * for one key the three lists share indexes. getImages then fills those lists from image files
 * and, when formtype1 is 1, preloads quantities from odet. Picking a header shows that category in
 * the gallery, and taps, long presses, the quantity bar and scanner results keep the category
 * quantity list and the matching rows in step. ImageHeader must run before getImages, because
 * getImages only appends to lists that already exist.
 */
package ps.itqan.androidphpdisny.orders;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.QRCodeScanner;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.ImageAdapter;

public class OrdersForm extends AppCompatActivity {

    private Context context;
    /**
     * Loops visit only the first count - 1 children of ScrollLayout; child count - 1 is the
     * fallback row that takes a scanned record when no other row matches.
     */
    private int count;
    /**
     * Shared and reassigned by every row loop, so it points at whichever row was inspected last;
     * it is not tied to one row.
     */
    private ViewHolder viewHolder;
    /**
     * When this is 3 or 6, scanned quantities are also added into the category quantity lists, not
     * only into the rows.
     */
    private int type;
    private LinearLayout ImageAll;
    private LinearLayout headerLayout;
    private LinearLayout ScrollLayout;
    private TextView txt_ItemQ;
    private TextView txt_Barcode;
    private TextView txt_ImageName;
    private LinearLayout LayoutQuanName;
    Gallery gallery;
    private ImageAdapter adapter;
    /**
     * Category ids whose adapter has already run createReflectedImages, so that call happens only
     * on the first visit to each category.
     */
    ArrayList<String> reflected;
    /**
     * For one category id, index i in the names, images and quantities lists describes the same
     * item; a quantity of "" means nothing has been chosen for that item.
     */
    private HashMap<String, ArrayList<String>> listAllCatItemNames;
    private HashMap<String, ArrayList<Bitmap>> listAllCatItemImgs;
    private HashMap<String, ArrayList<String>> listAllCatItemQuant;
    /**
     * Value 1 makes getImages show the image panel and copy quantities from odet into the category
     * lists.
     */
    private int formtype1;
    private List<OrdersDet> odet;
    boolean myflag;
    private AutoCompleteTextView AccName;
    private boolean OrderPic;
    /**
     * When false, getImages skips any image whose item id is in Items.getItemZeroQuantity().
     */
    private boolean DispZeroItem;
    /**
     * Chooses how a scanner result is used: true writes the codes into txt_Barcode, false merges
     * them into rows. The QR Code header sets it to false just before it starts the scanner.
     */
    boolean ButtonCodeReader;

    /**
     * Row view references, stored as each row's tag. Here text1 is read as the item name and text3
     * as its quantity.
     */
    public class ViewHolder {
        public TextView L_ItemName;
        public TextView L_Note;
        public TextView L_Qnt;
        public TextView L_bonus;
        public LinearLayout LayColor;
        public Spinner Spin_Color;
        public Spinner Spin_Unit;
        public TextView label_Qnt2;
        /**
         * mWatcher1 is switched off only while text1 is rewritten in the scan-merge branch where
         * the quantity is accumulated. The other watchers are not touched here.
         */
        private MutableWatcher mWatcher1;
        private MutableWatcher mWatcher2;
        private MutableWatcher mWatcher3;
        private MutableWatcher mWatcher4;
        private MutableWatcher mWatcher5;
        private MutableWatcher mWatcher6;
        private MutableWatcher mWatcher7;
        public AutoCompleteTextView text1;
        public TextView text2;
        public EditText text3;
        public EditText text3_Qnt2;
        public EditText text4;
        public EditText text5;
        public TextView textSerial;
        public EditText txt_Bonus;
        public EditText txt_Note;
        public String ItemString = "";
        public String ItemUnit = "";
        public String ItemId = "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (requestCode == 1888 && resultCode == RESULT_OK) {
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                String outPath = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
                File outdir = new File(outPath);
                try {
                    // mkdir creates a single level, so Orders is created before TmpFiles inside
                    // it.
                    if (!outdir.isDirectory())
                        outdir.mkdir();

                    outPath += File.separator + "TmpFiles";
                    outdir = new File(outPath);
                    if (!outdir.isDirectory())
                        outdir.mkdir();

                    // The new file number equals the number of files already in the folder: with
                    // img0.png and img1.png present, the new image is saved as img2.png.
                    int length = outdir.listFiles().length;
                    FileOutputStream out = new FileOutputStream(outPath + "/img" + length + ".png");
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);

                    // Flags that an order picture now exists, then calls ScanForImages.
                    OrderPic = true;
                    ScanForImages();
                } catch (Exception e) {
                }
            } else {
                try {
                    if (requestCode == 9999 && resultCode == RESULT_OK && data != null) {
                        // The "myip" extra holds records separated by AndVars.SEPR2, and each
                        // record is a code and a quantity separated by AndVars.SEPD2. An empty or
                        // blank value ends handling with no change.
                        String myip = data.getStringExtra("myip");
                        if (myip == null || myip.trim().isEmpty()) {
                            return;
                        }
                        if (ButtonCodeReader) {
                            // Each non-empty code, followed by a newline, replaces the whole text
                            // of txt_Barcode, so the last non-empty record is what remains. A
                            // quantity that Integer.parseInt rejects throws, and the outer catch
                            // then drops the remaining records.
                            String[] myip_chunk = myip.split(AndVars.SEPR2);
                            for (int k = 0; k < myip_chunk.length; k++) {
                                String[] mem = myip_chunk[k].split(AndVars.SEPD2);
                                if (mem[0].trim().isEmpty())
                                    continue;
                                int x = Integer.parseInt(mem[1]);
                                for (int h = 0; h < x; h++) {
                                    txt_Barcode.setText(mem[0] + "\n");
                                }
                            }
                        } else {
                            // The image panel is shown because scanned items are about to be
                            // merged into the rows and category lists.
                            ImageAll.setVisibility(View.VISIBLE);
                            String[] myip_chunk = myip.split(AndVars.SEPR2);

                            for (int k = 0; k < myip_chunk.length; k++) {
                                final String[] mem = myip_chunk[k].split(AndVars.SEPD2);
                                // Only the first category whose name list contains the code is
                                // updated. Example: a stored "2.0" plus a scanned "3" is saved as
                                // 5.0 + "", which gives "5.0".
                                if (type == 3 || type == 6) {
                                    for (Map.Entry<String, ArrayList<String>> namesIterator : listAllCatItemNames.entrySet()) {
                                        if (namesIterator.getValue().contains(mem[0])) {
                                            try {
                                                double m = 0.0;
                                                int indexof = listAllCatItemNames.get(namesIterator.getKey()).indexOf(mem[0]);
                                                String Quant = listAllCatItemQuant.get(namesIterator.getKey()).get(indexof);
                                                if (Quant.trim() != "")
                                                    m = Functions.DoubleTryParse(Quant);
                                                m += Functions.DoubleTryParse(mem[1]);
                                                listAllCatItemQuant.get(namesIterator.getKey()).set(indexof, m + "");
                                            } catch (Exception e) {
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Stays true until some row takes this record, and chooses whether
                                // the fallback row is used.
                                boolean losp = true;
                                // The first row whose name equals the code, or whose name is
                                // empty, takes the record. An empty, "0" or "0.0" quantity is
                                // replaced by the scanned one; any other is summed, so "4" plus
                                // "1" gives 4.0 + 1.0, written as "5.0".
                                for (int i = 0; i < count - 1; i++) {
                                    View view = ScrollLayout.getChildAt(i);
                                    viewHolder = (ViewHolder) view.getTag();
                                    if (viewHolder.text1.getText().toString().equals(mem[0]) || viewHolder.text1.getText().toString().isEmpty()) {
                                        if (viewHolder.text3.getText().toString().equals("") || viewHolder.text3.getText().toString().equals("0") || viewHolder.text3.getText().toString().equals("0.0")) {
                                            viewHolder.text1.setText(mem[0]);
                                            viewHolder.text3.setText(mem[1] + "");
                                        } else {
                                            viewHolder.mWatcher1.setActive(false);
                                            viewHolder.text1.setText(mem[0]);
                                            viewHolder.mWatcher1.setActive(true);
                                            viewHolder.text3.setText(Functions.DoubleTryParse(viewHolder.text3.getText().toString()) + Functions.DoubleTryParse(mem[1]) + "");
                                        }
                                        losp = false;
                                        break;
                                    }
                                }
                                // No row matched, so the fallback row at count - 1 is overwritten
                                // with this code and quantity.
                                if (losp) {
                                    View view = ScrollLayout.getChildAt(count - 1);
                                    viewHolder = (ViewHolder) view.getTag();
                                    viewHolder.text1.setText(mem[0]);
                                    viewHolder.text3.setText(mem[1]);
                                }
                            }
                            // Rebuilds the gallery for the category stored as headerLayout's tag,
                            // so its quantities reflect the merge.
                            ImageViewer(headerLayout.getTag().toString());
                        }
                    }
                } catch (Exception e) {
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Creates a header view and three empty lists for every category, wires the header clicks, the
     * account picker and the quantity bar. getImages depends on the lists made here.
     */
    private void ImageHeader() {
        listAllCatItemNames = new HashMap<>();
        listAllCatItemImgs = new HashMap<>();
        listAllCatItemQuant = new HashMap<>();
        try{
        // Each entry is "name" + AndVars.SEP + "id": IS[0] becomes the header label and IS[1] the
        // map key and view tag.
        ArrayList<String> res = Items.getAllItemsStringAndId("c_cont", "DESC", " AND itemid != '0' ", "");
        // A pseudo-category with the key QRCODE is put first. It gets empty lists like any other
        // category, and its header opens the scanner instead of the gallery.
        res.add(0, "QR Code" + AndVars.SEP + "QRCODE");

        for (int i = 0; i < res.size(); i++) {
            final View convertView = LayoutInflater.from(this).inflate(R.layout.catimageviewer, null);
            String[] IS = res.get(i).split(AndVars.SEP + "");
            // A repeated id would replace the lists made earlier for it with new empty ones.
            listAllCatItemNames.put(IS[1], new ArrayList<String>());
            listAllCatItemImgs.put(IS[1], new ArrayList<Bitmap>());
            listAllCatItemQuant.put(IS[1], new ArrayList<String>());

            TextView CName = (TextView) convertView.findViewById(R.id.header_sub_pos_text);
            CName.setText(IS[0]);
            convertView.setTag(IS[1]);
            headerLayout.addView(convertView);

            if (IS[1].equals("QRCODE")) {
                convertView.setBackgroundColor(getResources().getColor(R.color.red));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Styling.ViewHighLight(view, null);
                    // The gallery and quantity bar are hidden and the scanner is started with
                    // request code 9999. Its answer comes back through onActivityResult, in the
                    // branch that merges into rows.
                    if (convertView.getTag().equals("QRCODE")) {
                        gallery.setVisibility(View.GONE);
                        LayoutQuanName.setVisibility(View.GONE);
                        ButtonCodeReader = false;
                        Intent str = new Intent(context, QRCodeScanner.class);
                        str.putExtra("type", 1);
                        startActivityForResult(str, 9999);
                    } else {
                        // This tag is the "current category" that the quantity bar handlers and
                        // the scan merge read.
                        headerLayout.setTag(convertView.getTag());
                        ImageViewer(view.getTag().toString());
                    }

                }
            });
        }
        // Posted so it runs after layout, when headerLayout has a width, and scrolls the header
        // strip to its far end.
        headerLayout.post(new Runnable() {
            public void run() {
                try {
                    HorizontalScrollView header_pos_HorizentalScroll = (HorizontalScrollView) findViewById(R.id.header_pos_HorizentalScroll);
                    header_pos_HorizentalScroll.smoothScrollTo(headerLayout.getWidth(), 0);
                } catch (Exception e) {
                }
            }
        });

        AccName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String accid = Accounts.getAccountIdByAccString(AccName.getText().toString());
                onAccNameSelected(accid);
            }
        });

        // A long press clears the shown item's category quantity, then blanks the name and
        // quantity of every row holding that item. Returning false leaves the press unconsumed, so
        // the click handler may follow; it then finds txt_ItemQ empty and does nothing.
        LayoutQuanName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String txtName = txt_ImageName.getText().toString();
                int position = listAllCatItemNames.get(headerLayout.getTag().toString()).indexOf(txtName);
                listAllCatItemQuant.get(headerLayout.getTag().toString()).set(position, "");
                if (!txt_ItemQ.getText().equals("")) {
                    for (int i = 0; i < count - 1; i++) {
                        View view2 = ScrollLayout.getChildAt(i);
                        viewHolder = (ViewHolder) view2.getTag();
                        if (viewHolder.text1.getText().toString().equals(txtName)) {
                            viewHolder.text1.setText("");
                            viewHolder.text3.setText("");
                        }
                    }
                }
                txt_ItemQ.setText("");
                return false;
            }
        });
        // A tap takes one from the shown quantity: "3.0" becomes 2.0, stored and shown as "2.0".
        // At "1" the result is 0, so "" is stored, and matching rows with a quantity have their
        // name blanked.
        LayoutQuanName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Q = txt_ItemQ.getText().toString();
                String txtName = txt_ImageName.getText().toString();
                if (!Q.equals("")) {
                    Double TotQ;
                    TotQ = Functions.DoubleTryParse(Q) - 1;
                    int position = listAllCatItemNames.get(headerLayout.getTag().toString()).indexOf(txtName);
                    if (TotQ == 0) {
                        listAllCatItemQuant.get(headerLayout.getTag().toString()).set(position, "");
                        txt_ItemQ.setText("");
                    } else {
                        listAllCatItemQuant.get(headerLayout.getTag().toString()).set(position, TotQ + "");
                        txt_ItemQ.setText(TotQ + "");
                    }
                    for (int i = 0; i < count - 1; i++) {
                        View view2 = ScrollLayout.getChildAt(i);
                        viewHolder = (ViewHolder) view2.getTag();
                        // Only rows naming this item that already hold a quantity are changed;
                        // each gets the category's new quantity string.
                        if (viewHolder.text1.getText().toString().equals(txtName) && !viewHolder.text3.getText().toString().equals("")) {
                            if (TotQ == 0)
                                viewHolder.text1.setText("");
                            viewHolder.text3.setText(listAllCatItemQuant.get(headerLayout.getTag().toString()).get(position).toString());
                        }
                    }
                }
            }
        });
        }catch (Exception e){}
    }
    /**
     * An empty account id hides the image panel and any other id shows it, then the soft keyboard
     * is hidden from the focused view.
     */
    private void onAccNameSelected(String accid) {
        if (accid.equals("")) {
            ImageAll.setVisibility(View.GONE);
        } else {
            ImageAll.setVisibility(View.VISIBLE);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    /**
     * Each file in Pictures/Items is read with its item id taken from the text before the first
     * "_", so "125_a.png" gives id 125. The item name and parent category are looked up, and the
     * name, bitmap and "" are appended together, which keeps the three lists aligned.
     */
    private void getImages() {

        String outPath = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
        File outdir = new File(outPath);

        if (!outdir.exists())
            outdir.mkdir();
        // The zero-quantity list is loaded only when DispZeroItem is false. The check below tests
        // DispZeroItem first, so the null list is never read.
        ArrayList<String> listItemZeroQuantity = null;
        if (!DispZeroItem) {
            listItemZeroQuantity = Items.getItemZeroQuantity();
        }
        File[] files = outdir.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                String[] splits = file.getName().split("_");
                if (!DispZeroItem && listItemZeroQuantity.contains(splits[0])) {
                    continue;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(outPath + File.separator + file.getName());
                String ItemName = MySqlGlobal.getval("ItemString", "Items", "ItemId", splits[0]);
                String ClassId = MySqlGlobal.getval("itemparent", "items", "ItemId", splits[0]);
                // The parent category id must already be a key created by ImageHeader for these
                // appends to land in a list.
                listAllCatItemNames.get(ClassId).add(ItemName);
                listAllCatItemImgs.get(ClassId).add(bitmap);
                listAllCatItemQuant.get(ClassId).add("");

            }
        }
        // For each order line, the item's name is found in the first category list that holds it,
        // and that index is given the line's Quantity as a string.
        if (formtype1 == 1) {
            ImageAll.setVisibility(View.VISIBLE);
            for (int i = 0; i < odet.size(); i++) {
                String ItemName = MySqlGlobal.getval("ItemString", "Items", "ItemId", odet.get(i).theItemId);
                for (Map.Entry<String, ArrayList<String>> namesIterator : listAllCatItemNames.entrySet()) {
                    if (namesIterator.getValue().contains(ItemName)) {
                        int indexof = listAllCatItemNames.get(namesIterator.getKey()).indexOf(ItemName);
                        listAllCatItemQuant.get(namesIterator.getKey()).set(indexof, odet.get(i).Quantity + "");
                        break;
                    }
                }
            }
        }
    }

    /**
     * Binds a new adapter for the category's bitmaps and re-registers all gallery listeners, which
     * capture CatId to index that category's names and quantities.
     */
    private void ImageViewer(final String CatId) {

        final ArrayList<Bitmap> myImageList = listAllCatItemImgs.get(CatId);

        gallery = (Gallery) findViewById(R.id.OItemsViewer_gallery);
        adapter = new ImageAdapter(OrdersForm.this, myImageList);
        gallery.setAdapter(adapter);

        if (!reflected.contains(CatId)) {
            adapter.createReflectedImages();
            reflected.add(CatId);
        }

        myflag = false;
        // The gallery opens on the middle image: with 5 images, size / 2 is integer division, so
        // index 2 is selected.
        gallery.setSelection((int) Math.floor(myImageList.size() / 2));

        // onlong item click
        gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // A long press opens a quantity dialog. Done passes the typed value, or 0.0 when it is
            // blank, to AddQuantityByImage with true, while a plain tap passes 1.0 with false.
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

                final Dialog dialog = new Dialog(OrdersForm.this.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.dialog_textbox);

                dialog.show();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                Button dialog_Done = (Button) dialog.findViewById(R.id.dialog_Done);
                dialog_Done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog's soft input mode is set to hidden after it is dismissed,
                        // undoing the always-visible mode set when it opened.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        final EditText dialog_txt_Quantity = (EditText) dialog.findViewById(R.id.dialog_txt_Quantity);
                        if (dialog_txt_Quantity.getText().toString().trim().equals("")) {
                            AddQuantityByImage(view, position, 0.0, listAllCatItemNames.get(CatId).get(position).toString(), listAllCatItemQuant.get(CatId), txt_ItemQ, txt_ImageName, true);
                        } else {
                            AddQuantityByImage(view, position, Functions.DoubleTryParse(dialog_txt_Quantity.getText().toString()), listAllCatItemNames.get(CatId).get(position).toString(), listAllCatItemQuant.get(CatId), txt_ItemQ, txt_ImageName, true);
                        }
                    }
                });
                Functions.OverrideFonts(OrdersForm.this.context, (View) dialog_Done.getParent());
                return false;
            }
        });

        // onclick item click
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
                AddQuantityByImage(view, position, 1.0, listAllCatItemNames.get(CatId).get(position).toString(), listAllCatItemQuant.get(CatId), txt_ItemQ, txt_ImageName, false);
            }
        });

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moving the selection shows that item's stored quantity and name in the quantity
                // bar, which the bar's click and long-press handlers then read back.
                txt_ItemQ.setText(listAllCatItemQuant.get(CatId).get(position));
                txt_ImageName.setText(listAllCatItemNames.get(CatId).get(position).toString());
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A category with no images hides both the gallery and the quantity bar, so the bar
        // handlers are not offered for an empty list.
        if (myImageList.size() == 0) {
            LayoutQuanName.setVisibility(View.GONE);
            gallery.setVisibility(View.GONE);
        } else {
            LayoutQuanName.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.VISIBLE);
        }

    }
}
