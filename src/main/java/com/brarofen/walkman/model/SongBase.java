/*
 * Core song data: a name, a deprecated url map, uri, source and key strings, a duration, an extra
 * map and a list of song sources. The public constructor replaces null strings with empty strings
 * and keeps the default empty collections for null arguments; the protected no-argument form
 * passes all nulls and 0, giving an empty base. Parcel reading and writing walk the same order,
 * which differs from the constructor's argument order, and equality and hash cover all eight
 * fields.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SongBase implements Serializable, Parcelable {

    public static final Parcelable.Creator<SongBase> CREATOR = new Parcelable.Creator<SongBase>() {
      @Override
      public SongBase createFromParcel(Parcel parcel) {
        return new SongBase(parcel);
      }

      @Override
      public SongBase[] newArray(int size) {
        return new SongBase[size];
      }
    };
    private static final long serialVersionUID = 3874005051310149835L;
    /**
     * Song的名字
     */
    public String name;
    /**
     * 原始的播放链地址。<br/>
     * 已废弃，请使用 sources
     */
    @Deprecated
    public LinkedHashMap<String, String> urls = new LinkedHashMap<String, String>();
    /**
     * 附加信息，key-value模式
     */
    public Map<String, String> extra = new HashMap<String, String>();
    /**
     * Song的唯一标示。<br/>
     */
    @Deprecated
    public String uri;
    /**
     * Song ClientSource
     */
    public String clientSource;
    /**
     * songUrl 的client key
     */
    public String clientKey;
    /**
     * 该歌的Song Source列表。<br/>
     */
    public List<SongSource> sources = new ArrayList<SongSource>();
    /**
     * 播放时长
     */
    public int duration;

    private SongBase(Parcel parcel) {
        this.name = parcel.readString();
        // Parcel order is name, url pairs, uri, clientSource, clientKey, duration, extra pairs,
        // then sources; each map and list is preceded by its count.
        int size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            // urls is a LinkedHashMap, so pairs come back in the order they were written.
            this.urls.put(key, value);
        }
        this.uri = parcel.readString();
        this.clientSource = parcel.readString();
        this.clientKey = parcel.readString();
        this.duration = parcel.readInt();
        size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            String key = parcel.readString();
            String value = parcel.readString();
            this.extra.put(key, value);
        }
        size = parcel.readInt();
        for (int i = 0; i < size; i++) {
            // Each source reads itself from the parcel; sources stay last to match writeToParcel.
            sources.add(SongSource.CREATOR.createFromParcel(parcel));
        }
    }

    public SongBase(String name, LinkedHashMap<String, String> urls, String uri, String clientSource,
            String clientKey, int duration, Map<String, String> extra, List<SongSource> sources) {
        this.name = (name == null) ? "" : name;
        if (urls != null) {
            // Passed maps and lists are stored as is, not copied.
            this.urls = urls;
        }
        this.uri = (uri == null) ? "" : uri;
        this.clientSource = (clientSource == null) ? "" : clientSource;
        this.clientKey = (clientKey == null) ? "" : clientKey;
        this.duration = duration;
        if (extra != null) {
            this.extra = extra;
        }
        if (sources != null) {
            this.sources = sources;
        }
    }

    protected SongBase() {
        // All nulls and 0 yield empty strings, empty collections and duration 0.
        this(null, null, null, null, null, 0, null, null);
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SongBase))
            return false;

        SongBase songBase = (SongBase) o;

        // The int is compared first; each object field is then compared null-safely, with two
        // nulls counting as equal.
        if (duration != songBase.duration)
            return false;
        if (clientKey != null ? !clientKey.equals(songBase.clientKey) : songBase.clientKey != null)
            return false;
        if (clientSource != null ? !clientSource.equals(songBase.clientSource)
                : songBase.clientSource != null)
            return false;
        if (extra != null ? !extra.equals(songBase.extra) : songBase.extra != null)
            return false;
        if (name != null ? !name.equals(songBase.name) : songBase.name != null)
            return false;
        if (sources != null ? !sources.equals(songBase.sources) : songBase.sources != null)
            return false;
        if (uri != null ? !uri.equals(songBase.uri) : songBase.uri != null)
            return false;
        if (urls != null ? !urls.equals(songBase.urls) : songBase.urls != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Folds the same eight fields equals compares, multiplying by 31 at each step, so equal
        // bases give equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (urls != null ? urls.hashCode() : 0);
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        result = 31 * result + (clientSource != null ? clientSource.hashCode() : 0);
        result = 31 * result + (clientKey != null ? clientKey.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + (extra != null ? extra.hashCode() : 0);
        result = 31 * result + (sources != null ? sources.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // Counts go before entries so the reader knows how many pairs to read; a base with 2 urls
        // writes 2, then key, value, key, value.
        dest.writeInt(this.urls.size());
        for (String key : this.urls.keySet()) {
            String value = this.urls.get(key);
            dest.writeString(key);
            dest.writeString(value);
        }
        dest.writeString(this.uri);
        dest.writeString(this.clientSource);
        dest.writeString(this.clientKey);
        dest.writeInt(this.duration);
        dest.writeInt(this.extra.size());
        for (String key : this.extra.keySet()) {
            String value = this.extra.get(key);
            dest.writeString(key);
            dest.writeString(value);
        }
        dest.writeInt(this.sources.size());
        // Sources are written last and one after another, each by its own writeToParcel.
        for (int i = 0; i < this.sources.size(); i++) {
            this.sources.get(i).writeToParcel(dest, flags);
        }
    }
}
