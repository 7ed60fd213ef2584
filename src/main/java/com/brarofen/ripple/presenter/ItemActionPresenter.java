/*
 * Wires a list item's gestures: long-press starts selection, and a click toggles selection in
 * choice mode or otherwise opens the detail screen. The share and favorite count labels forward
 * clicks to their operation buttons. The mode controller is captured from the page at bind time,
 * and selection keys items by package name, falling back to the id string.
 */
package com.brarofen.ripple.presenter;

import android.annotation.TargetApi;
import android.text.TextUtils;
import android.view.View;

import com.brarofen.R;
import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.ModeController;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleSubList;
import com.brarofen.ripple_framework.presenter.CommonPresenter;

public class ItemActionPresenter extends CommonPresenter
{
  /**
   * Detail navigation flags; zero means use a default, taken from the page when the item belongs
   * to a page list.
   */
  private int customFlags;

  public ItemActionPresenter()
  {
    this(0);
  }

  public ItemActionPresenter(int customFlags)
  {
    this.customFlags = customFlags;
  }

  @Override
  @TargetApi(11)
  protected void bind(final Model model)
  {
    // Null when the item has no page, which disables choice-mode handling in both listeners.
    final ModeController modeController = page() == null ? null : page().getModeController();
    view().setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        // The item changes only when choice mode is not already on; returning true consumes the
        // long-press either way.
        if ((modeController != null) && (!modeController.isInChoiceMode()) && (ItemActionPresenter.this.isItemChoosable(ItemActionPresenter.this.model())))
          modeController.changeItem(ItemActionPresenter.this.getModelId());
        return true;
      }
    });
    view().setOnClickListener(new LoggingClickListener(model)
    {
      @Override
      public boolean doClick(View view)
      {
        // In choice mode a click only toggles selection and returns false, so no navigation or
        // redirect logging happens.
        if ((modeController != null) && (modeController.isInChoiceMode()))
        {
          if (ItemActionPresenter.this.isItemChoosable(ItemActionPresenter.this.model()))
            modeController.changeItem(ItemActionPresenter.this.getModelId());
          return false;
        }
        // Items outside a page list open a single-item detail; otherwise the detail receives the
        // whole list, the position (-1 for a RippleSubList) and the id, with default flags read
        // from the page cast to RipplePageContext.
        DataList<Model> dataList = ItemActionPresenter.this.pageList();
        if (dataList == null)
        {
          // 262 is the default detail flags when no custom flags are given
          ((NavigationManager)CommonDataContext.getInstance().getServiceManager("navigation")).navigateToDetail(ItemActionPresenter.this.context(), view, model, ItemActionPresenter.this.customFlags == 0 ? 262 : ItemActionPresenter.this.customFlags);
        }
        else
        {
          ((NavigationManager)CommonDataContext.getInstance().getServiceManager("navigation")).navigateToDetail(ItemActionPresenter.this.context(), view, dataList, dataList instanceof RippleSubList ? -1 : model.getPosition(), model.getId(), ItemActionPresenter.this.customFlags == 0 ? ((RipplePageContext)ItemActionPresenter.this.page()).getDetailFlags() : ItemActionPresenter.this.customFlags);
        }
        setLogging(view, Logger.Module.UI, ViewLogPackage.Element.CARD, ViewLogPackage.Action.REDIRECT, model.getTitle(), null);
        return true;
      }
    });
    // Tapping a count label clicks the matching operation button, so both share one handler.
    helper().id(R.id.share_number).clicked(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ItemActionPresenter.this.helper().id(R.id.share_operation).click();
      }
    });
    helper().id(R.id.fav_number).clicked(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ItemActionPresenter.this.helper().id(R.id.favorite_operation).click();
      }
    });
  }

  /**
   * Selection key: the package name, or the id string when the package name is null or empty.
   */
  private String getModelId()
  {
    if (TextUtils.isEmpty(model().getPackageName()))
      return model().getIdString();
    return model().getPackageName();
  }

  /**
   * Null models are never choosable.
   */
  private boolean isItemChoosable(Model model)
  {
    return (model != null) && (model.isChoosable());
  }
}
