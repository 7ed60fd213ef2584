/*
 * Opens a detail pager for an incoming intent. For ACTION_VIEW, handleUri builds a one-model list
 * from the URI. For ACTION_VIEW_LIST, the list comes from the "holder" ObjectHolder service and
 * DetailInfo from the "detail" extra. If either is missing, or the info is invalid after
 * filtering, the activity finishes. Otherwise a DetailPagerFragment is added to the back stack,
 * and the activity finishes once that stack empties.
 */
package com.brarofen.ripple_framework.ripple.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Detail;
import com.brarofen.api.proto.Entity;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.activity.BaseActivity;
import com.brarofen.ripple_framework.manager.IComponentFactory;
import com.brarofen.ripple_framework.model.DetailInfo;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.navigation.ObjectHolder;
import com.brarofen.ripple_framework.navigation.PageNavigation;
import com.brarofen.ripple_framework.ripple.fragment.DetailPagerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry point for showing details from outside the app.
 */
public class DetailActivity extends BaseActivity implements PageNavigation {

  public static final String EXTRA_DOC_ID = "docid";

  public static final String ACTION_VIEW_LIST = "view_list";

  private DetailInfo detailInfo;

  private DataList<Model> list;

  /**
   * Holder slot the list was read from; it stays -1 for URI launches.
   */
  private int index = -1;

  public static DataList<Model> convertTo(Model model) {
    return new RippleSubList(model, "ripple://detail/" + model.getId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Because the fragment is pushed onto the back stack, popping it brings the count to zero and
    // the activity closes instead of showing nothing.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
          finish();
        }
      }
    });
    // onCreate still returns normally after finish(); nothing below depends on the intent.
    if (!checkIntent(getIntent())) {
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the list back under the index it was read from; this is skipped when index is -1.
    if (index >= 0) {
      ObjectHolder holder =
          (ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder");
      holder.save(index, list);
    }
  }

  @Override
  protected void applyTheme() {

  }

  protected boolean checkIntent(Intent intent) {
    return isShowPage(intent);
  }

  private boolean isShowPage(Intent intent) {
    if (intent == null) {
      return false;
    }
    String action = intent.getAction();
    if (Intent.ACTION_VIEW.equals(action)) {
      Uri actionUri = intent.getData();
      if (actionUri == null) {
        return false;
      }
      if (!handleUri(actionUri)) {
        return false;
      }
    } else if (ACTION_VIEW_LIST.equals(action)) {
      ObjectHolder holder =
          (ObjectHolder) CommonDataContext.getInstance().getServiceManager("holder");
      index = holder.getIndex(getIntent().getExtras());
      // A negative index leaves list null, which fails the check below.
      if (index >= 0) {
        list = (DataList<Model>) holder.take(index);
      }
      detailInfo = getIntent().getParcelableExtra("detail");
    }
    // Both are required; an unknown action, an unmatched URI or a missing "detail" extra leaves
    // one of them null.
    if (list == null || detailInfo == null) {
      return false;
    }

    // The list is registered first, then DetailInfo is filtered against its items; an info that is
    // invalid after filtering aborts.
    addList(list);
    detailInfo.filter(list.getItems());
    if (!detailInfo.isValid()) {
      return false;
    }

    IComponentFactory componentFactory =
        (IComponentFactory) CommonDataContext.getInstance().getServiceManager("component");
    // Without a registered "component" factory no fragment can be made, so the launch fails.
    if (componentFactory == null) {
      return false;
    }
    DetailPagerFragment fragment = componentFactory.createDetailPagerFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("detail", detailInfo);
    fragment.setArguments(bundle);
    // The fragment replaces the root content view, and addToBackStack is what lets the onCreate
    // listener finish the activity on back.
    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
        .addToBackStack(null).commit();
    return true;
  }

  private boolean handleUri(Uri uri) {
    if ("apps".equals(uri.getHost())
        || findTypeFromUriSegments(uri, "apps") >= 0) {
      String packageName = uri.getLastPathSegment();
      if (packageName != null) {
        buildAppDetailList(packageName);
        return true;
      }
    } else if ("items".equals(uri.getHost())
        || findTypeFromUriSegments(uri, "items") >= 0
        || "article".equals(uri.getHost())) {
      Long id;
      String idStr = uri.getLastPathSegment();
      // The last segment must parse as a long, e.g. .../items/123 gives 123. A segment such as
      // "abc" makes parseLong throw, and the URI is rejected.
      if (idStr != null) {
        try {
          id = Long.parseLong(idStr);
        } catch (Exception e) {
          return false;
        }
        buildItemDetailList(id);
        return true;
      }
    }
    // Reached when neither the host nor the segments match, or when the last segment is missing.
    return false;
  }

  private int findTypeFromUriSegments(Uri uri, String type) {
    List<String> segments = uri.getPathSegments();
    // Gives the segment's position or -1; handleUri uses only whether the result is negative.
    return CollectionUtils.isEmpty(segments) ? -1 : segments.indexOf(type);
  }

  private void buildItemDetailList(long id) {
    // Builds a FEED entity carrying only the id, then sets list and detailInfo from that single
    // model.
    Entity entity =
        new Entity.Builder().id(id).content_type(ContentTypeEnum.ContentType.FEED)
            .type(ContentTypeEnum.ContentType.FEED.getValue()).build();
    Model model = new Model(entity);
    List<Model> models = new ArrayList<Model>();
    models.add(model);
    list = convertTo(model);
    detailInfo = new DetailInfo(list.getListID(), null, 0, model.getId(), 262);
  }

  private void buildAppDetailList(String packageName) {
    AppDetail appDetail = new AppDetail.Builder().package_name(packageName).build();
    Detail detail = new Detail.Builder().app_detail(appDetail).build();
    // The package name is the only identifying data, and the entity id is fixed at -1.
    Entity entity =
        new Entity.Builder().id((long) -1).content_type(ContentTypeEnum.ContentType.APP)
            .type(ContentTypeEnum.ContentType.APP.getValue()).detail(detail).build();
    Model model = new Model(entity);
    List<Model> models = new ArrayList<Model>();
    models.add(model);
    list = convertTo(model);
    detailInfo = new DetailInfo(list.getListID(), null, 0, model.getId(), 262);
  }

  @Override
  public void finish() {
    super.finish();
    // Zero animation resources turn off the closing transition.
    overridePendingTransition(0, 0);
  }
}
