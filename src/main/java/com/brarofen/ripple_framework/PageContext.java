/*
 * Holds per-page state shared by a page's views: its data list, a view focus manager, a selection
 * mode controller and integer-keyed extras, all torn down by onDestroyed.
 */
package com.brarofen.ripple_framework;

import android.support.annotation.UiThread;
import android.util.SparseArray;

import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.video.ViewFocusManager;

public class PageContext {

  protected DataList<Model> pageList;
  private ViewFocusManager focusManager;
  private ModeController modeController;

  protected final SparseArray<Object> extras = new SparseArray<Object>();

  public DataList<Model> getPageList() {
    return pageList;
  }

  public void setPageList(DataList<Model> dataList) {
    this.pageList = dataList;
  }

  public ViewFocusManager getFocusManager() {
    return focusManager;
  }

  public void setFocusManager(ViewFocusManager videoManager) {
    this.focusManager = videoManager;
  }

  public ModeController getModeController() {
    return modeController;
  }

  public void setModeController(ModeController modeController) {
    this.modeController = modeController;
  }

  /**
   * Releases the focus manager, but only drops the mode controller reference without calling it.
   */
  public void onDestroyed(){
    if (focusManager != null) {
      focusManager.release();
      focusManager = null;
    }

    if (modeController != null) {
      modeController = null;
    }
    extras.clear();
  }

  @UiThread
  public void addExtra(Integer id, Object extra) {
    // The Integer id is unboxed, so a null id throws NullPointerException.
    extras.put(id, extra);
  }

  @SuppressWarnings("unchecked")
  @UiThread
  public <T> T getExtra(Integer id) {
    // Unchecked cast: a mismatched T fails with ClassCastException at the caller's assignment, not
    // here.
    return (T) extras.get(id);
  }
}
