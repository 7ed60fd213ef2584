/*
 * Lets a host supply the DetailPagerFragment used for detail pages.
 */
package com.brarofen.ripple_framework.manager;

import com.brarofen.ripple_framework.ripple.fragment.DetailPagerFragment;

public interface IComponentFactory {
  DetailPagerFragment createDetailPagerFragment();
}
