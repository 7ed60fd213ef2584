/*
 * A user's membership, carried through a Parcel as six ints in field order: the three flags as 1
 * or 0, then days left, current feeds and the feed maximum.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A user's membership: its level, days left and feed quota.
 */
data class Membership(
    val isPro: Boolean = false,
    val isProPlus: Boolean = false,
    val isExpired: Boolean = false,
    val leftDays: Int = 0,
    val currentFeedsNumber: Int = 0,
    val maxProFeedsNumber: Int = 0
) : Parcelable {
    /**
     * Any nonzero int reads as true, which matches the 1 or 0 that writeToParcel writes. Moving
     * one field on either side shifts every field after it.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Each flag goes out as an int, 1 for true and 0 for false, in the order the private
     * constructor reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isPro) 1 else 0)
        parcel.writeInt(if (isProPlus) 1 else 0)
        parcel.writeInt(if (isExpired) 1 else 0)
        parcel.writeInt(leftDays)
        parcel.writeInt(currentFeedsNumber)
        parcel.writeInt(maxProFeedsNumber)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Membership> {
            override fun createFromParcel(parcel: Parcel): Membership = Membership(parcel)

            override fun newArray(size: Int): Array<Membership?> = arrayOfNulls(size)
        }
    }
}
