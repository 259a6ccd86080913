/*
 * Shows a menu with one entry, and that entry prints an item quantity report over Bluetooth to one
 * or two printers. A click on the entry runs SendQuantityToPrinter. That method first passes
 * Validate, then builds the report text from Items and sends it to each printer address stored in
 * the system options.
 */
package ps.itqan.androidphpdisny.homepages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Bluetooth;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class ReportActivity extends Activity {
    private Context context;
    private ListView listview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportactivity);

        context=this;
        listview=(ListView)findViewById(R.id.Report_listView);
        // The list holds exactly one entry, so position 0 is the only case the click handler
        // knows; adding a report needs both a new entry here and a matching case there.
        String []List=new String[1];
        List[0]="   تقرير كميات الأصناف";
        ArrayAdapter<String> ad=new ArrayAdapter<String>(context,R.layout.my_custom_dropdown,List);
        listview.setAdapter(ad);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i)
                {
                    case 0:
                        SendQuantityToPrinter();
                        break;
                }
            }
        });
    }

    /**
     * Shows a message and returns false when Bluetooth is off, or when the Tax-Type option gives 0
     * from IntegerTryParse; only when both checks pass does printing go ahead.
     */
    private boolean Validate() {
        //check Bluetooth is enabled
        if(!Bluetooth.isEnabled())
        {
            Functions.ScreenMessages(context,"الرجاء تشغيل البلوتوث",true);
            return false;
        }

        //Tax type check
        if (Functions.IntegerTryParse(SystemOptions.retreiveSystemOptions("Tax-Type"))==0) {
            Functions.ScreenMessages(context,"الرجاء اختر الضريبة",true);
            return false;
        }
        return true;

    }
    private void SendQuantityToPrinter() {

        if (Validate()) {
            // The report begins with a header row of ItemName and Quantity, each followed by
            // AndVars.SEP, and the item rows from Items come after it.
            String report="ItemName" + AndVars.SEP + "Quantity" + AndVars.SEP;
            String data=Items.getAllItemsReportString();
            if(data.equals(""))
            {
                Functions.ScreenMessages(context,"لا يوجد أصناف للطباعة",true);
                return;
            }
            // The last character of the item string is dropped before it is appended to the
            // header.
            report=report+data.substring(0, data.length()-1);
            //print report
            String MacAddress = SystemOptions.retreiveSystemOptions("Mac-Address");
            // The Mac-Address option can hold two addresses joined by SEP; for A SEP B the report
            // prints on A and then on B, and any address after the second is ignored.
            String[] macParts = MacAddress.split("" + AndVars.SEP);
            Bluetooth.ItemWithQuantity(report, macParts[0]);
            if(macParts.length>1)
                Bluetooth.ItemWithQuantity(report,macParts[1]);
          }

    }


}
