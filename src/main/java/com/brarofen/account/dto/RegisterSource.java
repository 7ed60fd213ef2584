package com.brarofen.account.dto;

/**
 * How an account was registered.
 */
public enum RegisterSource {
  TELEPHONE, EMAIL, QQ, RENREN, SINA
}
