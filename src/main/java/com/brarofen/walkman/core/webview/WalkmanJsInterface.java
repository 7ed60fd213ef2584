/*
 * Serializable value types for data passed to or from page scripts: a return model of an error
 * code and message, a state snapshot of duration, played and buffered amounts, and an audio
 * description made of a source and a list of URL entries.
 */
package com.brarofen.walkman.core.webview;

import java.io.Serializable;
import java.util.List;

public interface WalkmanJsInterface {

    /**
     * WebViewSuit serializes this with Gson to report page load failures, so the JSON keys are
     * error and msg.
     */
    public static class WalkmanJsReturnModel implements Serializable {
        private static final long serialVersionUID = 7454045298835796864L;
        public final int error;
        public final String msg;

        public WalkmanJsReturnModel(int error, String msg) {
            this.error = error;
            this.msg = msg;
        }
    }

    public static class WalkmanJsStateInfo implements Serializable {
        private static final long serialVersionUID = 8183301713400146521L;
        public final long duration;
        public final long played;
        public final long buffered;

        public WalkmanJsStateInfo(long duration, long played, long buffered) {
            this.duration = duration;
            this.played = played;
            this.buffered = buffered;
        }
    }

    public static class WalkmanJsAudioInfo implements Serializable {
        private static final long serialVersionUID = 4886475100971472091L;
        public String source;
        public List<WalkmanJsAudiUrl> musics;
    }

    public static class WalkmanJsAudiUrl implements Serializable {
        private static final long serialVersionUID = -2337233856405019810L;
        public String url;
    }
}
