/*
 * Lets the device import data from a server and export data to it, over a local socket connection,
 * a web relay polled by HTTP, or a direct HTTP server. The same screen also offers connection
 * setup, copying and sharing of the database file, contact-number sync, data reset and Bluetooth
 * printer selection. initialize builds the menu from stored system options, and a tap is routed by
 * its label text. Import and export both go through ImportAllAndExportAll, which offers a
 * multi-choice list of numeric codes and passes the joined code string to collectDataSend or
 * collectDataSendOverHttp, where the transport is chosen. Instance fields such as selectedOptions,
 * requestCode and Error, together with the "Preff" shared preferences (server address, last-run
 * times, last-chosen options), carry choices between these steps and across runs.
 */
package ps.itqan.androidphpdisny.homepages;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.Check;
import ps.itqan.androidphpdisny.Classes.Database.DefValues;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.Invoices;
import ps.itqan.androidphpdisny.Classes.InvoicesDet;
import ps.itqan.androidphpdisny.Classes.ItemSerial;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Classes.ItemsLastPrices;
import ps.itqan.androidphpdisny.Classes.ItemsPrices;
import ps.itqan.androidphpdisny.Classes.Lessons;
import ps.itqan.androidphpdisny.Classes.Money;
import ps.itqan.androidphpdisny.Classes.MoneyDet;
import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Classes.OtherClasses.IPScanner;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.TransferItems;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.TakeCheckPhoto;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Alertdialog;
import ps.itqan.androidphpdisny.Style.Progressdialog;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.QueryExecution;
import ps.itqan.androidphpdisny.configuration.Setting;
import ps.itqan.androidphpdisny.systemFiles.ClassesHolder;
import ps.itqan.androidphpdisny.systemFiles.ConnectSetup;
import ps.itqan.androidphpdisny.systemFiles.DataParser;
import ps.itqan.androidphpdisny.systemFiles.DialogHTTPHelper;
import ps.itqan.androidphpdisny.systemFiles.HttpHolder;
import ps.itqan.androidphpdisny.systemFiles.HttpOperationType;
import ps.itqan.androidphpdisny.systemFiles.HttpRequestHelper;
import ps.itqan.androidphpdisny.systemFiles.SocketClass;

/**
 * Most state lives in instance fields because the anonymous dialog, scan and HTTP callbacks below
 * read and write it after the method that created them has returned.
 */
public class ExportImportAcc extends AppCompatActivity {

    /**
     * Menu labels in display order, rebuilt on every initialize call; item clicks are dispatched
     * on these label strings, not on their positions.
     */
    List<String> listvalues;
    private TextView Label;
    /**
     * Number of automatic server scans AutoConnection has already made; it is compared with 3 to
     * decide when to stop retrying after an empty scan result.
     */
    private int count = 0;
    Styling.MySpinnerAdapter accadapter;
    /**
     * Option string of the current transfer. It is reset to "All" when a selection dialog opens,
     * then set to "All" plus the chosen codes for import or "EAll" plus the codes for export.
     * These letter prefixes contain no digits, so a contains check on a digit tests only the
     * chosen codes.
     */
    private String selectedOptions = "All";
    /**
     * Request code matched in onActivityResult for a database file picked by the user.
     */
    private static final int REQUEST_CODE_PICK_FILE = 121;
    private BluetoothAdapter BTAdapter;
    private ArrayList<String> BTDevices;
    private ListView LV_Bluetooth;
    private TextView lbl_FreeApp;
    /**
     * Map from phone number to name, built by Parse and read by CreateJson during number sync;
     * every key is a number in 972-prefixed form.
     */
    private Map<String, String> newMap;
    /**
     * True when the check-photo folder holds at least one image. It decides whether the export
     * list offers vouchers with check photos (code 5), and whether the plain voucher entry is
     * labelled as being without them.
     */
    private boolean ExportImgs = false;
    private String usrname = "";
    private String passwd = "";
    /**
     * Endpoint used for both the fetch step and the upload step of number sync; the stored SMS
     * username and password are always its first two parameters.
     */
    private String URL = "https://sms-gateway.example/apps/sms/groupapi.php";
    private Context context;
    /**
     * Device id for web sync, read from the C#-ID-Sync-Web option. When it is empty, initialize
     * lists no web entries, and web import or export stops with a message.
     */
    private String CSharpID = "";
    /**
     * Position of the connection-settings entry in the menu. initialize counts every entry added
     * before that entry, so performItemClick at this index opens its dialog. Example: the three
     * fixed entries plus the two server entries give 5.
     */
    private int IndexOfConnectionInList = 7;
    /**
     * Set when a local socket connection fails, so that the connection-settings dialog opened
     * right afterwards shows a failure title; that dialog resets it to false.
     */
    private boolean Error = false;
    private ListView listview;
    /**
     * DbFrom is the app's mysql.db and DbTo is mysql.db in the app's downloads folder. Both are
     * assigned in DBFunctions, and onActivityResult can replace DbTo with a picked file.
     */
    File DbFrom;
    File DbTo;
    private static final Log log = LogFactory.getLog(ExportImportAcc.class);

