/*
 * Shows an app's detail page as a list. The app model comes from the parent fragment, which must
 * implement IDetailPageHost, and it drives the list request, the toolbar setup and the page URI.
 * The first loaded page decides whether the app has auth data, and only after that do
 * follow-change events for the same app refresh the list.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brarofen.R;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.model.SimpleLocalDataList;
import com.brarofen.ripple.model.processor.AppDetailDataProcessor;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.adapter.decoration.CommonItemDecoration;
import com.brarofen.ripple_framework.fragment.IDetailPageHost;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;
import com.brarofen.ripple_framework.view.ToolbarViewBinder;

import java.util.HashMap;
import java.util.Map;

public class AppDetailFragment extends ListFragment {

  private static final String EMPTY_LIST = "empty_list";

  private Model model;
  /**
   * Set only from the first page of loaded data; it stays false until then, which keeps
   * follow-change events from triggering a refresh.
   */
  private boolean hasAuth;

  @Override
  protected CharSequence getDefaultTitle() {
    return null;
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(EventBusManager.Event event) {
    if (event.type == EventBusManager.Type.FOLLOW_DATA_CHANGE && event.obj != null) {
      EventBusManager.FollowChangedApp app = (EventBusManager.FollowChangedApp) event.obj;
      // Events for other apps, and any event that arrives before hasAuth is set, are ignored.
      if (hasAuth && app.isTheSameApp(model)) {
        list.refresh();
      }
    }
  }

  @Override
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
    super.onViewCreatedInner(view, savedInstanceState);
    // The parent fragment is cast without a check, so it must implement IDetailPageHost; when it
    // returns null, the toolbar and refresh setup below is skipped.
    model = ((IDetailPageHost) getParentFragment()).fetchModel(this);
    if (model != null) {
      toolbarMargin.setBackgroundResource(R.color.status_bar_background);
      setToolbarMarginVisibility(View.VISIBLE);
      ToolbarViewBinder toolbarViewBinder = createToolbarViewBinder(recyclerView);
      toolbarViewBinder.setAnimation(new ToolbarViewBinder.ScrollUpShownAnimation(toolbarContainer, 120, 50));
      toolbarViewBinder.onLoad(toolbarScrollerY);
      // Pull-to-refresh is offered only when the model supports ripple.
      recyclerViewLayout.setSwipeRefreshEnabled(model.supportRipple());
      RipplePageContext pageContext = (RipplePageContext) adapter.getPageContext();
      pageContext.setDetailFlags(516);
    }
  }

  @Override
  protected DataList<Model> newDataList(String request) {
    // Without a model, the list is a local empty list keyed by EMPTY_LIST instead of a network
    // request; because this reads the field, the result depends on the model already having been
    // fetched.
    if (model == null) {
      return new SimpleLocalDataList(EMPTY_LIST, null);
    } else {
      Map<String, String> params = new HashMap<String, String>();
      // The package name of the model is sent as the "pn" parameter.
      params.put("pn", model.getAppDetail().package_name);
      RippleApiList list = new RippleApiList("http://api.example/api/v2/apps/detailNux.proto",
          new AppDetailDataProcessor(), params);
      list.setEnableCache(false);
      return list;
    }
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> data) {
    super.onLoadingSuccess(op, data);
    if (DataList.isFirstPage(op, data)
            && !CollectionUtils.isEmpty(data.newData)) {
      // This local model shadows the field, so the fragment keeps the model from its host; hasAuth
      // comes from whether the first item carries app auth.
      Model model = data.newData.get(0);
      hasAuth = model != null && model.getAppAuth() != null;
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.rip_app_page;
  }

  @Override
  protected boolean initializePageUri(View rootView) {
    if (model == null) {
      return false;
    }
    final String pageUri = "ripple://apps" + '/' + model.getAppDetail().package_name;
    CommonDataContext.getInstance().getLogger().bindToPage(rootView, pageUri);
    return true;
  }

  @Override
  protected RecyclerView.ItemDecoration getItemDecoration() {
    return new CommonItemDecoration();
  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    return super.getThemePresenter()
        .add(ThemeType.BACKGROUND, R.color.bg_white);
  }

}
