/*
 * Runs a landscape, picture-driven way of filling an order on top of OrdersFormNew and manages the
 * pictures attached to that order. The user picks a category, steps through its items one at a
 * time and sees each item's stored pictures, name and total quantity; taps, the plus/minus buttons
 * and a typed quantity change that total. The change is then written into the form's DetailList
 * rows through AddQntToList and EditQnt. ItemsQuantHashMap (item id to total), the parallel item
 * name/id lists and ImgRollIdx are the state that all the handlers share. The constructor needs a
 * strict order: it wires the listeners, sets up the layout for the orientation, stores the first
 * category id in the category button's tag, loads that category, and then rebuilds the totals from
 * the rows already in the form. Attached pictures are PNG files under the app's external pictures
 * directory: saved ones sit directly in Orders, and new captures go in Orders/TmpFiles.
 */
package ps.itqan.androidphpdisny.orders.OrdersSubClasses;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.orders.OrdersFormNew;

/**
 * The constructor reads many views through form.findViewById, so the form's layout must already be
 * set when this class is built.
 */
public class ImageBox {

    private Context context = null;
    private OrdersFormNew form;
    private GridView PicsLayout;

    /**
     * Position of the shown item in CategoryItemsIds and CategoryItemsNames. The arrow handlers
     * wrap it around, it is reset to 0 on a category change, and UpdatePic clamps it.
     */
    private int ImgRollIdx = 0;
    /**
     * CategoriesNames and CategoriesIds are parallel: entry i of one belongs with entry i of the
     * other. A menu title is mapped back to its id through indexOf on the names.
     */
    private List<String> CategoriesNames;
    private List<String> CategoriesIds;
    /**
     * Rebuilt by GetCatItemsDetails for the selected category. Handlers find the current item by
     * matching the label text with indexOf, so two items with the same name resolve to the first
     * one.
     */
    private List<String> CategoryItemsNames;
    private List<String> CategoryItemsIds;
    /**
     * Index into ItemImgs for the up/down picture slider. UpdatePic and GetCatItemsDetails reset
     * it to 0 so that a new item starts on its first listed picture.
     */
    private int CurrentItemPicIdx = 0;
    /**
     * Absolute paths of the current item's picture files that exist, in the order <id>_0.png, then
     * _1 to _3, so it holds at most four entries.
     */
    private List<String> ItemImgs;
    /**
     * Total ordered quantity per item id. GetCatItemsDetails adds each key of a loaded category
     * with 0.0, and the handlers call get(id) + 1 assuming the key is already there.
     */
    private HashMap<String, Double> ItemsQuantHashMap;
    private ImageButton btn_ChangeCat, btn_Opt;
    private PopupMenu MenuCat, MenuOpt;

    /**
     * Constructor for ImageBox class
     */
    public ImageBox(Context Con, OrdersFormNew form) {
        this.context = Con;
        this.form = form;

        // Both buttons are looked up before the Init calls because the popup menus are anchored to
        // them when they are created.
        btn_ChangeCat = (ImageButton) form.findViewById(R.id.FullImageLayoutCat);
        btn_Opt = (ImageButton) form.findViewById(R.id.FullImageLayoutOpt);

        // InitCategoriesControls creates ItemsQuantHashMap and ItemImgs, which GetCatItemsDetails
        // and the quantity handlers use later, so it has to run first.
        InitCategoriesControls();
        InitOptionsControls();
        InitImgArrows();
        InitImgAction();
        InitImgSlider();
        InitQntActions();

        InitAll();

        // The category button's tag carries the selected category id. GetCatItemsDetails reads it,
        // and it returns without loading anything when the tag is missing.
        if (CategoriesNames.size() > 0) btn_ChangeCat.setTag(CategoriesIds.get(0));

        // The first category is loaded, and then the totals are recomputed from the detail rows,
        // so items already in the order get their real quantities in the map.
        GetCatItemsDetails();
        UpdateQntForFullImages();
    }

