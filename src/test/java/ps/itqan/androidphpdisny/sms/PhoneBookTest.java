/*
 * Checks two phone-book screens reached from the home activity. The first types a number on the
 * Dialler, adds it with a name through DialogActivity, and checks the toast, the cleared field and
 * the single AccountNumbers row saved. The second inserts three accounts, then reads the first
 * three ContactList rows straight from the list adapter, with their section headers.
 */
package ps.itqan.androidphpdisny.sms;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    @Test
    public void typedNumberSavedWithItsName() {
        MainActivity home = AppFlow.home();
        Dialler d = (Dialler) AppFlow.open(home, "Dialler", null);
        // Types the digits 059912.
        d.Key0(null); d.Key5(null); d.Key9(null); d.Key9(null); d.Key1(null); d.Key2(null);
        d.KeyAdd(null); // six digits: too short, nothing opens
        assertNull(shadowOf(d).getNextStartedActivity());
        // 3 and 4 are typed and the 4 is erased, which leaves the seven digits 0599123.
        d.Key3(null); d.Key4(null); d.KeyBackSpace(null);
        d.KeyAdd(null);
        // Follows the activity the Dialler started to the name dialog.
        DialogActivity dlg = (DialogActivity) AppFlow.follow(d);
        ((EditText) dlg.findViewById(R.id.Dialog_AccString)).setText("Sami");
        dlg.findViewById(R.id.Dialog_BtnOK).performClick();

        assertEquals("تم الإضافة بنجاح", ShadowToast.getTextOfLatestToast());
        // After the save, the typed number is cleared from the Dialler field.
        assertEquals("", ((TextView) d.findViewById(R.id.Dialler_PhoneNum)).getText().toString());
        List<AccountNumbers> saved = new AccountNumbers().getAllAccountNumbers();
        assertEquals(1, saved.size());
        assertEquals("0599123", saved.get(0).AccountNumber);
        assertEquals("Sami", saved.get(0).AccountString);
    }

    @Test
    public void contactListShowsAccountsUnderTheirInitials() {
        MainActivity home = AppFlow.home();
        for (String n : new String[]{"Bob Lee", "Adam", "Ali Omar"}) {
            Accounts a = new Accounts();
            // The names are 7, 4 and 8 characters long, so their ids come out as C7, C4 and C8,
            // all different.
            a.AccountId = "C" + n.length();
            a.AccountString = n;
            a.Insert();
        }
        ContactList c = (ContactList) AppFlow.open(home, "ContactList", null);
        ListView lv = c.findViewById(R.id.ContactItem_listView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) { // Latin names sort before the seeded Arabic ones
            // A null convertView makes the adapter build a fresh row each time.
            android.view.View row = lv.getAdapter().getView(i, null, lv);
            TextView header = row.findViewById(R.id.sectionTextView);
            // A header is recorded only when it is visible, so it marks the first row under each
            // initial.
            if (header.getVisibility() == android.view.View.VISIBLE) shown.append('[').append(header.getText()).append(']');
            shown.append(((TextView) row.findViewById(R.id.nickNameView)).getText()).append('|')
                    .append(((TextView) row.findViewById(R.id.fullNameView)).getText()).append(' ');
        }
        // Adam and Ali Omar share the A header, and each row shows the first word of the name,
        // then the full name.
        assertEquals("[A]Adam|Adam Ali|Ali Omar [B]Bob|Bob Lee ", shown.toString());
    }
}
