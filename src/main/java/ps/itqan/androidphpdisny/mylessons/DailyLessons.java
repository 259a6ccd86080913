/*
 * Form for adding a lesson record or editing an existing one through a single Lessons object.
 * LoadMyData chooses the mode: with intent extras it loads the record named by "Id", fills every
 * field and switches to edit mode; without extras it fills in today's date. btnSave copies the
 * fields into the lesson, checks that some amount, a date and some name are present, builds a
 * year-month-day string and calls Insert or Update. After any successful save the form stays in
 * edit mode, so later saves update the record. The student and trainer fields share one account
 * suggestion adapter, each with its own AccountsWatcher, and the car field suggests resource
 * names.
 */
package ps.itqan.androidphpdisny.mylessons;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import ps.itqan.androidphpdisny.Classes.Lessons;
import ps.itqan.androidphpdisny.Classes.Resources;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.adapters.AccountsSearcher;
import ps.itqan.androidphpdisny.adapters.AccountsWatcher;

public class DailyLessons extends Activity {

    private Context context;
    private AutoCompleteTextView StuName;
    private AutoCompleteTextView TrnName;
    private AutoCompleteTextView CarName;
    private EditText txt_3mola;
    private EditText txt_Dof3a;

    private Spinner Spin_Exam;

    private EditText txt_DateD;
    private EditText txt_DateM;
    private EditText txt_DateY;

    private EditText txt_CLesson;


    /**
     * Shared by both the student and the trainer fields.
     */
    private ArrayAdapter<String> AccAdapter;
    private ArrayAdapter<String> ResAdapter;

    private final int _Add = 0;
    private final int _Edit = 1;
    /**
     * Starts as add mode and becomes edit mode either when a record is loaded or after the first
     * save.
     */
    private int FormType = _Add;

