/*
 * Supplies pager fragments from the MPAGE1, MPAGE2 and MMain set, chosen by a form type string.
 * Each fragment gets the type under "FormType" in its arguments. "Dof3a" gives MPAGE1 then MMain.
 * A type containing the Arabic marker text gives MPAGE2 then MMain, and any other type gives
 * MPAGE2, MPAGE1, MMain. getCount shows three pages only for "All".
 */
package ps.itqan.androidphpdisny.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import ps.itqan.androidphpdisny.money.InOutNew.MMain;
import ps.itqan.androidphpdisny.money.InOutNew.MPAGE1;
import ps.itqan.androidphpdisny.money.InOutNew.MPAGE2;

public class TabPagerAdapterNew extends FragmentStatePagerAdapter
{
    /**
     * Must be non-null, because equals and contains are called on it.
     */
    String formtype;

    public TabPagerAdapterNew(FragmentManager fm, String type)
    {
        super(fm);
        formtype = type;
    }

    @Override
    public Fragment getItem(int index)
    {
        Bundle bundle = new Bundle();
        bundle.putString("FormType", formtype);
        // The exact match on "Dof3a" is tested before the substring test, so it wins even though
        // the marker branch would accept a longer type containing the marker.
        if(formtype.equals("Dof3a"))
        {
            switch (index)
            {
                case 0:
                    MPAGE1 page1 = new MPAGE1();
                    page1.setArguments(bundle);
                    return page1;
                case 1:
                    MMain main = new MMain();
                    main.setArguments(bundle);
                    return main;
            }
        }
        else if(formtype.contains("سند"))
        {
            switch (index)
            {
                case 0:
                    MPAGE2 page2 = new MPAGE2();
                    page2.setArguments(bundle);
                    return page2;
                case 1:
                    MMain main = new MMain();
                    main.setArguments(bundle);
                    return main;
            }
        }
        else
        {
            switch (index)
            {
                case 0:
                    MPAGE2 page2 = new MPAGE2();
                    page2.setArguments(bundle);
                    return page2;
                case 1:
                    MPAGE1 page1 = new MPAGE1();
                    page1.setArguments(bundle);
                    return page1;
                case 2:
                    MMain main = new MMain();
                    main.setArguments(bundle);
                    return main;
            }
        }
        // Returned for an index no case handles, such as index 2 in the two-page layouts.
        return null;
    }

    @Override
    public int getCount()
    {
        // Only "All" reaches three pages, so for another type that falls into the else branch,
        // MMain at index 2 is never requested.
        if (!formtype.equals("All")) return 2;
        else return 3;
    }
}
