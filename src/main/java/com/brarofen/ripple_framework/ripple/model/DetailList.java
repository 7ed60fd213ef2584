/*
 * Builds the cards of one feed's detail page. A refresh sets a busy flag and fetches the feed by
 * its id with the cache off. It then replaces the model with the first entity of the response and
 * calls parseDetail, which turns the model into cards in a fixed order and publishes them as one
 * page. An empty response or a failed fetch is reported as a refresh error. Subclasses can drop
 * cards by template through filter, add cards in OnParseSuccess and shape the video cards in
 * buildArticleVideoModel.
 */
package com.brarofen.ripple_framework.ripple.model;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.HttpResponse;
import com.brarofen.api.proto.Image;
import com.brarofen.api.proto.TemplateTypeEnum.TemplateType;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple_framework.html.Html;
import com.brarofen.ripple_framework.http.Urls;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleDataFetcher;
import com.brarofen.ripple_framework.ripple.fragment.FeedDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cards of a feed's detail page, in one page: a blank top, the cover, the header, the article
 * (its text, images and videos, from the feed's html), the app attachments, the provider, the
 * footer and an end. A refresh loads the feed by its id, then parses it.
 */
public class DetailList extends DataList<Model> {

  /**
   * Starts as the handed-over feed and is replaced by the loaded one on each successful fetch.
   */
  protected Model model;
  /**
   * Set when a fetch starts, and cleared in both the success and the error callback.
   */
  protected boolean detailLoading;
  /**
   * The list instance is never reassigned: each parse replaces its contents, so the list that
   * getItems() returned stays current.
   */
  private final List<Model> items = new ArrayList<Model>();

  public DetailList(Model model) {
    super(null);
    this.model = model;
  }

  public Model getModel() {
    return model;
  }

  @Override
  public String getListID() {
    return "ripple://items/" + (model == null ? "" : model.getId());
  }

  @Override
  public boolean hasMore() {
    // There is never a second page, so load-more has nothing to fetch.
    return false;
  }

  @Override
  public List<Model> getItems() {
    return items;
  }

  @Override
  public Model getItem(int position) {
    // An out-of-range position yields null instead of throwing.
    return position >= 0 && position < items.size() ? items.get(position) : null;
  }

  @Override
  protected void doLoadMore() {
    // The detail is a single page.
  }

  @Override
  protected void doRefresh() {
    // A refresh made while a fetch is in flight is dropped, with no second start notice.
    if (detailLoading) {
      return;
    }
    detailLoading = true;
    notifyLoadingStart(DataLoadListener.Op.REFRESH);
    startLoadDetail();
  }

  /**
   * Loads the feed; parseDetail() follows once it is in.
   */
  protected void startLoadDetail() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("docid", String.valueOf(model.getId()));
    // The cache is off, so each refresh goes to the network.
    new RippleDataFetcher<HttpResponse>(Urls.URL_FEED, params, HttpResponse.class)
        .setEnableCache(false)
        .fetch(new DataLoadListener<HttpResponse>() {
          @Override
          public void onLoadingStart(Op op) {
          }

          @Override
          public void onLoadingSuccess(Op op, OpData<HttpResponse> opData) {
            detailLoading = false;
            // Only the first response is used, and only its first entity.
            HttpResponse response = opData.newData == null || opData.newData.isEmpty()
                ? null : opData.newData.get(0);
            if (response == null || CollectionUtils.isEmpty(response.entity)) {
              // An empty reply is turned into an error naming the id, e.g. "no feed 42".
              notifyLoadingError(Op.REFRESH, new IllegalStateException("no feed " + model.getId()));
            } else {
              // The model is replaced before parsing, so the cards and getModel() both reflect the
              // loaded feed.
              model = new Model(response.entity.get(0));
              parseDetail();
            }
          }

          @Override
          public void onLoadingError(Op op, Exception error) {
            detailLoading = false;
            notifyLoadingError(Op.REFRESH, error);
          }
        });
  }

  /**
   * Makes the cards of the loaded feed and shows them.
   */
  protected void parseDetail() {
    List<Model> parsed = new ArrayList<Model>();
    add(parsed, blankModel());
    if (model.hasCover()) {
      add(parsed, templated(model.getEntity(), TemplateType.ARTICLE_COVER));
    }
    add(parsed, templated(model.getEntity(), TemplateType.ARTICLE_HEADER));

    String html = model.getArticleDetail() == null ? null : model.getArticleDetail().content_html;
    // fromHtml returns the article's pieces in document order: text, images and videos.
    List<Object> elements = html == null ? Collections.<Object>emptyList() : Html.fromHtml(html);
    // Only videos advance this counter: the first video gets 0 and the second gets 1, whatever
    // text or images lie between them.
    int videoPosition = 0;
    for (Object element : elements) {
      if (element instanceof Html.HtmlImage) {
        Image image = articleImage(((Html.HtmlImage) element).getUrl());
        Model imageModel = new Model(new Entity.Builder()
            .template_type(TemplateType.ARTICLE_IMAGE)
            .content_type(ContentTypeEnum.ContentType.FEED)
            .image(Collections.singletonList(image))
            .build());
        imageModel.setParent(model);
        add(parsed, imageModel);
      } else if (element instanceof Html.HtmlVideo) {
        add(parsed, buildArticleVideoModel(model, (Html.HtmlVideo) element, videoPosition++));
      } else if (element instanceof CharSequence) {
        CharSequence text = (CharSequence) element;
        // Text that is only whitespace makes no card.
        if (text.toString().trim().length() == 0) {
          continue;
        }
        Model textModel = new Model(new Entity.Builder()
            .template_type(TemplateType.ARTICLE_TEXT)
            .content_type(ContentTypeEnum.ContentType.FEED)
            .title(text.toString())
            .build());
        // The title keeps plain text, while the rich content keeps the spans for display.
        textModel.setRichContent(text);
        textModel.setParent(model);
        add(parsed, textModel);
      }
    }

    // Each attachment gets a new Model on the same entity, so its template can be changed without
    // touching the feed's attachment.
    for (Model attachment : model.getAppAttachments()) {
      Model attachmentModel = new Model(attachment.getEntity());
      attachmentModel.setListViewTemplate(TemplateType.ARTICLE_APP_ATTACH);
      attachmentModel.setParent(model);
      add(parsed, attachmentModel);
    }
    if (model.getProvider() != null) {
      Model providerModel = new Model(model.getProvider().getEntity());
      providerModel.setListViewTemplate(TemplateType.ARTICLE_FEED_PROVIDER);
      add(parsed, providerModel);
    }
    add(parsed, templated(model.getEntity(), TemplateType.ARTICLE_FOOTER));
    add(parsed, new Model(new Entity.Builder().template_type(TemplateType.END)
        .content_type(ContentTypeEnum.ContentType.FEED).build()));

    // The hook sees the list before it is published. Cards it adds do not pass through filter,
    // which only runs inside add().
    OnParseSuccess(parsed);
    // Clearing and refilling keeps the same list instance that was handed out.
    items.clear();
    items.addAll(parsed);
    notifyLoadingSuccess(DataLoadListener.Op.REFRESH,
        DataLoadListener.OpData.newRefreshOpData(items, false));
  }

  /**
   * The cards are made; a subclass may add to them before they are shown.
   */
  public void OnParseSuccess(List<Model> items) {
  }

  /**
   * Whether cards of this template are left out.
   */
  protected boolean filter(TemplateType templateType) {
    return false;
  }

  /**
   * The card of the article's position-th video.
   */
  protected Model buildArticleVideoModel(Model model, Html.HtmlVideo htmlVideo, int position) {
    Video.Builder video = new Video.Builder().url(htmlVideo.getUrl());
    if (htmlVideo.getCover() != null) {
      video.cover(Collections.singletonList(htmlVideo.getCover()));
    }
    Model videoModel = new Model(new Entity.Builder()
        .template_type(TemplateType.ARTICLE_VIDEO)
        .content_type(ContentTypeEnum.ContentType.FEED)
        .video(Collections.singletonList(video.build()))
        .build());
    videoModel.setParent(model);
    return videoModel;
  }

  /**
   * The article's own record of the image at this url (with its width and height), else the url
   * with an unknown (0) size.
   */
  private Image articleImage(String url) {
    for (Image image : model.getImages()) {
      // A record counts only when its url matches and both its width and height are set.
      if (url.equals(image.url) && image.width != null && image.height != null) {
        return image;
      }
    }
    return new Image.Builder().url(url).width(0).height(0).build();
  }

  private void add(List<Model> parsed, Model card) {
    // Every card is offered to filter here, and a dropped card leaves no gap.
    if (!filter(card.getListViewTemplate())) {
      parsed.add(card);
    }
  }

  private Model templated(Entity entity, TemplateType templateType) {
    Model card = new Model(entity);
    card.setListViewTemplate(templateType);
    return card;
  }

  /**
   * The space at the top, through which the page below shows and which closes the page on a tap.
   */
  private Model blankModel() {
    // The blank card's height is the fragment's top margin, e.g. 80dp at density 2 gives 160 px.
    Image space = new Image.Builder().height(FeedDetailFragment.RECYCLERVIEW_MARGIN_TOP).build();
    return new Model(new Entity.Builder()
        .template_type(TemplateType.ARTICLE_BLANK)
        .content_type(ContentTypeEnum.ContentType.FEED)
        .image(Collections.singletonList(space))
        .build());
  }
}
