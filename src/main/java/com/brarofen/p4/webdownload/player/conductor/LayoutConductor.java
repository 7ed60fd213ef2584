/*
 * Drives the player screen's view tree from media player callbacks. onCreateView must run first:
 * it inflates rootView and places the web view container in it, and every later callback adds or
 * removes covers on that root. When a page starts loading, the loading cover is added unless a
 * cover is already attached. When the player moves from IDLE to PREPARING, the loading cover is
 * swapped for the controller cover, the web view stops taking touches and the activity turns
 * landscape. The remaining callbacks do nothing here and are left for subclasses to override.
 */
package com.brarofen.p4.webdownload.player.conductor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.ScreenUtils;
import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

import java.util.Map;

/**
 * this class changes the view layout in response to media player callbacks
 */
public class LayoutConductor implements PlayExpMediaPlayerCallback {

    /**
     * Uses LayoutConductorVideo's simple name, so log lines from this class and that subclass
     * share one tag.
     */
    protected static final String TAG = LayoutConductorVideo.class.getSimpleName();

    protected final ControllerCover controllerCover;
    protected final PageLoadingCover pageLoadingCover;
    protected final WebViewContainer webViewContainer;
    protected PlayExpMediaPlayer mediaPlayer;
    protected WebView webView;

    /**
     * Null until onCreateView runs; every method that adds or removes covers dereferences it.
     */
    protected RelativeLayout rootView;

    public LayoutConductor(ControllerCover controllerCover,
            PageLoadingCover pageLoadingCover,
            WebViewContainer webViewContainer,
            PlayExpMediaPlayer mediaPlayer,
            WebView webView) {
        this.controllerCover = controllerCover;
        this.pageLoadingCover = pageLoadingCover;
        this.webViewContainer = webViewContainer;
        this.mediaPlayer = mediaPlayer;
        this.webView = webView;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the container only supplies layout parameters and the caller
        // decides where the returned root is placed.
        rootView = (RelativeLayout) inflater.inflate(R.layout.video_player_layout, container, false);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The container goes in before any cover, so covers added later come after it in child
        // order and draw above it.
        rootView.addView(webViewContainer.getView(), lp);
        webViewContainer.addWebView(webView);

        return rootView;
    }

    protected void showControllerCover() {
        // A parent-less controller view means the swap has not happened yet; once it is attached,
        // repeated calls do nothing.
        if (controllerCover.getView().getParent() == null) {
            if (GlobalConfig.isDebug()) {
                Log.d(TAG, "hide loading cover and show controller cover");
            }
            // The loading cover may or may not be attached at this point, depending on whether
            // onPageStarted ran first.
            rootView.removeView(pageLoadingCover.getView());
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume all touches so the web view no longer reacts to them
                    return true;
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.addView(controllerCover.getView(), lp);
            controllerCover.show();
            // Casts the root's context to Activity, so the layout must be inflated with an
            // Activity context or this throws ClassCastException.
            ScreenUtils.setActivityLandscape(((Activity) rootView.getContext()));
        }
    }

    @Override
    public void onVideoSourceFound(PlayExpMediaInfo mediaInfo) {

	}

	@Override
    public void onPageStarted(String url) {
        View loadingView = pageLoadingCover.getView();
        // Adds the loading cover only when neither cover is attached: a repeat page start while it
        // is already showing skips it, and so does any page start after the controller cover has
        // replaced it.
        if (loadingView.getParent() == null && controllerCover.getView().getParent() == null) {
            rootView.addView(loadingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onReceiveTitle(String title) {

    }

    @Override
    public void onPlay(PlayExpMediaInfo info, PlayExpMediaInfo.Media media) {

    }

    @Override
    public void onPause(PlayExpMediaInfo info, PlayExpMediaInfo.Media media) {

    }

    @Override
    public void onPlayOver(PlayExpMediaInfo info, PlayExpMediaInfo.Media media) {

    }

    @Override
    public void onPrepared(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, int duration) {

    }

    @Override
    public void onStateChange(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, MediaPlayerState newState, MediaPlayerState oldState,
            boolean internalTrigger, Map<String, String> extra) {
        // Only this transition shows the controller; later IDLE to PREPARING transitions reach the
        // guard in showControllerCover and change nothing.
        if (oldState == MediaPlayerState.IDLE && newState == MediaPlayerState.PREPARING) {
            showControllerCover();
        }
    }

    @Override
    public void onError(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, MediaPlayerErrorType errorType, String errorMsg, String errorExtra) {

    }

    @Override
    public void onProgress(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, int milliseconds) {

    }

    @Override
    public void onBufferingProgress(PlayExpMediaInfo info, PlayExpMediaInfo.Media media, int percent) {

    }
}
