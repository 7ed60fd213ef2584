/*
 * Shows the model's follow count as formatted text, or hides the view while keeping its layout
 * space when the count is zero.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class FollowCountPresenter extends BasePresenter
{
  @Override
  protected void bind(Model model)
  {
    long count = model.getFollowCount();
    if (count == 0L)
    {
      helper().invisible();
      return;
    }
    helper().text(RippleApplication.getInstance().getString(R.string.follow_count, new Object[] { Long.valueOf(count) }));
    helper().visible();
  }
}
