/*
 * Lets the user type or scan an item code and opens a Dialog_BarcodeItems for it, either one
 * second after the last change or at once on Enter. After three seconds the dialog is closed, and
 * the field is cleared and refocused for the next code.
 */
package ps.itqan.androidphpdisny.items;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class Simple_Item_Searchers extends Activity
{
    Context context;
    private EditText txt_ItemSearcher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_item_searchers);
        context = this;
        txt_ItemSearcher = (EditText) findViewById(R.id.txt_ItemSearcher);
        ps.itqan.androidphpdisny.Global.Functions.OverrideFonts(context, findViewById(android.R.id.content));
        Functions.TextFonts(context, findViewById(R.id.txt_ItemSearcher_title), 25);
        // On Enter key-down, the pending delayed open is cancelled so the same code does not open
        // twice; returning false still lets the field handle the key.
        txt_ItemSearcher.setOnKeyListener(new EditText.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    handler.removeCallbacks(doneTyping);
                    OpenDailog(txt_ItemSearcher.getText().toString());
                }
                return false;
            }
        });
        txt_ItemSearcher.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Each change restarts the one-second wait, so the dialog opens only after input
                // pauses.
                handler.removeCallbacks(doneTyping);
                handler.postDelayed(doneTyping, 1000);
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        txt_ItemSearcher.setFocusableInTouchMode(true);
        txt_ItemSearcher.requestFocus();
    }

    /**
     * Created together with the activity on the main thread, so its posted runnables run on the UI
     * thread; the lambda reads the field's text when it runs, not when it is created.
     */
    final Handler handler = new Handler();
    final Runnable doneTyping = () -> OpenDailog(txt_ItemSearcher.getText().toString());

    private void OpenDailog(String code)
    {
        // Checks the field rather than the argument. Clearing the field after a dialog schedules
        // another delayed call, which stops here because the text is empty.
        if (txt_ItemSearcher.getText().toString().isEmpty()) return;
        code = Functions.ArrabicNumbersProblem(code);
        Dialog_BarcodeItems dialog_BarcodeItems = new Dialog_BarcodeItems(context, code + "");

        // After 3000 ms the dialog is closed, the field is cleared and focus returns to it, ready
        // for the next entry.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dialog_BarcodeItems.closeme();
                txt_ItemSearcher.setText("");
                txt_ItemSearcher.setFocusableInTouchMode(true);
                txt_ItemSearcher.requestFocus();
            }
        }, 3000);
    }
}
