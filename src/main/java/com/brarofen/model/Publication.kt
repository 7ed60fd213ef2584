package com.brarofen.model

/**
 * The reader's publication and its settings.
 */
data class Publication(val id: Int = 0, val icon: String? = null, val config: Config? = null) {
    data class Config(val profileVersion: Int = 0)
}
