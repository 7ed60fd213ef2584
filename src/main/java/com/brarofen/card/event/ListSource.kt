package com.brarofen.card.event

/** The list an event was marked from (sent with the mark as `list_id`). */
class ListSource(val listId: String?)
