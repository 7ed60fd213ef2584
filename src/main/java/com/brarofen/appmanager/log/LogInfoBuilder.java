/*
 * Builds the string maps logged for patch events. Each map starts from buildCommenInfo with the
 * device model, SDK level and one given key. Some builders then add more keys. Every call returns
 * a new HashMap the caller may change.
 */
package com.brarofen.appmanager.log;

import android.os.Build;

import com.brarofen.appmanager.config.Const.MuceEventKeys;

import java.util.HashMap;
import java.util.Map;

/** The values of the patch events that Installer logs (keys of Const.MuceEventKeys). */
public class LogInfoBuilder {

  /**
   * Logged through name(), so renaming a constant changes the logged value.
   */
  public enum PatchEvent {
    STARTED, FAILED_TO_GENERATE_APK_PATH, FAILED_TO_GET_APK_INFO, FAILED_TO_DECODE_PATCH, SUCCESS
  }

  /** The device's model and SDK level, and the one value given. */
  public static Map<String, String> buildCommenInfo(String key, String value) {
    Map<String, String> info = new HashMap<String, String>();
    info.put(MuceEventKeys.MODEL, Build.MODEL);
    info.put(MuceEventKeys.SDK_INT, String.valueOf(Build.VERSION.SDK_INT));
    info.put(key, value);
    return info;
  }

  public static Map<String, String> buildPatchEventInfo(PatchEvent event) {
    return buildCommenInfo(MuceEventKeys.PATCH_EVENT, event.name());
  }

  public static Map<String, String> buildPatchDecodeErrorInfo(String errorDetail) {
    return buildCommenInfo(MuceEventKeys.ERROR_DETAIL, errorDetail);
  }

  public static Map<String, String> buildPatchDecodeResultInfo(boolean success, String sourceMd5) {
    Map<String, String> info =
        buildCommenInfo(MuceEventKeys.DECODED_SUCCESS, String.valueOf(success));
    // Added after the common keys, so passing SOURCE_MD5 as a common key would be overwritten.
    info.put(MuceEventKeys.SOURCE_MD5, sourceMd5);
    return info;
  }

  public static Map<String, String> buildPatchDownloadFialedInfo(String patchMd5, String patchUrl) {
    Map<String, String> info =
        buildCommenInfo(MuceEventKeys.PATCH_DOWNLOAD_FAILED, String.valueOf(true));
    info.put(MuceEventKeys.PATCH_MD5, patchMd5);
    info.put(MuceEventKeys.PATCH_URL, patchUrl);
    return info;
  }

}
