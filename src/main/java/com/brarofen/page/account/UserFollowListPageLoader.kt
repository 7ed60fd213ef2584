package com.brarofen.page.account

import com.brarofen.paging.EventsPagedSource

/**
 * The users a user follows ("following") or who follow the user ("follower"), a page at a time:
 * /v2/user.follow.events with the user's uid and the type.
 */
object UserFollowListPageLoader {
    class Factory(userId: Long, pageType: String) :
        EventsPagedSource.Factory("/v2/user.follow.events", mapOf("uid" to userId.toString(), "type" to pageType), 20)
}
