/*
 * An ArrayList that also carries one tag object; tagNull sets the tag only while none is set.
 */
package com.brarofen.net;

import java.util.ArrayList;

public class TaggedList<T> extends ArrayList<T> {
  private Object tag;

  @SuppressWarnings("unchecked")
  public <V>V tag() {
    return (V) tag;
  }

  public <V> void tag(V tag) {
    this.tag = tag;
  }

  public <V> void tagNull(V tag) {
    if (this.tag == null) {
      this.tag = tag;
    }
  }

}
