/*
 * Shows only the first channel's title, prefixed by two spaces, in R.id.channel; the view is gone
 * when there are no channels or that title is empty.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;

import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;

public class ChannelPresenter extends BasePresenter {

  @Override
  protected void bind(Model model) {
    if (CollectionUtils.isEmpty(model.getChannels()) || TextUtils.isEmpty(model.getChannels().get(0).getTitle())) {
      helper().id(R.id.channel).gone();
    } else {
      helper().id(R.id.channel).text("  " + model.getChannels().get(0).getTitle()).visible();
    }
  }

}
