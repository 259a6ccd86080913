/*
 * Builds and shows, in its constructor, a full-width, cancelable dialog with an item's name, its
 * sell price and its first stored picture. The close button dismisses the dialog. The add and
 * minus buttons are only looked up and exposed as public fields, with no listeners set here. The
 * no-argument constructor builds nothing and leaves every field null.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class dialog_Item_Details
{
    public Button btnCancel;
    public Button btnAdd;
    public Context context;

    public dialog_Item_Details()
    {

    }

    public dialog_Item_Details(Context context, String ItemId)
    {
        this.context = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_item_details);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Attributes are applied before show, from a copy of the current ones with only the width
        // changed to match the parent.
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        // Only the .png file named <ItemId>_0 is looked for, so images saved with other extensions
        // are not shown here.
        String FilePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items" + File.separator + ItemId + "_0.png";

        TextView txt_ItemName = (TextView) dialog.findViewById(R.id.textView1);
        txt_ItemName.setText("الاسم: " + Items.getItemString(ItemId));

        String SellPrice = MySqlGlobal.getval("SellPrice", "ItemsPrices", "ItemId", ItemId);
        // A blank price from the lookup is displayed as "1".
        SellPrice = SellPrice.trim().equals("")?"1":SellPrice;
        TextView txt_Price = (TextView) dialog.findViewById(R.id.textView2);
        txt_Price.setText("السعر: " + SellPrice);


        if (new File(FilePath).exists())
        {
            // Decoded through Images.decodeSampledBitmapFromResource with 300 by 300 as the
            // requested size; when the file is missing, the layout's own image stays in place.
            Bitmap itemBitmap = Images.decodeSampledBitmapFromResource(FilePath, 300, 300);
            ImageView ItemImage = (ImageView) dialog.findViewById(R.id.imageView1);
            ItemImage.setImageBitmap(itemBitmap);
        }

        Button OK = (Button) dialog.findViewById(R.id.dialog_close);

        OK.setOnClickListener(
        new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                dialog.dismiss();
            }
        });

        // Looked up after the dialog is shown and given no listeners here; these buttons are
        // reachable only through the public fields.
        btnAdd = (Button) dialog.findViewById(R.id.dialog_Done_Add);
        btnCancel = (Button) dialog.findViewById(R.id.dialog_Done_Min);

        Functions.OverrideFonts(context, (View) OK.getParent());
    }


}
