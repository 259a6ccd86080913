/*
 * Handles text, suggestion-click, focus and unit-spinner events for the transfer row at index
 * `ypos` inside `ItemTransfer.Secondlayout`. Each handler fetches the row's `ViewHolderTransfer`
 * from that child's tag and does nothing while `mActive` is false. Picking a suggestion fills the
 * item name and id, then loads the units and free quantity for the selected store. Spinner
 * selections made through `Helper` set the spinner tag to null, and that first callback is
 * skipped.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Global.Functions;

public class Events implements TextWatcher, AdapterView.OnItemClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {
    private ItemTransfer itemTransfer;
    private int ypos;
    private boolean mActive = true;

    public Events(ItemTransfer ds, int ypos) {
        this.itemTransfer = ds;
        this.ypos = ypos;
    }

    /**
     * Lets callers turn off every handler, for example while filling rows from code.
     */
    void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (mActive) {
            // Inflate five more rows when the edited row is near the end
            if (itemTransfer.Secondlayout.getChildCount() - 5 < ypos) {
                int childCount = itemTransfer.Secondlayout.getChildCount();
                for (int j = childCount; j < childCount + 5; j++) {
                    itemTransfer.loadData.inflateLayoutInScroll(null, j);
                }

            }
            try {
                ViewHolderTransfer viewHolderTransfer = (ViewHolderTransfer) itemTransfer.Secondlayout.getChildAt(ypos).getTag();
                // An empty free field counts as 0. Any parsing or lookup failure is silently
                // dropped.
                Double Qnt = Functions.DoubleTryParse(viewHolderTransfer.edtQnt.getText().toString());
                Double QntFree = 0.0;
                if (!viewHolderTransfer.edtFree.getText().toString().isEmpty())
                    QntFree = Functions.DoubleTryParse(viewHolderTransfer.edtFree.getText().toString());
                LoadData.CheckQnt(itemTransfer.Secondlayout.getChildAt(ypos), ypos, Qnt, QntFree);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActive) {
            try {
                // Only tags of the form "name,id" are used: the first part becomes the label text
                // and the second becomes the label's tag, which later lookups use as the item id.
                if (view.getTag().toString().contains(",")) {
                    ViewHolderTransfer viewHolderTransfer = (ViewHolderTransfer) itemTransfer.Secondlayout.getChildAt(ypos).getTag();
                    String[] texts = view.getTag().toString().split(",");
                    viewHolderTransfer.txt_ItemString.setText(texts[0].trim());
                    viewHolderTransfer.txt_ItemString.setTag(texts[1].trim());
                    viewHolderTransfer.edtQnt.requestFocus();
                    viewHolderTransfer.edtQnt.selectAll();
                    // The store number is the first space-separated token of the selected store
                    // entry.
                    String store_no = itemTransfer.cmb_SellStore.getSelectedItem().toString().trim();
                    if (itemTransfer.EnableItemUnitEquiv) {
                        Helper.FillSpinnerUnitEquivalent(itemTransfer, viewHolderTransfer, viewHolderTransfer.txt_ItemString.getTag().toString());
                        double freeqty = Items.FreeQuantityItem(texts[1].trim(), store_no.split(" ")[0].trim(), "", Helper.SelectedUnitEquivalent(viewHolderTransfer));
                        viewHolderTransfer.edtFree.setText(freeqty + "");
                    } else
                        viewHolderTransfer.edtFree.setText(Orders.getItemQuantity(texts[1].trim(), 'I', store_no.split(" ")[0].trim(), "", ""));
                }
            } catch (Exception ex) {
                Log.i("3333", ex.getMessage());

            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (mActive) {
            if (b) {
                final View convertView = itemTransfer.Secondlayout.getChildAt(ypos);
                // Posting delays the scroll until pending layout has run, so `getTop()` is
                // current.
                itemTransfer.scrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        itemTransfer.scrollView.smoothScrollTo(0, convertView.getTop());
                    }
                });
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (mActive) {
            ViewHolderTransfer viewHolder = (ViewHolderTransfer) itemTransfer.Secondlayout.getChildAt(ypos).getTag();
            // A null tag marks a programmatic selection, which is skipped once
            if (viewHolder.Spin_Unit.getTag() == null) {
                viewHolder.Spin_Unit.setTag("1");
                return;
            }
            Log.i("testdata", viewHolder.Spin_Unit.getTag().toString());
            String store_no = itemTransfer.cmb_SellStore.getSelectedItem().toString().trim();
            if (itemTransfer.EnableItemUnitEquiv) {
                double freeqty = Items.FreeQuantityItem(viewHolder.txt_ItemString.getTag().toString(), store_no.split(" ")[0].trim(), "", Helper.SelectedUnitEquivalent(viewHolder));
                viewHolder.edtFree.setText(freeqty + "");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
