package com.brarofen.page.account

/**
 * The steps of the login and unlock flows (BaseLoginActivity). UnlockActivity matches them by
 * ordinal: 4 is UNLOCK, 7 is ADD_INVITER.
 */
enum class LoginStep {
    LOGIN_WECHAT, LOGIN_PHONE, BIND_WECHAT, REGISTER_PAGE, UNLOCK, LOCK, MEMBERSHIP, ADD_INVITER,
    LOGIN_PROVISION, MIGRATED
}
