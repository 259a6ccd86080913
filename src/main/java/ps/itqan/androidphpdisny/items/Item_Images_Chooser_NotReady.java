/*
 * Lists the pending requests stored under "Save" in AndVars.Requests and lets the user resend each
 * one to the server by tapping its row. FillData builds one row per non-blank request through
 * InflateLayout. A tap calls Save, which first makes sure the shared AndVars.DSocket is connected
 * through checkconnection, then sends the request and reads the reply. When the server confirms a
 * request, it is removed from the shared list and its row slides off screen. The socket and the
 * request list live in AndVars, so other screens see the same connection and the same pending
 * requests.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

public class Item_Images_Chooser_NotReady extends Activity
{
    public HashMap<String, String> RNRRequests = new HashMap<String, String>();
    private Context context;
    private LinearLayout ScrollLayout;
    private LinearLayout Layout_NewItems;

    private String ItemsData = "";
    private String Prop1 = SystemOptions.retreiveSystemOptions("Prop1-Orders");
    private String GetString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item__images__chooser__not_ready);

        context = this;
        ScrollLayout = (LinearLayout) findViewById(R.id.Scroll_Layout_NewItems);

        FillData();
    }

    /**
     * Builds one row from content[0..2], picks its background by position i and attaches the
     * resend handler; each row is appended to ScrollLayout, so rows appear in list order.
     */
    private void InflateLayout(String[] content, int i)
    {
        LayoutInflater vi;

        vi = LayoutInflater.from(this);
        final View v;
        v = vi.inflate(R.layout.sub_item_chooser_ready_not_ready, null);

        final TextView txt1 = (TextView) v.findViewById(R.id.text1);
        txt1.setText(content[0]);

        final TextView txt2 = (TextView) v.findViewById(R.id.text2);
        txt2.setText(content[1]);

        final TextView txt3 = (TextView) v.findViewById(R.id.text3);
        txt3.setText(content[2]);

        // Even positions get Cblue1 and odd ones white; the resource id is also stored as the tag
        // so the tap handler can restore it after the gray flash.
        if (i % 2 == 0)
        {
            v.setBackgroundResource(R.color.Cblue1);
            v.setTag(R.color.Cblue1);
        } else
        {
            v.setBackgroundResource(R.color.white);
            v.setTag(R.color.white);
        }

        ScrollLayout.addView(v);

        v.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View viewz)
            {
                // The gray flash lasts 2000 ms and is undone from the tag whether or not the send
                // succeeds.
                viewz.setBackgroundColor(Color.GRAY);
                new Handler().postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
			/*restore the original color so it is no longer gray*/
                        viewz.setBackgroundResource((Integer) viewz.getTag());
                    }
                }, 2000);

                // text3 holds the full request string, which is also the exact value Save removes
                // from the shared list.
                boolean saved = Save(txt3.getText().toString());
                if (saved)
                {
                    AnimateMe(v);

                    ps.itqan.androidphpdisny.Global.Functions.ScreenMessages(context, "تم الإرسال", true);
                }
            }
        });

        Functions.OverrideFonts(context, v);
    }

    /**
     * Slides the row 900 pixels to the right over 300 ms, then removes it from its parent once
     * that time has passed; the null check skips removal if the row is already detached.
     */
    private void AnimateMe(View v)
    {
        TranslateAnimation animation = new TranslateAnimation(0, 900, 0, 0);
        animation.setDuration(300);
        v.setAnimation(animation);

        v.setVisibility(View.VISIBLE);
        animation.start();
        final View row = v;
        row.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                LinearLayout parent = (LinearLayout) row.getParent();
                if (parent != null)
                {
                    parent.removeView(row);
                }
            }
        }, 300);
    }

    /**
     * Rebuilds the list from scratch: each non-blank request becomes a row numbered by its list
     * position plus one, with a table name looked up from the text before the first '#'. For
     * example, request "T1#X" at index 2 shows "3", TablesHash.get("T1") and "T1#X"; blank entries
     * are skipped but still use up a number.
     */
    private void FillData()
    {
        ScrollLayout.removeAllViews();
        ArrayList<String> requests = AndVars.Requests.get("Save");
        if (requests != null)
        {
            for (int i = 0; i < requests.size(); i++)
            {
                String item = requests.get(i);
                String[] con1;

                if (!item.trim().equals(""))
                {
                    String[] content = new String[3];
                    con1 = item.split("#");
                    content[0] = (i + 1) + "";
                    content[1] = AndVars.TablesHash.get(con1[0]);
                    content[2] = item;
                    InflateLayout(content, i);
                }
            }
        }
    }

    /**
     * Sends the second '#'-separated field of the request, followed by SEPRASKRIGHT and
     * "GetTables", then splits the reply on the same separator. If the first part starts with
     * "Recieved", the request is removed from the shared list and true is returned. A second part
     * not starting with "exit" replaces AndVars.Tables. "exit" in either part closes the socket,
     * marks it disconnected and returns false.
     */
    private boolean Save(String barcodes)
    {
        if (!checkconnection())
        {
            return false;
        }
        boolean isSaved = false;
        String packet;

        String[] bcs = barcodes.split("#");
        packet = bcs[1] + AndVars.SEPRASKRIGHT + "GetTables";
        AndVars.DSocket.SendToServer(packet);

        packet = AndVars.DSocket.requestFromServer();
        String[] resp = packet.split(AndVars.SEPRASKRIGHT);

        if (resp[0].startsWith("Recieved"))
        {
            AndVars.Requests.get("Save").remove(barcodes);
            isSaved = true;
        }


        if (resp.length > 1 && !resp[1].startsWith("exit"))
        {
            AndVars.Tables = resp[1];
        }

        if (resp[0].startsWith("exit") || (resp.length > 1 && resp[1].startsWith("exit")))
        {
            AndVars.DSocket.CloseSocket(false);
            AndVars.DSocket.isConnected = false;
            return false;
        }

        return isSaved;
    }

    /**
     * Reuses the shared socket when it is connected. Otherwise it checks device connectivity, then
     * opens a new DirectSocket to the SERVERIP value from the "Preff" preferences on port 12347.
     * If that connection fails, it shows a toast and returns false.
     */
    private boolean checkconnection()
    {
        if (AndVars.DSocket == null || AndVars.DSocket.isConnected == false)
        {
            if (Functions.CheckConnection(context) == false)
            {
                return false;
            }
            SharedPref conf = new SharedPref(context, "Preff", 0);
            AndVars.DSocket = new DirectSocket(context, conf.GetData("SERVERIP"), 12347);
            boolean connected = AndVars.DSocket.ConnectToServer();

            if (!connected)
            {
                Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
