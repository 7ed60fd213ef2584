/*
 * Keeps at most one pending play record per URL. The first record added for a URL wins until it is
 * read, and reading removes it, so each saved state is restored only once.
 */
package com.brarofen.ripple.video;

import java.util.HashMap;
import java.util.Map;

public class MediaPlayRecordManager {

  private final Map<String, PlayRecord> records = new HashMap<String, PlayRecord>();

  public static class PlayRecord {
    public boolean play;
    public int position;

    public PlayRecord(boolean play, int position) {
      this.play = play;
      this.position = position;
    }
  }

  public void addRecord(String url, PlayRecord record) {
    if (!records.containsKey(url)) {
      records.put(url, record);
    }
  }

  public PlayRecord getRecord(String url) {
    return records.remove(url);
  }
}
