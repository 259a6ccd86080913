/*
 * Receives the current colour and icon, shows the colour names in a spinner and the icons in a
 * grid painted in the chosen colour, and finishes with RESULT_OK and both values. colorvalue and
 * imagevalue are shared by the handlers. Picking a colour changes colorvalue and repaints the
 * grid. Tapping an icon sets imagevalue and returns at once. The menu item returns whatever is
 * current.
 */
package ps.itqan.androidphpdisny.configuration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

/**
 * Picks the colour and the icon of a home tile for SystemOptionPage. Extras in and out:
 * "ColorValue" (a colour string of R.array.Colors_Values) and "ImageValue" (a drawable id).
 * Tapping an icon returns it with the chosen colour; the menu's item returns the current choice.
 */
public class ImageChooser extends Activity {

    /**
     * The tile icons offered.
     */
    static final int[] Icons = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4,
            R.drawable.img5, R.drawable.img6, R.drawable.img7, R.drawable.img8, R.drawable.img9,
            R.drawable.img10, R.drawable.img11, R.drawable.img12, R.drawable.img13, R.drawable.img14,
            R.drawable.img15, R.drawable.img16, R.drawable.img17, R.drawable.img18, R.drawable.img19,
            R.drawable.img20, R.drawable.img21, R.drawable.img22};

    /**
     * Parallel to R.array.Colors_Name: a spinner position indexes both arrays, so they must have
     * the same length and order.
     */
    private String[] ColorValues;
    private String colorvalue = "";
    /**
     * Drawable id of the current icon; 0 means none, and then no icon is framed.
     */
    private int imagevalue = 0;
    private Spinner SpinColor;
    private IconsAdapter iconsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_chooser);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Checked before assigning, so a missing extra leaves "" rather than null, which the
            // equals below needs.
            if (b.getString("ColorValue") != null)
                colorvalue = b.getString("ColorValue");
            // A missing ImageValue reads as 0.
            imagevalue = b.getInt("ImageValue", 0);
        }

        ColorValues = getResources().getStringArray(R.array.Colors_Values);
        SpinColor = (Spinner) findViewById(R.id.ImageChooserSpinColor);
        ArrayAdapter<String> colors = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.Colors_Name));
        colors.setDropDownViewResource(R.layout.my_custom_dropdown);
        SpinColor.setAdapter(colors);
        // Matching ignores case, and when several values match the last one wins; with no match
        // the spinner stays on its first entry.
        for (int i = 0; i < ColorValues.length; i++)
            if (ColorValues[i].equalsIgnoreCase(colorvalue))
                SpinColor.setSelection(i);
        // A non-empty colour that is not in the list is kept unchanged here.
        if (colorvalue.equals(""))
            colorvalue = ColorValues[0];

        SpinColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                colorvalue = ColorValues[position];
                // Repaints every icon's background in the new colour.
                iconsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        GridView grid = (GridView) findViewById(R.id.gallery1);
        iconsAdapter = new IconsAdapter();
        grid.setAdapter(iconsAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions index Icons directly, so the stored value is the drawable id.
                imagevalue = Icons[position];
                ReturnChoice();
            }
        });

        // Runs after all views are created, so the whole content tree gets the fonts.
        Functions.OverrideFonts(this, findViewById(android.R.id.content));
    }

    private void ReturnChoice() {
        Intent data = new Intent();
        data.putExtra("ColorValue", colorvalue);
        data.putExtra("ImageValue", imagevalue);
        // Both extras are always set, so the caller gets a colour back even when only the icon
        // changed, and the other way round.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_chooser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item1) {
            ReturnChoice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The icons on the chosen colour; the current icon is framed.
     */
    private class IconsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return Icons.length;
        }

        @Override
        public Object getItem(int position) {
            return Icons[position];
        }

        @Override
        public long getItemId(int position) {
            return Icons[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused view gets all its properties set again below, so no padding or colour is
            // left from its previous position.
            ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImageChooser.this);
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            img.setLayoutParams(new GridView.LayoutParams(size, size));
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The current icon gets twice the padding: at density 2 the cell is 128 px and the
            // padding 16 px against 8, so it is drawn smaller inside a wider coloured frame.
            int pad = Icons[position] == imagevalue ? size / 8 : size / 16;
            img.setPadding(pad, pad, pad, pad);
            img.setImageResource(Icons[position]);
            // Color.parseColor throws on text it cannot read; such a colour shows as grey.
            try {
                img.setBackgroundColor(Color.parseColor(colorvalue));
            } catch (Exception e) {
                img.setBackgroundColor(Color.GRAY);
            }
            return img;
        }
    }
}
