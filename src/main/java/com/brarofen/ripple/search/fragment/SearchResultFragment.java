/*
 * Tabbed search-result page. The tab list itself is a SearchList built with the keyword, and each
 * tab model becomes a SearchListFragment page that carries the tab's intent, normalized API URL
 * and keyword. SearchResultActivity changes the keyword by rewriting the arguments and calling
 * refresh, which clears the activity's list, reloads and updates the input box. selectFragment
 * holds the tab to show across reloads: it starts from the requested search type, is updated from
 * the pager before each load, and is applied in setTabs.
 */
package com.brarofen.ripple.search.fragment;

import android.os.Bundle;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brarofen.R;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.fragment.TabListFragment;
import com.brarofen.ripple.model.SearchList;
import com.brarofen.ripple.search.activity.SearchResultActivity;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.theme.ThemeAction;
import com.brarofen.ripple_framework.theme.ThemeType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SearchResultFragment extends TabListFragment {

  /**
   * Limits search-type ints to CONTENT or APP at compile time. These values are also used as tab
   * indexes in setTabs.
   */
  @IntDef({CONTENT, APP})
  @Retention(RetentionPolicy.SOURCE)
  public @interface SearchType {
  }

  public static final int CONTENT = 0;
  public static final int APP = 1;


  private String keyword;

  private EditText editText;
  private int selectFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    keyword = getArguments().getString(SearchResultActivity.EXTRA_KEYWORD);
    int searchType = getArguments().getInt(SearchResultActivity.EXTRA_SEARCH_TYPE, -1);
    // The key is removed after reading so the requested tab is applied only once; a later onCreate
    // with the same arguments does not see it.
    getArguments().remove(SearchResultActivity.EXTRA_SEARCH_TYPE);

    // A negative value means no type was requested, so selectFragment stays at 0, the first tab.
    if(searchType>=0){
      selectFragment = searchType;
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_fragment_search_result;
  }

  public void refresh() {
    // This does nothing while the fragment is not attached, because it needs the host activity.
    if (isAdded()) {
      keyword = getArguments().getString(SearchResultActivity.EXTRA_KEYWORD);
      ((BaseActivity) getActivity()).clearList();
      startLoad();
      if (editText != null) {
        editText.setText(keyword);
      }
    }
  }

  @Override
  public void startLoad() {
    // Records the tab the user is on so that setTabs reselects it after the tab list reloads. The
    // step is skipped while the pager has no adapter, so the requested type survives the first
    // load.
    if (viewPager.getAdapter() != null) {
      selectFragment = viewPager.getCurrentItem();
    }
    super.startLoad();
  }

  @Override
  public void setTabs(List<TabFragmentAdapter.TabFragmentData> tabList) {
    super.setTabs(tabList);

    // Out-of-range indexes are ignored. For example, APP (1) with only one tab returned leaves the
    // pager where it is.
    if (selectFragment >= 0 && selectFragment < tabList.size()) {
      viewPager.setCurrentItem(selectFragment);
    }
  }

  @Override
  protected DataList newTabList(String url) {
    SearchList list = new SearchList(url);
    list.setKeyword(keyword);

    return list;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    editText = (EditText) view.findViewById(R.id.search_input);
    if (!TextUtils.isEmpty(keyword)) {
      editText.setText(keyword);
    }

  }

  @Override
  protected TabFragmentAdapter.TabFragmentData createTabFragmentData(Model model) {
    // Each tab's API URL goes through Urls.normalize before SearchListFragment receives it.
    Bundle extras = ListFragment.newBundle(model.getAction().intent, Urls.normalize(model.getAction().url));
    // Without a keyword, the tab bundle has no keyword entry, and the tab list loads with a null
    // keyword.
    if (keyword != null) {
      extras.putString(SearchResultActivity.EXTRA_KEYWORD, keyword);
    }
    return new TabFragmentAdapter.TabFragmentData(model.getTitle(), SearchListFragment.class, model.getAction().intent, extras);
  }

  @Override
  protected boolean needRecreateDataList() {
    return hasTab;
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter().add(
        new ThemeAction() {
          @Override
          public void applyTheme(View container) {
            // The divider inside the sliding-tab container is themed here, apart from the
            // top-level divider id added below.
            ColorThemeUtil.setBackground(container.findViewById(R.id.sliding_tab_container).findViewById(R.id.divider), R.color.list_background);
          }
        })
        .add(R.id.vertical_divider, ThemeType.BACKGROUND, R.color.grey_93)
        .add(R.id.divider, ThemeType.BACKGROUND, R.color.list_background)
        .add(R.id.sliding_tab, ThemeType.BACKGROUND, R.color.bg_default);
  }

}
