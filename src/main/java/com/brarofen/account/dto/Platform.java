package com.brarofen.account.dto;

/**
 * Social platforms an account can sign in with or bind.
 */
public enum Platform {
  SINA, QQ, RENREN, WECHAT
}
