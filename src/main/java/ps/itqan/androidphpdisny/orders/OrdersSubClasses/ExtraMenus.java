/*
 * Adds a long-press popup menu to an order form's header label, offering two actions: editing the
 * order's note and deleting the order. The constructor wires everything up at once, so the form's
 * layout must already contain the header view when this object is built. Both actions work on the
 * form's shared order object. Delete closes the form directly when the order id is 0. Otherwise a
 * confirmation dialog removes the order, its detail rows and its attached PNG images before
 * closing. The note dialog writes straight into form.order.OrderNote.
 */
package ps.itqan.androidphpdisny.orders.OrdersSubClasses;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

import ps.itqan.androidphpdisny.Classes.Orders;
import ps.itqan.androidphpdisny.Classes.OrdersDet;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.orders.OrdersFormNew;

public class ExtraMenus {
    private Context context;
    /**
     * The hosting form; both menu actions read and change its order field, and its onBackPressed
     * closes the screen.
     */
    OrdersFormNew form;

    public ExtraMenus(Context context, OrdersFormNew form) {
        this.context = context;
        this.form = form;

        // Runs inside the constructor, so findViewById on the form must already find the header
        // label.
        PutHeaderPopUpMenu();
    }

    private void PutHeaderPopUpMenu() {
        View TVHeader = form.findViewById(R.id.Order_Form_label);
        final PopupMenu OrderInfoMenu = new PopupMenu(context, TVHeader);

        // Items are added by title only, with no ids, so the click handler dispatches on the title
        // text; a title changed here must also be changed in the matching switch case.
        OrderInfoMenu.getMenu().add("ملاحظة");
        OrderInfoMenu.getMenu().add("حذف");

        TVHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                OrderInfoMenu.show();

                // Returning false reports the long click as not consumed by this listener.
                return false;
            }
        });

        OrderInfoMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getTitle().toString()) {
                    case "حذف":
                        // An unsaved order is simply discarded
                        if (form.order.OrderId == 0)
                            form.onBackPressed();
                        else {
                            // A new confirmation dialog is built for each delete request; being
                            // cancelable, back or an outside touch dismisses it without deleting
                            // anything.
                            final Dialog DelDialog = new Dialog(context);
                            DelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            DelDialog.setCancelable(true);
                            DelDialog.setContentView(R.layout.dialog_yes_no);

                            // setLayout comes after setContentView so the dialog spans the screen
                            // width and wraps its content height.
                            DelDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((TextView) DelDialog.findViewById(R.id.Dialog_Text)).setText("هل تريد الحذف؟");

                            ((Button) DelDialog.findViewById(R.id.Dialog_BtnOK)).setBackgroundResource(R.color.Cred);
                            ((Button) DelDialog.findViewById(R.id.Dialog_BtnOK)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Order rows, detail rows and images are all removed by the
                                    // same id as a string; the dialog is dismissed before
                                    // onBackPressed so it does not outlive the form.
                                    Orders.Delete("" + form.order.OrderId);
                                    OrdersDet.Delete("" + form.order.OrderId);
                                    ClearOrderImages("" + form.order.OrderId);
                                    DelDialog.dismiss();
                                    form.onBackPressed();
                                }
                            });

                            ((Button) DelDialog.findViewById(R.id.Dialog_BtnCancel)).setBackgroundResource(R.color.Cgreen);
                            ((Button) DelDialog.findViewById(R.id.Dialog_BtnCancel)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DelDialog.dismiss();
                                }
                            });
                            DelDialog.show();
                        }
                        break;

                    case "ملاحظة":
                        ShowNote();
                        break;
                }
                // Returning false marks the item click as not handled here.
                return false;
            }
        });
    }

    /**
     * Deletes each PNG in the app's external Pictures/Orders directory whose name begins with the
     * order id plus an underscore, skipping paths containing TmpFiles. For id 15, "15_2.png"
     * matches but "150_2.png" does not, because of the underscore.
     */
    public void ClearOrderImages(final String OrderID) {
        String DirPath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "Orders";
        boolean hasError = false;

        // listFiles returns null when the directory is missing or unreadable, hence the null check
        // below.
        File[] files = new File(DirPath).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                String PATH = file.getPath();
                String Name = file.getName();

                if (PATH.contains("TmpFiles"))
                    return false;

                // Only the extension is compared case-insensitively; the id prefix must match
                // exactly.
                return PATH.toLowerCase().endsWith(".png") && Name.startsWith(OrderID + "_");
            }
        });

        if (files != null) {
            for (File f : files) {

                try {
                    f.delete();
                } catch (Exception e) {
                    hasError = true;
                }
            }
        }

        // One message covers the whole batch rather than one per file.
        if (hasError) {
            Functions.ScreenMessages(context, "حدث خطا اثناء مسح بعض الصور المرفقة", true);
        }
    }


    /**
     * Opens a multiline dialog prefilled with the current note. Done copies the text back into
     * form.order.OrderNote in memory only, and dismissing by back or an outside touch leaves the
     * note unchanged.
     */
    private void ShowNote() {
        final Dialog NoteDialog = new Dialog(context);
        NoteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        NoteDialog.setCancelable(true);
        NoteDialog.setContentView(R.layout.dialog_multiline);

        ((EditText) NoteDialog.findViewById(R.id.dialog_MultiLine_Text)).setText(form.order.OrderNote);

        ((Button) NoteDialog.findViewById(R.id.dialog_MultiLine_Done)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    form.order.OrderNote = ((EditText) NoteDialog.findViewById(R.id.dialog_MultiLine_Text)).getText().toString();
                } catch (Exception er) {
                    // If reading the text throws, the note becomes empty instead of keeping its
                    // old value.
                    form.order.OrderNote = "";
                }
                NoteDialog.dismiss();
            }
        });
        NoteDialog.show();
    }

 }
