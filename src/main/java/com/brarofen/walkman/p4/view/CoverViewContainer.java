/*
 * FrameLayout with no added behavior; its three constructors forward to the framework's, so it can
 * be built in code or inflated from XML, with or without a default style.
 */
package com.brarofen.walkman.p4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CoverViewContainer extends FrameLayout {

	public CoverViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CoverViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverViewContainer(Context context) {
		super(context);
	}

}
