/*
 * Supplies the framework with this app's detail pager, RippleDetailPagerFragment.
 */
package com.brarofen.ripple.fragment;

import com.brarofen.ripple_framework.manager.IComponentFactory;

public class RippleComponentFactory implements IComponentFactory {
  @Override
  public RippleDetailPagerFragment createDetailPagerFragment() {
    return new RippleDetailPagerFragment();
  }
}
