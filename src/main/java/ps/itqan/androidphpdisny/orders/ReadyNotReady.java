/*
 * Polls a socket server for two lists of items, new and in progress, and renders each list as rows
 * of five text columns. onCreate stores the fetch request in RNRRequests and starts a 5-second
 * loop. Each tick, and each row click, calls CallNow, which sends at most one pending request and
 * prefers a queued SetM or SetG update over the plain Get. Replies replace ItemsData and rebuild
 * both lists through FillData and InflateLayout. The socket lives in the shared AndVars.DSocket
 * and is closed on an exit reply, or when the loop sees Disconnect or the destroyed flag.
 */
package ps.itqan.androidphpdisny.orders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.systemFiles.directconnection.DirectSocket;

public class ReadyNotReady extends Activity {
    private LinearLayout Layout_NewItems, Layout_WorkingOn;
    private Context context;
    /**
     * Pending requests keyed SetM, SetG or Get; a Set entry is removed only after the server
     * acknowledges it, while Get stays for every poll.
     */
    public HashMap<String, String> RNRRequests = new HashMap<>();
    /**
     * Latest list payload: the two sections are split by SEPT1, rows by SEPR2 and columns by
     * SEPD2.
     */
    private String ItemsData = "";
    private String Prop1 = SystemOptions.retreiveSystemOptions("Prop1-Orders");
    /**
     * The full Get request, appended to each Set request; the Set reply then carries fresh list
     * data.
     */
    private String GetString = "";
    /**
     * Set in onDestroy and checked by the poll loop to stop itself.
     */
    private boolean destroyed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ready_not_ready);
        Layout_NewItems = findViewById(R.id.Scroll_Layout_NewItems);
        Layout_WorkingOn = findViewById(R.id.Scroll_Layout_WorkingOn);
        context= this;


        if (!RNRRequests.containsKey("Get"))
            RNRRequests.put("Get", GetString = "GetR&NR" + Prop1);

        // The first request goes out only after the first 5-second delay, so both lists start
        // empty.
        ReRequest();

    }

    /**
     * Rebuilds one list from scratch: each row string becomes an inflated row whose five columns
     * come from splitting by SEPD2, so each row needs at least five columns. Row backgrounds
     * alternate colours.
     */
    private void InflateLayout(final LinearLayout layout, String data) {
        layout.removeAllViews();

        // A blank section leaves the list cleared.
        if (data.trim().equals(""))
            return;


        String[] Rows = data.split(AndVars.SEPR2);
        for (int r = 0; r < Rows.length; r++) {

            final View convertView = LayoutInflater.from(this).inflate(R.layout.sub_ready_not_ready, null);

            String[] Columns = Rows[r].split(AndVars.SEPD2);
            TextView Col1 = convertView.findViewById(R.id.text1);
            Col1.setText(Columns[0]);

            TextView Col2 = convertView.findViewById(R.id.text2);
            Col2.setText(Columns[1]);

            TextView Col3 = convertView.findViewById(R.id.text3);
            Col3.setText(Columns[2]);

            TextView Col4 = convertView.findViewById(R.id.text4);
            Col4.setText(Columns[3]);

            TextView Col5 = convertView.findViewById(R.id.text5);
            Col5.setText(Columns[4]);


            // Alternate row colours; the tag keeps the colour to restore after a click
            if (r % 2 == 0) {
                convertView.setBackgroundResource(R.color.Cblue1);
                convertView.setTag(R.color.Cblue1);
            } else {
                convertView.setBackgroundResource(R.color.white);
                convertView.setTag(R.color.white);
            }

            layout.addView(convertView);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    // The gray click highlight is undone after 2 seconds, using the colour
                    // resource saved in the tag.
                    view.setBackgroundColor(Color.GRAY);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            view.setBackgroundResource((Integer) view.getTag());
                        }
                    }, 2000);

                    // Which list the row sits in picks the request. A new-item row queues SetM
                    // with columns 3 to 5; an in-progress row queues SetG with columns 4 and 5. A
                    // second click before acknowledgement replaces the unsent entry under the same
                    // key.
                    if (layout == Layout_NewItems) {
                        RNRRequests.put("SetM", "SetR&NRM" + AndVars.SEP +
                                ((TextView) convertView.findViewById(R.id.text3)).getText() + AndVars.SEPD2
                                + ((TextView) convertView.findViewById(R.id.text4)).getText() + AndVars.SEPD2
                                + ((TextView) convertView.findViewById(R.id.text5)).getText() + AndVars.SEPRASKRIGHT + GetString);
                        // The row leaves the list at once, before the server confirms; the next
                        // reply rebuilds both lists anyway.
                        AnimateMe(convertView);
                        CallNow();

                    } else if (layout == Layout_WorkingOn) {
                        RNRRequests.put("SetG", "SetR&NRG" + AndVars.SEPD2
                                + ((TextView) convertView.findViewById(R.id.text4)).getText() + AndVars.SEPD2
                                + ((TextView) convertView.findViewById(R.id.text5)).getText() + AndVars.SEPRASKRIGHT + GetString);
                        AnimateMe(convertView);
                        CallNow();
                    }

                }
            });

            Functions.OverrideFonts(context, convertView);
        }
    }


    private void AnimateMe(View view) {
        // Slides the view 900 pixels to the right over 300 ms.
        TranslateAnimation an = new TranslateAnimation(0, 900, 0, 0);
        an.setDuration(300);

        view.setAnimation(an);
        view.setVisibility(View.VISIBLE);
        an.start();
        ((LinearLayout) view.getParent()).removeView(view);
    }


    private void FillData() {
        // Limit -1 keeps trailing empty sections, so a payload ending in SEPT1 still gives index
        // 1; ItemsData must contain at least one SEPT1.
        String[] AllDataFields = ItemsData.split(AndVars.SEPT1, -1);

        InflateLayout(Layout_NewItems, AllDataFields[0]);
        InflateLayout(Layout_WorkingOn, AllDataFields[1]);
    }

    // Polls the server every 5 seconds until a disconnect is requested or the screen is destroyed
    private void ReRequest() {
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // CallNow still runs on the tick that stops the loop. The socket is then closed
                // and Disconnect reset, so a later screen starts with the flag cleared.
                CallNow();
                if (AndVars.Disconnect || destroyed) {
                    AndVars.Disconnect = false;
                    AndVars.DSocket.CloseSocket(false);
                    AndVars.DSocket.isConnected = false;
                    return;
                } else
                    ReRequest();
            }
        }, 5000);
    }

    private void CallNow() {

        // A new socket is opened only when none exists or the current one is marked disconnected.
        if (!checkconnection()) {
            return;
        }

        try {
            String Tmp;
            // Priority is SetM, then SetG, then Get, one request per call, so an unacknowledged
            // Set holds back the plain poll.
            if (RNRRequests.containsKey("SetM")) {
                Tmp = RNRRequests.get("SetM");
                DoIt("SetM", Tmp);
            } else if (RNRRequests.containsKey("SetG")) {
                Tmp = RNRRequests.get("SetG");
                DoIt("SetG", Tmp);
            } else if (RNRRequests.containsKey("Get")) {
                Tmp = RNRRequests.get("Get");
                DoIt("", Tmp);
            }


        } catch (Exception e) {
        }

    }

    /**
     * Sends one request and reads one reply. A Set reply is split by SEPRASKRIGHT: if part 0
     * starts with Recieved, the pending entry is removed and part 1 becomes ItemsData. Otherwise
     * an exit in either part closes the socket and the entry stays for retry. For Get, an exit
     * reply closes the socket and any other reply becomes ItemsData.
     */
    private void DoIt(String ListType, String request) {
        AndVars.DSocket.SendToServer(request);
        String Response = AndVars.DSocket.requestFromServer();
        if (request.startsWith("Set")) {
            String[] SC = Response.split(AndVars.SEPRASKRIGHT);


            if (SC[0].startsWith("Recieved")) {
                RNRRequests.remove(ListType);
                ItemsData = SC[1];
                FillData();
            } else {
                if (SC[0].startsWith("exit") || SC[1].startsWith("exit")) {
                    AndVars.DSocket.CloseSocket(false);
                    AndVars.DSocket.isConnected = false;
                }
            }
        } else {
            if (Response.startsWith("exit")) {

                AndVars.DSocket.CloseSocket(false);
                AndVars.DSocket.isConnected = false;
            } else {
                ItemsData = Response;
                FillData();
            }
        }
    }

    private boolean checkconnection() {
        if (AndVars.DSocket == null || !AndVars.DSocket.isConnected) {
            if (Functions.CheckConnection(context)) {
                SharedPref ShPref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                // The server address comes from shared preferences under SERVERIP, on fixed port
                // 12347.
                AndVars.DSocket = new DirectSocket(context, ShPref.GetData("SERVERIP"), 12347);

                if (!AndVars.DSocket.ConnectToServer()) {
                    // Shown on each failed attempt, which through the poll can be as often as
                    // every 5 seconds.
                    Toast.makeText(context, "No Connection", Toast.LENGTH_SHORT).show();
                    return false;
                }


            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Only the flag is set here; the next poll tick closes the socket, up to 5 seconds later.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Tells the poll loop to close the shared socket on its next tick.
        AndVars.Disconnect = true;
        super.onBackPressed();
        unbindDrawables(Layout_NewItems);
        unbindDrawables(Layout_WorkingOn);
        System.gc();
    }

    /**
     * Recursively clears background drawable callbacks and empties view groups; AdapterView is
     * skipped because its removeAllViews is unsupported.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
