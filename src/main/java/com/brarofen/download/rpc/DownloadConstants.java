/*
 * Groups the constants the download code shares: enums for the kind of resource, the network a
 * download uses, why a download paused and how a file is verified, plus three strings. Each
 * PauseReason carries an int status that getStatus returns. The prefix strings are copied from
 * DownloadPrefixes and the user agent from HttpUtils when the class is first initialized.
 */
package com.brarofen.download.rpc;

import com.brarofen.download.utils.HttpUtils;

import common.DownloadPrefixes;

public class DownloadConstants {
  public enum ResourceType {
    /** 应用 **/
    APP,
    /** 音乐 **/
    MUSIC,
    /** 视频 **/
    VIDEO,
    /** 视频播放体验 **/
    VIDEO_PLAY_EXP,
    /** 图片 **/
    IMAGE,
    /** 电子书 **/
    EBOOK,
    /** 动漫 **/
    COMIC,
    /** 升级补丁 **/
    PATCH,
    MISC,
    /** 未知类型 **/
    UNKNOWN,
    /** 数据包 **/
    DATA_PACKET,
    // 插件
    PLUGIN,
    // 下载YouTube视频
    VIDEO_YOUTUBE,
    WEB_CACHE,
    GPK,
    DPK;
  }

  public enum DownloadNetworkType {
    NO_NETWORK,
    /** Mobile network **/
    MOBILE,
    /** Wifi **/
    WIFI,
    USB
  }

  /**
   * Each constant keeps the number given in its declaration, and getStatus returns it unchanged.
   * Nothing here maps a status back to a constant.
   */
  public enum PauseReason {
    PAUSE_BY_APP(193), PAUSE_BY_WIFI(196), PAUSE_BY_MEDIA(
        197);
    private final int status;

    PauseReason(int status) {
      this.status = status;
    }

    public int getStatus() {
      return status;
    }
  }

  /**
   * A distinct type from InnerDownloadRequest.VerifyType, even though both declare the same
   * constants, so values of one cannot be used as the other.
   */
  public enum VerifyType {
    MD5, PF5;
  }

  public static final String PRIMARY_PREFIX = DownloadPrefixes.PRIMARY_PREFIX;
  public static final String SECONDARY_PREFIX = DownloadPrefixes.SECONDARY_PREFIX;
  /**
   * Evaluated once, during class initialization, so every later read gets that same string.
   */
  public static final String USER_AGENT = HttpUtils.getUserAgent();
}
