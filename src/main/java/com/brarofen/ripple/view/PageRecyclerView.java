package com.brarofen.ripple.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that, with auto-center on, turns a fling into a move to one item.
 */
public class PageRecyclerView extends RecyclerView
{
    private boolean autoCenter;

    public PageRecyclerView(Context paramContext)
    {
        super(paramContext);
    }

    public PageRecyclerView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public PageRecyclerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    public boolean fling(int paramInt1, int paramInt2)
    {
        // With auto-center on, a fling moves to a single item in the fling direction
        if (this.autoCenter)
        {
            RecyclerView.LayoutManager localLayoutManager = getLayoutManager();
            if (localLayoutManager instanceof LinearLayoutManager)
            {
                LinearLayoutManager localLinearLayoutManager = (LinearLayoutManager)localLayoutManager;
                int j;
                // A fling is forward only when both velocities are zero or more. Any negative
                // component picks the other position.
                if ((paramInt1 >= 0) && (paramInt2 >= 0))
                    j = localLinearLayoutManager.findLastVisibleItemPosition();
                else
                    j = localLinearLayoutManager.findFirstVisibleItemPosition();
                // A negative position means none was found, and the normal fling runs instead.
                if (j >= 0)
                {
                    smoothScrollToPosition(j);
                    return true;
                }
            }
        }
        // Also used when auto-center is off or the layout manager is not linear.
        return super.fling(paramInt1, paramInt2);
    }

    public void setAutoCenter(boolean paramBoolean)
    {
        this.autoCenter = paramBoolean;
    }
}
