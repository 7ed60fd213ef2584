/*
 * Fills notification RemoteViews from a Model: the provider icon, the first cover image, the
 * title, summary, provider and publish-time text, and the visibility of the offline mark. The two
 * bind*Sync entry points run the same three steps and differ only in using the normal or the small
 * text binding. Bitmaps are fetched on the calling thread by SyncBitmapLoader, which blocks until
 * the image loader's callback arrives whenever the thumbnail is not cached. The entry points can
 * therefore wait on image loading before they return.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brarofen.R;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.html.ImageLoader;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.TimeUtil;

import java.util.List;

public class RemoteViewHelper {

  // normal样式的sourceless和普通的通知样式
  public void bindModelNormalSync(RemoteViews rv, Model model) {
    bindIconCoverSync(rv, model);
    bindTextNormal(rv, model);
    bindOfflineMark(rv, model);
  }

  // small样式的sourceless和普通的通知样式
  public void bindModelSmallSync(RemoteViews rv, Model model) {
    bindIconCoverSync(rv, model);
    bindTextSmall(rv, model);
    bindOfflineMark(rv, model);
  }

  /**
   * A new loader is created for each image because the loader keeps its bitmap and done flag in
   * fields. A reused loader would see done already true and return the earlier bitmap without
   * waiting. A null url skips that view entirely, so it keeps whatever it showed before.
   */
  public void bindIconCoverSync(RemoteViews rv, Model model) {
    SyncBitmapLoader loader;
    String imageUrl = getIcon(model);
    if (imageUrl != null) {
      loader = new SyncBitmapLoader();
      bindImage(rv, R.id.provider_icon, loader.loadBitmapSync(imageUrl));
    }
    imageUrl = getCover(model);
    if (imageUrl != null) {
      loader = new SyncBitmapLoader();
      bindImage(rv, R.id.cover, loader.loadBitmapSync(imageUrl));
    }
  }

  public void bindOfflineMark(RemoteViews remoteView, Model model) {

    // The mark is shown or removed according to whether the offline manager reports this model's
    // id, so no layout space is reserved when it is hidden.
    if (RippleApplication.getInstance().getOfflineManager().isOfflined(model.getId())) {
      remoteView.setViewVisibility(R.id.offline_mark_layout, View.VISIBLE);
    } else {
      remoteView.setViewVisibility(R.id.offline_mark_layout, View.GONE);
    }
  }

  public void bindTextSmall(RemoteViews rv, Model model) {
    boolean showText = false;
    // In the small layout, only these two templates add the title; every other template shows just
    // the provider.
    if (model.getListViewTemplate() == TemplateTypeEnum.TemplateType.TEXT_GRANDE
        || model.getListViewTemplate() == TemplateTypeEnum.TemplateType.TEXT_VENTI) {
      showText = true;
    }
    if (model.getPublishDate() != null) {
      String dateStr = TimeUtil.getPublishedString(model.getPublishDate());
      rv.setTextViewText(R.id.publish_time, dateStr);
    } else {
      // An empty string is set rather than skipping the call, which clears any time text left in
      // the view.
      rv.setTextViewText(R.id.publish_time, "");
    }
    String text = null;
    if (showText) {
      text = model.getTitle();
    }
    if (text == null) {
      text = "";
    }
    String provider = null;
    if (model.getProvider() != null) {
      provider = model.getProvider().getTitle();
    }
    if (provider == null) {
      provider = "";
    }
    // For example, TEXT_GRANDE with title "A" and provider "B" gives "A | B", and other templates
    // give "B". A null title with showText gives " | B".
    if (showText) {
      rv.setTextViewText(R.id.title, text + " | " + provider);
    } else {
      rv.setTextViewText(R.id.title, provider);
    }
  }

  public void bindTextNormal(RemoteViews rv, Model model) {
    boolean showText = false;
    // These four templates show the title and the summary. Other templates hide both views with
    // GONE but leave their text unchanged.
    if (model.getListViewTemplate() == TemplateTypeEnum.TemplateType.TEXT_GRANDE
        || model.getListViewTemplate() == TemplateTypeEnum.TemplateType.SHORT_TEXT_GRANDE
        || model.getListViewTemplate() == TemplateTypeEnum.TemplateType.SHORT_TEXT_VENTI
        || model.getListViewTemplate() == TemplateTypeEnum.TemplateType.TEXT_VENTI) {
      showText = true;
    }
    if (showText) {
      rv.setTextViewText(R.id.title, model.getTitle());
      rv.setTextViewText(R.id.summary, getSummary(model));
      rv.setViewVisibility(R.id.title, View.VISIBLE);
      rv.setViewVisibility(R.id.summary, View.VISIBLE);
    } else {
      rv.setViewVisibility(R.id.title, View.GONE);
      rv.setViewVisibility(R.id.summary, View.GONE);
    }
    if (model.getPublishDate() != null) {
      String dateStr = TimeUtil.getPublishedString(model.getPublishDate());
      rv.setTextViewText(R.id.publish_time, dateStr);
    } else {
      rv.setTextViewText(R.id.publish_time, "");
    }
    if (model.getProvider() != null) {
      rv.setTextViewText(R.id.provider_title, model.getProvider().getTitle());
    } else {
      // The provider title falls back to an empty string when the model has no provider.
      rv.setTextViewText(R.id.provider_title, "");
    }
  }

  public void bindImage(RemoteViews rv, int viewId, Bitmap bm) {
    if (bm != null) {
      rv.setImageViewBitmap(viewId, bm);
    } else {
      // A null bitmap, from a url that was neither cached nor loaded, is replaced by a transparent
      // color resource, so the old image does not stay.
      rv.setImageViewResource(viewId, R.color.transparent);
    }
  }

  public void applyTextColor(Context context, RemoteViews remoteView, int colorId, int... viewId) {

    // The same color is resolved and applied to every given id; with no ids nothing happens.
    for (int id : viewId) {
      remoteView.setTextColor(id, context.getResources().getColor(colorId));
    }
  }

  private String getSummary(Model notificationModel) {
    String summary = notificationModel.getSummary();
    // The snippet is used when the summary is null or empty; the snippet itself may also be null.
    if (TextUtils.isEmpty(summary)) {
      summary = notificationModel.getSnippet();
    }
    return summary;
  }

  private String getIcon(Model model) {
    String url = null;

    if (model != null && model.getProvider() != null) {
      url = model.getProvider().getIcon();
    }
    return url;
  }

  private String getCover(Model model) {
    String url = null;
    if (model != null) {
      List<Image> imgList = model.getCoversOrImages();
      if (imgList != null && !imgList.isEmpty()) {
        // Only the first image in the list is used as the cover.
        url = imgList.get(0).url;
      }
    }
    return url;
  }

  /**
   * Turns the callback-based ImageLoader into a blocking call, using a private lock object and a
   * done flag that the callbacks set.
   */
  private static class SyncBitmapLoader {

    private Object lock = new Object();

    private Bitmap bm;

    private boolean done;

    public SyncBitmapLoader() {
    }

    public Bitmap loadBitmapSync(String url) {

      // A cached thumbnail that is not recycled is returned at once, without starting a load or
      // waiting.
      bm = ImageLoader.getCacheThumbnailImage(url);

      if (bm == null || bm.isRecycled()) {

        ImageLoader.loadThumbnailImage(url, true, new ImageLoader.Callback() {

          @Override
          public void onLoadSuccess(Bitmap bitmap) {

            synchronized (lock) {

              bm = bitmap;
              done = true;
              lock.notifyAll();

            }
          }

          @Override
          public void onLoadFail(Throwable e) {
            // wake the waiting caller so it does not block forever
            synchronized (lock) {
              done = true;
              lock.notifyAll();
            }
          }

        });

        // The loop re-checks done after each wake-up. If a callback has already finished by the
        // time this block is reached, done is true and no wait happens.
        synchronized (lock) {
          try {
            while (!done) {
              lock.wait();
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }

      return bm;

    }
  }

}
