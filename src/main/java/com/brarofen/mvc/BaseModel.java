package com.brarofen.mvc;

/**
 * Generic MVC Model, holding the data that is bound to a BaseView.
 */
public interface BaseModel {}
