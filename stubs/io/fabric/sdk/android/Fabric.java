package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (not served anywhere), a plain stand-in: with() keeps the kits it is given
 * and reports nothing anywhere.
 */
public class Fabric {
  private static final List<Kit> kits = new ArrayList<Kit>();

  public static void with(Context context, Kit... newKits) {
    synchronized (kits) {
      Collections.addAll(kits, newKits);
    }
  }
}
