package com.qcloud.cos.base.ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.v;

import java.util.LinkedList;

public class FragmentListAdapter extends v {

  private LinkedList<Fragment> fragments;

  public FragmentListAdapter(m fm) {
    super(fm);
    this.fragments = new LinkedList<>();
  }

  @Override
  public int d() {
    return fragments.size();
  }

  @Override
  public int e(Object object) {
    if (!fragments.contains(object)) {
      // item is gone, the pager has to drop it
      return -2;
    }
    return -1;
  }

  @Override
  public Fragment t(int position) {
    return position < fragments.size() ? fragments.get(position) : null;
  }

  public void removeLastFragment() {
    if (!fragments.isEmpty()) {
      fragments.removeLast();
      j();
    }
  }

  public void addFragment(Fragment fragment) {
    fragments.addLast(fragment);
    j();
  }
}
