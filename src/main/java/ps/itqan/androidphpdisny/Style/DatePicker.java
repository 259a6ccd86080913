/*
 * Shows a custom day/month/year picker dialog and writes the chosen date back into a TextView. The
 * constructor displays the dialog at once and sets up three fading TextSwitchers, using this class
 * as their view factory. It seeds a Calendar from the TextView's text and then from the static
 * year/month/day overrides. The plus and minus buttons roll single Calendar fields and call
 * update() to refresh the switchers. Confirm formats the Calendar through Functions and puts the
 * result in the TextView.
 */
package ps.itqan.androidphpdisny.Style;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Date;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class DatePicker implements ViewSwitcher.ViewFactory {
    private TextSwitcher mSwitcher1;
    private TextSwitcher mSwitcher2;
    private TextSwitcher mSwitcher3;
    Dialog dialog;
    Calendar cal;

    public static int hwID=0;
    /**
     * 1819710 is the "no override" value checked in the constructor; these statics are shared by
     * every picker until a caller changes them.
     */
    public static int year=1819710;
    public static int month=1819710;
    public static int day=1819710;
    public static int change=0;
    Context context;

    /**
     * Shows the Calendar's day, its 0-based month as a 1-based string via sort, and its year.
     */
    public void update(){
        mSwitcher1.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        mSwitcher2.setText(sort(cal.get(Calendar.MONTH)));
        mSwitcher3.setText(String.valueOf(cal.get(Calendar.YEAR)));
    }

    /**
     * Set only when sort sees month 0 or 11; read only by the tmp == 12 branch, which picks the
     * roll direction.
     */
    int prevMnth;

    /**
     * Maps a 0-based month to its 1-based text, e.g. 0 gives "1" and 11 gives "12"; for 12 it
     * rolls the month backward if the last recorded month was 0 (otherwise forward), redraws, and
     * returns null, as it does for any value outside 0 to 12.
     */
    private CharSequence sort(int tmp) {
        String Mnth = null;
        if(tmp==0){
            Mnth="1";
            prevMnth= tmp;
        }
        if(tmp==1){
            Mnth="2";
        }
        if(tmp==2){
            Mnth="3";
        }
        if(tmp==3){
            Mnth="4";
        }
        if(tmp==4){
            Mnth="5";
        }
        if(tmp==5){
            Mnth="6";
        }
        if(tmp==6){
            Mnth="7";
        }
        if(tmp==7){
            Mnth="8";
        }
        if(tmp==8){
            Mnth="9";
        }
        if(tmp==9){
            Mnth="10";
        }
        if(tmp==10){
            Mnth="11";
        }
        if(tmp==11){
            Mnth="12";
            prevMnth= tmp;
        }
        if(tmp==12){
            if(prevMnth==0) cal.roll(Calendar.MONTH,-1);
            else cal.roll(Calendar.MONTH,1);
            update();
        }
        return Mnth;
    }

    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        t.setTextSize(30);
        return t;
    }
    public DatePicker(final Context context,final TextView txt){
        this.context=context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_date_picker);
        dialog.show();

        mSwitcher1 = (TextSwitcher)dialog.findViewById(R.id.day);
        mSwitcher1.setFactory(this);
        mSwitcher2 = (TextSwitcher)dialog.findViewById(R.id.month);
        mSwitcher2.setFactory(this);
        mSwitcher3 = (TextSwitcher)dialog.findViewById(R.id.year);
        mSwitcher3.setFactory(this);

        Animation in = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(context,
                android.R.anim.fade_out);

        mSwitcher1.setInAnimation(in);
        mSwitcher1.setOutAnimation(out);
        mSwitcher2.setInAnimation(in);
        mSwitcher2.setOutAnimation(out);
        mSwitcher3.setInAnimation(in);
        mSwitcher3.setOutAnimation(out);

        Button confirm = (Button) dialog.findViewById(R.id.confirm);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        cal = Calendar.getInstance();
        // Unparseable text is ignored, leaving the current date; a null or empty txt skips
        // parsing.
        try {
            if(txt!=null && !txt.getText().toString().isEmpty())
                cal.setTime(Functions.DateFromStringUtilDate(txt.getText().toString()));
        }catch (Exception e)
        {

        }

        // The overrides are applied after parsing, so they win over the text; e.g. month = 0
        // forces January whatever txt held.
        if(year!= 1819710)
            cal.set(Calendar.YEAR,year);
        if(month!= 1819710)
            cal.set(Calendar.MONTH,month);
        if(day!= 1819710)
            cal.set(Calendar.DAY_OF_MONTH,day);

        //-------------------------------setting widgets-------------------------------------------
        ImageButton dayPlus = (ImageButton) dialog.findViewById(R.id.dayP);
        ImageButton dayMinus = (ImageButton) dialog.findViewById(R.id.dayM);
        ImageButton monthPlus = (ImageButton) dialog.findViewById(R.id.monthP);
        ImageButton monthMinus = (ImageButton) dialog.findViewById(R.id.monthM);
        ImageButton yearPlus = (ImageButton) dialog.findViewById(R.id.yearP);
        ImageButton yearMinus = (ImageButton) dialog.findViewById(R.id.yearM);

        //-----------------------------------on click-----------------------------------------------
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Converts to java.sql.Date before handing the value to
                // Functions.DateTimetoString, and writes that same string to txt.
                Date dt=cal.getTime();
                java.sql.Date sqlDate = new java.sql.Date(dt.getTime());
                Log.i("datttttt", Functions.DateTimetoString(sqlDate));
                txt.setText(Functions.DateTimetoString(sqlDate));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Day buttons roll the day of the year
        dayPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rolling keeps the year fixed, so 31 December plus one becomes 1 January of the
                // same year.
                cal.roll(Calendar.DAY_OF_YEAR,1);
                update();
            }
        });
        dayMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.roll(Calendar.DAY_OF_YEAR,-1);
                update();
            }
        });
        monthPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A month roll keeps the year and clamps the day; e.g. 31 January plus one becomes
                // 28 or 29 February.
                cal.roll(Calendar.MONTH,1);
                update();
            }
        });
        monthMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.roll(Calendar.MONTH,-1);
                update();
            }
        });
        yearPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A year roll clamps 29 February to the 28th when the target year is not a leap
                // year.
                cal.roll(Calendar.YEAR,1);
                update();
            }
        });
        yearMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cal.roll(Calendar.YEAR,-1);
                update();
            }
        });
        // Draws the seeded date once so the switchers are filled before the first click.
        update();

    }

    /**
     * Re-shows the same dialog after a dismiss; the constructor has already shown it once.
     */
    public void ShowDialog()
    {
        dialog.show();
    }

    public void DismissDialog()
    {
        dialog.dismiss();
    }
}
