/*
 * A Parcelable data class for an audio url and its duration. The Parcel constructor reads url and
 * then duration, in the order writeToParcel writes them; swapping the order on either side
 * corrupts both values.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The audio of an article; duration in seconds.
 */
data class Audio(
    val url: String? = null,
    val duration: Float = 0f
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeFloat(duration)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Audio> {
            override fun createFromParcel(parcel: Parcel): Audio = Audio(parcel)

            override fun newArray(size: Int): Array<Audio?> = arrayOfNulls(size)
        }
    }
}
