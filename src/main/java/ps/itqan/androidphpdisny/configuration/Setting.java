/*
 * Edits the server address as four octet fields plus a port, stored in the "Preff" SharedPref
 * under SERVERIP and PORTNUM. onCreate fills the fields from the saved values, or from defaults
 * when either is missing. btnSave checks each octet against 255, then rewrites both keys.
 * GetServerIP lets other code read the same SERVERIP key without opening this screen.
 */
package ps.itqan.androidphpdisny.configuration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;

public class Setting extends Activity
{
    EditText S1, S2, S3, S4, PortNum;
    TextView Label;
    Context context;
    SharedPref prefs;

    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        setContentView(R.layout.setting);
        context = this;

        Label = findViewById(R.id.SettingLabel);
        S1 = findViewById(R.id.Setting_S1);
        S2 = findViewById(R.id.Setting_S2);
        S3 = findViewById(R.id.Setting_S3);
        S4 = findViewById(R.id.Setting_S4);
        PortNum = findViewById(R.id.Setting_PortNum);

        prefs = new SharedPref(context, "Preff", MODE_PRIVATE);

        String ip = prefs.GetData("SERVERIP");
        String port = prefs.GetData("PORTNUM");
        if (ip != null && port != null)
        {
            String[] myip = ip.split("\\.", -1);
            Log.i("" + myip.length, ip);
            S1.setText(myip[0]);
            S2.setText(myip[1]);
            S3.setText(myip[2]);
            S4.setText(myip[3]);
            PortNum.setText(port);
        }
        else
        {
            // These defaults are used when either key is absent, and are written to storage only
            // if the user saves.
            S1.setText("192");
            S2.setText("168");
            S3.setText("1");
            S4.setText("102");
            PortNum.setText("12346");
        }
        registerForContextMenu(Label);
    }

    public void btnSave(View view)
    {
        EditText ED = null;
        int x;

        x = Functions.IntegerTryParse(S1.getText().toString());
        // Only the upper bound is checked, and each failing field overwrites ED. With S1=300 and
        // S3=256, only S3 is highlighted.
        if (x > 255) ED = S1;

        x = Functions.IntegerTryParse(S2.getText().toString());
        if (x > 255) ED = S2;

        x = Functions.IntegerTryParse(S3.getText().toString());
        if (x > 255) ED = S3;

        x = Functions.IntegerTryParse(S4.getText().toString());
        if (x > 255) ED = S4;

        if (ED != null)
        {
            Styling.EditTextBackColor1(ED);
            // Nothing is saved while any octet is over 255.
            Functions.ScreenMessages(context, "الرقم المسموح أقل من " + 255, true);
            return;
        }

        String myip = S1.getText().toString() + "." + S2.getText().toString() + "." + S3.getText().toString() + "." + S4.getText().toString();
        // Each key is removed, then written again with the joined octets and the raw port text.
        prefs.remove("SERVERIP");
        prefs.remove("PORTNUM");
        prefs.SetData("SERVERIP", myip);
        prefs.SetData("PORTNUM", PortNum.getText().toString());
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    public void btnBack(View view)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Returns whatever GetData gives for SERVERIP. onCreate treats a null from GetData as nothing
     * saved.
     */
    public static String GetServerIP(Context context)
    {
        SharedPref prefs = new SharedPref(context, "Preff", MODE_PRIVATE);
        return prefs.GetData("SERVERIP");
    }
}
