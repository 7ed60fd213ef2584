package com.brarofen.ripple.av.model;

import java.util.List;

/**
 * A category of the app store and what it holds (its sub-categories).
 */
public class Category<T> {

  private final String name;
  private final List<T> items;

  public Category(String name, List<T> items) {
    this.name = name;
    this.items = items;
  }

  public String getName() {
    return name;
  }

  public List<T> getItems() {
    return items;
  }
}
