package com.brarofen.logv3.toolkit.treebuilder;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.logv3.toolkit.DropDownListView;
import com.brarofen.logv3.toolkit.LogListPopupWindow;
import com.brarofen.logv3.toolkit.ViewUtils;

/**
 * Builds the log tree of a view in a popup window, whose window holds a {@link DropDownListView};
 * the popup stands on the view it is anchored to.
 */
public class PopupLogTreeBuilder extends CommonLogTreeBuilder {

  /**
   * @return the drop-down list in the window of the given view, or null when it is no popup
   */
  public static DropDownListView findDropDownView(View view) {
    return findDropDownViewUnder(view.getRootView());
  }

  /**
   * @return the view the popup of the given view is anchored to, or null when none is known
   */
  public static View findAnchorView(View view) {
    DropDownListView dropDownView = findDropDownView(view);
    LogListPopupWindow popupWindow =
        dropDownView == null ? null : ViewUtils.getPopupWindow(dropDownView);
    return popupWindow == null ? null : popupWindow.getAnchorView();
  }

  private static DropDownListView findDropDownViewUnder(View view) {
    if (view instanceof DropDownListView) {
      return (DropDownListView) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        DropDownListView found = findDropDownViewUnder(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
