/*
 * Serializable table of contents for an ebook: a signature and a list of volumes, each holding
 * chapters. generateIndexFields flattens every chapter into a map keyed by id and an ordered list,
 * and fills each chapter's display date along the way. Until that method has run on a catalogue
 * with volumes, getLocalChaptersMap and getLocalChaptersList return null.
 */
package com.brarofen.entities.ebook;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EbookCatalogues implements Serializable {

  public static class Chapter implements Serializable {
    private long id;
    private String title;
    private boolean workRelated;
    /**
     * A boxed Long, so an absent date stays null and getUpdatedDate returns null instead of a date
     * at epoch zero.
     */
    private Long updatedDate;
    private int volumeNum;

    /**
     * Filled in locally after loading: localDisplayDate by generateIndexFields, localDisplayTitle
     * only through its setter.
     */
    private String localDisplayTitle;
    private String localDisplayDate;

    public long getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public boolean isWorkRelated() { return workRelated; }

    public Date getUpdatedDate() {
      return updatedDate == null ? null : new Date(updatedDate);
    }

    public int getVolumeNum() {
      return volumeNum;
    }

    /**
     * Returns the title set by setLocalDisplayTitle.
     */
    public String getLocalDisplayTitle() { return localDisplayTitle; }

    public void setLocalDisplayTitle(String displayTitle) {
      localDisplayTitle = displayTitle;
    }

    public String getLocalDisplayDate() { return localDisplayDate; }

    public void setLocalDisplayDate(String displayDate) {
      localDisplayDate = displayDate;
    }
  }

  public static class Volume implements Serializable {
    private long id;
    private String title;
    private Long updatedDate;
    private List<Chapter> chapters;

    public long getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public Date getUpdatedDate() {
      return updatedDate == null ? null : new Date(updatedDate);
    }

    public List<Chapter> getChapters() {
      return chapters;
    }
  }

  private String signature;
  private List<Volume> volumes;
  private Map<Long, Chapter> localChaptersMap;
  private List<Chapter> localChaptersList;

  public String getSignature() {
    return signature;
  }

  public List<Volume> getVolumes() {
    return volumes;
  }

  public Map<Long, Chapter> getLocalChaptersMap() { return localChaptersMap; }
  public List<Chapter> getLocalChaptersList() { return localChaptersList; }

  public void generateIndexFields() {
    // Builds the index once; if volumes is null or either index already exists, nothing changes,
    // so later calls keep the first result even if volumes has changed.
    if (volumes != null && localChaptersMap == null && localChaptersList == null) {
      localChaptersMap = new HashMap<Long, Chapter>();
      localChaptersList = new ArrayList<Chapter>();
      // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe; it
      // formats in the default time zone.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      for (int i = 0; i < volumes.size(); ++i) {
        Volume vl = volumes.get(i);
        if (vl.getChapters() == null) {
          continue;
        }
        for (int j = 0; j < vl.getChapters().size(); ++j) {
          Chapter c = vl.getChapters().get(j);
          Date d = c.getUpdatedDate();
          // A chapter without a date gets an empty string; any other gets a year-month-day string.
          c.setLocalDisplayDate(d == null ? "" : format.format(c.getUpdatedDate()));
          // If chapter ids repeat, the map keeps only the last chapter, while the list keeps every
          // chapter in volume-then-chapter order, so the two sizes can differ.
          localChaptersMap.put(c.getId(), c);
          localChaptersList.add(c);
        }
      }
    }
  }
}
