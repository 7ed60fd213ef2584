/*
 * Draws a two-segment on/off switch from an inflated layout holding an on label and an off label,
 * and flips it when the whole frame is tapped. turnOn and turnOff repaint both segments, showing
 * text only on the active side, and report the new state to one listener together with whether a
 * tap caused it. The switch starts on during construction, before any listener can be attached, so
 * that first change is never reported.
 */
package com.brarofen.walkman.accessor.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarofen.p4.webdownload.lib.R;

public class SlideSwitch extends FrameLayout {

  /**
   * Colour resource ids, applied with setBackgroundResource rather than used as colour values.
   */
  private static final int onColor = R.color.walkman_default_theme_color;
  private static final int offColor = R.color.walkman_switch_off_color;
  private static final int blankColor = R.color.walkman_switch_blank_color;

  private LinearLayout container;
  private boolean on;
  private TextView onButton;
  private TextView offButton;
  private SwitchListener switchListener;

  public SlideSwitch(Context context) {
    super(context);
    init(context);
  }

  public SlideSwitch(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SlideSwitch(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    container =
        (LinearLayout) inflater.inflate(R.layout.p4_player_walkman_slide_switch_layout, null);
    addView(container);
    onButton = (TextView) container.findViewById(R.id.on_btn);
    offButton = (TextView) container.findViewById(R.id.off_btn);
    turnOn(false);
    setOnClickListener(new View.OnClickListener() {
      // a tap turns the switch to its other side
      @Override
      public void onClick(View v) {
        if (on) {
          turnOff(true);
        } else {
          turnOn(true);
        }
      }
    });
  }

  /**
   * Notifies the listener even when the switch was already on; byUser is true only from the tap
   * handler, so listeners can tell taps apart from syncing calls.
   */
  public void turnOn(boolean byUser) {
    on = true;
    onButton.setBackgroundResource(onColor);
    onButton.setText(R.string.p4_walkman_switch_on_text);
    offButton.setBackgroundResource(blankColor);
    offButton.setText("");
    if (switchListener != null) {
      switchListener.onSwitchChanged(on, byUser);
    }
  }

  public void turnOff(boolean byUser) {
    on = false;
    onButton.setBackgroundResource(blankColor);
    onButton.setText("");
    offButton.setBackgroundResource(offColor);
    offButton.setText(R.string.p4_walkman_switch_off_text);
    if (switchListener != null) {
      switchListener.onSwitchChanged(on, byUser);
    }
  }

  /**
   * Holds a single listener; a new one replaces the old, and null silences notifications.
   */
  public void setOnSwitchListener(SwitchListener switchListener) {
    this.switchListener = switchListener;
  }

  public interface SwitchListener {
    public void onSwitchChanged(boolean isOn, boolean byUser);
  }
}
