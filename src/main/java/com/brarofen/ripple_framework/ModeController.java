/*
 * Tracks a set of selected item ids and a choice mode that is on exactly while the set is
 * non-empty. Every toggle or quit reports either a mode change or, when the mode stays the same, a
 * single item change to the listeners.
 */
package com.brarofen.ripple_framework;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ModeController {
  private boolean inChoiceMode = false;
  private Set<String> selectItems = new HashSet<String>();
  private Set<Listener> listeners = new HashSet<Listener>();

  public boolean isInChoiceMode() {
    return inChoiceMode;
  }

  /**
   * Toggles the id. For example, with nothing selected, changeItem("a") turns choice mode on and
   * fires only modeChanged(true). A following changeItem("b") then fires itemChanged("b", true).
   */
  public void changeItem(String id) {
    if(selectItems.contains(id)) {
      selectItems.remove(id);
    } else {
      selectItems.add(id);
    }
    checkModeAndNotify(id);
  }

  public boolean isSelected(String id) {
    return selectItems.contains(id);
  }

  /**
   * Returns a fresh copy that callers may modify; its order follows HashSet iteration and is
   * unspecified.
   */
  public List<String> buildSelectItems() {
    List<String> items = new ArrayList<String>(selectItems.size());
    for(String item : selectItems) {
      items.add(item);
    }
    return items;
  }

  public int getSelectItemsNumber() {
    return selectItems.size();
  }

  /**
   * Because null is passed, no listener is called at all when the mode was already off.
   */
  public void quitChocieMode() {
    selectItems.clear();
    checkModeAndNotify(null);
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  private void checkModeAndNotify(String itemId) {
    if(selectItems.isEmpty() && inChoiceMode) {
      inChoiceMode = false;
      notifyModeChanged();
    } else if(!selectItems.isEmpty() && !inChoiceMode) {
      inChoiceMode = true;
      notifyModeChanged();
    } else if(itemId != null) {
      notifyItemChanged(itemId);
    }
  }

  private void notifyModeChanged() {
    for(Listener listener : listeners) {
      listener.modeChanged(inChoiceMode);
    }
  }

  private void notifyItemChanged(String itemId) {
    for(Listener listener : listeners) {
      listener.itemChanged(itemId, selectItems.contains(itemId));
    }
  }

  public interface Listener {
    void modeChanged(boolean isInChoiceMode);
    void itemChanged(String itemId, boolean isSelect);
  }
}
