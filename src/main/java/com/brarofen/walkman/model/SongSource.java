/*
 * Describes where a song comes from: a source type plus origin URI, URI, a parameter list and a
 * provider, carried by Java serialization or as an Android Parcel. The parcel constructor reads
 * fields back in the exact order writeToParcel writes them, with the params list preceded by its
 * size, and CREATOR builds instances through it.
 */
package com.brarofen.walkman.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SongSource
    implements Serializable, Parcelable
{

    public SongSource()
    {
        // Defaults to the MEDIA source type with empty strings and an empty parameter list.
        this(SongSourceType.MEDIA, null, null, null, null);
    }

    private SongSource(Parcel parcel)
    {
        type = SongSourceType.CREATOR.createFromParcel(parcel);
        originUri = parcel.readString();
        uri = parcel.readString();
        params = new ArrayList<String>();
        // The count written ahead of the strings says how many to read back, so a list of two
        // gives count 2 and then two readString calls.
        int count = parcel.readInt();
        for (int j = 0; j < count; j++)
            params.add(parcel.readString());

        provider = parcel.readString();
    }

    public SongSource(SongSourceType sourceType, String originUri, String uri, List<String> params, String provider)
    {
        // Starts with a fresh list so params is never null; a non-null argument replaces it and is
        // kept as the caller's own list, not a copy.
        this.params = new ArrayList<String>();
        String value;
        if (originUri == null)
            value = "";
        else
            value = originUri;
        this.originUri = value;
        if (uri == null)
            value = "";
        else
            value = uri;
        this.uri = value;
        type = sourceType;
        if (params != null)
            this.params = params;
        if (provider == null)
            provider = "";
        this.provider = provider;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        type.writeToParcel(parcel, i);
        parcel.writeString(originUri);
        parcel.writeString(uri);
        parcel.writeInt(params.size());
        // The parameter i is first passed on as flags to the type, then reused as the loop index
        // over params.
        for (i = 0; i < params.size(); i++)
            parcel.writeString(params.get(i));

        parcel.writeString(provider);
    }

    private static final long serialVersionUID = -9208196512936635873L;
    public static final Parcelable.Creator<SongSource> CREATOR = new Parcelable.Creator<SongSource>() {
      @Override
      public SongSource createFromParcel(Parcel parcel) {
        return new SongSource(parcel);
      }

      @Override
      public SongSource[] newArray(int size) {
        return new SongSource[size];
      }
    };
    public String audioUriInPage;
    public List<String> params;
    public String provider;
    public String originUri;
    public String uri;
    public SongSourceType type;

}
