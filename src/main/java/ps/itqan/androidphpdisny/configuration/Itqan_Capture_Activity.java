/*
 * Runs the barcode scanner screen in one of five modes, chosen by the "type" int extra. Each
 * decode goes from handleDecode into handleDecodeInternally. Depending on the mode, that step
 * returns the scanned text to the caller, tallies it in a scrolling list, opens a barcode items
 * dialog, or fetches item details over HTTP and opens ItemQRCode. In list mode the back key packs
 * the list into the "myip" result. The viewholder field is shared scratch state, rebound by each
 * loop and by inflateLayout.
 */
package ps.itqan.androidphpdisny.configuration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.QueryExecution;
import ps.itqan.androidphpdisny.items.Dialog_BarcodeItems;
import ps.itqan.androidphpdisny.items.ItemQRCode;
import ps.jwetherell.quick_response_code.DecoderActivity;
import ps.jwetherell.quick_response_code.result.ResultHandlerFactory;

public class Itqan_Capture_Activity extends DecoderActivity
{
    private static final String TAG = Itqan_Capture_Activity.class.getSimpleName();
    /**
     * Takes the values of the _IP to _CloudIP constants below.
     */
    private int MYType = 0; //0: Returning The Scanned Data to IP, 1: ListQrCodes While Scanning, 2: Search For A Specific Barcode, 3: For Item Data, 4: For Cloud
    private Context context;
    private View resultView = null;
    private LinearLayout QrCodeScroll;
    private holder viewholder;

    public static final int _IP = 0;
    public static final int _ListQRCodes = 1;
    public static final int _BarcodeItems = 2;
    public static final int _ItemsData = 3;
    public static final int _CloudIP = 4;

