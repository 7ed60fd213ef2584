package com.brarofen.walkman.p4.tips;

import android.content.Context;

import com.brarofen.p4.webdownload.lib.R;

import common.NoNetworkClickListener;
import common.Tips;

/**
 * Each constant builds its own Tips view from a fixed layout.
 */
public enum TipsType {
  NO_FLOW_TIPS_FLOATING_WALKMAN {
    @Override
    public Tips createTips(final Context context) {
      Tips tips = new Tips(context, R.layout.p4_tips_no_flow_walkman, false);
      return tips;
    }

  },
  NO_NETWORK_FLOATING {
    @Override
    public Tips createTips(final Context context) {
      Tips tips = new Tips(context, R.layout.p4_tips_no_network, false);
      // Clicking the tip hands this constant to NoNetworkClickListener, letting the listener know
      // which tip was tapped.
      tips.contentView.setOnClickListener(new NoNetworkClickListener(this));
      return tips;
    }

  };

  private int layoutRes;

  private TipsType() {
  }

  private TipsType(int layoutRes) {
    this.layoutRes = layoutRes;
  }

  /**
   * Only used by constants that do not override it; both constants here override, so layoutRes
   * stays 0 and this path is not reached.
   */
  public Tips createTips(final Context context) {
    Tips tips = new Tips(context, layoutRes);
    return tips;
  }
}
