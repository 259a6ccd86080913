/*
 * Provides static helpers that briefly change a view's look and then restore it through
 * Handler.postDelayed, plus a spinner adapter with custom colours and fonts. Each helper creates a
 * Handler on the calling thread's Looper, so it must be called from a thread that has one,
 * normally the UI thread. Nothing cancels a pending restore, so a second call within the delay
 * window is followed by both restores.
 */
package ps.itqan.androidphpdisny.Style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Styling {
    /**
     * Shows the given drawable, or the highlight drawable if none is given, for 1 second, then
     * clears the background; if the resource lookup fails, drawable stays null and the view is
     * cleared at once.
     */
    public static void ViewHighLight(final View view, Drawable drawable) {
        if(drawable==null)
            try {
                drawable=view.getContext().getResources().getDrawable(R.drawable.highlight);
            }catch (Exception e){}
        view.setBackground(drawable);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackground(null);
            }
        }, 1000);
    }

    /**
     * Same as ViewHighLight, except mycolor is a resource id applied after 1 second, not a colour
     * value.
     */
    public static void ViewHighLight1(final View view, Drawable drawable,final int mycolor) {
        if(drawable==null)
            try {
                drawable=view.getContext().getResources().getDrawable(R.drawable.highlight);
            }catch (Exception e){}
        view.setBackground(drawable);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(mycolor);
            }
        }, 1000);
    }

    /**
     * Turns the field gray for 2 seconds, then restores the rounded-corner background drawable.
     */
    public static void EditTextBackColor(final EditText edt) {
        edt.setBackgroundColor(Color.GRAY);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                edt.setBackgroundResource(R.drawable.edittext_rounded_corners);
            }
        }, 2000);
    }

    /**
     * Turns the view gray for 6 seconds, then sets the R.color.CXX resource.
     */
    public static void ViewBackColor(final View view) {
        view.setBackgroundColor(Color.GRAY);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(R.color.CXX);
            }
        }, 6000);
    }

    /**
     * fromColor is a colour value, while ToColor is a resource id passed to setBackgroundResource
     * after 2 seconds.
     */
    public static void ViewBackColor(final View view, int fromColor,final int ToColor) {
        view.setBackgroundColor(fromColor);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundResource(ToColor);
            }
        }, 2000);
    }

    /**
     * Turns the field gray for 2 seconds, then makes its background transparent (colour 0), not a
     * drawable.
     */
    public static void EditTextBackColor1(final EditText edt) {
        edt.setBackgroundColor(Color.GRAY);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                edt.setBackgroundColor(0);
            }
        }, 2000);
    }

    public static void ImageClicked(final ImageView img) {
        // Tints the image with semi-transparent black as press feedback for 300 ms; the filter is
        // set on the drawable, so anything sharing that drawable is tinted too.
        img.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        img.invalidate();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                img.getDrawable().clearColorFilter();
                img.invalidate();
            }
        }, 300);
    }

    /**
     * Draws the closed spinner text in forecolor (white, or black when colr is 2) and the dropdown
     * rows in textcolor (black).
     */
    public static class MySpinnerAdapter extends ArrayAdapter<String> {

        public int forecolor=0xFFFFFFFF;
        public int textcolor=Color.BLACK;

        public MySpinnerAdapter(Context context, int textViewResourceId,
                                List<String> objects, int colr) {
            super(context, textViewResourceId, objects);
            if(colr==2) {
                forecolor = 0xFF000000;
            }
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The layout passed as textViewResourceId must have a TextView root, or this cast
            // fails; the font is then applied at size 18.
            TextView v = (TextView) super.getView(position, convertView, parent);
            v.setTextColor(forecolor);
            v.setBackground(null);
            v.setText(v.getText().toString());
            Functions.TextFonts(getContext(), v, 18);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            TextView v = (TextView) super.getDropDownView(position, convertView,
                    parent);
            v.setTextColor(textcolor);
            v.setText(v.getText().toString());
            Functions.TextFonts(getContext(), v, 18);
            return v;
        }

        /**
         * ArrayAdapter fills each row's text from getItem, so the stripping also changes what is
         * displayed; substring(1) removes exactly one character, so SEPAMB is expected to be one
         * character long.
         */
        @Override
        public String getItem(int position) {
            String t=super.getItem(position);
            // Strip the leading separator marker, except for price-list entries
            if(!t.startsWith("قائمة الأسعار") && t.startsWith(AndVars.SEPAMB))
                return t.substring(1);
            return t;
        }
    }
}
