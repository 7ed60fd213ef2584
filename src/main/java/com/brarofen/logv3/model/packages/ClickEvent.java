/*
 * An immutable protobuf message holding up to three view packages for a click: the clicked view
 * plus two more under refer_click and from_click. Each is an optional nested message.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ClickEvent extends Message {

  /**
   * These fields have no type in the annotation, which Wire reads as a nested message; an unset
   * one stays null rather than becoming an empty package.
   */
  @ProtoField(tag = 1)
  public final ViewLogPackage click;

  @ProtoField(tag = 2)
  public final ViewLogPackage refer_click;

  @ProtoField(tag = 3)
  public final ViewLogPackage from_click;

  private ClickEvent(Builder builder) {
    super(builder);
    this.click = builder.click;
    this.refer_click = builder.refer_click;
    this.from_click = builder.from_click;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ClickEvent)) return false;
    ClickEvent o = (ClickEvent) other;
    return equals(click, o.click)
        && equals(refer_click, o.refer_click)
        && equals(from_click, o.from_click);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // The hashes combine through the nested packages' own hashCode, so two clicks on equal views
      // hash alike even when the view objects are different instances.
      result = click != null ? click.hashCode() : 0;
      result = result * 37 + (refer_click != null ? refer_click.hashCode() : 0);
      result = result * 37 + (from_click != null ? from_click.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ClickEvent> {

    public ViewLogPackage click;
    public ViewLogPackage refer_click;
    public ViewLogPackage from_click;

    public Builder() {
    }

    /**
     * Takes over the same nested package objects from the given event, so the new builder starts
     * as an exact duplicate of it.
     */
    public Builder(ClickEvent message) {
      super(message);
      if (message == null) return;
      this.click = message.click;
      this.refer_click = message.refer_click;
      this.from_click = message.from_click;
    }

    public Builder click(ViewLogPackage click) {
      this.click = click;
      return this;
    }

    public Builder refer_click(ViewLogPackage refer_click) {
      this.refer_click = refer_click;
      return this;
    }

    public Builder from_click(ViewLogPackage from_click) {
      this.from_click = from_click;
      return this;
    }

    @Override
    public ClickEvent build() {
      return new ClickEvent(this);
    }
  }
}
