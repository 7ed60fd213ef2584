/*
 * Keeps an offline-status badge in sync with the offline manager for the bound item. bind hides
 * the badge when the model's extra flag is Boolean.FALSE; otherwise it shows it, renders current
 * status and subscribes to the event bus once, after which OFFLINE_STATUS_CHANGED events
 * re-render. Rendering also tags the model as offlined when the user is logged in and the item is
 * offlined, and clears the tag otherwise.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.R;
import com.brarofen.account.AccountConfig;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.offline.OfflineStatus;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.EventBusManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.OfflineStatusView;

import de.greenrobot.event.EventBus;

public class OfflinePresenter extends BasePresenter
{
  /**
   * Looked up on each bind; renderOfflineUI does nothing until it is set.
   */
  private OfflineStatusView offlineStatusView;
  /**
   * Last status handed to renderOfflineUI.
   */
  private OfflineStatus status;

  @Override
  public void bind(Model model)
  {
    this.offlineStatusView = ((OfflineStatusView)helper().id(R.id.offline_status).getView());
    // Identity comparison: only the Boolean.FALSE instance hides the badge; a missing extra or any
    // other value shows it.
    if (model.getExtra(R.id.model_need_show_offline_status) == Boolean.FALSE)
    {
      // Returning here also skips event-bus registration, so a hidden badge receives no status
      // updates.
      this.offlineStatusView.setVisibility(View.GONE);
      return;
    }
    this.offlineStatusView.setVisibility(View.VISIBLE);
    renderOffline();
    // The isRegistered check keeps repeated binds from subscribing twice.
    if (!((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).isRegistered(this))
      ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).register(this);
  }

  @Override
  public void unbind()
  {
    super.unbind();
    if (((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).isRegistered(this))
      ((EventBus)CommonDataContext.getInstance().getServiceManager("event_bus")).unregister(this);
  }

  public void onEventMainThread(EventBusManager.Event event)
  {
    if (event.type == EventBusManager.Type.OFFLINE_STATUS_CHANGED)
      renderOffline();
  }

  private void renderOffline()
  {
    // Logged-out users never get the offlined tag, even when the manager lists the item.
    boolean isOffline = (AccountConfig.isLogin()) && (RippleApplication.getInstance().getOfflineManager().isOfflined(model().getId()));
    String tag = "offlined";
    if (!isOffline)
      tag = null;
    model().setTag(tag);
    // The badge status comes from the manager regardless of login.
    renderOfflineUI(RippleApplication.getInstance().getOfflineManager().getOfflineStatus(model().getId()));
  }

  /**
   * Protected so subclasses can render status differently.
   */
  protected void renderOfflineUI(OfflineStatus offlineStatus)
  {
    if (this.offlineStatusView == null)
      return;
    this.status = offlineStatus;
    setStatus(offlineStatus);
  }

  private void setStatus(OfflineStatus offlineStatus)
  {
    // A null status leaves the badge as it was.
    if (offlineStatus == null)
      return;
    // Progress and ready views are mutually exclusive, and the status text shows in both visible
    // states; OFFLINE_NOT_READY hides the whole badge.
    switch (offlineStatus)
    {
    case OFFLINE_NOT_READY:
      this.offlineStatusView.setVisibility(View.GONE);
      return;
    case OFFLINE_IN_PROGRESS:
      this.offlineStatusView.setVisibility(View.VISIBLE);
      this.offlineStatusView.getReadyView().setVisibility(View.GONE);
      this.offlineStatusView.getInProgressView().setVisibility(View.VISIBLE);
      this.offlineStatusView.getStatusTextView().setVisibility(View.VISIBLE);
      this.offlineStatusView.getStatusTextView().setText(R.string.offlining);
      return;
    case OFFLINE_READY:
      this.offlineStatusView.setVisibility(View.VISIBLE);
      this.offlineStatusView.getReadyView().setVisibility(View.VISIBLE);
      this.offlineStatusView.getInProgressView().setVisibility(View.GONE);
      this.offlineStatusView.getStatusTextView().setVisibility(View.VISIBLE);
      this.offlineStatusView.getStatusTextView().setText(R.string.offlined);
      return;
    // Any other status leaves the view unchanged.
    default:
      return;
    }
  }
}
