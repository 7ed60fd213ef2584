package com.brarofen.ripple.av.model;

import java.io.Serializable;

/**
 * The gift (such as a game's gift code) an app's detail page was opened for.
 */
public class GiftModel implements Serializable {
}
