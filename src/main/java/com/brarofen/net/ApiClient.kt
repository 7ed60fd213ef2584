package com.brarofen.net

import com.brarofen.api.ApiResult
import com.brarofen.api.Caller
import com.brarofen.api.ErrorInfo

/**
 * The reader's user calls. The tree names no endpoint that follows a user, so follow asks the
 * server nothing and answers its caller at once with a failure (the follow state stays as it was).
 */
class ApiClient private constructor() {
    fun follow(uid: Long, follow: Boolean, caller: Caller, extra: Any?) {
        caller.callback?.invoke(ApiResult.error(ErrorInfo("unsupported", "暂不支持关注")))
    }

    companion object {
        val instance: ApiClient by lazy { ApiClient() }
    }
}
