package ps.itqan.androidphpdisny.items;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;
import java.util.concurrent.Callable;

import ps.itqan.androidphpdisny.Classes.Offers;
import ps.itqan.androidphpdisny.orders.OrdersForm;

/**
 * Lists the offers stored for the row's item and lets the user pick one. The picked offer is kept
 * in selectedOffer and func is then called, so the caller can copy its quantity and price.
 */
public class DialogMultiChoose {

    public Offers selectedOffer;

    public DialogMultiChoose(Context c, final OrdersForm.ViewHolder vholder, final Callable<Void> func) {
        final List<Offers> offers = Offers.AllOffers(vholder.ItemId);
        String[] names = new String[offers.size()];
        for (int i = 0; i < offers.size(); i++) {
            Offers offer = offers.get(i);
            names[i] = offer.Name + " : " + offer.Quantity + " / " + offer.Price;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle(vholder.ItemString);
        builder.setCancelable(true);
        builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedOffer = offers.get(which);
                try {
                    func.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
