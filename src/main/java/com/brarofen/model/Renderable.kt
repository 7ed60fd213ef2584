package com.brarofen.model

/**
 * Something the article page shows as a row: an Event or a RAML element.
 */
interface Renderable
