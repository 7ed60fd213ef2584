/*
 * Shows a list page that depends on login. While no account is logged in, it shows one local
 * placeholder entry asking the user to log in; otherwise it shows the normal remote list. The
 * fragment listens for account events from activity creation until destroy. A login, registration
 * or logout re-checks needLogin, turns swipe-to-refresh on or off, swaps the adapter's empty
 * layout and replaces the data list. Subclasses change the placeholder through getEmptyTip and
 * getEmptyImage, and may override newDataList.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;
import com.brarofen.account.listener.IAccountListener;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.adapter.ListAdapter;
import com.brarofen.ripple.model.SimpleLocalDataList;
import com.brarofen.ripple_framework.adapter.CommonListAdapter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.theme.ColorThemePresenter;
import com.brarofen.ripple_framework.theme.ThemeType;

import java.util.ArrayList;
import java.util.List;

/**
 * 需要登录才能使用的页面, 例如 Offline 页面
 */
public class NeedLoginFragment extends ListFragment implements IAccountListener{

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Paired with removeListener in onDestroy, so account callbacks stop once the fragment is
    // destroyed.
    RippleApplication.getInstance().getWdjAccountManager().addAccountListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RippleApplication.getInstance().getWdjAccountManager().removeListener(this);
  }

  protected CommonListAdapter newAdapter() {
    CommonListAdapter adapter = super.newAdapter();
    // The empty layout is chosen from the login state when the adapter is built; onAccountChanged
    // updates it later.
    updateEmptyLayout((ListAdapter) adapter);
    return (ListAdapter) adapter;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Pull-to-refresh is off while logged out, because the list then holds only the local
    // placeholder.
    recyclerViewLayout.setSwipeRefreshEnabled(!needLogin());
  }

  protected void updateEmptyLayout(ListAdapter adapter) {
    if (adapter != null) {
      if (needLogin()) {
        adapter.setEmptyLayout(R.layout.rip_view_feed_empty_tip_to_login);
      } else {
        adapter.setEmptyLayout(R.layout.rip_view_empty_tip);
      }
    }
  }

  @Override
  protected DataList<Model> newDataList(String url) {
    DataList<Model> list;
    if (needLogin()) {
      List<Model> models = new ArrayList<>();
      Entity emptyEntity = new Entity.Builder().template_type(TemplateTypeEnum.TemplateType.EMPTY)
          .title(getEmptyTip())
          .icon(getEmptyImage())
          .build();
      models.add(new Model(emptyEntity));
      list = new SimpleLocalDataList("ripple://empty", models);
    } else {
      list = super.newDataList(url);
    }
    return list;
  }

  protected String getEmptyImage() {
    // Resource URI for the placeholder icon; subclasses return their own.
    return "res:///2130838010";
  }

  protected String getEmptyTip() {
    return getString(R.string.empty_title_to_login);
  }

  protected boolean needLogin() {
    // True whenever AccountConfig reports no logged-in account.
    return !AccountConfig.isLogin();
  }

  /**
   * Does nothing until a list exists. The refresh flag and empty layout are updated before
   * setList, so the new list shows with matching state.
   */
  protected void onAccountChanged() {
    if (list != null) {
      if (recyclerViewLayout != null) {
        recyclerViewLayout.setSwipeRefreshEnabled(!needLogin());
      }
      updateEmptyLayout((ListAdapter) adapter);

      setList(newDataList(listUrl));
    }
  }

  @Override
  public void onLoginSuccess(AccountBean accountBean, LoginType from) {
    onAccountChanged();
  }

  @Override
  public void onRegisterSuccess(AccountBean accountBean) {
    onAccountChanged();
  }

  @Override
  public void onLogoutSuccess(boolean isExpire) {
    onAccountChanged();
  }

  /**
   * A failed account operation leaves the page as it is.
   */
  @Override
  public void onFailure(WandouResponse response) {

  }

  @Override
  public ColorThemePresenter getThemePresenter() {
    // Themes the root view's background.
    return super.getThemePresenter().add(R.id.root, ThemeType.BACKGROUND, R.color.bg_default);
  }
}
