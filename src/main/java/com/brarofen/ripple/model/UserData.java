/*
 * Holds one entity's favorite and share counts as read from the server, plus local adjustments
 * made since then, so the counts shown can change before the next sync. Base counts come either
 * from an Entity, with its fetch time, or from a Model, with timestamp 0 so it counts as expired
 * at once. The inc/dec methods only move the diff fields, and the getters add base and diff.
 */
package com.brarofen.ripple.model;

import com.brarofen.api.proto.Entity;
import com.brarofen.ripple_framework.model.Model;

public class UserData {
    /**
     * Five minutes in milliseconds (300000).
     */
    public static final long TTL = 5 * 60 * 1000L;
    public final long id;
    Entity entity;
    final long timestamp;

    private long favorCount = 0L;
    private long shareCount = 0L;
    private long favorDiff = 0L;
    private long shareDiff = 0L;
    private int followDiff = 0;

    UserData(Entity entity, long timestamp) {
        this.id = entity.id;
        this.entity = entity;
        this.timestamp = timestamp;
        if (entity.favorite_summary != null && entity.favorite_summary.total_count != null) {
            this.favorCount = entity.favorite_summary.total_count.intValue();
        } else {
            this.favorCount = 0;
        }
        if (entity.share_summary != null && entity.share_summary.total_count != null) {
            this.shareCount = entity.share_summary.total_count;
        } else {
            this.shareCount = 0;
        }
    }

    public UserData(Model model) {
        this.id = model.getId();
        this.favorCount = model.getFavoriteCount();
        this.shareCount = model.getShareCount();
        this.timestamp = 0;
    }

    public boolean expired() {
        // Compares wall-clock time with fetch time plus TTL; an entry with timestamp 0 is always
        // expired.
        return System.currentTimeMillis() > timestamp + TTL;
    }

    public void incFavorCount() {
        favorDiff += 1;
    }

    public void decFavorCount() {
        favorDiff -= 1;
    }

    public void incShareCount() {
        shareDiff += 1;
    }

    public long getShareCount() {
        long count = shareCount + shareDiff;
        // Clamped at zero; e.g. a base of 0 with a diff of -1 gives 0.
        return count < 0 ? 0 : count;
    }

    public long getFavorCount() {
        long count = favorCount + favorDiff;
        return count < 0 ? 0 : count;
    }

    public void incFollowCount() {
        followDiff++;
        // The follow diff stays within -1..1, so repeated follows count once; e.g. two inc calls
        // from 0 give 1, and one dec then gives 0.
        if (followDiff > 1) {
            followDiff = 1;
        }
    }

    public void decFollowCount() {
        followDiff--;
        if (followDiff < -1) {
            followDiff = -1;
        }
    }

    public int getFollowDiff() {
        return followDiff;
    }
}
