/*
 * The ticket of a shared profile, carried through a Parcel as one string that may be null.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The key that opens a user's shared profile.
 */
data class UserProfileKey(
    val ticket: String? = null
) : Parcelable {
    /**
     * Reads back the one string writeToParcel writes; a null ticket comes back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ticket)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserProfileKey> {
            override fun createFromParcel(parcel: Parcel): UserProfileKey = UserProfileKey(parcel)

            override fun newArray(size: Int): Array<UserProfileKey?> = arrayOfNulls(size)
        }
    }
}
