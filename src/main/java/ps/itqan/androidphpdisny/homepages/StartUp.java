/*
 * Runs the app's start screen: it opens the local database, loads system options (language, server
 * address, licence id) and seeds a default bank on an empty bank table. It then either shows a
 * three-page registration form (name, country, phone) or goes straight to login. The form's
 * answers are posted to the web server in the background; a failed post is kept in shared
 * preferences and retried on a later start. Login is driven by the "Login-User" option and the
 * "AutoLogin" preference, and success opens MainActivity and finishes this activity. Position
 * tracks the registration page for the back button.
 */
package ps.itqan.androidphpdisny.homepages;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

import ps.itqan.androidphpdisny.Classes.Bank;
import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.DefValues;
import ps.itqan.androidphpdisny.Classes.Database.MySQLClass;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Enums;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.Global.SharedPref;
import ps.itqan.androidphpdisny.Global.UserParameter;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.JSONParserA;

public class StartUp extends Activity {
    /**
     * Build-wide version selector; one value swaps the start logo, and its text is appended to the
     * registered name in SubmitInfo.
     */
    public static Enums.Version version = Enums.Version.Itqan;
    private DBVariables datasource;
    /**
     * Set to this activity in onCreate so getAppContext can hand a Context to code that has no
     * reference of its own.
     */
    public static Context publiccontext;
    public static String LicenseId;
    /**
     * Replaced in onCreate by the "Web-Server-IP" option; SubmitInfo builds its request URL from
     * it.
     */
    public static String WebServerIP = "https://server.example";
    public static Context getAppContext() {
        return StartUp.publiccontext;
    }
    /**
     * Applies the language code to the default Locale and to the base context's resources; a null
     * or empty code falls back to "ar".
     */
    private void ProgramLanguage(String language) {
        if (language == null || language.isEmpty()) language = "ar";
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_up);
        // prefs and context must be set before any later step here, since checklogin and
        // SubmitInfo read them.
        context = this;
        prefs = new SharedPref(context, "Preff",Context.MODE_PRIVATE);
        publiccontext =this;
        if (version == Enums.Version.Aman) {
            (((ImageView)findViewById(R.id.StartLogo))).setImageResource(R.drawable.aman);
        }

