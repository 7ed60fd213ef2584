package com.brarofen.ripple.campaign;

/*
 * This is a marker interface for JS bridge class 
 */
public interface JsInterface {
}
