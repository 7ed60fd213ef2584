/*
 * A FrameLayout that adds no behaviour of its own. Its three constructors pass straight to the
 * parent so it can be created in code or inflated from XML.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ItemScaleView extends FrameLayout
{
    public ItemScaleView(Context context)
    {
        super(context);
    }

    public ItemScaleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ItemScaleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
