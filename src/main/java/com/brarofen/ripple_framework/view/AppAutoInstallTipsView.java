/*
 * A LinearLayout that works on its inflated children. Once inflation finishes, it finds the
 * container, text and image views, gives the image an animated background and starts the
 * animation. setNum then fills the text with a formatted string and makes the inserted number
 * bold. The fields stay null until onFinishInflate runs, so setNum and getContentContainer only
 * work after inflation.
 */
package com.brarofen.ripple_framework.view;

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

import com.brarofen.ripple_framework.autoinstall.R;

import com.brarofen.base.config.GlobalConfig;

public class AppAutoInstallTipsView
  extends LinearLayout
{
  private View contentContainer;
  private TextView tipsText;
  private AnimationDrawable tipAnimation;
  private ImageView imageView;
  
  public AppAutoInstallTipsView(Context context)
  {
    super(context);
  }
  
  public AppAutoInstallTipsView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public AppAutoInstallTipsView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    this.contentContainer = findViewById(R.id.content_container);
    this.tipsText = ((TextView)findViewById(R.id.tips));
    this.imageView = ((ImageView)findViewById(R.id.image));
    this.imageView.setBackgroundResource(R.drawable.auto_install_tip);
    // The cast needs the background resource to be an animation drawable. Starting it here means
    // the animation runs as soon as the view is inflated.
    this.tipAnimation = ((AnimationDrawable)this.imageView.getBackground());
    this.tipAnimation.start();
  }
  
  public void setNum(String num) {
    String tips = GlobalConfig.getAppContext().getString(R.string.app_auto_install_steps, new Object[] { num });
    // indexOf finds the first match of num in the formatted text. If the text were "Step 2 of 4"
    // and num were "2", start would be 5 and end would be 6.
    int start = tips.indexOf(num);
    int end = start + num.length();
    // Show the number in bold
    SpannableString sp = new SpannableString(tips);
    // Flag 0 leaves the span's behaviour on insertion at the default.
    sp.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
    this.tipsText.setText(sp);
  }
  
  /**
   * Returns the container found during inflation, or null if the view has not finished inflating.
   */
  public View getContentContainer()
  {
    return this.contentContainer;
  }
}