    /**
     * Receives Bluetooth discovery results while the printer dialog is open; it is registered
     * after that dialog shows and unregistered when the dialog is dismissed.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Reading the device name needs the BLUETOOTH_CONNECT permission; without it a
                // found device is ignored.
                if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    // Each entry is the device name and address joined by a newline; the list
                    // click handler later splits on that newline and takes the second part as the
                    // address.
                    String str = device.getName() + "\n" + device.getAddress();

                    // Only devices whose major class is imaging are listed, and the contains check
                    // stops repeated discovery reports of one device from adding duplicates.
                    if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                        if (!BTDevices.contains(str))
                            BTDevices.add(str);
                    }

                    // The adapter is rebuilt on every found device, so the list always shows the
                    // current BTDevices contents.
                    LV_Bluetooth.setAdapter(new ArrayAdapter<>(ExportImportAcc.this, android.R.layout.simple_list_item_1, BTDevices));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_import_acc);

        // Kept in a field so that callbacks and dialogs created later use this activity as their
        // context.
        context = this;

        Label = (TextView) findViewById(R.id.ExpImpLabel);
        lbl_FreeApp = findViewById(R.id.LBL_FreeApp);

        listview = (ListView) findViewById(R.id.ExpImp_listView);

        // initialize reads listview and Label, so it can run only after both views have been
        // looked up.
        initialize();

        Functions.CheckPermissions(context, null);
        try {
            // Back navigation is routed to onBackPress, which hands RESULT_OK to the caller before
            // finishing; a failure to register this callback is ignored.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    onBackPress();
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the main menu from system options and shows the last sync times. It is called again
     * after imports, local exports, manual web exports and a cloud QR scan, so that newly enabled
     * entries and new times appear. The adapter is cleared first because the menu is rebuilt from
     * scratch on every call.
     */
    private void initialize() {
        listview.setAdapter(null);

        usrname = SystemOptions.retreiveSystemOptions("SMS-USERNAME");
        passwd = SystemOptions.retreiveSystemOptions("SMS-PASSWORD");
        CSharpID = SystemOptions.retreiveSystemOptions("C#-ID-Sync-Web");
        TextView LBL_Info = findViewById(R.id.LBL_info);
        // The transfer methods store the last import and export times under these four keys; the
        // info label becomes visible only when at least one of them exists.
        SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
        String lastImportTxt = "";
        if (Pref.GetData("LastImport") != null) {
            String lastImport = Pref.GetData("LastImport");
            lastImportTxt += "آخر استيراد: " + lastImport + "\n";
        }
        if (Pref.GetData("LastExport") != null) {
            String lastExport = Pref.GetData("LastExport");
            lastImportTxt += "آخر تصدير: " + lastExport + "\n";
        }
        if (Pref.GetData("LastImportWeb") != null) {
            String lastImport = Pref.GetData("LastImportWeb");
            lastImportTxt += "آخر استيراد عبر الانترنت: " + lastImport + "\n";
        }
        if (Pref.GetData("LastExportWeb") != null) {
            String lastExport = Pref.GetData("LastExportWeb");
            lastImportTxt += "آخر تصدير عبر الانترنت: " + lastExport;
        }
        if (!lastImportTxt.equals("")) {
            LBL_Info.setVisibility(View.VISIBLE);
            LBL_Info.setText(lastImportTxt);
        }

        listvalues = new ArrayList<>();
        // Counts entries as they are added ahead of the connection-settings entry; every optional
        // entry below has to increment it, or later jumps to that entry would land on the wrong
        // row.
        IndexOfConnectionInList = 0;
        listvalues.add("استيراد بيانات محلي");
        IndexOfConnectionInList++;
        listvalues.add("تصدير بيانات محلي");
        IndexOfConnectionInList++;
        listvalues.add("تصدير البيانات القديمة");
        IndexOfConnectionInList++;
        boolean ImportFromWeb = false, ExportToWeb = false;
        if (!CSharpID.equals("")) {
            String WebClient = SystemOptions.retreiveSystemOptions("Web-Client");
            if (!WebClient.equals("") && WebClient.contains("I")) {
                listvalues.add("استيراد بيانات عبر الانترنت");
                IndexOfConnectionInList++;
                ImportFromWeb = true;
            }
            if (!WebClient.equals("") && WebClient.contains("E")) {
                listvalues.add("تصدير بيانات عبر الانترنت");
                IndexOfConnectionInList++;
                ExportToWeb = true;
            }
            if (!WebClient.equals("") && WebClient.contains("I")) {
                listvalues.add("استيراد وتصدير البيانات عبر الانترنت (تلقائي)");
                IndexOfConnectionInList++;
            }
        }
        // The assignment also caches the server address in HTTPWebServerIP; a non-empty value adds
        // the two direct-server entries.
        if (!(HTTPWebServerIP = SystemOptions.retreiveSystemOptions("HTTP-Web-Server")).isEmpty()) {
            listvalues.add("استيراد عبر السيرفر");
            IndexOfConnectionInList++;
            listvalues.add("تصدير عبر السيرفر");
            IndexOfConnectionInList++;
        }
        boolean syncNumbers = false;
        // Number sync is offered only when both SMS credentials are stored.
        if (!SystemOptions.retreiveSystemOptions("SMS-USERNAME").equals("") && !SystemOptions.retreiveSystemOptions("SMS-PASSWORD").equals("")) {
            listvalues.add("مزامنة الأرقام مع الويب");
            IndexOfConnectionInList++;
            syncNumbers = true;
        }
        boolean resetData = false;
        if (SystemOptions.retreiveSystemOptions("Reset-Data").equals("Y")) {
            listvalues.add("مسح البيانات");
            IndexOfConnectionInList++;
            resetData = true;
        }
        // Entries from here on are not counted into IndexOfConnectionInList, so the
        // connection-settings entry sits directly after all the counted ones.
        listvalues.add("إعدادات الإتصال");
        if (Functions.isDefaultVersion(context))
            listvalues.add("التعبئة الإفتراضية للبيانات");
        listvalues.add("البحث عن طابعة لاسلكية");
        listvalues.add("إجراءات على قاعدة البيانات");
        listvalues.add("اعدادات");

        accadapter = new Styling.MySpinnerAdapter(context, R.layout.wrap_content_dropdown, listvalues, 1);
        listview.setBackgroundResource(R.color.Cgreen1);
        listview.setAdapter(accadapter);
        // Effectively final copies, so that the anonymous click listener can capture them.
        boolean finalImportFromWeb = ImportFromWeb, finalExportToWeb = ExportToWeb;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                int index = pos;
                if (pos > 1) {
                    if (!finalImportFromWeb)
                        index++;
                    if (!finalExportToWeb && index > 2)
                        index++;
                }

                // Dispatch is on the clicked label text, so initialize can add or hide entries
                // without shifting the handlers; a label with no matching case does nothing.
                switch (accadapter.getItem(pos)) {
                    case "استيراد بيانات محلي":
                        ImportAllAndExportAll(true, false, false, false, false);
                        String serverIP = Setting.GetServerIP(getApplicationContext());
                        if (serverIP == null || serverIP.trim().equals("") || serverIP.trim().equals("0.0.0.0"))
                            listview.performItemClick(null, IndexOfConnectionInList, listview.getItemIdAtPosition(IndexOfConnectionInList));
                        return;
                    case "تصدير بيانات محلي":
                        ImportAllAndExportAll(false, false, false, false, false);
                        return;
                    case "مسح البيانات":
                        Alertdialog alertdialog = new Alertdialog(context, "تأكيد", "هل تود مسح البيانات؟", R.drawable.alert);
                        alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                            @Override
                            public Void call() {
                                DeleteAllNewData();
                                return null;
                            }
                        });
                        alertdialog.setNegativeButton("إغلاق");
                        alertdialog.show();
                        return;
                    case "مزامنة الأرقام مع الويب":
                        if (usrname.trim().isEmpty() || passwd.trim().isEmpty()) {
                            Functions.ScreenMessages(context, "أدخل اسم المستخدم وكلمة المرور", true);
                            return;
                        }
                        SyncNumbers();
                        return;
                    case "البحث عن طابعة لاسلكية":
                        // The device list is reused across searches and emptied before each new
                        // discovery.
                        if (BTDevices == null)
                            BTDevices = new ArrayList<>();
                        else
                            BTDevices.clear();
                        BTAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Discovery needs Bluetooth switched on; otherwise the user is asked to
                        // enable it and nothing else happens.
                        if (!BTAdapter.isEnabled()) {
                            Functions.ScreenMessages(ExportImportAcc.this, "الرجاء تشغيل البلوتوث", true);
                            return;
                        }
                        // Without the scan permission nothing is started or shown. With it,
                        // discovery starts, the dialog shows this device's own MAC, and the
                        // receiver is registered after show so that results fill LV_Bluetooth.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                            BTAdapter.startDiscovery();


                            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                            Dialog dialog = new Dialog(ExportImportAcc.this);
                            dialog.setContentView(R.layout.available_bt_list);
                            dialog.setTitle("الطابعات المتاحة");
                            ((TextView) dialog.findViewById(R.id.WIFIMAC)).setText("Me\n" + Functions.getMacAddr());
                            LV_Bluetooth = dialog.findViewById(R.id.BT_Available_List);
                            // Dismissal unregisters the receiver, cancels discovery and clears the
                            // list, so the next search starts empty; this relies on the receiver
                            // having been registered when the dialog opened.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    unregisterReceiver(mReceiver);
                                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                                        BTAdapter.cancelDiscovery();
                                        BTAdapter = null;
                                        if (BTDevices != null)
                                            BTDevices.clear();
                                    }
                                }
                            });
                            LV_Bluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                                    Toast.makeText(ExportImportAcc.this, BTDevices.get(pos).toString(), Toast.LENGTH_SHORT).show();
                                    // Saves the text after the newline, which is the chosen
                                    // device's address, upper-cased, as the Mac-Address option,
                                    // then closes the dialog.
                                    SystemOptions.Update("Mac-Address", "" + BTDevices.get(pos).split("\n")[1].toUpperCase());
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();

                            registerReceiver(mReceiver, filter);
                        }
                        return;
                    case "التعبئة الإفتراضية للبيانات":
                        alertdialog = new Alertdialog(context, "تأكيد", "التعبئة الإفتراضية للبيانات", R.drawable.alert);
                        alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                            @Override
                            public Void call() {
                                // After confirmation, fills the database with default data. The
                                // entry is listed only for the default version, and an import
                                // removes it from the menu.
                                DefValues.InsertDef();
                                Functions.ScreenMessages(context, "تم إستيراد البيانات الإفتراضية", false);
                                return null;
                            }
                        });
                        alertdialog.setNegativeButton("إغلاق");
                        alertdialog.show();
                        return;
                    // The remaining transfer entries differ only in the flags they pass as (type,
                    // web, log, automatic, httpwebserver): web import, web export, automatic web
                    // sync, direct-server import and export, and export from the log tables.
                    case "استيراد بيانات عبر الانترنت":
                        ImportAllAndExportAll(true, true, false, false, false);
                        return;
                    case "تصدير بيانات عبر الانترنت":
                        ImportAllAndExportAll(false, true, false, false, false);
                        return;
                    case "استيراد وتصدير البيانات عبر الانترنت (تلقائي)":
                        // Automatic sync starts as an export (type false) with automatic set;
                        // ImportAllAndExportAll then exports and, if that succeeds, imports.
                        ImportAllAndExportAll(false, true, false, true, false);
                        return;
                    case "استيراد عبر السيرفر":
                        ImportAllAndExportAll(true, false, false, false, true);
                        return;
                    case "تصدير عبر السيرفر":
                        ImportAllAndExportAll(false, false, false, false, true);
                        return;
                    case "تصدير البيانات القديمة":
                        ImportAllAndExportAll(false, false, true, false, false);
                        return;
                    case "إعدادات الإتصال":
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // The title reports a failed server search when a failed socket import has
                        // set Error; Error is reset here so the next opening shows the normal
                        // title.
                        builder.setTitle(Error ? "فشل العثور على سيرفر" : "إعدادات الإتصال");
                        Error = false;
                        final ArrayList<String> liststr = new ArrayList<>();
                        liststr.add("Auto Search");
                        liststr.add("QR Code Reader");
                        liststr.add("Manual");
                        liststr.add("Cloud by QR Code");
                        builder.setItems(liststr.toArray(new CharSequence[liststr.size()]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Auto Search scans the network and Manual opens the
                                        // settings screen. QR Code Reader and Cloud by QR Code
                                        // both scan a code, but they set requestCode to 0 or 4 so
                                        // that parseIntentResult can tell them apart.
                                        if (liststr.get(which).equals("Auto Search")) {
                                            AutoConnection();
                                        } else if (liststr.get(which).equals("QR Code Reader")) {
                                            try {
                                                // A missing camera permission only produces a
                                                // message here; the scan is still started through
                                                // CheckPermissions.
                                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                                    Functions.ScreenMessages(context, "ليس لديك صلاحيات الكاميرا", true);
                                                }
                                                Functions.CheckPermissions(context, new Callable<Void>() {
                                                    @Override
                                                    public Void call() throws Exception {
                                                        ScanOptions options = new ScanOptions();
                                                        // parseIntentResult reads requestCode back when the
                                                        // scan result arrives; 0 means the code holds a
                                                        // plain server address.
                                                        requestCode = 0;
                                                        options.setCaptureActivity(AnyOrientationCaptureActivity.class);
                                                        options.setPrompt("Scan IP Address");
                                                        options.setOrientationLocked(false);
                                                        options.setBeepEnabled(true);
                                                        barcodeLauncher.launch(options);
                                                        return null;
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                Functions.ScreenMessages(context, ex.getMessage(), true);
                                            }
                                        } else if (liststr.get(which).equals("Manual")) {
                                            Intent i = new Intent(context, Setting.class);
                                            startActivity(i);
                                        } else if (liststr.get(which).equals("Cloud by QR Code")) {
                                            try {
                                                Functions.CheckPermissions(context, new Callable<Void>() {
                                                    @Override
                                                    public Void call() throws Exception {
                                                        ScanOptions options = new ScanOptions();
                                                        // 4 means the scanned code holds a JSON object with
                                                        // the cloud settings.
                                                        requestCode = 4;
                                                        options.setCaptureActivity(AnyOrientationCaptureActivity.class);
                                                        options.setPrompt("Scan Cloud IP Address");
                                                        options.setOrientationLocked(false);
                                                        options.setBeepEnabled(true);
                                                        barcodeLauncher.launch(options);
                                                        return null;
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                Functions.ScreenMessages(context, ex.getMessage(), true);
                                            }
                                        }

                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                        return;
                    case "إجراءات على قاعدة البيانات":
                        DBFunctions();
                        return;
                    case "اعدادات":
                        OpenDialogPassword();
                        return;
                }
            }
        });

        Functions.TextFonts(context, Label, 25);
    }

    /**
     * Offers export, import and sharing of the raw database file, showing each file's size or a
     * no-file text. It also assigns DbFrom and DbTo, which onActivityResult reuses.
     */
    private void DBFunctions() {
        Functions.CheckPermissions(context, null);
        DbFrom = context.getDatabasePath("mysql.db");
        DbTo = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mysql.db");
        String dbFrom = DbFrom.exists() ? Functions.ArrabicNumbersProblem(Formatter.formatShortFileSize(context, DbFrom.length())) : "لا يوجد ملف";
        String dbTo = DbTo.exists() ? Functions.ArrabicNumbersProblem(Formatter.formatShortFileSize(context, DbTo.length())) : "لا يوجد ملف";
        String[] items = {
                "1. تصدير البيانات (" + dbFrom + ")",
                "2. استيراد البيانات (" + dbTo + ")",
                "3. مشاركة البيانات"
        };

// Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("الرجاء الإختيار");
        builder.setIcon(R.drawable.file);
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Alertdialog alertdialog;
                switch (which) {
                    case 0:
                        alertdialog = new Alertdialog(context, "تأكيد التصدير !", "تصدير قاعدة البيانات؟", R.drawable.tick);
                        alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                // Export and import call ImportOrExportDatabase with the same two
                                // files and differ only in the fourth argument: true here, false
                                // for import.
                                MySqlGlobal.ImportOrExportDatabase(context, DbFrom, DbTo, true, false);
                                return null;
                            }
                        });
                        alertdialog.setNegativeButton("إغلاق");
                        alertdialog.show();
                        break;
                    case 1:
                        alertdialog = new Alertdialog(context, "تأكيد الإستيراد !", "استيراد قاعدة البيانات؟", R.drawable.tick);
                        alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                MySqlGlobal.ImportOrExportDatabase(context, DbFrom, DbTo, false, false);
                                return null;
                            }
                        });
                        alertdialog.setNegativeButton("إغلاق");
                        alertdialog.show();
                        break;
                    case 2:
                        // Sharing first runs the copy with both flags true. On false nothing is
                        // shared and the user is asked to retry; otherwise the copy in the
                        // downloads folder is shared.
                        if (!MySqlGlobal.ImportOrExportDatabase(context, DbFrom, DbTo, true, true)) {
                            Functions.ScreenMessages(context, "أعد المحاولة", true);
                            return;
                        }
                        String path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/mysql.db";
                        Functions.ShareFile(context, new File(path), 0);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Handles a database file picked under REQUEST_CODE_PICK_FILE. The path becomes the second
     * colon-separated part of the URI path, e.g. "/document/primary:Download/mysql.db" gives
     * "Download/mysql.db". That file becomes DbTo for a confirmed import into DbFrom, which
     * DBFunctions must have assigned beforehand.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Always call the superclass method first
        super.onActivityResult(requestCode, resultCode, intent);

        // Check if the request code is what you passed to startActivityForResult()
        if (requestCode == REQUEST_CODE_PICK_FILE && resultCode == RESULT_OK && intent != null) {
            // Get the Uri of the selected file
            Uri uri = intent.getData();

            android.util.Log.i("datatttt", uri.getPath());
            DbTo = new File(uri.getPath().split(":")[1].trim());
            Alertdialog alertdialog = new Alertdialog(context, "تأكيد الإستيراد !", "استيراد قاعدة البيانات؟", R.drawable.tick);
            alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    MySqlGlobal.ImportOrExportDatabase(context, DbFrom, DbTo, false, false);
                    return null;
                }
            });
            alertdialog.setNegativeButton("إغلاق");
            alertdialog.show();
        }
    }

    private void DeleteAllNewData() {
        Object[] data = Money.ExportMoney(false);
        // ExportMoney puts the id list in its second slot; an empty string means there are no
        // vouchers to delete.
        String moneyIds = data[1].toString();
        boolean deleted = false;
        if (!moneyIds.isEmpty()) {
            Money.DeleteExported(moneyIds);
            MoneyDet.DeleteExported(moneyIds);
            Check.DeleteExported(moneyIds);
            deleted = true;
        }
        data = Orders.ExportOrders("I", "", false, false);
        String invoicesIds = data[0].toString();   // ExportOrders gives {ids, rows}; ExportMoney {rows, ids}
        if (!invoicesIds.isEmpty()) {
            Orders.DeleteExported(invoicesIds);
            OrdersDet.DeleteExported(invoicesIds);
            deleted = true;
        }
        data = Orders.ExportOrders("O", "", false, false);
        String ordersIds = data[0].toString();
        if (!ordersIds.isEmpty()) {
            Orders.DeleteExported(ordersIds);
            OrdersDet.DeleteExported(ordersIds);
            deleted = true;
        }
        // These run whether or not anything was found above.
        Accounts.DeleteExported();
        Items.DeleteExported();
        if (deleted) {
            Functions.ScreenMessages(this, "تم مسح البيانات", false);
        } else {
            Functions.ScreenMessages(this, "لا يوجد بيانات", true);
        }
    }

    /**
     * Scans the network for a server. IPScanner returns "Err", which is reported as an emulator,
     * an empty string when nothing is found, or one or more addresses joined by AndVars.SEP. When
     * count starts at 0, an empty result is retried until count reaches 3, so up to four scans run
     * before the retry message appears.
     */
    private void AutoConnection() {
        String myip = IPScanner.openIpPort(context);
        if (myip.equals("Err")) {
            Functions.ScreenMessages(context, "Emulator Not Supported", true);
            return;
        }
        if (myip.equals("")) {
            if (count++ != 3) {
                AutoConnection();
                return;
            } else {
                Functions.ScreenMessages(context, "أعد المحاولة", true);
            }
            return;
        }
        final String[] IPs = myip.split(AndVars.SEP + "");
        // A single address is confirmed before it is saved; several addresses are offered as a
        // list, and the tapped one is saved.
        if (IPs.length == 1) {
            Alertdialog alertdialog = new Alertdialog(context, "تأكيد", "العنوان الموجود: " + myip, R.drawable.alert);
            alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                    // SERVERIP and PORTNUM are removed and then set again. The port is always the
                    // fixed SocketClass port, so only the address comes from the scan.
                    Pref.remove("SERVERIP");
                    Pref.remove("PORTNUM");
                    Pref.SetData("SERVERIP", myip);
                    Pref.SetData("PORTNUM", SocketClass.NUMERO_PORT_SERVEUR + "");
                    Functions.ScreenMessages(context, "عنوانك هو " + myip + "\nتمت العملية بنجاح", false);
                    return null;
                }
            });
            alertdialog.setNegativeButton("إغلاق");
            alertdialog.show();
            return;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("تم العثور على السيرفرات التالية:");
            Error = false;
            builder.setItems(IPs, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                    Pref.remove("SERVERIP");
                    Pref.remove("PORTNUM");
                    Pref.SetData("SERVERIP", IPs[item]);
                    Pref.SetData("PORTNUM", SocketClass.NUMERO_PORT_SERVEUR + "");
                    Functions.ScreenMessages(context, "عنوانك هو " + IPs[item] + "\nتمت العملية بنجاح", false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Registered in a field initializer because an activity-result launcher has to be registered
     * before the activity starts. Null contents mean either a cancel, which shows a toast, or a
     * missing camera permission, which triggers a new permission request; any other content goes
     * to parseIntentResult.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher = registerForActivityResult(new ScanContract(), result -> {
        if (result.getContents() == null) {
            Intent originalIntent = result.getOriginalIntent();
            if (originalIntent == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else if (originalIntent.hasExtra("MISSING_CAMERA_PERMISSION")) {

                Functions.CheckPermissions(context, null);
            }
        } else {
            parseIntentResult(result.getContents());
        }
    });
    String HTTPWebServerIP = "";
    /**
     * Set to 0 or 4 just before a scan is launched; the initial value matches neither, so a result
     * that arrives without a prior choice is ignored.
     */
    int requestCode = -991231239;

    /**
     * Applies a scanned code according to requestCode. With 0 the whole text is saved as SERVERIP,
     * with the fixed socket port. With 4 the text is parsed as JSON, its Web-Server-IP,
     * C#-ID-Sync-Web and Web-Client values are stored, and initialize rebuilds the menu so the web
     * entries appear. Malformed JSON or a missing key only prints a stack trace.
     */
    void parseIntentResult(String intent) {
        if (requestCode == 0) {
            SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
            Pref.remove("SERVERIP");
            Pref.remove("PORTNUM");
            Pref.SetData("SERVERIP", intent);
            Pref.SetData("PORTNUM", SocketClass.NUMERO_PORT_SERVEUR + "");
            Functions.ScreenMessages(context, "عنوانك هو " + intent + "\nتمت العملية بنجاح", false);
        } else if (requestCode == 4) {
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(intent);
                // StartUp.WebServerIP is updated as well, because the web transfer methods build
                // their URL from it rather than from the stored option.
                StartUp.WebServerIP = jObj.getString("Web-Server-IP");
                SystemOptions.Update("Web-Server-IP", jObj.getString("Web-Server-IP"));
                SystemOptions.Update("C#-ID-Sync-Web", jObj.getString("C#-ID-Sync-Web"));
                SystemOptions.Update("Web-Client", jObj.getString("Web-Client"));
                initialize();
                Functions.ScreenMessages(context, "تمت العملية بنجاح", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With web true it requires internet access; with web false it requires only that Wi-Fi is on.
     * Either failure shows a message and returns false.
     */
    private boolean CheckInternet(boolean web) {
        if (web && !Functions.isInternetAccessible(context)) {
            Functions.ScreenMessages(context, "لا يوجد اتصال بالانترنت!", true);
            return false;
        } else if (!web && !Functions.isWifiEnabled(context)) {
            Functions.ScreenMessages(context, "الرجاء تشغيل الاتصال اللاسلكي", true);
            return false;
        }
        return true;
    }

    /**
     * Shows the list of data kinds for one transfer and starts it. type true means import and
     * false means export; web selects the web relay, log reads the Log-suffixed tables, automatic
     * runs export then import without a list, and httpwebserver sends through the direct HTTP
     * server. Each list label is paired in listint with a numeric code, and the chosen codes are
     * joined into a string such as "025".
     */
    private void ImportAllAndExportAll(boolean type, boolean web, boolean log, boolean automatic, boolean httpwebserver) {
        if (!CheckInternet(web)) {
            return;
        }
        selectedOptions = "All";
        String automsg = "";
        final ArrayList<String> liststr = new ArrayList<>();
        final ArrayList<Integer> listint = new ArrayList<>();
        String msg = "إختر من القائمة للتصدير";

        // Import codes: 0 accounts and balances, 1 items with quantities, 2 prices, 3 item
        // pictures, 5 checks. Pictures and checks appear only when their Import- options are Y.
        if (type) {
            liststr.add(" الحسابات والأرصدة ");
            listint.add(0);
            liststr.add(" الأصناف مع الكميات ");
            listint.add(1);
            liststr.add(" الأسعار ");
            listint.add(2);
            if (SystemOptions.retreiveSystemOptions("Import-Pictures").equals("Y")) {
                liststr.add(" صور الأصناف ");
                listint.add(3);
            }
            if (SystemOptions.retreiveSystemOptions("Import-Check").equals("Y")) {
                liststr.add(" الشيكات ");
                listint.add(5);
            }
            msg = "إختر من القائمة للإستيراد";
        } else {
            // automsg appends "Log" to the Money, AndroidMoney, Orders and Lessons table names, so
            // an old-data export counts rows in the log tables instead of the current ones.
            if (log)
                automsg = "Log";
            int countimgs = 0;
            ExportImgs = Images.getCount(TakeCheckPhoto.GetPath(context)) > 0;
            // Counts vouchers that have no matching AndroidMoney row of type Money; code 0 is
            // offered only when that count is not "0".
            if (!MySqlGlobal.getval("count(M.MoneyId)", "Money" + automsg + " AS M LEFT JOIN AndroidMoney" + automsg + " AS AM ON AM.TableRefId = M.MoneyId AND AM.TableString = 'Money' ", "AM.ID IS NULL").equals("0")) {
                liststr.add(" السندات " + (ExportImgs ? "بدون صور الشيكات " : ""));
                listint.add(0);
            }
            // Code 1 appears when at least one OSell or OBuy order exists.
            if (!MySqlGlobal.getval("count(*)", "Orders" + automsg, "OrderType", "OSell").trim().equals("0") || !MySqlGlobal.getval("count(*)", "Orders" + automsg, "OrderType", "OBuy").trim().equals("0")) {
                liststr.add(" الطلبيات ");
                listint.add(1);
            }
            countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices_1");
            // Code 2 counts orders whose type matches I%Sell or I%Buy and that are not referenced
            // on either side of a TransferItems row, which leaves transfer invoices to code 8.
            if (!MySqlGlobal.getval("count(*)", "Orders" + automsg, "(OrderType LIKE 'I%Sell' OR OrderType LIKE 'I%Buy') AND OrderId NOT IN (SELECT InvoiceBuyId FROM TransferItems) AND OrderId NOT IN (SELECT InvoiceSellId FROM TransferItems)").trim().equals("0")) {
                liststr.add(" الفواتير ");
                listint.add(2);
            }
            if (!MySqlGlobal.getval("count(*)", "AccountNumbers", "'1'", "1").trim().equals("0")) {
                liststr.add(" الأرقام ");
                listint.add(3);
            }
            if (!MySqlGlobal.getval("count(*)", "Lessons" + automsg, "'1'", "1").trim().equals("0")) {
                liststr.add(" الدروس ");
                listint.add(4);
            }
            // Code 5 is vouchers with check photos and is offered whenever the check-photo folder
            // has images; the selection listener keeps code 5 and code 0 mutually exclusive.
            if (ExportImgs) {
                liststr.add(" السندات " + (ExportImgs ? "مع صور الشيكات " : ""));
                listint.add(5);
            }
            // Attachments (code 7) are offered when Invoices_1 has images or, failing that, when
            // Money_1 has them.
            if (countimgs == 0)
                countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money_1");
            if (countimgs != 0) {
                liststr.add(" المرفقات ");
                listint.add(7);
            }
            if (!MySqlGlobal.getval("count(*)", "TransferItems", " 1 = 1 ").trim().equals("0")) {
                liststr.add(" النقل الداخلي ");
                listint.add(8);
            }
            // With automatic set, an empty list does not stop the run; the automatic branch then
            // skips its export step.
            if (!automatic)
                if (liststr.isEmpty()) {
                    Functions.ScreenMessages(context, "لا يوجد بيانات للتصدير", true);
                    return;
                }
        }
        // Automatic sync asks for confirmation first. It then exports codes "12578" and, if that
        // export reports success or nothing was listed, imports codes "01235"; exceptions are
        // shown as messages.
        if (automatic) {
            Alertdialog alertdialog = new Alertdialog(context, "تأكيد العملية", "سيتم حذف جميع البيانات", R.drawable.alert);

            alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                @Override
                public Void call() {
                    try {
                        if (liststr.isEmpty() || collectDataSend(false, web, log, automatic, "12578")) {
                            collectDataSend(true, web, log, automatic, "01235");
                        }
                    } catch (Exception ex) {
                        Functions.ScreenMessages(context, ex.getMessage(), true);
                        ex.printStackTrace();
                    }
                    return null;
                }
            });
            alertdialog.setNegativeButton("إلغاء");
            alertdialog.show();
            return;
        }

        final String[] items = liststr.toArray(new String[liststr.size()]);

        // Arraylist to hold selected items
        final ArrayList<Integer> seletedItems = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(msg);
        // Export selection rules: checking 0 unchecks 5 and checking 5 unchecks 0; checking 7 also
        // checks 2; unchecking 2 also unchecks 7. seletedItems mirrors the checked codes, and the
        // listener keeps it in step by hand with each change it makes to the list.
        builder.setMultiChoiceItems(items, null,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            // indexSelected contains the index of item (of which checkbox checked)
                            @Override
                            public void onClick(DialogInterface dialog, int indexSelected,
                                                boolean isChecked) {
                                if (isChecked) {
                                    if (!type) {
                                        if (listint.get(indexSelected).equals(0) && seletedItems.contains(5)) {
                                            ((AlertDialog) dialog).getListView().setItemChecked(listint.indexOf(5), false);
                                            seletedItems.remove(Integer.valueOf(5));
                                        } else if (listint.get(indexSelected).equals(5) && seletedItems.contains(0)) {
                                            ((AlertDialog) dialog).getListView().setItemChecked(listint.indexOf(0), false);
                                            seletedItems.remove(Integer.valueOf(0));
                                        } else if ((listint.get(indexSelected).equals(7)) && !seletedItems.contains(2)) {
                                            ((AlertDialog) dialog).getListView().setItemChecked(listint.indexOf(2), true);
                                            seletedItems.add(2);
                                        }
                                    }
                                    // If the user checked the item, add it to the selected items
                                    seletedItems.add(listint.get(indexSelected));
                                } else if (seletedItems.contains(listint.get(indexSelected))) {
                                    // Unchecking invoices (2) also drops attachments (7), which
                                    // keeps attachments tied to invoices.
                                    if (!type && listint.get(indexSelected).equals(2) && seletedItems.contains(7)) {
                                        seletedItems.remove(new Integer(7));
                                        ((AlertDialog) dialog).getListView().setItemChecked(listint.indexOf(7), false);
                                    }
                                    // Else, if the item is already in the array, remove it
                                    seletedItems.remove(new Integer(listint.get(indexSelected)));
                                }
                            }
                        })
                // Set the action buttons
                .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                    // Joins the selected codes in the order they were checked; e.g. checking 2,
                    // then 0, then 5 gives "205". Later steps test the string only with contains,
                    // so the order does not matter.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (seletedItems.size() == 0) {
                            Functions.ScreenMessages(context, "لم يتم إختيار شيء", true);
                            return;
                        }
                        String options = "";
                        try {
                            for (int i = 0; i < seletedItems.size(); i++) {
                                options += seletedItems.get(i) + "";
                            }
                        } catch (Exception ex) {
                            SetSharedPrefOptions(type, "");
                            Functions.ScreenMessages(context, "أعد المحاولة", true);
                            return;
                        }

                        try {

                            // With httpwebserver the request goes to collectDataSendOverHttp;
                            // otherwise collectDataSend picks the socket or the web relay
                            // according to web. Any exception becomes a message.
                            if (httpwebserver) {
                                if (!collectDataSendOverHttp(type, log, automatic, options))
                                    return;
                            } else if (!collectDataSend(type, web, log, automatic, options)) {
                                return;
                            }
                        } catch (Exception ex) {
                            Functions.ScreenMessages(context, ex.getMessage(), true);
                            return;
                        }
                    }
                })

                .setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // removes the AlertDialog in the screen
                    }
                });

        AlertDialog dialog = builder.create();// create the builder
        dialog.show();// show the multi selection dialog on the screen

        // After the dialog shows, the list is pre-checked from the codes that SetSharedPrefOptions
        // saved last time: an entry is checked when its digit occurs in the saved string, e.g. a
        // saved "25" checks prices and checks on import. seletedItems is rebuilt to match, so
        // pressing OK sends the restored choice.
        if (type) {
            String LatestImportOptions = new SharedPref(context, "Preff", Context.MODE_PRIVATE).GetData("LatestImportOptions");
            if (dialog != null && LatestImportOptions != null) {
                seletedItems.clear();
                ListView lv = dialog.getListView();
                for (int i = 0; i < listint.size(); i++) {
                    if (LatestImportOptions.contains(listint.get(i) + "")) {
                        lv.setItemChecked(i, true); //Select item
                        seletedItems.add(listint.get(i));
                    }
                }
            }
        } else {
            String LatestExportOptions = new SharedPref(context, "Preff", Context.MODE_PRIVATE).GetData("LatestExportOptions");
            if (dialog != null && LatestExportOptions != null) {
                seletedItems.clear();
                ListView lv = dialog.getListView();
                for (int i = 0; i < listint.size(); i++) {
                    if (LatestExportOptions.contains(listint.get(i) + "")) {
                        lv.setItemChecked(i, true); //Select item
                        seletedItems.add(listint.get(i));
                    }
                }
            }
        }
    }

    /**
     * Remembers the last chosen code string separately for import and export, so each dialog
     * restores its own selection.
     */
    private void SetSharedPrefOptions(boolean type, String options) {
        SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
        if (type) {
            Pref.SetData("LatestImportOptions", options);
        } else {
            Pref.SetData("LatestExportOptions", options);
        }
    }

    /**
     * Transfer through the direct HTTP server. Import first counts local data for the chosen codes
     * and asks for confirmation if any exists, since the import replaces it; export gathers
     * records into a ClassesHolder and posts it as JSON. Every path returns false.
     */
    private boolean collectDataSendOverHttp(boolean type, boolean log, boolean automatic, String options) {

        try {
            if (options.isEmpty()) {
                Functions.ScreenMessages(context, "لم يتم إختيار شيء", true);
                return false;
            }
            SetSharedPrefOptions(type, options);

            String defaultprofile = "1";
            if (type) {
                int msgcount = 0;

                // msgcount only has to show whether any local data would be replaced, so later
                // checks are skipped as soon as it is non-zero.
                if (options.contains("0")) {
                    msgcount += Functions.IntegerTryParse(MySqlGlobal.getval("count(M.MoneyId)",
                            "Money AS M LEFT JOIN AndroidMoney AS AM ON AM.TableRefId = M.MoneyId AND AM.TableString = 'Money'",
                            "AM.ID IS NULL"));
                    if (msgcount == 0) {
                        msgcount += Invoices.getCount();
                        msgcount += InvoicesDet.getCount();
                    }
                }
                if (options.contains("1") && msgcount == 0) {
                    msgcount += Orders.getCount();
                    msgcount += OrdersDet.getCount();
                }
                if (options.contains("2") && msgcount == 0) {
                    msgcount += ItemsPrices.getCount();
                    msgcount += ItemsLastPrices.getCount();
                }
                if (options.contains("3") && msgcount == 0) {
                    msgcount += Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items");
                }
                if (options.contains("5") && msgcount == 0) {
                    msgcount += Check.getCount();
                }

                // When data is present and the run is not automatic, the import runs only from the
                // confirm button, and this path returns false at once.
                if (msgcount != 0 && !automatic) {
                    Alertdialog alertdialog = new Alertdialog(context, "تأكيد الإستيراد", "سيتم حذف جميع البيانات", R.drawable.alert);
                    alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                        @Override
                        public Void call() {
                            ImportFromHttpServer(options, automatic);
                            // After an import, the default-fill menu entry (its label contains
                            // تعبئة) is removed and the version is set to C#Linked.
                            if (Functions.isDefaultVersion(context) && accadapter != null) {
                                for (int i = 0; i < accadapter.getCount(); i++) {
                                    if (accadapter.getItem(i).contains("تعبئة")) {
                                        accadapter.remove(accadapter.getItem(i));
                                        accadapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                            Functions.setVersion(context, "C#Linked");
                            return null;
                        }
                    });
                    alertdialog.setNegativeButton("إلغاء");
                    alertdialog.show();
                    return false;
                }
                ImportFromHttpServer(options, automatic);
                if (Functions.isDefaultVersion(context) && accadapter != null) {
                    for (int i = 0; i < accadapter.getCount(); i++) {
                        if (accadapter.getItem(i).contains("تعبئة")) {
                            accadapter.remove(accadapter.getItem(i));
                            accadapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                Functions.setVersion(context, "C#Linked");
            } else {

                // The loading dialog cannot be cancelled; ExportoHttpServer's callbacks hide it,
                // or the catch below does on an exception.
                androidx.appcompat.app.AlertDialog dailogprogress = showLoading(context);

                try {
                    ClassesHolder CH = new ClassesHolder();
                    // Accounts are always included; each other part is added only when its code
                    // occurs in options.
                    CH.listAccounts = Accounts.ExportAccountsNew();
                    if (options.contains("0") || options.contains("5")) {
                        CH.cMoney = new ClassesHolder.CMoney();
                        CH.cMoney.listMoney = Money.ExportAllMoney(log);
                        // Ids are joined with commas and the trailing comma is cut, e.g. ids 4 and
                        // 7 give "4,7". Details and checks are fetched only when at least one
                        // voucher exists.
                        StringBuilder moneyids = new StringBuilder();
                        for (Money M : CH.cMoney.listMoney) {
                            moneyids.append(M.MoneyId).append(",");
                        }

                        if (moneyids.length() > 0) {
                            moneyids = new StringBuilder(moneyids.substring(0, moneyids.length() - 1));
                            CH.cMoney.listMoneyDet = MoneyDet.ExportAllMoneyDet(moneyids.toString(), log);
                            CH.cMoney.listChecks = Check.ExportAllChecks(moneyids.toString(), log);
                        }
                        int countimgs = 0;
                        countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money");
                        // Voucher images are attached only when the Money folder holds some; check
                        // photos are added for code 5.
                        CH.cMoney.ImageMoney = countimgs != 0 ? Images.ExportImgs("Money", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money").toString() : null;
                        if (options.contains("5"))
                            CH.cMoney.CheckImgsStr = Images.ExportImgs("Checks", TakeCheckPhoto.GetPath(context)).toString();
                    }
                    if (options.contains("1")) {
                        CH.cOrder = new ClassesHolder.COrder();
                        CH.cOrder.listorders = Orders.ExportAllOrders("O", "", log, false);
                        StringBuilder orderids = new StringBuilder();
                        for (Orders M : CH.cOrder.listorders) {
                            orderids.append(M.OrderId).append(",");
                        }

                        if (orderids.length() > 0) {
                            orderids = new StringBuilder(orderids.substring(0, orderids.length() - 1));
                            CH.cOrder.listordersdets = OrdersDet.ExportAllOrdersDet(orderids.toString(), log);
                        }
                    }
                    if (options.contains("2")) {
                        CH.cInvoice = new ClassesHolder.CInvoice();
                        // Invoices are I-type orders returned as Invoices records; their details
                        // and serials are fetched by the joined invoice ids.
                        CH.cInvoice.listinvoice = Orders.ExportAllOrdersAsInvoice("I", "", log, false);
                        StringBuilder InvoiceIds = new StringBuilder();
                        for (Invoices M : CH.cInvoice.listinvoice) {
                            InvoiceIds.append(M.InvoiceId).append(",");
                        }

                        if (InvoiceIds.length() > 0) {
                            InvoiceIds = new StringBuilder(InvoiceIds.substring(0, InvoiceIds.length() - 1));
                            CH.cInvoice.listinvoicesdets = OrdersDet.ExportAllOrdersDetAsInvoice(InvoiceIds.toString(), log);
                            CH.cInvoice.listItemSerials = ItemSerial.ExportAllItemSerial(InvoiceIds.toString(), log);
                        }
                        int countimgs = 0;
                        countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices");
                        CH.cInvoice.ImageInvoice = countimgs != 0 ? Images.ExportImgs("Invoices", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices").toString() : "";
                    }
                    // For code 7 the Invoices_1 and Money_1 folders are exported; a failure keeps
                    // whatever was already set and is ignored.
                    if (options.contains("7")) {
                        CH.cImage = new ClassesHolder.CImage();
                        try {
                            CH.cImage.ImageInvoice1 = Images.ExportImgs("Invoices", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices_1").toString();
                            CH.cImage.ImageMoney1 = Images.ExportImgs("Money", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money_1").toString();
                        } catch (Exception ignored) {
                        }
                    }
                    // Internal transfers send the TransferItems rows together with the I-type
                    // orders selected with the last argument true, and those orders' details.
                    if (options.contains("8")) {
                        CH.cTransfer = new ClassesHolder.CTransfer();
                        CH.cTransfer.listTransfer = TransferItems.ExportAllTransItems(log);
                        CH.cTransfer.listTransferOrders = Orders.ExportAllOrders("I", "", log, true);
                        StringBuilder orderids = new StringBuilder();
                        for (Orders M : CH.cTransfer.listTransferOrders) {
                            orderids.append(M.OrderId).append(",");
                        }

                        if (orderids.length() > 0) {
                            orderids = new StringBuilder(orderids.substring(0, orderids.length() - 1));
                            CH.cTransfer.listTransferOrdersDets = OrdersDet.ExportAllOrdersDet(orderids.toString(), log);
                        }
                    }
                    // The profile sent is the stored DefProfile, or "1" when none is stored.
                    SharedPref prof = new SharedPref(context, "Profiles", Context.MODE_PRIVATE);
                    String defprofile = prof.GetData("DefProfile");
                    if (defprofile == null || defprofile.isEmpty())
                        new SharedPref(context, "Preff", Context.MODE_PRIVATE).SetData("DefProfile", "1");
                    else
                        defaultprofile = defprofile;
                    // The envelope carries the operation type, the JSON payload, user id, license
                    // id, app version, profile and MAC address; ExportoHttpServer posts it.
                    HttpHolder httpHolder = new HttpHolder();
                    httpHolder.HttpOperationType = HttpOperationType.AND_EXPORT;
                    httpHolder.Data = GiveMeJson(CH);
                    httpHolder.UserId = (int) UserParameter.CurrentUser.UserId;
                    httpHolder.CustomerId = SystemOptions.retreiveSystemOptions("License-ID");
                    httpHolder.Version = StartUp.version;
                    httpHolder.DefProfile = defaultprofile;
                    httpHolder.MacAddress = Functions.getMacAddr();

                    ExportoHttpServer(httpHolder, dailogprogress);
                } catch (Exception ex) {
                    hideLoading(dailogprogress);
                }
            }

        } catch (Exception e) {
            android.util.Log.e(ExportImportAcc.class.getName(), e.getMessage());
            return false;
        }
        return false;
    }

    /**
     * Shows and returns a non-cancelable dialog with the loading layout; callers pass it to
     * hideLoading when their request ends.
     */
    public static androidx.appcompat.app.AlertDialog showLoading(Context context) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setView(R.layout.dialog_loading);
        builder.setCancelable(false);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses only a non-null dialog that is still showing, so repeated calls or a null argument
     * do nothing.
     */
    private static void hideLoading(androidx.appcompat.app.AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks the direct HTTP server for the data kinds in selectedOptions and applies the reply. The
     * request is the form field d holding the HttpHolder as JSON. A RESPONSE reply carries a
     * ClassesHolder as JSON in Data, which DialogHTTPHelper processes with its own progress; any
     * other reply type is shown as a message, and a reply that cannot be parsed is shown as raw
     * text.
     */
    private void ImportFromHttpServer(String selectedOptions, boolean automatic) {
        SharedPref prof = new SharedPref(context, "Profiles", Context.MODE_PRIVATE);
        String defprofile = prof.GetData("DefProfile");
        // A missing profile defaults to "1" and is saved, so later requests send the same value.
        if (defprofile == null || defprofile.isEmpty()) {
            defprofile = "1";
            prof.SetData("DefProfile", "1");
        }
        HttpHolder httpHolder = new HttpHolder();
        httpHolder.HttpOperationType = HttpOperationType.AND_IMPORT;
        httpHolder.Data = selectedOptions;
        httpHolder.UserId = (int) UserParameter.CurrentUser.UserId;
        httpHolder.CustomerId = SystemOptions.retreiveSystemOptions("License-ID");
        httpHolder.Version = StartUp.version;
        httpHolder.DefProfile = defprofile;
        httpHolder.MacAddress = Functions.getMacAddr();
        // A missing license id or server address stops the request before the loading dialog is
        // shown or anything is sent.
        if (httpHolder.CustomerId.isEmpty()) {
            Functions.ScreenMessages(context, "Empty Licence ID", true);
            return;
        }
        if ((HTTPWebServerIP = SystemOptions.retreiveSystemOptions("HTTP-Web-Server")).isEmpty()) {
            Functions.ScreenMessages(context, "Empty HTTP Web Server IP", true);
            return;
        }
        androidx.appcompat.app.AlertDialog dailogprogress = showLoading(context);
        String Data = "d=" + GiveMeJson(httpHolder);
        android.util.Log.e(ExportImportAcc.class.getName(), Data);
        HttpRequestHelper.post(context, HTTPWebServerIP, Data, new HttpRequestHelper.Callback() {
            @Override
            public void onResponse(String response) {
                // Display the response data (JSON, text, etc.) in the UI
                System.out.println("GET Response: " + response);
                try {
                    // Uses the same date format as GiveMeJson, so dates in the reply parse the way
                    // outgoing dates are written.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    HttpHolder HH = gson.fromJson(response, HttpHolder.class);
                    if (HH.HttpOperationType == HttpOperationType.RESPONSE) {


                        ClassesHolder CH = gson.fromJson(HH.Data, ClassesHolder.class);

                        DialogHTTPHelper DH = new DialogHTTPHelper(context, CH);
                        // The loading dialog is hidden before processing starts, since
                        // DialogHTTPHelper shows its own progress.
                        hideLoading(dailogprogress);

                        DH.processDataWithProgress(dd -> {
                            Functions.ScreenMessages(context, dd, false);
                        }, s -> {
                            Functions.ScreenMessages(context, s, true);
                        });
                    } else if (HH.HttpOperationType == HttpOperationType.REJECTED) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, "تم رفض الوصول إلى البيانات", true);
                    } else if (HH.HttpOperationType == HttpOperationType.NOTActive) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, "الرجاء تفعيل خدمة الاندرويد", true);
                    } else if (HH.HttpOperationType == HttpOperationType.TRYLATER) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, "حاول مرة أخرى", true);
                    } else if (HH.HttpOperationType == HttpOperationType.UNREG) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, HH.Data, true);
                    } else if (HH.HttpOperationType == HttpOperationType.OFFLINE) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, "خارج التغطية", true);
                    } else if (HH.HttpOperationType == HttpOperationType.ERROR) {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, "خطأ:" + HH.Data, true);
                    } else {
                        hideLoading(dailogprogress);
                        Functions.ScreenMessages(context, HH.Data, false);
                    }
                } catch (Exception ex) {
                    hideLoading(dailogprogress);
                    Functions.ScreenMessages(context, response, false);
                }
            }

            @Override
            public void onError(Exception e) {
                // Handle the error, show an error message, etc.
                hideLoading(dailogprogress);
                Functions.ScreenMessages(context, e.getMessage(), false);
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts an export envelope to the direct HTTP server and reports the reply type as a message;
     * the loading dialog passed in is hidden when a reply or an error arrives.
     */
    private void ExportoHttpServer(HttpHolder httpholder, androidx.appcompat.app.AlertDialog dailogprogress) {

        if (httpholder.CustomerId.isEmpty()) {
            Functions.ScreenMessages(context, "Empty Licence ID", true);
            return;

        }
        if ((HTTPWebServerIP = SystemOptions.retreiveSystemOptions("HTTP-Web-Server")).isEmpty()) {
            Functions.ScreenMessages(context, "Empty HTTP Web Server IP", true);
            return;
        }
        String Data = "d=" + GiveMeJson(httpholder);
        android.util.Log.e(ExportImportAcc.class.getName(), Data);
        HttpRequestHelper.post(context, HTTPWebServerIP, Data, new HttpRequestHelper.Callback() {
            @Override
            public void onResponse(String response) {
                // Display the response data (JSON, text, etc.) in the UI
                System.out.println("GET Response: " + response);
                hideLoading(dailogprogress);
                try {
                    // Any reply type not listed below shows Data as a plain message, and a reply
                    // that cannot be parsed is shown as raw text.
                    HttpHolder HH = new Gson().fromJson(response, HttpHolder.class);
                    if (HH.HttpOperationType == HttpOperationType.REJECTED) {
                        Functions.ScreenMessages(context, "تم رفض تصدير البيانات", true);
                    } else if (HH.HttpOperationType == HttpOperationType.NOTActive) {
                        Functions.ScreenMessages(context, "الرجاء تفعيل خدمة الاندرويد", true);
                    } else if (HH.HttpOperationType == HttpOperationType.TRYLATER) {
                        Functions.ScreenMessages(context, "حاول مرة أخرى", true);
                    } else if (HH.HttpOperationType == HttpOperationType.UNREG) {
                        Functions.ScreenMessages(context, HH.Data, true);
                    } else if (HH.HttpOperationType == HttpOperationType.OFFLINE) {
                        Functions.ScreenMessages(context, "خارج التغطية", true);
                    } else if (HH.HttpOperationType == HttpOperationType.ERROR) {
                        Functions.ScreenMessages(context, "خطأ:" + HH.Data, true);
                    } else {
                        Functions.ScreenMessages(context, HH.Data, false);
                    }
                } catch (Exception ex) {
                    Functions.ScreenMessages(context, response, false);
                }
            }

            @Override
            public void onError(Exception e) {
                // Handle the error, show an error message, etc.
                hideLoading(dailogprogress);
                Functions.ScreenMessages(context, e.getMessage(), false);
                e.printStackTrace();
            }
        });
    }

    /**
     * Serializes with Gson using the yyyy-MM-dd HH:mm:ss date format; it returns null for a null
     * object or when serialization throws.
     */
    private String GiveMeJson(Object object) {
        try {
            if (object != null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                return gson.toJson(object);
            }
            return null;
        } catch (Exception e) {
            android.util.Log.e(ExportImportAcc.class.getName(), e.getMessage());
            return null;
        }
    }

    /**
     * Runs a socket or web-relay transfer for the given code string. Import counts local data that
     * would be replaced, asks for confirmation when any exists (unless automatic), then imports by
     * socket or web. Export builds one text payload of sections and sends it; only the web export
     * path can return true.
     */
    private boolean collectDataSend(boolean type, boolean web, boolean log, boolean automatic, String options) {

        if (options.isEmpty()) {
            Functions.ScreenMessages(context, "لم يتم إختيار شيء", true);
            return false;
        }
        SetSharedPrefOptions(type, options);
        if (type) {
            int msgcount = 0;
            // "All" has no digits, so the contains checks below test only the chosen codes.
            selectedOptions = "All" + options;
            if (selectedOptions.contains("0")) {
                msgcount += Functions.IntegerTryParse(MySqlGlobal.getval("count(M.MoneyId)",
                        "Money AS M LEFT JOIN AndroidMoney AS AM ON AM.TableRefId = M.MoneyId AND AM.TableString = 'Money'",
                        "AM.ID IS NULL"));
                if (msgcount == 0) {
                    msgcount += Invoices.getCount();
                    msgcount += InvoicesDet.getCount();
                }
            }
            if (selectedOptions.contains("1") && msgcount == 0) {
                msgcount += Orders.getCount();
                msgcount += OrdersDet.getCount();
            }
            if (selectedOptions.contains("2") && msgcount == 0) {
                msgcount += ItemsPrices.getCount();
                msgcount += ItemsLastPrices.getCount();
            }
            if (selectedOptions.contains("3") && msgcount == 0) {
                msgcount += Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Items");
            }
            if (selectedOptions.contains("5") && msgcount == 0) {
                msgcount += Check.getCount();
            }

            if (msgcount != 0 && !automatic) {
                Alertdialog alertdialog = new Alertdialog(context, "تأكيد الإستيراد", "سيتم حذف جميع البيانات", R.drawable.alert);
                alertdialog.setPositiveButtonFunction("موافق", new Callable<Void>() {
                    @Override
                    public Void call() {
                        if (web) {
                            ImportFromWebHttp(selectedOptions, automatic);
                        } else {
                            ImportLocalSocket(selectedOptions);
                        }
                        if (Functions.isDefaultVersion(context) && accadapter != null) {
                            for (int i = 0; i < accadapter.getCount(); i++) {
                                if (accadapter.getItem(i).contains("تعبئة")) {
                                    accadapter.remove(accadapter.getItem(i));
                                    accadapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        Functions.setVersion(context, "C#Linked");
                        return null;
                    }
                });
                alertdialog.setNegativeButton("إلغاء");
                alertdialog.show();
            } else {
                if (web) {
                    ImportFromWebHttp(selectedOptions, automatic);
                } else {
                    ImportLocalSocket(selectedOptions);
                }
                if (Functions.isDefaultVersion(context) && accadapter != null) {
                    for (int i = 0; i < accadapter.getCount(); i++) {
                        if (accadapter.getItem(i).contains("تعبئة")) {
                            accadapter.remove(accadapter.getItem(i));
                            accadapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                Functions.setVersion(context, "C#Linked");
            }
        } else {
            selectedOptions = "EAll" + options;
            // The export payload starts with "AN" and the accounts. Every section appended below
            // ends with AndVars.SEPT1, and fields inside a section are joined with "*".
            String data = "AN" + Accounts.ExportAccounts() + AndVars.SEPT1;
            String ids = "";
            String images = "";
            if (selectedOptions.contains("0")) {
                Object[] dataExp;
                String moneyDet, months, checks;
                // ExportMoney gives rows in slot 0 and ids in slot 1; ids is kept because it is
                // passed on to the transport. With no vouchers, an empty section is still
                // appended.
                dataExp = Money.ExportMoney(log);
                ids = dataExp[1].toString();
                if (!ids.equals("")) {
                    images = "";
                    int countimgs = 0;
                    countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money");
                    if (countimgs != 0) {
                        images = Images.ExportImgs("Money", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money").toString();
                    }
                    moneyDet = MoneyDet.ExportMoneyDet(ids, log);
                    months = dataExp[0].toString();
                    checks = Check.ExportChecks(ids, log);
                    data += months + "*" + moneyDet + "*" + checks + "* " + (images.isEmpty() ? "" : "*" + images) + AndVars.SEPT1;
                } else {
                    data += AndVars.SEPT1;
                }
            }
            if (selectedOptions.contains("1")) {
                Object[] dataExp;
                String ideas2, ordersDetail2;
                // ExportOrders gives ids in slot 0, which are used to fetch the details, and rows
                // in slot 1.
                dataExp = Orders.ExportOrders("O", "", log, false);

                ideas2 = dataExp[1].toString();
                ordersDetail2 = OrdersDet.ExportOrdersDet(dataExp[0].toString(), log);
                data += ideas2 + "*" + ordersDetail2 + AndVars.SEPT1;
            }
            if (selectedOptions.contains("2")) {
                Object[] dataExp;
                String ideas2, ordersDetail2;
                dataExp = Orders.ExportOrders("I", "", log, false);

                ideas2 = dataExp[1].toString();
                String imgs = "";
                int countimgs = Images.getCount(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices");
                if (countimgs != 0) {
                    imgs = Images.ExportImgs("Invoices", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices").toString();
                }
                ordersDetail2 = OrdersDet.ExportOrdersDet(dataExp[0].toString(), log);
                String Serils2 = ItemSerial.ExportItemSerial(dataExp[0].toString(), log);
                data += ideas2 + "*" + ordersDetail2 + "*" + Serils2 + (imgs.isEmpty() ? "" : "*" + imgs) + AndVars.SEPT1;

            }
            if (selectedOptions.contains("3")) {
                AccountNumbers AN = new AccountNumbers();
                data += AN.ExportAccounts() + AndVars.SEPT1;
            }
            if (selectedOptions.contains("4")) {
                Lessons LS = new Lessons();
                data += LS.ExportLessons(log) + AndVars.SEPT1;
            }
            // Code 5 repeats the voucher section with check photos in place of voucher images; ids
            // is overwritten only when vouchers exist.
            if (selectedOptions.contains("5")) {
                Check ck = new Check();
                Object[] dataExp;
                String moneyDet, months, checks;
                dataExp = Money.ExportMoney(log);
                if (!dataExp[1].toString().equals("")) {
                    ids = dataExp[1].toString();
                    months = dataExp[0].toString();
                    moneyDet = MoneyDet.ExportMoneyDet(ids, log);
                    checks = Check.ExportChecks(ids, log);
                    data += (months + "*" + moneyDet + "*" + checks + "*" + Check.ExportChecksImgs(context)) + AndVars.SEPT1;
                } else {
                    data += AndVars.SEPT1;
                }
            }
            // Attachments are sent as a JSON array of two exports, invoices first and then
            // vouchers; a failure leaves the array partly filled.
            if (selectedOptions.contains("7")) {
                JSONArray imageInvoice = new JSONArray();
                try {
                    imageInvoice.put(Images.ExportImgs("Invoices", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Invoices_1"));
                    imageInvoice.put(Images.ExportImgs("Money", context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + File.separator + "Money_1"));
                } catch (Exception e) {
                }
                data += imageInvoice + AndVars.SEPT1;

            }
            // Transfer section: the transfer rows, then the I-type orders chosen with the last
            // argument true, then their details.
            if (selectedOptions.contains("8")) {
                Object[] dataExp = Orders.ExportOrders("I", "", log, true);
                String ideas2, ordersDetail2;
                String transDet2 = TransferItems.ExportTransfer(log);
                ideas2 = dataExp[1].toString();
                ordersDetail2 = OrdersDet.ExportOrdersDet(dataExp[0].toString(), log);
                data += (transDet2 + "*" + ideas2 + "*" + ordersDetail2) + AndVars.SEPT1;


            }
            // Web export returns its own success result; socket export ends in false here whatever
            // the outcome.
            if (web) {
                return ExportToWebHttp(selectedOptions, data, ids, automatic);
            } else {
                ExportLocalSocket(selectedOptions, data, ids);

            }
        }
        return false;
    }

    /**
     * Imports over the local socket. The connect string is the options, MAC address, app version
     * label and profile, joined by AndVars.SEP. On success Send runs, the import time is saved and
     * the menu is rebuilt. On failure Error is set and the connection-settings row is clicked, so
     * the user can choose another server.
     */
    private void ImportLocalSocket(String selectedOptions) {
        if (!CheckInternet(false)) {
            return;
        }
        ConnectSetup cst = new ConnectSetup(context, Label, 0);
        String deviceVersion = StartUp.version == Enums.Version.Aman ? "أمان" : "إتقان";
        // Set to this activity before connecting; it is also the context for the profile
        // preferences read next.
        SocketClass.Ctx2 = this;
        SharedPref prof = new SharedPref(SocketClass.Ctx2, "Profiles", Context.MODE_PRIVATE);
        String defprofile = prof.GetData("DefProfile");
        if (defprofile == null || defprofile.isEmpty()) {
            defprofile = "1";
            prof.SetData("DefProfile", "1");
        }
        if (cst.Connect(selectedOptions + AndVars.SEP + Functions.getMacAddr() + AndVars.SEP + deviceVersion + AndVars.SEP + defprofile)) {
            cst.Send();
            SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
            Pref.remove("LastImport");
            Pref.SetData("LastImport", Functions.DateTimeNow_AM_PM());
            initialize();
        } else {
            Error = true;
            listview.performItemClick(null, IndexOfConnectionInList, listview.getItemIdAtPosition(IndexOfConnectionInList));
        }
    }

    /**
     * Exports over the local socket with a connect string of the options, version label, MAC
     * address and Login-User option, in that order, which differs from the import order. The
     * payload is passed to Receive, and the export time saved, only when the connection succeeds.
     */
    private void ExportLocalSocket(String selectedOptions, String data, String ids) {
        ConnectSetup cst = new ConnectSetup(context, Label, 0);
        String deviceVersion = StartUp.version == Enums.Version.Aman ? "أمان" : "إتقان";
        if (cst.Connect(selectedOptions + AndVars.SEP + deviceVersion + AndVars.SEP + Functions.getMacAddr() + AndVars.SEP + SystemOptions.retreiveSystemOptions("Login-User"))) {
            cst.Receive(data, ids);
            SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
            Pref.remove("LastExport");
            Pref.SetData("LastExport", Functions.DateTimeNow_AM_PM());
            initialize();
        }
    }

    /**
     * Imports through the web relay in two steps: SetA posts the request with the options (plus
     * "auto" for automatic runs), then GetA is polled until data arrives. DataParser parses the
     * received text in the background; after that the import time is saved and the menu rebuilt.
     */
    private void ImportFromWebHttp(String selectedOptions, Boolean automatic) {
        try {
            String defaultprofile = "1";
            if (CSharpID.trim().equals("")) {
                Functions.ScreenMessages(context, "Missing Device Id", true);
                return;
            }
            if (!CheckInternet(true)) {
                return;
            }
            List<String> varslst = new ArrayList<String>();
            varslst.add("type");
            varslst.add("table");
            varslst.add("data");
            varslst.add("user");
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            SocketClass.Ctx2 = this;
            SharedPref prof = new SharedPref(SocketClass.Ctx2, "Profiles", Context.MODE_PRIVATE);
            String defprofile = prof.GetData("DefProfile");
            if (defprofile == null || defprofile.isEmpty())
                prof.SetData("DefProfile", "1");
            else
                defaultprofile = defprofile;
            String MidService = StartUp.WebServerIP;
            String url = StartUp.WebServerIP + "/webtransfer/web.php";
            // .get() waits for the request to finish; the last field carries the device id, user
            // id and profile joined by the separators.
            String res = new QueryExecution(context, url, varslst).execute("SetA", "Any", selectedOptions + AndVars.SEPD2 + (automatic ? "auto" : ""), CSharpID + AndVars.SEPD2 + AndVars.SEPD2 + UserParameter.CurrentUser.UserId + AndVars.SEPAMB + defaultprofile).get();
            if (res != null && res.trim().toLowerCase().equals("done")) {
                Thread.sleep(1000);
                // The data field is dropped, so the polling requests carry only type, table and
                // user.
                varslst.remove("data");
                String WebSyncTO = SystemOptions.retreiveSystemOptions("Time-Out-Sync-Web");
                // The polling limit is Time-Out-Sync-Web times 10 attempts, e.g. the default 60
                // gives 600. Each attempt waits for its own request, so the real wait depends on
                // how fast the server answers.
                int i = 60;
                try {
                    i = Functions.IntegerTryParse(WebSyncTO);
                } catch (NumberFormatException nfe) {
                    i = 60;

                }
                res = "";
                for (int j = 0; j < i * 10; j++) {
                    res = new QueryExecution(context, url, varslst).execute("GetA", "Any", CSharpID + AndVars.SEPD2 + AndVars.SEPD2 + UserParameter.CurrentUser.UserId + AndVars.SEPAMB + defaultprofile).get();
                    if (res == null || res.trim().equals("")) {
                        continue;
                    }
                    // One exact reply text, including its trailing newline, means the main device
                    // refused access; it is checked before any other content is accepted.
                    if (res.equals("H4sIAAAAAAAEAFNWVgYAuCeE2QMAAAA=\n")) {
                        Functions.ScreenMessages(context, "تم رفض الوصول الى البيانات", false);
                        return;
                    }
                    // "End" is appended to the received text before DataParser gets it.
                    res += "End";
                    break;
                }
                // A reply still empty after all attempts means no data arrived in time; the
                // message suggests a longer time-out or a server restart.
                if (res.trim().equals("")) {
                    Functions.ScreenMessages(context, " Data May be Large\n" + " Please Rise The Time Out" + "\n" + " Or Restart Your Server", false);
                    return;
                }
                // ConnectSetup.Type carries the options on to other classes; any earlier progress
                // dialog is closed before a new one is created.
                ConnectSetup.Type = selectedOptions;
                SocketClass.Ctx2 = this;
                if (Progressdialog.pd1 != null) {
                    Progressdialog.pd1.dismiss();
                }
                new Progressdialog(context, "تم الإتصال", "يتم الآن استيراد البيانات", true);
                Progressdialog.pd1.setProgress(0);
                Progressdialog.pd1.show();
                final String finalRes = res;
                new AsyncTask<String, Void, Void>() {
                    protected Void doInBackground(String... p) {
                        try {
                            DataParser DataP = new DataParser(p[0]);
                            // ValidateData and StartParse return true on failure; their State text
                            // is then shown and nothing is recorded.
                            if (DataP.ValidateData()) {
                                Functions.ScreenMessages(context, DataP.State, true);
                                return null;
                            }
                            if (DataP.StartParse(context)) {
                                Functions.ScreenMessages(context, DataP.State, true);
                                return null;
                            }
                            SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                            Pref.remove("LastImportWeb");
                            Pref.SetData("LastImportWeb", Functions.DateTimeNow_AM_PM());

                            // The menu rebuild, the progress update and the message are posted to
                            // the main thread from the background task.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initialize();
                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Progressdialog.pd1.setProgress(100);
                                    Progressdialog.pd1.dismiss();
                                    Functions.ScreenMessages(context, "تم إستيراد البيانات بنجاح", false);
                                }
                            });
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Progressdialog.pd1.setProgress(100);
                                    Progressdialog.pd1.dismiss();
                                    Functions.ScreenMessages(context, "خطأ " + e.getMessage(), false);
                                }
                            });
                        }
                        return null;
                    }
                }.execute(finalRes);
            } else {
                // Any other reply to SetA is shown both as a toast and as a screen message.
                Toast.makeText(context, res, 1).show();
                Functions.ScreenMessages(context, res, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports through the web relay with SetAToC, sending the options (plus "auto"), the payload
     * and the device and user ids; a reply other than done ends with false. Automatic runs then
     * poll GetA until any reply arrives, up to Time-Out-Sync-Web times 10 attempts. True is
     * returned only when that reply is exactly "Done", so a manual export always returns false.
     */
    private boolean ExportToWebHttp(String selectedOptions, String data, String ids, boolean automatic) {
        String res = "";
        try {
            if (CSharpID.trim().equals("")) {
                Functions.ScreenMessages(context, "Missing Device Id", true);
                return false;
            }
            if (!CheckInternet(true)) {
                return false;
            }
            List<String> varslst = new ArrayList<String>();
            varslst.add("type");
            varslst.add("table");
            varslst.add("data");
            varslst.add("user");
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String MidService = StartUp.WebServerIP;
            String url = StartUp.WebServerIP + "/webtransfer/web.php";
            String sendRes = new QueryExecution(context, url, varslst).execute("SetAToC", selectedOptions + AndVars.SEPD2 + (automatic ? "auto" : ""), data, CSharpID + AndVars.SEPD2 + AndVars.SEPD2 + UserParameter.CurrentUser.UserId).get();
            // The relay's acknowledgement is compared with done after trimming, ignoring case.
            if (sendRes == null || !sendRes.trim().toLowerCase().equals("done")) {
                Toast.makeText(context, sendRes, 1).show();
                Functions.ScreenMessages(context, sendRes, true);
                return false;
            }
            if (Progressdialog.pd1 != null) {
                Progressdialog.pd1.dismiss();
            }
            new Progressdialog(context, "تم الإتصال", "يتم الآن تصدير البيانات", true);
            Progressdialog.pd1.setProgress(100);
            Progressdialog.pd1.show();
            if (automatic) {
                // Wait for the main device to confirm it received the exported data
                varslst.remove("data");
                String WebSyncTO = SystemOptions.retreiveSystemOptions("Time-Out-Sync-Web");
                int i = 60;
                try {
                    i = Functions.IntegerTryParse(WebSyncTO);
                } catch (NumberFormatException nfe) {
                    i = 60;
                }
                res = "";
                for (int j = 0; j < i * 10; j++) {
                    res = new QueryExecution(context, url, varslst).execute("GetA", "Any", CSharpID + AndVars.SEPD2 + AndVars.SEPD2 + UserParameter.CurrentUser.UserId).get();
                    // Any non-empty reply ends polling; whether it means success is decided after
                    // the try block.
                    if (res != null && !res.trim().equals("")) {
                        break;
                    }
                }
            }
            ConnectSetup.Type = selectedOptions;
            // Only manual exports record LastExportWeb, rebuild the menu and show the success
            // message here.
            if (!automatic) {
                new AsyncTask<String, Void, Void>() {
                    protected Void doInBackground(String... p) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SharedPref Pref = new SharedPref(context, "Preff", Context.MODE_PRIVATE);
                                    Pref.remove("LastExportWeb");
                                    Pref.SetData("LastExportWeb", Functions.DateTimeNow_AM_PM());

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initialize();
                                        }
                                    });

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Progressdialog.pd1.setProgress(100);
                                            Progressdialog.pd1.dismiss();
                                            Functions.ScreenMessages(context, "تم تصدير البيانات بنجاح", false);
                                        }
                                    });
                                } catch (Exception e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Progressdialog.pd1.setProgress(100);
                                            Progressdialog.pd1.dismiss();
                                            Functions.ScreenMessages(context, "خطأ " + e.getMessage(), false);
                                        }
                                    });
                                }
                            }
                        });
                        return null;
                    }
                }.execute();
            }

        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Functions.ScreenMessages(context, e.getMessage(), true);
                }
            });

            e.printStackTrace();
        }
        // An automatic export with no reply after polling warns that the data may have been sent
        // but not yet imported on the main device.
        if (res.trim().equals("Done"))
            return true;
        else if (automatic && res.trim().equals(""))
            Functions.ScreenMessages(context, "الرجاء التأكد من البيانات على الجهاز الرئيسي: قد يكون البيانات تم تصديرها ولم يتم الاستيراد", true);
        return false;
    }

    /**
     * Syncs contact numbers with the SMS service. It fetches stored names and numbers with the
     * account credentials, merges them with local account numbers in Parse, joins the map with
     * CreateJson and uploads it. An empty fetch reply returns silently, and malformed JSON is only
     * logged.
     */
    private void SyncNumbers() {
        try {
            if (!CheckInternet(true)) {
                return;
            }
            List<String> varslst = new ArrayList<String>();
            varslst.add("username");
            varslst.add("password");
            String res = new QueryExecution(getApplicationContext(), URL, varslst).execute(usrname, passwd).get();
            try {
                if (res.equals("")) {
                    return;
                }
                new Progressdialog(context, "", "يتم الآن تصدير البيانات", true);
                Progressdialog.pd1.setProgress(40);
                Progressdialog.pd1.show();
                // The reply has to hold comma-separated Names and Numbers strings whose positions
                // match.
                JSONObject obj = new JSONObject(res);
                Parse(obj.getString("Names"), obj.getString("Numbers"));
                Progressdialog.pd1.setProgress(50);
                String[] Numbers = CreateJson();
                Progressdialog.pd1.setProgress(80);
                boolean sent = SendJsonToServer(Numbers);
                Progressdialog.pd1.setProgress(100);
                // The progress values are fixed checkpoints, not measured progress: 40 after the
                // fetch, 50 after Parse, 80 after CreateJson, 100 after the upload.
                Progressdialog.pd1.dismiss();
                // A failed upload returns without the success message.
                if (!sent)
                    return;
            } catch (JSONException je) {
                android.util.Log.i("Mssg", "Error In Parsing Data");
                return;
            }
            Functions.ScreenMessages(context, "تمت العملية بنجاح", false);

        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds newMap with numbers in 972-prefixed form. Local account numbers are added first, and
     * fetched numbers only fill keys not yet present, so a local name wins. A fetched number of 9
     * or 10 digits starting with 059, 59, 056 or 56 loses any leading 0 and gains 972, so
     * "0591234567" and "591234567" both give "972591234567". A 12-digit number already starting
     * with 972 is kept; other numbers are skipped.
     */
    private void Parse(String nam, String num) {
        AccountNumbers ActNums = new AccountNumbers();
        Map<String, String> mapAccount = ActNums.RetreiveMapAccountsNumbers();
        newMap = new HashMap<>();
        for (Map.Entry<String, String> entry : mapAccount.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.length() == 10 || key.length() == 9) {
                if (key.startsWith("059") || key.startsWith("59") || key.startsWith("056") || key.startsWith("56")) {
                    if (key.charAt(0) == '0') {
                        if (!newMap.containsKey("972" + key.substring(1))) {
                            newMap.put("972" + key.substring(1), value);
                        } else {
                            if (!newMap.containsKey("972" + key))
                                newMap.put("972" + key, value);
                        }
                    }
                }
            }
        }
        String[] names = nam.split(",");
        // The -1 limit keeps trailing empty numbers, so positions still line up with the names.
        String[] numbers = num.split(",", -1);
        for (int i = 0; i < names.length; i++) {
            if (numbers[i].length() == 10 || numbers[i].length() == 9) {
                if (numbers[i].startsWith("059") || numbers[i].startsWith("59") || numbers[i].startsWith("056") || numbers[i].startsWith("56")) {
                    if (numbers[i].charAt(0) == '0') {
                        if (!newMap.containsKey("972" + numbers[i].substring(1)))
                            newMap.put("972" + numbers[i].substring(1), names[i]);
                    } else {
                        if (!newMap.containsKey("972" + numbers[i]))
                            newMap.put("972" + numbers[i], names[i]);
                    }
                }
            } else if (numbers[i].length() == 12 && numbers[i].startsWith("972")) {
                if (!newMap.containsKey(numbers[i]))
                    newMap.put(numbers[i], names[i]);
            }
        }
    }

    /**
     * Joins newMap into two comma lists at matching positions, keys (numbers) first and values
     * (names) second, each with the trailing comma removed; an empty map gives two empty strings.
     */
    private String[] CreateJson() {
        Iterator it = newMap.entrySet().iterator();
        String names = "";
        String numbers = "";
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            names += pair.getKey() + ",";
            numbers += pair.getValue() + ",";
        }
        names = (names.length() > 0 ? (names.substring(0, names.length() - 1)) : names);
        numbers = (numbers.length() > 0 ? (numbers.substring(0, numbers.length() - 1)) : numbers);
        return new String[]{names, numbers};
    }

    /**
     * Uploads the joined lists with data[0] as Numbers and data[1] as Names; it returns false when
     * the request fails or is interrupted.
     */
    private boolean SendJsonToServer(String[] data) {
        List<String> varslst = new ArrayList<String>();
        varslst.add("username");
        varslst.add("password");
        varslst.add("Numbers");
        varslst.add("Names");
        try {
            // QueryExecution gives null when the request fails.
            return new QueryExecution(getApplicationContext(), URL, varslst).execute(usrname, passwd, data[0], data[1]).get() != null;
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Ends the screen with RESULT_OK and an empty intent.
     */
    public void onBackPress() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Set once the correct password is entered, after which the password dialog no longer opens
     * for the rest of this activity's life.
     */
    boolean DialogOpened = false;

    /**
     * Asks for a password in a dialog with masked input and the keyboard forced open. A matching
     * entry opens the context menu registered on Label; any other entry just closes the dialog.
     */
    private void OpenDialogPassword() {
        if (DialogOpened)
            return;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_autocomplete);
        TextView text1 = (TextView) dialog.findViewById(R.id.textView1);
        text1.setText(Functions.NamebyIdName(context, "Password"));
        final AutoCompleteTextView AC_TextView = (AutoCompleteTextView) dialog.findViewById(R.id.dialog_ِAutoComplete_txt);
        AC_TextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        dialog.show();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_Done);
        dialogButton.setText(getResources().getString(R.string.OK));
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the comparison, so surrounding spaces are ignored.
                if (AC_TextView.getText().toString().trim().equals("<settings-password>")) {
                    dialog.dismiss();
                    DialogOpened = true;
                    registerForContextMenu(Label);
                    openContextMenu(Label);
                } else
                    dialog.dismiss();
            }
        });

    }
}
