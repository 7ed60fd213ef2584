/*
 * Opens a user's profile events, keyed by the uid extra. createIntent also passes the name, which
 * becomes the page title.
 */
package com.brarofen.page.user

import android.content.Context
import android.content.Intent
import com.brarofen.page.base.EventsPageActivity
import org.jetbrains.anko.intentFor

/**
 * A user's page: the events of /v2/user.profile.events (the user's meta, subscriptions, marks...).
 */
class UserActivity : EventsPageActivity() {
    override val path = "/v2/user.profile.events"

    /**
     * A missing uid extra reads as 0 and is sent as "0".
     */
    override fun pathParams() = mapOf("uid" to intent.getLongExtra(EXTRA_UID, 0).toString())

    companion object {
        const val EXTRA_UID = "uid"

        fun createIntent(context: Context, uid: Long, name: String?): Intent =
            context.intentFor<UserActivity>(EXTRA_UID to uid, EXTRA_TITLE to name)
    }
}
