/*
 * Holds one topic's data and passes it between Android components as a Parcelable. writeToParcel
 * writes the fields in a fixed order, and the private Parcel constructor reads them back in that
 * same order. Nested User and VoteOption lists are written as a count followed by each element.
 * Two computed properties give a display label for the type and whether the deadline has passed.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Data-class equals and hashCode include the var fields, so changing isJoined or a vote count
 * changes the hash of a Topic already stored in a hash-based collection.
 */
data class Topic(
    val id: Long,
    val type: Int, // 1: discuss, 2: vote, 3: choice
    val userId: Long = 0,
    val isAdmin: Boolean = false,
    val role: String = "",
    val title: String = "",
    val content: String = "",
    val cover: String = "",
    val createdTime: Long = 0,
    val deadline: Long = 0,
    var isJoined: Boolean = false,
    var participantNumber: Int = 0,
    val participantUsers: MutableList<User> = mutableListOf(),
    var isVoted: Boolean = false,
    var isNegative: Boolean = false,
    var isPositive: Boolean = false,
    var negative: String = "",
    var positive: String = "",
    var negativeNumber: Int = 0,
    var positiveNumber: Int = 0,
    var maxVoting: Int = 0,
    var isStretch: Boolean = false,
    val options: List<VoteOption> = emptyList(),
    val backgroundColor: String? = null,
    val textColor: String? = null
) : Parcelable {
    companion object {
        const val TYPE_DISCUSS = 1
        const val TYPE_VOTE = 2
        const val TYPE_CHOICE = 3

        @JvmField
        val CREATOR: Parcelable.Creator<Topic> = Creator()
    }

    class Creator : Parcelable.Creator<Topic> {
        override fun createFromParcel(parcel: Parcel): Topic = Topic(parcel)
        override fun newArray(size: Int): Array<Topic?> = arrayOfNulls(size)
    }

    /**
     * Each read must match writeToParcel in position and type, or every later field is misread.
     * The !! reads rely on the matching properties being non-null. backgroundColor and textColor
     * are nullable, so they are read without !!.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readInt() != 0,
        parcel.readInt(),
        mutableListOf<User>().apply {
            // Reads the count, then that many Users; a count of zero gives an empty list.
            repeat(parcel.readInt()) { add(User.CREATOR.createFromParcel(parcel)) }
        },
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        mutableListOf<VoteOption>().apply {
            repeat(parcel.readInt()) { add(VoteOption.CREATOR.createFromParcel(parcel)) }
        },
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(type)
        parcel.writeLong(userId)
        // Booleans are written as 1 or 0 and read back with != 0.
        parcel.writeInt(if (isAdmin) 1 else 0)
        parcel.writeString(role)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(cover)
        parcel.writeLong(createdTime)
        parcel.writeLong(deadline)
        parcel.writeInt(if (isJoined) 1 else 0)
        parcel.writeInt(participantNumber)
        // The size goes first so the constructor knows how many elements to read.
        parcel.writeInt(participantUsers.size)
        participantUsers.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(if (isVoted) 1 else 0)
        parcel.writeInt(if (isNegative) 1 else 0)
        parcel.writeInt(if (isPositive) 1 else 0)
        parcel.writeString(negative)
        parcel.writeString(positive)
        parcel.writeInt(negativeNumber)
        parcel.writeInt(positiveNumber)
        parcel.writeInt(maxVoting)
        parcel.writeInt(if (isStretch) 1 else 0)
        parcel.writeInt(options.size)
        options.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(backgroundColor)
        parcel.writeString(textColor)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    val typeText: String
        get() = when(type) {
            TYPE_DISCUSS -> "征集"
            TYPE_VOTE -> "投票"
            TYPE_CHOICE -> "表态"
            else -> "其它"
        }

    val isExpired: Boolean
        get() = deadline != 0L && deadline < System.currentTimeMillis()
}
