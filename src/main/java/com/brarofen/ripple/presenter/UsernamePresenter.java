/*
 * Fills the username view with the account nickname when logged in, or with the profile title
 * string otherwise, and colors it body text or green primary to match.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.nirvana.framework.ui.aquery.AQuery;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class UsernamePresenter extends BasePresenter {

  boolean isLogin;

  public UsernamePresenter(boolean isLogin) {
    this.isLogin = isLogin;
  }

  /**
   * The login state is read once here, so a login or logout after construction is not reflected
   * until a new presenter is made.
   */
  public UsernamePresenter() {
    this.isLogin = AccountConfig.isLogin();
  }

  @Override
  protected void bind(Model model) {
    String text;
    if (isLogin) {
      text = AccountConfig.getWDJNickName();
    } else {
      text = view().getResources().getString(R.string.profile_title);
    }
    AQuery username = helper().id(R.id.username);
    username.text(text);
    username.textColorId(isLogin ? R.color.text_body1 : R.color.green_primary);
  }

}
