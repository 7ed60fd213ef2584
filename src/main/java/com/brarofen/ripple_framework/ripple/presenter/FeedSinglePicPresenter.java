/*
 * Lays out a single-picture feed card: it sizes the card from the cover's aspect ratio, fills the
 * cover with a video thumbnail or an image, and shows either the author line or a plain title. All
 * binding runs inside a Runnable posted to the card's view, so it reads the cover view's width
 * after layout has measured it. bindAuthor is called at the end of that Runnable and chooses
 * between two header layouts.
 */
package com.brarofen.ripple_framework.ripple.presenter;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.R;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;
import com.brarofen.ripple_framework.view.ImageViewBinder;

public class FeedSinglePicPresenter extends BasePresenter {

  private static final String TAG = "FeedSinglePicPresenter";

  protected void bind(final Model model) {
    // Posting defers the work to the view's message queue; before layout, getWidth reports zero
    // and the scaled height would come out as zero.
    view().post(new Runnable() {
      public void run() {
        int maxHeight;
        // The VENTI template caps the height with its own dimension; every other template uses the
        // grande cap.
        if (model.getTemplate() == TemplateTypeEnum.TemplateType.SINGLE_PIC_VENTI) {
          maxHeight = (int) context().getResources().getDimension(R.dimen.single_pic_venti_max_height);
        } else {
          maxHeight = (int) context().getResources().getDimension(R.dimen.single_pic_grande_max_height);
        }

        // Default height, kept when there are no covers or the first cover's size is unknown.
        int imageHeight = (int) context().getResources().getDimension(R.dimen.single_pic_grande_default_height);
        if (!CollectionUtils.isEmpty(model.getCoversOrImages())) {
          Image cover = model.getCoversOrImages().get(0);
          if (cover != null && cover.width != null && cover.height != null && cover.width != 0) {
            // Scales the cover to the view's width: a 1080-pixel-wide view and an 800x600 cover
            // give 1080 * 600 / 800 = 810. The multiplication runs first in integer arithmetic,
            // and the width check above avoids division by zero.
            imageHeight = helper().id(R.id.cover).getView().getWidth() * cover.height / cover.width;
          }
        }

        ViewGroup.LayoutParams layoutParams = view().getLayoutParams();
        // The height goes on the card's root view, not the cover, and is capped at the template
        // maximum.
        layoutParams.height = Math.min(imageHeight, maxHeight);
        view().setLayoutParams(layoutParams);

        helper().id(R.id.duration).invisible();
        // A video takes priority over images: its first cover string, or null if it has none,
        // becomes the thumbnail, and the play icon is shown.
        if (!CollectionUtils.isEmpty(model.getVideos())) {
          Video video = model.getVideos().get(0);
          String cover = null;
          if (!CollectionUtils.isEmpty(video.cover)) {
            cover = video.cover.get(0);
          }
          new ImageViewBinder().bindImageUrlAsThumbnail(helper().id(R.id.cover).getImageView(), cover, R.color.bg_attach);

          helper().id(R.id.play).visible();
          helper().id(R.id.duration).gone();
        } else if (!CollectionUtils.isEmpty(model.getCoversOrImages())) {
          Image cover = model.getCoversOrImages().get(0);
          new ImageViewBinder().bindImageUrlAsThumbnail(helper().id(R.id.cover).getImageView(), cover.url, R.color.bg_default);
          helper().id(R.id.play).gone();
        } else {
          // Neither video nor image: the cover is rebound with a null URL and the play icon
          // hidden.
          new ImageViewBinder().bindImageUrl(helper().id(R.id.cover).getImageView(), null);
          helper().id(R.id.play).gone();
        }

        bindAuthor(model);
      }
    });
  }

  private void bindAuthor(Model model) {
    // The author layout is used when an author exists with a non-empty name or any avatar object,
    // even an avatar without a URL.
    if (model.getAuthor() != null && (!TextUtils.isEmpty(model.getAuthor().name) || model.getAuthor().avatar != null)) {
      helper().id(R.id.fake_title).gone().id(R.id.author).visible().text(model.getAuthor().name);

      if (model.getAuthor() != null && model.getAuthor().avatar != null && !TextUtils.isEmpty(model.getAuthor().avatar.url)) {
        helper().id(R.id.avatar).visible();
        new ImageViewBinder().bindImageUrlAsThumbnail(helper().id(R.id.avatar).getImageView(), model.getAuthor().avatar.url, R.color.bg_attach);
      } else {
        helper().id(R.id.avatar).gone();
      }

      // In the author layout the card title sits with a divider; both are hidden together when the
      // title is empty.
      if (TextUtils.isEmpty(model.getTitle())) {
        helper().id(R.id.title).gone().id(R.id.divider).gone();
      } else {
        helper().id(R.id.title).visible().text(model.getTitle()).id(R.id.divider).visible();
      }
    } else {
      // Without a usable author, every author-layout view is hidden and the title goes into
      // fake_title instead.
      helper().id(R.id.title).gone().id(R.id.divider).gone()
              .id(R.id.author).gone().id(R.id.avatar).gone()
              .id(R.id.fake_title).visible().text(model.getTitle());
    }
  }

  /**
   * Formats seconds as minutes and seconds without zero padding: 125 gives 2'5" and 45 gives 45".
   * A null or non-positive duration yields an empty string.
   */
  private String getVideoDurationString(Video video) {
    String durationString = "";

    if (video.duration != null && video.duration > 0) {
      int minute = video.duration / 60;
      int second = video.duration % 60;

      if (minute > 0) {
        durationString = String.format("%s'%s\"", minute, second);
      } else {
        durationString = String.format("%s\"", second);
      }
    }

    return durationString;
  }

}
