/*
 * A keypad screen that builds a phone number in a text view, opens DialogActivity to name and
 * store it, and from its menu either exports stored account numbers through ConnectSetup or syncs
 * mobile numbers with an SMS gateway. The sync fetches names and numbers from the gateway and
 * merges them with the local directory into newMap, keyed by 972-prefixed numbers. It then joins
 * that map into two comma lists and posts them back, and sendFailed carries the result of that
 * post to the menu handler. Parse must run before CreateJson, because CreateJson reads the newMap
 * that Parse builds.
 */
package ps.itqan.androidphpdisny.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.adapters.QueryExecution;
import ps.itqan.androidphpdisny.systemFiles.ConnectSetup;

public class Dialler extends Activity {
    /**
     * Static so that DialogActivity can clear it after a save; it holds the view of the most
     * recently created Dialler.
     */
    public static TextView txt_PhoneNum;
    private Context context;
    private String usrname = "";
    private String passwd = "";
    private String URL = "https://sms-gateway.example/apps/sms/groupapi.php";
    private Map<String, String> newMap;
    private boolean sendFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialler);
        context = this;
        txt_PhoneNum = (TextView) findViewById(R.id.Dialler_PhoneNum);
        // Credentials are read once at creation; if either is blank, the sync menu item stops with
        // a message.
        usrname = SystemOptions.retreiveSystemOptions("SMS-USERNAME");
        passwd = SystemOptions.retreiveSystemOptions("SMS-PASSWORD");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dialler, menu);
        return true;
    }

    /**
     * Each KeyN handler appends its one character to the end of the number.
     */
    public void Key1(View view) {
        txt_PhoneNum.append("1");
    }

    public void Key2(View view) {
        txt_PhoneNum.append("2");
    }

    public void Key3(View view) {
        txt_PhoneNum.append("3");
    }

    public void Key4(View view) {
        txt_PhoneNum.append("4");
    }

    public void Key5(View view) {
        txt_PhoneNum.append("5");
    }

    public void Key6(View view) {
        txt_PhoneNum.append("6");
    }

    public void Key7(View view) {
        txt_PhoneNum.append("7");
    }

    public void Key8(View view) {
        txt_PhoneNum.append("8");
    }

    public void Key9(View view) {
        txt_PhoneNum.append("9");
    }

    public void Key0(View view) {
        txt_PhoneNum.append("0");
    }

    public void KeyStar(View view) {
        txt_PhoneNum.append("*");
    }

    public void KeyHash(View view) {
        txt_PhoneNum.append("#");
    }

    public void KeyBackSpace(View view) {
        // The empty check is needed because substring(0, -1) on an empty string would throw.
        if (txt_PhoneNum.getText().length() == 0)
            return;
        txt_PhoneNum.setText(txt_PhoneNum.getText().toString().substring(0, txt_PhoneNum.getText().length() - 1));
    }

    public void KeyAdd(View view) {
        // Numbers under 7 characters after trimming show an alert and open no dialog, so "123456"
        // stops here.
        if (txt_PhoneNum.getText().toString().trim().length() < 7) {
            Alertdialog infoalertdialog = new Alertdialog(context, "الرقــم قـصــيــر", "",
                    R.drawable.tick);
            infoalertdialog.setPositiveButton("موافـــــق");
            infoalertdialog.show();
            return;

        }
        // The number travels as the "AccNum" extra, which DialogActivity reads.
        Intent j = new Intent(this, DialogActivity.class);
        j.putExtra("AccNum", txt_PhoneNum.getText().toString());
        startActivity(j);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.Dialler_item_Export) {
            ConnectSetup connectSetup = new ConnectSetup(context, txt_PhoneNum, 0);
            // The export is sent only when Connect succeeds, as "D" followed by the ExportAccounts
            // text.
            if (connectSetup.Connect("Dialler")) {
                AccountNumbers accountNumbers = new AccountNumbers();
                connectSetup.Receive("D"+accountNumbers.ExportAccounts(), "");
            }
            return true;

        } else if (item.getItemId() == R.id.Dialler_item_Sync) {
            // Retreiving Mobile Numbers From Server
            String output = "";
            try {
                // With no connection the item returns false, and nothing is fetched.
                if (!Functions.CheckConnection(context))
                    return false;
                if (usrname.trim().isEmpty() || passwd.trim().isEmpty()) {
                    Functions.ScreenMessages(context, "أدخل اسم المستخدم وكلمة المرور", true);
                    return false;
                }
                List<String> listParameters = new ArrayList<String>();
                listParameters.add("username");
                listParameters.add("password");
                QueryExecution queryexecution = new QueryExecution(getApplicationContext(), URL, listParameters);
                // get() waits on the calling thread for the request to finish, and the values are
                // paired with the parameter names in order: username, then password.
                output = queryexecution.execute(usrname, passwd).get();
                try {
                    // An empty reply, or none (QueryExecution gives null when the request
                    // fails), ends the sync without the success message.
                    if (output == null || output.equals(""))
                        return true;
                    // The reply must be a JSON object with string fields "Names" and "Numbers"; if
                    // either is missing, the JSONException is logged and the sync ends without the
                    // success message.
                    JSONObject obj = new JSONObject(output);
                    Parse(obj.getString("Names"), obj.getString("Numbers"));

                    String k[] = CreateJson();
                    SendJsonToServer(k);
                    if (sendFailed)
                        return true;

                } catch (JSONException e) {
                    Log.i("Mssg", "Error In Parsing Data");
                    return true;
                }

                // This is reached only after parsing and the post-back have both succeeded.
                Functions.ScreenMessages(context, "تمت العملية بنجاح", false);
            } catch (InterruptedException e) {
                // An interrupted or failed wait is printed, and the item still returns true with
                // no message.
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts four values in order: the two credentials, the number list from jsonData[0] and the
     * name list from jsonData[1]. It resets sendFailed to false first, then sets it to true on a
     * null reply or on an interrupted or failed wait.
     */
    private void SendJsonToServer(String[] jsonData) {
        List<String> listParameters = new ArrayList<String>();
        listParameters.add("username");
        listParameters.add("password");
        listParameters.add("Numbers");
        listParameters.add("Names");

        QueryExecution queryexecution = new QueryExecution(getApplicationContext(), URL, listParameters);
        sendFailed = false;
        try {
            // QueryExecution gives null when the request fails.
            if (queryexecution.execute(usrname, passwd, jsonData[0], jsonData[1]).get() == null)
                sendFailed = true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            sendFailed = true;
        } catch (ExecutionException e) {
            e.printStackTrace();
            sendFailed = true;
        }
    }

    /**
     * Builds two comma-separated strings from newMap in a single pass, so the n-th number and the
     * n-th name come from the same entry. For example, {"972591234567":"A","972561234567":"B"}
     * gives "972591234567,972561234567" and "A,B", in the map's iteration order.
     */
    private String[] CreateJson() {
        String numbersMerge = "";
        String namesMerge = "";
        for (Map.Entry entry : newMap.entrySet()) {
            numbersMerge += entry.getKey() + ",";
            namesMerge += entry.getValue() + ",";
        }
        String[] k = new String[2];

        // Drops the trailing comma; an empty map yields two empty strings.
        if (numbersMerge.length() > 0) {
            numbersMerge = numbersMerge.substring(0, numbersMerge.length() - 1);
        }
        k[0] = numbersMerge;
        if (namesMerge.length() > 0) {
            namesMerge = namesMerge.substring(0, namesMerge.length() - 1);
        }
        k[1] = namesMerge;
        return k;
    }

    /**
     * Fills newMap from the local directory first and then from the server lists. A server entry
     * is added only when its key is absent, so on a clash the directory name is kept.
     */
    private void Parse(String Names, String MobileNumbers) {
        // Directory
        Map<String, String> map = new AccountNumbers().RetreiveMapAccountsNumbers();
        newMap = new HashMap<>();
        // Parse Numbers in Directory (only numbers written with a leading zero)
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Together with the charAt(0) check, only 9- or 10-character keys starting with 059 or
            // 056 pass this test.
            if ((key.length() == 10 || key.length() == 9) && (
                    key.startsWith("059") || key.startsWith("59") ||
                            key.startsWith("056") || key.startsWith("56")) && key.charAt(0) == '0') {
                // The leading zero is replaced by 972, so "0591234567" becomes "972591234567". If
                // that key is already present, the key is stored with its zero kept, as
                // "9720591234567".
                if (!newMap.containsKey("972" + key.substring(1))) {
                    newMap.put("972" + key.substring(1), value);
                } else if (!newMap.containsKey("972" + key)) {
                    newMap.put("972" + key, value);
                }
            }
        }
        //Parse Numbers from Server
        String[] Names_Server = Names.split(",");
        // Names are split without a limit, which drops trailing empty items, while numbers keep
        // them. The loop indexes numbers by the name count, so the numbers list needs at least as
        // many entries as the names list.
        String[] MobileNumbers_Server = MobileNumbers.split(",", -1);
        for (int i = 0; i < Names_Server.length; i++) {

            if (MobileNumbers_Server[i].length() == 10 || MobileNumbers_Server[i].length() == 9) {
                if (MobileNumbers_Server[i].startsWith("059") || MobileNumbers_Server[i].startsWith("59") || MobileNumbers_Server[i].startsWith("056") || MobileNumbers_Server[i].startsWith("56")) {

                    // "0561234567" loses its zero and becomes "972561234567", while "591234567" is
                    // simply prefixed and becomes "972591234567".
                    if (MobileNumbers_Server[i].charAt(0) == '0') {
                        if (!newMap.containsKey("972" + MobileNumbers_Server[i].substring(1))) {
                            newMap.put("972" + MobileNumbers_Server[i].substring(1), Names_Server[i]);
                        }
                    } else {
                        if (!newMap.containsKey("972" + MobileNumbers_Server[i])) {
                            newMap.put("972" + MobileNumbers_Server[i], Names_Server[i]);
                        }
                    }
                }
            } else if (MobileNumbers_Server[i].length() == 12 && MobileNumbers_Server[i].startsWith("972")) {
                if (!newMap.containsKey(MobileNumbers_Server[i]))
                    newMap.put(MobileNumbers_Server[i], Names_Server[i]);
            }
        }


    }
}
