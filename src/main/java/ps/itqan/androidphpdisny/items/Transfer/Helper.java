/*
 * Static helpers that keep a transfer row's unit spinner in step with its item. The spinner tag is
 * set to null before each programmatic selection, so `Events.onItemSelected` skips the callback it
 * triggers.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.content.Context;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

public class Helper {
    /**
     * Loads every unit of the item into the spinner and selects the first. When the item has no
     * units, the tag and selection are left unchanged.
     */
    public static void FillSpinnerUnitEquivalent(final Context cont, ViewHolderTransfer theholder, String ItemId) {
        ArrayList<String> AllUnits = ItemUnitEquivalent.getAllUnitsString(ItemId);
        Styling.MySpinnerAdapter adapter = new Styling.MySpinnerAdapter(cont,
                R.layout.startup_dropdown, AllUnits, 1);
        theholder.Spin_Unit.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            theholder.Spin_Unit.setTag(null);
            theholder.Spin_Unit.setSelection(0);
        }
    }

    /**
     * Looks up the unit name stored for the order line by its equivalent id and selects the first
     * entry that matches after trimming. If nothing matches, the spinner keeps its selection.
     */
    public static void LoadUnitEquivalent(ViewHolderTransfer holder, OrdersDet det) {
        String itemunit = MySqlGlobal.getval("ItemUnit", "ItemUnitEquivalent", "id", det.SPCol8);
        ItemUnitEquivalent.retreiveItem(det.theItemId, itemunit);
        Styling.MySpinnerAdapter adapter = (Styling.MySpinnerAdapter) holder.Spin_Unit.getAdapter();
        for (int m = 0; m < adapter.getCount(); m++) {
            if (adapter.getItem(m).trim().equals(itemunit.trim())) {

                holder.Spin_Unit.setTag(null);
                holder.Spin_Unit.setSelection(m);
                break;
            }
        }
    }


    /**
     * Uses the item id held in the name label's tag together with the spinner's selected unit
     * text.
     */
    public static ItemUnitEquivalent SelectedUnitEquivalent(ViewHolderTransfer theholder) {
        return ItemUnitEquivalent.retreiveItem(theholder.txt_ItemString.getTag().toString()
                , theholder.Spin_Unit.getSelectedItem().toString());
    }
}
