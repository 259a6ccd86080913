/*
 * Administrative settings screen with two editors, chosen by the "OptionType" intent extra: one
 * for SystemOptions records (description and value) and one for StyleClass records (id, x/y cell,
 * page, color, icon, size, form and string). Both editors stay hidden behind a username/password
 * panel until btn_Login accepts an admin user, or until an earlier login or Functions.IsAdmin lets
 * onCreate skip the panel. Each editor follows the same loop. Picking a spinner item copies its
 * fields into the text boxes. A button handler then validates those boxes, writes through the
 * model class and mirrors the change in the spinner's ArrayAdapter. The style color and icon come
 * from the selected style or from the ImageChooser result, and are held in two shared fields that
 * add and edit both require.
 */
package ps.itqan.androidphpdisny.configuration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ps.itqan.androidphpdisny.Classes.StyleClass;
import ps.itqan.androidphpdisny.Classes.SystemOptions;
import ps.itqan.androidphpdisny.Classes.Users;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

public class SystemOptionPage extends Activity {

    private EditText txt_Desc, txt_Val;
    private EditText txt_StyleId, txt_X, txt_Y, txt_StyleString, txt_Page;
    private Spinner StyleSpin, StyleSpinSize, StyleSpinForm;
    private ArrayAdapter<SystemOptions> dataAdapter;
    private ArrayAdapter<StyleClass> StyledataAdapter;
    /**
     * Color and icon of the style being edited. They are set when a style is picked in StyleSpin
     * and replaced by a RESULT_OK return from the chooser. A null or empty color, or an icon of 0,
     * blocks both add and edit.
     */
    private String colorvalue;
    private int imagevalue;
    private TextView Label;
    private Context context;
    /**
     * Static, so once an admin logs in it stays true for every later instance of this screen in
     * the same process, and onCreate then skips the password panel.
     */
    static boolean login = false;
    private Spinner spin;
    /**
     * FormNum selects the editor: form1 shows the system options editor, form2 shows the style
     * editor. It stays 1 when the intent carries no extras.
     */
    private int form1 = 1;
    private int form2 = 2;
    private int FormNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the password panel starts visible; an editor is revealed later, and only after
        // access is granted.
        setContentView(R.layout.activity_system_options);
        ((LinearLayout) findViewById(R.id.SysOpSecurityLayout)).setVisibility(View.VISIBLE);

