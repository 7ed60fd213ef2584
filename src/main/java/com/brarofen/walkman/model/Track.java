/*
 * Holds one playable track: a local flag, URI, provider, duration, source type, origin URI and two
 * error extra strings, passed around by Java serialization or as an Android Parcel. writeToParcel
 * and the private parcel constructor must keep the same field order, because a Parcel is read back
 * by position, and CREATOR builds instances through that constructor. The public constructor turns
 * null strings into empty ones and leaves the error extras unset.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Track
    implements Serializable, Parcelable
{

    private Track(Parcel parcel)
    {
        boolean isLocal;
        // The flag travels as an int: 0 reads back as false and any other value as true.
        if (parcel.readInt() == 0)
            isLocal = false;
        else
            isLocal = true;
        local = isLocal;
        uri = parcel.readString();
        provider = parcel.readString();
        duration = parcel.readInt();
        sourceType = SongSourceType.CREATOR.createFromParcel(parcel);
        originUri = parcel.readString();
        errorExtra1 = parcel.readString();
        errorExtra2 = parcel.readString();
    }

    public Track()
    {
        // Defaults: not local, empty URI, provider and origin URI, zero duration and MEDIA type.
        this(false, null, null, 0, SongSourceType.MEDIA, null);
    }

    public Track(boolean local, String uri, String provider, int duration, SongSourceType sourceType, String originUri)
    {
        this.local = local;
        String value;
        if (uri == null)
            value = "";
        else
            value = uri;
        this.uri = value;
        if (provider == null)
            value = "";
        else
            value = provider;
        this.provider = value;
        this.duration = duration;
        this.sourceType = sourceType;
        if (originUri == null)
            value = "";
        else
            value = originUri;
        this.originUri = value;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        int localValue;
        // True is written as 1 and false as 0, the pair the parcel constructor decodes.
        if (!local)
            localValue = 0;
        else
            localValue = 1;
        parcel.writeInt(localValue);
        parcel.writeString(uri);
        parcel.writeString(provider);
        parcel.writeInt(duration);
        // The source type writes itself between duration and origin URI, which is where the parcel
        // constructor reads it with SongSourceType.CREATOR.
        sourceType.writeToParcel(parcel, flags);
        parcel.writeString(originUri);
        parcel.writeString(errorExtra1);
        parcel.writeString(errorExtra2);
    }

    private static final long serialVersionUID = 7828497778308091509L;
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
      @Override
      public Track createFromParcel(Parcel parcel) {
        return new Track(parcel);
      }

      @Override
      public Track[] newArray(int size) {
        return new Track[size];
      }
    };
    public long currSongReadyCost;
    public int duration;
    public String errorExtra1;
    public String errorExtra2;
    @Deprecated
    public boolean local;
    public String originUri;
    public String provider;
    public SongSourceType sourceType;
    public String uri;

}
