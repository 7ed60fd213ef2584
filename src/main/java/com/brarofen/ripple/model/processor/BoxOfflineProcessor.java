/*
 * Rewrites the media of selected models to offline redirect URLs. Models whose template is one of
 * the listed picture, text or APP_ATTACH templates get their covers, their images and their first
 * video's first cover rebuilt with offline URLs, and the results are stored through
 * setOfflineImage. Other models are left untouched. generate changes the models in place and
 * returns the same list. The static method can also be used on a single model.
 */
package com.brarofen.ripple.model.processor;

import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.image.ImageUrlBuilder;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class BoxOfflineProcessor implements DataList.DataProcessor<Model> {
  @Override
  public List<Model> generate(List<Model> newList) {
    for (Model m : newList) {
      generateOfflineModel(m);
    }
    return newList;
  }

  @Override
  public void clear() {
  }

  public static void generateOfflineModel(Model model) {
    // The check uses getTemplate, not the list-view template, so remapped list-view templates do
    // not affect it.
    if (model.getTemplate() == TemplateType.SINGLE_PIC_GRANDE
        || model.getTemplate() == TemplateType.SINGLE_PIC_VENTI
        || model.getTemplate() == TemplateType.MULTI_PIC_GRANDE
        || model.getTemplate() == TemplateType.MULTI_PIC_VENTI
        || model.getTemplate() == TemplateType.TEXT_GRANDE
        || model.getTemplate() == TemplateType.TEXT_VENTI
        || model.getTemplate() == TemplateType.SHORT_TEXT_GRANDE
        || model.getTemplate() == TemplateType.SHORT_TEXT_VENTI
        || model.getTemplate() == TemplateTypeEnum.TemplateType.APP_ATTACH) {
      Image image;
      List<Image> newCovers = new ArrayList<Image>();
      // Missing covers or images yield empty lists, and setOfflineImage is still called with them.
      if (!CollectionUtils.isEmpty(model.getCovers())) {
        for (int i = 0; i < model.getCovers().size(); i++) {
          String offlineUrl = ImageUrlBuilder.buildOfflineRedirectUrl(RippleApplication.getInstance(), model.getCovers().get(i).url, true);
          // Each image is built from the original with only its url replaced.
          image = new Image.Builder(model.getCovers().get(i)).url(offlineUrl).build();
          newCovers.add(image);
        }
      }
      List<Image> newImages = new ArrayList<Image>();
      if (!CollectionUtils.isEmpty(model.getImages())) {
        for (int i = 0; i < model.getImages().size(); i++) {
          String offlineUrl = ImageUrlBuilder.buildOfflineRedirectUrl(RippleApplication.getInstance(), model.getImages().get(i).url, true);
          image = new Image.Builder(model.getImages().get(i)).url(offlineUrl).build();
          newImages.add(image);
        }
      }
      List<Video> newVideos = new ArrayList<Video>();
      // Only the first video is carried over, with only its first cover. For example, a video with
      // three covers becomes an offline video with one cover, and any further videos are omitted.
      if (!CollectionUtils.isEmpty(model.getVideos()) && !CollectionUtils.isEmpty(model.getVideos().get(0).cover)) {
        List<String> videoCover = new ArrayList<String>();
        String offlineUrl = ImageUrlBuilder.buildOfflineRedirectUrl(RippleApplication.getInstance(), model.getVideos().get(0).cover.get(0), true);
        videoCover.add(offlineUrl);
        Video video = new Video.Builder(model.getVideos().get(0)).cover(videoCover).build();
        newVideos.add(video);
      }

      model.setOfflineImage(newCovers, newImages, newVideos);
    }
  }
}
