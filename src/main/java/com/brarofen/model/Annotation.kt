/*
 * A Parcelable data class for a note's text, its RAML and its media lists. writeToParcel and the
 * private Parcel constructor must keep the same field order (text, raml, images, videos), or
 * reading mixes the fields up.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * What a note says about its marks: text, in plain form or as RAML, and images or videos.
 */
data class Annotation(
    val text: String? = null,
    val raml: String? = null,
    val images: List<Image>? = null,
    val videos: List<Video>? = null
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(Image.CREATOR),
        parcel.createTypedArrayList(Video.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(raml)
        // A null list is written as a count of -1, so createTypedArrayList reads it back as null
        // rather than as an empty list.
        parcel.writeTypedList(images)
        parcel.writeTypedList(videos)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Annotation> {
            override fun createFromParcel(parcel: Parcel): Annotation = Annotation(parcel)

            override fun newArray(size: Int): Array<Annotation?> = arrayOfNulls(size)
        }
    }
}
