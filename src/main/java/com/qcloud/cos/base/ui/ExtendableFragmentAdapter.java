/*
 * Feeds a ViewPager2 from a fixed fragment list followed by a growable tail of extra fragments.
 * Positions below the fixed size map into the first list and the rest into the extra list. Extras
 * are only appended at and popped from the end, and each change sends an insert or remove
 * notification so the pager stays in step with getItemCount.
 */
package com.qcloud.cos.base.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.LinkedList;
import java.util.List;

public class ExtendableFragmentAdapter extends FragmentStateAdapter {
    private List<Fragment> fragments;
    private LinkedList<Fragment> extraFragments;

    public ExtendableFragmentAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.extraFragments = new LinkedList<>();
        fragmentActivity.getSupportFragmentManager();
    }

    public void addExtraFragment(Fragment fragment) {
        extraFragments.addLast(fragment);
        // After addLast, getItemCount() - 1 is the new fragment's position; with 3 fixed and 1
        // extra fragment, the insert is reported at position 3.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public Fragment createFragment(int position) {
        return getFragmentAt(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size() + extraFragments.size();
    }

    public int adjustPosition(int selected) {
        // When the last fixed page is selected and extras exist, this jumps to the last extra
        // page; with 3 fixed and 2 extra, selected 2 becomes 4. Any other selection is returned
        // unchanged.
        return selected == fragments.size() - 1 && extraFragments.size() > 0 ?
                fragments.size() + extraFragments.size() - 1 : selected;
    }

    public Fragment getFragmentAt(int position) {
        if (position < fragments.size()) {
            return fragments.get(position);
        } else if (position < fragments.size() + extraFragments.size()) {
            return extraFragments.get(position - fragments.size());
        }
        // A position at or past the combined size yields null.
        return null;
    }

    public LinkedList<Fragment> getExtraFragments() {
        return extraFragments;
    }

    public void removeLastExtraFragment() {
        if (!extraFragments.isEmpty()) {
            extraFragments.removeLast();
            // After the removal, getItemCount() equals the index the removed fragment held; with 3
            // fixed and 2 extra, the count drops to 4, which was the last extra's position.
            notifyItemRemoved(getItemCount());
        }
    }
}
