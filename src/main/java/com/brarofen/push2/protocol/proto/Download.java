/*
 * Wire protocol-buffer message for a downloaded push payload: an optional Conf holding an int32
 * timeout, plus a repeated list of Msg entries, each pairing a required int64 id with a required
 * byte body. Each of the three message types is immutable and is made only through its nested
 * Builder, whose build() passes the builder to a private constructor that reads its fields. equals
 * compares field by field, and hashCode computes its value once and caches it in the inherited
 * hashCode field.
 */
package com.brarofen.push2.protocol.proto;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class Download extends Message
{

    /**
     * Default for the repeated messages field, an immutable empty list.
     */
    public static final List<Msg> DEFAULT_MESSAGES = Collections.emptyList();
    /**
     * Optional field with tag 1; it is null when the builder left it unset.
     */
    @ProtoField(tag = 1)
    public final Conf conf;
    /**
     * Repeated field with tag 2; the constructor stores it through immutableCopyOf, so the stored
     * list cannot be changed through this message.
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public final List<Msg> messages;

    private Download(Builder builder)
    {
        super(builder);
        conf = builder.conf;
        messages = immutableCopyOf(builder.messages);
    }

    public boolean equals(Object obj)
    {
        // Two downloads are equal when both conf and messages match under the inherited equals
        // helper, which also counts two nulls as a match.
        boolean result;
        if(obj == this)
        {
            result = true;
        } else
        if(!(obj instanceof Download))
            result = false;
        else
        if(!equals(conf, ((Download) obj).conf) || !equals(messages, ((Download) obj).messages))
            result = false;
        else
            result = true;
        return result;
    }

    public int hashCode()
    {
        // A cached value of 0 means not yet computed, so an object whose hash really is 0
        // recomputes it on every call.
        int i = hashCode;
        int j = i;
        if(i == 0)
        {
            int k;
            if(conf != null)
                k = conf.hashCode();
            else
                k = 0;
            // A null list contributes 1 here, while a null conf contributes 0.
            if(messages != null)
                i = messages.hashCode();
            else
                i = 1;
            // For example, a conf hash of 5 and a list hash of 3 give 5 * 37 + 3 = 188, which is
            // cached for later calls.
            j = k * 37 + i;
            hashCode = j;
        }
        return j;
    }


    // ---- Msg ----
    public static final class Msg extends Message
    {
        public static final Long DEFAULT_ID = Long.valueOf(0L);
        public static final ByteString DEFAULT_BODY = ByteString.EMPTY;
        /**
         * Both Msg fields are REQUIRED, so build() rejects a builder that leaves either one unset.
         */
        @ProtoField(tag = 1, label = Message.Label.REQUIRED, type = Message.Datatype.INT64)
        public final Long id;
        @ProtoField(tag = 2, label = Message.Label.REQUIRED, type = Message.Datatype.BYTES)
        public final ByteString body;

        private Msg(Builder builder)
        {
            super(builder);
            id = builder.id;
            body = builder.body;
        }

        public boolean equals(Object obj)
        {
            boolean result;
            if(obj == this)
            {
                result = true;
            } else
            if(!(obj instanceof Msg))
                result = false;
            else
            if(!equals(id, ((Msg) obj).id) || !equals(body, ((Msg) obj).body))
                result = false;
            else
                result = true;
            return result;
        }

        /**
         * Same caching and 37-multiplier scheme as Download.hashCode, except that a null body
         * contributes 0 rather than 1.
         */
        public int hashCode()
        {
            int i = hashCode;
            int j = i;
            if(i == 0)
            {
                int k;
                if(id != null)
                    k = id.hashCode();
                else
                    k = 0;
                if(body != null)
                    i = body.hashCode();
                else
                    i = 0;
                j = k * 37 + i;
                hashCode = j;
            }
            return j;
        }

        public static final class Builder extends com.squareup.wire.Message.Builder<Msg>
        {

            public Long id;
            public ByteString body;

            public Builder id(Long value)
            {
                id = value;
                return this;
            }

            public Builder body(ByteString value)
            {
                body = value;
                return this;
            }

            public Msg build()
            {
                // Throws when id or body is still null, so every built Msg carries both fields.
                checkRequiredFields();
                return new Msg(this);
            }

            public Builder()
            {
            }

            /**
             * Starts a builder from an existing Msg so it can be changed and rebuilt; a null msg
             * leaves both fields unset.
             */
            public Builder(Msg msg)
            {
                super(msg);
                if(msg != null)
                {
                    id = msg.id;
                    body = msg.body;
                }
            }
        }

    }


    // ---- Conf ----
    public static final class Conf extends Message
    {
        /**
         * The timeout field itself stays null when unset; this constant only names the default
         * value 0.
         */
        public static final Integer DEFAULT_TIMEOUT = Integer.valueOf(0);
        @ProtoField(tag = 1, type = Message.Datatype.INT32)
        public final Integer timeout;

        private Conf(Builder builder)
        {
            super(builder);
            timeout = builder.timeout;
        }

        public boolean equals(Object obj)
        {
            boolean result;
            if(obj == this)
                result = true;
            else
            if(!(obj instanceof Conf))
                result = false;
            else
                result = equals(timeout, ((Conf) obj).timeout);
            return result;
        }

        /**
         * The hash is just the timeout's own hash, or 0 when it is null, cached in hashCode like
         * the other two types.
         */
        public int hashCode()
        {
            int i;
            int j;
            i = hashCode;
            j = i;
            if(i == 0)
            {
                i = 0;
                if(timeout != null)
                    i = timeout.hashCode();
                hashCode = i;
                j = i;
            }
            return j;
        }

        public static final class Builder extends com.squareup.wire.Message.Builder<Conf>
        {

            public Integer timeout;

            public Builder timeout(Integer value)
            {
                timeout = value;
                return this;
            }

            /**
             * Conf has no required fields, so build() never rejects the builder; an empty builder
             * gives a Conf with a null timeout.
             */
            public Conf build()
            {
                return new Conf(this);
            }

            public Builder()
            {
            }

            public Builder(Conf conf)
            {
                super(conf);
                if(conf != null)
                    timeout = conf.timeout;
            }
        }

    }


    public static final class Builder extends com.squareup.wire.Message.Builder<Download>
    {

        public Conf conf;
        public List<Msg> messages;

        public Builder conf(Conf value)
        {
            conf = value;
            return this;
        }

        public Builder messages(List<Msg> list)
        {
            // checkForNulls rejects a list containing a null element before it is stored.
            messages = checkForNulls(list);
            return this;
        }

        public Download build()
        {
            return new Download(this);
        }

        public Builder()
        {
        }

        /**
         * Seeds the builder from an existing Download so it can be changed and rebuilt; a null
         * download leaves conf and messages unset.
         */
        public Builder(Download download)
        {
            super(download);
            if(download != null)
            {
                conf = download.conf;
                messages = Download.copyOf(download.messages);
            }
        }
    }

}
