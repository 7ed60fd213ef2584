package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brarofen.R;
import com.brarofen.ripple_framework.installer.download.Event;
import com.brarofen.ripple_framework.installer.install.InstallTaskInfo;

/**
 * Image button whose icon follows the install task state it receives through install events.
 */
public class ImageStatefullButton extends ImageView
    implements Event
{
    private Drawable downloadDrawable;
    private Drawable openDrawable;
    private Drawable pauseDrawable;
    private Drawable resumeDrawable;
    protected InstallTaskInfo.EventType state;

    public ImageStatefullButton(Context paramContext)
    {
        super(paramContext);
        initDrawables(paramContext, null);
    }

    public ImageStatefullButton(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        initDrawables(paramContext, paramAttributeSet);
    }

    public ImageStatefullButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        initDrawables(paramContext, paramAttributeSet);
    }

    /**
     * Drawables from XML attributes take priority, and any left unset fall back to the built-in
     * icons.
     */
    private void initDrawables(Context paramContext, AttributeSet paramAttributeSet)
    {
        if (paramAttributeSet != null)
        {
            TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, R.styleable.ImageStatefullButton, 0, 0);
            // The indexes are positions in the ImageStatefullButton styleable, and they are not in
            // the field order.
            this.downloadDrawable = localTypedArray.getDrawable(2);
            this.pauseDrawable = localTypedArray.getDrawable(0);
            this.resumeDrawable = localTypedArray.getDrawable(1);
            this.openDrawable = localTypedArray.getDrawable(3);
            // The typed array is recycled once read so it can be reused.
            localTypedArray.recycle();
        }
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
        Drawable localObject;
        // A null state would throw here, but onEvent sets it before calling.
        switch (this.state)
        {
        case DOWNLOADING:
            localObject = this.pauseDrawable;
            break;
        case INSTALLED:
            localObject = this.openDrawable;
            break;
        case DOWNLOAD_PAUSED:
            localObject = this.resumeDrawable;
            break;
        // A failed download shows the download icon again so the user can retry.
        case DOWNLOAD_FAILED:
            localObject = this.downloadDrawable;
            break;
        case INIT:
        case INSTALLING:
        case INSTALL_ERROR:
        case DOWNLOAD_SUCCESS:
            localObject = this.downloadDrawable;
            break;
        // Any state not listed also falls back to the download icon.
        default:
            localObject = this.downloadDrawable;
            break;
        }
        setImageDrawable(localObject);
    }

    @Override
    public void onEvent(InstallTaskInfo paramInstallTaskInfo)
    {
        // Null events are ignored and the icon stays as it was.
        if (paramInstallTaskInfo == null)
            return;
        this.state = paramInstallTaskInfo.getEventType();
        updateDrawable();
    }
}
