package com.brarofen.account.listener;

import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;

/**
 * Told of every account change the account core makes: login, register, logout, or a failure.
 * Called on the main thread.
 */
public interface IAccountListener {

  enum LoginType {
    LOGIN, AUTO_LOGIN, SOCIAL_LOGIN
  }

  void onLoginSuccess(AccountBean accountBean, LoginType loginType);

  void onRegisterSuccess(AccountBean accountBean);

  void onLogoutSuccess(boolean authExpired);

  void onFailure(WandouResponse wandouResponse);
}
