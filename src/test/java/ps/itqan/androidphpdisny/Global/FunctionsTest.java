package ps.itqan.androidphpdisny.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import ps.itqan.androidphpdisny.Classes.OtherClasses.MyBase64;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void parsingGivesZeroOnBadInputAndNeverThrows() {
        assertEquals(0, Functions.DoubleTryParse(null), 0);
        assertEquals(0, Functions.DoubleTryParse(""), 0);
        assertEquals(0, Functions.DoubleTryParse("12a"), 0);
        assertEquals(2.5, Functions.DoubleTryParse(" 2.5 "), 0);
        assertEquals(-3, Functions.TryParseDouble("-3"), 0);
        assertEquals(12, Functions.IntegerTryParse(" 12 "));
        assertEquals(0, Functions.IntegerTryParse("2.5"));
        assertEquals(0, Functions.TryParseInteger(null));
    }

    @Test
    public void numbersKeepWesternDigitsUnderArabicLocale() {
        // StartUp sets the default locale to the program language, Arabic by default.
        Locale.setDefault(new Locale("ar"));
        assertEquals("10.00", Functions.DoubleFormat(2.5 * 4, 2));
        assertEquals("0.0", Functions.DoubleFormat(0, 1));
        assertEquals(12.35, Functions.RoundNumber(12.345, 2), 0);
        assertEquals("12.35", Functions.formatDouble(Functions.RoundNumber(12.345, 2)));
        assertEquals("10", Functions.formatDouble(10.0));
        assertEquals("12345678901.2", Functions.RoundNumberLargeNumberE(12345678901.234, 1));
        assertEquals("123.4", Functions.ArrabicNumbersProblem("١٢٣.٤"));
        assertEquals("2024-03-07 00:00:00",
                Functions.DateTimetoString(Functions.DateFromString("2024-03-07")));
    }

    @Test
    public void totalFormatIsReadBackAsTheBalanceReadersDo() {
        // Money.Account_Money's last entry is read by cutting two characters off and applying the
        // last one as the sign (OrderQuantity, InOut, Accounts.ExceedMaxValue).
        String mo = Functions.TotalFormat(-150.5);
        double v = Functions.DoubleTryParse(mo.substring(0, mo.length() - 2).trim());
        if (mo.charAt(mo.length() - 1) == '-') v *= -1;
        assertEquals(-150.5, v, 0);
        assertTrue(Functions.TotalFormat(20).endsWith("+"));
    }

    @Test
    public void dateHelpers() {
        java.sql.Date d = Functions.DateFromString("2024-03-07");
        assertEquals("2024-03-07", Functions.DateOnlytoString(d));
        assertEquals("2024-03-06", Functions.DateOnlytoString(Functions.SubtractFromDate(d, -1)));
        assertEquals(31, Functions.daysBetween(Functions.DateFromString("2024-03-01"), Functions.DateFromString("2024-04-01")));
        assertEquals("6", Functions.NumOfDays("2024-03-07", "2024-03-01 10:15:00"));
        assertEquals(Functions.GetCurrentDateString(), Functions.DateOnlyNow().toString());
        try {
            Functions.DateFromString("07/03/2024");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void unzipReadsWhatDecode1Gives() throws Exception {
        String text = "All٠١█حساب" + AndVars.SEPT1 + "End";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        String payload = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        assertEquals(text, Functions.Unzip(MyBase64.decode1(payload)));
        assertEquals("", Functions.Unzip("not gzip"));
    }

    @Test
    public void unknownResourceNameGivesTheName() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("NoSuchString_x", Functions.NamebyIdName(ctx, "NoSuchString_x"));
    }

    @Test
    public void screenMessageFromWorkerThreadReachesMainThread() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Thread t = new Thread(() -> Functions.ScreenMessages(ctx, "done", false));
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionIsDefaultUntilLinked() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertTrue(Functions.isDefaultVersion(ctx));
        Functions.setVersion(ctx, "C#Linked");
        assertFalse(Functions.isDefaultVersion(ctx));
    }
}
