/*
 * Shows a row of numbered, checkable items from 1 to max, with items up to the rating checked. The
 * row intercepts all touches and picks the rating from the item under the touch's x position. max
 * and the starting rating come from the numStars and rating attributes, or later from setMax and
 * setRating.
 */
package com.brarofen.ripple.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.brarofen.R;
import com.brarofen.ripple_framework.util.ViewUtils;

public class NpsRatingBar extends LinearLayout {

    /**
     * 0 means unrated. Once validRating runs, the rating is at least 1.
     */
    private static final int NO_RATING = 0;
    private static final int MIN_RATING = 1;

    private int rating;
    private int max;

    /**
     * This constructor skips init, so max is 0 and there are no items until setMax is called.
     */
    public NpsRatingBar(Context context) {
        super(context);
    }

    public NpsRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NpsRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.numStars, android.R.attr.rating});
        max = a.getInt(0, NO_RATING);
        rating = (int)a.getFloat(1, NO_RATING);
        // Only a nonzero starting rating is clamped; 0 stays unrated.
        if (rating != NO_RATING) {
            validRating();
        }
        a.recycle();
        initViews();
    }

    /**
     * Rebuilds every item; their checked state follows the current rating.
     */
    public void setMax(int max) {
        this.max = max;
        initViews();
    }

    /**
     * The equality check happens before clamping. Example with max 5: 8 becomes 5 and 0 becomes 1.
     */
    public void setRating(int rating) {
        if (this.rating != rating) {
            this.rating = rating;
            validRating();
            updateRating();
        }
    }

    public int getRating() {
        return rating;
    }

    private void initViews() {
        removeAllViews();
        for (int i = 0; i < max; i++) {
            CheckedTextView child = (CheckedTextView) ViewUtils.inflate(this, R.layout.rip_nps_rating_item);
            child.setText(String.valueOf(i + 1));
            if (i < rating) {
                child.setChecked(true);
            }
            addView(child);
        }
    }

    private void updateRating() {
        for (int i = 0; i < getChildCount(); i++) {
            ((CheckedTextView)getChildAt(i)).setChecked(i < rating);
        }
    }

    private void validRating() {
        if (rating > max) {
            rating = max;
        } else if (rating < MIN_RATING) {
            rating = MIN_RATING;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN ||
                event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_UP) {

            // x is relative to this view. The first item whose right edge is past x sets the
            // rating. Example: right edges 40, 80 and 120 with x at 50 give rating 2.
            int x = (int)event.getX();
            // A touch past the last item gives the highest rating, the default here.
            int rating = Math.max(MIN_RATING, getChildCount());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x < child.getRight()) {
                    rating = i + 1;
                    break;
                }
            }
            setRating(rating);
        }
        return true;
    }



}
