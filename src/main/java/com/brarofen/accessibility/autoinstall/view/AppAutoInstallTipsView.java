/*
 * Floating tip layout that binds its child views after inflation and shows a step count.
 * onFinishInflate looks up the container, text and image views and starts a frame animation on the
 * image. AnimationImpl drives the tip through setNum and animates the container returned by
 * getContentContainer.
 */
package com.brarofen.accessibility.autoinstall.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.base.config.GlobalConfig;
import com.brarofen.ripple_framework.accessibility.R;

public class AppAutoInstallTipsView extends LinearLayout {

    private View contentContainer;
    private TextView tipsView;
    private ImageView imageView;
    private AnimationDrawable tipAnimation;

    public AppAutoInstallTipsView(Context context) {
        super(context);
    }

    public AppAutoInstallTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppAutoInstallTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentContainer = findViewById(R.id.content_container);
        tipsView = (TextView) findViewById(R.id.tips);
        imageView = (ImageView) findViewById(R.id.image);
        // The cast on the next line needs this background to be an AnimationDrawable.
        imageView.setBackgroundResource(R.drawable.auto_install_tip);
        tipAnimation = (AnimationDrawable) imageView.getBackground();
        tipAnimation.start();
    }

    public void setNum(String num) {
        String steps = GlobalConfig.getAppContext().getString(R.string.app_auto_install_steps , num);
        // Bolds only the first occurrence of num. For example, "4" inside "4 steps saved" gives a
        // span from 0 to 1. The formatted text must contain num.
        int start = steps.indexOf(num);
        SpannableString ss = new SpannableString(steps);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, start + num.length(), 0);
        tipsView.setText(ss);
    }

    /**
     * Null until onFinishInflate has run; callers fade this inner container, not the whole view.
     */
    public View getContentContainer() {
        return contentContainer;
    }
}
