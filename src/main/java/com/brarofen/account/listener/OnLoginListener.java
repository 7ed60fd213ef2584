/*
 * Called when a login finishes, with the way it finished.
 */
package com.brarofen.account.listener;

import com.brarofen.account.constants.AccountParamConstants;

public interface OnLoginListener {
  public void onLoginFinished(AccountParamConstants.FinishType finishType);
}