        ((LinearLayout) findViewById(R.id.SysOption1)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.SysOption2)).setVisibility(View.GONE);

        //getting form number from intent
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt gives 0 when "OptionType" is absent but other extras exist. Since 0
        // matches neither form, an unlocked screen then shows no editor.
        if (extras != null) {
            FormNum = extras.getInt("OptionType");
        }


        context = SystemOptionPage.this;
        Label = (TextView) findViewById(R.id.SysOpLabel);
        //System option controls
        txt_Desc = (EditText) findViewById(R.id.SysOpDesc);
        txt_Val = (EditText) findViewById(R.id.SysOpVal);

        //Fill The Spinner With Data
        spin = (Spinner) findViewById(R.id.SysOpSpin1);
        // Both spinners are filled before the access check, so either editor is ready as soon as
        // it is made visible here or in btn_Login.
        addItemsOnSpinner();
        addItemsOnSpinnerStyles();

        // An earlier login on this screen, or an admin state reported by Functions.IsAdmin,
        // bypasses the password panel.
        if (login || Functions.IsAdmin(context)) {
            // Check which Form to show
            if (FormNum == form1) {
                Label.setText("إعدادات إدارية (خيارات)");

                ((LinearLayout) findViewById(R.id.SysOpSecurityLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.SysOption1)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.SysOption2)).setVisibility(View.GONE);

            } else if (FormNum == form2) {
                Label.setText("إعدادات الشاشة");

                ((LinearLayout) findViewById(R.id.SysOpSecurityLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.SysOption1)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.SysOption2)).setVisibility(View.VISIBLE);

            }
        }

        // Applied to the whole content tree after the visibility and label changes above.
        Functions.OverrideFonts(context, findViewById(android.R.id.content));
    }

    /**
     * Loads every stored option into dataAdapter and binds selection so that the chosen option's
     * description and value fill txt_Desc and txt_Val. The spin field must be assigned before this
     * runs.
     */
    public void addItemsOnSpinner() {
        dataAdapter = new ArrayAdapter<SystemOptions>(this, android.R.layout.simple_spinner_item, SystemOptions.getAllSystemOptions());
        dataAdapter.setDropDownViewResource(R.layout.my_custom_dropdown);
        spin.setAdapter(dataAdapter);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The adapter holds SystemOptions objects, so the item is cast directly and its
                // public fields are read.
                SystemOptions SO = (SystemOptions) spin.getItemAtPosition(position);
                txt_Desc.setText(SO.OptionDesc);
                txt_Val.setText(SO.OptionVal);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Finds the style editor's views here because the listener below and every style button read
     * these fields. It then loads StyleClass.getAllStyles("") into StyledataAdapter.
     */
    public void addItemsOnSpinnerStyles() {
        StyleSpin = (Spinner) findViewById(R.id.SysOpSpinStyle);
        StyleSpinSize = (Spinner) findViewById(R.id.StyleSpinSize);
        StyleSpinForm = (Spinner) findViewById(R.id.StyleSpinForm);
        txt_StyleId = (EditText) findViewById(R.id.StyleId);
        txt_X = (EditText) findViewById(R.id.StyleX);
        txt_Y = (EditText) findViewById(R.id.StyleY);
        txt_StyleString = (EditText) findViewById(R.id.StyleString);
        txt_Page = (EditText) findViewById(R.id.StylePage);

        StyledataAdapter = new ArrayAdapter<StyleClass>(this, android.R.layout.simple_spinner_item, StyleClass.getAllStyles(""));
        StyledataAdapter.setDropDownViewResource(R.layout.my_custom_dropdown);
        StyleSpin.setAdapter(StyledataAdapter);

        StyleSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, android.view.View view, int position, long id) {
                StyleClass SC = (StyleClass) StyleSpin.getItemAtPosition(position);
                txt_StyleId.setText(SC.StyleId);
                txt_X.setText(SC.x + "");
                txt_Y.setText(SC.y + "");
                // Picking a style replaces colorvalue and imagevalue, so a color or icon chosen
                // earlier in ImageChooser is discarded when another style is selected.
                colorvalue = SC.Color;
                imagevalue = SC.StyleIcon;
                // FORM is stored as text, so the form spinner is positioned by matching it against
                // the Array_Froms strings.
                setSelectedForm(StyleSpinForm, SC.FORM);
                txt_StyleString.setText(SC.StyleString);
                txt_Page.setText(SC.Page + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one btn_StyleIcon uses for ImageChooser. Other results, or a
        // cancelled return, leave colorvalue and imagevalue unchanged.
        if (requestCode == 1) { // Request code are 1
            if (resultCode == RESULT_OK) { // Result Code is "RESULT_OK"
                colorvalue = data.getStringExtra("ColorValue");
                // A missing ImageValue extra yields 0, which the add and edit checks treat as no
                // icon chosen.
                imagevalue = data.getIntExtra("ImageValue", 0);

                Log.i("ImageValue", imagevalue + "");
            }
        }
    }


    /**
     * Linear search of the form string array. The first exact, case-sensitive match moves the
     * spinner to that index; for example, a value equal to the third entry selects index 2. With
     * no match, the current selection is kept.
     */
    private void setSelectedForm(Spinner spinner, String value) {
        String[] aF = getResources().getStringArray(R.array.Array_Froms);
        int i = 0;

        for (i = 0; i < aF.length; i++) {
            if (aF[i].equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * The checks run in a fixed order and stop at the first failure, so only one message shows at
     * a time: id, x, y, color and icon, style string, page, then the numeric ranges.
     */
    public void btn_AddStyle(View view) {

        if (txt_StyleId.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Style Id", true);
            return;
        }


        if (txt_X.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter X Coordinate", true);
            return;
        }

        if (txt_Y.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Y Coordinate", true);
            return;
        }

        if (colorvalue == null || colorvalue.equals("") || imagevalue == 0) {
            Functions.ScreenMessages(context, "Choose the Icon and Color", true);
            return;
        }

        if (txt_StyleString.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Style String", true);
            return;
        }

        if (txt_Page.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Page Number", true);
            return;
        }

        // Only x values 1 to 8 pass; for example, "9" or "0" is rejected here before anything is
        // stored.
        int x = Functions.IntegerTryParse(txt_X.getText().toString());
        if (!(x >= 1 && x <= 8)) {
            Functions.ScreenMessages(context, "XCoord Should be 1-8", true);
            return;
        }

        // y must come out as 1 or 2.
        int y = Functions.IntegerTryParse(txt_Y.getText().toString());
        if (!(y >= 1 && y <= 2)) {
            Functions.ScreenMessages(context, "YCoord Should be 1-2", true);
            return;
        }

        StyleClass SC = new StyleClass();

        SC.StyleId = txt_StyleId.getText().toString();
        SC.x = x;
        SC.y = y;
        SC.Color = colorvalue;
        // Size and FORM take the spinners' current text and are not validated.
        SC.Size = StyleSpinSize.getSelectedItem().toString();
        SC.StyleIcon = imagevalue;
        SC.FORM = StyleSpinForm.getSelectedItem().toString();
        SC.StyleString = txt_StyleString.getText().toString();
        SC.Page = Functions.IntegerTryParse(txt_Page.getText().toString());


        // A false result from Insert is reported as a duplicate. The adapter is only extended
        // after a successful insert, so the list never shows a style that was not stored.
        if (!SC.Insert()) {
            Functions.ScreenMessages(context, "Style Already Exist", true);
            return;
        }
        StyledataAdapter.add(SC);
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    /**
     * Runs the same validation as btn_AddStyle, then acts as an upsert. The style is looked up by
     * id, x, y and page; it is inserted when no stored style has those keys and updated when one
     * does.
     */
    public void btn_EditStyle(View view) {
        if (txt_StyleId.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Style Id", true);
            return;
        }

        if (txt_X.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter X Coordinate", true);
            return;
        }

        if (txt_Y.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Y Coordinate", true);
            return;
        }

        if (colorvalue == null || colorvalue.equals("") || imagevalue == 0) {
            Functions.ScreenMessages(context, "Choose the Icon and Color", true);
            return;
        }

        if (txt_StyleString.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Style String", true);
            return;
        }

        if (txt_Page.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Page Number", true);
            return;
        }


        int x = Functions.IntegerTryParse(txt_X.getText().toString());
        if (!(x >= 1 && x <= 8)) {
            Functions.ScreenMessages(context, "XCoord Should be 1-8", true);
            return;
        }

        int y = Functions.IntegerTryParse(txt_Y.getText().toString());
        if (!(y >= 1 && y <= 2)) {
            Functions.ScreenMessages(context, "YCoord Should be 1-2", true);
            return;
        }


        //Check if the style exists (EDIT) or not (ADD)
        if (StyleClass.retreiveStyle(txt_StyleId.getText().toString(), txt_X.getText().toString(), txt_Y.getText().toString(), txt_Page.getText().toString()).trim().equals("")) {

            //ADD The Item To The DB
            StyleClass SC = new StyleClass();

            // No stored style has these keys, so this branch mirrors btn_AddStyle and then selects
            // the new item, which refires the listener to refill the fields.
            SC.StyleId = txt_StyleId.getText().toString();
            SC.x = x;
            SC.y = y;
            SC.Color = colorvalue;
            SC.Size = StyleSpinSize.getSelectedItem().toString();
            SC.StyleIcon = imagevalue;
            SC.FORM = StyleSpinForm.getSelectedItem().toString();
            SC.StyleString = txt_StyleString.getText().toString();
            SC.Page = Functions.IntegerTryParse(txt_Page.getText().toString());


            if (!SC.Insert()) {
                Functions.ScreenMessages(context, "Style Already Exist", true);
                return;
            }
            StyledataAdapter.add(SC);
            StyleSpin.setSelection(StyledataAdapter.getPosition(SC));
        } else {
            //EDIT THE Item To The DB
            StyleClass SC = (StyleClass) StyleSpin.getSelectedItem();
            // An existing style can only be edited through the spinner item with the same id, x, y
            // and page. If the entered keys name a different stored style, the edit is refused
            // rather than overwriting that other style.
            if (!txt_StyleId.getText().toString().equals(SC.StyleId) || SC.x != x || SC.y != y || SC.Page != Functions.IntegerTryParse(txt_Page.getText().toString())) {
                Functions.ScreenMessages(context, "Style Already Exist", true);
                return;
            }

            SC.Color = colorvalue;
            SC.Size = StyleSpinSize.getSelectedItem().toString();
            SC.StyleIcon = imagevalue;
            SC.FORM = StyleSpinForm.getSelectedItem().toString();
            SC.StyleString = txt_StyleString.getText().toString();
            // Update receives the entered keys, which the check above has already matched against
            // the selected item's own keys.
            SC.Update(txt_StyleId.getText().toString(), x, y, Functions.IntegerTryParse(txt_Page.getText().toString()));
            SC.StyleId = txt_StyleId.getText().toString();
            SC.x = x;
            SC.y = y;
            SC.Page = Functions.IntegerTryParse(txt_Page.getText().toString());

            // ArrayAdapter.add appends, so removing and re-adding moves the edited style to the
            // end of the list before it is selected again.
            StyledataAdapter.remove((StyleClass) StyleSpin.getSelectedItem());
            StyledataAdapter.add(SC);
            StyleSpin.setSelection(StyledataAdapter.getPosition(SC));
        }
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    /**
     * Deletes the selected style from storage and from the adapter. The id, coordinate and string
     * fields are then cleared so a later add starts from empty boxes.
     */
    public void btn_DeleteStyle(View view) {
        if (StyleSpin.getSelectedItem() == null) {
            Functions.ScreenMessages(context, "No Item Selected", true);
            return;
        }
        StyleClass SC = (StyleClass) StyleSpin.getSelectedItem();
        SC.Delete();
        StyledataAdapter.remove(SC);
        txt_StyleId.setText("");
        txt_X.setText("");
        txt_Y.setText("");
        txt_StyleString.setText("");
        Functions.ScreenMessages(context, "تم الحذف بنجاح", false);
    }

    /**
     * Hands the selected style's current color and icon to the chooser so it can open on them. The
     * reply returns through onActivityResult under request code 1.
     */
    public void btn_StyleIcon(View view) {
        Intent i = new Intent(SystemOptionPage.this, ImageChooser.class);

        if (StyleSpin.getSelectedItem() != null) {
            StyleClass SC = (StyleClass) StyleSpin.getSelectedItem();
            i.putExtra("ColorValue", SC.Color);
            i.putExtra("ImageValue", SC.StyleIcon);
        }

        startActivityForResult(i, 1);
    }

    public void btn_Login(View view) {
        // Unlocks for the name and password of an administrator among the users.
        Users admin = new Users();
        // CheckUser's result for the typed name and password is passed to retreiveUser. A non-null
        // UserString afterwards counts as a matching account.
        admin.retreiveUser(Users.CheckUser(((EditText) findViewById(R.id.SysOpSecurityUserName)).getText().toString(), ((EditText) findViewById(R.id.SysOpSecurityPassword)).getText().toString()));
        // UserTen must equal "Admin", ignoring case. Any other user, or no match, only shows the
        // wrong-password message and leaves the panel up.
        if (admin.UserString != null && "Admin".equalsIgnoreCase(admin.UserTen)) {
            InputMethodManager inputManager = (InputMethodManager)

                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hides the keyboard opened for the password field before the editor appears.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            ((LinearLayout) findViewById(R.id.SysOpSecurityLayout)).setVisibility(View.GONE);
            // Setting the static flag keeps later openings of this screen unlocked in the same
            // process.
            login = true;
            if (FormNum == form1) {
                Label.setText("إعدادات إدارية (خيارات)");
                ((LinearLayout) findViewById(R.id.SysOption1)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.SysOption2)).setVisibility(View.GONE);

            } else if (FormNum == form2) {
                Label.setText("إعدادات الشاشة");
                ((LinearLayout) findViewById(R.id.SysOption1)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.SysOption2)).setVisibility(View.VISIBLE);
            }
        } else {
            Functions.ScreenMessages(context,"WrongPassword",true);
        }

    }

    @Override
    public void onBackPressed() {

        Intent data = new Intent();
        // Every back press returns RESULT_OK with an empty intent, whether or not anything was
        // saved.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Only the description is required, so an empty value is stored as is. Unlike btn_AddStyle,
     * Insert's result is not tested, and the option is always appended to the adapter.
     */
    public void btn_Add(View view) {
        if (txt_Desc.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Option Desc", true);
            return;
        }

        SystemOptions SO = new SystemOptions();
        SO.OptionVal = txt_Val.getText().toString();
        SO.OptionDesc = txt_Desc.getText().toString();
        SO.Insert();
        dataAdapter.add(SO);
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    /**
     * Acts as an upsert keyed on the description. A blank result from retreiveDescription means no
     * stored option has it, so a new option is inserted, appended and selected.
     */
    public void btn_Edit(View view) {
        if (txt_Desc.getText().toString().trim().equals("")) {
            Functions.ScreenMessages(context, "Enter Option Desc", true);
            return;
        }

        //Check if the option exists (EDIT) or not (ADD)
        if (SystemOptions.retreiveDescription(txt_Desc.getText().toString()).trim().equals("")) {
            //ADD The Item To The DB
            SystemOptions SO = new SystemOptions();
            SO.OptionVal = txt_Val.getText().toString();
            SO.OptionDesc = txt_Desc.getText().toString();
            SO.Insert();
            dataAdapter.add(SO);
            spin.setSelection(dataAdapter.getPosition(SO));

        } else {
            //EDIT THE Item To The DB
            SystemOptions SO = (SystemOptions) spin.getSelectedItem();
            // Here the currently selected spinner item takes the field values, and Update writes
            // the value under that description. Removing and re-adding then moves the item to the
            // end of the list before it is reselected.
            SO.OptionVal = txt_Val.getText().toString();
            SO.OptionDesc = txt_Desc.getText().toString();
            SystemOptions.Update(SO.OptionDesc, SO.OptionVal);
            dataAdapter.remove((SystemOptions) spin.getSelectedItem());
            dataAdapter.add(SO);
            spin.setSelection(dataAdapter.getPosition(SO));
        }
        Functions.ScreenMessages(context, "تم الحفظ بنجاح", false);
    }

    /**
     * DeleteByID removes the selected option from storage. The option then leaves the adapter and
     * both text fields are emptied.
     */
    public void btn_Delete(View view) {
        if (spin.getSelectedItem() == null) {
            Functions.ScreenMessages(context, "No Item Selected", true);
            return;
        }
        SystemOptions SO = (SystemOptions) spin.getSelectedItem();
        SO.DeleteByID();
        dataAdapter.remove(SO);
        txt_Desc.setText("");
        txt_Val.setText("");
        Functions.ScreenMessages(context, "تم الحذف بنجاح", false);
    }

}