        datasource = new DBVariables(context);
        datasource.open();
        // The database is opened and its tables created before options load, because every
        // retreiveSystemOptions call below reads from it.
        MySQLClass.CreateDataBase(datasource.database);
        SystemOptions.LoadDefOptions();
        ProgramLanguage(SystemOptions.retreiveSystemOptions("Android-Lang"));
        WebServerIP = SystemOptions.retreiveSystemOptions("Web-Server-IP");
        LicenseId = SystemOptions.retreiveSystemOptions("License-ID");
        int CountB=0;
        try {
            // A count query returns one row, so the loop leaves CountB holding that count; any
            // exception skips the seeding silently.
            Cursor c = DBVariables.database.rawQuery("Select count(bankid) From banks;", null);
            while (c.moveToNext()) {
                CountB = Functions.IntegerTryParse(c.getString(0));
            }
            c.close();
            // First run: seed the default bank and default values
            if (CountB == 0) {
                Bank b = new Bank();
                Bank.DefBank(datasource.database);
                DefValues def = new DefValues();
            }
        } catch (Exception e) {

        }
        try {
            // A missing StartDate means a first launch: the date is stored and the login screen is
            // shown without registration.
            if (prefs.GetData("StartDate")==null){
                prefs.SetData("StartDate",Functions.GetCurrentDateString());
                checklogin();
            }else{
                Date d1 = Functions.DateFromString(prefs.GetData("StartDate"));
                Date d2 = Functions.DateTimeNowDate();
                // The registration form appears only once more than one day has passed since
                // StartDate, e.g. two days gives diff 2 and the form shows, while one day goes to
                // login.
                long diff = Functions.daysBetween(d1,d2);
                if (diff>1){
                // The form is skipped on a device whose build fingerprint contains "genymo", and
                // once FirstDataLoaded has any value.
                if (!Build.FINGERPRINT.contains("genymo") && prefs.GetData("FirstDataLoaded")==null){
                    (findViewById(R.id.Startup_Login_S)).setVisibility(View.GONE);
                    (findViewById(R.id.Startup_Load_Name)).setVisibility(View.VISIBLE);
                }else{
                    try{
                        // Retry sending registration info that failed earlier
                        if (prefs.GetData("FirstDataLoaded")!=null && !prefs.GetData("FirstDataLoaded").equals("Yes")){
                            SubmitInfo(prefs.GetData("FirstDataLoaded").split("\\|"));
                        }
                    }catch (Exception ex){

                    }
                    checklogin();
                }

                }else {
                    checklogin();
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the stored dates still ends on the login screen.
            checklogin();
        }
        Functions.OverrideFonts(context, findViewById(android.R.id.content));
    }
    private SharedPref prefs;
    /**
     * "Login-User" chooses the mode: "-1" shows a spinner of all user names, "-2" shows a
     * free-text user name field, and a value with no dash is a user id that is logged in at once.
     * Other values containing a dash change no view. In the first two modes a stored AutoLogin id
     * skips the form.
     */
    private void checklogin(){
        (findViewById(R.id.Startup_Load_Phone)).setVisibility(View.GONE);
        String s = SystemOptions.retreiveSystemOptions("Login-User");
        // Kept so StartUp_Login knows whether to read the name from the spinner or from the text
        // field.
        logstr = s;
        if (s.equals("-1")) {
            (findViewById(R.id.Startup_Login_S)).setVisibility(View.VISIBLE);
            if (prefs.GetData("AutoLogin")==null || prefs.GetData("AutoLogin").equals("")) {
                Spinner sp = (Spinner) findViewById(R.id.Startup_Spinner_UserName);
                Styling.MySpinnerAdapter adapter = new Styling.MySpinnerAdapter(context, R.layout.startup_dropdown, Users.getAllUsersString(),1);
                sp.setAdapter(adapter);
                Functions.OverrideFonts(context, findViewById(android.R.id.content));
                ((EditText) findViewById(R.id.Startup_UserName)).setVisibility(View.GONE);
                sp.setVisibility(View.VISIBLE);
                try {
                    if (prefs.GetData("DefDispLogin") != null){
                        // Preselects the last user who logged in on this device; a name no longer
                        // in the list is ignored by the empty catch.
                        sp.setSelection(adapter.getPosition(prefs.GetData("DefDispLogin")));
                    }
                }catch (Exception e){
                }
            }else {
                UserParameter.CurrentUser.retreiveUser(prefs.GetData("AutoLogin"));
                Intent i = new Intent(StartUp.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        } else {
            if (s.equals("-2")) {
                (findViewById(R.id.Startup_Login_S)).setVisibility(View.VISIBLE);
                if (prefs.GetData("AutoLogin")==null || prefs.GetData("AutoLogin").equals("")) {
                    (((EditText) findViewById(R.id.Startup_UserName))).setVisibility(View.VISIBLE);
                    (findViewById(R.id.Startup_Spinner_UserName)).setVisibility(View.GONE);
                    Functions.OverrideFonts(context, findViewById(android.R.id.content));

                }else {
                    UserParameter.CurrentUser.retreiveUser(prefs.GetData("AutoLogin"));
                    Intent i = new Intent(StartUp.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }else if (!s.contains("-")) {
                UserParameter.CurrentUser.retreiveUser(SystemOptions.retreiveSystemOptions("Login-User"));
                Intent i = new Intent(StartUp.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }
    }
    private Context context;
    private String logstr;
    /**
     * Failed login attempts in this activity's lifetime; StartUp_Login leaves the screen on the
     * third failure.
     */
    private int CountLogin=0;
    public void StartUp_Login(View v) {
        CountLogin++;
        EditText t = (EditText) findViewById(R.id.Startup_UserName);
        EditText pass = (EditText) findViewById(R.id.Startup_Password);
        Spinner sp = (Spinner) findViewById(R.id.Startup_Spinner_UserName);
        String usrname = "";
        if (logstr.equals("-1")) usrname = sp.getSelectedItem().toString();
        else if (logstr.equals("-2")) usrname = t.getText().toString();
        String usrpass = pass.getText().toString();
        // An admin device passes this check even with an empty name.
        if (usrname.trim().isEmpty() && !Functions.IsAdmin(context)) {
            Functions.ScreenMessages(context,
                    Functions.NamebyIdName(context, "WrongLogin"), true);
            return;
        }
        // An empty id means the name and password did not match a user.
        String uid = Users.CheckUser(usrname, usrpass);
        if (uid.trim().equals("") && !Functions.IsAdmin(context)){
            // Only exactly the third failure calls onBackPressed; the first two, and any later
            // ones, show the wrong-login message.
            if (CountLogin!=3)
                Functions.ScreenMessages(context,
                    Functions.NamebyIdName(context, "WrongLogin"), true);
            else
                onBackPressed();
            return;
        }
        // Reached with an empty id only on an admin device, which is then logged in as user id 1.
        if (uid.trim().equals("")) uid = "1";
        // Both modes store the chosen name as the default spinner entry and the id as AutoLogin,
        // so checklogin skips this form on the next start.
        if (logstr.equals("-1")) {
            prefs.remove("DefDispLogin");
            prefs.SetData("DefDispLogin",usrname);
            prefs.remove("AutoLogin");
            prefs.SetData("AutoLogin",uid);
        }
        if (logstr.equals("-2")) {
            prefs.remove("DefDispLogin");
            prefs.SetData("DefDispLogin",usrname);
            prefs.remove("AutoLogin");
            prefs.SetData("AutoLogin",uid);
        }
        UserParameter.CurrentUser.retreiveUser(uid);
        StartSec();
    }

    /**
     * Builds the six fields in the column order SubmitInfo posts: device id, start date, last
     * date, name, contact, address. It then moves on to login straight away, without waiting for
     * the post.
     */
    public void Upload_Data_Login(View v) {
        try {
            String[] str = new String[6];
            Calendar cal = Calendar.getInstance();
            str[0] =Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            String hr,min,sec;
            // Time parts are not zero-padded, so 9:05:03 becomes "9:5:3" after the date.
            hr=cal.get(Calendar.HOUR_OF_DAY)+"";
            min=cal.get(Calendar.MINUTE)+"";
            sec=cal.get(Calendar.SECOND)+"";
            str[1]=Functions.GetCurrentDateString()+" "+hr+":"+min+":"+sec;
            // Start and last date get the same timestamp at registration.
            str[2]=Functions.GetCurrentDateString()+" "+hr+":"+min+":"+sec;
            str[3]=Name;
            str[4]=PhoneNumber;
            str[5]=Address;
            SubmitInfo(str);
            checklogin();
            Toast.makeText(context,Functions.NamebyIdName(context,"Welcome"),Toast.LENGTH_SHORT).show();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    // Sends the registration info; on failure the joined data is kept in prefs for a later retry
    private void SubmitInfo(final String[] str){
        // The HTTP post runs in doInBackground, off the UI thread; onPostExecute then writes the
        // outcome to prefs on the UI thread.
        AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String result="";
                try {
                    // The check keeps a retried array, whose name already carries the suffix, from
                    // getting it twice.
                    if (!str[3].contains(version.toString())) str[3] += "_" + version.toString();
                String[] cols = new String[]{"deviceid","startdate","lastdate","name","contact","address"};
                ContentValues cv = new ContentValues();
                for (int i = 0; i < cols.length; i++) {
                    cv.put(cols[i],str[i]);
                }
                    // Any failure leaves result empty, which counts as not sent.
                    result = new JSONParserA().makeHttpRequest(WebServerIP+"/webtransfer/regAppInfo.php", "POST", cv);
                }catch (Exception e){}
                // Only the exact server reply "Done", after trimming, counts as success.
                if (result.trim().equals("Done")){
                    return result;
                }else {
                    // Joins the fields with "|" and drops the trailing one, e.g. {a,b,c,d,e,f}
                    // becomes "a|b|c|d|e|f", the form onCreate splits for the retry.
                    String toSend= "";
                    for (int i = 0; i < str.length; i++) {
                        toSend += str[i] + "|";
                    }
                    if (!toSend.equals("")) toSend = toSend.substring(0,toSend.length()-1);
                    return toSend;
                }
            }
            @Override
            protected void onPostExecute(String m) {
                // An empty or null result leaves FirstDataLoaded as it was.
                if (m!=null && !m.equals(""))
                if (m.trim().equals("Done")){
                    prefs.remove("FirstDataLoaded");
                    prefs.SetData("FirstDataLoaded","Yes");
                } else {
                    prefs.remove("FirstDataLoaded");
                    prefs.SetData("FirstDataLoaded",m);
                }
            }
        };
        task.execute(str);
    }
    private void StartSec() {
        // Opens MainActivity after a one-second delay on the UI thread, then finishes this screen
        // so back does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(StartUp.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        }, 1000);
    }
    /**
     * Registration page index: 0 name, 1 country, 2 phone; next3 raises it to 3 while data is
     * sent.
     */
    private int Position=0;
    public void backBtns(View v){
        // On the name page, back closes the database and any open socket and ends the process; on
        // later pages it shows the previous page.
        switch (Position){
            case 0:
            {
                datasource.close();
                if (AndVars.DSocket !=null){
                    AndVars.DSocket.CloseSocket(true);
                    AndVars.DSocket=null;
                }
                Log.i("onBackPressed","Closed");
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
                Thread.currentThread().interrupt();
                super.onBackPressed();
            }
            break;
            case 1:
                findViewById(R.id.Startup_Load_Name).setVisibility(View.VISIBLE);
                findViewById(R.id.Startup_Load_Address).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.Startup_Load_Address).setVisibility(View.VISIBLE);
                findViewById(R.id.Startup_Load_Phone).setVisibility(View.GONE);
                break;
        }
        // Decremented after every case, keeping Position in step with the page now shown.
        Position--;
    }
    private String Name,Address,PhoneNumber;
    public void next1(View v){
        EditText t = (EditText) findViewById(R.id.Startup_IUsr_Name);
        // A name of only spaces is cleared and rejected.
        if (t.getText().toString().trim().equals("")){
            t.setText("");
            Functions.ScreenMessages(context,Functions.NamebyIdName(context,"EnterName"),true);
        }else {
            // Fills the country spinner before the country page is shown.
            fillCountries();
            Name=t.getText().toString();
            findViewById(R.id.Startup_Load_Name).setVisibility(View.GONE);
            findViewById(R.id.Startup_Load_Address).setVisibility(View.VISIBLE);
            Position++;
        }
    }
    public void next2(View v){
        Spinner sp = (Spinner) findViewById(R.id.Startup_IUsr_Address);
        // The spinner always has a selection from fillCountries, so no empty check is made here.
        Address=sp.getSelectedItem().toString();
        findViewById(R.id.Startup_Load_Address).setVisibility(View.GONE);
        findViewById(R.id.Startup_Load_Phone).setVisibility(View.VISIBLE);
        findViewById(R.id.Startup_IUsr_Phone).requestFocus();
        Position++;
    }
    public void next3(View v) throws InterruptedException {
        EditText t = (EditText) findViewById(R.id.Startup_IUsr_Phone);
        if (t.getText().toString().trim().equals("")){
            Functions.ScreenMessages(context,Functions.NamebyIdName(context,"EnterPhoneNumber"),true);
        } else {
            PhoneNumber=t.getText().toString();
            // Set to 3 before the loading view shows; backBtns has no case for 3.
            Position++;
            (findViewById(R.id.Startup_Load_Phone)).setVisibility(View.GONE);
            (findViewById(R.id.Startup_IUsr_Loading)).setVisibility(View.VISIBLE);
            // A one-shot timer with a 1 ms delay; it cancels itself on its first run so its thread
            // ends.
            final java.util.Timer timer = new java.util.Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // the login views and the welcome toast belong to the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Upload_Data_Login(null);
                        }
                    });
                }
            }, 1);
        }
    }
    /**
     * Collects each non-empty country name, in the current default language, once, from every
     * available locale, then sorts them ignoring case.
     */
    void fillCountries(){
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry(Locale.getDefault());
            if (country.length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        // When the default locale string contains "ar", this name is added to the list and
        // preselected.
        if (Locale.getDefault().toString().contains("ar")){
            countries.add("فلسطين");
        }

        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        Spinner country = (Spinner) findViewById(R.id.Startup_IUsr_Address);
        country.setAdapter(new ArrayAdapter(this, R.layout.my_custom_dropdown, countries));
        if (Locale.getDefault().toString().contains("ar")){
            country.setSelection(countries.indexOf("فلسطين"));
        }else {
            // Otherwise the English name "Palestine" is preselected, as produced by the locale
            // list.
            country.setSelection(countries.indexOf("Palestine"));
        }
    }
}
