package com.brarofen.ripple_framework.fragment;

/**
 * A page that loads its data on startLoad(), and holds that back while loading is not allowed
 * (such as while the pager holding it is being swiped); the held load starts once it is allowed.
 */
public abstract class AsyncLoadFragment extends BaseFragment {

  private boolean allowLoading = true;
  private boolean loadPending;

  public void setAllowLoading(boolean allowLoading) {
    this.allowLoading = allowLoading;
    if (allowLoading && loadPending) {
      startLoad();
    }
  }

  public void startLoad() {
    if (allowLoading) {
      loadPending = false;
      loadData();
    } else {
      loadPending = true;
    }
  }

  protected abstract void loadData();
}
