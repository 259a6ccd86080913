/*
 * Supplies one TabFragment per "key|name" entry, passing only the key, and gives each page an id
 * built from its position and key so ViewPager2 can tell whether a kept fragment still matches.
 */
package ps.itqan.androidphpdisny.money.Account.AccTabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStateAdapter {
    List<String> arr;

    public TabPagerAdapter(FragmentActivity fa, List<String> arr) {
        super(fa);
        this.arr = arr;
    }

    @Override
    public Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        return new TabFragment(arr.get(position).split("\\|")[0]);
    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    @Override
    public long getItemId(int position) {
        return pageId(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        // Recovers the position from the high 32 bits and accepts the id only if that position
        // still holds a key with the same hash.
        int position = (int) (itemId >>> 32);
        return position < arr.size() && pageId(position) == itemId;
    }

    private long pageId(int position) {
        // Position goes in the high half and the key's hash in the low half; position 2 with hash
        // 0x1234 gives 0x0000000200001234.
        long keyHash = arr.get(position).split("\\|")[0].hashCode() & 0xffffffffL;
        return ((long) position << 32) | keyHash;
    }
}
