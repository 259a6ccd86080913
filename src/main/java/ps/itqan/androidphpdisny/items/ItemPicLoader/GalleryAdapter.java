/*
 * Shows a grid of item cards, each with a picture, name, stock, price, ordered quantity and bonus,
 * and lets the user filter the cards by name. Three parallel lists (ids, names, image paths) hold
 * what is on screen, and three `_Org` lists hold the full set that filtering draws from.
 * `Load_Org` replaces the full set and then re-runs `performFiltering` with the host screen's
 * current search text. `updateList` diffs by name and swaps the visible lists. Binding reads
 * prices, quantities and bonuses back from the hosting `ItemByPicture`, which must be the context.
 */
package ps.itqan.androidphpdisny.items.ItemPicLoader;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class GalleryAdapter extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Stock quantities keyed by item id. The field is static, so every adapter instance shares the
     * map, and each constructor call replaces it.
     */
    public static HashMap<String, Double> hashDBQnt = new HashMap<String, Double>();
    private Context context;
    private ArrayList<String> images_list = new ArrayList<>();
    private ArrayList<String> listIds = new ArrayList<>();
    private ArrayList<String> listImgsNames = new ArrayList<>();

    /**
     * Full, unfiltered copies of the three lists. The same index in each list refers to the same
     * item.
     */
    private ArrayList<String> images_list_Org = new ArrayList<>();
    private ArrayList<String> listIds_Org = new ArrayList<>();
    private ArrayList<String> listImgsNames_Org = new ArrayList<>();

    public GalleryAdapter(Context frm, HashMap<String, Double> hash) {
        context = frm;
        hashDBQnt = hash;
        // Seeds the full set from the visible lists and applies the host's current search text.
        Load_Org(listIds, listImgsNames, images_list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // The view is inflated without a parent, so the `GridLayout` params set below are the only
        // layout params it gets.
        View view = LayoutInflater.from(context).inflate(R.layout.sub_itembypicture_card, null, true);
        ItemByPicture frm = ((ItemByPicture) context);
        GridLayout.Spec widthSpec, heightSpec;
        // Only one axis gets a weight of 1: width in landscape, height in portrait.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            heightSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        } else {
            widthSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
            heightSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        }

        GridLayout.LayoutParams imageLayout = new GridLayout.LayoutParams(widthSpec, heightSpec);
        // Card size comes from the host's dp values, converted to pixels.
        imageLayout.width = Images.convertDpToPixel(frm.imgpx, context); // Width of ImageView
        imageLayout.height = Images.convertDpToPixel(frm.imgpy, context); // Height of ImageView
        imageLayout.setGravity(Gravity.CENTER);
        imageLayout.setMargins(10, 10, 10, 10);
        view.setLayoutParams(imageLayout);

        LinearLayout aLinearLayout = view.findViewById(R.id.LayoutNumberHeight);
        ViewGroup.LayoutParams params = aLinearLayout.getLayoutParams();
        params.height = Images.convertDpToPixel(frm.txtHeight, context);
        // -1 is `MATCH_PARENT`, so the number strip fills the card width.
        params.width = -1;
        aLinearLayout.setLayoutParams(params);

        if (frm.usefont) {
            // Re-applies fonts to the whole activity content each time a holder is created, not
            // just to this card.
            Functions.OverrideFonts(context, frm.findViewById(android.R.id.content), 16);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        ItemByPicture frm = (ItemByPicture) context;
        viewHolder.ItemId = listIds.get(position);
        viewHolder.ItemString = listImgsNames.get(position);
        viewHolder.path = images_list.get(position);

        File imgFile = new File(viewHolder.path);
        // Clears any old bitmap first, so a missing file leaves the picture blank instead of
        // showing a previous image.
        viewHolder.img1.setImageBitmap(null);
        if (imgFile.exists()) {
            Glide.with(context)
                    .load(imgFile)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .signature(new ObjectKey(imgFile.lastModified()))
                    .placeholder(R.drawable.loading_animation)
                    .into(viewHolder.img1);
        }

        // `ItemUnit` changes only when unit equivalents are enabled and a definition is found;
        // otherwise it keeps its current value (empty for a new holder). Lookup failures are
        // ignored.
        if (frm.EnableItemUnitEquiv) {
            try {
                ItemUnitEquivalent ItemUnitEquiv = ItemUnitEquivalent.retreiveItemDef(viewHolder.ItemId);
                if (ItemUnitEquiv != null) {
                    viewHolder.ItemUnit = ItemUnitEquiv.ItemUnit;

                }
            } catch (Exception e) {
            }
        }

        viewHolder.txt_ItemString.setText(listImgsNames.get(position));
        try {
            // A missing id or a negative stock shows "0". Otherwise the value is truncated, so 3.7
            // shows "3".
            if (!hashDBQnt.containsKey(viewHolder.ItemId) || hashDBQnt.get(viewHolder.ItemId) < 0)
                viewHolder.txt_QntStore.setText("0");
            else
                viewHolder.txt_QntStore.setText(
                        hashDBQnt.get(viewHolder.ItemId).intValue() + "");
        } catch (Exception ex) {
            Log.i("test", ex.getMessage());
        }
        try {
            Log.i(GalleryAdapter.class.toString(), viewHolder.ItemId + " " + viewHolder.ItemUnit);
            viewHolder.txt_Price.setText(frm.getPrice(viewHolder.ItemId, viewHolder.ItemUnit) + " \u20AA");
        } catch (Exception ex) {
            Log.i("test", ex.getMessage());
        }
        // The ordered quantity is read back from the host for this item and unit.
        viewHolder.txt_Qnt.setText(frm.GetQuantity(listIds.get(position), viewHolder.ItemUnit) + "");
        viewHolder.txt_Qnt.setTag(position);
        try {
            // A bonus of zero shows as an empty label rather than "0".
            Double dblTotalBonusQnt = frm.GetBonus(viewHolder.ItemId);
            if (dblTotalBonusQnt != 0)
                viewHolder.txt_bonus.setText("" + dblTotalBonusQnt);
            else viewHolder.txt_bonus.setText("");
        } catch (Exception ex) {

        }
        // Every clickable view carries its holder as a tag, so the listeners can find the item
        // they belong to.
        viewHolder.img1.setTag(viewHolder);
        viewHolder.btnincr.setTag(viewHolder);
        viewHolder.btndecr.setTag(viewHolder);
        viewHolder.txt_Qnt.setTag(viewHolder);
        viewHolder.mycard.setTag(viewHolder);
        viewHolder.img1.setOnClickListener(new CenterImagelistener(context));
        // The tapped holder is stored on the host before `addQuantity` runs with +1; the decrement
        // button does the same with -1.
        viewHolder.btnincr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemByPicture) context).viewHolder = (ViewHolder) v.getTag();
                (((ItemByPicture) context)).addQuantity(((ItemByPicture) (context)).viewHolder.img1, 1.0, 0.0, "", ((ItemByPicture) context).viewHolder.ItemUnit, false);

            }
        });
        viewHolder.btndecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ItemByPicture) context).viewHolder = (ViewHolder) v.getTag();
                (((ItemByPicture) context)).addQuantity(((ItemByPicture) (context)).viewHolder.img1, -1.0, 0.0, "", ((ItemByPicture) context).viewHolder.ItemUnit, false);
            }
        });

        // The card is dimmed only in zero-quantity mode 3, and only when the id is in the map with
        // stock ≤ 0. An id missing from the map shows "0" but stays fully opaque.
        if (frm.itemZeroQnt == 3 && hashDBQnt.containsKey(viewHolder.ItemId) && hashDBQnt.get(viewHolder.ItemId) <= 0) {
            viewHolder.mycard.setAlpha(0.5f);
        } else {
            viewHolder.mycard.setAlpha(1f);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }


    @Override
    public int getItemCount() {
        return images_list.size();
    }

    /**
     * Matching is a case-insensitive substring test on the trimmed query. For example, " Cola "
     * becomes "cola" and matches "Diet Cola". A null or empty query restores copies of the full
     * set.
     */
    public void performFiltering(String sorting) {
        List<String> tempSortingIdList, tempSortingDetList, tempSortingImgsUrls;
        if (sorting != null && !sorting.isEmpty()) {
            tempSortingIdList = new ArrayList<>();
            tempSortingDetList = new ArrayList<>();
            tempSortingImgsUrls = new ArrayList<>();
            String filterWord = sorting.toLowerCase(Locale.getDefault()).trim();
            for (int i = 0; i < listImgsNames_Org.size(); i++) {
                String name = listImgsNames_Org.get(i);
                if (name.toLowerCase(Locale.getDefault()).contains(filterWord)) {
                    tempSortingIdList.add(listIds_Org.get(i));
                    tempSortingDetList.add(name);
                    tempSortingImgsUrls.add(images_list_Org.get(i));
                }
            }
        } else {
            tempSortingIdList = new ArrayList<>(listIds_Org);
            tempSortingDetList = new ArrayList<>(listImgsNames_Org);
            tempSortingImgsUrls = new ArrayList<>(images_list_Org);
        }
        updateList(tempSortingIdList, tempSortingDetList, tempSortingImgsUrls);
    }

    private void updateList(List<String> newListIds, List<String> newListDet, List<String> newListImg) {

        // The callback keeps a reference to the live `listImgsNames`, not a copy. The diff must
        // therefore be calculated before that list is cleared below.
        YourItemDiffCallback diffCallback = new YourItemDiffCallback(listImgsNames, newListDet);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        listIds.clear();
        listImgsNames.clear();
        images_list.clear();
        listIds.addAll(newListIds);
        listImgsNames.addAll(newListDet);
        images_list.addAll(newListImg);
        diffResult.dispatchUpdatesTo(this);
    }

    public void resetSearchingList() {
        // Shows the whole set again, ignoring the search text.
        updateList(new ArrayList<>(listIds_Org), new ArrayList<>(listImgsNames_Org), new ArrayList<>(images_list_Org));
    }

    public void Load_Org(List<String> newListIds, List<String> newListDet, List<String> newListImg) {
        listIds_Org.clear();
        listImgsNames_Org.clear();
        images_list_Org.clear();
        listIds_Org.addAll(newListIds);
        listImgsNames_Org.addAll(newListDet);
        images_list_Org.addAll(newListImg);
        // Requires the context to be an `ItemByPicture` whose `txt_Searcher` already exists.
        performFiltering(((ItemByPicture) context).txt_Searcher.getQuery().toString());
    }

    /**
     * Compares items by name only, so two different items with equal names count as the same row.
     */
    class YourItemDiffCallback extends DiffUtil.Callback {

        private final List<String> oldList;
        private final List<String> newList;

        public YourItemDiffCallback(List<String> oldList, List<String> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }

}
