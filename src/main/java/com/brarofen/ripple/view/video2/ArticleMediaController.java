/*
 * Adds article-list tap handling on top of BaseMediaController. A tap on a playing video opens the
 * full video player screen for the model and URL. Otherwise the tap either starts playback or
 * first takes focus, and is logged. The lifecycle overrides hide the play icon while loading or
 * playing, show it on pause, and start with the progress bar hidden.
 */
package com.brarofen.ripple.view.video2;

import android.view.View;

import com.brarofen.logv3.model.packages.ViewLogPackage;
import com.brarofen.ripple.navigation.NavigationManager;
import com.brarofen.ripple_framework.CommonDataContext;
import com.brarofen.ripple_framework.log.ConsumptionLogger;
import com.brarofen.ripple_framework.log.Logger;
import com.brarofen.ripple_framework.log.LoggingClickListener;
import com.brarofen.ripple_framework.model.Model;

public class ArticleMediaController extends BaseMediaController{
  private Model model;

  public ArticleMediaController(final VideoPlayView videoView, Model model) {
    super(videoView);

    this.model = model;
    videoView.setOnClickListener(new LoggingClickListener() {
      @Override
      public boolean doClick(View view) {
        if (videoView.isPlaying()) {
          ((NavigationManager) CommonDataContext.getInstance().
              getServiceManager("navigation")).
              navigateToVideoPlay(
                  ArticleMediaController.this.videoView.getContext(),
                  ArticleMediaController.this.model,
                  ArticleMediaController.this.videoView.getUrl());
          setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.REDIRECT, "video_player", null);
        } else {
          // A view that cannot take focus plays at once. A focusable view that lacks focus only
          // takes focus on this tap, so playing needs a second tap once it is focused.
          if (!videoView.isViewFocusable()) {
            clickToPlay();
          } else if (!videoView.isViewFocus()) {
            videoView.takeViewFocus();
          } else {
            clickToPlay();
          }
          // The consumption record joins the model id and the video URL with an underscore; with
          // no model the id part is the text null.
          ConsumptionLogger.logPlayVideo(
              (String.valueOf(ArticleMediaController.this.model != null ?
                  ArticleMediaController.this.model.getId() : null) + "_"
                  + ArticleMediaController.this.videoView.getUrl()), "item_click"
          );
          setLogging(view, Logger.Module.UI, ViewLogPackage.Element.BUTTON,
              ViewLogPackage.Action.PLAY, ArticleMediaController.this.videoView.getUrl(), null);

        }
        return true;
      }
    });
  }

  @Override
  public void init() {
    super.init();

    // Starts with the progress bar hidden; onPlay shows it again.
    dismiss();
  }

  @Override
  public void onPreparePlay() {
    super.onPreparePlay();

    playView.setVisibility(View.GONE);
  }

  @Override
  public void onPlay() {
    super.onPlay();

    // show is a no-op if the bar is already visible, so repeated onPlay calls are harmless.
    playView.setVisibility(View.GONE);
    show();
  }

  @Override
  public void onPause() {
    super.onPause();

    playView.setVisibility(View.VISIBLE);
  }
}
