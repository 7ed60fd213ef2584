/*
 * Callbacks for a bind request: in progress, succeeded with the account, or failed with the
 * response.
 */
package com.brarofen.account.listener;

import com.brarofen.account.dto.AccountBean;
import com.brarofen.account.dto.WandouResponse;

public interface IBindListener {

  void onBindSuccess(AccountBean accountBean);

  void onBindFailure(WandouResponse errorResp);

  void onBinding();
}
