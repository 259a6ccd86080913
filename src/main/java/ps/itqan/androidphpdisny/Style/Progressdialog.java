/*
 * Builds a ProgressDialog in one of two styles and exposes show and dismiss for it. The dialog
 * lives in a static field, so constructing another instance replaces it, and show or dismiss on
 * any instance acts on the one built last.
 */
package ps.itqan.androidphpdisny.Style;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import ps.itqan.androidphpdisny.R;

public class Progressdialog {
    public static ProgressDialog pd1;

    public Progressdialog(Context context, final String title, final String message,boolean cancelable)
    {
        pd1=new ProgressDialog(context);


        // When cancelable is true, the dialog cannot be cancelled and shows a horizontal bar from
        // 0 to 100 with the plain message; the title is not used.
        if(cancelable) {
            pd1.setCancelable(false);
            pd1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd1.setMessage(message);
            pd1.setProgress(0);
            pd1.setMax(100);
        }
        else {
            // In the other style, the dialog can be cancelled; the title is drawn at 1.3x and the
            // message at 1.5x, both in black, and empty strings are left unset.
            pd1.setCancelable(true);
            SpannableString titleSpan = new SpannableString(title);
            titleSpan.setSpan(new RelativeSizeSpan(1.3f), 0, titleSpan.length(), 0);
            titleSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, titleSpan.length(), 0);
            SpannableString ss1 = new SpannableString(message);
            ss1.setSpan(new RelativeSizeSpan(1.5f), 0, ss1.length(), 0);

            ss1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, ss1.length(), 0);
            if (!message.equals(""))
                pd1.setMessage(ss1);
            if (!title.equals(""))
                pd1.setTitle(titleSpan);
        }
    }
    public void show()
    {
        // The icon is set at show time, so it applies in both styles.
        pd1.setIcon(R.drawable.tick);
        pd1.show();
    }
    public void dismiss()
    {
        pd1.dismiss();
    }
}
