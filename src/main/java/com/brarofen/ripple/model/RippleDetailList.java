/*
 * A detail list for one model. It loads the model from the offline store, then fetches related
 * recommendations only on Wi-Fi before parsing the detail. The constructor creates a
 * recommendation list keyed by the model's docid and listens to it. parseDetail runs whether that
 * request succeeds or fails, and runs straight away without Wi-Fi. After parsing, the
 * recommendations are inserted before the last END item. Article videos become ARTICLE_VIDEO
 * models linked to their parent.
 */
package com.brarofen.ripple.model;

import com.brarofen.R;
import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.api.proto.Entity;
import com.brarofen.api.proto.TemplateTypeEnum;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.base.utils.NetworkUtil;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.nirvana.framework.network.page.DataLoadListener;
import com.brarofen.ripple.RippleApplication;
import com.brarofen.ripple.model.processor.FeedRelatedDataProcessor;
import com.brarofen.ripple.offline.Callback;
import com.brarofen.ripple.offline.OfflineManager;
import com.brarofen.ripple.util.RippleConfig;
import com.brarofen.ripple_framework.html.Html;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleApiList;
import com.brarofen.ripple_framework.ripple.model.DetailList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RippleDetailList extends DetailList implements DataLoadListener<Model> {
  private DataList<Model> recList;
  private final OfflineManager offlineManager;

  public RippleDetailList(Model model) {
    super(model);
    Map<String, String> params = new HashMap<String, String>();
    if (model != null) {
      // With a null model the docid parameter is left out.
      params.put("docid", String.valueOf(model.getId()));
    }
    recList =
        new RippleApiList("http://api.example/api/v1/recommend/relate.proto",
            new FeedRelatedDataProcessor(),
            params);
    // This list stays registered until clear() is called, and the listener callbacks below lead to
    // parseDetail.
    recList.registerDataLoadListener(this);
    offlineManager = RippleApplication.getInstance().getOfflineManager();
  }

  public void clear() {
    recList.unregisterDataLoadListener(this);
  }

  @Override
  protected void startLoadDetail() {
    offlineManager.getOfflineFeed(model.getId(), new Callback<Model>() {

      @Override
      public void onResult(Model result) {
        // detailLoading is reset before either outcome. A null result ends loading with an error
        // reported on REFRESH.
        detailLoading = false;
        if (result == null) {
          notifyLoadingError(Op.REFRESH, new IllegalStateException("model is null."));
        } else {
          model = result;
          if (NetworkUtil.isWifiConnected(RippleApplication.getInstance())) {
            // The detail is parsed later, from onLoadingSuccess or onLoadingError, so the
            // recommendations are already in recList by then.
            recList.loadMore();
          } else {
            parseDetail();
          }
        }
      }

    });
  }

  @Override
  protected Model buildArticleVideoModel(Model model, Html.HtmlVideo htmlVideo, int position) {
    List<Video> videoList = new ArrayList<Video>();
    List<String> covers = new ArrayList<String>();
    if (htmlVideo.getCover() != null) {
      covers.add(htmlVideo.getCover());
    }
    videoList.add(new Video.Builder()
        .cover(covers)
        .url(htmlVideo.getUrl())
        .build());

    Entity.Builder entity = new Entity.Builder()
        .template_type(TemplateTypeEnum.TemplateType.ARTICLE_VIDEO)
        .content_type(ContentTypeEnum.ContentType.FEED)
        .video(videoList);

    Model videoModel = new Model(entity.build());
    videoModel.setParent(model);
    // The position is stored as an extra under R.id.model_video_position so it can be read back
    // from the video model.
    videoModel.putExtra(R.id.model_video_position, position);
    return videoModel;
  }

  @Override
  public void onLoadingStart(Op op) {
    notifyLoadingStart(op);
  }

  @Override
  public void onLoadingSuccess(Op op, OpData<Model> opData) {
    parseDetail();
  }

  @Override
  public void onLoadingError(Op op, Exception e) {
    parseDetail();
  }

  @Override
  public void OnParseSuccess(List<Model> items) {
    super.OnParseSuccess(items);
    // Nothing is inserted when there are no parsed items or no recommendations, for example when
    // recList was never loaded off Wi-Fi.
    if (CollectionUtils.isEmpty(items) || CollectionUtils.isEmpty(recList.getItems())) {
      return;
    }
    // Scans from the end so the last END item is used. Inserting at i puts the recommendations
    // just before it, and only one insertion happens. If there is no END item, nothing is added.
    for (int i = items.size() - 1; i >= 0; i--) {
      if (items.get(i).getListViewTemplate() == TemplateTypeEnum.TemplateType.END) {
        items.addAll(i, recList.getItems());
        return;
      }
    }
  }
  
  @Override
  protected boolean filter(TemplateTypeEnum.TemplateType t) {
    // Returns true for APP_ATTACH and ARTICLE_APP_ATTACH only when RippleConfig.hideAppButton() is
    // true, and false otherwise.
    return RippleConfig.hideAppButton()
        && (TemplateTypeEnum.TemplateType.APP_ATTACH == t
        || TemplateTypeEnum.TemplateType.ARTICLE_APP_ATTACH == t);
  }
}
