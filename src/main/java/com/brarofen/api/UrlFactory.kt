/*
 * Turns an ApiRequest into a URL string. A request's own url is returned as is; otherwise an https
 * URL is built from the host root, the path and the merged query parameters. allParams builds
 * those parameters in layers: shared defaults computed once and cached on ApiRequest.commonParams,
 * then the account token unless the request is anonymous, then the request's own params, but only
 * for GET.
 */
package com.brarofen.api

import com.brarofen.account.AccountManager
import com.brarofen.ripple.RippleApplication

import okhttp3.HttpUrl

fun ApiRequest.buildUrl(): String = this.url ?: HttpUrl.Builder().apply {
    scheme("https")
    host(this@buildUrl.host.root)
    // A leading slash would otherwise turn into an empty path segment.
    addPathSegments(path.takeIf { it[0] != '/' } ?: path.substring(1))
    allParams().forEach {
        addQueryParameter(it.key, it.value)
    }
}.build().toString()

/**
 * Gives Java callers a distinct static name for the non-extension form.
 */
@JvmName("buildUrlOf")
fun buildUrl(request: ApiRequest): String = request.buildUrl()

fun ApiRequest.allParams(): Map<String, String> = mutableMapOf<String, String>().apply {
    // Only the first call collects the defaults; later calls reuse the cached map.
    if (ApiRequest.commonParams == null) {
        val defaults = mutableMapOf<String, String>()
        defaults["platform"] = "life_android"
        defaults["app_id"] = "YOUR_WECHAT_APP_ID"
        val app = RippleApplication.getInstance()
        try {
            val pkg = app.packageManager.getPackageInfo(app.packageName, 0)
            defaults["vc"] = pkg.versionCode.toString()
            defaults["v"] = pkg.versionName
        } catch (e: Exception) {
            // Version info is optional; keep whatever was collected so far.
        }
        ApiRequest.commonParams = defaults
    }
    putAll(ApiRequest.commonParams.orEmpty())
    // The token is put after the common params, so it replaces any "token" key they hold.
    AccountManager.instance.account.value?.token?.let { token ->
        if (this@allParams.isAnonymous().not()) {
            this["token"] = token
        }
    }
    // For methods other than GET, the request's params are left out of the query string.
    this@allParams.params.orEmpty().takeIf { this@allParams.method == Method.GET }?.let {
        putAll(it)
    }
}

private val config = OnlineApiConfig

val Host.root: String
    get() = config.hostRoot(this)
