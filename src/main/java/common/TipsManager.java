/*
 * Keeps, for each parent view, the tips it currently shows. showTips puts up each type only once
 * per view, and hideTips takes a type down and forgets it, so that type can be shown again later.
 */
package common;

import android.view.View;

import com.brarofen.walkman.p4.tips.TipsType;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows each type of tip at most once over a screen's view, until it is hidden.
 */
public class TipsManager {

  /**
   * Weak keys let a parent view's entry go once the view is otherwise unreferenced. Each value
   * maps type to the shown tip and is created on the first showTips for that view.
   */
  private static final Map<View, Map<TipsType, Tips>> SHOWN = new WeakHashMap<View, Map<TipsType, Tips>>();

  public static void showTips(View parent, TipsType type) {
    Map<TipsType, Tips> shown = SHOWN.get(parent);
    if (shown == null) {
      shown = new EnumMap<TipsType, Tips>(TipsType.class);
      SHOWN.put(parent, shown);
    }
    if (shown.containsKey(type)) {
      return;
    }
    Tips tips = type.createTips(parent.getContext());
    tips.show(parent);
    shown.put(type, tips);
  }

  public static void hideTips(View parent, TipsType... types) {
    Map<TipsType, Tips> shown = SHOWN.get(parent);
    if (shown == null) {
      return;
    }
    for (TipsType type : types) {
      Tips tips = shown.remove(type);
      if (tips != null) {
        tips.hide();
      }
    }
  }
}
