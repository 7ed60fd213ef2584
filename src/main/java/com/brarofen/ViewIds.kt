package com.brarofen

/**
 * The ids of the views the reader's screens and cards look up: R.id under the name they use.
 */
typealias ViewIds = R.id
