/*
 * Reads an M3U8 playlist line by line, carrying tag state forward until the next URI line turns it
 * into an Entry. #EXTINF, #EXT-X-STREAM-INF and #EXT-X-PROGRAM-DATE-TIME apply to one URI only and
 * are cleared after it. #EXT-X-KEY and #EXT-X-MEDIA-SEQUENCE last until they are replaced, and the
 * sequence rises by one for each media entry. Attribute lists are split by the ATTRIBUTE pattern,
 * and numbers, dates and URIs that can't be read become M3u8ParseException.
 */
package com.brarofen.p4.webdownload.download.video.m3u8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An M3U8 playlist: its entries in order, each a media segment (#EXTINF) or a variant playlist
 * (#EXT-X-STREAM-INF) with the key (#EXT-X-KEY), sequence number and program date that apply to
 * it.
 */
public class Playlist {

  /**
   * Matches NAME=value pairs whose value is either a quoted string, which may hold commas, or text
   * up to the next comma; for example, BANDWIDTH=1280000,CODECS="a,b" yields two pairs.
   */
  private static final Pattern ATTRIBUTE =
      Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

  /**
   * Finds a trailing zone designator: Z or z, or a sign followed by hh, hhmm or hh:mm.
   */
  private static final Pattern ZONE = Pattern.compile("([Zz]|[+-]\\d{2}(?::?\\d{2})?)$");

  private final List<Element> elements;

  private Playlist(List<Element> elements) {
    this.elements = elements;
  }

  public List<Element> getElements() {
    return elements;
  }

  public static Playlist parse(InputStream input) throws IOException, M3u8ParseException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
    List<Element> elements = new ArrayList<Element>();
    String line = reader.readLine();
    // After trimming, the first line must start with #EXTM3U; an empty stream fails here too.
    if (line == null || !line.trim().startsWith("#EXTM3U")) {
      throw new M3u8ParseException("not an M3U8 playlist");
    }
    long sequence = 0;
    EncryptionInfo key = null;
    // -1 here means no value, both for duration and for programDate.
    int duration = -1;
    String title = null;
    PlaylistInfo variant = null;
    long programDate = -1;
    while ((line = reader.readLine()) != null) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }
      if (line.startsWith("#EXTINF:")) {
        // Splits at the first comma only, so a title containing commas stays whole; the duration
        // is rounded to whole seconds, so 9.6 gives 10 and 9.4 gives 9.
        String[] info = line.substring("#EXTINF:".length()).split(",", 2);
        try {
          duration = Math.round(Float.parseFloat(info[0].trim()));
        } catch (NumberFormatException e) {
          throw new M3u8ParseException("bad #EXTINF: " + line);
        }
        // With no comma the title becomes empty rather than null.
        title = info.length > 1 ? info[1] : "";
      } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
        variant = readVariant(attributes(line.substring("#EXT-X-STREAM-INF:".length())));
      } else if (line.startsWith("#EXT-X-KEY:")) {
        Map<String, String> attributes = attributes(line.substring("#EXT-X-KEY:".length()));
        String method = attributes.get("METHOD");
        // A missing METHOD or METHOD=NONE clears the key; any other method stays in force for
        // every following media entry until the next #EXT-X-KEY.
        key = method == null || "NONE".equals(method) ? null
            : new Key(method, attributes.containsKey("URI") ? toUri(attributes.get("URI")) : null);
      } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
        // Sets the number the next media entry gets; blank or non-numeric text throws
        // M3u8ParseException.
        sequence = readLong(line.substring("#EXT-X-MEDIA-SEQUENCE:".length()), line);
      } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
        programDate = readDate(line.substring("#EXT-X-PROGRAM-DATE-TIME:".length()));
      } else if (!line.startsWith("#")) {
        URI uri = toUri(line);
        // A URI after #EXT-X-STREAM-INF is a variant playlist: it gets no title, duration,
        // sequence, date or key, and it doesn't advance the sequence.
        if (variant != null) {
          elements.add(new Entry(uri, null, -1, -1, -1, null, variant));
        } else {
          elements.add(new Entry(uri, title, duration, sequence++, programDate, key, null));
        }
        // Cleared so that a following URI with no #EXTINF of its own gets a null title and a
        // duration of -1.
        variant = null;
        title = null;
        duration = -1;
        programDate = -1;
      }
    }
    return new Playlist(elements);
  }

  private static Map<String, String> attributes(String text) {
    Map<String, String> attributes = new HashMap<String, String>();
    Matcher matcher = ATTRIBUTE.matcher(text);
    while (matcher.find()) {
      String value = matcher.group(2);
      // The length check keeps a lone quote, which the unquoted branch can match, from reaching
      // substring(1, 0), which would throw.
      if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
        value = value.substring(1, value.length() - 1);
      }
      // A name given twice keeps its last value.
      attributes.put(matcher.group(1), value);
    }
    return attributes;
  }

  private static PlaylistInfo readVariant(Map<String, String> attributes)
      throws M3u8ParseException {
    // A missing BANDWIDTH or PROGRAM-ID becomes -1 through readLong.
    final int bandWidth = (int) readLong(attributes.get("BANDWIDTH"), "BANDWIDTH");
    final int programId = (int) readLong(attributes.get("PROGRAM-ID"), "PROGRAM-ID");
    final String codecs = attributes.get("CODECS");
    final String resolution = attributes.get("RESOLUTION");
    return new PlaylistInfo() {
      @Override
      public int getBandWidth() {
        return bandWidth;
      }

      @Override
      public int getProgramId() {
        return programId;
      }

      @Override
      public String getCodecs() {
        return codecs;
      }

      @Override
      public String getResolution() {
        return resolution;
      }
    };
  }

  /**
   * Null gives -1; the what argument only names the field in the error message.
   */
  private static long readLong(String value, String what) throws M3u8ParseException {
    if (value == null) {
      return -1;
    }
    try {
      return Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      throw new M3u8ParseException("bad number in " + what);
    }
  }

  private static long readDate(String value) throws M3u8ParseException {
    try {
      // Parsing reads only up to the seconds and ignores trailing text, so fractional seconds and
      // the zone suffix are skipped; the offset comes only from the ZONE matcher.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
      Matcher zone = ZONE.matcher(value.trim());
      if (zone.find()) {
        String offset = zone.group(1);
        // For example, +08:00 selects GMT+08:00 and Z selects UTC; with no zone the format keeps
        // the device's default zone.
        format.setTimeZone(TimeZone.getTimeZone(
            "Z".equalsIgnoreCase(offset) ? "UTC" : "GMT" + offset));
      }
      return format.parse(value).getTime();
    } catch (ParseException e) {
      throw new M3u8ParseException("bad date: " + value);
    }
  }

  private static URI toUri(String value) throws M3u8ParseException {
    try {
      // A relative URI is kept as written, not resolved against the playlist's own url.
      return URI.create(value);
    } catch (IllegalArgumentException e) {
      throw new M3u8ParseException("bad uri: " + value);
    }
  }

  private static class Key implements EncryptionInfo {
    private final String method;
    private final URI uri;

    Key(String method, URI uri) {
      this.method = method;
      this.uri = uri;
    }

    @Override
    public String getMethod() {
      return method;
    }

    @Override
    public URI getURI() {
      return uri;
    }
  }

  /**
   * For media entries playlistInfo is null and for variant entries it is not, and isMedia and
   * isPlayList test exactly that.
   */
  private static class Entry implements Element {
    private final URI uri;
    private final String title;
    private final int duration;
    private final long mediaSequence;
    private final long programDate;
    private final EncryptionInfo encryptionInfo;
    private final PlaylistInfo playlistInfo;

    Entry(URI uri, String title, int duration, long mediaSequence, long programDate,
        EncryptionInfo encryptionInfo, PlaylistInfo playlistInfo) {
      this.uri = uri;
      this.title = title;
      this.duration = duration;
      this.mediaSequence = mediaSequence;
      this.programDate = programDate;
      this.encryptionInfo = encryptionInfo;
      this.playlistInfo = playlistInfo;
    }

    @Override
    public URI getURI() {
      return uri;
    }

    @Override
    public String getTitle() {
      return title;
    }

    @Override
    public int getDuration() {
      return duration;
    }

    @Override
    public long getMediaSequence() {
      return mediaSequence;
    }

    @Override
    public long getProgramDate() {
      return programDate;
    }

    @Override
    public EncryptionInfo getEncryptionInfo() {
      return encryptionInfo;
    }

    @Override
    public boolean isEncrypted() {
      return encryptionInfo != null;
    }

    @Override
    public PlaylistInfo getPlayListInfo() {
      return playlistInfo;
    }

    @Override
    public boolean isMedia() {
      return playlistInfo == null;
    }

    @Override
    public boolean isPlayList() {
      return playlistInfo != null;
    }
  }
}
