/*
 * Bundles up to sixteen optional nested messages into one immutable Wire protobuf message, each
 * under its own tag from 1 to 16. Callers fill a Builder, either through its chained setters or by
 * copying an existing message, and then call build(), which hands the builder to the private
 * constructor that copies each field reference. Any field may stay null, since nothing here checks
 * presence or supplies defaults. equals and hashCode both walk the same sixteen fields in tag
 * order, and hashCode caches its result in the inherited hashCode field.
 */
package com.brarofen.logv3.model.packages;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class ExtraPackage extends Message {

    /**
     * Tags 1 through 16 are the numbers written on the wire, so changing or reusing one would stop
     * data written under the old number from reading back into the same field.
     */
    @ProtoField(tag = 1)
    public final CardPackage card_package;

    @ProtoField(tag = 2)
    public final DevicePackage device_package;

    @ProtoField(tag = 3)
    public final ContentPackage content_package;

    @ProtoField(tag = 4)
    public final FeedPackage feed_package;

    @ProtoField(tag = 5)
    public final ResourcePackage resource_package;

    @ProtoField(tag = 6)
    public final OpenTypePackage open_type_package;

    @ProtoField(tag = 7)
    public final AppStatusPackage app_status_package;

    @ProtoField(tag = 8)
    public final DownloadPackage download_package;

    @ProtoField(tag = 9)
    public final DeviceStatusPackage device_status_package;

    @ProtoField(tag = 10)
    public final GameLauncherPackage game_launcher_package;

    @ProtoField(tag = 11)
    public final TimingPackage timing_package;

    @ProtoField(tag = 12)
    public final AppUsageStatPackage app_usage_stat_package;

    @ProtoField(tag = 13)
    public final SnaplockSettingsPackage snaplock_settings_package;

    @ProtoField(tag = 14)
    public final LogTrackPackage log_track_package;

    @ProtoField(tag = 15)
    public final FastCleanPackage fast_clean_package;

    @ProtoField(tag = 16)
    public final NIPackage ni_package;

    /**
     * Only build() reaches this constructor. Because it copies the builder's references at that
     * moment, setting builder fields afterwards leaves an already built message unchanged.
     * super(builder) runs first, as Java requires, so the Wire base class sees the builder before
     * any field is assigned.
     */
    private ExtraPackage(Builder builder) {
        super(builder);
        this.card_package = builder.card_package;
        this.device_package = builder.device_package;
        this.content_package = builder.content_package;
        this.feed_package = builder.feed_package;
        this.resource_package = builder.resource_package;
        this.open_type_package = builder.open_type_package;
        this.app_status_package = builder.app_status_package;
        this.download_package = builder.download_package;
        this.device_status_package = builder.device_status_package;
        this.game_launcher_package = builder.game_launcher_package;
        this.timing_package = builder.timing_package;
        this.app_usage_stat_package = builder.app_usage_stat_package;
        this.snaplock_settings_package = builder.snaplock_settings_package;
        this.log_track_package = builder.log_track_package;
        this.fast_clean_package = builder.fast_clean_package;
        this.ni_package = builder.ni_package;
    }

    @Override
    public boolean equals(Object other) {
        // The identity check skips the sixteen comparisons when an object is compared with itself.
        // The instanceof test also rejects null, because instanceof is false for null.
        if (other == this) {
            return true;
        }
        if (!(other instanceof ExtraPackage)) {
            return false;
        }
        ExtraPackage o = (ExtraPackage) other;
        // Each pair is compared with the inherited two-argument equals helper, and the && chain
        // stops at the first pair that differs. A field added to the class must be added here and
        // in hashCode, or equal-looking messages could hash differently.
        return equals(card_package, o.card_package)
                && equals(device_package, o.device_package)
                && equals(content_package, o.content_package)
                && equals(feed_package, o.feed_package)
                && equals(resource_package, o.resource_package)
                && equals(open_type_package, o.open_type_package)
                && equals(app_status_package, o.app_status_package)
                && equals(download_package, o.download_package)
                && equals(device_status_package, o.device_status_package)
                && equals(game_launcher_package, o.game_launcher_package)
                && equals(timing_package, o.timing_package)
                && equals(app_usage_stat_package, o.app_usage_stat_package)
                && equals(snaplock_settings_package, o.snaplock_settings_package)
                && equals(log_track_package, o.log_track_package)
                && equals(fast_clean_package, o.fast_clean_package)
                && equals(ni_package, o.ni_package);
    }

    @Override
    public int hashCode() {
        // Zero in the inherited hashCode field means not yet computed. A message whose hash works
        // out to exactly 0, such as one with every field null, is recomputed on each call but
        // still gives the same answer.
        int result = hashCode;
        if (result == 0) {
            // The fields are combined in tag order by multiplying the running total by 37 before
            // adding the next field's hash, with null counting as 0. For example, if only
            // ni_package is set with hash h, the result is h. If only card_package is set, it
            // becomes h times 37 to the fifteenth power, which wraps around silently in int
            // arithmetic.
            result = card_package != null ? card_package.hashCode() : 0;
            result = result * 37 + (device_package != null ? device_package.hashCode() : 0);
            result = result * 37 + (content_package != null ? content_package.hashCode() : 0);
            result = result * 37 + (feed_package != null ? feed_package.hashCode() : 0);
            result = result * 37 + (resource_package != null ? resource_package.hashCode() : 0);
            result = result * 37 + (open_type_package != null ? open_type_package.hashCode() : 0);
            result = result * 37 + (app_status_package != null ? app_status_package.hashCode() : 0);
            result = result * 37 + (download_package != null ? download_package.hashCode() : 0);
            result = result * 37 + (device_status_package != null ? device_status_package.hashCode() : 0);
            result = result * 37 + (game_launcher_package != null ? game_launcher_package.hashCode() : 0);
            result = result * 37 + (timing_package != null ? timing_package.hashCode() : 0);
            result = result * 37 + (app_usage_stat_package != null ? app_usage_stat_package.hashCode() : 0);
            result = result * 37 + (snaplock_settings_package != null ? snaplock_settings_package.hashCode() : 0);
            result = result * 37 + (log_track_package != null ? log_track_package.hashCode() : 0);
            result = result * 37 + (fast_clean_package != null ? fast_clean_package.hashCode() : 0);
            result = result * 37 + (ni_package != null ? ni_package.hashCode() : 0);
            // Storing the result lets later calls return it without walking the fields again. This
            // is sound only because every field is final.
            hashCode = result;
        }
        return result;
    }

    /**
     * The fields are public and mutable, so they can be assigned directly or through the chained
     * setters. Nothing is checked until build(), and build() checks nothing either.
     */
    public static final class Builder extends Message.Builder<ExtraPackage> {

        public CardPackage card_package;

        public DevicePackage device_package;

        public ContentPackage content_package;

        public FeedPackage feed_package;

        public ResourcePackage resource_package;

        public OpenTypePackage open_type_package;

        public AppStatusPackage app_status_package;

        public DownloadPackage download_package;

        public DeviceStatusPackage device_status_package;

        public GameLauncherPackage game_launcher_package;

        public TimingPackage timing_package;

        public AppUsageStatPackage app_usage_stat_package;

        public SnaplockSettingsPackage snaplock_settings_package;

        public LogTrackPackage log_track_package;

        public FastCleanPackage fast_clean_package;

        public NIPackage ni_package;

        public Builder() {
        }

        /**
         * A null message leaves every field null, giving the same state as the no-argument
         * constructor. Otherwise all sixteen references are copied, so a changed copy can be built
         * without altering the source message.
         */
        public Builder(ExtraPackage message) {
            super(message);
            if (message != null) {
                this.card_package = message.card_package;
                this.device_package = message.device_package;
                this.content_package = message.content_package;
                this.feed_package = message.feed_package;
                this.resource_package = message.resource_package;
                this.open_type_package = message.open_type_package;
                this.app_status_package = message.app_status_package;
                this.download_package = message.download_package;
                this.device_status_package = message.device_status_package;
                this.game_launcher_package = message.game_launcher_package;
                this.timing_package = message.timing_package;
                this.app_usage_stat_package = message.app_usage_stat_package;
                this.snaplock_settings_package = message.snaplock_settings_package;
                this.log_track_package = message.log_track_package;
                this.fast_clean_package = message.fast_clean_package;
                this.ni_package = message.ni_package;
            }
        }

        /**
         * Each setter stores its argument and returns this, so calls can be chained. Passing null
         * clears a field that was set before.
         */
        public Builder card_package(CardPackage card_package) {
            this.card_package = card_package;
            return this;
        }

        public Builder device_package(DevicePackage device_package) {
            this.device_package = device_package;
            return this;
        }

        public Builder content_package(ContentPackage content_package) {
            this.content_package = content_package;
            return this;
        }

        public Builder feed_package(FeedPackage feed_package) {
            this.feed_package = feed_package;
            return this;
        }

        public Builder resource_package(ResourcePackage resource_package) {
            this.resource_package = resource_package;
            return this;
        }

        public Builder open_type_package(OpenTypePackage open_type_package) {
            this.open_type_package = open_type_package;
            return this;
        }

        public Builder app_status_package(AppStatusPackage app_status_package) {
            this.app_status_package = app_status_package;
            return this;
        }

        public Builder download_package(DownloadPackage download_package) {
            this.download_package = download_package;
            return this;
        }

        public Builder device_status_package(DeviceStatusPackage device_status_package) {
            this.device_status_package = device_status_package;
            return this;
        }

        public Builder game_launcher_package(GameLauncherPackage game_launcher_package) {
            this.game_launcher_package = game_launcher_package;
            return this;
        }

        public Builder timing_package(TimingPackage timing_package) {
            this.timing_package = timing_package;
            return this;
        }

        public Builder app_usage_stat_package(AppUsageStatPackage app_usage_stat_package) {
            this.app_usage_stat_package = app_usage_stat_package;
            return this;
        }

        public Builder snaplock_settings_package(SnaplockSettingsPackage snaplock_settings_package) {
            this.snaplock_settings_package = snaplock_settings_package;
            return this;
        }

        public Builder log_track_package(LogTrackPackage log_track_package) {
            this.log_track_package = log_track_package;
            return this;
        }

        public Builder fast_clean_package(FastCleanPackage fast_clean_package) {
            this.fast_clean_package = fast_clean_package;
            return this;
        }

        public Builder ni_package(NIPackage ni_package) {
            this.ni_package = ni_package;
            return this;
        }

        /**
         * Each call creates a new message from the builder's current fields. The builder can
         * therefore be reused or changed and built again.
         */
        @Override
        public ExtraPackage build() {
            return new ExtraPackage(this);
        }
    }
}
