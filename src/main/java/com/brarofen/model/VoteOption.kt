/*
 * One vote answer with its count and voters, carried through a Parcel as id, content, count, and
 * then the voter list written as its size followed by each User.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One answer of a vote topic and the users who chose it.
 */
data class VoteOption(
    val id: Long = 0,
    val content: String = "",
    var participantNumber: Int = 0,
    val participantUsers: MutableList<User> = mutableListOf()
) : Parcelable {
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt(),
        mutableListOf<User>().apply {
            // Reads the size that writeToParcel put before the users, then builds that many Users
            // from the same parcel through User.CREATOR. A size of 0 gives an empty list.
            repeat(parcel.readInt()) { add(User.CREATOR.createFromParcel(parcel)) }
        }
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(content)
        parcel.writeInt(participantNumber)
        // The size goes first so the reader knows how many users follow. participantNumber is
        // written on its own and is not derived from this list.
        parcel.writeInt(participantUsers.size)
        participantUsers.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VoteOption> {
            override fun createFromParcel(parcel: Parcel): VoteOption = VoteOption(parcel)

            override fun newArray(size: Int): Array<VoteOption?> = arrayOfNulls(size)
        }
    }
}
