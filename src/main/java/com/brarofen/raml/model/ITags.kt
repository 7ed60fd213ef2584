/*
 * Names of the inline tags RAML text uses, each constant equal to its own name, for matching tag
 * strings.
 */
package com.brarofen.raml.model

/**
 * The inline tags of RAML text.
 */
interface ITags {
    companion object {
        const val a = "a"
        const val em = "em"
        const val i = "i"
        const val strong = "strong"
        const val b = "b"
        const val u = "u"
        const val img = "img"
        const val sub = "sub"
        const val sup = "sup"
    }
}
