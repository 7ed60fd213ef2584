/*
 * Declares the comparison operators and the areas a download filter can test. Each FilterArea
 * carries the column name that getColumnName returns.
 */
package com.brarofen.download.rpc;

public class InnerDownloadFilter {
  
  public enum Operator {
    MORE,
    LESS,
    EQUAL,
    LIKE;
  }
  
  public enum FilterArea {
    CONTENT("resource_type"),
    STATUS("status"),
    SIZE("total_bytes"),
    VISIBLE("visible"),
    EXTRA("resource_extras");
    
    private final String column;
    
    FilterArea(String column) {
      this.column = column;
    }
    
    /**
     * Returns the string given to the constant, for example "total_bytes" for SIZE.
     */
    public String getColumnName() {
      return column;
    }
  }
}
