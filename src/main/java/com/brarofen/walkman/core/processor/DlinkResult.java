/*
 * Serializable holder pairing a uri with a list of link entries, each carrying a url, a bitrate,
 * an md5 string and an integer weight.
 */
package com.brarofen.walkman.core.processor;

import java.io.Serializable;
import java.util.List;

public class DlinkResult implements Serializable {
    private static final long serialVersionUID = -4852412355822161151L;
    public String uri;
    public List<DlinkItem> songLinkEntries;

    public static class DlinkItem implements Serializable {
        private static final long serialVersionUID = -9147533622003007868L;
        public String url;
        public int bitrate; // 码率
        public String md5;
        public int weight;
    }
}
