/*
 * Gives visual press feedback to a feed row. Pressing dims the whole layout to 70% opacity at
 * once. Releasing restores full opacity only after a 300 ms delay, so a quick tap still shows a
 * visible flash.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FeedItemLayout extends RelativeLayout
{
    public FeedItemLayout(Context context)
    {
        super(context);
    }

    public FeedItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FeedItemLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        // ViewCompat applies the alpha in a way that also works on older platform versions.
        if (pressed)
            ViewCompat.setAlpha(this, 0.7F);
        else
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ViewCompat.setAlpha(FeedItemLayout.this, 1.0F);
                }
            }, 300L);
    }
}
