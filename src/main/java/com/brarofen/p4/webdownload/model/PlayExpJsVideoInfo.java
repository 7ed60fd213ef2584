/*
 * Serializable data holder for a web page's video: the page url, title, provider name and a list
 * of video entries, each with a url, a file type, a quality and an advertisement flag.
 */
package com.brarofen.p4.webdownload.model;

import java.io.Serializable;
import java.util.List;

public class PlayExpJsVideoInfo implements Serializable {

    private static final long serialVersionUID = 2321679528694583081L;

    public static class Video implements Serializable {

        private static final long serialVersionUID = 5275481602493515600L;
        public static final String TYPE_MP4 = "MP4";
        public static final String TYPE_M3U8 = "M3U8";
        public static final String QUALITY_NORMAL = "NORMAL";
        public static final String QUALITY_HIGH = "HIGH";
        public static final String QUALITY_SUPER = "SUPER";

        public String url;
        public String fileType;
        public String quality;
        public boolean isAdvertisement;
    }

    public String url;
    public String title;
    /**
     * Left null unless set by whoever fills this object, so readers should check it before
     * iterating.
     */
    public List<Video> videos;
    public String providerName;

}
