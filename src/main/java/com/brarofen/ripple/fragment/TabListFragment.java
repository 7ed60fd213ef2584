/*
 * Reads the page uri and list url from the arguments and loads the list at that url each time the
 * view is created. It then turns the list's first page into tabs. Each TAB item that has an action
 * becomes a ListFragment tab opened at that action's normalized url. When no item qualifies, one
 * untitled tab shows the whole url as a single list. The fragment listens to its list from
 * startLoad until onDestroyView, and a failed load shows a network error toast.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.widget.Toast;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.adapter.TabFragmentAdapter;
import com.brarofen.ripple_framework.fragment.BaseListFragment;
import com.brarofen.ripple_framework.fragment.TabFragment;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;

import java.util.ArrayList;
import java.util.List;

/**
 * A page whose url gives its tabs: one list per TAB item of the page, at the tab's action. A page
 * with no TAB items is shown as one list.
 */
public class TabListFragment extends TabFragment implements DataLoadListener<Model> {

  protected String pageUri;
  protected String listUrl;
  protected DataList<Model> tabDataList;
  /**
   * Set to true once a first page has been turned into tabs.
   */
  protected boolean hasTab;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      pageUri = getArguments().getString(BaseListFragment.EXTRA_URI);
      listUrl = getArguments().getString(BaseListFragment.EXTRA_URL);
    }
  }

  @Override
  public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Loading runs on every view creation, so a view rebuilt from the back stack fetches its tabs
    // again.
    startLoad();
  }

  /**
   * Loads the page's tabs again (a new list when the page asks for one).
   */
  public void startLoad() {
    // The existing list is reused unless a subclass asks for a new one. The old list's listener is
    // removed before it is replaced, so only the current list calls back.
    if (tabDataList == null || needRecreateDataList()) {
      if (tabDataList != null) {
        tabDataList.unregisterDataLoadListener(this);
      }
      tabDataList = newTabList(listUrl);
    }
    // Listened to again each time, as the view it fills may be a new one.
    tabDataList.unregisterDataLoadListener(this);
    tabDataList.registerDataLoadListener(this, this);
    showLoadingView();
    // Refresh loads from the first page, which is the only page onLoadingSuccess turns into tabs.
    tabDataList.refresh();
  }

  /**
   * No processor is given, so items arrive as the server sends them. Subclasses may override this
   * to supply their own list.
   */
  protected DataList newTabList(String url) {
    return new RippleApiList(url, null);
  }

  protected boolean needRecreateDataList() {
    return false;
  }

  /**
   * The tab takes the model's title and uses the action intent as its id. Its bundle carries that
   * intent as the page uri and the normalized action url as the list url.
   */
  protected TabFragmentAdapter.TabFragmentData createTabFragmentData(Model model) {
    return new TabFragmentAdapter.TabFragmentData(model.getTitle(), ListFragment.class,
        model.getAction().intent,
        ListFragment.newBundle(model.getAction().intent, Urls.normalize(model.getAction().url)));
  }

  @Override
  public void onLoadingStart(DataLoadListener.Op op) {
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
    // Later pages add no tabs, and without a view there is nothing to fill.
    if (!DataList.isFirstPage(op, opData) || getView() == null) {
      return;
    }
    dismissLoadingView();
    List<TabFragmentAdapter.TabFragmentData> tabs = new ArrayList<TabFragmentAdapter.TabFragmentData>();
    for (Model model : tabDataList.getItems()) {
      if (model.getType() == ContentTypeEnum.ContentType.TAB && model.getAction() != null) {
        tabs.add(createTabFragmentData(model));
      }
    }
    // The single fallback tab reuses this page's own uri and url, so a page without TAB items
    // looks like a plain list.
    if (tabs.isEmpty()) {
      tabs.add(new TabFragmentAdapter.TabFragmentData(null, ListFragment.class, pageUri,
          ListFragment.newBundle(pageUri, listUrl)));
    }
    hasTab = true;
    setTabs(tabs);
  }

  @Override
  public void onLoadingError(DataLoadListener.Op op, Exception e) {
    dismissLoadingView();
    // The toast needs the activity, which the fragment has only while it is added.
    if (isAdded()) {
      Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops callbacks once the view they would fill is gone.
    if (tabDataList != null) {
      tabDataList.unregisterDataLoadListener(this);
    }
  }
}
