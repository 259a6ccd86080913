/*
 * Checks how DataParser sorts raw server replies and how it stores a full download. state() turns
 * each reply into the State that ValidateData sets, or into "parse" when ValidateData returns
 * false and the reply would go on to StartParse. The second test builds a download the way the
 * parser reads it: sections joined by SEPT1, gzipped, Base64-encoded on one line and followed by
 * End. It then checks that the rows reached the database and the profile reached shared
 * preferences.
 */
package ps.itqan.androidphpdisny.systemFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import ps.itqan.androidphpdisny.Classes.Database.DBVariables;
import ps.itqan.androidphpdisny.Classes.Database.MySqlGlobal;
import ps.itqan.androidphpdisny.Global.AndVars;
import ps.itqan.androidphpdisny.Style.Progressdialog;

@RunWith(RobolectricTestRunner.class)
public class DataParserTest {

    private static String state(String reply) {
        DataParser p = new DataParser(reply);
        return p.ValidateData() ? p.State : "parse";
    }

    @Test
    public void validateDataSortsReplies() {
        assertEquals("Reject", state("Reject"));
        assertEquals("Connected", state("Connected"));
        assertEquals("Empty", state(""));
        // DoneRecieve wins over the End ending: "DoneRecieve12End" ends in End, yet it gives
        // DoneRecieve rather than being parsed.
        assertEquals("DoneRecieve", state("DoneRecieve12End"));
        assertEquals("ReRequest", state("abcReRequest"));
        // End alone and text without End are both Error; only text followed by End, as in
        // "abcEnd", is left for parsing.
        assertEquals("Error", state("End"));
        assertEquals("Error", state("abc"));
        assertEquals("parse", state("abcEnd"));
    }

    /**
     * Compresses the text as gzip and Base64-encodes it with no line breaks, the form a download
     * has before its End marker.
     */
    private static String pack(String text) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.encodeToString(b.toByteArray(), Base64.NO_WRAP);
    }

    /** Option 5 adds a checks section after money details; the sections after it shift by one. */
    @Test
    public void checksOptionShiftsLaterSectionsUpToTheProfile() throws Exception {
        // Opens the database the parser writes to, and sets up the shared context and progress
        // dialog before any parsing.
        Context ctx = RuntimeEnvironment.getApplication();
        new DBVariables(ctx).open();
        new Progressdialog(ctx, "", "", true);
        SocketClass.Ctx2 = ctx;
        // An account row of 42 fields joined by SEPD2; the blank fields are filled with empty
        // strings because String.join would write null as the text "null".
        String[] acc = new String[42];
        Arrays.fill(acc, "");
        acc[0] = "9001"; acc[1] = "Shop"; acc[2] = "1"; acc[13] = "2000-01-01"; acc[25] = "N"; acc[26] = "2000-01-01";
        acc[27] = "0"; acc[41] = "Y";
        String D = AndVars.SEPD2;
        // Nineteen sections: the account row first, the currency row at index 4, the system option
        // at 7 and the default profile "7" last, at 18.
        String[] sections = {String.join(D, acc), "", "", "", "1" + AndVars.SEPR2 + "ILS" + AndVars.SEPR2 + "1", "",
                "[]", "1" + D + "v" + D + "Some-Option", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "[]", "", "7"};
        // All05 in Type selects the layout with the extra section, so every section after it is
        // read one place later, up to the profile.
        ConnectSetup.Type = "All05" + AndVars.SEP + "mac";
        DataParser p = new DataParser(pack(String.join(AndVars.SEPT1, sections)) + "End");
        // ValidateData is false because the reply is data; StartParse also returns false here, yet
        // the rows checked below are stored.
        assertFalse(p.ValidateData());
        assertFalse(p.StartParse(ctx));
        assertEquals("Shop", MySqlGlobal.getval("AccountString", "Accounts", "AccountId", "9001"));
        assertEquals("ILS", MySqlGlobal.getval("CurrString", "Currency", "CurrID", "1"));
        assertEquals("v", MySqlGlobal.getval("OptionVal", "SystemOptions", "OptionDesc", "Some-Option"));
        assertEquals("7", ctx.getSharedPreferences("Profiles", 0).getString("DefProfile", ""));
    }
}
