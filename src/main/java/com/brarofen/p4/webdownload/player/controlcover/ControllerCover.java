/*
 * Contract for a player overlay: it receives player callbacks, binds to a player, exposes its
 * view, and controls visibility and seek enabling.
 */
package com.brarofen.p4.webdownload.player.controlcover;

import android.view.View;

import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayer;
import com.brarofen.p4.webdownload.player.core.PlayExpMediaPlayerCallback;

public interface ControllerCover extends PlayExpMediaPlayerCallback {

  void setMediaPlayer(PlayExpMediaPlayer mediaPlayer);

  View getView();

  void show();

  void hide();

  public boolean isShowing();

  public void setCanSkipped(boolean canDrag);

}
