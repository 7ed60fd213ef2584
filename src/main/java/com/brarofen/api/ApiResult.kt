package com.brarofen.api

import okhttp3.Response

/**
 * The answer of an API call: ok, or the error; typed answers extend it with their fields, and a
 * call parsed for a payload type holds it in data.
 */
open class ApiResult {
    var ok: Boolean = false
    var error: ErrorInfo? = null
    var data: Any? = null

    companion object {
        @JvmField
        val jsonParser = ApiJsonParser()

        fun error(error: ErrorInfo): ApiResult = ApiResult().apply {
            ok = false
            this.error = error
        }

        inline fun <reified T : ApiResult> fromResponse(response: Response): ApiResult =
            if (!response.isSuccessful) {
                error(ErrorInfo("request_error", "网络错误"))
            } else {
                jsonParser.fromJson(response.body?.string(), T::class.java)
            }
    }
}
