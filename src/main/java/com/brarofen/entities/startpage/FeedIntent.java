package com.brarofen.entities.startpage;

import java.io.Serializable;

/**
 * The intent a feed card's action opens.
 */
public class FeedIntent implements Serializable {
}
