package common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple_framework.model.Model;

/**
 * The apps page's pages: for each tab of the data source, the list its action leads to.
 */
public class AppsPagerAdapter extends FragmentStatePagerAdapter {

  /** How far the pages' lists start below the top. */
  private final int pageOffset;
  private AppDataSource dataSource;

  public AppsPagerAdapter(FragmentManager fm, int pageOffset) {
    super(fm);
    this.pageOffset = pageOffset;
  }

  public void setDataSource(AppDataSource dataSource) {
    this.dataSource = dataSource;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return dataSource == null || dataSource.getItems() == null ? 0 : dataSource.getItems().size();
  }

  @Override
  public Fragment getItem(int position) {
    Model tab = dataSource.getItems().get(position);
    ListFragment page = new ListFragment();
    page.setArguments(ListFragment.buildArguments(tab.getAction().intent, tab.getAction().url));
    return page;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return dataSource.getItems().get(position).getTitle();
  }
}
