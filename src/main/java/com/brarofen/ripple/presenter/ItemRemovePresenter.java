/*
 * Click handler that removes the bound item from its page list, then runs an action: the
 * configured one, or, when none is set or it has no type, one built with type 13 and a fixed
 * intent.
 */
package com.brarofen.ripple.presenter;

import android.view.View;

import com.brarofen.api.proto.Action;
import com.brarofen.ripple.view.ActionLoggingClickListener;
import com.brarofen.ripple_framework.model.Model;

public class ItemRemovePresenter extends ActionPresenter
{
  public ItemRemovePresenter(int type)
  {
    super(type);
  }

  @Override
  protected void bind(Model model)
  {
    Action action = getAction();
    if ((action == null) || (action.type == null))
      action = new Action.Builder(action).type(Integer.valueOf(13)).intent("box_bind_card").build();
    helper().clicked(new ActionLoggingClickListener(action, model)
    {
      @Override
      public boolean doClick(View view)
      {
        // Removal happens before the action's own click handling runs.
        ItemRemovePresenter.this.pageList().removeItem(ItemRemovePresenter.this.model());
        return super.doClick(view);
      }
    });
  }
}
