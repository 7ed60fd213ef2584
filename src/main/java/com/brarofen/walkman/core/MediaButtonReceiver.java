package com.brarofen.walkman.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons the player registers for and hands each to {@link WalkmanService},
 * which plays, pauses or switches songs by its key.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
      return;
    }
    Intent service = new Intent(context, WalkmanService.class);
    service.setAction(Intent.ACTION_MEDIA_BUTTON);
    service.putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT));
    context.startService(service);
  }
}
