/*
 * Lays out one tab page's accounts as tiles in a GridLayout and, when a tile is tapped, shows a
 * popup of admin form styles that opens the chosen form with that account's name. The group key is
 * kept both in a field and in the fragment arguments. A page that the fragment manager recreates
 * through the empty constructor can therefore reload its account list in onViewCreated. Each
 * account entry is a "key|name" string, and only its second part is shown and passed on.
 */
package ps.itqan.androidphpdisny.money.Account.AccTabs;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Classes.OtherClasses.Images;
import ps.itqan.androidphpdisny.Classes.StyleClass;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;
import ps.itqan.androidphpdisny.Style.Styling;
import ps.itqan.androidphpdisny.homepages.MainActivity;

public class TabFragment extends Fragment {
    /**
     * Account entries for this tab in "key|name" form; null until the keyed constructor or
     * onViewCreated fills it.
     */
    List<String> arrchild;
    public String ARG_OBJECT;

    /** For the fragment manager when it recreates a page: the group key comes from the arguments. */
    public TabFragment() {
    }

    /**
     * Loads the accounts at once and also writes the key into the arguments under "ARG_OBJECT",
     * the value onViewCreated reads back when the list is missing.
     */
    public TabFragment(String arg_object) {
        ARG_OBJECT = arg_object;
        arrchild = Accounts.getAllAccountsNametabs(false, arg_object);
        Bundle args = new Bundle();
        args.putString("ARG_OBJECT", arg_object);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only a fragment built through the empty constructor reaches this with a null list; the
        // key is read from the arguments and stored in ARG_OBJECT in the same expression.
        if (arrchild == null)
            arrchild = Accounts.getAllAccountsNametabs(false, ARG_OBJECT = getArguments().getString("ARG_OBJECT"));
        GridLayout Grid = (GridLayout) view.findViewById(R.id.grid);
        Grid.removeAllViews();
        // The int overload sets a span size of 1 and the float overload sets a stretch weight of
        // 1, so in portrait columns stretch and rows do not; landscape swaps the two specs.
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        GridLayout.Spec colSpec = GridLayout.spec(GridLayout.UNDEFINED, (float) 1);


        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rowSpec = GridLayout.spec(GridLayout.UNDEFINED, (float) 1);
            colSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        }
        //col Cnt
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int dpWidth = displayMetrics.widthPixels;

        // Each tile takes 175 dp of width; for example a 360 dp wide screen gives 360 / 175 = 2
        // columns.
        int ColCnt = Images.convertPixelsToDp(dpWidth, getContext()) / 175;
        int childCnt = arrchild.size();
        // With 5 accounts and 2 columns this is 2, and the grid gets 3 rows, the extra one holding
        // the remainder.
        int rowsCount = childCnt / ColCnt;
        Grid.setColumnCount(ColCnt);
        Grid.setRowCount(rowsCount + 1);
        int col = 0;
        for (int i = 0; i < childCnt; i++) {
            if (col == ColCnt) {
                col = 0;
            }

            View childLayout = LayoutInflater.from(getContext()).inflate(R.layout.sub_acctab, null);
            TextView tv = childLayout.findViewById(R.id.Acctabtextview);
            tv.setText(arrchild.get(i).split("\\|")[1]);
            String acc = arrchild.get(i);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
            params.width = Images.convertDpToPixel(170, getContext());
            params.height = Images.convertDpToPixel(150, getContext());
            params.setGravity(Gravity.CENTER);
            params.setMargins(5,5,5,5);
            Grid.addView(childLayout, params);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Styling.ViewBackColor(view, Color.RED, R.color.Cblue1);
                    PopupMenu p = new PopupMenu(getContext(), view);
                    // Menu item ids are each style's index in liststyles, counted for every style
                    // including skipped ones; for styles [A not in the list, B in the list], B
                    // gets id 1, so liststyles.get(1) in the click handler finds B again.
                    final List<StyleClass> liststyles = StyleClass.getAllStyles("Where StyleId = 'admin';");
                    String[] availableforms = {"AccountMoney", "سند قبض", "سند صرف", "SellInvoice", "BuyInvoice", "BuyOrder", "SellOrder", "بيع بالصور", "طلبية بالصور"};
                    int i = 0;
                    for (StyleClass c : liststyles) {
                        if (found(availableforms, c.FORM))
                            p.getMenu().add(0, i, 0, Functions.NamebyIdName(getContext(), c.StyleString));
                        i++;
                    }
                    p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            Bundle b = new Bundle();
                            // Only the name part of the tapped account is handed to the chosen
                            // form.
                            b.putString("PaymentAccName", acc.split("\\|")[1]);
                            MainActivity.ChooseForm(getContext(), liststyles.get(item.getItemId()).FORM, b);
                            return true;
                        }
                    });
                    p.show();
                }
            });
            col++;
        }
    }

    /**
     * Exact, case-sensitive match against the listed form names; a null value matches nothing.
     */
    boolean found(String[] x, String value) {
        for (String s : x) {
            if (s.equals(value)) return true;
        }
        return false;
    }
}
