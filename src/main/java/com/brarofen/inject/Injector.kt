package com.brarofen.inject

import com.brarofen.account.WechatContext
import com.brarofen.page.account.PhoneLoginActivity

/** Hands screens what they are given rather than make: the phone sign-in its WeChat sign-in. */
class Injector private constructor() {
    fun inject(activity: PhoneLoginActivity) {
        activity.wechatContext = WechatContext(activity)
    }

    companion object {
        private val instance = Injector()

        @JvmStatic
        fun get(): Injector = instance
    }
}
