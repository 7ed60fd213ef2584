/*
 * Sends a message built from a text and a bean string.
 */
package com.brarofen.account.listener;

public interface ISmsSender {

  void sendMessage(String text, String bean);

}
