/*
 * Lists a user's subscriptions, using the same uid extra key and title extra as UserActivity.
 */
package com.brarofen.page.user

import android.content.Context
import android.content.Intent
import com.brarofen.page.base.EventsPageActivity
import org.jetbrains.anko.intentFor

/**
 * The lists a user subscribes to: the events of /v2/user.subscriptions.events.
 */
class UserSubscriptionsActivity : EventsPageActivity() {
    override val path = "/v2/user.subscriptions.events"

    /**
     * A missing uid reads as 0. A null name leaves the toolbar showing the activity's own title.
     */
    override fun pathParams() = mapOf("uid" to intent.getLongExtra(UserActivity.EXTRA_UID, 0).toString())

    companion object {
        fun createIntent(context: Context, uid: Long, name: String?): Intent =
            context.intentFor<UserSubscriptionsActivity>(UserActivity.EXTRA_UID to uid, EXTRA_TITLE to name)
    }
}
