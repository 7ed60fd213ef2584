package core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.view.slidingtab.PagerSlidingTabStrip;

/**
 * One tab of a tab host: its tab (id and title), and the fragment that shows it with its
 * arguments.
 */
public class TabFragmentDelegate extends TabFragmentAdapter.TabFragmentData {

  public TabFragmentDelegate(PagerSlidingTabStrip.Tab tab, Class<? extends Fragment> clazz,
      Bundle bundle) {
    super(tab.getTitle() == null ? null : tab.getTitle().toString(), clazz, null, bundle, tab);
  }
}
