/*
 * Drives a favourite button and its counter for one model. bind draws the current state, installs
 * a click listener that toggles the favourite through the favourite manager, and subscribes to the
 * event bus once. The model field is shared with the event handler, so a user-data change for this
 * model redraws the button and count. unbind clears the model and unsubscribes, which keeps later
 * events from touching a recycled view.
 */
package com.brarofen.ripple.presenter;

import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.UserData;
import com.brarofen.ripple.view.TipWindow;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.manager.IFavoriteManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.FavorView;

import de.greenrobot.event.EventBus;

/**
 * 收藏Presenter.
 */
public class FavoritePresenter extends BasePresenter {

  /**
   * Read by onEventMainThread; null between unbind and the next bind, so events in that gap are
   * ignored.
   */
  private Model model;
  /**
   * Guards the event bus subscription so repeated binds subscribe only once and unbind
   * unsubscribes only if subscribed.
   */
  private boolean registered = false;
  private IFavoriteManager favoriteManager = (IFavoriteManager) CommonDataContext.getInstance()
      .getServiceManager("favorite");

  @Override
  protected void bind(final Model model) {
    this.model = model;
    final FavorView favorView = favorView();
    favorView.render(favoriteManager.get(model.getId()));
    favorView.setOnClickListener(new LoggingClickListener(model) {
      @Override
      public boolean doClick(View view) {
        // Logged-out users get a login tip instead of a toggle; the click still returns true, so
        // the prompt is logged.
        if (!AccountConfig.isLogin()) {
          setLogging(view, Logger.Module.UI,
              com.brarofen.logv3.model.packages.ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.PROMOTE_SIGNUP, "mark_favorite", null);
          TipWindow.showLoginTip((ViewGroup) group().view, R.string.login_to_favor, R.drawable.nux_fav);
          return true;
        }

        // A tap during the previous animation is dropped and not logged.
        if (favorView.isAnimating() || model() == null) {
          return false;
        }

        // The state is read before toggling, so the logged action is the reverse of it: favoured
        // gives UNMARK_FAVORITE.
        boolean favored = favoriteManager.get(model().getId());
        if (favored) {
          unfavor(model());
        } else {
          favor(model());
        }
        setLogging(view, Logger.Module.BOX,
            com.brarofen.logv3.model.packages.ViewLogPackage.Element.BUTTON,
            favored ?
                com.brarofen.logv3.model.packages.ViewLogPackage.Action.UNMARK_FAVORITE
                : com.brarofen.logv3.model.packages.ViewLogPackage.Action.MARK_FAVORITE,
            String.valueOf(model().getId()), null);
        return true;
      }
    });
    render(model);

    if (!registered) {
      registered = true;
      EventBus eventBus = (EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus");
      eventBus.register(this);
    }
  }

  private void favor(Model model) {
    changeFavor(model, true);
  }

  private void unfavor(Model model) {
    changeFavor(model, false);
  }

  private void changeFavor(Model model, boolean favor) {
    // The animation starts before the manager changes, which keeps later taps blocked by
    // isAnimating.
    favorView().anim(favor);
    if (favor) {
      favoriteManager.add(model);
    } else {
      favoriteManager.delete(model);
    }
    this.model = model;
  }

  @Override
  public void unbind() {
    super.unbind();
    model = null;
    if (registered) {
      registered = false;
      EventBus eventBus = (EventBus) CommonDataContext.getInstance().getServiceManager(
          "event_bus");
      eventBus.unregister(this);
    }
  }

  /**
   * The bus delivers these events on the main thread, so rendering here can touch views.
   */
  public void onEventMainThread(com.brarofen.ripple_framework.EventBusManager.Event data) {
    if (data.type == EventBusManager.Type.USER_DATA_CHANGED) {
      final UserData userData = (UserData) data.obj;
      // 注意该处逻辑：收藏改变时会触发model为空的UserDataChanged事件，所以这里需要忽略id不相等的事件
      if (model != null && (userData == null || model.getId() == userData.id)) {
        render(model);
      }
    }
  }

  private void render(final Model model) {
    favorView().render(favoriteManager.get(model.getId()));

    long favNum = RippleApplication.getInstance().getUserDataCache().getFavorCount(model);
    // A count of 0 while the item is favoured locally is shown as 1, so the user's own favourite
    // is never displayed as zero.
    if (favNum == 0 && ((IFavoriteManager) CommonDataContext.getInstance()
        .getServiceManager("favorite")).get(model.getId())) {
      favNum = 1;
    }
    if (favNum == 0) {
      helper().id(R.id.fav_number).invisible();
    } else {
      helper().id(R.id.fav_number).text(String.valueOf(favNum)).visible();
    }
  }

  private FavorView favorView() {
    return (FavorView) helper().id(R.id.favorite_operation).getView();
  }

}
