/*
 * Carries seven optional fields as an immutable Wire protobuf message: four enum fields whose wire
 * numbers come from ProtoEnum.getValue(), and three INT64 values held as boxed Long. Values go in
 * through a Builder, by setters or by copying an existing message, and build() copies them into
 * the final fields. The DEFAULT_ constants sit alongside, but nothing in this class applies them,
 * so any field left unset on the builder stays null in the built message.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class FastCleanPackage extends Message {

    /**
     * Each constant's constructor argument is the number getValue() returns for the wire, so
     * renumbering a constant changes how stored data reads back.
     */
    public enum Action implements ProtoEnum {
        SCAN(1),
        CLEAN(2);

        private final int value;

        private Action(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * With a single constant, any non-null source is INITIATIVE, carried on the wire as 1.
     */
    public enum Source implements ProtoEnum {
        INITIATIVE(1);

        private final int value;

        private Source(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    public enum ObjectType implements ProtoEnum {
        OBJ_NORMAL(1),
        OBJ_DEEP(2);

        private final int value;

        private ObjectType(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * The four constants are numbered 1 to 4 on the wire, independently of the numbers used by the
     * other enums in this class.
     */
    public enum Type implements ProtoEnum {
        FRONT(1),
        BACK(2),
        NORMAL(3),
        DEEP(4);

        private final int value;

        private Type(int value) {
            this.value = value;
        }

        @Override
        public int getValue() {
            return value;
        }
    }

    /**
     * These constants are never copied into a builder or message here. A caller wanting one must
     * read it explicitly, for example by substituting DEFAULT_DURATION (0L) when duration is null.
     */
    public static final Action DEFAULT_ACTION = Action.SCAN;

    public static final Source DEFAULT_SOURCE = Source.INITIATIVE;

    public static final ObjectType DEFAULT_OBJECT = ObjectType.OBJ_NORMAL;

    public static final Type DEFAULT_TYPE = Type.FRONT;

    public static final Long DEFAULT_DURATION = 0L;

    public static final Long DEFAULT_NORMAL_SIZE = 0L;

    public static final Long DEFAULT_DEEP_SIZE = 0L;

    @ProtoField(tag = 1, type = Datatype.ENUM)
    public final Action action;

    @ProtoField(tag = 2, type = Datatype.ENUM)
    public final Source source;

    @ProtoField(tag = 3, type = Datatype.ENUM)
    public final ObjectType object;

    @ProtoField(tag = 4, type = Datatype.ENUM)
    public final Type type;

    /**
     * Boxed Long rather than long lets null stand for "not set", which is distinct from an
     * explicit 0L.
     */
    @ProtoField(tag = 5, type = Datatype.INT64)
    public final Long duration;

    @ProtoField(tag = 6, type = Datatype.INT64)
    public final Long normal_size;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public final Long deep_size;

    private FastCleanPackage(Builder builder) {
        super(builder);
        this.action = builder.action;
        this.source = builder.source;
        this.object = builder.object;
        this.type = builder.type;
        this.duration = builder.duration;
        this.normal_size = builder.normal_size;
        this.deep_size = builder.deep_size;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof FastCleanPackage)) {
            return false;
        }
        FastCleanPackage o = (FastCleanPackage) other;
        // All seven fields are compared in tag order, and the chain stops at the first pair that
        // differs.
        return equals(action, o.action)
                && equals(source, o.source)
                && equals(object, o.object)
                && equals(type, o.type)
                && equals(duration, o.duration)
                && equals(normal_size, o.normal_size)
                && equals(deep_size, o.deep_size);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Enum fields contribute their identity-based hash, so the same message can hash
            // differently in separate runs of the JVM, and the value is unsuitable for storing.
            // For example, if only duration = 3L is set: 0 through type, then 0*37+3 = 3, then
            // 3*37 = 111 for normal_size, then 111*37 = 4107.
            result = action != null ? action.hashCode() : 0;
            result = result * 37 + (source != null ? source.hashCode() : 0);
            result = result * 37 + (object != null ? object.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (duration != null ? duration.hashCode() : 0);
            result = result * 37 + (normal_size != null ? normal_size.hashCode() : 0);
            result = result * 37 + (deep_size != null ? deep_size.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<FastCleanPackage> {

        public Action action;

        public Source source;

        public ObjectType object;

        public Type type;

        public Long duration;

        public Long normal_size;

        public Long deep_size;

        public Builder() {
        }

        /**
         * A null message yields an empty builder. Otherwise all seven values are copied so they
         * can be changed before building again.
         */
        public Builder(FastCleanPackage message) {
            super(message);
            if (message != null) {
                this.action = message.action;
                this.source = message.source;
                this.object = message.object;
                this.type = message.type;
                this.duration = message.duration;
                this.normal_size = message.normal_size;
                this.deep_size = message.deep_size;
            }
        }

        public Builder action(Action action) {
            this.action = action;
            return this;
        }

        public Builder source(Source source) {
            this.source = source;
            return this;
        }

        public Builder object(ObjectType object) {
            this.object = object;
            return this;
        }

        public Builder type(Type type) {
            this.type = type;
            return this;
        }

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder normal_size(Long normal_size) {
            this.normal_size = normal_size;
            return this;
        }

        public Builder deep_size(Long deep_size) {
            this.deep_size = deep_size;
            return this;
        }

        /**
         * Each call produces a new immutable message, so later builder changes never reach it.
         */
        @Override
        public FastCleanPackage build() {
            return new FastCleanPackage(this);
        }
    }
}
