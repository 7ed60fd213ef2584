/*
 * Fills a recommendation slot with the recommend reason as a subtitle, or with the formatted
 * follow count when no reason exists; exactly one of the two views is visible after bind.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

public class FollowRecomPresenter extends BasePresenter
{
  @Override
  protected void bind(Model model)
  {
    if (model.getRecommendReason() == null)
    {
      helper().id(R.id.follow_count).text(context().getString(R.string.app_follow_count_string, new Object[] { Long.valueOf(model.getFollowCount()) })).visible();
      helper().id(R.id.sub_title).gone();
      return;
    }
    helper().id(R.id.sub_title).text(model.getRecommendReason()).visible();
    helper().id(R.id.follow_count).gone();
  }
}
