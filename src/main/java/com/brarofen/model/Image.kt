/*
 * An article image's URL and size, carried through a Parcel in the order url, width, height.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An image of an article.
 */
data class Image(
    val url: String? = null,
    val width: Int = 0,
    val height: Int = 0
) : Parcelable {
    /**
     * Reads in writeToParcel's order; url may come back null, as it was written.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Image> {
            override fun createFromParcel(parcel: Parcel): Image = Image(parcel)

            override fun newArray(size: Int): Array<Image?> = arrayOfNulls(size)
        }
    }
}
