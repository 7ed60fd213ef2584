package com.brarofen.raml.model

/**
 * The kind of line a RAML text is: headings, big text or an aside.
 */
enum class TextlineType {
    h1, h2, h3, big, aside
}
