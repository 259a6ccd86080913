/*
 * Camera screen that decodes QR and CODE_39 codes continuously and acts on each one according to
 * the "type" extra. List mode tallies repeated codes in on-screen rows and returns them as one
 * joined string on back press; barcode-items mode shows a dialog for the code; item-data mode
 * fetches item details from a configured URL and opens ItemQRCode. Each decode pauses the scanner
 * first, and a delayed handler or onResume starts it again. Rows carry a holder tag that the tally
 * loop and the back-press encoder both read.
 */
package ps.itqan.androidphpdisny.Global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.QueryExecution;
import ps.itqan.androidphpdisny.configuration.Itqan_Capture_Activity;
import ps.itqan.androidphpdisny.items.Dialog_BarcodeItems;
import ps.itqan.androidphpdisny.items.ItemQRCode;

public class QRCodeScanner extends AppCompatActivity {
    private static final String TAG = QRCodeScanner.class.getSimpleName();
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private String lastText;
    private LinearLayout QrCodeScroll;
    private holder viewholder;

    public static final int TAGRequest = 9999;
    public static final int TAGRequest_Cloud = 8888;

    /**
     * Mode codes read from the intent's "type" extra; only _ListQRCodes, _BarcodeItems and
     * _ItemsData get handling in the callback.
     */
    public static final int _IP = 0;
    public static final int _ListQRCodes = 1;
    public static final int _BarcodeItems = 2;
    public static final int _ItemsData = 3;
    public static final int _CloudIP = 4;
    private Context context;

    /**
     * Stays _IP when the extra is absent or reading it fails.
     */
    private int MYType = _IP;

    private View resultView = null;

    /**
     * Runs for every decode while continuous scanning is active; in modes without a branch below,
     * the scanner simply remains paused until onResume or resume(View).
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (result.getText() == null)
                return;

            // Pausing first stops further decodes from firing while this result is being handled.
            barcodeView.pause();
            lastText = result.getText();
            barcodeView.setStatusText(result.getText());
            beepManager.playBeepSoundAndVibrate();
            if (MYType == _ListQRCodes)
            {
                boolean Found = false;
                // A code already listed has its count raised: scanning "A" twice leaves one row
                // "A" with count "2" rather than two rows.
                for (int i = 0; i < QrCodeScroll.getChildCount(); i++)
                {
                    viewholder = (holder) QrCodeScroll.getChildAt(i).getTag();
                    if (viewholder.txt_1.getText().toString().equals(lastText))
                    {
                        Integer qty = Functions.IntegerTryParse(viewholder.txt_2.getText().toString()) ;
                        viewholder.txt_2.setText(++qty + "");
                        Found = true;
                        break;
                    }
                }

                if (!Found)
                {
                    // An unseen code gets a new row starting at count "1".
                    QrCodeScroll.addView(inflateLayout(lastText, "1", "", R.color.maroon));
                }

                // The result view shows for 1 s, then scanning restarts through onResume, which
                // calls barcodeView.resume.
                resultView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultView.setVisibility(View.GONE);
                        onResume();
                    }
                }, 1000);
            }
            else if (MYType == _BarcodeItems)
            {
                // The dialog is built from the scanned text and closed after 3 s, after which
                // scanning resumes.
                Dialog_BarcodeItems dd = new Dialog_BarcodeItems(context, lastText + "");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dd.closeme();
                        resultView.setVisibility(View.GONE);
                        onResume();
                    }
                }, 3000);
            }
            else if (MYType == _ItemsData)
            {
                // The XitemidX placeholder in the configured URL is replaced by the scanned text.
                // On success no resume is scheduled here; scanning restarts in onResume when the user
                // returns from ItemQRCode. On failure scanning resumes 1 s later.
                String[] data = RequestData (SystemOptions.retreiveSystemOptions("Item-Detail-URL").replace("XitemidX", lastText.toString()));
                if (data == null)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            barcodeView.resume();
                        }
                    }, 1000);
                    return;
                }
                // data[0] holds the filled item text and data[1] the image URL from RequestData.
                Intent intent = new Intent(context, ItemQRCode.class);
                intent.putExtra("data", data[0]);
                intent.putExtra("imgurl", data[1]);
                startActivity(intent);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        context = this;

        try {
            Intent intent = getIntent();

            // If the intent has no extras, getInt throws and the empty catch leaves the mode at
            // _IP with QrCodeScroll unset.
            if (intent != null) {
                viewholder = new holder();
                Bundle extra = intent.getExtras();
                MYType = extra.getInt("type", _IP);

                // Item-data mode hides the list area and never looks up QrCodeScroll, which only
                // list mode uses.
                if (MYType == _ItemsData)
                {
                    findViewById(R.id.ItemDataLayout).setVisibility(View.GONE);
                }
                else
                    QrCodeScroll = (LinearLayout) findViewById(R.id.QrCodeScroller);
            }
        }catch (Exception ex)
        {

        }

        resultView = findViewById(R.id.result_view);

        barcodeView = findViewById(R.id.barcode_scanner);

        // Restricting the decoder to these two formats means other barcode types are ignored.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        // decodeContinuous keeps firing the callback until the view is paused.
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(this);
        try
        {
            // Back presses go through onBackPress so list mode can set its result before the
            // activity finishes.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
            {
                @Override
                public void handleOnBackPressed()
                {
                    onBackPress();
                }
            });
        }catch (Exception ex)
        {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    public void pause(View view) {
        barcodeView.pause();
    }

    public void resume(View view) {
        barcodeView.resume();
    }

    /**
     * decodeSingle delivers only the next decoded result to the callback.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    /**
     * In list mode each row becomes text + SEPD2 + count + SEPR2, and the final SEPR2 is cut off:
     * rows "A"/2 and "B"/1 give "A"+SEPD2+"2"+SEPR2+"B"+SEPD2+"1". Other modes finish without
     * setting a result.
     */
    public void onBackPress()
    {
        if (MYType == _ListQRCodes)
        {
            holder holder;
            String ip = "";
            for (int i = 0; i < QrCodeScroll.getChildCount(); i++)
            {
                holder = (holder) QrCodeScroll.getChildAt(i).getTag();
                ip += holder.txt_1.getText().toString() + AndVars.SEPD2 + holder.txt_2.getText().toString() + AndVars.SEPR2;
            }

            // Removing one character is enough because SEPR2 is a single character; an empty list
            // is returned as an empty string, still with RESULT_OK.
            if (!ip.trim().isEmpty())
                ip = ip.substring(0, ip.length() - 1);

            Intent data = new Intent();
            data.putExtra("myip", ip + "");
            setResult(Activity.RESULT_OK, data);
        }

        finish();
    }

