package com.brarofen.update.toolkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brarofen.base.utils.FileUtil;

import java.io.File;

public class InstallUtils {

  public static final String NOTIFICATION_ACTION =
      "com.brarofen.update.toolkit.notification";

  public static final String INSTALL_ACTION =
      "com.brarofen.update.toolkit.install";

  private static final String FILE_PATH_PREFIX = "file://";

  public static final String INSTALL_FILE_PATH = "FILE_PATH";

  public static boolean nonRootInstall(Context context, String path) {
    // A missing file yields false and starts nothing.
    if (!FileUtil.exists(path))
      return false;

    context.startActivity(getInstallerIntent(path));
    return true;
  }

  public static Intent getInstallerPendingIntent(
      Context context, Class<?> cls, String path) {
    // The returned intent targets cls directly, so the receiving component reads the path from the
    // INSTALL_FILE_PATH extra.
    Intent intent = new Intent(context, cls);
    intent.setAction(INSTALL_ACTION);
    intent.putExtra(INSTALL_FILE_PATH, path);
    return intent;
  }

  public static Intent getInstallerIntent(String filePath) {
    Uri uri = getFilePathUri(filePath);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // NEW_TASK lets a non-Activity context start it, and the grant lets the installer read the
    // URI.
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(uri, ("application/vnd.android.package-archive"));
    return intent;
  }

  public static Uri getFilePathUri(String filePath) {
    Uri uri;
    if (filePath.startsWith(FILE_PATH_PREFIX))
      uri = Uri.parse(filePath);
    else
      uri = Uri.fromFile(new File(filePath));
    return uri;
  }
}
