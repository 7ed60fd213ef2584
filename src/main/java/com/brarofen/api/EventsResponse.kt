/*
 * An API answer carrying a list of events; null when the key is absent.
 */
package com.brarofen.api

import com.brarofen.model.Event

class EventsResponse : ApiResult() {
    var events: List<Event>? = null
}
