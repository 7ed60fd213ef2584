/*
 * Holds the icon resource ids, udid and channel fixed at construction, plus a display interval
 * that starts at a default and can be changed later through its setter.
 */
package com.brarofen.push2;

public class PushConfig {

    private int largeIconRes;
    private int smallIconRes;
    private String udid;
    private String channel;
    /**
     * Default display interval, kept until setDisplayFrequency overwrites it; the setter checks no
     * bounds, so zero or negative values are stored as given.
     */
    private long displayFrequency = 28800000L;

    public PushConfig(int largeIconRes, int smallIconRes, String udid, String channel) {
        this.largeIconRes = largeIconRes;
        this.smallIconRes = smallIconRes;
        this.udid = udid;
        this.channel = channel;
    }

    public String getUdid() {
        return this.udid;
    }

    public String getChannel() {
        return channel;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public int getLargeIconRes() {
        return largeIconRes;
    }

    /**
     * Interval between notification displays
     */
    public void setDisplayFrequency(long displayFrequency) {
        this.displayFrequency = displayFrequency;
    }

    public long getDisplayFrequency() {
        return displayFrequency;
    }
}
