package com.brarofen.ripple.av.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.R;
import com.brarofen.image.view.AsyncImageView;

/**
 * The top of an app's detail page: its icon, its name, and a line about it.
 */
public class AppDetailHeaderView extends LinearLayout {

  public AppDetailHeaderView(Context context) {
    super(context);
  }

  public AppDetailHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setApp(String iconUrl, CharSequence title, CharSequence meta) {
    ((AsyncImageView) findViewById(R.id.icon)).loadImage(iconUrl, R.color.bg_list_content);
    ((TextView) findViewById(R.id.title)).setText(title);
    ((TextView) findViewById(R.id.description)).setText(meta);
  }
}
