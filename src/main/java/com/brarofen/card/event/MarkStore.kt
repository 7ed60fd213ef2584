package com.brarofen.card.event

/**
 * The articles the user marked: known at once in memory, sent to `/v2/user.mark.set`.
 */
class MarkStore private constructor() : FlagStore("/v2/user.mark.set", "mark") {
    fun isMarked(docId: Long?): Boolean = docId != null && get(docId)

    companion object {
        val instance: MarkStore by lazy { MarkStore() }
    }
}
