/*
 * Lays out a menu bar with back and refresh buttons and a URL label, with a WebView added beneath
 * it. newInstance inflates the layout, onFinishInflate then binds the buttons and the label, and
 * addWebView later places the WebView below the menu and keeps it for the refresh button. Of the
 * player and page callbacks it receives, only onPageStarted does anything: it shows the URL being
 * loaded. All the others have empty bodies.
 */
package com.brarofen.p4.webdownload.player.webcontainer;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;
import com.brarofen.p4.webdownload.player.model.MediaPlayerErrorType;
import com.brarofen.p4.webdownload.player.model.MediaPlayerState;
import com.brarofen.p4.webdownload.player.model.PlayExpMediaInfo;

import java.util.Map;

/**
 *
 * 封装布局：上方顶部button menu，下方填充WebView；
 *
 *
 */
public class CommonVideoWebViewContainer extends RelativeLayout implements WebViewContainer {

    /**
     * Inflates with no parent, so the root gets no layout params from a parent. The cast holds
     * only if the layout's root element is this class. The activity serves as the inflater's
     * context, and the back button later casts that context back to Activity.
     */
    public static CommonVideoWebViewContainer newInstance(Activity activity) {
        return (CommonVideoWebViewContainer) LayoutInflater.from(activity)
            .inflate(R.layout.common_video_webview_container, null);
    }


    private WebView webView;

    private View backBtn, refreshBtn;
    private TextView urlTextView;

    public CommonVideoWebViewContainer(Context context) {
        this(context, null);
    }

    public CommonVideoWebViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoWebViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once the layout's children exist. Each lookup expects the layout to contain that id;
     * otherwise the following setOnClickListener call, or a later setText, throws a
     * NullPointerException.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        backBtn = findViewById(R.id.play_exp_back_btn);
        // Back is handed to the hosting activity. The cast fails with ClassCastException if the
        // view was inflated with a context that is not an Activity.
        backBtn.setOnClickListener(new OnClickListener() {

            @Override public void onClick(View v) {
                ((Activity) getContext()).onBackPressed();
            }
        });

        refreshBtn = findViewById(R.id.play_exp_refresh_btn);
        refreshBtn.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Refresh can be tapped before addWebView has supplied a WebView, so a null here
                // means there is nothing to reload.
                if(webView != null) {
                    webView.reload();
                }
            }
        });

        urlTextView = (TextView) findViewById(R.id.play_exp_origin_url_text);
    }


    @Override public View getView() {
        return this;
    }

    /**
     * Keeps the WebView for refresh and makes it fill the space below the menu layout. A second
     * call adds another WebView, and refresh then targets only the newest one.
     */
    @Override public void addWebView(WebView webView) {
        this.webView = webView;
        android.widget.RelativeLayout.LayoutParams lp =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.play_exp_menu_layout);
        addView(webView, lp);
    }


    /**
     * The found video source is ignored here. This callback and all later callbacks except
     * onPageStarted have empty bodies.
     */
    @Override public void onVideoSourceFound(PlayExpMediaInfo mediaInfo) {

    }

    @Override public void onPageStarted(String url) {
        // An empty or null URL leaves the previous text on the label.
        if(!TextUtils.isEmpty(url)) {
            urlTextView.setText(url);
        }
    }

    @Override public void onPageFinished(String url) {

    }

    @Override public void onReceiveTitle(String title) {

    }


    @Override public void onPlay(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {

    }

    @Override public void onPause(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {

    }

    @Override public void onPlayOver(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media) {

    }

    @Override public void onPrepared(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
                                     int duration) {

    }

    @Override public void onStateChange(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
                                        MediaPlayerState newState, MediaPlayerState oldState,
                                        boolean interrupted, Map<String, String> extra) {

    }

    @Override public void onError(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
                                  MediaPlayerErrorType errorType, String errorMsg, String errorExtra) {

    }

    @Override public void onProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
                                     int progress) {

    }

    @Override public void onBufferingProgress(PlayExpMediaInfo mediaInfo, PlayExpMediaInfo.Media media,
                                              int percent) {

    }
}
