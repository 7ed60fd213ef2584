package com.brarofen.entities.ebook;

import java.io.Serializable;

/**
 * A book's category (or sub-category) as the server sends it.
 */
public class EbookCategory implements Serializable {
}
