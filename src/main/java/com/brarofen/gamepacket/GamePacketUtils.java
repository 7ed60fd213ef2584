package com.brarofen.gamepacket;

import android.os.StatFs;
import android.text.TextUtils;

import com.brarofen.api.proto.AppDetail;
import com.brarofen.api.proto.DownloadUrl;
import com.brarofen.base.utils.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GamePacketUtils {

  private static final int TIMEOUT_MS = 15 * 1000;

  /** A game whose detail offers extension packs is installed with one of them. */
  public static boolean isPacketGame(AppDetail detail) {
    return detail != null && !CollectionUtils.isEmpty(detail.extension_pack);
  }

  /**
   * The folder a pack is unzipped into: dstPath below external storage (a path given under
   * /mnt/sdcard is moved onto the device's storage), or the game's obb folder when none is given.
   * Null when the folder can't be made.
   */
  public static String createUnzipDestinationPath(String token, String dstPath) {
    String path;
    if (TextUtils.isEmpty(dstPath)) {
      path = GamePacketConstant.OBB_PATH + token;
    } else if (dstPath.startsWith(GamePacketConstant.MNT_NAME)) {
      path = GamePacketConstant.ROOT_DIR + dstPath.substring(GamePacketConstant.MNT_NAME.length());
    } else if (dstPath.startsWith(File.separator)) {
      path = dstPath;
    } else {
      path = GamePacketConstant.ROOT_DIR + File.separator + dstPath;
    }
    File dir = new File(path);
    return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : null;
  }

  /** Whether external storage has room for size bytes of pack data. */
  public static boolean hasEnoughStorageForObb(long size) {
    try {
      return new StatFs(GamePacketConstant.ROOT_DIR).getAvailableBytes() >= size;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }

  /**
   * The first of the urls that answers and whose file has the pack's size (when both are known),
   * or null. It goes to the network: call it off the UI thread.
   */
  public static DownloadUrl detectCorrectDownloadUrl(List<DownloadUrl> urls, long size) {
    if (urls == null) {
      return null;
    }
    for (DownloadUrl url : urls) {
      if (url == null || TextUtils.isEmpty(url.url)) {
        continue;
      }
      HttpURLConnection connection = null;
      try {
        connection = (HttpURLConnection) new URL(url.url).openConnection();
        connection.setRequestMethod("HEAD");
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        long length = connection.getContentLengthLong();
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
            && (size <= 0 || length < 0 || length == size)) {
          return url;
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
      }
    }
    return null;
  }

}
