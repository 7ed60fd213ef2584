/*
 * Immutable Wire protobuf message wrapping one repeated string field. Its Builder hands the list
 * to the private constructor, which stores an unmodifiable copy, and it can be seeded from an
 * existing message.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

public final class StringsValue extends Message {

	public static final List<String> DEFAULT_VAL = Collections.emptyList();

	@ProtoField(label = REPEATED, tag = 1, type = STRING)
	public final List<String> val;

	private StringsValue(Builder builder) {
		super(builder);
		this.val = immutableCopyOf(builder.val);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof StringsValue))
			return false;
		StringsValue o = (StringsValue) other;
		return equals(val, o.val);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// The hash is the list's own hash, cached in the inherited field. A result of 0 is
			// recomputed on every call.
			result = (val != null ? val.hashCode() : 0);
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<StringsValue> {

		public List<String> val;

		public Builder() {
		}

		public Builder(StringsValue message) {
			super(message);
			if (message == null)
				return;
			this.val = copyOf(message.val);
		}

		public Builder val(List<String> val) {
			this.val = val;
			return this;
		}

		@Override
		public StringsValue build() {
			// There are no required fields, so building skips the required-field check.
			return new StringsValue(this);
		}
	}
}