    /**
     * These are result codes given to setResult: the back key in list mode uses TAGRequest (9999),
     * _IP mode uses TAGRequest+1 (10000), and _CloudIP uses TAGRequest_Cloud+1 (8889).
     */
    public static final int TAGRequest_Cloud = 8888;
    public static final int TAGRequest = 9999;

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.itqan__capture);
        Log.v(TAG, "onCreate()");
        context = this;
        try
        {
            Intent intent = getIntent();
            if (intent != null)
            {
                viewholder = new holder();
                Bundle bundle = intent.getExtras();
                // Any exception in this block is swallowed, leaving MYType at 0, which is _IP
                // mode.
                MYType = bundle.getInt("type");
                if (MYType == _ItemsData)
                {
                    // Item data mode hides the item data layout and skips binding QrCodeScroll,
                    // which only list mode reads.
                    findViewById(R.id.ItemDataLayout).setVisibility(View.GONE);
                }
                else QrCodeScroll = findViewById(R.id.QrCodeScroller);
            }
        } catch (Exception ex){ }

        resultView = findViewById(R.id.result_view);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, "onDestroy()");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.v(TAG, "onResume()");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.v(TAG, "onPause()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (MYType == _ListQRCodes)
            {
                String myip = "";
                // Each row's tag is the holder set in inflateLayout. txt_1 is the code and txt_2
                // the count; code and count are joined by SEPD2, and each row ends with SEPR2.
                for (int i = 0; i < QrCodeScroll.getChildCount(); i++)
                {
                    viewholder = (holder) QrCodeScroll.getChildAt(i).getTag();
                    String qrcode = viewholder.txt_1.getText().toString();
                    String qty = viewholder.txt_2.getText().toString();
                    myip += qrcode + AndVars.SEPD2 + qty + AndVars.SEPR2;
                }
                // Drops the last character, which is the end of the separator after the final row.
                // An empty list returns an empty string.
                if (!myip.trim().equals(""))
                    myip = myip.substring(0, myip.length() - 1);

                Intent intent = new Intent();
                intent.putExtra("myip", myip);
                // The result is set before finish so the caller receives the list. The back key in
                // other modes finishes without setting a result.
                setResult(TAGRequest, intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode)
    {
        drawResultPoints(barcode, rawResult);
        // Every mode works on the result handler's display text, not on the raw decoded text.
        CharSequence displayContents = ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents();
        handleDecodeInternally(displayContents);
    }

    private void handleDecodeInternally(CharSequence displayContents)
    {
        // onPause and onResume are called directly to bracket one scan. List and barcode modes
        // resume after 1000 ms, as does item data mode when the request fails; the other modes finish
        // or open another screen.
        onPause();
        try
        {
            String[] result;
            if (MYType == _IP)
            {
                Intent intent = new Intent();
                intent.putExtra("myip", displayContents+"");
                setResult(TAGRequest+1, intent);
                finish();
            }
            else if (MYType == _ListQRCodes)
            {
                boolean Found = false;
                for (int i = 0; i < QrCodeScroll.getChildCount(); i++)
                {
                    viewholder = (holder) QrCodeScroll.getChildAt(i).getTag();
                    if (viewholder.txt_1.getText().toString().equals(displayContents))
                    {
                        // The first row whose code equals the scan has its count replaced by the
                        // parsed count plus one, so "2" becomes "3". The loop then stops.
                        int value = Functions.IntegerTryParse(viewholder.txt_2.getText().toString());
                        value++;
                        viewholder.txt_2.setText(value+"");
                        Found = true;
                        break;
                    }
                }

                // A code not yet in the list gets a new row with count "1" on a maroon background.
                if (!Found) QrCodeScroll.addView(inflateLayout(displayContents.toString(), "1", "", R.color.maroon));

                resultView.setVisibility(View.VISIBLE);
                // The result view stays visible for 1000 ms, then hides and scanning resumes, so
                // the same code is not counted again straight away.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resultView.setVisibility(View.GONE);
                        onResume();
                    }
                }, 1000L);
            }
            else if (MYType == _BarcodeItems)
            {
                new Dialog_BarcodeItems(context, displayContents+"");
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        resultView.setVisibility(View.GONE);
                        onResume();
                    }
                }, 1000L);
            }
            else if (MYType == _ItemsData)
            {
                // The URL template comes from system options, and its XitemidX placeholder is
                // replaced by the scanned text.
                String SearchURL = SystemOptions.retreiveSystemOptions("Item-Detail-URL");
                SearchURL = SearchURL.replace("XitemidX", displayContents.toString());
                // A null result covers an empty response and any request or parse failure, and
                // scanning resumes after 1000 ms.
                result = RequestData(SearchURL);
                if (result == null)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onResume();
                        }
                    }, 1000L);
                    return;
                }
                // On success, result[0] is the filled text and result[1] the image URL. Scanning
                // is not resumed here.
                Intent intent = new Intent(context, ItemQRCode.class);
                intent.putExtra("data", result[0]);
                intent.putExtra("imgurl", result[1]);
                startActivity(intent);
            }
            else if (MYType == _CloudIP)
            {
                Intent intent = new Intent();
                intent.putExtra("myip", displayContents+"");
                setResult(TAGRequest_Cloud+1, intent);
                finish();
            }
        }
        catch (Exception ex)
        {
            // Any exception is shown as an on-screen message. The onPause call above is not
            // undone, so scanning stays paused.
            Functions.ScreenMessages(context, ex.getMessage(), true);
        }
    }

    private String[] RequestData(String SearchURL)
    {
        ArrayList<String> params = new ArrayList<>();
        try
        {
            // Only spaces are encoded; other characters go into the URL as they are.
            SearchURL = SearchURL.replace(" ", "%20");
            QueryExecution qe = new QueryExecution(this.getApplicationContext(), SearchURL, params, "GET");
            // The call waits on get() for the response string, so the decode handler blocks until
            // the request ends.
            String jsonString = qe.execute().get();

            // Whitespace-only responses count as no data.
            if (jsonString.trim().equals("")) return null;

            String[] result = new String[2];
            JSONArray json = new JSONArray(jsonString);
            JSONObject c = json.getJSONObject(0);
            // Each key word in this template is replaced in one pass by the field of the same name
            // from the first JSON object. Colons are removed before any values go in, so colons
            // inside values are kept.
            result[0] = fillItemTemplate((""
                    + ":رقم الصنف\nitemid\n-------------------------------------------------" + "\n"
                    + ": اسم الصنف\nitemstring\n-------------------------------------------------" + "\n"
                    + ": اللغة العبرية\nhebrewstring\n-------------------------------------------------" + "\n"
                    + ": المنيوم\nitemparent\n-------------------------------------------------" + "\n"
                    + ": رقم الرف\nprop3\n-------------------------------------------------" + "\n"
                    + ": العدد في الربطة\nprop5\n-------------------------------------------------" + "\n"
                    + ": الباركود\nbarcode\n-------------------------------------------------" + "\n"
                    + ": في المخزن\ninstore\n-------------------------------------------------" + "\n"
                    + ": المؤكد\nconfirmed\n-------------------------------------------------" + "\n"
                    + ": غير مؤكد\nnotconfirmed\n-------------------------------------------------" + "\n"
                    + ": وزن المتر\nweight\n-------------------------------------------------" + "\n"
                    + ": الصورة\n")
                    .replace(":", "").replace(AndVars.SEP+"", "//"), c);

            // A missing "imgurl" key throws, which is caught below, and the method returns null.
            result[1] = c.getString("imgurl");
            return result;
        } catch (Exception ex) { Log.i("Mssg", "Error In Parsing Data"); }
        return null;
    }

    /**
     * Scans the template left to right and replaces each key word with c.getString of that word.
     * For example, "itemid" becomes the item's id and "prop3" becomes that field's text. A missing
     * key throws JSONException and aborts the fill. Values for instore, notconfirmed, confirmed
     * and weight keep SEP as it is, while every other value has SEP turned into "//".
     * quoteReplacement keeps any "$" or "\" in a value literal.
     */
    public static String fillItemTemplate(String template, JSONObject c) throws JSONException
    {
        Matcher m = Pattern.compile("itemid|itemstring|hebrewstring|itemparent|prop3|prop5|barcode|instore|notconfirmed|confirmed|weight").matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String value = c.getString(m.group());
            if (!m.group().matches("instore|notconfirmed|confirmed|weight")) value = value.replace(AndVars.SEP+"", "//");
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private View inflateLayout(String qrcode, String qty, String descrip, int color)
    {
        // The holder is stored as the row's tag so the back key and the duplicate check can read
        // txt_1 and txt_2 later.
        View view = LayoutInflater.from(context).inflate(R.layout.sub_pos_left, null);
        viewholder = new holder();

        viewholder.txt_1 = view.findViewById(R.id.sub_pos_left_text1);
        viewholder.txt_2 = view.findViewById(R.id.sub_pos_left_text2);
        viewholder.txt_3 = view.findViewById(R.id.sub_pos_left_text3);

        viewholder.txt_1.setText(qrcode);
        viewholder.txt_2.setText(qty);

        // color is a resource id used as the background of the code and count fields. The third
        // field is hidden, so descrip never shows.
        viewholder.txt_1.setBackgroundResource(color);
        viewholder.txt_2.setBackgroundResource(color);
        viewholder.txt_3.setVisibility(View.GONE);
        view.setBackgroundResource(R.color.black);

        view.setTag(viewholder);
        return view;
    }

    /**
     * Caches one row's three text views, so the loops read them through getTag instead of looking
     * them up again.
     */
    private class holder
    {
        TextView txt_1;
        TextView txt_2;
        TextView txt_3;
    }
}
