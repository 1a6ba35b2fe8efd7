/*
 * ViewPager2 adapter that serves fragments from a list given at construction. A position maps
 * directly to the list index, and the page count is the list's size.
 */
package app.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

public final class FragmentListAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments;

    public FragmentListAdapter(@NonNull FragmentActivity fragmentActivity, List<? extends Fragment> fragmentList) {
        super(fragmentActivity);
        // The unchecked cast keeps the caller's own list instead of a copy, so later changes to
        // that list change what the adapter returns.
        this.fragments = (List<Fragment>) fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
