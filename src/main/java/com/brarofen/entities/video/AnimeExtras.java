/*
 * Holds anime-specific metadata as plain public fields, reached through NetVideoExtras.anime. A
 * fixed serialVersionUID keeps stored copies readable while the field set stays compatible.
 */
package com.brarofen.entities.video;

import java.io.Serializable;
import java.util.List;

public class AnimeExtras implements Serializable{

  private static final long serialVersionUID = -6651279393724075762L;

  public String type;
  public String chName;
  public String enName;
  public long premiere;
  public List<String> companies;
  public List<String> seiyuus;
  public List<String> musicSupervisions;
  public List<String> themeSingers;
  public List<String> originals;
  public List<String> creatives;
  public List<String> characterSet;
  public List<String> supervisors;
  public long finishTime;
  public String romaji;
  public String jpName;
  public boolean finished;
  public String updateFrequency;

}
