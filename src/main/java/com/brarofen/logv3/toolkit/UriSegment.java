/*
 * Mutable holder for one text segment of a URI plus a flag that marks whether the segment is a
 * node. toString returns the raw segment.
 */
package com.brarofen.logv3.toolkit;

/**
 * 
 * Uri片段(UriSegment)，isNode标记该片段是否为节点
 * 
 */
public class UriSegment {

    private String uriSegment;
    private boolean isNode;
    
    public UriSegment(String uriSegment) {
        // A segment counts as a node unless stated otherwise.
        this(uriSegment, true);
    }
    public UriSegment(String uriSegment, boolean isNode) {
        this.uriSegment = uriSegment;
        this.isNode = isNode;
    }
   

    
    @Override
    public String toString() {
        return this.uriSegment;
    }


    public String getUriSegment() {
        return uriSegment;
    }

    public void setUriSegment(String uriSegment) {
        this.uriSegment = uriSegment;
    }
    public boolean isNode() {
        return isNode;
    }
    public void setNode(boolean isNode) {
        this.isNode = isNode;
    }

}
