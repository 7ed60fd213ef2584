/*
 * Base for conductors that step the media player through the media list of a PlayExpMediaInfo.
 * setPlayModel stores the model and resets the cursor. Each startPlayMedia call advances the
 * cursor by one and plays that item, so the first call after setPlayModel plays index 0. All
 * player callbacks are empty here for subclasses to override.
 */
package com.brarofen.p4.webdownload.player.conductor;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.base.log.Log;
import com.brarofen.base.utils.CollectionUtils;
import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

import java.util.Map;

public abstract class PlayerConductor implements PlayExpMediaPlayerCallback {

    protected static final String TAG = PlayerConductor.class.getSimpleName();

    protected final PlayExpMediaPlayer mediaPlayer;
    protected final ControllerCover videoControllerCover;
    protected final PageLoadingCover videoPageLoadingCover;
    protected final WebViewContainer webViewContainer;

    /**
     * -1 means nothing has played yet; the pre-increment in startPlayMedia turns it into 0 for the
     * first media.
     */
    protected int currentMediaIndex = -1;
    protected PlayExpMediaInfo playModel;

    public PlayerConductor(PlayExpMediaPlayer mediaPlayer,
                           ControllerCover controllerCover,
                           PageLoadingCover pageLoadingCover,
                           WebViewContainer webViewContainer) {
        this.mediaPlayer = mediaPlayer;
        this.videoControllerCover = controllerCover;
        this.videoPageLoadingCover = pageLoadingCover;
        this.webViewContainer = webViewContainer;
    }

    public void setPlayModel(PlayExpMediaInfo playModel) {
        if(GlobalConfig.isDebug()) {
            // With debug on, this reads medias.size(), so both the model and its medias list must
            // be non-null here.
            Log.d(TAG, "setPlayModel pageUrl: " + playModel.pageUrl + " media size: " + playModel.medias.size());
        }
        this.playModel = playModel;
        // Resetting to -1 makes the next startPlayMedia begin at the first media of the new model,
        // whatever was playing before.
        this.currentMediaIndex = -1;
    }

    public void startPlayMedia() {
        // With 3 medias the index goes -1, 0, 1 before each call and items 0, 1 and 2 play. Once
        // it reaches 2, the check 2 < 2 fails and further calls do nothing. A null model or an
        // empty list also does nothing.
        if(playModel != null && !CollectionUtils.isEmpty(playModel.medias) && currentMediaIndex < playModel.medias.size() - 1) {
            mediaPlayer.play(playModel.medias.get(++currentMediaIndex));
        }
    }

    @Override
    public void onVideoSourceFound(PlayExpMediaInfo mediaInfo) {

	}

	@Override
    public void onPageStarted(String url) {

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
