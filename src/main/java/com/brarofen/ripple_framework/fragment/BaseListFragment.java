package com.brarofen.ripple_framework.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.adapter.ListAdapterCreator;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.model.RippleListHolder;
import com.brarofen.ripple_framework.view.RecyclerViewAutoLoadingLayout;
import com.brarofen.ripple_framework.view.ToolbarViewBinder;

import java.io.Serializable;

/**
 * A page showing a paged list of cards. The list (by default the API list at the url of the
 * arguments) is kept by the activity under its id, so a detail page can find it; the page loads
 * its first page when it has none, the next ones as it is scrolled, and again when pulled.
 */
public class BaseListFragment extends AsyncLoadFragment implements DataLoadListener<Model> {

  public static final String EXTRA_URI = "uri";
  public static final String EXTRA_URL = "url";
  public static final String EXTRA_VIEW_CONFIG = "view_config";
  public static final String EXTRA_TITLE = "title";

  /**
   * How the page looks, handed over in its arguments.
   */
  public static class ViewConfig implements Serializable {
    /** Whether pulling the list down refreshes it. */
    public boolean swipeRefresh = true;
  }

  protected View view;
  protected RecyclerViewAutoLoadingLayout recyclerViewLayout;
  protected RecyclerView recyclerView;
  protected Toolbar toolbar;
  protected View toolbarContainer;
  protected View toolbarMargin;
  /** How far the list has been scrolled; it outlives the view. */
  protected int toolbarScrollerY;

  protected DataList<Model> list;
  protected CommonListAdapter adapter;
  protected String listUrl;
  protected String pageUri;
  protected ViewConfig viewConfig;
  private PageContext pageContext;

  public static Bundle newBundle(String uri) {
    return newBundle(uri, null);
  }

  public static Bundle newBundle(String uri, String url) {
    return newBundle(uri, url, new ViewConfig());
  }

  public static Bundle newBundle(String uri, String url, ViewConfig viewConfig) {
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_URI, uri);
    bundle.putString(EXTRA_URL, url);
    bundle.putSerializable(EXTRA_VIEW_CONFIG, viewConfig);
    return bundle;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      pageUri = args.getString(EXTRA_URI);
      listUrl = args.getString(EXTRA_URL);
      viewConfig = (ViewConfig) args.getSerializable(EXTRA_VIEW_CONFIG);
    }
    if (viewConfig == null) {
      viewConfig = new ViewConfig();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(getLayoutResId(), container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    this.view = view;
    recyclerViewLayout = (RecyclerViewAutoLoadingLayout) view.findViewById(R.id.recycler_view_layout);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    toolbarContainer = view.findViewById(R.id.toolbar_container);
    toolbarMargin = view.findViewById(R.id.toolbar_margin);

    recyclerView.setLayoutManager(getLayoutManager());
    RecyclerView.ItemDecoration itemDecoration = getItemDecoration();
    if (itemDecoration != null) {
      recyclerView.addItemDecoration(itemDecoration);
    }
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        toolbarScrollerY += dy;
      }
    });
    adapter = newAdapter();
    recyclerView.setAdapter(adapter);
    if (recyclerViewLayout != null) {
      recyclerViewLayout.setSwipeRefreshEnabled(viewConfig.swipeRefresh);
    }
    if (toolbar != null) {
      toolbar.setTitle(getTitle());
    }
    onViewCreatedInner(view, savedInstanceState);
    setList(list != null ? list : obtainList());
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * The subclass's turn once the views are found and the adapter is made, before the list is
   * shown.
   */
  protected void onViewCreatedInner(View view, Bundle savedInstanceState) {
  }

  protected int getLayoutResId() {
    return R.layout.rip_recycler_view;
  }

  protected LinearLayoutManager getLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  protected RecyclerView.ItemDecoration getItemDecoration() {
    return null;
  }

  /**
   * The list of the page: the API list at the url.
   */
  protected DataList<Model> newDataList(String url) {
    return new RippleApiList(url, null);
  }

  /**
   * The adapter the app makes for lists, with this page's context when it has one.
   */
  protected CommonListAdapter newAdapter() {
    CommonListAdapter listAdapter = ((ListAdapterCreator) CommonDataContext.getInstance()
        .getServiceManager("list_adapter_creator")).getListAdapter();
    if (pageContext != null) {
      listAdapter.initPageContext(pageContext);
    }
    return listAdapter;
  }

  public void setPageContext(PageContext pageContext) {
    this.pageContext = pageContext;
    if (adapter != null) {
      adapter.initPageContext(pageContext);
    }
  }

  /**
   * The list the activity already keeps under this list's id, or this new one.
   */
  private DataList<Model> obtainList() {
    DataList<Model> newList = newDataList(listUrl);
    RippleListHolder holder = getListHolder();
    if (holder != null) {
      DataList<Model> kept = holder.findList(newList.getListID());
      if (kept != null) {
        return kept;
      }
    }
    return newList;
  }

  /**
   * Shows this list from now on, loading it when it holds nothing yet.
   */
  public void setList(DataList<Model> list) {
    if (this.list != null) {
      this.list.unregisterDataLoadListener(this);
    }
    this.list = list;
    RippleListHolder holder = getListHolder();
    if (holder != null) {
      holder.addList(list);
    }
    list.registerDataLoadListener(this, this);
    adapter.setList(list);
    if (recyclerViewLayout != null) {
      recyclerViewLayout.setList(recyclerView, list);
    }
    if (list.getItems() == null || list.getItems().isEmpty()) {
      startLoad();
    } else {
      adapter.syncAll();
    }
  }

  @Override
  protected void loadData() {
    if (list != null) {
      list.refresh();
    }
  }

  @Override
  public void onLoadingStart(DataLoadListener.Op op) {
  }

  @Override
  public void onLoadingSuccess(DataLoadListener.Op op, DataLoadListener.OpData<Model> opData) {
  }

  @Override
  public void onLoadingError(DataLoadListener.Op op, Exception e) {
  }

  /**
   * The toolbar title: the title of the arguments, or else the page's own.
   */
  protected CharSequence getTitle() {
    String title = getArguments() == null ? null : getArguments().getString(EXTRA_TITLE);
    return TextUtils.isEmpty(title) ? getDefaultTitle() : title;
  }

  protected CharSequence getDefaultTitle() {
    return null;
  }

  protected ToolbarViewBinder createToolbarViewBinder(RecyclerView recyclerView) {
    return new ToolbarViewBinder(recyclerView);
  }

  protected void setToolbarMarginVisibility(int visibility) {
    if (toolbarMargin != null) {
      toolbarMargin.setVisibility(visibility);
    }
  }

  @Override
  protected boolean initializePageUri(View view) {
    if (TextUtils.isEmpty(pageUri)) {
      return false;
    }
    CommonDataContext.getInstance().getLogger().bindToPage(view, pageUri);
    return true;
  }

  /**
   * Whether the activity forgets the list when the page goes.
   */
  protected boolean removeListWhenDestroy() {
    return true;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (list != null) {
      list.unregisterDataLoadListener(this);
    }
    if (adapter != null) {
      adapter.setList(null);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RippleListHolder holder = getListHolder();
    if (list != null && holder != null && removeListWhenDestroy()) {
      holder.removeList(list.getListID());
    }
  }

  private RippleListHolder getListHolder() {
    return getActivity() instanceof RippleListHolder ? (RippleListHolder) getActivity() : null;
  }
}
