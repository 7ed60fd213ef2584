package com.brarofen.ripple.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView built on the application context, with password saving off and link handling set by
 * shouldOpenExternally.
 */
public class NonLeakingWebView extends WebView
{
    // The application context is used so the view does not hold on to an activity
    public NonLeakingWebView(Context paramContext)
    {
        super(paramContext.getApplicationContext());
        init();
    }

    public NonLeakingWebView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext.getApplicationContext(), paramAttributeSet);
        init();
    }

    public NonLeakingWebView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext.getApplicationContext(), paramAttributeSet, paramInt);
        init();
    }

    private void init()
    {
        setWebViewClient(new NonLeakingWebViewClient());
        getSettings().setSavePassword(false);
        // Scrollbar style 0 draws the scrollbars inside the padded area.
        setScrollBarStyle(0);
    }

    /**
     * Subclasses override this to send URLs to other apps. With false, every URL loads in this
     * view.
     */
    protected boolean shouldOpenExternally(String paramString)
    {
        return false;
    }

    @Override
    protected void onDraw(Canvas paramCanvas)
    {
        // Exceptions thrown while drawing are logged and swallowed, so that frame is skipped
        // without crashing the app.
        try
        {
            super.onDraw(paramCanvas);
        }
        catch (WindowManager.BadTokenException localBadTokenException)
        {
            localBadTokenException.printStackTrace();
        }
        catch (IllegalArgumentException localIllegalArgumentException)
        {
            localIllegalArgumentException.printStackTrace();
        }
    }

    public class NonLeakingWebViewClient extends WebViewClient
    {
        protected NonLeakingWebViewClient()
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString)
        {
            // Returning true stops the WebView from loading the URL itself.
            if (NonLeakingWebView.this.shouldOpenExternally(paramString))
            {
                try
                {
                    Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
                    // The new-task flag is needed because the application context has no activity
                    // task.
                    localIntent.addFlags(268435456);
                    NonLeakingWebView.this.getContext().startActivity(localIntent);
                }
                catch (ActivityNotFoundException localActivityNotFoundException)
                {
                    Log.e("NonLeakingWebView", "fail to go to url in NonLeakingWebViewClient.shouldOverrideUrlLoading", localActivityNotFoundException);
                }
                catch (RuntimeException localRuntimeException)
                {
                    Log.e("NonLeakingWebView", "fail to go to url in NonLeakingWebViewClient.shouldOverrideUrlLoading", localRuntimeException);
                }
                return true;
            }
            return false;
        }
    }
}