    /**
     * Builds one tally row and tags it with its holder, which the scan loop and onBackPress read
     * back; it also replaces the viewholder field. The third text view is hidden.
     */
    private View inflateLayout(String data1, String data2, String data3, int ColorResourseID)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.sub_pos_left, null);
        viewholder = new holder();
        viewholder.txt_1 = v.findViewById(R.id.sub_pos_left_text1);
        viewholder.txt_2 = v.findViewById(R.id.sub_pos_left_text2);
        viewholder.txt_3 = v.findViewById(R.id.sub_pos_left_text3);

        viewholder.txt_1.setText(data1);
        viewholder.txt_2.setText(data2);

        viewholder.txt_1.setBackgroundResource(ColorResourseID);
        viewholder.txt_2.setBackgroundResource(ColorResourseID);
        viewholder.txt_3.setVisibility(View.GONE);

        v.setBackgroundResource(R.color.black);
        v.setTag(viewholder);
        return v;
    }

    /**
     * Returns null on an empty response or any exception, such as a non-array body, an empty array
     * or a missing "imgurl"; otherwise returns the filled text and the image URL. Spaces in the
     * URL are encoded as %20 before the GET request.
     */
    private String[] RequestData(String url)
    {
        String[] data, RealData = new String[2];
        ArrayList<String> Args = new ArrayList<>();

        try
        {
            String server_response = new QueryExecution(getApplicationContext(), url.replace(" ", "%20"), Args, "GET").execute().get();
            if (server_response.trim().equals(""))
                return null;

            JSONArray jsonObjArr = new JSONArray(server_response);
            // Only the first object of the returned array is used.
            JSONObject jsonObj = jsonObjArr.getJSONObject(0);
            // Each label line is followed by the lowercase field key that fillItemTemplate
            // replaces with that field's value; the last label has no key.
            String PrevStr = ":رقم الصنف\n" +
                    "itemid\n" +
                    "-------------------------------------------------\n" +
                    ": اسم الصنف\n" +
                    "itemstring\n" +
                    "-------------------------------------------------\n" +
                    ": اللغة العبرية\n" +
                    "hebrewstring\n" +
                    "-------------------------------------------------\n" +
                    ": المنيوم\n" +
                    "itemparent\n" +
                    "-------------------------------------------------\n" +
                    ": رقم الرف\n" +
                    "prop3\n" +
                    "-------------------------------------------------\n" +
                    ": العدد في الربطة\n" +
                    "prop5\n" +
                    "-------------------------------------------------\n" +
                    ": الباركود\n" +
                    "barcode\n" +
                    "-------------------------------------------------\n" +
                    ": في المخزن\n" +
                    "instore\n" +
                    "-------------------------------------------------\n" +
                    ": المؤكد\n" +
                    "confirmed\n" +
                    "-------------------------------------------------\n" +
                    ": غير مؤكد\n" +
                    "notconfirmed\n" +
                    "-------------------------------------------------\n" +
                    ": وزن المتر\n" +
                    "weight\n" +
                    "-------------------------------------------------\n" +
                    ": الصورة\n";

            // Each key word is replaced in one pass by the field of the same name, so a value that
            // holds a later key word stays as it is. Colons are stripped before any values go in,
            // so colons inside values survive. SEP becomes "//" only in the values before instore.
            String NewStr = Itqan_Capture_Activity.fillItemTemplate(PrevStr.replace(":", "").replace(AndVars.SEP + "", "//"), jsonObj);

            RealData[0] = NewStr;
            RealData[1] = jsonObj.getString("imgurl");
        }
        catch (Exception ex)
        {
            Log.i("Mssg","Error In Parsing Data");
            return null;
        }

        data = RealData;
        return data;
    }

    /**
     * Views of one row: txt_1 holds the scanned text and txt_2 its count.
     */
    private class holder
    {
        TextView txt_1, txt_2, txt_3;
    }
}
