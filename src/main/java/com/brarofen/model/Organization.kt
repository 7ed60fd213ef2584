/*
 * An organization's id and name, carried through a Parcel as a long followed by a string that may
 * be null.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An organization a user belongs to.
 */
data class Organization(
    val id: Long = 0,
    val name: String? = null
) : Parcelable {
    /**
     * Reads id before name, the order writeToParcel uses; a Parcel keeps no field names, so any
     * mismatch shifts the bytes read.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Organization> {
            override fun createFromParcel(parcel: Parcel): Organization = Organization(parcel)

            override fun newArray(size: Int): Array<Organization?> = arrayOfNulls(size)
        }
    }
}
