/*
 * Loads the current user's avatar into the avatar image, or a bundled default drawable when the
 * user is not logged in.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

/**
 * 显示用户头像
 * 
 */
public class AvatarPresenter extends BasePresenter {

  /**
   * The login state is fixed when the presenter is built, so a later login or logout does not
   * change which image this instance loads.
   */
  boolean isLogin;

  public AvatarPresenter(boolean isLogin) {
    this.isLogin = isLogin;
  }
  
  public AvatarPresenter() {
    this.isLogin = AccountConfig.isLogin();
  }

  @Override
  protected void bind(Model data) {
    String url = null;
    if (isLogin) {
      url = AccountConfig.getWDJAvatar();
    } else {
      url = "res:///" + R.drawable.ic_ripple_default_avatar;
    }
    new ImageViewBinder().bindImageUrl(helper().id(R.id.avatar).getImageView(), url);
  }

}
