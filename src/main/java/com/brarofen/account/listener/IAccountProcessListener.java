/*
 * Callbacks that end an account flow: success with the account (and an email in the newer form),
 * failure with the response, or cancel.
 */
package com.brarofen.account.listener;

import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;

public interface IAccountProcessListener {
  @Deprecated
  void onSuccess(AccountBean accountBean);

  void onSuccess(AccountBean accountBean, String email);

  void onFailure(WandouResponse errorResp);

  void onCancel();
}
