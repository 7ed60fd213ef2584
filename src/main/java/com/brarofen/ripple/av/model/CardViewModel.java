/*
 * Defines what a feed card shows and does: text, badges, icon, and the actions for a click or for
 * opening detail, each built against the view the card sits in. The nested enums map badge kinds
 * to drawable resources. A sub-badge is either an image or a text read from the app's string
 * resources.
 */
package com.brarofen.ripple.av.model;

import android.view.View;

import com.brarofen.R;
import com.brarofen.mvc.Action;
import com.brarofen.mvc.BaseModel;
import com.brarofen.ripple.RippleApplication;

import java.util.List;

public interface CardViewModel extends BaseModel
{

  CharSequence getTagText();

  CharSequence getTitle();

  CharSequence getDescription();

  CharSequence getStatusText();

  List<SubBadgeType> getSubBadges();

  String getIconUrl();

  BadgeType getBadgeType();

  String getExtraText();

  Action getClickAction(View targetView);

  Action getDetailAction(View targetView);

  enum TagType
  {
    VERTICAL, TAG, NONE, CUSTOM
  }

  public enum BadgeType
  {
    /**
     * Each badge kind holds exactly one drawable id, returned by getImageResId.
     */
    UPDATE(R.drawable.av_explore_badge_update),
    UPDATE_LITE(R.drawable.av_mything_badge_new), NEW_ARRIVAL(
        R.drawable.av_explore_badge_new), EXCLUSIVE(
        R.drawable.av_explore_badge_first), GIFT(R.drawable.av_explore_badge_gift), AWARD(
        R.drawable.av_explore_badge_design), COUPON(R.drawable.av_explore_badge_coupon);

    private int imageResId;

    private BadgeType(int imageResId)
    {
      this.imageResId = imageResId;
    }

    public int getImageResId()
    {
      return imageResId;
    }
  }

  public enum SubBadgeType
  {
    /**
     * The text sub-badges read their strings while the enum class loads, through the application
     * instance. That instance must exist before first use, and the strings keep the language that
     * was current at that moment.
     */
    COIN(R.drawable.av_explore_meta_coin), SUPERIOR(R.drawable.av_explore_meta_good), AD(
        R.drawable.av_explore_meta_promotion), SUBSCRIBED(RippleApplication.getInstance().getApplicationContext().getString(R.string.subscribed)),
    NOT_DOWNLOADED(RippleApplication.getInstance().getApplicationContext().getString(R.string.video_not_downloaded)),
        ONLY_PLAY(RippleApplication.getInstance().getApplicationContext().getString(R.string.video_only_can_play)), DOWNLOADED(R.drawable.av_download_normal);

    /**
     * Only the String constructors set this flag, so image badges stay false and hold no text.
     */
    private boolean isText = false;

    private int imageResId;
    private String text;

    private int textColor;

    /**
     * True for every text constant, since each of them uses the one-argument String constructor.
     */
    private boolean isVerticalColor = false;

    /**
     * Text form: stores the text and marks the badge as text with vertical coloring.
     */
    private SubBadgeType(String text)
    {
      this.text = text;
      this.isText = true;
      this.isVerticalColor = true;
    }

    private SubBadgeType(String text, int textColor)
    {
      this.isText = true;
      this.textColor = textColor;
      this.text = text;
    }

    /**
     * Image form: the text stays null and both flags stay false.
     */
    private SubBadgeType(int imageResId)
    {
      this.imageResId = imageResId;
    }

    public boolean isText()
    {
      return isText;
    }

    public int getTextColor()
    {
      return textColor;
    }

    public String getText()
    {
      return text;
    }

    public int getImageResId()
    {
      return imageResId;
    }

    public boolean isVerticalColor()
    {
      return isVerticalColor;
    }

  }
} // CardViewModel
