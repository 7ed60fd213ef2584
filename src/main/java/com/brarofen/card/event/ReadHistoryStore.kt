package com.brarofen.card.event

/**
 * The articles the user has read: known at once in memory, sent to `/v2/user.readHistory.set`.
 */
class ReadHistoryStore private constructor() : FlagStore("/v2/user.readHistory.set", "read") {
    companion object {
        val instance: ReadHistoryStore by lazy { ReadHistoryStore() }
    }
}
