/*
 * Downloads an M3U8 playlist over HTTP and builds a list of Video entries, one per media URI, plus
 * the starting Video last. When every entry is a nested playlist, parse follows the
 * highest-bandwidth one and recurses.
 */
package com.brarofen.p4.webdownload.download.video.m3u8;

import com.brarofen.p4.webdownload.model.PlayExpJsVideoInfo.Video;
import com.brarofen.rpc.http.client.PhoenixHttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class M3u8Parser {
  private final Video videoInfo;
  private final ArrayList<Video> videoInfoList = new ArrayList<Video>();
  private int parseTime = 0;

  public M3u8Parser(Video videoInfo) {
    this.videoInfo = videoInfo;
  }

  public ArrayList<Video> parse2VideoInfoList() {
    // The list doubles as a cache: a non-empty result is returned again without refetching, while
    // an empty one triggers a fresh parse.
    if (videoInfoList.size() == 0) {
      parseTime = 0;
      parse();
    }
    return videoInfoList;
  }

  private void parse() {
    // parseTime counts 0 to 4, so at most four playlists are fetched; the fifth nested call clears
    // the list and gives up.
    if (parseTime > 3) {
      videoInfoList.clear();
      return;
    }

    parseTime++;
    String url = videoInfo.url;
    String baseUrl = getBaseUrl(url);
    String pathUrl = url.substring(0, url.lastIndexOf("/") + 1);
    Playlist playlist = getPlaylist(url);
    if (playlist == null) {
      return;
    }

    if (playlist.getElements().size() == 0) {
      return;
    }

    Element qualityElement = null;
    boolean isIndexList = true;
    for (Element element : playlist.getElements()) {
      if (element.isPlayList()) {
        qualityElement = fitMediaQuality(qualityElement, element);
      } else {
        // a media entry means this is not a pure variant index list
        isIndexList = false;

        String videoStr = element.getURI().toString();
        if (!videoStr.startsWith("http")) {
          videoStr = pathUrl + videoStr;
        }
        Video v = new Video();
        v.url = videoStr;
        v.isAdvertisement = videoInfo.isAdvertisement;
        v.quality = videoInfo.quality;
        videoInfoList.add(v);
      }
    }

    // Variants are followed only when no media entry appeared; a mixed playlist yields just its
    // media.
    if (qualityElement != null && isIndexList) {
      // Overwrites the caller's Video, so the appended entry carries the resolved variant URL.
      videoInfo.url = qualityElement.getURI().toString();
      if (!videoInfo.url.startsWith("http")) {
        // Root-relative variant URIs resolve against scheme and host, others against the playlist
        // directory.
        videoInfo.url = (videoInfo.url.startsWith("/") ? baseUrl : pathUrl) + videoInfo.url;
      }
      videoInfoList.clear();
      parse();
    } else if (videoInfoList.size() != 0) {
      videoInfoList.add(videoInfo);
    }
  }

  // keeps the variant with the highest bandwidth
  private Element fitMediaQuality(Element qualityElement, Element element) {
    // Ties keep the earlier element, so the first of equal-bandwidth variants wins.
    if (qualityElement != null
        && element.getPlayListInfo().getBandWidth() <= qualityElement
            .getPlayListInfo().getBandWidth()) {
      return qualityElement;
    }
    return element;
  }

  private static String getBaseUrl(String url) {
    int index = 0;
    for (int i = 0; i < 3; i++) {
      index = url.indexOf("/", index + 1);
      if (index < 0) {
        return url;
      }
    }
    return url.substring(0, index);
  }

  /**
   * Returns null on a non-200 status or a parse, IO or null-pointer failure; the finally block
   * shuts the connection manager down either way.
   */
  private Playlist getPlaylist(String url) {
    PhoenixHttpClient hp = new PhoenixHttpClient();
    try {
      HttpGet httppost = new HttpGet(url);
      HttpResponse resp = hp.execute(httppost);
      Playlist playlist = null;
      if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        playlist = Playlist.parse(resp.getEntity().getContent());
      }
      return playlist;
    } catch (M3u8ParseException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    } finally {
      hp.getConnectionManager().shutdown();
    }
    return null;
  }

}
