/*
 * Shows the first video of an article model in a VideoPlayView that is added to the bound
 * container. The player is inflated once, stored as a tag on the container and reused on later
 * binds. It is registered with the page's focus manager while bound. bind always calls unbind
 * first, so a reused container never stays registered twice.
 */
package com.brarofen.ripple.presenter;

import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.view.VideoViewFactory;
import com.brarofen.ripple.view.video2.ArticleMediaController;
import com.brarofen.ripple.view.video2.MediaController;
import com.brarofen.ripple.view.video2.VideoPlayView;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 文章页视频 Presenter.
 */
public class DetailVideoPresenter extends BasePresenter {

  /**
   * Supplies the focus manager that video views register and unregister with.
   */
  private RipplePageContext pageContext;

  public DetailVideoPresenter(RipplePageContext pageContext) {
    this.pageContext = pageContext;
  }

  @Override
  protected void bind(Model videoModel) {
    // reset first in case buggy ViewHolder
    unbind();

    // Returning here after unbind leaves any cached player attached but unregistered from the
    // focus manager.
    if (CollectionUtils.isEmpty(videoModel.getVideos())) {
      return;
    }

    Video video = videoModel.getVideos().get(0);
    // The tag keeps the player across rebinds of the same container, so it is inflated and
    // inserted at index 0 only the first time.
    VideoPlayView videoView = (VideoPlayView) view().getTag(R.id.article_video);
    if (videoView == null) {
      videoView = (VideoPlayView) ViewUtils.inflate((ViewGroup) view(),
          VideoViewFactory.videoViewLayoutId2());
      helper().add(videoView, 0).visible();
      view().setTag(R.id.article_video, videoView);
    }

    pageContext.getFocusManager().registerView(videoView);
    bindVideo(videoView, video, videoModel.getParent());
  }

  @Override
  public void unbind() {
    super.unbind();
    VideoPlayView videoView = (VideoPlayView) view().getTag(R.id.article_video);
    if (videoView != null) {
      pageContext.getFocusManager().unregisterView(videoView);
    }
  }

  private void bindVideo(VideoPlayView videoView, Video video, Model m) {
    // A new ArticleMediaController is created and initialised on every bind, wired to the player
    // and the parent model.
    MediaController controller = new ArticleMediaController(videoView, m);
    controller.init();
    if (!CollectionUtils.isEmpty(video.cover)) {
      videoView.setCover(video.cover.get(0));
    } else {
      // Clearing the cover explicitly stops a reused player from showing the previous video's
      // cover.
      videoView.setCover(null);
    }
    videoView.setUrl(video.url);
  }
}
