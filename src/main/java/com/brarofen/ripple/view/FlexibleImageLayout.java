/*
 * Lays out up to two images in one row at a shared height. Each width keeps its image's aspect
 * ratio, and the row is scaled so the widths plus spacing fill the available width. setImages
 * filters the images and inflates, reuses or removes child views to match. onMeasure computes the
 * sizes into resizedWidths and the final height, and onLayout places the children left to right.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brarofen.R;
import com.brarofen.api.proto.Image;
import com.brarofen.ripple_framework.util.ViewUtils;
import com.brarofen.ripple_framework.view.ImageViewBinder;

import java.util.ArrayList;
import java.util.List;

public class FlexibleImageLayout extends ViewGroup
{

    private static final String TAG = FlexibleImageLayout.class.getSimpleName();
    private static final int MAX_IMAGE_COUNT = 2;
    /**
     * The spacing comes from the styled attribute; the code-only constructor uses 0.
     */
    private final int spacing;

    /**
     * During measure this first holds the tallest source height and is then replaced by the final
     * scaled row height.
     */
    private int maxHeight;

    private List<Image> images = new ArrayList<>();
    private List<Integer> resizedWidths = new ArrayList<>();

    public FlexibleImageLayout(Context context)
    {
        super(context);
        this.spacing = 0;
    }

    public FlexibleImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlexibleImageLayout, 0, 0);
        this.spacing = a.getDimensionPixelOffset(R.styleable.FlexibleImageLayout_spacing, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With no images the row measures at zero height.
        if (images.size() == 0) {
            setMeasuredDimension(widthSize, 0);
        } else {
            int i;
            maxHeight = 0;
            for (i = 0; i < images.size(); i++)
            {
                if (images.get(i).height > maxHeight) {
                    maxHeight = images.get(i).height;
                }
            }

            // Each image is first scaled to maxHeight while keeping its aspect ratio.
            int totalWidth = 0;
            resizedWidths.clear();
            for (i = 0; i < images.size(); i++) {
                Image image = images.get(i);
                int width = getResizedWidth(image.width, image.height);
                totalWidth += width;
                resizedWidths.add(width);
            }

            // Example: width 1000, spacing 10, images 400x200 and 300x300. maxHeight is 300, the
            // widths are 600 and 300 (total 900), the available width is 990, and ratio is 1.1.
            // That gives height 330 and widths 660 and 330. Truncating to int can leave a pixel or
            // so unfilled.
            int widthSizeWithoutSpacing = widthSize - (images.size() -1) * spacing;
            float ratio = widthSizeWithoutSpacing / ((float)totalWidth);
            int heightSize =  (int)(maxHeight * ratio);
            maxHeight = heightSize;
            for (i = 0; i < resizedWidths.size(); i++) {
                int w = (int)(resizedWidths.get(i) * ratio);
                resizedWidths.set(i, w);
            }

            for (i = 0; i < images.size(); i++)
            {
                // This relies on setImages keeping one child for each image.
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(resizedWidths.get(i), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Divides by oldHeight, which isValid keeps positive. An image narrow enough to truncate to 0
     * is treated as square, taking maxHeight as its width.
     */
    private int getResizedWidth(int oldWidth, int oldHeight) {
        int newWidth = (int)(maxHeight * ((float)oldWidth / oldHeight));
        if (newWidth == 0) {
            newWidth = maxHeight;
        }
        return newWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (getChildCount() == 0)
        {
            return;
        }
        int alreadyLeft = 0;
        for (int i = 0; i < getChildCount(); ++i)
        {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            if (i > 0) {
                alreadyLeft += spacing;
            }
            child.layout(alreadyLeft, 0, alreadyLeft + width, height);
            alreadyLeft += width;
        }
    }

    /**
     * Keeps the first MAX_IMAGE_COUNT valid images in order. Child views at the same index are
     * reused and must be SimpleDraweeView; one is inflated only where none exists yet.
     */
    public void setImages(List<Image> rawImages) {
        List<Image> newImages = new ArrayList<>();
        int i;
        for (i = 0; i < rawImages.size(); i++) {
            if (isValid(rawImages.get(i))) {
                newImages.add(rawImages.get(i));
                if (newImages.size() >= MAX_IMAGE_COUNT) {
                    break;
                }
            }
        }

        this.images = newImages;
        for (i = 0; i < images.size(); i++)
        {
            SimpleDraweeView child = (SimpleDraweeView)getChildAt(i);
            if (child == null) {
                child = (SimpleDraweeView)ViewUtils.inflate(this, R.layout.rip_image_view);
                addView(child);
            }
            child.setVisibility(VISIBLE);
            new ImageViewBinder().bindImageUrlAsThumbnail(child, images.get(i).url, R.color.bg_default);
        }

        // Removing shifts the remaining children down, so keep removing at the same index.
        while (i < getChildCount()) {
            removeView(getChildAt(i));
        }
        // A new layout pass is needed because the sizes depend on the new images.
        requestLayout();
    }

    /**
     * Requiring positive width and height keeps the divisions in measuring away from zero.
     */
    private boolean isValid(Image image) {
        return image != null && image.width > 0 && image.height > 0;
    }

}
