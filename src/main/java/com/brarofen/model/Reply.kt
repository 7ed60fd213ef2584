/*
 * A reply's id and text, carried through a Parcel as a long followed by a string that may be null.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A reply to a note.
 */
data class Reply(
    val id: Long = 0,
    val content: String? = null
) : Parcelable {
    /**
     * Must read in writeToParcel's order, id then content, since a Parcel keeps no field names.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Reply> {
            override fun createFromParcel(parcel: Parcel): Reply = Reply(parcel)

            override fun newArray(size: Int): Array<Reply?> = arrayOfNulls(size)
        }
    }
}
