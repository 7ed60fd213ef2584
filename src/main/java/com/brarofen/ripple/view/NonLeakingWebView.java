/*
 * Provides a WebView built on the application context. It installs a client that can send chosen
 * URLs to other apps through an overridable hook, turns off password saving and catches two
 * exception types thrown while drawing.
 */
package com.brarofen.ripple.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class NonLeakingWebView extends WebView
{
    // The application context is used so the view does not hold on to an activity
    public NonLeakingWebView(Context context)
    {
        super(context.getApplicationContext());
        init();
    }

    public NonLeakingWebView(Context context, AttributeSet attrs)
    {
        super(context.getApplicationContext(), attrs);
        init();
    }

    public NonLeakingWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        setWebViewClient(new NonLeakingWebViewClient());
        // The view does not offer to store passwords entered in pages.
        getSettings().setSavePassword(false);
        // This scrollbar style draws the scrollbars inside the padded area.
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * Returning false keeps every URL in this view. A subclass overrides this to choose which URLs
     * open outside.
     */
    protected boolean shouldOpenExternally(String url)
    {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
        }
        catch (WindowManager.BadTokenException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    public class NonLeakingWebViewClient extends WebViewClient
    {
        protected NonLeakingWebViewClient()
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (NonLeakingWebView.this.shouldOpenExternally(url))
            {
                try
                {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // The context is the application context, not an activity, so starting an
                    // activity from it needs FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NonLeakingWebView.this.getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    Log.e("NonLeakingWebView", "fail to go to url in NonLeakingWebViewClient.shouldOverrideUrlLoading", e);
                }
                catch (RuntimeException e)
                {
                    Log.e("NonLeakingWebView", "fail to go to url in NonLeakingWebViewClient.shouldOverrideUrlLoading", e);
                }
                // Returns true even when no activity could take the URL, so the WebView never
                // loads a URL that was meant to open outside.
                return true;
            }
            // False lets the WebView load the URL itself.
            return false;
        }
    }
}
