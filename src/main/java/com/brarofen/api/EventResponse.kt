/*
 * An API answer carrying one event; stays null when the key is absent.
 */
package com.brarofen.api

import com.brarofen.model.Event

class EventResponse : ApiResult() {
    var event: Event? = null
}
