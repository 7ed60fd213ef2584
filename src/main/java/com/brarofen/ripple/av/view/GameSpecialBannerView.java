package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.image.view.AsyncImageView;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * The banner at the top of a special's list: its picture, name, description, and how many apps it
 * holds and how often they were downloaded.
 */
public class GameSpecialBannerView extends LinearLayout {

  public GameSpecialBannerView(Context context) {
    super(context);
  }

  public GameSpecialBannerView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static GameSpecialBannerView newInstance(Context context) {
    return (GameSpecialBannerView) ViewUtils.inflate(context, R.layout.av_game_special_banner);
  }

  public void bindData(String thumbUrl, int type, String name, String description, long appsCount,
      long downloadCount) {
    ((AsyncImageView) findViewById(R.id.banner)).loadImage(thumbUrl, R.color.bg_list_content);
    ((TextView) findViewById(R.id.title)).setText(name);
    ((TextView) findViewById(R.id.description)).setText(description);
    ((TextView) findViewById(R.id.count)).setText(
        getContext().getString(R.string.av_special_count, appsCount, downloadCount));
  }
}
