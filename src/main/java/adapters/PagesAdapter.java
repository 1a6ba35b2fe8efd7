/*
 * Serves a fixed list of fragments to a ViewPager; page count and order follow the list.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** A ViewPager of the given fragments, in their order. */
public class PagesAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages;

    public PagesAdapter(@NonNull FragmentManager fragmentManager, List<Fragment> pages) {
        // Only the visible page is resumed; the others stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when its fragment isn't already in the
        // manager, so each list instance is added once and reused after.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
