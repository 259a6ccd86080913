/*
 * Lists the lessons for one date and one spinner option, rebuilding the list whenever the spinner
 * selection or any of the day, month and year fields change. Tapping a row opens DailyLessons in
 * edit mode with that row's id under "Id" and request code 1. When that screen returns,
 * onActivityResult reloads the list. Loading turns the three fields into a zero-padded date string
 * and passes it with the spinner position to Lessons.LessonAll, whose result feeds a new
 * LessonAllAdapter.
 */
package ps.itqan.androidphpdisny.mylessons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Classes.Lessons;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.adapters.LessonAllAdapter;

public class LessonAll extends Activity {

    private Context context;

    private TextView Label;
    private TextView txt_day;
    private TextView txt_month;
    private TextView txt_year;
    private Spinner MySpinOp;

    private ListView LessonListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_lesson_all);
        context = this;
        Label = (TextView) findViewById(R.id.Lesson_All_label);
        txt_day = (TextView) findViewById(R.id.Lesson_Date_D);
        txt_month = (TextView) findViewById(R.id.Lesson_Date_M);
        txt_year = (TextView) findViewById(R.id.Lesson_Date_Y);
        MySpinOp = (Spinner) findViewById(R.id.LessonAll_Spin);
        LessonListView = (ListView) findViewById(R.id.LISTVIEW_LessonAll);
        // The row id is read from the Sub_LessonAll1 text in the row view, so the row layout of
        // LessonAllAdapter must keep that view.
        LessonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txt_id = (TextView) view.findViewById(R.id.Sub_LessonAll1);
                Intent i = new Intent(context, DailyLessons.class);
                i.putExtra("Id", txt_id.getText().toString());
                // Request code 1 is matched in onActivityResult so the list reflects any edits.
                startActivityForResult(i, 1);
            }
        });
        // Android sends a selection callback when the spinner first gets its selection, and that
        // callback gives the screen its first load.
        MySpinOp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Loading();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The date fields are filled before the watcher is attached, so these calls do not reload
        // the list.
        String arrdate[] = Functions.GetCurrentDateString().split("-");
        txt_day.setText(arrdate[2]);
        txt_month.setText(arrdate[1]);
        txt_year.setText(arrdate[0]);
        // One watcher is shared by all three date fields, so every edit to any of them reloads the
        // list.
        textchange tc = new textchange();
        txt_day.addTextChangedListener(tc);
        txt_month.addTextChangedListener(tc);
        txt_year.addTextChangedListener(tc);
        Functions.OverrideFonts(context, findViewById(android.R.id.content), 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list reloads however the editor was closed.
        if (requestCode == 1) {
            Loading();
        }
    }

    /**
     * A field that fails to parse counts as 0, giving a date part of "00".
     */
    private void Loading() {
        int d = 0;
        try {
            d = Functions.IntegerTryParse(txt_day.getText().toString());
        } catch (Exception e) {
        }

        int m = 0;
        try {
            m = Functions.IntegerTryParse(txt_month.getText().toString());
        } catch (Exception e) {
        }


        int y = 0;
        try {
            y = Functions.IntegerTryParse(txt_year.getText().toString());
        } catch (Exception e) {
        }
        // Month and day below 10 get a leading zero, so day 7 becomes "07"; the year is used as
        // parsed.
        String _currentDate = y + "-" + (m < 10 ? ("0" + m) : m) + "-" + (d < 10 ? ("0" + d) : d);
        // A new adapter replaces the old one on each call instead of updating it.
        LessonListView.setAdapter(new LessonAllAdapter(context, Lessons.LessonAll(_currentDate, MySpinOp.getSelectedItemPosition())));
    }


    public class textchange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Loading();
        }
    }

    public class textviewClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

        }
    }
}
