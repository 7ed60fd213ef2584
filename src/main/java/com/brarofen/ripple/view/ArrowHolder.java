/*
 * Runs a repeating wave of three Arrow children that slide right one after another, each fading in
 * and then out. One ValueAnimator drives a single value. ValueEvaluator sets the position and
 * alpha of every arrow as a side effect of evaluating that value. play adds an end listener that
 * restarts the set after a delay, which keeps the loop going; stop removes that listener before
 * ending. pause and resume only change visibility, and resume takes effect at the end of the
 * current cycle.
 */
package com.brarofen.ripple.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.brarofen.R;

public class ArrowHolder extends RelativeLayout
{
    /**
     * Both values are in milliseconds: the length of one sweep and the pause before the next one.
     */
    private static final long ARROW_ANIMATION_DURATION = 1680;
    private static final long ANIMATION_DELAY = 1680;

    private int                arrowAnimationDistance = 0;
    private int                arrowGap               = 0;
    private static final int ARROW_COUNT = 3;
    private Arrow[]       arrows                 = null;
    private ValueAnimator arrowAnimator          = null;
    private AnimatorSet   arrowAnimatorSet       = null;
    /**
     * paused is read only when a cycle ends. animate records whether the loop is running, so
     * repeated play or stop calls do nothing.
     */
    private boolean            paused                 = false;
    private boolean            animate                = false;

    public ArrowHolder(Context context)
    {
        super(context);
        initArrowAnimation();
    }

    public ArrowHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initArrowAnimation();
    }

    public ArrowHolder(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initArrowAnimation();
    }

    private void initArrowAnimation()
    {
        arrowAnimationDistance = (int) getResources().getDimension(R.dimen.arrow_animation_distance);
        arrowGap = getResources().getDimensionPixelSize(R.dimen.arrow_gap);
        arrows = new Arrow[ARROW_COUNT];
        for (int i = 0; i < ARROW_COUNT; ++i) {
            arrows[i] = new Arrow(getContext());
            addView(arrows[i]);
            // The arrows start fully transparent; the evaluator sets their alpha while the
            // animation runs.
            arrows[i].setAlpha(0.0f);
        }

        arrowAnimatorSet = new AnimatorSet();
        arrowAnimatorSet.setInterpolator(new LinearInterpolator());

        // The last arrow starts 2*gap behind the first, so the total must cover 2*distance plus
        // that lag. Example: distance 40 and gap 10 give 100, and arrow 2 reaches 80 exactly at
        // the end.
        float totalValue = arrowAnimationDistance * 2 + arrowGap * 2;
        // This is the static ValueAnimator.ofObject called through the subclass, so there is no
        // target or property; all the visible work happens in the evaluator.
        arrowAnimator = ObjectAnimator.ofObject(new ValueEvaluator(), 0, totalValue).setDuration(ARROW_ANIMATION_DURATION);
        arrowAnimatorSet.play(arrowAnimator);
    }

    public void play() {
        if (!animate) {
            setVisibility(View.VISIBLE);
            // The first start has no delay. Only restarts from this listener wait ANIMATION_DELAY,
            // because the delay is set here. Visibility is chosen again at every restart from
            // paused.
            arrowAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    arrowAnimatorSet.setStartDelay(ANIMATION_DELAY);
                    arrowAnimatorSet.start();

                    if (paused) {
                        setVisibility(View.INVISIBLE);
                    } else {
                        setVisibility(View.VISIBLE);
                    }
                }
            });
            arrowAnimatorSet.start();
            animate = true;
        }
    }

    public void stop() {
        if (animate) {
            setVisibility(View.INVISIBLE);
            // The listeners are removed first because end() fires onAnimationEnd, and that
            // listener would start the loop again.
            arrowAnimatorSet.removeAllListeners();
            arrowAnimatorSet.end();
            animate = false;
            paused = false;
        }
    }

    public void pause()
    {
        // The view hides at once, but the animation keeps running in the background.
        paused = true;
        setVisibility(View.INVISIBLE);
    }

    public void resume()
    {
        // Visibility is not changed here; the view shows again when the current cycle ends.
        paused = false;
    }

    public class ValueEvaluator extends FloatEvaluator
    {
        @Override
        public Float evaluate(float fraction, Number startValue, Number endValue)
        {
            // Each arrow i trails the first by gap*i and is clamped to [0, 2*distance]. Alpha
            // rises from 0 to 1 over the first distance and falls back to 0 over the second.
            // Example: distance 40 and value 60 give alpha (80-60)/40 = 0.5.
            float startFloat = startValue.floatValue();
            float transitionValue = startFloat + (endValue.floatValue() - startFloat) * fraction;

            float nowArrowTransitionValue = 0.0f;
            for (int i = 0; i < ARROW_COUNT; i++) {
                nowArrowTransitionValue = transitionValue - arrowGap * i;
                if (nowArrowTransitionValue < 0) {
                    nowArrowTransitionValue = 0.0f;
                } else if (nowArrowTransitionValue > arrowAnimationDistance * 2) {
                    nowArrowTransitionValue = arrowAnimationDistance * 2;
                }
                arrows[i].setTranslationX(nowArrowTransitionValue);
                float alpha = nowArrowTransitionValue > arrowAnimationDistance ? ((arrowAnimationDistance * 2 - nowArrowTransitionValue) / arrowAnimationDistance) * 1.0f : (nowArrowTransitionValue / arrowAnimationDistance) * 1.0f;
                arrows[i].setAlpha(alpha);
            }
            // Returns the same linear value as transitionValue.
            return startFloat + (endValue.floatValue() - startFloat) * fraction;
        }
    }

}
