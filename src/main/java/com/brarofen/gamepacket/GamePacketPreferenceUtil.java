/*
 * Stores and reads the detected GPU type in a private preferences file through static methods.
 * init must run before setGpuType or getGpuType, since pref stays null until then;
 * GamePacketInstaller's constructor calls it.
 */
package com.brarofen.gamepacket;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarofen.base.utils.SharePrefSubmitor;

public class GamePacketPreferenceUtil {

  private static final String PREF_NAME = "game_packet_pref";
  private static final String KEY_GPU_TYPE = "gpu_Type";

  private static SharedPreferences pref;

  public static void init(Context context) {
    pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  public static void setGpuType(String gpuType) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(KEY_GPU_TYPE, gpuType);
    SharePrefSubmitor.submit(editor);
  }

  public static String getGpuType() {
    // Returns an empty string when nothing was stored, which selectPack treats as having no known
    // type.
    return pref.getString(KEY_GPU_TYPE, "");
  }

}
