/*
 * Builds the fragments of a tabbed pager from a form type string. Every page receives a Bundle
 * whose "FormType" holds that string. "Dof3a" gives Page1 then Main, "Checks" gives Page2 then
 * Main, and any other type gives Page2, Page1, Main. getCount returns 3 only for "All" and 2 for
 * every other type, so a type other than those three shows only Page2 and Page1.
 */
package ps.itqan.androidphpdisny.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ps.itqan.androidphpdisny.money.InOutFiles.Main;
import ps.itqan.androidphpdisny.money.InOutFiles.Page1;
import ps.itqan.androidphpdisny.money.InOutFiles.Page2;

public class TabPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Must be non-null, because getItem and getCount call equals on it.
     */
    String formtype;

    public TabPagerAdapter(FragmentManager fm, String type)
    {
        super(fm);
        formtype = type;
    }

    @Override
    public Fragment getItem(int index)
    {
        Bundle bundle = new Bundle();
        bundle.putString("FormType", formtype);
        // The checks run in order, and the final else covers "All" and every other type.
        if(formtype.equals("Dof3a"))
        {
            switch (index)
            {
                case 0:
                    Page1 page1 = new Page1();
                    page1.setArguments(bundle);
                    return page1;
                case 1:
                    Main main = new Main();
                    main.setArguments(bundle);
                    return main;
            }
        }
        else if(formtype.equals("Checks"))
        {
            switch (index)
            {
                case 0:
                    Page2 page2 = new Page2();
                    page2.setArguments(bundle);
                    return page2;
                case 1:
                    Main main = new Main();
                    main.setArguments(bundle);
                    return main;
            }
        }
        else
        {
            switch (index)
            {
                case 0:
                    Page2 page2 = new Page2();
                    page2.setArguments(bundle);
                    return page2;
                case 1:
                    Page1 page1 = new Page1();
                    page1.setArguments(bundle);
                    return page1;
                case 2:
                    Main main = new Main();
                    main.setArguments(bundle);
                    return main;
            }
        }
        // Reached only for an index with no case, such as index 2 when the type is "Dof3a".
        return null;
    }

    @Override
    public int getCount()
    {
        // Example: "Checks" gives 2 pages (indexes 0 and 1), and "All" gives 3 pages (indexes 0 to
        // 2).
        if (!formtype.equals("All")) return 2;
        else return 3;
    }
}
