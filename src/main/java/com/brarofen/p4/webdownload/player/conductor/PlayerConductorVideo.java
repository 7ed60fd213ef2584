/*
 * Plays a model's medias back to back and tells the controller whether each item may be skipped.
 */
package com.brarofen.p4.webdownload.player.conductor;

import com.brarofen.p4.webdownload.player.controlcover.ControllerCover;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.loadingcover.PageLoadingCover;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;
import com.brarofen.p4.webdownload.player.webcontainer.WebViewContainer;

public class PlayerConductorVideo extends PlayerConductor {

    public PlayerConductorVideo(PlayExpMediaPlayer mediaPlayer, ControllerCover controllerCover, PageLoadingCover pageLoadingCover,
            WebViewContainer webViewContainer) {
        super(mediaPlayer, controllerCover, pageLoadingCover, webViewContainer);
    }

    @Override
    public void onPlayOver(PlayExpMediaInfo info, PlayExpMediaInfo.Media media) {
        super.onPlayOver(info, media);
        // Unlike startPlayMedia, this does not check playModel, so setPlayModel must have run.
        // After the last item (index equal to size - 1), nothing more plays.
        if(currentMediaIndex < playModel.medias.size() - 1){
            mediaPlayer.play(playModel.medias.get(++currentMediaIndex));
        }
    }

    @Override
    public void onPlay(PlayExpMediaInfo info, PlayExpMediaInfo.Media media) {
        super.onPlay(info, media);
        // A missing is_ads entry counts as not an ad, so only items flagged true cannot be
        // skipped.
        Boolean isAds = (Boolean) media.extras.get("is_ads");
        videoControllerCover.setCanSkipped(isAds == null || isAds == false);
    }
}
