package com.brarofen.model

/**
 * One item of a feed or page, shown by the card its type (and style) names.
 */
data class Event(
    val type: String = "",
    var style: String? = null,
    val layout: String? = null,
    var isSelected: Boolean = false,
    val id: String? = null,
    val docId: Long? = null,
    val timestamp: Long = 0,
    val isDay: Boolean = false,
    val isHidden: Boolean = false,
    val needPay: Boolean = false,
    val totalRemarks: Int = 0,
    var markCount: Int = 0,
    var isMarked: Boolean = false,
    var isRead: Boolean = false,
    val totalOpens: Int = 0,
    val unfinishNumber: Int = 0,
    val normalText: String? = null,
    val text: Text? = null,
    val article: Article? = null,
    val note: Note? = null,
    val notes: List<Note>? = null,
    val topic: Topic? = null,
    val user: User? = null,
    val userNoteInfo: UserNoteInfo? = null,
    val listInfo: ListInfo? = null,
    val originalListInfo: ListInfo? = null,
    val contextListInfo: ListInfo? = null,
    val section: Section? = null,
    var cardConfig: CardConfig? = null,
    val filter: Filter? = null,
    val users: List<User>? = null,
    val jumbotron: Jumbotron? = null
) : Renderable
