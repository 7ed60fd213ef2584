package com.brarofen.page.account

import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountResponse
import com.brarofen.api.ApiResult
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import okhttp3.Request

/** Data a test makes: the stand-in server knows phone with code, and a session of it (its account, as the phone sign-in saves it). */
fun ReaderServer.sessionOf(phone: String, code: String): AccountInfo {
    newFile("accounts.properties").writeText("$phone=$code\n")
    val answer = OnlineApiConfig.client.newCall(Request.Builder()
        .url("https://api.reader.example/v1/account.auth?phone=$phone&verify=$code").build()).execute().body!!.string()
    val account = ApiResult.jsonParser.fromJson(answer, AccountResponse::class.java)
    return AccountInfo(account.token, account.user)
}
