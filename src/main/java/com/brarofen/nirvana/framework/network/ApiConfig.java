/*
 * Static, non-instantiable holder of a cache-skip flag whose value is false.
 */
package com.brarofen.nirvana.framework.network;

public class ApiConfig {
  private ApiConfig() {}
  
  public static boolean skipAllCaches() {
    return false;
  }
  
}
