/*
 * Holds an ordered stack of fragments for a ViewPager, where callers push with addFragment and pop
 * with removeLastFragment. Each change calls notifyDataSetChanged, so the pager asks getCount and
 * getItemPosition again.
 */
package com.qcloud.cos.base.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.LinkedList;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

  private LinkedList<Fragment> fragments;

  public FragmentListAdapter(FragmentManager fm) {
    super(fm);
    this.fragments = new LinkedList<>();
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public int getItemPosition(Object object) {
    // -2 and -1 are PagerAdapter's POSITION_NONE and POSITION_UNCHANGED, so a fragment still in
    // the list keeps its page.
    if (!fragments.contains(object)) {
      // item is gone, the pager has to drop it
      return -2;
    }
    return -1;
  }

  @Override
  public Fragment getItem(int position) {
    return position < fragments.size() ? fragments.get(position) : null;
  }

  public void removeLastFragment() {
    if (!fragments.isEmpty()) {
      fragments.removeLast();
      notifyDataSetChanged();
    }
  }

  public void addFragment(Fragment fragment) {
    fragments.addLast(fragment);
    notifyDataSetChanged();
  }
}
