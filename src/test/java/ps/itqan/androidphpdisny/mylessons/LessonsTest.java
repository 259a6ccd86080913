/*
 * Drives the driving-lessons screens. DailyLessons saves a lesson through btnSave, and LessonAll
 * lists one day's lessons, with a Spinner choosing what column 1 shows. A tap on a list row opens
 * that lesson in DailyLessons again. row reads from the adapter, so no layout pass is needed. The
 * second test checks the two refusal toasts and that nothing was stored for today.
 */
package ps.itqan.androidphpdisny.mylessons;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ps.itqan.androidphpdisny.AppFlow;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.homepages.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

    /**
     * Returns column col, 0 to 3, of list position 0, or empty text when the adapter is empty;
     * getView with a null view builds a fresh row.
     */
    private static String row(LessonAll l, int col) {
        ListView lv = l.findViewById(R.id.LISTVIEW_LessonAll);
        ListAdapter a = lv.getAdapter();
        if (a.getCount() == 0) return "";
        int[] ids = {R.id.Sub_LessonAll1, R.id.Sub_LessonAll2, R.id.Sub_LessonAll3, R.id.Sub_LessonAll4};
        return ((TextView) a.getView(0, null, lv).findViewById(ids[col])).getText().toString();
    }

    @Test
    public void lessonSavedThenListedByDateAndFilterAndEdited() {
        MainActivity home = AppFlow.home();
        DailyLessons d = (DailyLessons) AppFlow.open(home, "DrivingLessons", null);
        ((EditText) d.findViewById(R.id.Lesson_txt_StudentName)).setText("Sami");
        ((EditText) d.findViewById(R.id.Lesson_txt_TrainerName)).setText("Omar");
        ((EditText) d.findViewById(R.id.Lesson_txt_CarName)).setText("Golf");
        ((EditText) d.findViewById(R.id.Lesson_txt_CLesson)).setText("2");
        ((Spinner) d.findViewById(R.id.Lesson_ExamSpin)).setSelection(1);
        d.btnSave(null);
        assertEquals("تم الحفظ", ShadowToast.getTextOfLatestToast());

        LessonAll l = (LessonAll) AppFlow.open(home, "AllLessons", null);
        assertEquals("Sami", row(l, 1));
        assertEquals("Theory exam", row(l, 2));
        Spinner filter = l.findViewById(R.id.LessonAll_Spin);
        // Filter position 2 switches column 1 from the student name to the car name.
        filter.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("Golf", row(l, 1));

        // a tap on the row opens it in DailyLessons; a change saved there is listed again
        ListView lv = l.findViewById(R.id.LISTVIEW_LessonAll);
        // performItemClick needs a view, so a fresh row from the adapter is passed for position 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        DailyLessons e = (DailyLessons) AppFlow.follow(l);
        EditText count = e.findViewById(R.id.Lesson_txt_CLesson);
        assertEquals("2", count.getText().toString());
        count.setText("3");
        e.btnSave(null);
        TextView day = l.findViewById(R.id.Lesson_Date_D);
        day.setText(day.getText()); // the list reloads on a date edit only
        assertEquals("3", row(l, 3));

        // the user types another year (a number field) and that day's list, empty here, shows
        TextView year = l.findViewById(R.id.Lesson_Date_Y);
        // The year must be an editable number field; masking with TYPE_MASK_CLASS keeps the class
        // bits and drops the flags.
        assertTrue(year.onCheckIsTextEditor() && (year.getInputType() & android.text.InputType.TYPE_MASK_CLASS) == android.text.InputType.TYPE_CLASS_NUMBER);
        year.setText("1999");
        // That year has no lessons, so the list empties.
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void lessonFormRefusesAnEntryWithoutLessonsOrNames() {
        DailyLessons d = (DailyLessons) AppFlow.open(AppFlow.home(), "DrivingLessons", null);
        ((EditText) d.findViewById(R.id.Lesson_txt_StudentName)).setText("Sami");
        // A name alone gives the first refusal; a payment of 50 with no name gives the second.
        d.btnSave(null);
        assertEquals("الرجاء إدخال الدروس أو عمولة أو دفعة", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.Lesson_txt_StudentName)).setText("");
        ((EditText) d.findViewById(R.id.Lesson_Dof3a)).setText("50");
        d.btnSave(null);
        assertEquals("الرجاء إدخال الطالب أو المدرب أو السيارة", ShadowToast.getTextOfLatestToast());
        // Neither attempt stored a lesson for today.
        assertEquals(0, ps.itqan.androidphpdisny.Classes.Lessons.GetLessonsByDate(ps.itqan.androidphpdisny.Global.Functions.GetCurrentDateString()).size());
    }
}
