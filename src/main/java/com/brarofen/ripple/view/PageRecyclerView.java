/*
 * Adds an optional paging mode to a RecyclerView. When auto-center is on and the layout manager is
 * linear, a fling smooth-scrolls to one item instead of coasting freely. Otherwise the normal
 * fling runs.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PageRecyclerView extends RecyclerView
{
    /**
     * Off by default and changed only through setAutoCenter.
     */
    private boolean autoCenter;

    public PageRecyclerView(Context context)
    {
        super(context);
    }

    public PageRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PageRecyclerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY)
    {
        // With auto-center on, a fling moves to a single item in the fling direction
        if (this.autoCenter)
        {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager)
            {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)layoutManager;
                int targetPosition;
                // Both velocities zero or more counts as a forward fling. For example, (300, 0)
                // targets the last visible item, and (-300, 0) targets the first.
                if ((velocityX >= 0) && (velocityY >= 0))
                    targetPosition = linearLayoutManager.findLastVisibleItemPosition();
                else
                    targetPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // With no visible item the position is -1, so the normal fling handles it.
                if (targetPosition >= 0)
                {
                    smoothScrollToPosition(targetPosition);
                    // Returning true consumes the fling, so the default fling does not also run.
                    return true;
                }
            }
        }
        return super.fling(velocityX, velocityY);
    }

    public void setAutoCenter(boolean enabled)
    {
        this.autoCenter = enabled;
    }
}
