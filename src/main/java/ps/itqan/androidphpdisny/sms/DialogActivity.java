/*
 * Asks for a name for the number passed in the "AccNum" extra and saves the pair. The OK button
 * inserts an AccountNumbers record, clears Dialler's number field, shows a toast and closes the
 * screen.
 */
package ps.itqan.androidphpdisny.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ps.itqan.androidphpdisny.Classes.AccountNumbers;
import ps.itqan.androidphpdisny.R;

public class DialogActivity extends Activity {
    private EditText AccName;
    private String AccNumber;
    private Context context;
    private AccountNumbers AccNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        context=this;
        AccName=(EditText) findViewById(R.id.Dialog_AccString);
        // getExtras() is null when the intent carries no extras, so this screen relies on being
        // started with "AccNum", as Dialler does.
        AccNumber = getIntent().getExtras().getString("AccNum");
    }

    public void Dialog_btn_ok(View view) {
        AddAccNumbers();
        onBackPressed();
    }
    public void AddAccNumbers(){

        AccNum = new AccountNumbers();
        AccNum.AccountNumber=AccNumber;
        AccNum.AccountString=AccName.getText().toString();
        AccNum.Insert();
        // This goes through Dialler's static field, so a Dialler must have been created earlier.
        Dialler.txt_PhoneNum.setText("");
        Toast.makeText(context, "تم الإضافة بنجاح", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
