package com.brarofen.util

import android.widget.ImageView
import com.brarofen.account.AccountInfo

/** Shows the avatar of the account's user. */
fun ImageView.bindAvatar(accountInfo: AccountInfo) = loadImage(accountInfo.user?.avatar)
