/*
 * Shows an icon for an install task's state. The view receives task events through Event.onEvent,
 * stores the event type and picks one of four drawables. DOWNLOADING shows pause, DOWNLOAD_PAUSED
 * shows resume and INSTALLED shows open. Every other type shows download. Each drawable comes from
 * the XML attributes when given, or otherwise from a bundled default.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;

public class ImageStatefullButton extends ImageView
    implements Event
{
    private Drawable downloadDrawable;
    private Drawable openDrawable;
    private Drawable pauseDrawable;
    private Drawable resumeDrawable;
    /**
     * Protected so subclasses can read it. It stays null until the first non-null event arrives.
     */
    protected InstallTaskInfo.EventType state;

    public ImageStatefullButton(Context context)
    {
        super(context);
        initDrawables(context, null);
    }

    public ImageStatefullButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDrawables(context, attrs);
    }

    public ImageStatefullButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initDrawables(context, attrs);
    }

    private void initDrawables(Context context, AttributeSet attrs)
    {
        // A view built in code passes null attributes, so all four drawables fall back to the
        // defaults.
        if (attrs != null)
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageStatefullButton, 0, 0);
            this.downloadDrawable = typedArray.getDrawable(2);
            this.pauseDrawable = typedArray.getDrawable(0);
            this.resumeDrawable = typedArray.getDrawable(1);
            this.openDrawable = typedArray.getDrawable(3);
            // The TypedArray is recycled as soon as the four reads are done.
            typedArray.recycle();
        }
        // Each fallback is applied on its own. A layout that sets only the pause drawable keeps it
        // and gets defaults for the other three.
        if (this.downloadDrawable == null)
            this.downloadDrawable = getResources().getDrawable(R.drawable.action_download);
        if (this.pauseDrawable == null)
            this.pauseDrawable = getResources().getDrawable(R.drawable.pause);
        if (this.resumeDrawable == null)
            this.resumeDrawable = getResources().getDrawable(R.drawable.go_on);
        if (this.openDrawable == null)
            this.openDrawable = getResources().getDrawable(R.drawable.open);
    }

    private void updateDrawable()
    {
        Drawable drawable;
        switch (this.state)
        {
        case DOWNLOADING:
            drawable = this.pauseDrawable;
            break;
        case INSTALLED:
            drawable = this.openDrawable;
            break;
        case DOWNLOAD_PAUSED:
            drawable = this.resumeDrawable;
            break;
        // A failed download shows the download icon again, so the same button can start a new try.
        case DOWNLOAD_FAILED:
            drawable = this.downloadDrawable;
            break;
        case INIT:
        case INSTALLING:
        case INSTALL_ERROR:
        case DOWNLOAD_SUCCESS:
            drawable = this.downloadDrawable;
            break;
        default:
            drawable = this.downloadDrawable;
            break;
        }
        setImageDrawable(drawable);
    }

    @Override
    public void onEvent(InstallTaskInfo taskInfo)
    {
        // A null task is ignored, and the icon keeps showing the last state.
        if (taskInfo == null)
            return;
        this.state = taskInfo.getEventType();
        updateDrawable();
    }
}
