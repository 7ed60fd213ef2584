/*
 * Holds the session token and user of the signed-in account, and derives its login and binding
 * checks from them. It writes itself to a Parcel as the token, then a 1 or 0 for whether a user
 * follows, then the user's own parcel form. createFromParcel reads them back in the same order, so
 * the two must change together.
 */
package com.brarofen.account

import android.os.Parcel
import android.os.Parcelable
import com.brarofen.model.Membership
import com.brarofen.model.User

/**
 * The signed-in account: its session token and its user.
 */
data class AccountInfo(
    val token: String? = null,
    val user: User? = null
) : Parcelable {

    val membership: Membership?
        get() = user?.membership

    fun isLogin(): Boolean = !token.isNullOrEmpty()

    fun isBindingPhone(): Boolean = user?.isBindingPhone == true

    fun isBindingWechat(): Boolean = user?.isBindingWechat == true

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        // The marker lets createFromParcel know whether a user parcel follows, since a null user
        // writes nothing after it.
        parcel.writeInt(if (user != null) 1 else 0)
        user?.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AccountInfo> {
            override fun createFromParcel(parcel: Parcel): AccountInfo = AccountInfo(
                parcel.readString(),
                if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) else null
            )

            override fun newArray(size: Int): Array<AccountInfo?> = arrayOfNulls(size)
        }
    }
}
