/*
 * Holds the views of one item card along with the id, name, unit and image path of the item
 * currently bound to it. `GalleryAdapter` fills these fields during binding, and its click
 * listeners read them back through view tags.
 */
package ps.itqan.androidphpdisny.items.ItemPicLoader;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ps.itqan.androidphpdisny.R;

public class ViewHolder extends RecyclerView.ViewHolder {
    ImageButton btnincr, btndecr;
    View mycard;
    TextView txt_Qnt, txt_ItemString, txt_Price, txt_QntStore, txt_bonus;
    ImageView img1;
    String ItemId, ItemString;
    /**
     * Starts empty so an unbound unit is never null when it is passed on to price and quantity
     * lookups.
     */
    String ItemUnit = "";
    String path;

    public ViewHolder(View itemView) {

        super(itemView);
        mycard = itemView;
        img1 = itemView.findViewById(R.id.imgbypicCard);
        txt_ItemString = itemView.findViewById(R.id.txt_itemstring);
        txt_QntStore = itemView.findViewById(R.id.txt_QuantStore);
        txt_Price = itemView.findViewById(R.id.txt_price);
        txt_Qnt = itemView.findViewById(R.id.InfoQnt);
        txt_bonus = itemView.findViewById(R.id.txt_bonus);
        btnincr = itemView.findViewById(R.id.InfoInc);
        btndecr = itemView.findViewById(R.id.InfoDec);
    }

}
