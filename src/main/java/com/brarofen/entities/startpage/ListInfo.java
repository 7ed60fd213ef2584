package com.brarofen.entities.startpage;

import java.io.Serializable;

/**
 * A list a start-page card links to.
 */
public class ListInfo implements Serializable {
}
