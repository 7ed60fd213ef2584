/*
 * Plain holder for the element, action, vertical, name and optional numeric value that describe
 * one logged view event. All fields are public and are set by either constructor.
 */
package com.brarofen.logv3.toolkit;

import com.brarofen.logv3.model.packages.UrlPackage;
import com.brarofen.logv3.model.packages.ViewLogPackage;

/**
 * 
 * View切面信息
 *
 */
public class ViewPackage {

    public ViewLogPackage.Element element;
    public ViewLogPackage.Action action;
    public UrlPackage.Vertical vertical ;
    public String name;
    /**
     * This stays null when the four-argument constructor is used.
     */
    public Long value;
    
    
    public ViewPackage(ViewLogPackage.Element element, ViewLogPackage.Action action, UrlPackage.Vertical vertical, String name) {
        this.element = element;
        this.action = action;
        this.vertical = vertical;
        this.name = name;
    }

    public ViewPackage(ViewLogPackage.Element element, ViewLogPackage.Action action, UrlPackage.Vertical vertical, String name, Long value) {
        this.element = element;
        this.action = action;
        this.vertical = vertical;
        this.name = name;
        this.value = value;
    }
   

}
