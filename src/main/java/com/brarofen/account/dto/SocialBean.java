package com.brarofen.account.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * A social platform bound to the account: which one, its nick there and when it was bound.
 */
public class SocialBean implements Serializable {
  private Platform platform;
  private String nick;
  private Date bindTime;

  public Platform getPlatform() {
    return platform;
  }

  public String getNick() {
    return nick;
  }

  public Date getBindTime() {
    return bindTime;
  }
}
