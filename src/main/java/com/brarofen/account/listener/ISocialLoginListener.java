/*
 * Reports a social login's result: the user id on success, or the response on failure.
 */
package com.brarofen.account.listener;

import com.brarofen.account.dto.WandouResponse;

public interface ISocialLoginListener {
  void onLoginSuccess(String userId);

  void onLoginFailure(WandouResponse errorResp);

}
