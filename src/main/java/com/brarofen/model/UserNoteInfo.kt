package com.brarofen.model

/**
 * What an event tells of a user as a note taker.
 */
data class UserNoteInfo(
    val user: User? = null,
    val starListsInfo: List<ListInfo>? = null
)
