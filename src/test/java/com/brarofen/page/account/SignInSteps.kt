package com.brarofen.page.account

import com.brarofen.account.AccountInfo
import com.brarofen.account.AccountResponse
import com.brarofen.api.ApiResult
import com.brarofen.api.OnlineApiConfig
import com.brarofen.api.ReaderServer
import android.os.Looper
import android.widget.LinearLayout
import com.brarofen.R
import com.brarofen.api.ReaderServer.Companion.waitFor
import com.google.android.material.chip.ChipGroup
import okhttp3.Request
import org.robolectric.Shadows.shadowOf

/** Data a test makes: the stand-in server knows phone with code, and a session of it (its account, as the phone sign-in saves it). */
fun ReaderServer.sessionOf(phone: String, code: String): AccountInfo {
    newFile("accounts.properties").writeText("$phone=$code\n")
    val answer = OnlineApiConfig.client.newCall(Request.Builder()
        .url("https://api.reader.example/v1/account.auth?phone=$phone&verify=$code").build()).execute().body!!.string()
    val account = ApiResult.jsonParser.fromJson(answer, AccountResponse::class.java)
    return AccountInfo(account.token, account.user)
}

/** The onboarding's topics: lists 3 and 4, and user 5. */
fun ReaderServer.onboardingOfTwoListsAndAUser() = answer("user.onboard.events", """{"ok":true,"data":[
    {"type":"section","section":{"events":[{"type":"list","list_info":{"id":3,"name":"设计"}},{"type":"list","list_info":{"id":4,"name":"科技"}}]}},
    {"type":"section","section":{"events":[{"type":"user","user":{"uid":5,"name":"读者"}}]}}]}""")

/** Past the onboarding's intro, its two lists and its user picked, then 下一步. */
fun OnboardActivity.pickTwoListsAndAUser() {
    val lists = findViewById<LinearLayout>(R.id.lists)
    val next = findViewById<android.widget.Button>(R.id.login)
    next.performClick()
    waitFor { lists.childCount == 2 && lists.getChildAt(0) is ChipGroup }
    (lists.getChildAt(0) as ChipGroup).apply { getChildAt(0).performClick(); getChildAt(1).performClick() }
    lists.getChildAt(1).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    next.performClick()
}
