/*
 * A profile's badge text, carried through a Parcel as its one string, which may be null.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Extra facts shown on a user's profile.
 */
data class UserForm(
    val badge: String? = null
) : Parcelable {
    /**
     * Reads the single string writeToParcel writes. A field added to one side must be added to the
     * other in the same place.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(badge)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserForm> {
            override fun createFromParcel(parcel: Parcel): UserForm = UserForm(parcel)

            override fun newArray(size: Int): Array<UserForm?> = arrayOfNulls(size)
        }
    }
}
