/*
 * Runs each unzip as a ThreadPool task keyed by a token the caller picks. startUnZip records
 * progress 0 for the token. The task sums the sizes of the entries that UnZipFilter takes and
 * checks free space against that sum. It then copies those entries, reporting whole-percent
 * progress. The token's entry leaves the shared map when the task ends, whether it succeeded or
 * failed. getUnZipProgress reads that map from any thread, while every callback runs on the worker
 * thread.
 */
package com.brarofen.gamepacket;

import android.content.Context;
import android.os.StatFs;

import com.brarofen.base.utils.IOUtils;
import com.brarofen.base.utils.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips game packs on a worker thread, one task per token, telling its callback the status, the
 * progress (0 ~ 100) and at the end the paths of the files it wrote.
 */
public class UnZipManager {

  public enum UnZipStatus {
    UNZIPPING, FAILED, FAILED_INSUFFICIENT_STORAGE
  }

  public interface UnZipCallback {
    void onStatusChanged(UnZipStatus status);

    void onProgressChanged(int progress);

    void onCompleted(Set<String> successPaths);
  }

  /**
   * Takes the entries below srcPath (written below the destination without srcPath; with no
   * srcPath, every entry at its own path) and the entries whose name ends with suffix (written
   * under their file name).
   */
  public static class UnZipFilter {
    private final String srcPath;
    private final String suffix;

    public UnZipFilter(String srcPath, String suffix) {
      // A null srcPath becomes empty, which every name starts with, so every non-empty entry is
      // taken at its own path and the suffix test is never reached.
      this.srcPath = srcPath == null ? "" : srcPath;
      this.suffix = suffix;
    }

    /** Where the entry goes below the destination, or null when it isn't taken. */
    String getTargetName(String entryName) {
      // With srcPath "data/", the entry "data/a/b.obb" goes to "a/b.obb"; the length check drops
      // the entry named exactly srcPath.
      if (entryName.startsWith(srcPath)
          && entryName.length() > srcPath.length()) {
        return entryName.substring(srcPath.length());
      }
      if (suffix != null && entryName.endsWith(suffix)) {
        // Suffix matches lose their folders: "x/y/main.obb" is written as "main.obb", so of two
        // matches with one file name, the later overwrites the earlier.
        return new File(entryName).getName();
      }
      return null;
    }
  }

  private static final int BUFFER_SIZE = 64 * 1024;

  /**
   * Maps each token to its last reported percent; it is concurrent because the worker writes it
   * while other threads read it.
   */
  private final Map<String, Integer> progresses = new ConcurrentHashMap<String, Integer>();

  public UnZipManager(Context context) {
  }

  public void startUnZip(final String token, final String zipPath, final String dstPath,
      final UnZipFilter filter, final UnZipCallback callback) {
    // Set before the task is queued so a read sees 0 at once; two running tasks that reuse a token
    // share this one entry and clear it.
    progresses.put(token, 0);
    ThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        callback.onStatusChanged(UnZipStatus.UNZIPPING);
        try {
          Set<String> paths = unZip(token, zipPath, dstPath, filter, callback);
          // unZip returns null only when the space check fails.
          if (paths == null) {
            callback.onStatusChanged(UnZipStatus.FAILED_INSUFFICIENT_STORAGE);
          } else {
            callback.onCompleted(paths);
          }
        } catch (IOException e) {
          e.printStackTrace();
          callback.onStatusChanged(UnZipStatus.FAILED);
        } finally {
          // Runs after success and failure alike, so once the task ends a read returns 0 for the
          // token.
          progresses.remove(token);
        }
      }
    });
  }

  public int getUnZipProgress(String token) {
    Integer progress = token == null ? null : progresses.get(token);
    return progress == null ? 0 : progress;
  }

  /** The files written, or null when the destination has no room for them. */
  private Set<String> unZip(String token, String zipPath, String dstPath, UnZipFilter filter,
      UnZipCallback callback) throws IOException {
    ZipFile zipFile = new ZipFile(zipPath);
    try {
      // Made canonical so the containment check below compares resolved paths.
      File dstDir = new File(dstPath).getCanonicalFile();
      List<ZipEntry> entries = new ArrayList<ZipEntry>();
      long total = 0;
      Enumeration<? extends ZipEntry> all = zipFile.entries();
      while (all.hasMoreElements()) {
        ZipEntry entry = all.nextElement();
        if (!entry.isDirectory() && filter.getTargetName(entry.getName()) != null) {
          entries.add(entry);
          // An unknown size (-1) counts as 0, so total can be lower than the bytes later written.
          total += Math.max(entry.getSize(), 0);
        }
      }
      dstDir.mkdirs();
      // All taken entries are checked at once before any write: 300 MB of entries against 200 MB
      // free returns null and writes nothing.
      if (new StatFs(dstDir.getPath()).getAvailableBytes() < total) {
        return null;
      }

      Set<String> paths = new HashSet<String>();
      byte[] buffer = new byte[BUFFER_SIZE];
      long written = 0;
      for (ZipEntry entry : entries) {
        File target = new File(dstDir, filter.getTargetName(entry.getName())).getCanonicalFile();
        // The appended separator keeps a sibling such as dst-other from passing as inside dst; an
        // entry that resolves outside it, through "../" for example, ends the unzip with an
        // IOException, and files already written stay.
        if (!target.getPath().startsWith(dstDir.getPath() + File.separator)) {
          throw new IOException("entry outside the destination: " + entry.getName());
        }
        target.getParentFile().mkdirs();
        InputStream input = zipFile.getInputStream(entry);
        OutputStream output = new FileOutputStream(target);
        try {
          int count;
          while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
            written += count;
            // Bytes are counted across all entries: with 1000 in total and 250 written, progress
            // is 25. The cap holds when entries outgrow their recorded sizes, and an empty total
            // reads as 100.
            int progress = total > 0 ? (int) Math.min(written * 100 / total, 100) : 100;
            // Reports only changes of a whole percent, not every 64 KB buffer.
            if (progress != getUnZipProgress(token)) {
              progresses.put(token, progress);
              callback.onProgressChanged(progress);
            }
          }
        } finally {
          IOUtils.close(input);
          IOUtils.close(output);
        }
        paths.add(target.getPath());
      }
      return paths;
    } finally {
      // Closed in every case, including the null return.
      zipFile.close();
    }
  }

}
