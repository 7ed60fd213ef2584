package common;

import android.os.Environment;

/**
 * The path prefixes of the device's storages that downloads are saved on: the primary one (the
 * external storage) and the secondary one the system names (a removable card; null when there is
 * none).
 */
public class DownloadPrefixes {
  public static final String PRIMARY_PREFIX = Environment.getExternalStorageDirectory().getPath();
  public static final String SECONDARY_PREFIX = System.getenv("SECONDARY_STORAGE");
}
