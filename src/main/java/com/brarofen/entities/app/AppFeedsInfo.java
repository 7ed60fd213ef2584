/*
 * Holds one page of feed results: a list of FeedData entries, each pairing an AppLiteInfo with a
 * FeedReason that carries a date, plus two long cursors that come with the page. The top-level
 * fields have getters but no setters, so getData returns null and both cursors read 0 unless
 * something else fills them.
 */
package com.brarofen.entities.app;

import java.io.Serializable;
import java.util.List;

public class AppFeedsInfo implements Serializable {
    private long cursor;
    private long adsCursor;
    private List<FeedData> data;

    public long getCursor() {
        return cursor;
    }

    public long getAdsCursor() {
        return adsCursor;
    }

    public List<FeedData> getData() {
        return data;
    }

    public static class FeedData implements Serializable {

        private AppLiteInfo app;
        private FeedReason reason;

        public AppLiteInfo getApp() {
            return app;
        }

        public void setApp(AppLiteInfo app) {
            this.app = app;
        }

        public FeedReason getReason() {
            return reason;
        }

        public void setReason(FeedReason reason) {
            this.reason = reason;
        }

        public static class FeedReason implements Serializable {
            /**
             * Kept as a bare long; nothing here fixes its unit or time base, so readers must agree
             * on it with whoever sets it.
             */
            private long date;

            public long getDate() {
                return date;
            }

            public void setDate(long date) {
                this.date = date;
            }
        }
    }

}
