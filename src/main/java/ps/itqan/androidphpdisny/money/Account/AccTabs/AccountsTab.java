package ps.itqan.androidphpdisny.money.Account.AccTabs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

import ps.itqan.androidphpdisny.Classes.Accounts;
import ps.itqan.androidphpdisny.Global.Functions;
import ps.itqan.androidphpdisny.R;

/**
 * Accounts as tiles: one page per group account ("key|name" entries), each page a TabFragment
 * grid of the group's accounts. The title shows the group of the current page.
 */
public class AccountsTab extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_tab);
        final List<String> groups = Accounts.getAllAccountsNametabs(true, "");
        ViewPager2 pager = findViewById(R.id.pager);
        pager.setAdapter(new TabPagerAdapter(this, groups));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                setTitle(groups.get(position).split("\\|")[1]);
            }
        });
        setTitle(Functions.NamebyIdName(this, "title_activity_accounts_tab"));
    }
}
