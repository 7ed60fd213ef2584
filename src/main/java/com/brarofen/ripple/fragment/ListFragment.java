package com.brarofen.ripple.fragment;

import com.brarofen.ripple_framework.fragment.BaseListFragment;

/**
 * A page of Ripple showing a paged list of cards, with the adapter the app makes for lists. When
 * it comes on top of the home (the launch screen gone), it logs its page shown.
 */
public class ListFragment extends BaseListFragment implements IPage {

  @Override
  public void shown() {
    pageLoaded();
  }
}
