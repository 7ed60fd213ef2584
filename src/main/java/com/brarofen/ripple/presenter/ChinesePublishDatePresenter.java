/*
 * Shows the publish date as separate month and day numbers. Both are computed in TimeUtil's
 * default time zone rather than the device's zone.
 */
package com.brarofen.ripple.presenter;

import com.brarofen.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;

public class ChinesePublishDatePresenter extends BasePresenter {

  @Override
  protected void bind(Model data) {
    Calendar cal = Calendar.getInstance();
    cal.setTimeZone(TimeUtil.TIME_ZONE_DEFAULT);
    cal.setTime(new Date(data.getPublishDate()));
    // Calendar.MONTH is zero-based. For example, March gives 2, and adding 1 displays "3".
    String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
    String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
    helper().id(R.id.publish_month).text(month).id(R.id.publish_day).text(day);
  }
}
