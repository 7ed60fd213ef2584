/*
 * Immutable Wire protobuf message that carries a pipe type, an error code and a repeated list of
 * key-value parameters. Instances come only from the nested Builder: its build() checks that both
 * required fields are set, then passes itself to the private constructor, which copies the fields.
 * Builder(PipeResponse) seeds a builder from an existing message so it can be modified.
 */
package com.brarofen.cloud.protocol;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Label.REPEATED;
import static com.squareup.wire.Message.Label.REQUIRED;

public final class PipeResponse extends Message {

	public static final PipeType DEFAULT_TYPE = PipeType.PT_PIPE;
	public static final ErrorCode DEFAULT_ERRORCODE = ErrorCode.EC_SUCCESS;
	public static final List<KeyValue> DEFAULT_PARAMETERS = Collections.emptyList();

	@ProtoField(label = REQUIRED, tag = 1, type = ENUM)
	public final PipeType type;

	@ProtoField(label = REQUIRED, tag = 2, type = ENUM)
	public final ErrorCode errorCode;

	@ProtoField(label = REPEATED, tag = 3)
	public final List<KeyValue> parameters;

	private PipeResponse(Builder builder) {
		super(builder);
		this.type = builder.type;
		this.errorCode = builder.errorCode;
		// Stores an unmodifiable copy of the builder's list, so later edits to the builder cannot
		// reach the built message.
		this.parameters = immutableCopyOf(builder.parameters);
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PipeResponse))
			return false;
		PipeResponse o = (PipeResponse) other;
		return equals(type, o.type) && equals(errorCode, o.errorCode) && equals(parameters, o.parameters);
	}

	@Override
	public int hashCode() {
		int result = hashCode;
		if (result == 0) {
			// Combines the parts as (type*37 + errorCode)*37 + parameters; for example, hashes 2,
			// 3 and 5 give (74+3)*37+5 = 2854. The result is cached in the inherited hashCode
			// field, where 0 means not yet computed.
			result = (((((type != null ? type.hashCode() : 0) * 37 + (errorCode != null ? errorCode.hashCode() : 0)) * 37) + (parameters != null ? parameters.hashCode() : 1)));
			hashCode = result;
		}
		return result;
	}

	public static final class Builder extends Message.Builder<PipeResponse> {

		public PipeType type;
		public ErrorCode errorCode;
		public List<KeyValue> parameters;

		public Builder() {
		}

		public Builder(PipeResponse message) {
			super(message);
			if (message == null)
				return;
			this.type = message.type;
			this.errorCode = message.errorCode;
			this.parameters = copyOf(message.parameters);
		}

		public Builder type(PipeType type) {
			this.type = type;
			return this;
		}

		public Builder errorCode(ErrorCode errorCode) {
			this.errorCode = errorCode;
			return this;
		}

		public Builder parameters(List<KeyValue> parameters) {
			// Rejects a list that holds null elements before storing it.
			this.parameters = checkForNulls(parameters);
			return this;
		}

		@Override
		public PipeResponse build() {
			checkRequiredFields();
			return new PipeResponse(this);
		}
	}
}
