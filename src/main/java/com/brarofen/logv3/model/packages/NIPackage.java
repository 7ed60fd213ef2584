/*
 * Defines an immutable protobuf message built on Wire that holds four optional string fields,
 * tagged 1 to 4. Callers set values on the nested Builder and call build(), which copies them into
 * the final fields through the private constructor. Builder(NIPackage) seeds a builder from an
 * existing message so a changed copy can be made. equals and hashCode both cover all four fields.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class NIPackage extends Message {

    public static final String DEFAULT_PACKAGE_NAME = "";
    public static final String DEFAULT_TAG_KEY = "";
    public static final String DEFAULT_CATEGORY_KEY = "";
    public static final String DEFAULT_TYPE = "";

    /**
     * 包名
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String package_name;

    /**
     * 标签key
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String tag_key;

    /**
     * 分类key
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String category_key;

    /**
     * 类型
     */
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public final String type;

    /**
     * Builder.build() is the only caller, so any field never set on the builder stays null here.
     */
    private NIPackage(Builder builder) {
        super(builder);
        this.package_name = builder.package_name;
        this.tag_key = builder.tag_key;
        this.category_key = builder.category_key;
        this.type = builder.type;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof NIPackage)) return false;
        NIPackage o = (NIPackage) other;
        // Messages are equal when every field pair matches, using the inherited two-argument
        // equals helper.
        return equals(package_name, o.package_name)
                && equals(tag_key, o.tag_key)
                && equals(category_key, o.category_key)
                && equals(type, o.type);
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, with 0 meaning not yet computed.
        // When all four fields are null the hash really is 0, so it is recomputed on each call,
        // which is still correct.
        int result = hashCode;
        if (result == 0) {
            result = package_name != null ? package_name.hashCode() : 0;
            // Multiplying by 37 makes field order count, so swapping the tag_key and category_key
            // values usually changes the hash.
            result = result * 37 + (tag_key != null ? tag_key.hashCode() : 0);
            result = result * 37 + (category_key != null ? category_key.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<NIPackage> {

        public String package_name;
        public String tag_key;
        public String category_key;
        public String type;

        public Builder() {
            super();
        }

        public Builder(NIPackage message) {
            super(message);
            // A null message leaves every builder field null.
            if (message == null) return;
            this.package_name = message.package_name;
            this.tag_key = message.tag_key;
            this.category_key = message.category_key;
            this.type = message.type;
        }

        /**
         * 包名
         */
        public Builder package_name(String package_name) {
            this.package_name = package_name;
            return this;
        }

        /**
         * 标签key
         */
        public Builder tag_key(String tag_key) {
            this.tag_key = tag_key;
            return this;
        }

        /**
         * 分类key
         */
        public Builder category_key(String category_key) {
            this.category_key = category_key;
            return this;
        }

        /**
         * 类型
         */
        public Builder type(String type) {
            this.type = type;
            return this;
        }

        @Override
        public NIPackage build() {
            // No field is required, so build never rejects a builder.
            return new NIPackage(this);
        }
    }
}
