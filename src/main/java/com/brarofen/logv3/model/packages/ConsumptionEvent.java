/*
 * Holds two ViewLogPackage values, view and from_page, as an immutable Wire message. The nested
 * Builder collects them and its build() passes itself to the private constructor, which copies
 * both; equals and hashCode then use both fields.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ConsumptionEvent extends Message {

  @ProtoField(tag = 1)
  public final ViewLogPackage view;

  /**
   * Has the same message type as view but uses tag 2; the tag, not the field name, identifies the
   * value in encoded bytes.
   */
  @ProtoField(tag = 2)
  public final ViewLogPackage from_page;

  private ConsumptionEvent(Builder builder) {
    super(builder);
    this.view = builder.view;
    this.from_page = builder.from_page;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ConsumptionEvent)) return false;
    ConsumptionEvent o = (ConsumptionEvent) other;
    return equals(view, o.view)
        && equals(from_page, o.from_page);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    // Zero also marks "not cached", so a hash that really comes out 0 is recomputed on each call;
    // for example view hash 5 and from_page hash 2 give 5 * 37 + 2 = 187.
    if (result == 0) {
      result = view != null ? view.hashCode() : 0;
      result = result * 37 + (from_page != null ? from_page.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  public static final class Builder extends Message.Builder<ConsumptionEvent> {

    public ViewLogPackage view;
    public ViewLogPackage from_page;

    public Builder() {
    }

    public Builder(ConsumptionEvent message) {
      super(message);
      if (message == null) return;
      this.view = message.view;
      this.from_page = message.from_page;
    }

    public Builder view(ViewLogPackage view) {
      this.view = view;
      return this;
    }

    public Builder from_page(ViewLogPackage from_page) {
      this.from_page = from_page;
      return this;
    }

    @Override
    public ConsumptionEvent build() {
      return new ConsumptionEvent(this);
    }
  }
}
