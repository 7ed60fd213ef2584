package com.brarofen.api

/**
 * The newest version of the app the server offers.
 */
class CheckUpgradeResponse : ApiResult() {
    var versionCode: Int = 0
    var versionName: String? = null
    var downloadUrl: String = ""
}
