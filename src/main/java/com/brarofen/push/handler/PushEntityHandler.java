/*
 * Declares a checked exception for push entities whose format is not recognized. It also declares
 * one static map from int keys to StandardPushEntity subclasses, which every user of the class
 * shares.
 */
package com.brarofen.push.handler;

import com.brarofen.push.protocol.StandardPushEntity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushEntityHandler {
  
  
  public static class UnknownPushEntityFormatException extends Exception {

    /**
     * A fixed serialVersionUID keeps the serialized form of the exception stable across builds of
     * this class.
     */
    private static final long serialVersionUID = -1160467321419375499L;

    public UnknownPushEntityFormatException(String msg) {
      super(msg);
    }

  }
  
 
  /**
   * LinkedHashMap returns entries in insertion order when iterated.
   */
  private static Map<Integer, Class<? extends StandardPushEntity>> entityTypes =
      new LinkedHashMap<Integer, Class<? extends StandardPushEntity>>();

  
}
