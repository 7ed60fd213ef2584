/*
 * An API answer with one publication; an empty one when the key is absent.
 */
package com.brarofen.api

import com.brarofen.model.Publication

class PublicationResponse : ApiResult() {
    var publication: Publication = Publication()
}
