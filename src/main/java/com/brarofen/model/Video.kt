/*
 * A video's URL and cover image, carried through a Parcel as two strings, url first, each of which
 * may be null.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A video of an article or an annotation.
 */
data class Video(
    val url: String? = null,
    val cover: String? = null
) : Parcelable {
    /**
     * Reads url, then cover, the same order writeToParcel writes them.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(cover)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Video> {
            override fun createFromParcel(parcel: Parcel): Video = Video(parcel)

            override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
        }
    }
}
