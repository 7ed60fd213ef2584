package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout with no added behaviour beyond its own type.
 */
public class ItemScaleView extends FrameLayout
{
    public ItemScaleView(Context paramContext)
    {
        super(paramContext);
    }

    public ItemScaleView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public ItemScaleView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }
}
