/*
 * Shows one tab of search results: a SearchList loaded from the tab's API URL with the keyword
 * from the arguments. If the first item on the first page is a SEARCH_DIRECT entry with an action,
 * the fragment navigates straight to that action and closes the host activity instead of showing
 * results. An empty result shows a tip whose button opens the search feedback page. A decoration
 * adds extra height above the first position and themes the dividers.
 */
package com.brarofen.ripple.search.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.fragment.FeedbackFragment;
import com.brarofen.ripple.fragment.ListFragment;
import com.brarofen.ripple.model.SearchList;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.adapter.decoration.CommonItemDecoration;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ColorThemeUtil;
import com.brarofen.ripple_framework.theme.ThemeType;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;

public class SearchListFragment extends ListFragment {
  /**
   * This is read once, when the class loads, from the shared context, so CommonDataContext must
   * already hold a context before this class is first used.
   */
  private static final int TOP_DECORATION = CommonDataContext.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.list_group_large_margin);
  private String keyword;

  public static Bundle newBundle(String uri, String url, String keyword) {
    Bundle bundle = ListFragment.newBundle(uri, url);
    // The keyword is stored only when it is non-null; otherwise onViewCreatedInner reads null from
    // the arguments.
    if (keyword != null) {
      bundle.putString("extra_keyword", keyword);
    }
    return bundle;
  }

  @Override
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
    super.onViewCreatedInner(view, savedInstanceState);
    recyclerViewLayout.setEmptyLayout(R.layout.rip_view_search_empty_tip);
    recyclerViewLayout.setEmptyViewRender(
        new RecyclerViewAutoLoadingLayout.EmptyViewRender() {
          @Override
          public void renderEmptyView(View emptyView) {
            // The button opens the feedback screen with type SEARCH, through the navigation
            // service looked up by the name "navigation".
            emptyView.findViewById(R.id.go_to_see).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
                    .navigateToFeedback(getActivity(), FeedbackFragment.Type.SEARCH);
              }
            });
          }
        });

    if (getArguments() != null) {
      // The keyword is read from the arguments written by newBundle or by
      // SearchResultFragment.createTabFragmentData.
      keyword = getArguments().getString("extra_keyword");
    }
  }

  @Override
  protected DataList<Model> newDataList(String url) {
    SearchList list = new SearchList(url);
    list.setKeyword(keyword);

    return list;
  }

  @Override
  public void setList(DataList list) {
    super.setList(list);
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    final boolean firstPage = DataList.isFirstPage(op, opData);
    // This check runs only for the first page, so loading later pages never triggers a redirect.
    // getItem(0) is reached only when the list is non-empty.
    if (firstPage && !CollectionUtils.isEmpty(list.getItems())) {
      Model model = list.getItem(0);
      // A first result of type SEARCH_DIRECT with an action sends the user to that action; without
      // an action, the results are shown normally.
      if (model.getType() == ContentTypeEnum.ContentType.SEARCH_DIRECT && model.getAction() != null) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation"))
                .navigateTo(view.getContext(), model.getAction());

        // isAdded guards getActivity(), which returns null once the fragment is detached, so the
        // finish call is skipped in that case.
        if (isAdded()) {
          getActivity().finish();
        }
      }
    }
  }

  @Override
  protected RecyclerView.ItemDecoration getItemDecoration() {
    // The extra top height equals the list_group_large_margin dimension, in pixels.
    return new SearchItemDecoration(TOP_DECORATION);
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter().add(R.id.vertical_divider, ThemeType.BACKGROUND, R.color.grey_93);
  }

  @Override
  protected boolean removeListWhenDestroy() {
    return false;
  }

  private class SearchItemDecoration extends CommonItemDecoration {

    public SearchItemDecoration(int firstPositionExtraHeight) {
      super(firstPositionExtraHeight);
    }

    @Override
    protected Drawable getDividerDrawable(int itemViewType, int position) {
      // Every divider uses the themed list background colour, whatever the item type or position.
      return ColorThemeUtil.getDrawable(R.color.list_background);
    }

  }

}
