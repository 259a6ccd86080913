package ps.itqan.androidphpdisny.Global;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.R;

/**
 * Static helpers shared by every screen: lenient parsing, number and date text, messages, fonts,
 * network checks and permissions.
 */
public class Functions
{
    /** Request code of the permission request made by CheckPermissions. */
    public static final int PERMISSIONS_REQUEST = 1999;
    private static final String DateOnlyFormat = "yyyy-MM-dd";
    private static final String FontPath = "fonts/m05.ttf";
    private static Typeface AppFont;
    private static boolean FontLoaded;

    // ---------------------------------------------------------------- parsing

    /**
     * Returns 0 for null, empty or unparsable text; never throws.
     */
    public static double DoubleTryParse(String s)
    {
        if (s == null)
            return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double TryParseDouble(String s)
    {
        return DoubleTryParse(s);
    }

    /**
     * Returns 0 for null, empty or unparsable text (a decimal such as "2.5" is not an integer
     * and gives 0 too); never throws.
     */
    public static int IntegerTryParse(String s)
    {
        if (s == null)
            return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int TryParseInteger(String s)
    {
        return IntegerTryParse(s);
    }

    // ---------------------------------------------------------------- number text

    /**
     * Fixed number of decimals, dot separator, Western digits and no grouping: 10 with 2 gives
     * "10.00", whatever the device locale.
     */
    public static String DoubleFormat(double value, int decimals)
    {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    /**
     * Half-up rounding: 12.345 with 2 gives 12.35.
     */
    public static double RoundNumber(double value, int decimals)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Half-up rounding as plain text, never in E-notation: 12345678.91 with 1 gives
     * "12345678.9".
     */
    public static String RoundNumberLargeNumberE(double value, int decimals)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return String.valueOf(value);
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Balance text: the absolute value with two decimals, a space and the sign, e.g. -150 gives
     * "150.00 -". Readers cut the last two characters off and apply the sign themselves.
     */
    public static String TotalFormat(double value)
    {
        return DoubleFormat(Math.abs(value), 2) + " " + (value < 0 ? "-" : "+");
    }

    /**
     * At most two decimals, trailing zeros dropped: 12.5 gives "12.5", 10.0 gives "10".
     */
    public static String formatDouble(double value)
    {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * The amount to pay, rounded half-up to whole cents.
     */
    public static double roundmetopay(double amount)
    {
        return RoundNumber(amount, 2);
    }

    // ---------------------------------------------------------------- text

    /**
     * Maps Arabic-Indic (٠-٩) and Eastern Arabic (۰-۹) digits to ASCII digits. Other characters
     * stay as they are.
     */
    public static String ArrabicNumbersProblem(String s)
    {
        if (s == null)
            return null;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '\u0660' && c <= '\u0669')
                c = (char) ('0' + (c - '\u0660'));
            else if (c >= '\u06F0' && c <= '\u06F9')
                c = (char) ('0' + (c - '\u06F0'));
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Prepares one search word for a LIKE pattern: digits become ASCII, and the letters that are
     * commonly typed for one another (alef forms, ta marbuta / ha, ya / alef maqsura) become the
     * single-character wildcard "_", so any of the forms matches the stored text.
     */
    public static String StringChange(String word)
    {
        if (word == null)
            return "";
        String s = ArrabicNumbersProblem(word);
        return s.replaceAll("[اأإآ]", "_")
                .replaceAll("[ةه]", "_")
                .replaceAll("[يى]", "_");
    }

    /**
     * Returns the phone number with digits made ASCII and spaces, dashes and brackets removed,
     * or "" when the text needs no change.
     */
    public static String validateTelNum(String s)
    {
        if (s == null)
            return "";
        String v = ArrabicNumbersProblem(s).replaceAll("[\\s\\-()]", "");
        return v.equals(s) ? "" : v;
    }

    /**
     * Looks a string resource up by its name. A name that is not a string resource gives the
     * name itself.
     */
    public static String NamebyIdName(Context context, String name)
    {
        if (name == null)
            return "";
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0)
            return name;
        return context.getString(id);
    }

    // ---------------------------------------------------------------- dates

    /** Now, as a java.sql.Date carrying date and time. */
    public static java.sql.Date DateTimeNowDate()
    {
        return new java.sql.Date(System.currentTimeMillis());
    }

    /** Today at midnight. */
    public static java.sql.Date DateOnlyNow()
    {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(c.getTimeInMillis());
    }

    /**
     * Parses "yyyy-MM-dd" (anything after the date, such as a time, is ignored). Text that is
     * not a date throws IllegalArgumentException.
     */
    public static java.sql.Date DateFromString(String s)
    {
        return new java.sql.Date(DateFromStringUtilDate(s).getTime());
    }

    public static java.util.Date DateFromStringUtilDate(String s)
    {
        try {
            return new SimpleDateFormat(DateOnlyFormat, Locale.US).parse(ArrabicNumbersProblem(s).trim());
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException("Not a date: " + s, e);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" (AndVars.DateTimeFormat), as dates are stored. */
    public static String DateTimetoString(java.util.Date d)
    {
        return new SimpleDateFormat(AndVars.DateTimeFormat, Locale.US).format(d);
    }

    /** "yyyy-MM-dd", which DateFromString reads back. */
    public static String DateOnlytoString(java.util.Date d)
    {
        return new SimpleDateFormat(DateOnlyFormat, Locale.US).format(d);
    }

    /**
     * Adds the signed number of days to the date: -1 gives the day before.
     */
    public static java.sql.Date SubtractFromDate(java.util.Date d, int days)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new java.sql.Date(c.getTimeInMillis());
    }

    /** Today as "yyyy-MM-dd". */
    public static String DateNow()
    {
        return DateOnlytoString(new java.util.Date());
    }

    /** Today as "yyyy-MM-dd". */
    public static String GetCurrentDateString()
    {
        return DateNow();
    }

    /** Now as "yyyy-MM-dd hh:mm AM". */
    public static String DateTimeNow_AM_PM()
    {
        return new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(new java.util.Date());
    }

    /**
     * Now as "hh:mm a" in the device language; callers pass it through ArrabicNumbersProblem.
     */
    public static String TimeOnlyNow_AM_PM()
    {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new java.util.Date());
    }

    /**
     * Whole calendar days from the first date to the second (negative when the second is
     * earlier).
     */
    public static long daysBetween(java.util.Date from, java.util.Date to)
    {
        return Math.round((startOfDay(to) - startOfDay(from)) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Days from date to today as text; both start with "yyyy-MM-dd".
     */
    public static String NumOfDays(String today, String date)
    {
        return String.valueOf(daysBetween(DateFromStringUtilDate(date), DateFromStringUtilDate(today)));
    }

    private static long startOfDay(java.util.Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The password of the day: today's date as "ddMMyy" read backwards, so 2024-03-07
     * ("070324") gives "423070".
     */
    public static String GetDayPass()
    {
        String s = new SimpleDateFormat("ddMMyy", Locale.US).format(new java.util.Date());
        return new StringBuilder(s).reverse().toString();
    }

    // ---------------------------------------------------------------- messages and views

    /**
     * A toast, posted to the main thread so it may be called from any thread. Errors stay longer
     * than notices.
     */
    public static void ScreenMessages(final Context context, final String msg, final boolean isError)
    {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg == null ? "" : msg,
                        isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
            show.run();
        else
            new Handler(Looper.getMainLooper()).post(show);
    }

    /** The notice shown after a send or a save. */
    public static void DoneWorking(Context context, String msg, boolean isError)
    {
        ScreenMessages(context, msg, isError);
    }

    /** A short notice at the bottom of the screen. */
    public static void SnackBar(final Context context, final String msg)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                t.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
                t.show();
            }
        });
    }

    /**
     * Builds, without showing it, a dialog with the text box dialog_txt_Quantity and the button
     * dialog_Done; the caller sets the click listener and shows it.
     */
    public static Dialog InputMessages(Activity activity, String title)
    {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_textbox);
        TextView txt = (TextView) dialog.findViewById(R.id.dialog_txt_Quantity);
        if (txt != null)
            txt.setHint(title);
        OverrideFonts(activity, dialog.getWindow().getDecorView());
        return dialog;
    }

    public static void HideKeyboard(Context context, View focused)
    {
        if (focused == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    private static Typeface AppTypeface(Context context)
    {
        if (!FontLoaded) {
            FontLoaded = true;
            try {
                AppFont = Typeface.createFromAsset(context.getAssets(), FontPath);
            } catch (RuntimeException e) {
                AppFont = null;
            }
        }
        return AppFont;
    }

    /** Applies the app font to every text view under root. */
    public static void OverrideFonts(Context context, View root)
    {
        OverrideFonts(context, root, 0);
    }

    /** Applies the app font, and the text size in sp when it is above 0, under root. */
    public static void OverrideFonts(Context context, View root, int textSizeSp)
    {
        if (root == null)
            return;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++)
                OverrideFonts(context, group.getChildAt(i), textSizeSp);
        } else if (root instanceof TextView) {
            TextFonts(context, root, textSizeSp);
        }
    }

    /** Sets the app font, and the text size in sp when it is above 0, on one text view. */
    public static void TextFonts(Context context, View v, int textSizeSp)
    {
        if (!(v instanceof TextView))
            return;
        TextView tv = (TextView) v;
        Typeface font = AppTypeface(context);
        if (font != null)
            tv.setTypeface(font, tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle());
        if (textSizeSp > 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    /**
     * Shares a file through the app's FileProvider: mode 0 lets the user pick any app, any
     * other mode sends it to WhatsApp.
     */
    public static void ShareFile(Context context, File file, int mode)
    {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/octet-stream");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (mode == 0) {
                Intent chooser = Intent.createChooser(intent, file.getName());
                if (!(context instanceof Activity))
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            } else {
                intent.setPackage("com.whatsapp");
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ScreenMessages(context, e.getMessage(), true);
        }
    }

    // ---------------------------------------------------------------- network

    /** True when a network is connected; shows nothing. */
    public static boolean CheckConnection(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network offers the internet (as the system has checked it, where
     * the system reports that).
     */
    public static boolean isInternetAccessible(Context context)
    {
        if (!CheckConnection(context))
            return false;
        if (Build.VERSION.SDK_INT < 23)
            return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isWifiEnabled(Context context)
    {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    /**
     * The Wi-Fi (wlan0) hardware address as "AA:BB:CC:DD:EE:FF", or "" when there is none.
     */
    public static String getMacAddr()
    {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] mac = nif.getHardwareAddress();
                if (mac == null)
                    return "";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac)
                    sb.append(String.format(Locale.US, "%02X:", b));
                if (sb.length() > 0)
                    sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    // ---------------------------------------------------------------- permissions

    /**
     * Asks for the camera permission, and for storage on systems before Android 10. When all are
     * already granted, onGranted (if any) runs at once; otherwise the request is shown and the
     * user repeats the action after granting.
     */
    public static void CheckPermissions(Context context, Callable<Void> onGranted)
    {
        ArrayList<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < 29) {
            perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String p : perms)
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                missing.add(p);
        if (missing.isEmpty()) {
            if (onGranted != null) {
                try {
                    onGranted.call();
                } catch (Exception e) {
                    ScreenMessages(context, e.getMessage(), true);
                }
            }
        } else if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    // ---------------------------------------------------------------- users and modes

    /**
     * True only when a user has logged in (CurrentUser was read from the Users table) and that
     * user's role (UserTen) is "Admin". The CurrentUser that exists before login is not read from
     * the table, so this is false then.
     */
    public static boolean IsAdmin(Context context)
    {
        Users user = UserParameter.CurrentUser;
        return user != null && user.UserString != null && "Admin".equalsIgnoreCase(user.UserTen);
    }

    private static final String VersionKey = "Version";
    public static final String LinkedVersion = "C#Linked";

    /** Stores the mode in the "Preff" preferences ("C#Linked" once linked to the server). */
    public static void setVersion(Context context, String version)
    {
        new SharedPref(context, "Preff", Context.MODE_PRIVATE).SetData(VersionKey, version);
    }

    /** True until the app has been linked to the desktop server. */
    public static boolean isDefaultVersion(Context context)
    {
        return !LinkedVersion.equals(new SharedPref(context, "Preff", Context.MODE_PRIVATE).GetData(VersionKey));
    }

    // ---------------------------------------------------------------- payload

    /**
     * Inflates gzip data held one byte per character (as MyBase64.decode1 returns it) and reads
     * it as UTF-8. Data that is not gzip gives "".
     */
    public static String Unzip(String s)
    {
        if (s == null)
            return "";
        try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