    /**
     * One instance for the life of the screen; a newly inserted lesson is the same object that
     * later saves update.
     */
    private Lessons lesson = new Lessons();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_lessons);
        context = this;
        StuName = (AutoCompleteTextView) findViewById(R.id.Lesson_txt_StudentName);
        TrnName = (AutoCompleteTextView) findViewById(R.id.Lesson_txt_TrainerName);
        CarName = (AutoCompleteTextView) findViewById(R.id.Lesson_txt_CarName);

        txt_CLesson = (EditText) findViewById(R.id.Lesson_txt_CLesson);
        txt_3mola = (EditText) findViewById(R.id.Lesson_3mola);
        txt_Dof3a = (EditText) findViewById(R.id.Lesson_Dof3a);

        txt_DateD = (EditText) findViewById(R.id.Lesson_Date_D);
        txt_DateM = (EditText) findViewById(R.id.Lesson_Date_M);
        txt_DateY = (EditText) findViewById(R.id.Lesson_Date_Y);

        Spin_Exam = (Spinner) findViewById(R.id.Lesson_ExamSpin);


        AccAdapter = new AccountsSearcher(context, R.layout.my_custom_dropdown);
        ResAdapter = new ArrayAdapter<String>(context, R.layout.my_custom_dropdown, Resources.getAllResourcesName());
        // Runs before the adapters and watchers are attached, so filling the name fields in edit
        // mode does not reach the AccountsWatcher instances.
        LoadMyData();
        StuName.setAdapter(AccAdapter);
        TrnName.setAdapter(AccAdapter);


        AccountsWatcher accStudent = new AccountsWatcher(StuName, context);
        StuName.setOnItemClickListener(accStudent);
        StuName.addTextChangedListener(accStudent);


        AccountsWatcher accTrainer = new AccountsWatcher(TrnName, context);
        TrnName.setOnItemClickListener(accTrainer);
        TrnName.addTextChangedListener(accTrainer);

        CarName.setAdapter(ResAdapter);
        Functions.OverrideFonts(context, findViewById(android.R.id.content), 16);

    }

    private void LoadMyData() {
        Bundle bundel = getIntent().getExtras();
        // The presence of any extras means edit mode, and the code then reads the record key from
        // "Id".
        if (bundel != null) {
            // edit mode: load the selected lesson
            String CurrentID = bundel.getString("Id");
            FormType = _Edit;
            lesson.retreiveLessons(CurrentID);
            // Selects the exam option whose text equals the stored value; with no match the
            // spinner keeps its current selection.
            setSelectedForm(Spin_Exam, lesson.Exam);
            txt_CLesson.setText(lesson.CLessons);
            txt_3mola.setText(lesson.CommTrainer);
            txt_Dof3a.setText(lesson.Dofaa);
            // MovementDate must have at least three dash-separated parts in year, month, day
            // order, or the indexing below fails.
            String arr[] = lesson.MovementDate.split("-");
            txt_DateY.setText(arr[0]);
            txt_DateM.setText(arr[1]);
            txt_DateD.setText(arr[2]);
            StuName.setText(lesson.StudentName);
            TrnName.setText(lesson.TrainerName);
            CarName.setText(lesson.CarName);

        } else {// add mode
            // Fills in today's date for a new lesson, split in the same year, month, day order as
            // a stored date.
            String _Date = Functions.GetCurrentDateString();
            String arrdate[] = _Date.split("-");
            txt_DateY.setText(arrdate[0]);
            txt_DateM.setText(arrdate[1]);
            txt_DateD.setText(arrdate[2]);
        }
    }

    private void setSelectedForm(Spinner S, String _selectedText) {
        // Linear search over the lessons_exam_arrays entries; the first exact match wins.
        String[] _Forms = getResources().getStringArray(R.array.lessons_exam_arrays);
        for (int index = 0; index < _Forms.length; index++) {
            if (_Forms[index].equals(_selectedText)) {
                S.setSelection(index);
                break;
            }
        }
    }

    public void btnSave(View v) {
        lesson.Exam = Spin_Exam.getSelectedItem().toString();
        lesson.CLessons = txt_CLesson.getText().toString();
        lesson.CommTrainer = txt_3mola.getText().toString();
        lesson.Dofaa = txt_Dof3a.getText().toString();
        // Saving needs at least one of lessons, commission or payment to be non-blank.
        if (lesson.CLessons.trim().equals("") && lesson.CommTrainer.trim().equals("") && lesson.Dofaa.trim().equals("")) {
            Functions.ScreenMessages(context, "الرجاء إدخال الدروس أو عمولة أو دفعة", true);
            return;
        }
        // The date parts are checked in year, month, day order; only the first empty one is
        // highlighted and reported. Non-numeric text passes this check.
        if (txt_DateY.getText().toString().trim().equals("")) {
            Styling.EditTextBackColor(txt_DateY);
            Functions.ScreenMessages(context, "أدخل السنة", true);
            return;
        } else if (txt_DateM.getText().toString().trim().equals("")) {
            Styling.EditTextBackColor(txt_DateM);
            Functions.ScreenMessages(context, "أدخل الشهر", true);
            return;
        } else if (txt_DateD.getText().toString().trim().equals("")) {
            Styling.EditTextBackColor(txt_DateD);
            Functions.ScreenMessages(context, "أدخل اليوم", true);
            return;
        }
        // If a parse throws, that date part stays 0.
        int d = 0;
        try {
            d = Functions.IntegerTryParse(txt_DateD.getText().toString());
        } catch (Exception e) {
        }

        int m = 0;
        try {
            m = Functions.IntegerTryParse(txt_DateM.getText().toString());
        } catch (Exception e) {
        }

        int y = 0;
        try {
            y = Functions.IntegerTryParse(txt_DateY.getText().toString());
        } catch (Exception e) {
        }

        // Month and day below 10 get a leading zero, so month 3 becomes "03" while day 12 stays
        // "12"; the year is not padded.
        String _currentDate = y + "-" + (m < 10 ? ("0" + m) : m) + "-" + (d < 10 ? ("0" + d) : d);
        lesson.MovementDate = _currentDate;

        lesson.StudentName = StuName.getText().toString();
        lesson.TrainerName = TrnName.getText().toString();
        lesson.CarName = CarName.getText().toString();
        // Validation happens after the date is stored in the lesson, so a rejected save still
        // leaves the new fields on the object.
        if (lesson.StudentName.trim().equals("") && lesson.TrainerName.trim().equals("") && lesson.CarName.trim().equals("")) {
            Functions.ScreenMessages(context, "الرجاء إدخال الطالب أو المدرب أو السيارة", true);
            return;
        }
        switch (FormType) {
            case _Add:
                lesson.Insert();
                break;
            case _Edit:
                lesson.Update();
                break;
        }
        // After an insert, later presses of save go to Update instead of inserting again.
        FormType = _Edit;

        Functions.ScreenMessages(context, "تم الحفظ", false);

    }


    /**
     * Routes the back button through onBackPressed so both paths close the screen the same way.
     */
    public void btnBack(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
