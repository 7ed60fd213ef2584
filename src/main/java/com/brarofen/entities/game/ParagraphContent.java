package com.brarofen.entities.game;

import java.io.Serializable;

/**
 * What one paragraph of a game story holds.
 */
public class ParagraphContent implements Serializable {
}
