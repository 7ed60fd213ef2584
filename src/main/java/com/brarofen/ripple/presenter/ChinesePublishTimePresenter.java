/*
 * Shows how long ago the item was published. The time view is made invisible when the date is
 * missing or not positive.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.util.TimeUtil;

/**
 * 发表时间
 *
 */
public class ChinesePublishTimePresenter extends BasePresenter {

  @Override
  protected void bind(Model data) {
    if (data.getPublishDate() == null || data.getPublishDate() <= 0) {
      // The view is set to invisible rather than gone, so it keeps its space in the layout.
      helper().id(R.id.publish_time).invisible();
    } else {
      helper().id(R.id.publish_time)
        .visible()
        .text(TimeUtil.getPublishedString(data.getPublishDate()));
    }
    
  }

}
