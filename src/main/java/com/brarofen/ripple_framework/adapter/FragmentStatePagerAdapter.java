package com.brarofen.ripple_framework.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A support FragmentStatePagerAdapter that keeps the fragments it holds, by position, so a page's
 * fragment can be looked up; a position without a live fragment holds null.
 */
public abstract class FragmentStatePagerAdapter
    extends android.support.v4.app.FragmentStatePagerAdapter {

  protected final List<Fragment> fragments = new ArrayList<Fragment>();

  public FragmentStatePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Fragment fragment = (Fragment) super.instantiateItem(container, position);
    while (fragments.size() <= position) {
      fragments.add(null);
    }
    fragments.set(position, fragment);
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    if (position < fragments.size()) {
      fragments.set(position, null);
    }
  }

  /**
   * The fragment shown at the position, or null.
   */
  public Fragment getFragment(int position) {
    return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
  }
}