    /**
     * Initiate Categories controls
     */
    public void InitCategoriesControls() {
        ItemsQuantHashMap = new HashMap<>();
        ItemImgs = new ArrayList<>();

        // The category popup is anchored to the category button; its entries are added below in
        // the same order as the two lists.
        MenuCat = new PopupMenu(context, btn_ChangeCat);

        if (CategoriesNames == null) CategoriesNames = new ArrayList<>();
        if (CategoriesIds == null) CategoriesIds = new ArrayList<>();

        // Each category entry holds a name and an id joined by AndVars.SEPAMB. Entries that begin
        // with the fixed prefix checked here are skipped and never appear in the menu.
        for (String category : Items.GetAllCategories(false)) {
            if (category.startsWith("الكل"))
                continue;

            // Part 0 of the split is the display name and part 1 is the id. Because both lists and
            // the menu are appended together, position i matches across all three.
            CategoriesNames.add(category.split(AndVars.SEPAMB)[0]);
            CategoriesIds.add(category.split(AndVars.SEPAMB)[1]);
            MenuCat.getMenu().add(category.split(AndVars.SEPAMB)[0]);
        }

        btn_ChangeCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps an empty popup from opening when no categories were loaded.
                if (CategoriesNames.size() > 0)
                    MenuCat.show();
            }
        });

        MenuCat.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The clicked title is matched against the names to get the position of its id;
                // that id becomes the new tag that GetCatItemsDetails reads.
                int i = CategoriesNames.indexOf(item.getTitle());
                btn_ChangeCat.setTag(CategoriesIds.get(i));
                // The index goes back to 0 so that the new category starts on its first item,
                // which is the item GetCatItemsDetails displays.
                ImgRollIdx = 0;
                GetCatItemsDetails();

                return false;
            }
        });
    }

    /**
     * Initiate options controls
     */
    public void InitOptionsControls() {
        MenuOpt = new PopupMenu(context, btn_Opt);

        btn_Opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuOpt.show();
            }
        });
        // The handler below switches on the trimmed menu title, so each title added here must
        // match its case label exactly.
        MenuOpt.getMenu().add( "تغيير الزبون" );
        MenuOpt.getMenu().add( "حفظ" );
        MenuOpt.getMenu().add( "طباعة" );
        MenuOpt.getMenu().add( "الصور المرفقة" );
        MenuOpt.getMenu().add( "ملاحظة" );

        MenuOpt.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getTitle().toString().trim()) {
                    case "الصور المرفقة":
                        // Builds the attached-pictures dialog: a grid of the order's pictures with
                        // a close button and a button that takes a new photo.
                        final Dialog PicDialog = new Dialog(context);

                        PicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        PicDialog.setCancelable(true);
                        PicDialog.setContentView(R.layout.dialog_imageviewer);
                        PicDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.WRAP_CONTENT);
                        // The grid is kept in a field so that ScanForImages, called here and again
                        // after a capture or a deletion, can refill it.
                        PicsLayout = (GridView) PicDialog.findViewById(R.id.ImageViewerAllPic);
                        // The dialog is shown before scanning, and the scan then sets a fresh
                        // adapter on the grid that is now visible.
                        PicDialog.show();
                        ScanForImages();

                        Button Exit = (Button) PicDialog.findViewById(R.id.ImageViewerClose);
                        Exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PicDialog.dismiss();
                            }
                        });

                        Button Add = (Button) PicDialog.findViewById(R.id.ImageViewerAdd);
                        Add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The field is pointed at this dialog's grid again before the
                                // camera starts, so a later ScanForImages refreshes the grid the
                                // user is looking at.
                                PicsLayout = (GridView) PicDialog.findViewById(R.id.ImageViewerAllPic);
                                // The form starts the camera and gets the result back under
                                // request code 1888; Add_Pic is the public method here that stores
                                // a bitmap and rescans the grid.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                form.startActivityForResult(intent, 1888);
                            }
                        });
                        break;
                    case "حفظ":
                        form.Save(null);
                        break;
                    case "ملاحظة":
                        ShowNote();
                        break;
                    case "تغيير الزبون":

                        // Customer dialog: an autocomplete field prefilled with the form's current
                        // customer name, with account suggestions from AccountsSearcher.
                        final Dialog AutoComplet = new Dialog(context);

                        AutoComplet.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        AutoComplet.setCancelable(true);
                        AutoComplet.setContentView(R.layout.dialog_autocomplete);

                        TextView Titel = (TextView) AutoComplet.findViewById(R.id.textView1);
                        Titel.setText("ادخل اسم الزبون");

                        final AutoCompleteTextView Acc_Name = (AutoCompleteTextView) AutoComplet
                                .findViewById(R.id.dialog_ِAutoComplete_txt);
                        Acc_Name.setText(form.AccName.getText().toString());
                        // All of the prefilled text is selected, so typing replaces the old name
                        // instead of appending to it.
                        Acc_Name.selectAll();
                        Acc_Name.setAdapter(new AccountsSearcher(context, R.layout.my_custom_dropdown));
                        AutoComplet.show();
                        // Forces the soft keyboard to show as the dialog opens.
                        AutoComplet.getWindow().setSoftInputMode(WindowManager.LayoutParams
                                .SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        Button Add_Acc = (Button) AutoComplet.findViewById(R.id.dialog_Done);
                        Add_Acc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AutoCompleteTextView Acc_Name = (AutoCompleteTextView) AutoComplet
                                        .findViewById(R.id.dialog_ِAutoComplete_txt);
                                // An empty id means the typed text matched no account. The dialog
                                // then stays open with the text selected and a message is shown.
                                String AccId = Accounts.getAccountIdByAccString(Acc_Name.getText().toString());
                                if (AccId.isEmpty()) {
                                    Acc_Name.selectAll();
                                    Toast.makeText(context, "تاكد من اسم الزبون", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The form's customer field is disabled while its text is
                                    // replaced and enabled again after, the same pattern this
                                    // class uses when it writes a name into a detail row.
                                    form.AccName.setEnabled(false);
                                    form.AccName.setText(Acc_Name.getText().toString());
                                    form.AccName.setEnabled(true);
                                    AutoComplet.dismiss();
                                }
                            }
                        });
                        break;
                    case "طباعة":
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Initiate images arrows
     */
    public void InitImgArrows() {
        // The right arrow steps backward through the category's items and wraps from the first to
        // the last; with 5 items, index 0 becomes 4.
        ImageButton btn_right = (ImageButton) form.findViewById(R.id.FullImageLayoutArrowRight);
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0) return;
                ImgRollIdx--;

                if (ImgRollIdx < 0) {
                    ImgRollIdx = CategoryItemsIds.size() - 1;
                }
                // UpdatePic redraws the picture, name and quantity for the new index and resets
                // the picture slider.
                UpdatePic();

                ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(false);
                ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(false);

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(true);
                        ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(true);
                    }
                }, 300);
            }
        });

        // The left arrow steps forward and wraps from the last item to the first; with 5 items,
        // index 4 becomes 0.
        ImageButton btn_left = (ImageButton) form.findViewById(R.id.FullImageLayoutArrowLeft);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0) return;
                ImgRollIdx++;

                if (ImgRollIdx > (CategoryItemsIds.size() - 1)) {
                    ImgRollIdx = 0;
                }
                UpdatePic();

                ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(false);
                ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(false);

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowRight)).setEnabled(true);
                        ((ImageButton) form.findViewById(R.id.FullImageLayoutArrowLeft)).setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    /**
     * Initiate image action
     */
    private void InitImgAction() {
        // The main item picture: a tap adds one to the item's total, and a long press opens a box
        // where the total can be typed.
        ImageView img = (ImageView) form.findViewById(R.id.FullImageLayoutImage);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0) return;
                // The current item is found by matching the label text, which UpdatePic or
                // GetCatItemsDetails set to the shown item's name.
                int idx = CategoryItemsNames.indexOf((((TextView) form.findViewById(R.id.FullImageLayoutLabel))
                        .getText()));

                String id = CategoryItemsIds.get(idx);
                // The map is updated first and its new total is passed on, because AddQntToList
                // takes the wanted total, not a change. For example, a total of 2 becomes 3 and
                // AddQntToList(id, name, 3) adds 3 minus the row total to the first matching row.
                ItemsQuantHashMap.put(id, ItemsQuantHashMap.get(id) + 1);
                ((TextView) form.findViewById(R.id.FullImageLayoutQnt)).setText("" + ItemsQuantHashMap.get(id));
                AddQntToList(id, CategoryItemsNames.get(idx), ItemsQuantHashMap.get(id));
            }
        });

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CategoryItemsNames.size() == 0) return false;
                final Dialog QuantityBox = new Dialog(context);
                QuantityBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
                QuantityBox.setCancelable(true);
                QuantityBox.setContentView(R.layout.dialog_textbox);

                // The box is prefilled with the quantity currently shown and the text is selected,
                // so typing replaces it.
                String DefQnt = ((TextView) form.findViewById(R.id.FullImageLayoutQnt)).getText().toString();
                ((EditText) QuantityBox.findViewById(R.id.dialog_txt_Quantity)).setText(DefQnt);
                ((EditText) QuantityBox.findViewById(R.id.dialog_txt_Quantity)).selectAll();

                QuantityBox.show();
                QuantityBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                ((Button) QuantityBox.findViewById(R.id.dialog_Done)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The box is dismissed before the text is read; the quantity field can
                        // still be read through findViewById on the dismissed dialog.
                        QuantityBox.dismiss();
                        QuantityBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        EditText QNT = (EditText) QuantityBox.findViewById(R.id.dialog_txt_Quantity);
                        double QuantityToAdd = 0.0;
                        try {
                            // Text that cannot be parsed leaves the value at 0.0 whenever the
                            // parse throws, and a negative value is clamped to 0 just below.
                            QuantityToAdd = Functions.DoubleTryParse(QNT.getText().toString());
                        } catch (Exception ignored) {
                        }

                        if (QuantityToAdd < 0)
                            QuantityToAdd = 0D;

                        double FullImageQuantity = 0.0;
                        try {
                            FullImageQuantity = Functions
                                    .DoubleTryParse(((TextView) form.findViewById(R.id.FullImageLayoutQnt))
                                            .getText().toString());
                        } catch (Exception ignored) {
                        }

                        // Entering the same value as the one shown changes nothing: no row is
                        // edited and no message appears.
                        if (QuantityToAdd == FullImageQuantity) return;

                        int idx = CategoryItemsNames.indexOf(((TextView) form.findViewById(R.id.FullImageLayoutLabel))
                                .getText().toString());

                        // With 0 shown, the item may have no row yet, so AddQntToList finds or
                        // fills one. Otherwise EditQnt moves the rows from the old total to the
                        // new one; for example, shown 5 and typed 2 gives EditQnt(id, 2, 5), which
                        // removes 3 starting from the last matching row.
                        if (FullImageQuantity == 0) {
                            AddQntToList(CategoryItemsIds.get(idx), CategoryItemsNames.get(idx), QuantityToAdd);
                        } else {
                            EditQnt(CategoryItemsIds.get(idx), QuantityToAdd, FullImageQuantity);
                        }

                        // The map takes the typed total, and then UpdatePic redraws the label
                        // quantity from the map.
                        ItemsQuantHashMap.put(CategoryItemsIds.get(idx), QuantityToAdd);

                        UpdatePic();

                        Toast.makeText(context, "تم تعديل الكمية", Toast.LENGTH_SHORT).show();
                    }
                });

                // Returning true consumes the long press, so the tap listener does not also add
                // one on release.
                return true;
            }
        });
    }

    /**
     * Initiate quantity actions
     */
    private void InitQntActions() {
        // The plus button does the same thing as tapping the picture: it adds one to the total and
        // sends the new total to AddQntToList.
        ImageButton btn_plus = (ImageButton) form.findViewById(R.id.FullImageLayoutQntPlus);
        btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0) return;
                int idx = CategoryItemsNames.indexOf((((TextView) form.findViewById(R.id.FullImageLayoutLabel))
                        .getText()));

                String id = CategoryItemsIds.get(idx);
                ItemsQuantHashMap.put(id, ItemsQuantHashMap.get(id) + 1);
                ((TextView) form.findViewById(R.id.FullImageLayoutQnt)).setText("" + ItemsQuantHashMap.get(id));
                AddQntToList(id, CategoryItemsNames.get(idx), ItemsQuantHashMap.get(id));
            }
        });

        ImageButton btn_minus = (ImageButton) form.findViewById(R.id.FullImageLayoutQntMinus);
        btn_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0) return;
                int idx = CategoryItemsNames.indexOf((((TextView) form.findViewById(R.id.FullImageLayoutLabel))
                        .getText()));

                String id = CategoryItemsIds.get(idx);

                // A total of zero cannot go lower, so the click ends here.
                if (ItemsQuantHashMap.get(id) == 0) return;

                // The new total is one less than the old. For example, 3 gives EditQnt(id, 2, 3),
                // which removes 1 from the last matching detail row.
                double NewQnt = ItemsQuantHashMap.get(id) - 1;

                EditQnt(id, NewQnt, ItemsQuantHashMap.get(id));
                ItemsQuantHashMap.put(id, NewQnt);
                UpdatePic();
            }
        });
        // A long press on minus sets the item to zero: EditQnt with a new quantity of 0 clears
        // every matching row.
        btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (CategoryItemsNames.size() == 0) return false;
                int idx = CategoryItemsNames.indexOf((((TextView) form.findViewById(R.id.FullImageLayoutLabel))
                        .getText()));

                String id = CategoryItemsIds.get(idx);
                double BeforeQnt = ItemsQuantHashMap.get(id);
                EditQnt(id, 0, BeforeQnt);
                ItemsQuantHashMap.put(id, 0D);
                UpdatePic();

                // Returning false lets Android also deliver the ordinary click on release; by then
                // the total is 0, so the click handler's zero check stops it.
                return false;
            }
        });
    }

    /**
     * Initiate images slider
     */
    private void InitImgSlider() {
        // The down arrow cycles forward through the current item's pictures and wraps to the first
        // one; with one picture or none it does nothing.
        ImageButton btn_down = (ImageButton) form.findViewById(R.id.FullImageLayoutImgArrowDown);
        btn_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0 || ItemImgs.size() <= 1) return;

                ++CurrentItemPicIdx;
                if (CurrentItemPicIdx > (ItemImgs.size() - 1)) {
                    CurrentItemPicIdx = 0;
                }

                // When the listed file no longer exists, the previous picture stays on screen, but
                // the index has still moved.
                File imgFile = new File(ItemImgs.get(CurrentItemPicIdx));
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ImageView img = (ImageView) form.findViewById(R.id.FullImageLayoutImage);
                    img.setImageBitmap(myBitmap);
                }
            }
        });

        // The up arrow cycles backward through the pictures and wraps from the first to the last.
        ImageButton btn_up = (ImageButton) form.findViewById(R.id.FullImageLayoutImgArrowUp);
        btn_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CategoryItemsNames.size() == 0 || ItemImgs.size() <= 1) return;

                --CurrentItemPicIdx;
                if (CurrentItemPicIdx < 0) {
                    CurrentItemPicIdx = ItemImgs.size() - 1;
                }

                File imgFile = new File(ItemImgs.get(CurrentItemPicIdx));
                if (imgFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    ImageView img = (ImageView) form.findViewById(R.id.FullImageLayoutImage);
                    img.setImageBitmap(myBitmap);
                }
            }
        });
    }

    /**
     * Initiate all
     */
    private void InitAll() {
        // The layout is chosen from the orientation at construction: landscape shows the picture
        // view, portrait shows the header and the detail rows.
        if (form.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout imgLayout;
            imgLayout = (LinearLayout) form.findViewById(R.id.FullImageLayout);
            imgLayout.setVisibility(View.VISIBLE);
            LinearLayout orderHeader;
            orderHeader = (LinearLayout) form.findViewById(R.id.OrderHeaderLayout);
            orderHeader.setVisibility(View.GONE);
            ScrollView orderScroll;
            orderScroll = (ScrollView) form.findViewById(R.id.Order_ScrollView);
            orderScroll.setVisibility(View.GONE);
            // The Order-FullImage option is read as text split on '-'. Part 1 equal to "0" hides
            // both the form label and the total bar, "1" hides only the label, and any other value
            // hides neither; for example, "1-0" gives part 1 = "0".
            if (SystemOptions.retreiveSystemOptions("Order-FullImage").contains("-")) {
                switch (SystemOptions.retreiveSystemOptions("Order-FullImage").split("-")[1]) {
                    case "0":
                        ((TextView) form.findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                        ((LinearLayout) form.findViewById(R.id.Order_Form_Total)).setVisibility(View.GONE);
                        break;
                    case "1":
                        ((TextView) form.findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            // In portrait the picture view is hidden and the normal order header and scroll list
            // are shown again.
            LinearLayout imgLayout;
            imgLayout = (LinearLayout) form.findViewById(R.id.FullImageLayout);
            imgLayout.setVisibility(View.GONE);
            LinearLayout orderHeader;
            orderHeader = (LinearLayout) form.findViewById(R.id.OrderHeaderLayout);
            orderHeader.setVisibility(View.VISIBLE);
            ScrollView orderScroll;
            orderScroll = (ScrollView) form.findViewById(R.id.Order_ScrollView);
            orderScroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scanning for images used by order
     */
    private void ScanForImages() {

        // PicsLayout stays null until the pictures dialog has been opened, so calls from Add_Pic
        // or a deletion before that only save or delete files.
        if (PicsLayout != null) {

            ArrayList<ImageView> AllImages = new ArrayList<>();

            // Saved order pictures lie directly in this Orders directory, and pictures taken
            // before saving lie in its TmpFiles subdirectory.
            String Directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    + File.separator + "Orders";
            File OrderImages = new File(Directory);
            if (OrderImages.isDirectory()) {
                // Saved pictures are listed only for a nonzero OrderId; Filesfilter keeps the
                // files whose names start with that id and an underscore.
                if (form.order.OrderId != 0)
                    PutImagesInDirc(OrderImages.getAbsolutePath(), AllImages);

                File TmpDir = new File(Directory + File.separator + "TmpFiles");

                // With OrderId 0 and no temp directory there is nothing to show, and the grid
                // keeps its previous adapter.
                if (form.order.OrderId == 0 && !TmpDir.isDirectory() )
                    return;

                if (TmpDir.isDirectory())
                    PutImagesInDirc(TmpDir.getAbsolutePath(), AllImages);

                // A new adapter replaces the whole grid on each scan, so a deleted picture
                // disappears and a new one appears after rescanning.
                GridViewAdapter adapter = new GridViewAdapter(context, AllImages);
                PicsLayout.setAdapter(adapter);
            }
        }
    }

    /**
     * Puts the images of a directory in the list
     *
     * @param filePath path of directory
     * @param AllImages ArrayList of images
     */
    private void PutImagesInDirc(String filePath, ArrayList<ImageView> AllImages) {
        // Filesfilter picks the PNG files, and each one is decoded into its own ImageView at full
        // size.
        File FileDirectory = new File(filePath);
        if (FileDirectory.isDirectory()) {
            FileFilter fileFilter = Filesfilter;
            for (final File file : FileDirectory.listFiles(fileFilter)) {
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                // The tag holds the file's absolute path; the view and delete handlers read it
                // from the tapped view.
                imageView.setTag(file.getAbsolutePath());

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick (View view){
                        Intent i = new Intent();
                        i.setAction(android.content.Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.parse("file://" + view.getTag().toString()), "image/*");
                        form.startActivity(i);
                    }
                });

                // A long press asks for confirmation and then deletes the picture file.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        final Dialog DeleteBox = new Dialog(context);
                        DeleteBox.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        DeleteBox.setCancelable(true);
                        DeleteBox.setContentView(R.layout.dialog_yes_no);
                        Button DeleteBtn = (Button) DeleteBox.findViewById(R.id.Dialog_BtnOK);
                        // The path is copied onto the OK button's tag, because the accept handler
                        // only receives the button as its view.
                        DeleteBtn.setTag(view.getTag());
                        ((TextView)DeleteBox.findViewById(R.id.Dialog_Text)).
                                setText("هل انت متاكد من حذف الصورة");
                        DeleteBox.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT
                                ,WindowManager.LayoutParams.WRAP_CONTENT);
                        DeleteBox.show();
                        DeleteBox.getWindow().setSoftInputMode(WindowManager.LayoutParams
                                        .SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                        Button cancel = (Button) DeleteBox.findViewById(R.id.Dialog_BtnCancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                DeleteBox.dismiss();
                            }
                        });
                        Button accept = (Button) DeleteBox.findViewById(R.id.Dialog_BtnOK);
                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Here the view is the OK button, so its tag is the picture path
                                // copied from the long-pressed image.
                                String filePath = view.getTag().toString();
                                File file = new File(filePath);
                                // When the file no longer exists nothing happens, and the dialog
                                // stays open until it is cancelled.
                                if (file.exists()) {
                                    if ( file.delete() ){
                                        Toast.makeText(context, "تم مسح الصورة بنجاح",
                                                Toast.LENGTH_SHORT).show();
                                        // On success the grid is rescanned so the removed picture
                                        // is no longer shown.
                                        ScanForImages();
                                    } else
                                        Toast.makeText(context, "فشل مسح الصورة",
                                                Toast.LENGTH_SHORT).show();
                                    DeleteBox.dismiss();
                                }
                            }
                        });
                        return false;
                    }
                });
                // The prepared view itself is stored; GridViewAdapter returns these exact views as
                // grid cells.
                AllImages.add(imageView);
            }
        }
    }

    /**
     * Add image to Tmp Directory
     *
     * @param picBitmap bitmap picture
     */
    public void Add_Pic(Bitmap picBitmap) {

        String Directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "Orders";
        File OrderImages = new File(Directory);
        // Any failure shows a message and leaves the order unmarked.
        try {
            if (!OrderImages.isDirectory())
                OrderImages.mkdir();

            String TmpDirectory = Directory + File.separator + "TmpFiles";
            File Tmp = new File(TmpDirectory);

            if (!Tmp.isDirectory())
                Tmp.mkdir();

            // listFiles counts every entry in TmpFiles, not only PNG files.
            int count = Tmp.listFiles().length;
            // The name comes from the current file count; 3 files in TmpFiles give "img3.png".
            // A name already in use moves the count on to the next free one.
            String NewName = "img" + count + ".png";
            while (new File(Tmp, NewName).exists())
                NewName = "img" + (++count) + ".png";

            FileOutputStream out = new FileOutputStream(TmpDirectory + "/" + NewName);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                picBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // The stream is closed in finally, so a failed compress does not leave the file
                // open; the exception still reaches the outer catch.
                out.close();
            }
            form.OrderPic = true;
            // A rescan puts the new capture into the pictures grid if the dialog has been opened.
            ScanForImages();
        } catch (Exception e) {
            Toast.makeText(context, "فشل حفظ الصورة", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Update pictures
     */
    public void UpdatePic() {
        // Any item change starts the picture slider from the first listed picture again.
        CurrentItemPicIdx = 0;
        if (CategoryItemsNames.size() == 0) return;

        // An out-of-range index, for example one left over from a longer category, falls back to
        // the first item.
        if (ImgRollIdx < 0 || ImgRollIdx > CategoryItemsNames.size() - 1) {
            ImgRollIdx = 0;
        }

        ImageView imageToChange = (ImageView) form.findViewById(R.id.FullImageLayoutImage);
        TextView label = (TextView) form.findViewById(R.id.FullImageLayoutLabel);
        TextView Qnt = (TextView) form.findViewById(R.id.FullImageLayoutQnt);

        if (imageToChange == null) ItemImgs = new ArrayList<>();
        ItemImgs.clear();

        String Directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
        // The main picture is <id>_0.png. When it is missing the alert drawable is shown and it is
        // not added to ItemImgs, so the slider starts from the first extra picture.
        File imgFile = new File(Directory + "/" + CategoryItemsIds.get(ImgRollIdx) + "_0.png");
        if (imgFile.exists()) {
            ItemImgs.add(imgFile.getAbsolutePath());
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageToChange.setImageBitmap(myBitmap);
        } else {
            imageToChange.setImageDrawable(form.getResources().getDrawable(R.drawable.alert));
        }

        // Extra pictures <id>_1.png to <id>_3.png are added in order when they exist;
        // GetCatItemsDetails repeats the same naming, so both places have to change together.
        for (int i = 1; i <= 3; i++) {
            File imgFile2;
            imgFile2 = new File(Directory + "/" + CategoryItemsIds.get(ImgRollIdx) + "_" + i + ".png");
            if (imgFile2.exists()) {
                ItemImgs.add(imgFile2.getAbsolutePath());
            }
        }

        label.setText(CategoryItemsNames.get(ImgRollIdx));
        // get() assumes the key exists; GetCatItemsDetails puts a 0.0 entry for each item of the
        // loaded category.
        Qnt.setText(ItemsQuantHashMap.get(CategoryItemsIds.get(ImgRollIdx)).toString());
    }

    /**
     * Update quantities
     */
    public void UpdateQntForFullImages() {

        // Every known total is first set to zero, and then the totals are summed again from the
        // detail rows, so edits made in the rows outside this view are picked up.
        for (String key : ItemsQuantHashMap.keySet()) {
            ItemsQuantHashMap.put(key, 0D);
        }

        for (int i = 0; i < form.DetailList.size(); i++) {
            // Rows with empty item text, or with text that resolves to no item id, are skipped.
            if (!form.DetailList.get(i).ItemString.getText().toString().isEmpty()) {
                String theItemId = Items.getItemIdByItemString(form.DetailList.get(i)
                        .ItemString.getText().toString().toString());
                if (!theItemId.isEmpty()) {
                    double qnt = 0.0;
                    try {
                        qnt = Functions.DoubleTryParse(form.DetailList.get(i).Quantity.getText().toString());
                    } catch (Exception ignored) {
                    }
                    // Quantities of rows with the same item add up; rows of 2 and 3 for one item
                    // give a total of 5.
                    ItemsQuantHashMap.put(theItemId, qnt + (ItemsQuantHashMap.containsKey(theItemId) ?
                            ItemsQuantHashMap.get(theItemId) : 0.0));
                }
            }
        }
    }

    /**
     * Delete temp pictures
     */
    public void DeleteTempPics() {
        // Deletes each entry listed in Orders/TmpFiles and then the directory itself; the results
        // of the deletes are not checked.
        String Directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders"
                + File.separator + "TmpFiles";
        File DirectoryTmp = new File(Directory);
        if (DirectoryTmp.isDirectory()) {
            for (File file : DirectoryTmp.listFiles()) {
                file.delete();
            }
            DirectoryTmp.delete();
        }
    }

    /**
     * Loads the items of the category whose id is in the category button's tag, rebuilds the name
     * and id lists, and displays item 0 with its pictures and total.
     */
    private void GetCatItemsDetails() {
        ImageButton btn = (ImageButton) form.findViewById(R.id.FullImageLayoutCat);
        ImageView imageToChange = (ImageView) form.findViewById(R.id.FullImageLayoutImage);
        TextView label = (TextView) form.findViewById(R.id.FullImageLayoutLabel);
        TextView Qnt = (TextView) form.findViewById(R.id.FullImageLayoutQnt);

        String X = "";
        if (btn.getTag() != null) X = btn.getTag().toString();
        // Without a tag the method returns early, and the item lists keep their previous contents.
        if (X.isEmpty()) return;
        // Each returned entry holds an item name and id joined by AndVars.SEPAMB, in the same
        // layout as the category entries.
        List<String> list = Items.retreiveAllItems(X, "*");

        CurrentItemPicIdx = 0;

        if (ItemImgs == null) ItemImgs = new ArrayList<>();
        ItemImgs.clear();

        if (CategoryItemsNames == null) CategoryItemsNames = new ArrayList<>();
        CategoryItemsNames.clear();

        if (CategoryItemsIds == null) CategoryItemsIds = new ArrayList<>();
        CategoryItemsIds.clear();

        for (String item : list) {
            CategoryItemsNames.add(item.split(AndVars.SEPAMB)[0]);
            CategoryItemsIds.add(item.split(AndVars.SEPAMB)[1]);
            // Only ids not yet in the map get 0.0, so totals built up in one category survive
            // switching to another and back.
            if (!ItemsQuantHashMap.containsKey(item.split(AndVars.SEPAMB)[1])) {
                ItemsQuantHashMap.put(item.split(AndVars.SEPAMB)[1], 0.0);
            }
        }

        // An empty category shows the alert drawable and "#" for both the name and the quantity,
        // and the handlers' size checks keep them inactive.
        if (CategoryItemsNames.size() == 0) {
            imageToChange.setImageDrawable(form.getResources().getDrawable(R.drawable.alert));
            label.setText("#");
            Qnt.setText("#");
            return;
        }

        if (ItemImgs == null) ItemImgs = new ArrayList<>();
        else ItemImgs.clear();

        String Directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items";
        // Same picture naming as UpdatePic, applied to the first item of the category.
        File imgFile = new File(Directory + "/" + CategoryItemsIds.get(0) + "_0.png");
        if (imgFile.exists()) {
            ItemImgs.add(imgFile.getAbsolutePath());
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageToChange.setImageBitmap(myBitmap);
        } else {
            imageToChange.setImageDrawable(form.getResources().getDrawable(R.drawable.alert));
        }

        for (int i = 1; i <= 3; i++) {
            File imgFile2;
            imgFile2 = new File(Directory + "/" + CategoryItemsIds.get(0) + "_" + i + ".png");
            if (imgFile2.exists()) {
                ItemImgs.add(imgFile2.getAbsolutePath());
            }
        }

        label.setText(CategoryItemsNames.get(0));
        Qnt.setText(ItemsQuantHashMap.get(CategoryItemsIds.get(0)).toString());
    }

    /**
     * Changes the quantity of an item in the detail list, walking the rows from the last one
     */
    private void EditQnt(String ItemId, double NewQuantity, double OldQuantity) {
        // Walks the detail rows from last to first and changes only the rows whose item text
        // resolves to ItemId, so the newest rows are adjusted first.
        for (int i = form.DetailList.size() - 1; i >= 0; i--) {
            ItemViewHolder VH = form.DetailList.get(i);

            if (!VH.ItemString.getText().toString().isEmpty()) {
                String id = Items.getItemIdByItemString(VH.ItemString.getText().toString().toString());
                if (!id.isEmpty()) {
                    if (id.equals(ItemId)) {

                        // A new quantity of 0 clears every matching row, because this branch never
                        // returns and the loop goes on to earlier rows.
                        if (NewQuantity == 0) {
                            VH.ClearViews();
                            VH.ItemString.setEnabled(false);
                            VH.ItemString.setText("");
                            VH.ItemString.setEnabled(true);
                        } else if (NewQuantity < OldQuantity) {
                            // A decrease takes the difference out of this row first. If the row
                            // holds that much or less it is cleared, and the remainder goes on to
                            // earlier rows. For example, rows of 2 and 3 with old 5 and new 1: the
                            // last row (3) is cleared and old becomes 2; the earlier row then
                            // drops by 1 to "1.0".
                            double QuantityToSubtrect = OldQuantity - NewQuantity;
                            double QuantityNow = 0.0;
                            try {
                                QuantityNow = Functions.DoubleTryParse(VH.Quantity.getText().toString());
                            } catch (Exception ignored) {
                            }

                            double QuantityLeft = QuantityNow - QuantityToSubtrect;
                            if (QuantityLeft <= 0) {
                                VH.ClearViews();
                                OldQuantity = OldQuantity - QuantityNow;
                                // The walk ends once the cleared rows account for exactly the
                                // whole decrease.
                                if (OldQuantity == NewQuantity) return;
                            } else {
                                VH.Quantity.setText("" + QuantityLeft);
                                return;
                            }
                        } else {
                            // An increase is added in full to the last matching row; old 2 and new
                            // 5 add 3 to it.
                            double QuantityToAdd = NewQuantity - OldQuantity;
                            double QuantityNow = 0.0;
                            try {
                                QuantityNow = Functions.DoubleTryParse(VH.Quantity.getText().toString());
                            } catch (Exception ignored) {
                            }

                            QuantityNow = QuantityNow + QuantityToAdd;

                            VH.Quantity.setText("" + QuantityNow);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Set layout to landscape
     */
    public void SetLandScape() {
        ((LinearLayout) form.findViewById(R.id.OrderHeaderLayout)).setVisibility(View.GONE);
        ((ScrollView) form.findViewById(R.id.Order_ScrollView)).setVisibility(View.GONE);
        ((LinearLayout) form.findViewById(R.id.FullImageLayout)).setVisibility(View.VISIBLE);
        // The same Order-FullImage rule as in InitAll decides whether the label and the total bar
        // are hidden.
        if (SystemOptions.retreiveSystemOptions("Order-FullImage").contains("-")) {
            switch (SystemOptions.retreiveSystemOptions("Order-FullImage").split("-")[1]) {
                case "0":
                    ((TextView) form.findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                    ((LinearLayout) form.findViewById(R.id.Order_Form_Total)).setVisibility(View.GONE);
                    break;
                case "1":
                    ((TextView) form.findViewById(R.id.Order_Form_label)).setVisibility(View.GONE);
                    break;
            }
        }

        // Totals are rebuilt from the rows, which may have been edited in portrait, before the
        // current item is redrawn.
        UpdateQntForFullImages();
        UpdatePic();
        Toast.makeText(context, "عرض الصور", Toast.LENGTH_SHORT).show();
    }

    /**
     * Set layout to Portrait
     */
    public void SetPortrait() {
        ((LinearLayout) form.findViewById(R.id.OrderHeaderLayout)).setVisibility(View.VISIBLE);
        ((ScrollView) form.findViewById(R.id.Order_ScrollView)).setVisibility(View.VISIBLE);
        ((TextView) form.findViewById(R.id.Order_Form_label)).setVisibility(View.VISIBLE);
        ((LinearLayout) form.findViewById(R.id.Order_Form_Total)).setVisibility(View.VISIBLE);
        ((LinearLayout) form.findViewById(R.id.FullImageLayout)).setVisibility(View.GONE);

        Toast.makeText(context, "عرض التفاصيل", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the item's new total quantity in the detail list, using the first empty row if the item isn't listed yet
     */
    private void AddQntToList(String theItemId, String ItemName, Double OriginalNewQuantity) {

        // EmptyVH becomes the first row whose item text is empty or resolves to no id, ItemVH the
        // first row holding the item, and ItemListQuantity the sum over all of the item's rows.
        ItemViewHolder EmptyVH = null;
        ItemViewHolder ItemVH = null;
        double ItemListQuantity = 0;
        double ItemNewQuantity = OriginalNewQuantity;

        for (int i = 0; i < form.DetailList.size(); i++) {
            ItemViewHolder VH = form.DetailList.get(i);
            if (VH.ItemString.getText().toString().isEmpty()) {
                if (EmptyVH != null) continue;
                EmptyVH = VH;
            } else {
                String id = Items.getItemIdByItemString(VH.ItemString.getText().toString());
                if (id.isEmpty()) {
                    if (EmptyVH != null) continue;
                    EmptyVH = VH;
                    continue;
                }

                if (id.equals(theItemId)) {
                    if (ItemVH == null) ItemVH = VH;
                    double FullImageQuantity = 0.0;
                    try {
                        FullImageQuantity = Functions.DoubleTryParse(VH.Quantity.getText().toString());
                    } catch (Exception ignored) {
                    }

                    ItemListQuantity = ItemListQuantity + FullImageQuantity;
                }
            }
        }
        // When no row holds the item, it is written into the first empty row. The item text is
        // disabled while this is filled and enabled again at the end.
        if (ItemVH == null) {
            EmptyVH.ItemString.setEnabled(false);
            EmptyVH.ItemString.setText(ItemName);

            EmptyVH.SelectItem(theItemId, Items.retreiveItemType(theItemId));
            EmptyVH.Quantity.setText(ItemNewQuantity + "");

            // The price is first taken from the item's last price for the chosen customer, looked
            // up through the account id of the form's customer name.
            String Price = MySqlGlobal.getval("Cost", "ItemsLastPrices", "theItemId",
                    theItemId, "theAccountId", Accounts.getAccountIdByAccString(form.AccName.getText().toString()));
            EmptyVH.Price.setText(Price);
            // An empty or "0" last price falls back to ItemsPrices: BuyPrice when form.type is 5,
            // SellPrice otherwise, limited to the customer's default price list when that is set
            // and not "0".
            if (Price.equals("") || Price.equals("0")) {
                // sqlEscapeString turns the customer name into a quoted SQL literal before it is
                // placed in the where clause.
                String AccDefPriceId = MySqlGlobal.getval("Defprc", "accounts", "accountstring = "
                        + DatabaseUtils.sqlEscapeString(form.AccName.getText().toString()));
                String PriceListWhereClause = AccDefPriceId.equals("") || AccDefPriceId.equals("0") ? ""
                                :" AND PriceListId = " + DatabaseUtils.sqlEscapeString(AccDefPriceId) + " ";
                String Col_name = form.type == 5 ? "BuyPrice" : "SellPrice";
                Price = MySqlGlobal.getval(Col_name, "ItemsPrices", "ItemId = "
                        + DatabaseUtils.sqlEscapeString(theItemId) + " "
                        + PriceListWhereClause);
                EmptyVH.Price.setText(Price);
            }
            EmptyVH.ItemString.setEnabled(true);
        } else {
            // When the item already has rows, the difference between the wanted total and the
            // summed rows goes to the first matching row. For example, rows of 2 and 1 with a new
            // total of 4 make the first row 3.
            double QuantityToSubtrect = ItemNewQuantity - ItemListQuantity;
            double QuantityNow = 0.0;
            try {
                QuantityNow = Functions.DoubleTryParse(ItemVH.Quantity.getText().toString());
            } catch (Exception ignored) {
            }

            QuantityNow = QuantityNow + QuantityToSubtrect;
            ItemVH.Quantity.setText("" + QuantityNow);
        }
    }

    /**
     * Deletes the PNG files directly under Orders whose names start with form.order.OrderId and an
     * underscore, and collects failures into a single message.
     */
    public void ClearOrderImages(String OrderId) {

        String directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "Orders";
        File DIR = new File(directory);

        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String originalPath = file.getPath();
                String originalName = file.getName();

                // TmpFiles entries are excluded; listFiles looks only one level deep, so the files
                // inside TmpFiles are not reached here.
                if (originalPath.contains("TmpFiles")) {
                    return false;
                } else {
                    return originalPath.toLowerCase().endsWith(".png") &&
                            originalName.startsWith(form.order.OrderId + "_");
                }
            }
        };

        File[] files = DIR.listFiles(fileFilter);
        // listFiles returns null when the directory does not exist or cannot be read, and then
        // there is nothing to delete.
        if (files == null) return;
        boolean error = false;
        for (File file : files) {
            try {
                // A false result or an exception marks an error, the loop still tries the
                // remaining files, and one message is shown after it.
                if (!file.delete()) error = true;
            } catch (Exception ignored) {
                error = true;
            }
        }
        if (error) {
            Functions.ScreenMessages(context, "حدث خطا اثناء مسح بعض الصور المرفقة", true);
        }
    }

    /**
     * Used by PutImagesInDirc for both directories: inside TmpFiles any PNG matches, elsewhere
     * only PNG names with the OrderId_ prefix. With OrderId 12, "12_a.png" matches and "120_a.png"
     * does not.
     */
    private FileFilter Filesfilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String originalPath = file.getPath();
            String originalName = file.getName();

            if (originalPath.contains("TmpFiles")) {
                return originalName.toLowerCase().endsWith(".png");
            } else {
                return originalPath.toLowerCase().endsWith(".png") &&
                        originalName.startsWith(form.order.OrderId + "_");
            }
        }
    };

    /**
     * Show Note
     */
    private void ShowNote() {
        // The note dialog opens with the order's current note. Only the Done button writes the
        // text back, so cancelling keeps the old note.
        final Dialog NoteDialog = new Dialog(context);

        NoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        NoteDialog.setCancelable(true);
        NoteDialog.setContentView(R.layout.dialog_multiline);

        ((EditText) NoteDialog.findViewById(R.id.dialog_MultiLine_Text)).setText(form.order.OrderNote);
        Button Done = (Button) NoteDialog.findViewById(R.id.dialog_MultiLine_Done);
        Done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    form.order.OrderNote = ((EditText) NoteDialog.findViewById(R.id.dialog_MultiLine_Text))
                            .getText().toString();
                } catch (Exception e) {
                    // If reading the text throws, the note is stored as an empty string.
                    form.order.OrderNote = "";
                }

                NoteDialog.dismiss();
            }
        });
        NoteDialog.show();
    }

    /**
     * GridviewAdapter class
     */
    public class GridViewAdapter extends BaseAdapter {
        Context context;
        ArrayList<ImageView> Images;

        /**
         * Constructor
         */
        public GridViewAdapter(Context context, ArrayList<ImageView> allImages) {
            this.context = context;

            Images = allImages;
        }

        @Override
        public int getCount() {
            if (Images != null)
                return Images.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return Images.get(i);
        }

        /**
         * Every position reports id 0.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The prebuilt ImageView is returned as the cell and the recycled view is ignored;
            // each picture is laid out at 250 by 250 pixels.
            ImageView imageView = Images.get(i);
            imageView.setLayoutParams(new AbsListView.LayoutParams(250, 250));
            imageView.setVisibility(View.VISIBLE);

            return imageView;
        }
    }
}
