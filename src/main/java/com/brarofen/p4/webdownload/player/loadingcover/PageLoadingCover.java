/*
 * Contract for the overlay shown while a media page loads: it receives player callbacks, exposes
 * its view and accepts a conductor.
 */
package com.brarofen.p4.webdownload.player.loadingcover;

import android.view.View;

import com.brarofen.p4.webdownload.player.conductor.PlayerConductor;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;

/**
 * PageLoadingCover定义了页面loading时的view
 */

public interface PageLoadingCover extends PlayExpMediaPlayerCallback {

  View getView();

  void setPlayerConductor(PlayerConductor conductor);

}
