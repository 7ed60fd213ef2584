/*
 * Shows the first video of a feed model in a VideoPlayView added to the bound container with equal
 * margins on every side. The player is inflated once, kept as a tag on the container, and
 * registered with the page focus manager while bound. bindVideo sets up a BoxMediaController and
 * passes the size, duration, cover and URL to the player, with defaults for missing values.
 */
package com.brarofen.ripple.presenter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brarofen.R;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple.RipplePageContext;
import com.brarofen.ripple.view.VideoViewFactory;
import com.brarofen.ripple.view.video2.BoxMediaController;
import com.brarofen.ripple.view.video2.MediaController;
import com.brarofen.ripple.view.video2.VideoPlayView;
import com.brarofen.ripple_framework.PageContext;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.presenter.BasePresenter;

/**
 * 信息流视频 Presenter.
 */
public class FeedVideoPresenter extends BasePresenter {

  private RipplePageContext pageContext;

  public FeedVideoPresenter(RipplePageContext pageContext) {
    this.pageContext = pageContext;
  }

  @Override
  protected void bind(Model videoModel) {
    // reset first in case buggy ViewHolder
    unbind();

    if (CollectionUtils.isEmpty(videoModel.getVideos())) {
      return;
    }
    VideoPlayView videoView = (VideoPlayView) view().getTag(R.id.article_video);
    if (videoView == null) {
      videoView = (VideoPlayView) ViewUtils.inflate((ViewGroup) view(),
          VideoViewFactory.videoViewLayoutId2());

      // The cast depends on the inflated player having FrameLayout parameters; the margins are set
      // only once, at inflation.
      FrameLayout.LayoutParams layoutParams =
          (FrameLayout.LayoutParams) videoView.getLayoutParams();
      int gap = context().getResources().getDimensionPixelOffset(R.dimen.feed_type_image_gap);

      layoutParams.leftMargin = gap;
      layoutParams.topMargin = gap;
      layoutParams.rightMargin = gap;
      layoutParams.bottomMargin = gap;
      helper().add(videoView, 0).visible();
      view().setTag(R.id.article_video, videoView);
    }

    pageContext.getFocusManager().registerView(videoView);
    bindVideo(videoView, videoModel);
  }

  @Override
  public void unbind() {
    super.unbind();
    VideoPlayView videoView = (VideoPlayView) view().getTag(R.id.article_video);
    if (videoView != null) {
      pageContext.getFocusManager().unregisterView(videoView);
    }
  }

  private void bindVideo(VideoPlayView videoView, Model videoModel) {
    Video video = videoModel.getVideos().get(0);
    MediaController controller = new BoxMediaController(videoView, (PageContext) pageContext(), videoModel);
    controller.init();
    // Width and height are nullable boxed values, so both null and non-positive sizes fall back to
    // a 4:3 ratio.
    if (video.width != null && video.width > 0 && video.height != null && video.height > 0) {
      videoView.setWidthHeight(video.width, video.height);
    } else {
      videoView.setWidthHeight(4, 3);  // default
    }

    if (video.duration != null && video.duration > 0) {
      // A 90-second video becomes 90000; a missing or non-positive duration is passed as 0.
      videoView.setDuration(video.duration * 1000);  // video.duration单位为秒
    } else {
      videoView.setDuration(0);
    }

    if (!CollectionUtils.isEmpty(video.cover)) {
      videoView.setCover(video.cover.get(0));
    } else {
      // The cover is cleared explicitly so a reused player does not keep the previous video's
      // cover.
      videoView.setCover(null);
    }
    videoView.setUrl(video.url);
  }
}
