/*
 * Shows an item's text and image as passed in the launching intent, with the text from the "data"
 * extra and the picture downloaded from the URL in the "imgurl" extra. The download runs on a
 * background thread and posts the bitmap back to the image view. FunBack simply closes the screen.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;

import ps.itqan.androidphpdisny.R;

public class ItemQRCode extends Activity {

    public static final int _IP = 0;
    public static final int _ListQRCodes = 1;
    public static final int _BarcodeItems = 2;
    private static final String TAG = "ItemQRCode";
    /**
     * Starts as _IP and is not changed anywhere in this class.
     */
    private int MYType = _IP;
    private View resultView = null;
    private Context context;
    private LinearLayout QrCodeScroll;
    public static final int TAGRequest = 9999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_q_r_code);
        context = this;
        try {
            Intent i = getIntent();

            if (i != null) {

                findViewById(R.id.ItemDataLayout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.qr_Code_data)).setText(i.getExtras().getString("data"));
                final URL url = new URL(i.getExtras().getString("imgurl"));
                final ImageView img = findViewById(R.id.qr_Code_img);
                // The image is downloaded off the main thread, where Android allows no network use.
                new Thread(() -> {
                    try {
                        Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                        // The bitmap is handed back through post, because views may only be
                        // changed on the UI thread.
                        img.post(() -> img.setImageBitmap(bmp));
                    } catch (Exception ex) {
                    }
                }).start();
            }

        } catch (Exception ex) {
        }

        resultView = findViewById(R.id.result_view);

    }

    /**
     * Bound as a click handler from the layout, so it must stay public with a single View
     * parameter.
     */
    public void FunBack(View view) {
        finish();
    }
}
