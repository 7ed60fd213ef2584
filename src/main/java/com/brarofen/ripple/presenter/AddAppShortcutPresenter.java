/*
 * Shows a fixed "add app" tile that opens the new-apps screen on click and logs a card redirect
 * with the model's title. The tile is hidden while the page's mode controller is in choice mode. A
 * listener added in bind re-applies that rule on each mode change, and unbind removes it. When
 * there is no page or no controller, visibility is set once and never updated.
 */
package com.brarofen.ripple.presenter;

import android.view.View;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.ModeController;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 显示添加应用
 * 
 */
public class AddAppShortcutPresenter extends BasePresenter {

  /**
   * Holds the exact listener instance added in bind so unbind can remove it. It is null when
   * nothing is registered.
   */
  private ModeController.Listener listener;

  @Override
  protected void bind(final Model model) {
    ((ImageView) view().findViewById(R.id.icon)).setImageResource(R.drawable.add_app);
    view().setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View v) {
        ((NavigationManager) CommonDataContext.getInstance().getServiceManager(
            "navigation")).navigateToNewApps(context());
        setLogging(v, Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT,
            model.getTitle(), null);
        return true;
      }
    });
    ModeController controller = getController();
    if (controller == null) {
      // With no controller, changeStatus shows the tile, because only choice mode hides it.
      changeStatus();
    } else {
      listener = new ModeController.Listener() {
        public void modeChanged(boolean isInChoiceMode) {
          changeStatus();
        }

        // Selection changes of single items do not affect this tile, so this method ignores them.
        public void itemChanged(String idString, boolean isSelected) {}
      };
      controller.addListener(listener);
      // The listener fires only on later mode changes, so the current mode is applied right away.
      changeStatus();
    }

  }

  @Override
  public void unbind() {
    super.unbind();
    // The controller is looked up again here. If the page is already gone the listener cannot be
    // removed, but the field is still cleared.
    ModeController controller = getController();
    if (listener != null && controller != null) {
      controller.removeListener(listener);
    }
    listener = null;
  }

  private void changeStatus() {
    ModeController controller = getController();
    if (controller != null && controller.isInChoiceMode()) {
      view().setVisibility(View.GONE);
    } else {
      view().setVisibility(View.VISIBLE);
    }
  }

  private ModeController getController() {
    return page() == null ? null : page().getModeController();
  }
}
