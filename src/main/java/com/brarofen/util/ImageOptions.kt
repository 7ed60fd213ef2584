package com.brarofen.util

/**
 * How an image is shown: cropped to a circle, or with rounded corners.
 */
class ImageOptions(val circle: Boolean, val rounded: Boolean) {
    class Builder {
        var circle = false
        var rounded = false

        fun build() = ImageOptions(circle, rounded)
    }
}
