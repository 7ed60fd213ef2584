/*
 * Wraps one optional 32-bit count, game_count under tag 1, in an immutable Wire protobuf message
 * that is filled through its Builder.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class GameLauncherPackage extends Message {

    /**
     * The class never applies this value itself, so an unset game_count stays null rather than 0.
     */
    public static final Integer DEFAULT_GAME_COUNT = 0;

    @ProtoField(tag = 1, type = Datatype.INT32)
    public final Integer game_count;

    private GameLauncherPackage(Builder builder) {
        super(builder);
        this.game_count = builder.game_count;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GameLauncherPackage)) {
            return false;
        }
        GameLauncherPackage o = (GameLauncherPackage) other;
        return equals(game_count, o.game_count);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        // The hash is game_count's own hash, so a count of 5 gives 5, and the result is cached. A
        // null count or a count of 0 hashes to 0 and is recomputed on every call.
        return result != 0 ? result : (hashCode = (game_count != null ? game_count.hashCode() : 0));
    }

    public static final class Builder extends Message.Builder<GameLauncherPackage> {

        public Integer game_count;

        public Builder() {
        }

        public Builder(GameLauncherPackage message) {
            super(message);
            if (message != null) {
                this.game_count = message.game_count;
            }
        }

        public Builder game_count(Integer game_count) {
            this.game_count = game_count;
            return this;
        }

        @Override
        public GameLauncherPackage build() {
            return new GameLauncherPackage(this);
        }
    }
}
