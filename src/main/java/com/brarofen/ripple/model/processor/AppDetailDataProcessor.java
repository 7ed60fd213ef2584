/*
 * Flattens an app-detail page into display rows. The first APP model seen becomes the provider and
 * is attached to FEED models that have none. Container models are expanded into their sub-models,
 * each passed through the inherited processModel. The provider and addBar fields persist across
 * generate calls; clear resets only addBar, so the provider stays fixed after the first APP model.
 * Unlike the parent's generate, TODAY models are not dropped here.
 */
package com.brarofen.ripple.model.processor;

import android.text.TextUtils;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.model.Model;

import java.util.ArrayList;
import java.util.List;

public class AppDetailDataProcessor extends UnfoldDataProcessor {
  /**
   * Set once a container header has been replaced by a BAR row, so at most one bar is emitted
   * until clear is called.
   */
  private boolean addBar = false;
  private Model provider;

  @Override
  public void clear() {
    super.clear();
    addBar = false;
  }

  @Override
  public List<Model> generate(List<Model> newList) {
    List<Model> result = new ArrayList<Model>();
    for (Model m : newList) {
      // The provider is captured only while it is null; later APP models, including those on later
      // pages, never replace it.
      if (provider == null && m.getType() == ContentTypeEnum.ContentType.APP) {
        provider = m;
      }
      if (m.getProvider() == null && m.getType() == ContentTypeEnum.ContentType.FEED) {
        m.setProvider(provider);
      }
      if (unfold(m)) {
        List<Model> subList = new ArrayList<Model>();
        List<Model> subModels = m.getSubModels();
        for (Model subModel : subModels) {
          addModel(subList, subModel);

        }
        // addModel adds one entry per sub-model, so subList is empty only when the container has
        // no sub-models. In that case neither the container nor a bar is emitted.
        if (CollectionUtils.isEmpty(subList)) {
          continue;
        }
        // When the header is suppressed, a synthetic BAR row takes its place, but only for the
        // first such container. Later suppressed containers contribute just their sub-models.
        if (!filterSelfButSubModel(m)) {
          addModel(result, m);
        } else if (!addBar) {
          // add fake entity to show bar once
          addBar = true;
          addModel(result, buildBarModel());
        }
        result.addAll(subList);
      } else {
        addModel(result, m);
      }

    }

    return result;
  }

  private boolean unfold(Model model) {
    // && binds tighter than ||, so this is true for FEED_PROVIDER or FEED_CHANNEL templates, or
    // for non-empty sub-models whose first one lists as TAB.
    return model.getTemplate() == TemplateType.FEED_PROVIDER
        || model.getTemplate() == TemplateType.FEED_CHANNEL
        || !CollectionUtils.isEmpty(model.getSubModels())
        && model.getSubModels().get(0).getListViewTemplate() == TemplateType.TAB;
  }

  @Override
  protected boolean filterSelfButSubModel(Model model) {
    // Replaces the parent's TAB rule, so TAB containers keep their own row here. The header is
    // hidden only when all of these hold: a provider exists, it has app auth or is a MEDIA_PRESS
    // platform, the model lists as FEED_CHANNEL, and its channels carry no titles.
    return provider != null && (provider.getAppAuth() != null || provider.getAppPlatform() == AppDetail.AppPlatform.MEDIA_PRESS)
        && model.getListViewTemplate() == TemplateType.FEED_CHANNEL && isChannelEmpty(model);
  }

  private Model buildBarModel() {
    Entity.Builder builder = new Entity.Builder()
        .template_type(TemplateType.BAR)
        .content_type(ContentTypeEnum.ContentType.BAR);

    Entity barEntity = builder.build();
    return new Model(barEntity);
  }

  /**
   * Returns true when there are no channels or when every channel title is null or empty. It
   * returns false at the first channel with a title.
   */
  private boolean isChannelEmpty(Model model) {
    boolean empty = true;
        if (CollectionUtils.isEmpty(model.getChannels())) {
      return true;
    }
        List<Model> channels = model.getChannels();
        for (Model ch : channels) {
          if (!TextUtils.isEmpty(ch.getTitle())) {
        return false;
      }
    }
    return empty;
  }

  /**
   * Applies the parent's template remapping before adding the model.
   */
  private void addModel(List<Model> result, Model model) {
    result.add(processModel(model));
  }

}
