/*
 * Binds one model field to a single view chosen by that view's id. getValueByViewId maps the id to
 * a value, and bind then dispatches on the value's type and the view's class to text, image,
 * click-action or badge handling. Image views also get circular or square rounding depending on
 * whether the related app is MEDIA_PRESS.
 */
package com.brarofen.ripple_framework.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.api.proto.Action;
import com.brarofen.api.proto.AppDetail;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.manager.INavigationManager;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.BadgeUtil;
import com.brarofen.ripple_framework.view.ImageViewBinder;
import com.brarofen.ripple_framework.view.StatefulButton;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonPresenter extends BasePresenter {

  /**
   * Gives a two-digit month and day separated by a slash; the one static instance is shared by
   * every CommonPresenter.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd");

  /**
   * Resource id handed to ImageViewBinder with every image url; the no-argument constructor uses
   * R.color.bg_image_loading.
   */
  private int defaultImageResId;

  public CommonPresenter(int defaultImageResId) {
    this.defaultImageResId = defaultImageResId;
  }

  public CommonPresenter() {
    this(R.color.bg_image_loading);
  }

  @Override
  protected void bind(Model model) {
    // Order matters. A CharSequence on a TextView is shown as text before a String is tried as an
    // image url, so a String reaches bindImage only on an ImageView. A value that fits no branch,
    // such as text on a plain View, leaves the view unchanged.
    Object value = getValueByViewId(view().getId(), model);
    if (value == null) {
      bindNull(view());
    } else if (value instanceof CharSequence && view() instanceof TextView) {
      bindText((TextView) view(), (CharSequence) value);
    } else if (value instanceof String && view() instanceof ImageView) {
      renderImageStyle((ImageView) view(), model);
      bindImage((ImageView) view(), (String) value);
    } else if (value instanceof Action) {
      bindAction(view(), (Action) value);
    } else if (value instanceof BadgeUtil.BadgeType) {
      bindBadge((ImageView) view(), (BadgeUtil.BadgeType) value);
    }
  }

  protected void bindBadge(ImageView view, BadgeUtil.BadgeType badge) {
    if (badge != null) {
      view.setImageResource(badge.getImageResId());
    }
  }

  /**
   * A null value clears an ImageView with resource 0 and empties a TextView, but a
   * StatefulButton's text is left as it is.
   */
  protected void bindNull(View view) {
    if (view instanceof ImageView) {
      ((ImageView) view).setImageResource(0);
    } else if (textViewNotStateButton()) {
      bindText((TextView) view, "");
    }
  }

  private boolean textViewNotStateButton() {
    return view() instanceof TextView && !(view() instanceof StatefulButton);
  }

  /**
   * A non-empty action text also replaces a TextView's label. A null action removes the previous
   * listener; otherwise clicks navigate to the action through the navigation service.
   */
  protected void bindAction(View view, final Action action) {
    if (view != null) {
      if (action == null) {
        view.setOnClickListener(null);
      } else {
        if (view instanceof TextView && !TextUtils.isEmpty(action.text)) {
          ((TextView) view).setText(action.text);
        }
        view.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            ((INavigationManager) CommonDataContext.getInstance().getServiceManager("navigation")).navigateTo(view.getContext(), action);
          }
        });
      }
    }
  }

  /**
   * Only a SimpleDraweeView is styled. The icon is a circle when the model's own platform is
   * MEDIA_PRESS, a provider icon when the provider's platform is, and other ids stay square.
   * Existing rounding params are reused so their other settings survive. Setting the flag both
   * ways stops a reused view from keeping an earlier circle.
   */
  private void renderImageStyle(ImageView view, Model model) {

    if (view instanceof SimpleDraweeView) {
      boolean isCircle = false;
      int viewId = view.getId();
      if (viewId == R.id.icon) {
        isCircle = (AppDetail.AppPlatform.MEDIA_PRESS == model.getAppDetail().app_platform);
      } else if (viewId == R.id.provider_icon || viewId == R.id.fake_provider_icon) {
        if (model.getProvider() != null) {
          isCircle = (AppDetail.AppPlatform.MEDIA_PRESS == model.getProvider().getAppDetail().app_platform);
        }
      }

      SimpleDraweeView simpleDraweeView = (SimpleDraweeView)view;
      RoundingParams roundingParams;
      if (simpleDraweeView.getHierarchy().getRoundingParams() != null) {
        roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
      } else {
        roundingParams = RoundingParams.fromCornersRadius(0f);
      }

      roundingParams.setRoundAsCircle(isCircle);
      ((SimpleDraweeView) view).getHierarchy().setRoundingParams(roundingParams);
    }

  }

  protected void bindImage(ImageView view, String url) {
    new ImageViewBinder().bindImageUrl(view, url, defaultImageResId);
  }

  protected void bindText(TextView view, CharSequence text) {
    view.setText(text);
  }

  /**
   * Text and icon fields pass through getNotNullString, so a missing title or url becomes "" and
   * is bound as empty text or an empty url rather than going to bindNull. Symbol, action_positive
   * and the badge can still be null. Ids not listed return null.
   */
  protected Object getValueByViewId(int viewId, Model model) {
    if (viewId == R.id.icon) {
      if (ImageViewBinder.HACK_ICON) {
        return ImageViewBinder.tryToHackIcon(getNotNullString(model.getIcon()));
      } else {
        return getNotNullString(model.getIcon());
      }
    } else if (viewId == R.id.title) {
      return getNotNullString(model.getTitle());
    } else if (viewId == R.id.sub_title) {
      return getNotNullString(model.getSubTitle());
    } else if (viewId == R.id.summary) {
      return getNotNullString(model.getSummary());
    } else if (viewId == R.id.snippet) {
      return getNotNullString(model.getSnippet());
    } else if (viewId == R.id.description) {
      return getNotNullString(model.getDescription());
    } else if (viewId == R.id.publish_date) {
      // The publish date is taken as epoch milliseconds and formatted in the default time zone.
      return DATE_FORMAT.format(new Date(model.getPublishDate()));
    } else if (viewId == R.id.provider_icon || viewId == R.id.fake_provider_icon) {
      if (ImageViewBinder.HACK_ICON) {
        return ImageViewBinder.tryToHackIcon(getNotNullString(model.getProvider() != null ? model.getProvider().getIcon() : null));
      } else {
        return getNotNullString(model.getProvider() != null ? model.getProvider().getIcon() : null);
      }
    } else if (viewId == R.id.provider_title) {
      return getNotNullString(model.getProvider() != null ? model.getProvider().getTitle() : null);
    } else if (viewId == R.id.symbol) {
      return model.getEntity().symbol;
    } else if (viewId == R.id.tag) {
      return CollectionUtils.isEmpty(model.getEntity().tag) ? "" : model.getEntity().tag.get(0).tag_name;
    } else if (viewId == R.id.badge) {
      return BadgeUtil.getBadge(model);
    } else if (viewId == R.id.action_button) {
      return model.getEntity().action_positive;
    } else if (viewId == R.id.author_name) {
      return getNotNullString(model.getAuthor() != null ? model.getAuthor().name : null);
    }
    return null;
  }

  private static String getNotNullString(String str) {
    return str == null ? "" : str;
  }


}
