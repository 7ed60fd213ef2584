package com.brarofen.walkman.core.player;

import com.brarofen.walkman.core.webview.WebViewSuit;

import java.util.Map;

/**
 * 播放器通用接口。<br/>
 */
public interface Player {

    /**
     * 播放器状态改变事件监听器，当播放器状态改变时触发。<br/>
     */
    interface StateChangeListener {

        /**
         * @param oldState
         *            原状态
         * @param newState
         *            新状态
         * @param isHint
         *            是否附带提示
         * @param hints
         *            附加信息
         */
        public void onStateChanged(State oldState, State newState, boolean isHint, Map<String, String> hints);
    }

    /**
     * 进度监听器，当播放器播放或缓存进度有变化时触发。<br/>
     */
    interface ProgressListener {

        /**
         * 播放进度发生变化时，会回调这个方法。
         *
         * @param progress
         *            当前播放进度
         */
        public void onProgress(int progress);

        /**
         * 播放进度和缓存进度发生变化时，会回调这个方法
         *
         * @param progress
         *            当前播放进度
         * @param buffer
         *            当前缓存进度
         *
         */
        public void onBuffer(int progress, int buffer);
    }

    /**
     * 播放器出错监听器，当播放器出现错误时调用
     */
    interface ErrorListener {

        /**
         * onError 回调详细的解析
         * 
         * @param type
         *            错误类型
         * @param url
         *            source url
         * @param message
         *            错误描述
         * @param sourceFeedBack
         *            可能附带的原始反馈
         * @param isPlayer
         *            播放器相关错误（否则是解析等其他错误）
         */
        public void onError(WebViewSuit.ErrorType type, String url, String message, String sourceFeedBack,
                boolean isPlayer);
    }

    /**
     * 播放器错误信息
     */
    class ErrorInfo {
        /**
         * Plain mutable fields with no defaults: every reference may be null, and fatal starts as
         * false.
         */
        public WebViewSuit.ErrorType errorType;
        public String url;
        public String detail;
        public String message;
        public boolean fatal;
    }

    /**
     * 状态机结构。<br/>
     */
    public static enum State {

        /**
         * Declaration order fixes ordinal() and compareTo(), so a new state belongs at the end if
         * any stored or compared ordinal must keep its meaning.
         */
        IDLE,

        PREPARING,
        PREPARED,

        /** 开始播放后状态 */
        STARTED,

        /** 暂停状态 */
        PAUSED,

        STOPPED,

        /** 播放完毕 */
        COMPLETED,

        END,

        ERROR
    }
}
