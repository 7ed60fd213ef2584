/*
 * Enum whose constants each build a Tips view for a given context by overriding createTips.
 * NO_FLOW_TIPS_FLOATING_WALKMAN only inflates its layout with the false flag. NO_NETWORK_FLOATING
 * also makes its content view a shortcut to the system's wireless settings.
 */
package com.brarofen.walkman.p4.tips;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.brarofen.p4.webdownload.lib.R;

import common.Tips;

public enum TipsType {
  NO_FLOW_TIPS_FLOATING_WALKMAN {
    @Override
    public Tips createTips(final Context context) {
      return new Tips(context, R.layout.p4_tips_no_flow_walkman, false);
    }

  },
  NO_NETWORK_FLOATING {
    @Override
    public Tips createTips(final Context context) {
      Tips tips = new Tips(context, R.layout.p4_tips_no_network, false);
      // The listener goes on the tip's content view, so a tap anywhere on the tip triggers it.
      tips.contentView.setOnClickListener(new View.OnClickListener() {
        // a tap on the tip opens the system's network settings
        @Override
        public void onClick(View v) {
          try {
            // NEW_TASK is added because the view's context need not be an Activity, and starting
            // an activity from a non-Activity context requires that flag.
            v.getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
        }
      });
      return tips;
    }

  };

  private int layoutRes;

  private TipsType() {
  }

  /**
   * For constants that give a layout to the base createTips; both shown constants use the
   * no-argument constructor instead.
   */
  private TipsType(int layoutRes) {
    this.layoutRes = layoutRes;
  }

  /**
   * Default path: builds Tips from layoutRes with the two-argument constructor, for any constant
   * that does not override this method.
   */
  public Tips createTips(final Context context) {
    return new Tips(context, layoutRes);
  }
}
