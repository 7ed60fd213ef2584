/*
 * Shows an apps explore page on a 12-span grid. Its data comes from two remote lists combined in
 * sequence: topic entries first, then app sections. The span lookup gives FOLLOW_APP items 3 spans
 * (four per row), positions 1 to topicCount 4 spans (three per row), and everything else a full
 * row. topicCount is recounted from TAB items after each successful load, so the lookup follows
 * the loaded data. A fake search bar in the toolbar opens search.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.adapter.decoration.AppsItemDecoration;
import com.brarofen.ripple.model.RippleApiDataList;
import com.brarofen.ripple.model.SequenceDataList;
import com.brarofen.ripple.model.processor.AppsDataProcessor;
import com.brarofen.ripple.model.processor.ExploreCategoryProcessor;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAppsListFragment extends ListFragment {
  private static final int APPS_COLUMN = 4;
  private static final int TOPIC_COLUMN = 3;
  /**
   * 12 divides evenly by both 3 and 4, so a row can hold four 3-span items or three 4-span items.
   */
  private static final int SPAN_COUNT = TOPIC_COLUMN * APPS_COLUMN;

  private View toolbarContent;

  /**
   * Number of TAB-template items in the loaded list; read by the span lookup to size positions
   * 1..topicCount.
   */
  private int topicCount = 0;

  public static NewAppsListFragment newInstance() {
    NewAppsListFragment fragment = new NewAppsListFragment();
    // The arguments carry the list URI and the sections endpoint.
    fragment.setArguments(
        ListFragment.newBundle("ripple://apps", "http://apps.service.example/api/v2/apps/allsections.proto"));
    return fragment;
  }

  public NewAppsListFragment() {
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Zero insets let the inflated search bar use the toolbar's full width.
    toolbar.setContentInsetsAbsolute(0, 0);
    toolbar.setNavigationIcon(R.drawable.cancel_black);

    toolbarContent = ViewUtils.inflate(toolbar, R.layout.rip_fake_search_bar);
    toolbar.addView(toolbarContent);
    toolbarContent.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        NavigationManager nm = (NavigationManager) CommonDataContext.getInstance().getServiceManager("navigation");
        nm.navigateToSearch(getActivity(), 0);
      }
    });
    // Horizontal padding only; the vertical padding is set to zero.
    int padding = (int) getResources().getDimension(R.dimen.margin_medium);
    recyclerView.setPadding(padding, 0, padding, 0);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_fragment_new_apps;
  }

  /**
   * listUrl is passed only to the combined SequenceDataList; both requests use fixed URLs.
   */
  protected DataList<Model> newDataList(String listUrl) {
    RippleApiList appList = new RippleApiDataList("http://apps.service.example/api/v2/apps/allsections.proto",
        new AppsDataProcessor());
    Map<String, String> params = new HashMap<String, String>();
    // The sections request sends appCount=4 and feedCount=0.
    params.put("appCount", String.valueOf(APPS_COLUMN));
    params.put("feedCount", "0");
    appList.addExtraParams(params);

    Map<String, String> appParams = new HashMap<String, String>();
    appParams.put("withAppDetail", Boolean.toString(true));
    RippleApiDataList topicList = new RippleApiDataList("http://apps.service.example/api/v2/apps/index.proto",
        appParams);
    // The topic list gets its processor after construction; the app list gets its processor
    // through the constructor.
    topicList.setProcessor(new ExploreCategoryProcessor());
    List<DataList<Model>> lists = new ArrayList<>();
    // Topics come before app sections, so topic entries come right after position 0, the range the
    // span lookup sizes with topicCount.
    lists.add(topicList);
    lists.add(appList);
    return new SequenceDataList<>(listUrl, lists);
  }

  @Override
  protected LinearLayoutManager getLayoutManager() {
    GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), SPAN_COUNT);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // The loading row below the items holds no item and fills its row.
        if (!adapter.isData(position)) {
          return SPAN_COUNT;
        }
        // The template is read from the item at the data position that matches this adapter
        // position.
        TemplateTypeEnum.TemplateType type = adapter.getItem(adapter.positionData(position)).getListViewTemplate();
        // FOLLOW_APP items take 3 of 12 spans, so four fit per row.
        if (TemplateTypeEnum.TemplateType.FOLLOW_APP == type) {
          return TOPIC_COLUMN;
        } else if (position > 0 && position <= topicCount) {
          return APPS_COLUMN;
        } else {
          return SPAN_COUNT;
        }
      }
    });
    return layoutManager;
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    super.onLoadingSuccess(op, opData);
    // The count is skipped once the fragment is detached.
    if (isAdded()) {
      if (list != null) {
        // The count is reset and rebuilt over the whole list each time, so reloads do not add to
        // the old total.
        topicCount = 0;
        for (int i = 0; i < list.getItems().size(); i++) {
          if (list.getItem(i).getListViewTemplate() == TemplateTypeEnum.TemplateType.TAB) {
            topicCount++;
          }
        }
      }
    }
  }

  @Override
  protected RecyclerView.ItemDecoration getItemDecoration() {
    return new AppsItemDecoration();
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter()
        .add(R.id.search_bar, ThemeType.BACKGROUND, R.color.bg_default)
        .add(R.id.divider, ThemeType.BACKGROUND, R.color.list_background);
  }
}
