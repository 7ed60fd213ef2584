/*
 * A user profile record that Android can pass between components in a Parcel, with derived flags
 * and URLs. writeToParcel writes every constructor field in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in the same order, so adding or moving a
 * field means changing both together. Nullable values and nested objects are preceded by an int
 * flag, 1 when present and 0 when absent, which the reader checks before reading the value.
 * Visibility checks compare openType with the string constants, and binding checks combine type
 * with the matching contact field.
 */
package com.brarofen.model

import android.os.Parcel
import android.os.Parcelable
import com.brarofen.account.AccountManager

/**
 * Every parameter has a default, so callers may pass only some fields; the var fields such as
 * avatar, token and membership can be changed in place after construction.
 */
data class User(
    val uid: Long = 0,
    val type: Int = 0,
    val userName: String? = null,
    var avatar: String? = null,
    val name: String = "",
    val desc: String? = null,
    val intro: String? = null,
    val openid: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val updatedTimestamp: Long = 0,
    val likeCount: Int = 0,
    val markCount: Int = 0,
    val openCount: Int = 0,
    val totalReadWord: Int = 0,
    val totalMarkWord: Int = 0,
    val hasProfilePermission: Boolean? = null,
    var isFollowed: Boolean = true,
    var followeeCount: Int = 0,
    val followerCount: Int = 0,
    val subscribedNumber: Int = 0,
    val openType: String = USER_TYPE_PRIVATE,
    var hasUnread: Boolean = false,
    val relation: String? = null,
    val identity: String? = null,
    val memberNo: String? = null,
    var token: String? = null,
    var hasPermission: Boolean = false,
    var membership: Membership? = null,
    var isVip: Boolean = false,
    var vipExpiredTime: Long = 0,
    val extra: UserForm? = null,
    val organizations: List<Organization> = listOf(),
    var organization: Organization? = null,
    var likeIndex: Double? = null,
    var userProfileKey: UserProfileKey? = null,
    var points: Int? = 10
) : Parcelable {
    /**
     * False for both a null and an empty avatar string.
     */
    val hasAvatar: Boolean
        get() = !avatar.isNullOrEmpty()

    /**
     * Compares only the listed profile fields, unlike the data-class equals, which covers every
     * constructor field; differences in token, membership or the like/mark counts still count as
     * the same, and a null argument gives false.
     */
    fun isSame(user: User?): Boolean {
        if (user == null) return false
        return uid == user.uid &&
            type == user.type &&
            name == user.name &&
            desc == user.desc &&
            avatar == user.avatar &&
            openid == user.openid &&
            phone == user.phone &&
            openType == user.openType &&
            email == user.email &&
            followerCount == user.followerCount &&
            followeeCount == user.followeeCount &&
            subscribedNumber == user.subscribedNumber
    }

    /**
     * Reads the current uid from AccountManager on each access, so the result follows whichever
     * account is signed in at that moment.
     */
    val isSelf: Boolean
        get() = this.uid == AccountManager.instance.currentUid()

    val isPublic: Boolean
        get() = this.openType == USER_TYPE_PUBLIC

    val isProtected: Boolean
        get() = this.openType == USER_TYPE_PROTECTED

    val isPrivate: Boolean
        get() = this.openType == USER_TYPE_PRIVATE

    // Reads the fields in the order written by writeToParcel
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) Membership.CREATOR.createFromParcel(parcel) as Membership else null,
        parcel.readInt() != 0,
        parcel.readLong(),
        if (parcel.readInt() != 0) UserForm.CREATOR.createFromParcel(parcel) else null,
        mutableListOf<Organization>().apply {
            // The count written first decides how many Organizations are read; a count of 0 yields
            // an empty list.
            repeat(parcel.readInt()) { this.add(Organization.CREATOR.createFromParcel(parcel)) }
        },
        if (parcel.readInt() != 0) Organization.CREATOR.createFromParcel(parcel) else null,
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        if (parcel.readInt() != 0) UserProfileKey.CREATOR.createFromParcel(parcel) as UserProfileKey else null,
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    /**
     * The uid is prefixed with "O", so uid 42 gives "O42".
     */
    val listId: String
        get() = "O$uid"

    /**
     * A uid of 0, the default, marks a user that was never filled in.
     */
    val isValid: Boolean
        get() = uid != 0L

    val rssUrl: String?
        get() {
            // Only public profiles get a feed URL; protected and private ones get null.
            return if (isPublic) {
                "https://reader.example/users/$uid/feed/"
            } else {
                null
            }
        }

    /**
     * Falls back to the uid only when userName is null, so a null userName with uid 7 gives
     * ".../users/7", while an empty userName is used as it is.
     */
    val userProfileUrl: String
        get() = "https://reader.example/users/${userName ?: uid.toString()}"

    val userPosterUrl: String
        get() {
            val baseUrl = "http://api.reader.example/image2/share/app/user2/$uid/s"
            // The user's own poster URL gets one extra path segment that other users' URLs lack.
            return if (isSelf) "$baseUrl/ticket__1" else baseUrl
        }

    /**
     * True if the account was created by phone or a phone value is stored; a device-type user with
     * a non-empty phone still counts as bound.
     */
    val isBindingPhone: Boolean
        get() = type == USER_TYPE_PHONE || !phone.isNullOrEmpty()

    val isBindingWechat: Boolean
        get() = type == USER_TYPE_WECHAT || !openid.isNullOrEmpty()

    val isBindingAppleID: Boolean
        get() = type == USER_TYPE_APPLE || !email.isNullOrEmpty()

    val isSubscribed: Boolean
        get() {
            // Any relation other than "none" counts as subscribed, and that includes a null
            // relation.
            return this.relation != "none"
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(uid)
        parcel.writeInt(type)
        parcel.writeString(userName)
        parcel.writeString(avatar)
        parcel.writeString(name)
        parcel.writeString(desc)
        parcel.writeString(intro)
        parcel.writeString(openid)
        parcel.writeString(phone)
        parcel.writeString(email)
        parcel.writeLong(updatedTimestamp)
        parcel.writeInt(likeCount)
        parcel.writeInt(markCount)
        parcel.writeInt(openCount)
        parcel.writeInt(totalReadWord)
        parcel.writeInt(totalMarkWord)
        // Keeps three states: flag 0 means null, otherwise flag 1 is followed by 0 or 1 for the
        // value, which the constructor reads back in that order.
        if (hasProfilePermission != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (hasProfilePermission) 1 else 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(if (isFollowed) 1 else 0)
        parcel.writeInt(followeeCount)
        parcel.writeInt(followerCount)
        parcel.writeInt(subscribedNumber)
        parcel.writeString(openType)
        parcel.writeInt(if (hasUnread) 1 else 0)
        parcel.writeString(relation)
        parcel.writeString(identity)
        parcel.writeString(memberNo)
        parcel.writeString(token)
        parcel.writeInt(if (hasPermission) 1 else 0)
        if (membership != null) {
            parcel.writeInt(1)
            // The nested object writes its own fields inline right after the flag, and the
            // constructor calls Membership.CREATOR at that same position.
            membership!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeInt(if (isVip) 1 else 0)
        parcel.writeLong(vipExpiredTime)
        if (extra != null) {
            parcel.writeInt(1)
            extra.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // The size goes first so the reader knows how many items follow, and the list order is
        // kept.
        parcel.writeInt(organizations.size)
        for (item in organizations) {
            item.writeToParcel(parcel, 0)
        }
        if (organization != null) {
            parcel.writeInt(1)
            organization!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // The flag keeps null apart from 0.0 on the reading side.
        if (likeIndex != null) {
            parcel.writeInt(1)
            parcel.writeDouble(likeIndex!!)
        } else {
            parcel.writeInt(0)
        }

        if (userProfileKey != null) {
            parcel.writeInt(1)
            userProfileKey!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // A null points value comes back as null, not as the default of 10.
        if (points != null) {
            parcel.writeInt(1)
            parcel.writeInt(points!!)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Zero tells Android that no special objects such as file descriptors are in the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val USER_TYPE_PRIVATE = "private"
        const val USER_TYPE_PROTECTED = "protected"
        const val USER_TYPE_PUBLIC = "public"

        /**
         * Sign-in types stored in type; the binding checks compare against the phone, WeChat and
         * Apple values, and 0 is also the default.
         */
        const val USER_TYPE_DEVICE = 0
        const val USER_TYPE_PHONE = 1
        const val USER_TYPE_WECHAT = 2
        const val USER_TYPE_APPLE = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            override fun createFromParcel(parcel: Parcel): User {
                return User(parcel)
            }

            // Gives an array of the requested size filled with nulls, for the framework to fill
            // in.
            override fun newArray(size: Int): Array<User?> {
                return arrayOfNulls(size)
            }
        }
    }
}
