/*
 * Reshapes a box feed according to the FeedTypeFilter set through setFilter. IMAGE splits each
 * FEED's gallery into rows of up to two images, followed by a provider row. VIDEO keeps FEEDs that
 * have videos, each followed by a provider row. Any other filter keeps models in order, adds date
 * dividers for sticky models, and under TEXT keeps only FEED and FEED_PROVIDER models.
 * EMPTY-template models are kept under every filter. todayTime carries over between pages until
 * clear resets it.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.fragment.FeedTabFragment.FeedTypeFilter;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxDataProcessor implements DataList.DataProcessor<Model> {

  /**
   * Zero means unset. The first generate sets it to the current time, and each divider moves it to
   * that divider's publish date.
   */
  private long todayTime = 0;
  private FeedTypeFilter filter = FeedTypeFilter.ALL;

  public void setFilter(FeedTypeFilter filter) {
    this.filter = filter;
  }

  @Override
  public void clear() {
    todayTime = 0;
  }

  @Override
  public List<Model> generate(List<Model> newList) {
    if (todayTime == 0) {
      todayTime = System.currentTimeMillis();
    }
    long currentTime;
    List<Model> result = new ArrayList<Model>();
    // Local to one call, so a FEED_PROVIDER model only affects later feeds on the same page. Feeds
    // before it get no provider row.
    Model providerModel = null;
    for (Model model : newList) {
      if (model.getTemplate() == TemplateType.EMPTY) {
        result.add(model);
        continue;
      }
      if (filter == FeedTypeFilter.IMAGE) {
        // In IMAGE and VIDEO modes, provider models are consumed rather than emitted.
        if (model.getTemplate() == TemplateType.FEED_PROVIDER) {
          providerModel = model;
          continue;
        }
        if (model.getType() == ContentTypeEnum.ContentType.FEED) {
          // GalleryImages
          // Filter Invalid Images
          final List<Image> invalidImages = new ArrayList<Image>();
          for (Image image : model.getGalleryImages()) {
            if (!isImageValid(image)) {
              invalidImages.add(image);
            }
          }
          // This removes entries from the model's own gallery list, so the source model is
          // changed.
          model.getGalleryImages().removeAll(invalidImages);
          // One row per pair of images, for example 5 images give ceil(2.5) = 3 rows. Zero valid
          // images give no rows.
          for (int i = 0; i < Math.ceil(model.getGalleryImages().size() / 2f); i++) {
            final Model m = new Model(model.getEntity());
            // Only the first row of a feed keeps the offline status indicator.
            if (i != 0) {
              m.putExtra(R.id.model_need_show_offline_status, false);
            }

            List<Image> newImages = new ArrayList<Image>();
            // j runs from 2i to min(2i+1, size-1). With 5 images, row i=2 covers only j=4, so the
            // last row holds a single image.
            for (int j = i * 2; j <= Math.min(i * 2 + 1, model.getGalleryImages().size() - 1); j++) {
              newImages.add(model.getGalleryImages().get(j));
            }
            m.getImages().clear();
            m.getImages().addAll(newImages);
            m.setListViewTemplate(TemplateType.FEED_TYPE_IMAGE);
            result.add(m);
          }
          // The provider row follows all image rows and is added only when at least one valid
          // image remains.
          if (providerModel != null && !CollectionUtils.isEmpty(model.getGalleryImages())) {
            Model m = new Model(model.getEntity());
            m.setProvider(providerModel);
            m.setListViewTemplate(TemplateType.FEED_IMAGE_PROVIDER);
            result.add(m);
          }
        }
      } else if (filter == FeedTypeFilter.VIDEO) {
        if (model.getTemplate() == TemplateType.FEED_PROVIDER) {
          providerModel = model;
          continue;
        }
        // Non-FEED models and FEEDs without videos are dropped in VIDEO mode.
        if (model.getType() == ContentTypeEnum.ContentType.FEED && !CollectionUtils.isEmpty(model.getVideos())) {
          model.setListViewTemplate(TemplateType.FEED_TYPE_VIDEO);
          result.add(model);
          if (providerModel != null) {
            Model m = new Model(model.getEntity());
            m.setProvider(providerModel);
            m.setListViewTemplate(TemplateType.FEED_VIDEO_PROVIDER);
            result.add(m);
          }
        }
      } else {
        // A divider is added only for sticky models with a positive publish date that is earlier
        // than todayTime and on a different day. For example, if todayTime is now and a sticky
        // model is from yesterday, a divider dated yesterday is added. todayTime then moves to
        // that time, so a second sticky model from yesterday adds no divider.
        currentTime = model.getPublishDate();
        // add date divider
        if (model.isSticky() && todayTime != 0 && currentTime > 0 && currentTime < todayTime
            && !TimeUtil.isSameDayOfMillis(todayTime, currentTime)) {
          Model dateModel = new Model(model.getEntity());
          dateModel.setListViewTemplate(TemplateType.DIVIDER);
          dateModel.setPublishDate(currentTime);
          result.add(dateModel);
          todayTime = currentTime;
        }
        // TEXT keeps FEEDs, marked FEED_TYPE_TEXT, and FEED_PROVIDER models; every other model is
        // dropped.
        if (filter == FeedTypeFilter.TEXT) {
          if (model.getType() == ContentTypeEnum.ContentType.FEED) {

            model.setListViewTemplate(TemplateType.FEED_TYPE_TEXT);
            result.add(model);
          } else if (model.getTemplate() == TemplateType.FEED_PROVIDER) {

            result.add(model);
          }
        } else {
          result.add(model);
        }
      }
    }
    return result;
  }

  private boolean isImageValid(Image image) {
    // Null images and images with non-positive width or height are treated as invalid.
    return image != null && image.width.intValue() > 0 && image.height.intValue() > 0;
  }
}
