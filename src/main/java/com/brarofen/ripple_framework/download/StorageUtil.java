package com.brarofen.ripple_framework.download;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.brarofen.api.proto.ContentTypeEnum;
import com.brarofen.base.utils.SystemUtil;
import com.brarofen.download.rpc.DownloadConstants;
import com.brarofen.ripple_framework.CommonDataContext;

import java.io.File;

/**
 * Chooses the file a download is saved to.
 */
class StorageUtil {

  private static final String APK_EXTENSION = ".apk";
  private static final int MAX_NAME_LENGTH = 64;

  private StorageUtil() {
  }

  /**
   * A download's file can't be had: no folder to write to, or too little room in it.
   */
  static class GenerateSaveFileException extends Exception {
    GenerateSaveFileException(String message) {
      super(message);
    }
  }

  /**
   * A new file in the folder (the app's download folder when none is given), named after the
   * title, else after the URL's last path segment; apps end in ".apk" (a game's data packet does
   * not: it is a zip). A name taken is numbered
   * ("name-1.apk"). The folder must have room for the size, when it is known.
   */
  static String generateSaveFile(String title, String url, String mimeType,
      ContentTypeEnum.ContentType contentType, String extraType, long totalBytes, String folder)
      throws GenerateSaveFileException {
    File dir = TextUtils.isEmpty(folder) ? getDefaultDownloadFolder() : new File(folder);
    if (!dir.isDirectory() && !dir.mkdirs()) {
      throw new GenerateSaveFileException("cannot make folder " + dir);
    }
    if (totalBytes > 0 && new StatFs(dir.getPath()).getAvailableBytes() < totalBytes) {
      throw new GenerateSaveFileException("no room for " + totalBytes + " bytes in " + dir);
    }

    String name = TextUtils.isEmpty(title) ? Uri.parse(url).getLastPathSegment() : title;
    name = TextUtils.isEmpty(name) ? "download" : name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    if (name.length() > MAX_NAME_LENGTH) {
      name = name.substring(0, MAX_NAME_LENGTH);
    }
    String extension = "";
    if (contentType == ContentTypeEnum.ContentType.APP
        && !DownloadConstants.ResourceType.DATA_PACKET.name().equals(extraType)) {
      extension = APK_EXTENSION;
      if (name.toLowerCase().endsWith(APK_EXTENSION)) {
        name = name.substring(0, name.length() - APK_EXTENSION.length());
      }
    }
    File file = new File(dir, name + extension);
    for (int i = 1; file.exists(); i++) {
      file = new File(dir, name + "-" + i + extension);
    }
    return file.getPath();
  }

  private static File getDefaultDownloadFolder() {
    String folderName = CommonDataContext.getInstance().getDownloadFolderName();
    if (SystemUtil.isSDCardMounted()) {
      return new File(Environment.getExternalStorageDirectory(), folderName);
    }
    return new File(CommonDataContext.getInstance().getContext().getFilesDir(), folderName);
  }
}
