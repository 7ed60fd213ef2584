package com.brarofen.ripple.animation.player;

import android.os.Handler;
import android.os.Looper;

import com.brarofen.ripple.animation.player.actions.property.PropertyAction;
import com.brarofen.ripple.animation.player.listeners.PlayerEndListener;
import com.brarofen.ripple.animation.player.listeners.PlayerStartListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays actions in steps: the actions of a step run together, and then() starts a step that runs
 * once the longest action of the one before has ended.
 */
public class Player {

  private final List<List<PropertyAction>> steps = new ArrayList<List<PropertyAction>>();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private PlayerStartListener playerStartListener;
  private PlayerEndListener playerEndListener;

  private Player() {
    steps.add(new ArrayList<PropertyAction>());
  }

  public static Player init() {
    return new Player();
  }

  public Player animate(PropertyAction action) {
    steps.get(steps.size() - 1).add(action);
    return this;
  }

  public Player then() {
    steps.add(new ArrayList<PropertyAction>());
    return this;
  }

  public Player setPlayerStartListener(PlayerStartListener listener) {
    playerStartListener = listener;
    return this;
  }

  public Player setPlayerEndListener(PlayerEndListener listener) {
    playerEndListener = listener;
    return this;
  }

  /**
   * Every view is put in its starting state first, then the start listener runs.
   */
  public void play() {
    for (List<PropertyAction> step : steps) {
      for (PropertyAction action : step) {
        action.init(action.getView());
      }
    }
    if (playerStartListener != null) {
      playerStartListener.onStart();
    }
    playStep(0);
  }

  private void playStep(final int index) {
    if (index >= steps.size()) {
      if (playerEndListener != null) {
        playerEndListener.onEnd();
      }
      return;
    }
    long duration = 0;
    for (PropertyAction action : steps.get(index)) {
      action.animate(action.getView());
      duration = Math.max(duration, action.getDuration());
    }
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        playStep(index + 1);
      }
    }, duration);
  }
}
