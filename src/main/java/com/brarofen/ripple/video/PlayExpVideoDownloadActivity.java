/*
 * Provides a test screen for fetching web video. A fixed table of source names and matching page
 * addresses, kept in parallel by index, gives the pages to use. The selected index starts at 1, so
 * the current page starts as the second entry. The download button passes the current page to
 * WebVideoDownloader. The offline button adds a player fragment for the selected source. The
 * select button opens a single-choice dialog that changes the index and the page. Any other click
 * reloads the web view inside the shared parent layout with its cache and storage cleared.
 */
package com.brarofen.ripple.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brarofen.R;
import com.brarofen.p4.webdownload.core.JsIntercepter;
import com.brarofen.p4.webdownload.player.fragment.VideoOfflinePlayerFragment;

import internal.WebVideoDownloader;

public class PlayExpVideoDownloadActivity extends Activity
    implements View.OnClickListener
{
    /**
     * Static, so it holds the layout of the most recently created instance, assigned in onCreate.
     */
    public static RelativeLayout parentLayout;
    private Button downloadButton;
    private Button offlineButton;
    private VideoOfflinePlayerFragment playerFragment;
    private String[] sourceNames;

    public static int setSelectedIndex(PlayExpVideoDownloadActivity playExpVideoDownloadActivity, int index)
    {
        playExpVideoDownloadActivity.selectedIndex = index;
        return index;
    }

    public static String setCurrentUrl(PlayExpVideoDownloadActivity playExpVideoDownloadActivity, String url)
    {
        playExpVideoDownloadActivity.currentUrl = url;
        return url;
    }

    public static String[] getSourceUrls(PlayExpVideoDownloadActivity playExpVideoDownloadActivity)
    {
        return playExpVideoDownloadActivity.sourceUrls;
    }

    public static int getSelectedIndex(PlayExpVideoDownloadActivity playExpVideoDownloadActivity)
    {
        return playExpVideoDownloadActivity.selectedIndex;
    }

    @Override
    @TargetApi(11)
    public void onClick(View view)
    {
        if (view == this.downloadButton)
        {
            // A new downloader is built on every click and given the currently selected page
            // address.
            new WebVideoDownloader().download(this.currentUrl);
            return;
        }
        if (view == this.offlineButton)
        {
            Intent intent = new Intent();
            // The extra "pageUrl" goes on a new intent that replaces this activity's own intent
            // before the player fragment is added.
            intent.putExtra("pageUrl", this.sourceUrls[this.selectedIndex]);
            setIntent(intent);
            this.playerFragment = new VideoOfflinePlayerFragment();
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state has been saved; the added fragment may then be missing after a restore.
            getFragmentManager().beginTransaction().add(R.id.parent, this.playerFragment).commitAllowingStateLoss();
            return;
        }
        if (view.getId() == R.id.select_src)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The current index marks which entry is checked when the dialog opens.
            builder.setSingleChoiceItems(this.sourceNames, this.selectedIndex, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The chosen source becomes the page that refresh, download and offline use.
                    setSelectedIndex(PlayExpVideoDownloadActivity.this, which);
                    setCurrentUrl(PlayExpVideoDownloadActivity.this, getSourceUrls(PlayExpVideoDownloadActivity.this)[which]);
                    dialog.dismiss();
                }
            });
            builder.create().show();
            return;
        }
        // Refresh: reload the current page with cleared cache and storage
        if (parentLayout.getChildCount() > 0)
        {
            WebView webView = (WebView)parentLayout.getChildAt(1);
            // The view first loads a blank page, then clears its cache including disk files, and
            // all web storage is deleted. The current page then loads fresh.
            webView.loadUrl("about:blank");
            webView.clearCache(true);
            WebStorage.getInstance().deleteAllData();
            webView.loadUrl(this.currentUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_download_layout);
        // The screen stays on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.downloadButton = ((Button)findViewById(R.id.download));
        this.downloadButton.setOnClickListener(this);
        this.offlineButton = ((Button)findViewById(R.id.offline));
        this.offlineButton.setOnClickListener(this);
        this.selectSrcButton = ((Button)findViewById(R.id.select_src));
        this.selectSrcButton.setOnClickListener(this);
        this.refreshButton = ((Button)findViewById(R.id.refresh));
        this.refreshButton.setOnClickListener(this);
        // The JavaScript interceptor is set up with this activity before the parent layout is
        // looked up.
        JsIntercepter.getInstance().initJavascript(this);
        parentLayout = (RelativeLayout)findViewById(R.id.parent);
    }

    private Button selectSrcButton;
    private Button refreshButton;
    /**
     * An index into both arrays below; the default of 1 picks the second source.
     */
    private int selectedIndex = 1;
    private String[] sourceUrls;
    private String currentUrl;

    {
        // Twelve display names, in the same order as the twelve page addresses that follow.
        this.sourceNames = new String[] { "乐视", "搜狐", "风行", "爱奇艺", "QQ", "PPS", "CNTV", "56", "土豆", "新浪", "PPTV", "优酷" };
        this.sourceUrls = new String[] { "http://m.letv.com/vplay_20723618.html", "http://m.tv.sohu.com/v2114987.shtml", "http://m.fun.tv/subject?mediaid=113877", "http://m.iqiyi.com/v_19rrnv19ag.html?v=4.19.0&vc=10300", "http://m.v.qq.com/cover/9/9c50ost5k6vlehq.html", "http://m.pps.tv/play_31JBDM.html", "http://tv.cntv.cn/video/VSET100189747545/3500c772832948a49f3197d2fc2f008b", "http://m.56.com/view/id-MTI4MDEwOTI5.html", "http://www.tudou.com/albumplay/Lqfme5hSolM/xJgSB3fMBoA.html", "http://dp.sina.cn/dpool/video/pad/play.php?url=http://video.sina.com.cn/m/nwbt_63925655.html", "http://m.pptv.com/show/5Q97ibGDGNnTXVb0.html?f=tuiguang?rcc_id=wap_008", "http://v.youku.com/v_show/id_XODQxMTE4MTA0.html?x" };
        // Runs as part of construction, before onCreate, so a page address is set before any
        // click. With the default index 1 this is the second address.
        this.currentUrl = this.sourceUrls[this.selectedIndex];
    }
}
