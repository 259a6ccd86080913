/*
 * Handles a tap on an item picture tile in ItemByPicture: it takes the tile's ViewHolder from the
 * view tag and stores it on the form, then follows one of three paths set by form flags. Those
 * paths are an item details dialog, a preview dialog for editing quantity, price, bonus and unit,
 * or a direct one-unit add. The preview dialog's nested listeners all feed the form's addQuantity
 * and share this listener's price and priceStr fields. They also read form.viewHolder when they
 * fire, not when the dialog was built, so whichever tile was tapped last is the one they act on.
 */
package ps.itqan.androidphpdisny.items.ItemPicLoader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Classes.ItemUnitEquivalent;
import ps.itqan.androidphpdisny.Classes.Items;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.items.Dialog_Item_Image_Choose;
import ps.itqan.androidphpdisny.items.dialog_Item_Details;

public class CenterImagelistener implements View.OnClickListener{
    ItemByPicture form;
    public CenterImagelistener(Context form) {
        // The cast throws ClassCastException for any Context that is not an ItemByPicture, so this
        // listener can only be attached inside that activity.
        this.form = (ItemByPicture) form;
    }

    @Override
    public void onClick(View v) {
        // The tapped view's tag must hold a ViewHolder, or this cast fails; storing it on the form
        // makes it the current item for every branch and nested listener below.
        form.viewHolder = (ViewHolder) v.getTag();
        if (form.ShowItemDetails) {
            form.counter = 0;
            form.clickedImg = form.viewHolder.img1;
            // In details mode the dialog's add button calls form.dialog_AddOneItem and its cancel
            // button calls form.dialog_MinOneItem.
            dialog_Item_Details dialog_Item_details=new dialog_Item_Details(form,form.viewHolder.ItemId);
            dialog_Item_details.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form.dialog_AddOneItem(v);
                }
            });
            dialog_Item_details.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form.dialog_MinOneItem(v);
                }
            });


        } else if (form.ImgPreview) {
            // Each preview tap builds a new dialog and replaces form.ImgInfo, so the hide button
            // and the fling handler dismiss only the latest one.
            form.ImgInfo = new Dialog(form);
            form.ImgInfo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            form.ImgInfo.setCancelable(true);
            form.ImgInfo.setContentView(R.layout.items_images_chooser_info);
            form.ImgInfo.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ImageView img = (ImageView) form.ImgInfo.findViewById(R.id.InfoDialogImg);
            TextView txt = (TextView) form.ImgInfo.findViewById(R.id.InfoDialogTxt);
            Button btn = (Button) form.ImgInfo.findViewById(R.id.InfoDialogHideBtn);
            ImageButton inc = (ImageButton) form.ImgInfo.findViewById(R.id.InfoDialogInc);
            ImageButton dec = (ImageButton) form.ImgInfo.findViewById(R.id.InfoDialogDec);

            final TextView Qnt = (TextView) form.ImgInfo.findViewById(R.id.InfoDialogQnt);


            // Captured as final so that every anonymous listener below passes the same tile view
            // to addQuantity.
            final View ImgView = form.viewHolder.img1;

            final TextView Price = (TextView) form.ImgInfo.findViewById(R.id.InfoDialogPrice);
            final TextView TotalTxt = (TextView) form.ImgInfo.findViewById(R.id.InfoDialogTotal);


            final EditText txt_Bonus = (EditText) form.ImgInfo.findViewById(R.id.txt_Bonus);

            // The bonus box is shown only when the item's itemtype column contains "bonus" in any
            // letter case; for example "Bonus_Item" shows it and "normal" hides it.
            if (MySqlGlobal.getval("itemtype", "items", "itemid", form.viewHolder.ItemId).toLowerCase().contains("bonus")) {
                txt_Bonus.setVisibility(View.VISIBLE);
            } else {
                txt_Bonus.setVisibility(View.GONE);

            }
            // This watcher is registered before the initial setText further down, so it already
            // fires once while the dialog is being built; price has been loaded by then.
            txt_Bonus.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    double intvalue = 0;
                    double bonus = 0;
                    try {
                        intvalue = Functions.DoubleTryParse(Qnt.getText().toString());
                    } catch (Exception er) {

                    }
                    try {
                        bonus = Functions.DoubleTryParse(txt_Bonus.getText().toString());
                    } catch (Exception er) {

                    }

                    // When both quantity and bonus parse to zero the update is skipped. For
                    // example, typing "2" with quantity "3.0" calls addQuantity with 3.0 and 2.0,
                    // and the flag is true.
                    if (intvalue == 0 && bonus == 0)
                        return;

                    form.addQuantity(ImgView, intvalue, bonus, price + "", form.viewHolder.ItemUnit, true);
                    // The total counts only the paid quantity and leaves the bonus out; price 2.5
                    // with quantity 4 shows "10.0₪".
                    TotalTxt.setText((price * intvalue) + "₪");
                    // The raw bonus text is saved per item id, and the non-unit path below reads
                    // it back when the dialog is reopened.
                    form.hashValuesbonus.put(form.viewHolder.ItemId, txt_Bonus.getText().toString());

                }
            });
            // Tapping the quantity opens a one-field input dialog prefilled and fully selected
            // with the current value, so typing replaces it.
            Qnt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Dialog dialog = new Dialog(form);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_textbox);
                    TextView text1 = (TextView) dialog.findViewById(R.id.textView1);
                    text1.setText("أدخل الكمية");
                    ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).setText(Qnt.getText().toString());
                    ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).selectAll();


                    dialog.show();
                    // The keyboard is forced visible after show(), once the dialog has a window,
                    // and is forced hidden again when Done is pressed.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    Button btnDone = (Button) dialog.findViewById(R.id.dialog_Done);
                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            EditText ed = ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity));


                            Qnt.setText(ed.getText().toString());
                            double intvalue = 0;
                            double bonus = 0;
                            try {
                                intvalue = Functions.DoubleTryParse(ed.getText().toString());
                            } catch (Exception er) {

                            }
                            try {
                                bonus = Functions.DoubleTryParse(txt_Bonus.getText().toString());
                            } catch (Exception er) {

                            }


                            // Sends the full typed quantity with the last argument true, whereas
                            // the inc and dec buttons send ±1.0 with false.
                            form.addQuantity(ImgView, intvalue, bonus, price + "", form.viewHolder.ItemUnit, true);

                            TotalTxt.setText((price * intvalue) + "₪");
                            Toast.makeText(form, Functions.NamebyIdName(form, "SuccessAlert"), Toast.LENGTH_SHORT).show();

                        }
                    });


                }
            });
            Price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The price dialog reuses the quantity text-box layout and its field id, and
                    // the currency sign is stripped before editing so "12.5₪" is shown as "12.5".
                    final Dialog dialog = new Dialog(form);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_textbox);
                    TextView text1 = (TextView) dialog.findViewById(R.id.textView1);
                    text1.setText("أدخل السعر");
                    ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).setText(Price.getText().toString().replace("₪", ""));
                    ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity)).selectAll();


                    dialog.show();
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    Button btnDone = (Button) dialog.findViewById(R.id.dialog_Done);
                    btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                            EditText ed = ((EditText) dialog.findViewById(R.id.dialog_txt_Quantity));


                            // Updates the shared price fields, so any later inc, dec, bonus or
                            // quantity change uses the edited price.
                            priceStr = ed.getText().toString();
                            price = Functions.TryParseDouble(priceStr);
                            Price.setText((priceStr) + "₪");
                            double intvalue = 0;
                            double bonus = 0;
                            try {
                                intvalue = Functions.DoubleTryParse(Qnt.getText().toString());
                            } catch (Exception er) {

                            }
                            try {
                                bonus = Functions.DoubleTryParse(txt_Bonus.getText().toString());
                            } catch (Exception er) {

                            }


                            // Quantity and bonus are passed as 0.0 here, so the call carries the
                            // new price string without changing the count.
                            form.addQuantity(ImgView, 0.0, 0.0, price + "", form.viewHolder.ItemUnit, false);
                            // The total is recomputed from the new price times the quantity
                            // already shown.
                            TotalTxt.setText((price * intvalue) + "₪");
                            Toast.makeText(form, Functions.NamebyIdName(form, "SuccessAlert"), Toast.LENGTH_SHORT).show();

                        }
                    });


                }
            });
            // Swipe gestures on the preview image are routed through MyGestureDetector1.
            final GestureDetector gestureDetector1 = new GestureDetector(new MyGestureDetector1(form.viewHolder.img1));
            img.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector1.onTouchEvent(event);
                }
            });


            // Loads the starting price for the tile's current unit; the parsed value is what every
            // total in this dialog is computed from.
            priceStr = form.getPrice(form.viewHolder.ItemId, form.viewHolder.ItemUnit);
            price = Functions.TryParseDouble(priceStr);
            form.Spin_Unit = (Spinner) form.ImgInfo.findViewById(R.id.Sub_Spin);

            // The unit spinner is shown only when unit equivalents are enabled, and it is filled
            // with every unit string known for the item.
            if (form.EnableItemUnitEquiv) {
                form.Spin_Unit.setVisibility(View.VISIBLE);

                Styling.MySpinnerAdapter unitAdp = new Styling.MySpinnerAdapter(form,
                        R.layout.startup_dropdown, ItemUnitEquivalent.getAllUnitsString(form.viewHolder.ItemId), 1);
                form.Spin_Unit.setAdapter(unitAdp);


                form.Spin_Unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Choosing a unit rewrites the tile's ItemUnit on the ViewHolder itself,
                        // so later addQuantity calls from this dialog use the new unit.
                        form.viewHolder.ItemUnit = form.Spin_Unit.getSelectedItem().toString();
                        String priceStr1 = form.getPrice(form.viewHolder.ItemId, form.viewHolder.ItemUnit);
                        price = Functions.TryParseDouble(priceStr1);
                        Price.setText(price + "₪");

                        try {
                            double intvalue;
                            if (form.EnableItemUnitEquiv)
                                intvalue = Functions.DoubleTryParse(form.hashValuesUnitEquiv.get(form.viewHolder.ItemId + "|" + form.viewHolder.ItemUnit).replace("(", "").replace(")", ""));
                            else
                                intvalue = Functions.DoubleTryParse(form.hashValues.get(form.viewHolder.ItemId).replace("(", "").replace(")", ""));

                            Qnt.setText(intvalue + "");
                            TotalTxt.setText((price * intvalue) + "₪");
                        } catch (Exception er) {
                            Qnt.setText(0 + "");
                            TotalTxt.setText("0.0₪");

                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            } else {
                form.Spin_Unit.setVisibility(View.GONE);
            }


            // The initial fill below works like the spinner handler, but a bonus is restored only
            // in the non-unit mode, from hashValuesbonus.
            Price.setText(price + "₪");
            try {
                double intvalue;
                double bonus = 0;

                if (form.EnableItemUnitEquiv)
                    intvalue = Functions.DoubleTryParse(form.hashValuesUnitEquiv.get(form.viewHolder.ItemId + "|" + form.viewHolder.ItemUnit).replace("(", "").replace(")", ""));
                else {
                    intvalue = Functions.DoubleTryParse(form.hashValues.get(form.viewHolder.ItemId).replace("(", "").replace(")", ""));
                    if (form.hashValuesbonus.containsKey(form.viewHolder.ItemId))
                        bonus = Functions.DoubleTryParse(form.hashValuesbonus.get(form.viewHolder.ItemId).replace("(", "").replace(")", ""));
                }
                Qnt.setText(intvalue + "");
                // Setting the bonus here runs the watcher above, which calls addQuantity with the
                // just-shown quantity unless both values are zero.
                txt_Bonus.setText(bonus + "");

                TotalTxt.setText((price * intvalue) + "₪");
            } catch (Exception er) {
                Qnt.setText(0 + "");
                TotalTxt.setText("0.0₪");

            }
            // Final aliases of the same views, used by the inc and dec listeners.
            final View imgButton = ImgView;
            final TextView finalQnt = Qnt;
            final EditText finalTxt_bonus = txt_Bonus;
            final TextView finalTotalTxt = TotalTxt;


            File imgFile = new File(form.viewHolder.path);
            // The image is loaded only when the file exists; keying the Glide cache on
            // lastModified makes a replaced file load again instead of showing a stale cached
            // copy.
            if (imgFile.exists()) {
                Glide.with(form).load(imgFile).centerCrop()
                        .signature(new ObjectKey(imgFile.lastModified())).placeholder(R.drawable.loading_animation)
                        .into(img);
            }
            // The text shows the item string, then a newline, then the item's note.
            String temp = Items.getItemString(form.viewHolder.ItemId) + "\n";
            txt.setText(temp + Items.getItemNote(form.viewHolder.ItemId));


            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    form.ImgInfo.dismiss();
                }
            });
            inc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    double intvalue = 0;
                    try {
                        intvalue = Functions.DoubleTryParse(finalQnt.getText().toString());
                    } catch (Exception er) {

                    }
                    // For example, "2.0" becomes 3.0, addQuantity receives a +1.0 change at the
                    // current price, and the total becomes price × 3.
                    intvalue++;
                    finalQnt.setText(intvalue + "");
                    double bonus = 0;
                    try {
                        bonus = Functions.DoubleTryParse(finalTxt_bonus.getText().toString());
                    } catch (Exception er) {

                    }
                    form.addQuantity(imgButton, 1.0, 0.0, price + "", form.viewHolder.ItemUnit, false);

                    finalTotalTxt.setText((price * intvalue) + "₪");

                }
            });
            dec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double intvalue = 0;
                    try {
                        intvalue = Functions.DoubleTryParse(finalQnt.getText().toString());
                    } catch (Exception er) {

                    }
                    // At or below zero the field is reset to "0" and addQuantity is not called, so
                    // this button never takes the count below zero.
                    if (intvalue <= 0) {
                        finalQnt.setText("0");
                        return;
                    }
                    // For example, "1.0" becomes "0.0" and addQuantity receives -1.0.
                    intvalue--;
                    finalQnt.setText(intvalue + "");


                    double bonus = 0;
                    try {
                        bonus = Functions.DoubleTryParse(finalTxt_bonus.getText().toString());
                    } catch (Exception er) {

                    }
                    form.addQuantity(imgButton, -1.0, 0.0, price + "", form.viewHolder.ItemUnit, false);
                    finalTotalTxt.setText((price * intvalue) + "₪");

                }
            });


            // Shown only after all listeners and initial values are in place.
            form.ImgInfo.show();

        } else {
            // In plain mode a tap marks the form unsaved and then either adds the item or opens a
            // chooser.
            form.saved = false;

            // Only an itemtype exactly equal to "a_storeNote" takes this path; the tile is kept in
            // form.Dummy and the chooser activity is started with request code 1.
            if (MySqlGlobal.getval("itemtype", "items", "itemid", form.viewHolder.ItemId).equals("a_storeNote")) {
                form.Dummy = form.viewHolder.img1;
                Intent intent = new Intent(form, Dialog_Item_Image_Choose.class);
                form.startActivityForResult(intent, 1);


            } else

                form.addQuantity(form.viewHolder.img1, 1.0, 0.0, "", form.viewHolder.ItemUnit, false);
        }

    }
    /**
     * Instance fields shared by all nested listeners of this listener; they are set on each
     * preview open, by the price dialog and by a spinner change.
     */
    double price = 0;
    String priceStr = "";

    /**
     * Gesture listener for the preview image, holding the tile view it was created for.
     */
    class MyGestureDetector1 extends GestureDetector.SimpleOnGestureListener {
        View viewTouch;
        View newviewTouch;

        public MyGestureDetector1(View view) {
            viewTouch = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event lets the GestureDetector keep tracking the gesture,
            // so onFling can be reached.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling dismisses the preview dialog and then clicks newviewTouch; any exception
            // from either step is swallowed.
            try {
                form.ImgInfo.dismiss();
                newviewTouch.performClick();
            } catch (Exception er) {
            }

            // Returning false reports the fling as not consumed.
            return false;

        }
    }
}
