/*
 * Plays one video, named by a list id, a model id and a url passed in the arguments. When the view
 * is created, a player is inflated into the container and given a DetailMediaController. The
 * player then gets the cover of the matching Video from the activity's list, if one is found, and
 * the url. Playback follows onResume and onPause. Destroying the view releases the player and
 * clears the field, so later lifecycle calls skip it.
 */
package com.brarofen.ripple.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarofen.R;
import com.brarofen.api.proto.Video;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.nirvana.framework.network.page.DataList;
import com.brarofen.ripple.view.VideoViewFactory;
import com.brarofen.ripple.view.video2.DetailMediaController;
import com.brarofen.ripple.view.video2.MediaController;
import com.brarofen.ripple.view.video2.VideoPlayView;
import com.brarofen.ripple_framework.fragment.BaseFragment;
import com.brarofen.ripple_framework.model.Model;
import com.brarofen.ripple_framework.model.RippleListHolder;
import com.brarofen.ripple_framework.util.ViewUtils;

/**
 * Plays one video on the whole screen: the video of the model of the list its activity keeps, or
 * the video at the url given. It plays as it is shown, pauses as it is left.
 */
public class VideoPlayFragment extends BaseFragment {

  private static final String EXTRA_LIST_ID = "list_id";
  private static final String EXTRA_MODEL_ID = "model_id";
  private static final String EXTRA_VIDEO_URL = "video_url";

  private VideoPlayView videoView;

  /**
   * The list id and model id only help find the cover. The url alone decides what is played.
   */
  public static VideoPlayFragment newInstance(String listId, long modelId, String videoUrl) {
    VideoPlayFragment fragment = new VideoPlayFragment();
    Bundle bundle = new Bundle();
    bundle.putString(EXTRA_LIST_ID, listId);
    bundle.putLong(EXTRA_MODEL_ID, modelId);
    bundle.putString(EXTRA_VIDEO_URL, videoUrl);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.rip_fragment_video_play, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewGroup videoContainer = (ViewGroup) view.findViewById(R.id.video_container);
    videoView = (VideoPlayView) ViewUtils.inflate(videoContainer, VideoViewFactory.videoViewLayoutId2());
    videoContainer.addView(videoView);
    MediaController controller = new DetailMediaController(videoView);
    controller.init();

    // The arguments are expected to be present, as newInstance always sets them.
    String videoUrl = getArguments().getString(EXTRA_VIDEO_URL);
    Video video = findVideo(videoUrl);
    // Only the first cover is used, and only when a matching Video with at least one cover was
    // found.
    if (video != null && !CollectionUtils.isEmpty(video.cover)) {
      videoView.setCover(video.cover.get(0));
    }
    // The url is set even when no Video matched, in which case the video plays without a cover.
    videoView.setUrl(videoUrl);
  }

  /**
   * The video of the model, among the list's, that has this url.
   */
  private Video findVideo(String videoUrl) {
    // Without a list-holding activity no cover can be found.
    if (!(getActivity() instanceof RippleListHolder)) {
      return null;
    }
    DataList list = ((RippleListHolder) getActivity()).findList(getArguments().getString(EXTRA_LIST_ID));
    long modelId = getArguments().getLong(EXTRA_MODEL_ID);
    if (list == null || list.getItems() == null) {
      return null;
    }
    for (Object item : list.getItems()) {
      Model model = (Model) item;
      // Only the model with the given id is searched. For example, with model id 42 and items 41
      // and 42, only item 42's videos are compared, and the first whose url equals the argument is
      // returned.
      if (model.getId() == modelId && model.getVideos() != null) {
        for (Video video : model.getVideos()) {
          if (videoUrl.equals(video.url)) {
            return video;
          }
        }
      }
    }
    // No model or url matched, so the caller shows no cover.
    return null;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The field is null before the view exists and after onDestroyView.
    if (videoView != null) {
      videoView.play();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (videoView != null) {
      videoView.pause();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (videoView != null) {
      // Clearing the field after release keeps onResume and onPause from using a released player.
      videoView.release();
      videoView = null;
    }
  }
}
