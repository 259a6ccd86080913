/*
 * Shows a dialog listing an item's serial numbers as checkboxes. Serials marked as used are hidden
 * unless they are among those already chosen, and chosen ones start checked. A search field
 * filters the boxes by substring. Done copies the checked serials into the caller's text view, one
 * per line, and writes their count into the caller's quantity field. The boxes are built in an
 * AsyncTask and added to the list through posts to the UI thread.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class ItemSerialsForm {

    private LinearLayout ScrollLayout;
    private Context context;

    public ItemSerialsForm() {
    }

    public ItemSerialsForm(Context context, final ArrayList<String> listSerials, final TextView txt_ItemSerials, final EditText txt_Quantity, final ArrayList<String> choosedSerials, ArrayList<String> usedSerials)  {
        final Context con = this.context = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_itemserialsform);
        // The dialog is shown before the copied attributes are applied, so the window ends up full
        // width with wrapped height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

        dialog.show();

        // The button found by the dialog_Done id; its click writes the selection back to the
        // caller.
        final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_Done);
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                // Must be assigned before any inflateLayoutInScroll call, since that method posts
                // onto this layout.
                ScrollLayout = (LinearLayout) dialog.findViewById(R.id.dialog_SerialsLayout);

                // Without a prior selection, used serials are hidden and every other serial is
                // shown unchecked.
                if (choosedSerials == null) {
                    for (int i = 0; i < listSerials.size(); i++) {
                        if (usedSerials.contains(listSerials.get(i))) {
                            //Hide
                            inflateLayoutInScroll(listSerials.get(i), false, View.GONE);
                        } else {
                            //Show
                            inflateLayoutInScroll(listSerials.get(i), false, View.VISIBLE);

                        }
                    }
                } else {
                    // With a prior selection, chosen serials are shown checked even if marked
                    // used. For example, list [S1,S2,S3] with used [S1,S2] and chosen [S2] hides
                    // S1, shows S2 checked and shows S3 unchecked.
                    for (int i = 0; i < listSerials.size(); i++) {
                        if (choosedSerials.contains(listSerials.get(i))) {
                            //Check and show
                            inflateLayoutInScroll(listSerials.get(i), true, View.VISIBLE);
                        } else {
                            //Check if found orginally
                            if (usedSerials.contains(listSerials.get(i))) {
                                //Hide
                                inflateLayoutInScroll(listSerials.get(i), false, View.GONE);
                            } else {
                                //Show
                                inflateLayoutInScroll(listSerials.get(i), false, View.VISIBLE);
                            }

                        }
                    }
                }

                ((EditText) dialog.findViewById(R.id.dialog_txt_SerialSrch)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String key = arg0.toString();
                        for (int i = 0; i < listSerials.size(); i++) {
                            // The filter is a case-sensitive substring match. Checkbox i matches
                            // listSerials index i because one box is added per serial in list
                            // order. Serials hidden as used stay hidden, and an empty key shows
                            // all the others.
                            if (listSerials.get(i).contains(key)
                                    && !(usedSerials.contains(listSerials.get(i))
                                    && (choosedSerials == null || !choosedSerials.contains(listSerials.get(i))))) {
                                ((CheckBox) ScrollLayout.getChildAt(i)).setVisibility(View.VISIBLE);
                            } else {
                                ((CheckBox) ScrollLayout.getChildAt(i)).setVisibility(View.GONE);
                            }
                        }
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // The keyboard is set to hidden after the dialog is closed.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                        String txt = "";
                        int count = 0;

                        // Hidden boxes are read too, so a checked serial hidden by the search
                        // filter still counts.
                        for (int i = 0; i < ScrollLayout.getChildCount(); i++) {
                            CheckBox removebox = (CheckBox) ScrollLayout.getChildAt(i);
                            if (removebox.isChecked()) {
                                txt += removebox.getText().toString() + "\n";
                                count += 1;
                            }
                        }
                        // The quantity is the checked count with ".0" appended, e.g. three checked
                        // give "3.0" and none gives "0.0".
                        txt_Quantity.setText(count + ".0");
                        if (!txt.equals("")) {
                            // The trailing newline is removed, so the serials are separated by
                            // line breaks with none at the end.
                            txt_ItemSerials.setText(txt.substring(0, txt.length() - 1));
                            txt_ItemSerials.setVisibility(View.VISIBLE);
                        } else {
                            txt_ItemSerials.setVisibility(View.GONE);
                        }
                    }
                });
                Functions.OverrideFonts(con, (View) btnCancel.getParent());
                return null;
            }
        };
        task.execute();
    }

    /**
     * Builds one checkbox with white text at font size 18, the given checked state and the given
     * visibility. The add is posted to ScrollLayout, so boxes appear in call order on the UI
     * thread.
     */
    private void inflateLayoutInScroll(String name, boolean isChecked, int ViewMode) {
        final CheckBox chk = new CheckBox(this.context) ;
        chk.setText(name);
        chk.setTextColor(Color.WHITE);
        chk.setChecked(isChecked);
        chk.setVisibility(ViewMode);

        Functions.TextFonts(this.context,chk, 18);

        ScrollLayout.post(new Runnable() {
            @Override
            public void run() {
                ScrollLayout.addView(chk);
            }
        });
    }
}
