/*
 * Page context for the app's lists, carrying an int of detail flags and whether the provider
 * supports following; the no-argument form, used by RippleDataContext's list adapters, starts with
 * flags 576 and following on.
 */
package com.brarofen.ripple;

import com.brarofen.ripple_framework.PageContext;

public class RipplePageContext extends PageContext {

  private int detailFlags;
  private boolean providerSupportFollow = true;

  public RipplePageContext() {
    this(576);
  }

  public RipplePageContext(int detailFlags) {
    this.detailFlags = detailFlags;
    this.providerSupportFollow = true;
  }

  public int getDetailFlags() {
    return detailFlags;
  }

  public void setDetailFlags(int detailFlags) {
    this.detailFlags = detailFlags;
  }

  public void setProviderSupportFollow(boolean providerSupportFollow) {
    this.providerSupportFollow = providerSupportFollow;
  }

  public boolean isProviderSupportFollow() {
    return this.providerSupportFollow;
  }

}
