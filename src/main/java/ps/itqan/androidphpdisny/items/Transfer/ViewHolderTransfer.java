/*
 * Per-row holder stored as the row view's tag; Spin_Unit is set only when unit equivalents are
 * enabled.
 */
package ps.itqan.androidphpdisny.items.Transfer;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class ViewHolderTransfer {

    public Events myevents;
    public AppCompatAutoCompleteTextView txt_ItemString;
    public Spinner Spin_Unit;
    public EditText edtQnt, edtFree;

}
