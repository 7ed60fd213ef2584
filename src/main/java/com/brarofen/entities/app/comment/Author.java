package com.brarofen.entities.app.comment;

import java.io.Serializable;

/**
 * Who wrote a comment or a reply.
 */
public class Author implements Serializable {
}
